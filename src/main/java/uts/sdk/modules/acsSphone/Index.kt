/*
 * Holds the module-level SIP phone API that JS reaches through the ...ByJs wrappers at the end.
 * Login stores the host wrapper in the global mWebAppHostWrapper and may start ForeService. It
 * then requests an access token, starts SipService and polls every second until the service is
 * ready, then attaches a global call listener. Logout stops both SipService and ForeService,
 * because the foreground service's check would otherwise start the phone again. An incoming call
 * is found by scanning the core's calls for the IncomingReceived state, and gotoInCallActivity
 * opens MyInCallActivity only when such a call exists.
 */
package uts.sdk.modules.acsSphone

import android.content.Intent
import android.os.Build

import com.sipphone.sdk.SipCoreManager
import com.sipphone.sdk.SipCoreUtils
import com.sipphone.sdk.SipService
import com.sipphone.sdk.access.WebApiConstants
import com.sipphone.sdk.access.WebUserApi

import io.dcloud.uniapp.extapi.getStorageSync
import io.dcloud.uniapp.extapi.setStorageSync
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.clearInterval
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.inc
import io.dcloud.uts.replace
import io.dcloud.uts.setInterval
import io.dcloud.uts.setTimeout

import org.linphone.core.LinphoneCall

/**
 * AcsInfo 用于登录ACS的信息
 */
// 全局的登录信息与宿主回调
var mWebAppHostWrapper = WebAppHostWrapper(AcsInfo("",""), "", fun(name:String){
    // The default callback only logs the caller name; the empty user name in this default makes
    // startSipService return early until loginAcsSip replaces the wrapper.
    console.log(name)
  }, fun(){});


// startSipService 等待 SipService 就绪的定时器
private var timer : Number = -1

//////////////////////////////////////////////////////////////////////////////////
/**
 * 是否已经初始化成功了 SIP 电话
 **/
fun alreadyAcsInit(): Boolean {
  console.log("SipService.isReady()",SipService.isReady());

  return SipService.isReady()
}
//////////////////////////////////////////////////////////////////////////////////

/**
 * 是否有来电
 **/
fun havingIncomingCall() : Boolean {
  // False both when the core manager is gone and when no call is in IncomingReceived.
  return getOneIncomingCall() != null;
}
//////////////////////////////////////////////////////////////////////////////////

/**
 * 停用 SIP 电话
 **/
fun logoutAcsSip() {
  if(SipService.isReady() == false) {
    return;
  }

  val intent= Intent( UTSAndroid.uniActivity, SipService::class.java);
  UTSAndroid.appContext!!.stopService(intent);
  // 前台服务的定时器会重新启动 SipService，所以一并停止；登录时再启动
  UTSAndroid.appContext!!.stopService(Intent(UTSAndroid.uniActivity, ForeService::class.java));
  // Logs the readiness flag straight after stopService returns.
  console.log("After logoutAcsSip，SipService.isReady = ",SipService.isReady());
}

/**
 * 如果要运行 初始化 SIP 电话 你需要提前运行 logoutAcsSip() 来停用 SIP 电话。
 *
 * 初始化 SIP 电话
 * @param {WebAppHostWrapper} webAppHostWrapper 它一般是 WebAppHostWrapper 类定义的数据
 **/
fun loginAcsSip(webAppHostWrapper : WebAppHostWrapper) {
  try {

    // Without the SDK classes every SipService call below would fail, so login stops here.
    if(checkHasIntegration() == false) { // 检查是否真的集成进来SDK: sipcore-release.aar
      console.warn("没有集成加载第三方SDK：sipcore-release.aar");
      return;   // 这里模块集成器中没有真实的加载 sipcore-release.aar
    }

    if(SipService.isReady() == true) {  // 禁止重复启动
      return;
    }
    // 尝试启动前台服务
    tryToStartForeService();

    // Must be stored before startSipService, which reads the user name and uuid from this global,
    // as do ForeService's periodic restarts.
    mWebAppHostWrapper = webAppHostWrapper;

    startSipService();
    console.log("loginAcsSip -- 初始化");
  }catch(e:Throwable){
    // Any failure while starting is logged rather than thrown back to the JS caller.
    console.error("ace err",e);
  }
}

/**
 * 尝试启动前台服务
 */
fun tryToStartForeService() {
  val foreServiceIntent = Intent(UTSAndroid.uniActivity, ForeService::class.java);
  // After the empty-value default below, any stored value other than "1" leaves the foreground
  // service off.
  var startMk : String = getStorageSync("FORE_SERVICE_MK") as String; // 前台服务开关的标记

  if( startMk == "" ) { // 如果没有值，则默认开启
    setStorageSync("FORE_SERVICE_MK","1"); // 前台服务开关的标记
    startMk = "1";
  }

  // startMk值为1的时候 && Android8 以上 才开启
  if( startMk == "1"  && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
    UTSAndroid.appContext!!.startForegroundService(foreServiceIntent);
  }
}

/**
 * 启动服务 SipService，此为异步的。
 */
fun startSipService() : Unit {
  var acsInfo =mWebAppHostWrapper.acsInfo;

  // An empty user name means no login has supplied credentials, as with the default wrapper, so
  // nothing is started.
  if(acsInfo.userName == "") {
    return;
  }
  var userApi=WebUserApi(UTSAndroid.appContext);
  // Sets the server WebUserApi uses before the token request on the next line.
  WebApiConstants.setHttpServer("https://203.0.113.46");
  // Arguments are passed uuid first, then user name.
  userApi.accessToken(acsInfo.uuid, acsInfo.userName);
  // 启动 SIP 电话的服务
  val intent= Intent( UTSAndroid.uniActivity, SipService::class.java);
  UTSAndroid.appContext!!.startService(intent);

  // 等待服务就绪后注册全局通话监听；先停掉上一次的等待，免得重复注册
  clearInterval(timer)
  // Polls once per second; if the service becomes ready on, say, the third tick, the listener is
  // added then and the interval is cleared, so each call adds it once.
  timer = setInterval( fun() {
    if(SipService.isReady() == true){
      SipCoreManager.getLcIfManagerNotDestroyedOrNull().addListener(MyGlobalLinphoneCoreListenerBase());

      clearInterval(timer)
    }
  },1000);
}
//////////////////////////////////////////////////////////////////////////////////

// 检查是否真的有集成进来SDK: sipcore-release.aar
fun checkHasIntegration():Boolean {
  try {
    // Loading the class by name throws when the SDK is absent, which is reported as false.
    Class.forName("com.sipphone.sdk.SipCoreManager");
    return true;
  }catch(e:Exception){
    return false;
  }
}

fun gotoInCallActivity( reassignedCall:LinphoneCall? ):Boolean {  // 跳转到 SIP 电话的接电话的界面
  // An explicit call wins, otherwise a ringing call is looked up; the call only decides whether to
  // launch, as the intent carries no data about it.
  var call = reassignedCall ?: getOneIncomingCall();
  if(call == null) { // 没有来电
    return false;
  }

  var intent = Intent(UTSAndroid.uniActivity, MyInCallActivity::class.java);

  UTSAndroid.uniActivity!!.startActivity(intent);

  return true;
}

fun getUserToken(): String {
  val userContext : UTSJSONObject? = getStorageSync("userContext")  as? UTSJSONObject;
  // Empty string when userContext or its token is missing.
  return (userContext?.get("token") ?: "") as String;
}

/**
 * 在本地存储的 devicesList 中查找 deviceName 等于 displayName 的设备
 * @param {String} displayName 设备名
 * @param {String} sipUserName SIP 用户名
 * @return {String} 找到时返回该设备的 localDirectory，否则返回去掉 "D" 的 sipUserName
 **/
fun getLocalDirectoryByDisplayName(displayName:String, sipUserName:String):String {

  // 尝试取一下 devicesList 看有没有
  var devicesList : UTSArray<UTSJSONObject> = getStorageSync("devicesList") as? UTSArray<UTSJSONObject> ?: UTSArray();

  // Linear scan; the first device whose deviceName equals displayName decides the result.
  var i : Number = 0
  while (i < devicesList.length) {
    var one:UTSJSONObject = devicesList[i];

    if(one.get("deviceName") == displayName) {
      return one.get("localDirectory") as String;
    }
    i++
  }

  // Fallback when no device matches, e.g. "D1001" becomes "1001".
  return sipUserName.replace("D","");
}
//////////////////////////////////////////////////////////////////////////////////

fun getOneIncomingCall(): LinphoneCall? {
  var call : LinphoneCall? = null;
  var lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();

  if(lc != null) {
    // Calls are read from getLc() once the manager check above found a core.
    var calls:List<LinphoneCall>?  = SipCoreUtils.getLinphoneCalls(SipCoreManager.getLc());

    if(calls != null) {
      // The loop does not break, so with several ringing calls the last one in the list is
      // returned.
      for(oneCall in calls){
        if(LinphoneCall.State.IncomingReceived == oneCall.state) {
          call = oneCall;
        }
      }
    }
  }
  return call;
}

// 显示 SIP 电话的模块
fun showInCallModel() {
  console.log("invoke showInCallModel");
  try {
    // Opens the call screen after 300 ms; the try covers only the scheduling, so errors inside the
    // delayed callback are not caught here.
    setTimeout(fun(){
      gotoInCallActivity(null);
    },300);
  }catch(e : Throwable) {
    console.error(e);
  }
}
//////////////////////////////////////////////////////////////////////////////////
// 给 js 调用的方法
//////////////////////////////////////////////////////////////////////////////////
fun alreadyAcsInitByJs(): Boolean { return alreadyAcsInit(); }

fun havingIncomingCallByJs(): Boolean { return havingIncomingCall(); }

fun logoutAcsSipByJs() { logoutAcsSip() }

fun loginAcsSipByJs(webAppHostWrapper:WebAppHostWrapperJSONObject) {
  // Wraps the two JS callbacks in lambdas so native code can call them through a plain
  // WebAppHostWrapper.
  loginAcsSip(WebAppHostWrapper(webAppHostWrapper.acsInfo, webAppHostWrapper.acsApiRoot,
    fun(name:String) {webAppHostWrapper.incomingReceived(name)}, // 转发给 js 的回调
    fun() { webAppHostWrapper.acsCallEnd() }
  ));
}

fun checkHasIntegrationByJs():Boolean { return checkHasIntegration() }

fun gotoInCallActivityByJs( call:LinphoneCall? ):Boolean {return gotoInCallActivity(call) }

fun showInCallModelByJs() { showInCallModel(); }
