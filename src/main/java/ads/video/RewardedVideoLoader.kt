/*
 * Loads a rewarded video ad in the background: fetchAd runs on the IO dispatcher with errors
 * captured in a Result, then onJobCompleted hands that Result to the callback on the main thread.
 */
package ads.video

import android.content.Context
import common.callback.AdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import loader.AdLoader
import model.RewardedVideoAd

class RewardedVideoLoader(context: Context?) : BaseVideoLoader(context) {

    private val parser: AdLoader.JsonResponseParser<RewardedVideoAd> = JsonAdParser()

    fun loadAd(
        spotId: Int,
        apiKey: String,
        mediationName: String?,
        adMobVersion: String?,
        callback: AdLoadCallback<RewardedVideoAd>,
    ) {
        // Storing the job lets isBusy and cancelLoad act on this load.
        setJob(
            GlobalScope.launch {
                val result = withContext(Dispatchers.IO) {
                    // runCatching turns any thrown exception into a failed Result, so the callback
                    // gets onAdFailedToLoad.
                    runCatching {
                        fetchAd(spotId, apiKey, mediationName, adMobVersion, parser)
                    }
                }
                onJobCompleted(result, callback)
            }
        )
    }
}
