package uts.sdk.modules.acsSphone

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

// 用于存储 ACS的信息
open class AcsInfo (
    @JsonNotNull var userName:String, // 登录 SIP 电话的用户名
    @JsonNotNull var uuid:String, // 登录 SIP 电话时与用户名一起提交的凭证
    var timestamp:String? = null // 可选。时间戳
) : UTSObject()
