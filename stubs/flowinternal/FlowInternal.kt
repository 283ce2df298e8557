// Stand-in for the coroutines library's internal symbols.
package flowinternal

object FlowSymbols {
    val NULL = Any()
}
