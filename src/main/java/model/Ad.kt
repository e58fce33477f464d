/*
 * Base ad model; both fields start null and are filled in by the parser and by the video cache.
 */
package model

open class Ad {
    var videoUrl: String? = null

    /** The folder that holds the ad's fetched video, set once it is downloaded. */
    var cacheDirectoryPath: String? = null
}
