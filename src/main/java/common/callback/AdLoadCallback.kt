/*
 * Receives either the loaded ad or the error that ended its load.
 */
package common.callback

/** Receives the result of one ad load, on the main thread. */
interface AdLoadCallback<AD> {
    fun onAdLoaded(ad: AD)

    fun onAdFailedToLoad(e: Throwable)
}
