// Stand-in for the Kotlin runtime's error for a when without a matching branch.
package errors

typealias UnmatchedBranchException = kotlin.NoWhenBranchMatchedException
