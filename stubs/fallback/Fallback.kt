// Stand-in for the Custom Tabs launcher's fallback list.
package fallback

class FallbackPackages(val packages: List<Any?>)
