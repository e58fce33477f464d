package error

/** An ad could not be had: the server has none, its answer is no ad, or the ad has no video. */
class AdException(message: String, cause: Throwable? = null) : Exception(message, cause)
