/*
 * Shows an incoming SIP video call and lets the user answer it, decline it, or unlock a door with
 * the first key in a fetched key list. onCreate reads tenant code, UUID and user name from default
 * preferences, and initView passes them to WebKeyCaseApi, whose listener stores the keys that the
 * open button reads. AndroidVideoWindowImpl links the two surface views to the LinphoneCore's
 * video and preview windows. onResume attaches the video window and the call-state listener and
 * picks the incoming call, and onPause detaches them. Every way out of the screen hands the caller
 * an "isFinish" result extra.
 */
package cn.com.eldanor.app.propertyManagement;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.sipphone.sdk.SipCoreManager;
import com.sipphone.sdk.SipCorePreferences;
import com.sipphone.sdk.SipCoreUtils;
import com.sipphone.sdk.access.KeyInfo;
import com.sipphone.sdk.access.WebKeyCaseApi;
import com.sipphone.sdk.access.WebReponse;

import java.util.List;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.mediastream.Log;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

public class DialogActivity extends Activity {

    /**
     * Call-state listener built once in onCreate; onResume adds it to the core and onPause removes
     * it, so it only fires while the screen is in the foreground.
     */
    private LinphoneCoreListenerBase mListener;

    public static final int CALL_ACTIVITY = 19;
    private ImageView accept, decline;
    private SurfaceView mVideoView;
    private SurfaceView mCaptureView;
    private AndroidVideoWindowImpl androidVideoWindowImpl;
    private SharedPreferences mPreferences;
    /**
     * The incoming call this screen acts on. Only onResume assigns it; answer, decline,
     * finishVideo and the listener's CallEnd check all compare against or act on this value.
     */
    private LinphoneCall mCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        accept = findViewById(R.id.ivOn);
        decline = findViewById(R.id.ivOut);
        // isActive only decides whether the decline button is shown; when the extra is missing it
        // defaults to false and decline stays hidden.
        boolean isActive = getIntent().getBooleanExtra("isActive", false);
        getIntent().getStringExtra("name");
        // These preferences must be read before initView runs, because initView's getKeyCase call
        // sends these three fields; missing keys become empty strings.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mUserName = mPreferences.getString("UserName","");
        mUUID = mPreferences.getString("UUID", "");
        mTenantCode = mPreferences.getString("TenantCode", "");
        decline.setVisibility(isActive ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnOpen).setOnClickListener((view) -> {
            // Only the first key's local directory is used. Before the key list arrives, or when
            // it is empty, a tap does nothing.
            if (mKeyInfos !=null && mKeyInfos.size() > 0){
                KeyInfo keyInfo = mKeyInfos.get(0);
                mWebKeyCaseApi.openDoor(mTenantCode, mUUID, mUserName, keyInfo.getLocalDirectory());
            }
        });
        mVideoView = findViewById(R.id.videoSurface);
        mCaptureView = findViewById(R.id.videoCaptureSurface);
        // Must run after accept and decline are looked up and the preferences are read, since it
        // sets listeners on those views and uses those fields.
        initView();
        // Called before the video window wraps the surfaces, so the capture preview draws above
        // the remote video from the start.
        fixZOrder(mVideoView, mCaptureView);
        androidVideoWindowImpl = new AndroidVideoWindowImpl(mVideoView, mCaptureView, new AndroidVideoWindowImpl.VideoWindowListener() {
            public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
                LinphoneCore lc = SipCoreManager.getLc();
                lc.setVideoWindow(vw);
                // From here on mVideoView is the surface the window reports. Later code casts it
                // to GLSurfaceView, so it must be one.
                mVideoView = surface;
            }

            public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                LinphoneCore lc = SipCoreManager.getLc();
                if (lc != null) {
                    lc.setVideoWindow(null);
                }
            }

            public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
                mCaptureView = surface;
                SipCoreManager.getLc().setPreviewWindow(mCaptureView);
            }

            public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                SipCoreManager.getLc().setPreviewWindow(null);
            }
        });
        mListener = new LinphoneCoreListenerBase(){
            public void callState(LinphoneCore lc, final LinphoneCall call, LinphoneCall.State state,String message) {
                Log.e("CallIncomingActivity state "+ state);
                // Only the end of the call this screen holds closes it. The result is set before
                // finish so the caller learns that the call ended.
                if (call == mCall && LinphoneCall.State.CallEnd == state) {
                    isFinish = true;
                    setResult(Activity.RESULT_OK, getIntent().putExtra("isFinish", true));
                    finish();
                }
                // Once media is flowing, the current speaker setting is applied again by passing
                // the core's own value back to it.
                if (state == LinphoneCall.State.StreamsRunning) {
                    SipCoreManager.getLc().enableSpeaker(SipCoreManager.getLc().isSpeakerEnabled());
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        finishVideo();
        super.onBackPressed();
    }

    /**
     * Keeps the remote video underneath and puts the preview on top as a media overlay, so the
     * small capture view stays visible over the full video.
     */
    private void fixZOrder(SurfaceView video, SurfaceView preview) {
        video.setZOrderOnTop(false);
        preview.setZOrderOnTop(true);
        preview.setZOrderMediaOverlay(true);
    }
    private String mTenantCode;
    private String mUUID;
    private String mUserName;
    private WebKeyCaseApi mWebKeyCaseApi;
    private Button btnOpen;
    /**
     * Set only by onKeyCaseFinish. It stays null until the fetch started in initView completes.
     */
    List<KeyInfo> mKeyInfos;
    /**
     * Set to true when the held call ends or the user declines; onStop returns its current value
     * to the caller.
     */
    private boolean isFinish = false;

    private void initView() {
        mWebKeyCaseApi = new WebKeyCaseApi(this);
        mWebKeyCaseApi.setOnKeyCaseListener(new WebKeyCaseApi.onKeyCaseListener() {
            @Override
            public void onKeyCaseFinish(List<KeyInfo> keyInfos) {
                // A null list keeps whatever list was stored before.
                if (keyInfos != null) {
                    mKeyInfos = keyInfos;
                }
            }

            @Override
            public void onPostKeyCase(WebReponse webReponse) {
                // A 200 status needs no action. Any other status, or a null response, is logged
                // and shown to the user as a failure toast.
                if (webReponse != null && webReponse.getStatusCode() == 200) {
                } else {
                    Log.e("key_info", String.valueOf(webReponse));
                    Toast.makeText(DialogActivity.this, "获取钥匙包失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPreKeyCase() {
            }

            @Override
            public void onPreUnlock() {

            }

            @Override
            public void onPostUnlock(WebReponse webReponse) {
                // The unlock result is shown as a success or failure toast, split on status 200 in
                // the same way as the key fetch.
                if (webReponse != null && webReponse.getStatusCode() == 200) {
                    Toast.makeText(DialogActivity.this, "开锁成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(DialogActivity.this, "开锁失败", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Results of this request come back through the listener set just above, which is why the
        // listener is registered first.
        mWebKeyCaseApi.getKeyCase(mTenantCode, mUUID, mUserName);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before answering, the renderer is resumed and the video window attached, the
                // same steps onResume takes, so incoming video has somewhere to draw.
                if (mVideoView != null) {
                    ((GLSurfaceView) mVideoView).onResume();
                }
                if (androidVideoWindowImpl != null) {
                    // All setVideoWindow changes lock on the same window object: here, in onPause
                    // and in onResume.
                    synchronized (androidVideoWindowImpl) {
                        LinphoneCore lc = SipCoreManager.getLc();
                        lc.setVideoWindow(androidVideoWindowImpl);
                    }
                }
                answer();
            }
        });

        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decline();
            }
        });
    }

    @Override
    protected void onPause() {
        // The window is detached before the GL view is paused further down.
        if (androidVideoWindowImpl != null) {
            synchronized (androidVideoWindowImpl) {
                SipCoreManager.getLc().setVideoWindow(null);
            }
        }
        // onResume adds the listener again.
        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(mListener);
        }

        if (mVideoView != null) {
            ((GLSurfaceView) mVideoView).onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // The listener is added each time the screen resumes (onPause removes it) and mCall is
        // set to the first call still in IncomingReceived. If no such call exists, mCall keeps its
        // previous value, which may be null.
        super.onResume();

        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.addListener(mListener);
        }

        // Of the core's calls, the loop takes only the first one in IncomingReceived.
        if (SipCoreManager.getLcIfManagerNotDestroyedOrNull() != null) {
            for (LinphoneCall call : SipCoreUtils.getLinphoneCalls(SipCoreManager.getLc())) {
                if (LinphoneCall.State.IncomingReceived == call.getState()) {
                    mCall = call;
                    break;
                }
            }
        }

        if (mVideoView != null) {
            ((GLSurfaceView) mVideoView).onResume();
        }
        if (androidVideoWindowImpl != null) {
            synchronized (androidVideoWindowImpl) {
                SipCoreManager.getLc().setVideoWindow(androidVideoWindowImpl);
            }
        }
    }

    /**
     * Accepts a pending incoming call through the manager. If that throws LinphoneCoreException,
     * the manager's current call is terminated instead.
     */
    public void onClick(View view) {
        try {
            if (!SipCoreManager.getInstance().acceptCallIfIncomingPending()) {
                SipCoreManager.AddressType address = new SipCoreManager.AddressType() {
                    @Override
                    public void setText(CharSequence value) {

                    }

                    @Override
                    public CharSequence getText() {
                        return null;
                    }

                    @Override
                    public void setDisplayedName(String name) {

                    }

                    @Override
                    public String getDisplayedName() {
                        return null;
                    }
                };
                address.setText("D4-21-1@203.0.113.10");
            }
        } catch (LinphoneCoreException e) {
            SipCoreManager.getInstance().terminateCall();
        }
    }

    /**
     * The result is set before finish so the caller learns that the call is closed.
     */
    private void decline() {
        // Ends mCall in the core directly; the CallEnd that follows may also reach the listener,
        // which finishes the screen again.
        SipCoreManager.getLc().terminateCall(mCall);
        isFinish = true;
        setResult(Activity.RESULT_OK, getIntent().putExtra("isFinish", true));
        finish();
    }

    private void answer() {
        // Call parameters are derived from mCall itself. If the accept succeeds and the remote
        // side offers video that the preferences accept automatically, the accept button is
        // hidden; otherwise it stays visible.
        LinphoneCallParams params = SipCoreManager.getLc().createCallParams(mCall);
        boolean acceptCall = SipCoreManager.getInstance().acceptCallWithParams(mCall, params);
        if (acceptCall) {
            LinphoneCallParams remoteParams = mCall.getRemoteParams();
            if (remoteParams != null && remoteParams.getVideoEnabled() && SipCorePreferences.instance().shouldAutomaticallyAcceptVideoRequests()) {
                accept.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Can run twice, for example after a back press and then again from onStop. The null checks
     * let the surfaces and window be cleared and released only once, but terminateCall and
     * changeStatusToOnline run on every call.
     */
    private void finishVideo() {
        LinphoneCore lc = SipCoreManager.getLc();
        lc.terminateCall(mCall);
        mCaptureView = null;
        if (mVideoView != null) {
            mVideoView.setOnTouchListener(null);
            mVideoView = null;
        }

        if (androidVideoWindowImpl != null) {
            // Releasing the window and dropping the surface references comes after the call has
            // ended, so no stream is still using them.
            androidVideoWindowImpl.release();
            androidVideoWindowImpl = null;
        }
        SipCoreManager.getInstance().changeStatusToOnline();
    }

    @Override
    protected void onStop() {
        // The result is set here too, so leaving the screen by going to the background returns
        // isFinish to the caller.
        Intent intent = getIntent();
        intent.putExtra("isFinish", isFinish);
        setResult(Activity.RESULT_OK, intent);
        finishVideo();
        // Because of this, stopping always ends the screen; it is never kept in the background
        // with a call on it.
        finish();
        Log.e("finish_res",isFinish + "----");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
