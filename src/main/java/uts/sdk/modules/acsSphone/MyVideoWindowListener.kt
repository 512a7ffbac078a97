/*
 * Connects the video surfaces' lifecycle to the SIP core. When the rendering or preview surface
 * becomes ready, it is handed to the core and stored here. When a surface is destroyed, the
 * matching window is cleared, so the core stops drawing to a surface that no longer exists.
 */
package uts.sdk.modules.acsSphone

import android.view.SurfaceView
import com.sipphone.sdk.SipCoreManager
import org.linphone.core.LinphoneCore
import org.linphone.mediastream.video.AndroidVideoWindowImpl

/*
* Listener to setup the Camera when SurfaceViews are created and remove them when they're destroyed
*/
open class MyVideoWindowListener : AndroidVideoWindowImpl.VideoWindowListener{

	open var mVideoView: SurfaceView;
	open var mCaptureView: SurfaceView;

	constructor(mVideoView: SurfaceView, mCaptureView: SurfaceView){
		this.mVideoView = mVideoView;
		this.mCaptureView = mCaptureView;
	}

	override fun onVideoRenderingSurfaceReady(vw: AndroidVideoWindowImpl, surface: SurfaceView) {
		// The core receives the whole video window wrapper, while the field keeps the raw surface
		// that became ready.
		SipCoreManager.getLc().setVideoWindow(vw);
		mVideoView = surface;
	}

	override fun onVideoRenderingSurfaceDestroyed(vw: AndroidVideoWindowImpl) {
		val lc: LinphoneCore = SipCoreManager.getLc();
		// Clearing the window is needed because the core would otherwise keep referencing a
		// destroyed surface.
		lc.setVideoWindow(null);
	}

	override fun onVideoPreviewSurfaceReady(vw: AndroidVideoWindowImpl, surface: SurfaceView) {
		mCaptureView = surface;
		// The preview is set from the field just updated, so the core and this listener refer to
		// the same capture surface.
		SipCoreManager.getLc().setPreviewWindow(mCaptureView);
	}

	override fun onVideoPreviewSurfaceDestroyed(vw: AndroidVideoWindowImpl) {
		SipCoreManager.getLc().setPreviewWindow(null);
	}
}
