// Stand-in for the media player's loadable and its owner.
package media

import loader.LoadTask

class MediaLoadable : LoadTask

class MediaLoadOwner(var released: Boolean, val helper: Any?)
