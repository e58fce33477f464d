/*
 * Downloads an ad's video into a new folder under the context's cache dir and records that folder
 * on the ad. Each call makes a new folder, so one ad fetched twice lands in two folders.
 */
package util

import android.content.Context
import error.AdException
import java.io.File
import java.io.IOException
import java.net.URL
import java.nio.file.Files
import model.Ad

/** Keeps the ads' videos in folders of their own under the context's cache dir. */
class VideoCache {
    /** Fetches the ad's video into a new folder and sets the ad's [Ad.cacheDirectoryPath]. */
    @Throws(AdException::class, IOException::class)
    fun downloadVideo(ad: Ad, context: Context): Ad {
        val url = ad.videoUrl ?: throw AdException("The ad has no video URL")
        val directory = Files.createTempDirectory(context.cacheDir.toPath(), "ad").toFile()
        // Named after the last part of the URL's path, so a path /a/clip.mp4 with a query gives
        // clip.mp4; a path with no name gives video.
        val file = File(directory, File(URL(url).path).name.ifEmpty { "video" })
        // The file is opened inside the fetch, only after a 200 answer, so a refused download
        // creates no file.
        AdRequest(url).fetch { input -> file.outputStream().use { input.copyTo(it) } }
        // Set only once the copy has finished, so a failed download leaves the ad's path as it
        // was.
        ad.cacheDirectoryPath = directory.path
        return ad
    }

    /** An ad without a video URL has no video to offer. */
    @Throws(AdException::class)
    fun parseResponse(ad: Ad, context: Context): Ad {
        throw AdException("The ad has no video to play")
    }
}
