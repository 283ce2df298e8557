// Stand-in for the Play-services value holder.
package holder

class ValueHolder(var value: Any?)
