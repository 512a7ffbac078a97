/*
 * Core listener owned by an in-call screen that finishes that screen when its own bound call
 * reaches CallEnd; other calls and other states are ignored.
 */
package uts.sdk.modules.acsSphone

import org.linphone.core.LinphoneCall
import org.linphone.core.LinphoneCore
import org.linphone.core.LinphoneCoreListenerBase

open class MyCallEndLinphoneCoreListenerBase( activity : MyInCallActivity ) : LinphoneCoreListenerBase(){
    var host = activity;

    // 只用于处理通话结束，不用于别的
    override fun callState(lc: LinphoneCore, call:LinphoneCall, state: LinphoneCall.State, message: String) {
        // 如果这一个电话结束了，并且这个电话就是我当前绑定的电话，那么就关闭掉这个界面
        if(LinphoneCall.State.CallEnd == state && call == host.mCall) {
            host.finish()
        }
    }
}
