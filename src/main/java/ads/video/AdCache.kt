/*
 * Collects ads in a list wrapped by Collections.synchronizedList, so each add from any thread is
 * done under its lock, and shared is one instance for the whole process.
 */
package ads.video

import java.util.Collections
import model.Ad

/** Keeps the ads handed to it. */
class AdCache {
    val ads: MutableList<Ad> = Collections.synchronizedList(ArrayList())

    fun add(ad: Ad) {
        ads.add(ad)
    }

    companion object {
        @JvmField
        val shared = AdCache()
    }
}
