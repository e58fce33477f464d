/*
 * The rewarded-video ad, built from the server's JSON answer.
 */
package model

import error.AdException
import org.json.JSONObject

class RewardedVideoAd : Ad() {
    companion object {
        /** Reads the ad from the server's JSON: `{"video_url": "..."}`. */
        @JvmStatic
        @Throws(AdException::class)
        fun create(json: JSONObject?): RewardedVideoAd {
            if (json == null) throw AdException("The answer holds no ad")
            // optString gives an empty string rather than null when video_url is absent.
            return RewardedVideoAd().apply { videoUrl = json.optString("video_url") }
        }
    }
}
