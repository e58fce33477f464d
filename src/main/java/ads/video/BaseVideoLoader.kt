package ads.video

import android.content.Context
import android.text.TextUtils
import common.callback.AdLoadCallback
import error.AdException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import loader.AdLoader
import loader.BaseAdRequest
import model.Ad
import util.AdEvents
import util.AdLog
import util.AdRequest

/**
 * The context argument is asserted non-null here, so passing null throws NullPointerException
 * during construction.
 */
open class BaseVideoLoader(context: Context?) : AdLoader(context!!) {

    private var job: Job? = null

    protected fun setJob(newJob: Job?) {
        job = newJob
    }

    @Throws(AdException::class, IOException::class)
    protected suspend fun <V : Ad> fetchAd(
        spotId: Int,
        apiKey: String,
        mediationName: String?,
        adMobVersion: String?,
        parser: AdRequest.ResponseParser<V>,
    ): V {
        val context = contextWeakReference.get() ?: throw IllegalStateException("Context is null")
        val ad = requestAd(spotId, apiKey, mediationName, adMobVersion, parser)

        // Elapsed time is measured from startTime, so this includes request time and excludes
        // caching.
        val responseTime = System.currentTimeMillis() - startTime
        AdEvents.log("ApiResponseTimeEvent", responseTime)

        // An ad with a videoUrl has its video downloaded; one without goes through
        // parseResponse.
        return if (!TextUtils.isEmpty(ad.videoUrl)) {
            cache.downloadVideo(ad, context)
        } else {
            cache.parseResponse(ad, context)
        } as V
    }

    fun cacheAd(ad: Ad) {
        // Only ads with a cache directory are added to AdCache.shared; their files stay for playback.
        if (!TextUtils.isEmpty(ad.cacheDirectoryPath)) {
            AdCache.shared.add(ad)
        }
    }

    override fun createRequest(
        spotId: Int,
        apiKey: String?,
        mediationName: String?,
    ): BaseAdRequest.Builder<*> {
        return VideoAdRequest.Builder()
            .setSpotId(spotId)
            .setApiKey(apiKey)
            .setMediationName(mediationName)
    }

    /**
     * ロードしたものを含め、全てのavsレスポンスの共通処理
     * @param result api response
     * @param callback 個々のrequest,responseに依存するcallback
     */
    fun <AD : Ad> onJobCompleted(result: Result<AD>, callback: AdLoadCallback<AD>) {
        // The callback runs only once the stored job completes; if no job is stored, the result is
        // dropped and the callback never fires.
        job?.invokeOnCompletion {
            GlobalScope.launch {
                // Callbacks are delivered on the main thread, whichever thread completed the job.
                withContext(Dispatchers.Main) {
                    result.apply {
                        onSuccess { callback.onAdLoaded(it) }
                        exceptionOrNull()?.run { callback.onAdFailedToLoad(this) }
                    }
                }
            }
        }
    }

    fun isBusy(isPlaying: Boolean): Boolean {
        // Handling the case that Ex request has not finished all operations yet
        job?.run {
            AdLog.d("Ex loading of NendAdNativeVideo is not completed yet.")
            // Once any job is stored, this alone decides the result and isPlaying is ignored until
            // cancelLoad clears the job.
            return !isCompleted // return true/false for checking if job has already finished
        }

        // Handling the case that video is playing
        if (isPlaying) {
            AdLog.d("NendAdVideo is playing.")
            return true
        }

        return false
    }

    fun cancelLoad() {
        job?.run {
            if (isActive) cancel()
        }
        // Clearing the job makes isBusy fall through to the isPlaying check and makes later
        // onJobCompleted calls no-ops.
        job = null
    }
}
