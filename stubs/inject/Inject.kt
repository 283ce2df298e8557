// Stand-in for the dependency-injection provider type.
package inject

typealias ValueProvider = javax.inject.Provider<Any>
