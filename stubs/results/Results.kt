// Stand-in for the Play-services result type.
package results

class TaskResult
