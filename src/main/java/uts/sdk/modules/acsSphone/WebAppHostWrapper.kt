/*
 * Holds the host-side settings and callbacks this module uses: the access-control info, the API
 * root used to build door-open requests, and the functions invoked on an incoming call and on a
 * user hang-up.
 */
package uts.sdk.modules.acsSphone

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class WebAppHostWrapper : UTSObject {
	@JsonNotNull
	open var acsInfo: AcsInfo;
	@JsonNotNull
	open var acsApiRoot: String;
	/**
	 * Called with the caller's display name before the in-call screen is opened.
	 */
	open var incomingReceived: (displayName: String) -> Unit;
	/**
	 * Called when the reject button is pressed, whether or not a call is currently held.
	 */
	open var acsCallEnd: () -> Unit;
	constructor(
		acsInfo: AcsInfo,
		acsApiRoot: String,
		incomingReceived: (displayName: String) -> Unit,
		acsCallEnd: () -> Unit
	){
		this.acsInfo = acsInfo;
		this.acsApiRoot = acsApiRoot;
		this.incomingReceived = incomingReceived;
		this.acsCallEnd = acsCallEnd;
	}
}
