// Stand-in for androidx.collection's internal throwNoSuchElementException helper, as DispatchRunnable kind 7
// calls it: the exception for a missing map entry.
package failures

object ExceptionFactory {
    fun createException(message: String): Throwable = NoSuchElementException(message)
}
