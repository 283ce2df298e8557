// Stand-in for the maps library's info-window listener.
package maps

import mapsmodel.MapMarker

interface InfoWindowClickListener {
    fun onInfoWindowClick(marker: MapMarker)
}
