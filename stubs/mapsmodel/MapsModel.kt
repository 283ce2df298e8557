// Stand-in for the maps library's marker.
package mapsmodel

class MapMarker
