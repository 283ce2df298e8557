// Stand-in for the maps plug-in's controller.
package mapsplugin

class MapController {
    var clicks = 0

    fun onClick() {
        clicks++
    }
}
