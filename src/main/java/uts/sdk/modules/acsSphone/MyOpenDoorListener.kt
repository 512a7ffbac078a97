/*
 * Sends the door-open request for the caller shown in the in-call activity. A click reads the
 * activity's directory and the user token and stops if either is empty, showing a re-login toast
 * when the token is missing. Otherwise it sends an authenticated GET to the access-control API,
 * and the response only produces a success or failure toast.
 */
package uts.sdk.modules.acsSphone

import android.view.View
import io.dcloud.uniapp.extapi.showToast
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.gson.reflect.TypeToken
import uts.sdk.modules.DCloudUniNetwork.NetworkManager
import uts.sdk.modules.DCloudUniNetwork.RequestNetworkListener
import uts.sdk.modules.DCloudUniNetwork.RequestOptions
import uts.sdk.modules.DCloudUniPrompt.ShowToastOptions

open class MyOpenDoorListener : View.OnClickListener {
	open var host: MyInCallActivity;
	
	constructor(activity: MyInCallActivity){
		this.host = activity;
	}

	override fun onClick(v: View) {
		val localDirectory = host.localDirectory;
		if(localDirectory == "") return;
		val token = getUserToken();
		// An empty token means no logged-in user, so the request is never sent.
		if(token == ""){
			showToast(ShowToastOptions(
				title = "登录已失效，请重新登录",
				icon = "none",
				duration = 1500,
				position = "top"
			));
			return;
		}
		// With an API root of R and a directory of B2, the request goes to
		// R/door/api/openDoor?deviceDirectory=B2.
		val networkUrlReqOpenDoor = mWebAppHostWrapper.acsApiRoot +
		"/door/api/openDoor?deviceDirectory="+localDirectory;

		val netOpt = RequestOptions<Any>(
			networkUrlReqOpenDoor, 
			null, 
			object :UTSJSONObject(){
				// The token is sent as a Bearer value in the Authorization header.
				var Authorization = "Bearer " + token;
			}, 
			"GET",
			success = { res ->
				showToast(ShowToastOptions(
					title = "门已打开",
					icon = "none",
					duration = 1500,
					position = "top"
				));
			},
			fail = { err ->
				showToast(ShowToastOptions(
					title = "打开失败",
					icon = "none",
					duration = 1500,
					position = "top"
				));
			}
		);

		// The response type is left as Any because neither callback reads the response body.
		val responseObserver = RequestNetworkListener(
			netOpt,
			object : TypeToken<Any>() {}.type,
			object : TypeToken<Any>() {}.rawType.name
		);
		// 主动拉取url
		NetworkManager.instance.request(netOpt, responseObserver); 

	}
}
