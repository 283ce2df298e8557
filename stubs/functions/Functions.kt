// Stand-in for the data-store library's transform type.
package functions

typealias TransformFunction = suspend (Any?) -> Any?
