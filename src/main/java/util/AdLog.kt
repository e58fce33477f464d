/*
 * Writes debug messages under the AdLog tag.
 */
package util

import android.util.Log

object AdLog {
    private const val TAG = "AdLog"

    @JvmStatic
    fun d(message: String) {
        Log.d(TAG, message)
    }
}
