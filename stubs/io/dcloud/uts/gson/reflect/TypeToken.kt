/* Stand-in for the uni-app x runtime's type token (host program, not served): the type that a subclass names. */
package io.dcloud.uts.gson.reflect

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class TypeToken<T> protected constructor() {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
    val rawType: Class<*> get() = ((type as? ParameterizedType)?.rawType ?: type) as Class<*>
}
