package uts.sdk.modules.acsSphone

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * Each lateinit field must be assigned before it is first read, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
open class WebAppHostWrapperJSONObject : UTSJSONObject() {
    lateinit var acsInfo: AcsInfo
    lateinit var acsApiRoot: String
    lateinit var incomingReceived: UTSCallback
    lateinit var acsCallEnd: UTSCallback
}
