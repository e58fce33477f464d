/*
 * Builds the GET URL for a call to the ad server. A subclass's Builder collects the spot, key,
 * mediation name and version through chained setters, and build() makes the request, which copies
 * them into a fixed list. url then joins the server named by the ads.server property, the
 * subclass's path and the parameters that are not null.
 */
package loader

import java.net.URLEncoder

/** A request to the ad server, which becomes its URL. */
abstract class BaseAdRequest protected constructor(builder: Builder<*>) {
    /**
     * Copied once at construction, in this order, and nulls are left out of the URL: a server
     * ending in a slash, path /video, spot 5 and key "a b" give the server without its slash, then
     * /video?spot_id=5&api_key=a+b, with the space encoded as +.
     */
    private val parameters = listOf(
        "spot_id" to builder.spotId.toString(),
        "api_key" to builder.apiKey,
        "mediation_name" to builder.mediationName,
        "admob_version" to builder.adMobVersion,
    )

    /** The path of this kind of request on the server. */
    protected abstract val path: String

    /** On the server that the system property [SERVER_PROPERTY] names. */
    val url: String
        get() = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER).trimEnd('/') + path + "?" +
            parameters.filter { it.second != null }
                .joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }

    abstract class Builder<T : Builder<T>> {
        /**
         * Starts at 0, and is sent even when never set, as it cannot be null.
         */
        var spotId = 0
            private set
        var apiKey: String? = null
            private set
        var mediationName: String? = null
            private set
        var adMobVersion: String? = null
            private set

        fun setSpotId(spotId: Int): T = self { this.spotId = spotId }

        fun setApiKey(apiKey: String?): T = self { this.apiKey = apiKey }

        fun setMediationName(mediationName: String?): T = self { this.mediationName = mediationName }

        fun setAdMobVersion(adMobVersion: String?): T = self { this.adMobVersion = adMobVersion }

        abstract fun build(): BaseAdRequest

        @Suppress("UNCHECKED_CAST")
        private fun self(set: () -> Unit): T {
            set()
            // The cast holds when T is the subclass itself, as VideoAdRequest.Builder declares, so
            // each setter returns that subclass and calls can chain.
            return this as T
        }
    }

    companion object {
        const val SERVER_PROPERTY = "ads.server"
        const val DEFAULT_SERVER = "http://localhost:8080"
    }
}
