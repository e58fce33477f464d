/*
 * Performs one blocking GET of a URL and hands the answer's body to the caller, throwing
 * AdException for any status other than 200. execute reads the whole body as text for a parser;
 * fetch gives the raw stream to a function.
 */
package util

import error.AdException
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/** One HTTP GET of the ad server; an answer other than 200 is an [AdException]. */
class AdRequest(private val url: String) {
    interface ResponseParser<V> {
        @Throws(AdException::class)
        fun parse(response: String): V
    }

    @Throws(AdException::class, IOException::class)
    fun <V> execute(parser: ResponseParser<V>): V =
        fetch { parser.parse(it.bufferedReader().readText()) }

    /** Hands the body of the answer to [read]. */
    @Throws(AdException::class, IOException::class)
    fun <V> fetch(read: (InputStream) -> V): V {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // Reading the code opens the connection, so a network failure surfaces here as
            // IOException.
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK) {
                throw AdException("The server answered $code for $url")
            }
            // use closes the body stream even when read throws; in execute the body is read as
            // UTF-8 text.
            return connection.inputStream.use(read)
        } finally {
            // Runs on every path, so the connection is released after success, a non-200 answer or
            // an error.
            connection.disconnect()
        }
    }
}
