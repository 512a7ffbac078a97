/*
 * Handles clicks on the accept button of MyInCallActivity, and does nothing when the activity has
 * no bound call. It resumes the activity's GL video view and hands its video window to the core.
 * It then accepts the call with params from createCallParams. The accept button is hidden when the
 * remote side offers video and automatic video acceptance is on. After each accept attempt it
 * calls the global acsCallEnd callback.
 */
package uts.sdk.modules.acsSphone

import android.opengl.GLSurfaceView
import android.view.View

import com.sipphone.sdk.SipCoreManager
import com.sipphone.sdk.SipCorePreferences

import org.linphone.core.LinphoneCallParams

open class MyAcceptCallListener(activity: MyInCallActivity) : View.OnClickListener{

    var host = activity

    override fun onClick(v: View?) {
        val videoView = host.getVideoView() as GLSurfaceView

        var mCall = host.mCall
        if (mCall == null) {
            return
        }

        videoView.onResume()
        var androidVideoWindowImpl = host.androidVideoWindowImpl;
        if ( androidVideoWindowImpl != null ) {
            SipCoreManager.getLc().setVideoWindow(androidVideoWindowImpl)
        }

        val params: LinphoneCallParams = SipCoreManager.getLc().createCallParams(mCall)
        if (SipCoreManager.getInstance().acceptCallWithParams(mCall, params)) {
            val remoteParams: LinphoneCallParams = mCall.remoteParams
            if (remoteParams.videoEnabled && SipCorePreferences.instance().shouldAutomaticallyAcceptVideoRequests()) {
                host.getBtnAccept().visibility = View.GONE
            }
        }

        mWebAppHostWrapper.acsCallEnd();  // 运行 acs 结束通话的回调函数
    }
}
