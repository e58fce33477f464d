/*
 * Builds a RewardedVideoAd from the JSON response, first logging the raw JSON as a
 * JsonResponseEvent.
 */
package ads.video

import loader.AdLoader
import model.RewardedVideoAd
import org.json.JSONObject
import util.AdEvents

class JsonAdParser : AdLoader.JsonResponseParser<RewardedVideoAd>() {
    override fun parse(json: JSONObject?): RewardedVideoAd {
        AdEvents.log("JsonResponseEvent", json)

        return RewardedVideoAd.create(json)
    }
}
