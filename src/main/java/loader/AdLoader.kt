/*
 * Base of loaders that ask the ad server for one spot's ad. A subclass supplies the request
 * builder; requestAd adds the version, builds the URL, records the start time and runs a blocking
 * HTTP GET. It then hands the answer's body to a parser, and JsonResponseParser turns that body
 * into JSON first.
 */
package loader

import android.content.Context
import error.AdException
import java.io.IOException
import java.lang.ref.WeakReference
import org.json.JSONObject
import util.AdRequest
import util.VideoCache

abstract class AdLoader(context: Context) {
    /**
     * Holds the context weakly so the loader does not keep it alive; get() returns null once it
     * has been collected.
     */
    val contextWeakReference = WeakReference(context)

    /** When the last request to the server started, in milliseconds. */
    var startTime = 0L
        private set

    val cache = VideoCache()

    protected abstract fun createRequest(
        spotId: Int,
        apiKey: String?,
        mediationName: String?,
    ): BaseAdRequest.Builder<*>

    /** Asks the server for the spot's ad and hands the answer to [parser]. */
    @Throws(AdException::class, IOException::class)
    protected fun <V> requestAd(
        spotId: Int,
        apiKey: String,
        mediationName: String?,
        adMobVersion: String?,
        parser: AdRequest.ResponseParser<V>,
    ): V {
        val request = createRequest(spotId, apiKey, mediationName).setAdMobVersion(adMobVersion).build()
        // Set after the URL is built and just before the call, so time measured from it covers the
        // network and the server.
        startTime = System.currentTimeMillis()
        return AdRequest(request.url).execute(parser)
    }

    /** Parses the server's answer as JSON; an empty answer is null. */
    abstract class JsonResponseParser<T> : AdRequest.ResponseParser<T> {
        /**
         * A blank body becomes null so the parser can report no ad; malformed text makes
         * JSONObject throw JSONException, which is unchecked.
         */
        override fun parse(response: String): T = parse(if (response.isBlank()) null else JSONObject(response))

        abstract fun parse(json: JSONObject?): T
    }
}
