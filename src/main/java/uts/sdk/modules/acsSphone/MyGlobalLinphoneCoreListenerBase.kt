/*
 * Handles global SIP core events. When a registration is cleared, it removes the stored
 * credentials that match that proxy. For call events, it ignores any call whose remote display
 * name is empty or that resolves to no local directory. A call that passes both checks does one of
 * two things: when its streams start running, the speaker setting is re-applied; when it arrives,
 * the host is notified and the in-call screen is opened.
 */
package uts.sdk.modules.acsSphone

import com.sipphone.sdk.SipCoreManager
import io.dcloud.uts.console
import org.linphone.core.LinphoneAddress
import org.linphone.core.LinphoneCall
import org.linphone.core.LinphoneCore
import org.linphone.core.LinphoneCoreListenerBase
import org.linphone.core.LinphoneProxyConfig

open class MyGlobalLinphoneCoreListenerBase : LinphoneCoreListenerBase() {
	override fun registrationState(lc: LinphoneCore, proxy: LinphoneProxyConfig, state: LinphoneCore.RegistrationState, smessage: String) {
		console.log("registrationState.state = " + state);
		if(state == LinphoneCore.RegistrationState.RegistrationCleared){
			// Credentials are looked up by the proxy's identity, realm and domain, and are removed
			// only when a match is found, so a cleared registration with no stored entry does
			// nothing.
			val authInfo = lc.findAuthInfo(proxy.identity, proxy.realm, proxy.domain);
			console.log("registrationState.authInfo", authInfo);
			if(authInfo != null){
				lc.removeAuthInfo(authInfo);
			}
		}
	}

	override fun callState(lc: LinphoneCore, call: LinphoneCall, state: LinphoneCall.State, message: String) {
		
		val addrCall: LinphoneAddress = call.getRemoteAddress();
		
		//如果无法获取分机显示名称
		if(addrCall.displayName == null || addrCall.displayName == "") return;

		val displayName: String = addrCall.displayName;
		val userName = addrCall.userName;
		// The directory comes from both the display name and the user name of the remote address;
		// an empty result means the call is not one this module manages.
		val localDirectory: String = getLocalDirectoryByDisplayName(displayName, userName);
		
		//如果无法找到目录名称或目录名称为空，忽略分机通话状态
		if(localDirectory == "") return;

		console.log("门禁呼叫-callState： " + displayName);
		if(state == LinphoneCall.State.StreamsRunning){
			//按当前的扬声器状态重新设置扬声器
			SipCoreManager.getLc().enableSpeaker(SipCoreManager.getLc().isSpeakerEnabled);
		}else if(state == LinphoneCall.State.IncomingReceived){
			// The host callback fires before the in-call screen opens.
			mWebAppHostWrapper.incomingReceived(displayName);
			console.log("进入接听界面>>gotoInCallActivity ");
			gotoInCallActivity(call);
		}else if(state == LinphoneCall.State.CallEnd){
		}
	}
}
