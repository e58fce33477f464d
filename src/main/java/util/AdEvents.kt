/*
 * Writes each event as one info line, its name then its value, under the AdEvents tag.
 */
package util

import android.util.Log

/** Logs named events of the loader, such as the server's response time. */
object AdEvents {
    private const val TAG = "AdEvents"

    @JvmStatic
    fun log(name: String, value: Any?) {
        Log.i(TAG, "$name: $value")
    }
}
