/*
 * Stand-in for the uni-app x runtime's uni.request (host program, not served): a real HTTP request with the JDK's
 * HttpURLConnection on its own thread, its headers taken from the header object's fields and entries, no body sent.
 * A 2xx answer calls success with the body, any other answer or a failed connection calls fail; both on the main looper.
 */
package uts.sdk.modules.DCloudUniNetwork

import android.os.Handler
import android.os.Looper
import io.dcloud.uts.UTSJSONObject
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL

open class RequestOptions<T>(
    var url: String,
    var data: Any? = null,
    var header: UTSJSONObject? = null,
    var method: String? = "GET",
    var success: ((res: Any?) -> Unit)? = null,
    var fail: ((err: Any?) -> Unit)? = null
)

open class RequestNetworkListener<T>(val param: RequestOptions<T>, val type: Type, val clazzName: String) {
    open fun onComplete(statusCode: Int, body: String?, error: Exception?) {
        Handler(Looper.getMainLooper()).post {
            // Only a 2xx answer reaches success, and it gets the bare body, while uni.request
            // calls success for any answer, with data, statusCode and header.
            if (error == null && statusCode in 200..299) param.success?.invoke(body) else param.fail?.invoke(error ?: statusCode)
        }
    }
}

class NetworkManager {
    fun <T> request(options: RequestOptions<T>, listener: RequestNetworkListener<T>) {
        Thread {
            try {
                val connection = URL(options.url).openConnection() as HttpURLConnection
                connection.requestMethod = options.method ?: "GET"
                options.header?.toMap()?.forEach { (name, value) -> if (value != null) connection.setRequestProperty(name, value.toString()) }
                val status = connection.responseCode
                val stream = if (status < 400) connection.inputStream else connection.errorStream
                val body = stream?.bufferedReader()?.use { it.readText() }
                connection.disconnect()
                listener.onComplete(status, body, null)
            } catch (e: Exception) {
                listener.onComplete(0, null, e)
            }
        }.start()
    }

    companion object {
        val instance = NetworkManager()
    }
}
