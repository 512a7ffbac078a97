/*
 * Provides the full-screen incoming-call activity. onCreate first validates the pending incoming
 * call, its display name and its resolved directory, and finishes the activity if any of them is
 * missing. Only then does it build the layout, connect the open-door, accept and reject buttons,
 * and attach the video surfaces through MyVideoWindowListener. It also registers a call-end
 * listener on the SIP core, which onDestroy removes before setting the SIP status back to online.
 * The button listeners read mCall and localDirectory from this activity, so both fields must be
 * set before any click can act.
 */
package uts.sdk.modules.acsSphone

import android.app.Activity
import android.os.Bundle
import android.view.SurfaceView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.sipphone.sdk.SipCoreManager
import io.dcloud.uni_modules.acs_sphone.R
import io.dcloud.uniapp.extapi.showToast
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console
import io.dcloud.uts.utsArrayOf
import org.linphone.core.LinphoneAddress
import org.linphone.core.LinphoneCall
import org.linphone.mediastream.video.AndroidVideoWindowImpl
import uts.sdk.modules.DCloudUniPrompt.ShowToastOptions

open class MyInCallActivity : Activity() {

	open var mCall: LinphoneCall? = null;//正在进行的通话引用，方便管理
	/**
	 * Created in onCreate from the main and capture surfaces, with MyVideoWindowListener receiving
	 * their lifecycle callbacks.
	 */
	open var androidVideoWindowImpl: AndroidVideoWindowImpl? = null;
	/**
	 * The same instance that is added to the core in onCreate, kept so onDestroy can remove
	 * exactly that listener.
	 */
	open var callEndListener: MyCallEndLinphoneCoreListenerBase? = null;

	// 视频接听：获得主视频视图
	open fun getVideoView(): SurfaceView {
		return findViewById(R.id.videoSurface);
	}

	// 视频接听：获得录制时用的小视频渲染视图
	open fun getCaptureView(): SurfaceView {
		return findViewById(R.id.videoCaptureSurface);
	}

	// 视频接听：获得‘接听’按钮的引用
	open fun getBtnAccept(): ImageView {
		return this.findViewById(R.id.ivOn);
	}

	// 视频接听：获得‘挂断’按钮的引用
	open fun getBtnReject(): ImageView {
		return findViewById(R.id.ivOut);
	}

	open var displayName: String = "";
	/**
	 * Read by MyOpenDoorListener, which builds the open-door request from it; an empty value makes
	 * that click do nothing.
	 */
	open var localDirectory: String = "";

	override fun onCreate( savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState);
		
		//获取正在呼入的来电对象
		val call = getOneIncomingCall();
		// finish() does not end onCreate, so the null check on mCall below is what stops further
		// setup when there is no incoming call.
		if(call == null) finish();
		else this.mCall = call;
		
		//再次检查呼叫对象的有效性
		if (this.mCall == null) return;

		// The double-bang assertion cannot fail here, because the method has already returned when
		// mCall is null.
		val addrCall: LinphoneAddress = this.mCall!!.getRemoteAddress();
		this.displayName = addrCall.getDisplayName();
		console.log("this.displayName in Activity",this.displayName);

		//如果无法获取分机显示名称
		if(this.displayName == ""){
			finish();
			return;
		}

		val userName: String = addrCall.getUserName();
		// The directory is resolved with the same helper the global listener uses, so a call that
		// reached this screen normally yields a non-empty result.
		this.localDirectory = getLocalDirectoryByDisplayName(this.displayName, userName);
		console.log("this.localDirectory in Activity",this.localDirectory);

		//如果无法找到目录名称或目录名称为空，不应该出现此情况
		if(this.localDirectory == ""){
			finish();
			return;
		}

		// The layout is inflated only after validation, so an activity that finishes early never
		// shows a screen.
		setContentView(R.layout.incall_activity);
		val videoView: SurfaceView = getVideoView();
		val captureView: SurfaceView = getCaptureView();
		val tvName: TextView = findViewById(R.id.tvName);
		val btnOpen: Button = findViewById(R.id.btnOpen);
		val btnAccept: ImageView = getBtnAccept();
		val btnReject: ImageView = getBtnReject();
		
		tvName.text = this.displayName;

		btnOpen.setOnClickListener(MyOpenDoorListener(this));
		btnAccept.setOnClickListener(MyAcceptCallListener(this));
		btnReject.setOnClickListener(MyRejectCallListener(this));
		
		
		fixZOrder(videoView, captureView);

		val videoWindowListener = MyVideoWindowListener(videoView, captureView);
		//传参给Impl
		androidVideoWindowImpl = AndroidVideoWindowImpl(videoView, captureView, videoWindowListener);
		
		//新建通话结束监听类，并注册到LinphoneCore
		val myCallEndLL = MyCallEndLinphoneCoreListenerBase(this);
		// This listener is registered on every onCreate, and onDestroy removes it.
		SipCoreManager.getLcIfManagerNotDestroyedOrNull().addListener(myCallEndLL);
		// Kept so onDestroy can pass the same listener object to removeListener.
		this.callEndListener = myCallEndLL;

		// 检查相机和麦克风权限，未授予时提示用户
		var cameraAndMicPermissions = utsArrayOf("android.permission.CAMERA","android.permission.RECORD_AUDIO");

		// A missing camera or microphone permission only triggers a warning toast; the screen
		// stays open and the call can still be handled.
		if(
			!UTSAndroid.checkSystemPermissionGranted(
				UTSAndroid.getUniActivity()!!, cameraAndMicPermissions
			)
		){
			showToast(ShowToastOptions(
				title = "如果要视频通话，请按需开启“麦克风”或“相机”权限！",
				icon = "none",
				duration = 1500,
				position = "top"
			));
		}

		console.log("MyInCallActivity onCreate End");
	}

	override fun onDestroy() {
		
		super.onDestroy()
		// The safe call skips removal when the manager is already destroyed.
		SipCoreManager.getLcIfManagerNotDestroyedOrNull()?.removeListener(this.callEndListener);
		
		// This runs on every destroy, including the early finishes in onCreate, so the status is
		// reset even when no screen was shown.
		SipCoreManager.getInstance().changeStatusToOnline();
		console.log("MyInCallActivity onDestroy End");
	}
	
	/**
	 * The preview surface is drawn on top of the main video as a media overlay, so the small
	 * capture view stays visible over the remote picture.
	 */
	private fun fixZOrder(video: SurfaceView, preview: SurfaceView) {
		video.setZOrderOnTop(false);
		preview.setZOrderOnTop(true);
		preview.setZOrderMediaOverlay(true);
	}
}
