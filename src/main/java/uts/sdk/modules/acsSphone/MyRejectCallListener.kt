/*
 * Hangs up the displayed call and closes the in-call screen when the reject button is pressed.
 */
package uts.sdk.modules.acsSphone

import android.view.View
import com.sipphone.sdk.SipCoreManager
import org.linphone.core.LinphoneCall

open class MyRejectCallListener : View.OnClickListener {
	open var host: MyInCallActivity;
	
	constructor(activity: MyInCallActivity){
		this.host = activity;
	}
	
	override fun onClick(v: View){

		val call: LinphoneCall? = host.mCall;

		// The host's call-end callback runs before the call is checked, so it fires even when no
		// call is held.
		mWebAppHostWrapper.acsCallEnd();

		if (call != null) {
			SipCoreManager.getLc().terminateCall(call);
			host.finish(); //主动关闭通话界面
		}
	}
}
