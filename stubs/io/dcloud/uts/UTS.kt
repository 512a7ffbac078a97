/*
 * Stand-in for the uni-app x runtime (host program, not served): the host's Android handles (set by whoever plays
 * the host), the UTS object, JSON object, array and callback types, console, timers on the main looper, and the
 * JavaScript number and string operators that UTS code imports.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import java.lang.reflect.Modifier

object UTSAndroid {
    @get:JvmName("uniActivityValue")
    var uniActivity: Activity? = null
    var appContext: Context? = null

    fun getUniActivity(): Activity? = uniActivity

    fun checkSystemPermissionGranted(activity: Activity, permissions: UTSArray<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
}

annotation class JsonNotNull

open class UTSObject

/** A JSON object: its entries, and the fields that a subclass or an object expression declares. */
open class UTSJSONObject {
    private val entries = LinkedHashMap<String, Any?>()

    open operator fun get(key: String): Any? = if (entries.containsKey(key)) entries[key] else toMap()[key]

    open operator fun set(key: String, value: Any?) {
        entries[key] = value
    }

    open fun toMap(): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        var type: Class<*> = javaClass
        while (type != UTSJSONObject::class.java) {
            for (field in type.declaredFields) {
                if (field.isSynthetic || field.name.contains('$') || Modifier.isStatic(field.modifiers)) continue
                field.isAccessible = true
                map.putIfAbsent(field.name, field.get(this))
            }
            type = type.superclass
        }
        return map + entries
    }
}

open class UTSArray<E> : ArrayList<E>() {
    val length: Number get() = size

    operator fun get(index: Number): E = get(index.toInt())
}

fun <E> utsArrayOf(vararg items: E): UTSArray<E> = UTSArray<E>().apply { addAll(items) }

/** A JavaScript function handed to native code. */
abstract class UTSCallback {
    abstract operator fun invoke(vararg args: Any?): Any?
}

object console {
    fun log(vararg args: Any?) = Log.i("console", args.joinToString(" "))
    fun warn(vararg args: Any?) = Log.w("console", args.joinToString(" "))
    fun error(vararg args: Any?) = Log.e("console", args.joinToString(" "))
}

private val timers = HashMap<Int, Handler>()
private var lastTimerId = 0

private fun startTimer(callback: () -> Unit, delay: Number, repeat: Boolean): Number {
    val id = ++lastTimerId
    val handler = Handler(Looper.getMainLooper())
    timers[id] = handler
    handler.postDelayed(object : Runnable {
        override fun run() {
            if (repeat) handler.postDelayed(this, delay.toLong()) else timers.remove(id)
            callback()
        }
    }, delay.toLong())
    return id
}

fun setTimeout(callback: () -> Unit, delay: Number): Number = startTimer(callback, delay, false)

fun setInterval(callback: () -> Unit, delay: Number): Number = startTimer(callback, delay, true)

fun clearInterval(id: Number) {
    timers.remove(id.toInt())?.removeCallbacksAndMessages(null)
}

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

operator fun Number.inc(): Number = if (this is Int) this + 1 else toDouble() + 1

/** JavaScript's String.replace with a string pattern: the first occurrence only. */
fun String.replace(searchValue: String, replaceValue: String): String = replaceFirst(searchValue, replaceValue)
