/*
 * Makes requests to the server's /video path; its Builder's build() creates one from the builder's
 * collected values.
 */
package ads.video

import loader.BaseAdRequest

class VideoAdRequest private constructor(builder: VideoAdRequest.Builder) : BaseAdRequest(builder) {
    override val path = "/video"

    class Builder : BaseAdRequest.Builder<VideoAdRequest.Builder>() {
        override fun build(): BaseAdRequest = VideoAdRequest(this)
    }
}
