/*
 * Stand-in for the SIP SDK's core manager (not served): it exists while SipService is created and holds that
 * service's in-memory engine (org.linphone.core stand-in). The account signed in at the access server is registered
 * on it, and unregistered when the service goes.
 */
package com.sipphone.sdk;

import android.net.Uri;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

public class SipCoreManager {

    /** A dialled address as the SDK's dialler views show it. */
    public interface AddressType {
        void setText(CharSequence value);

        CharSequence getText();

        void setDisplayedName(String name);

        String getDisplayedName();
    }

    private static SipCoreManager instance;
    private static String signedInUser;
    private final LinphoneCore lc = new LinphoneCore();

    static synchronized void create() {
        instance = new SipCoreManager();
        if (signedInUser != null) {
            instance.registerAccount(signedInUser);
        }
    }

    static synchronized void destroy() {
        instance.lc.unregister();
        instance = null;
    }

    /** The access server signed this user in: its SIP account is registered now or when the core starts. */
    public static synchronized void signIn(String userName) {
        signedInUser = userName;
        if (instance != null) {
            instance.registerAccount(userName);
        }
    }

    private void registerAccount(String userName) {
        String domain = Uri.parse(String.valueOf(com.sipphone.sdk.access.WebApiConstants.getHttpServer())).getHost();
        lc.register(userName, domain == null ? "" : domain);
    }

    public static synchronized SipCoreManager getInstance() {
        return instance;
    }

    public static synchronized LinphoneCore getLc() {
        return instance.lc;
    }

    public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return instance == null ? null : instance.lc;
    }

    public boolean acceptCallIfIncomingPending() throws LinphoneCoreException {
        for (LinphoneCall call : lc.getCalls()) {
            if (call.getState() == LinphoneCall.State.IncomingReceived) {
                return acceptCallWithParams(call, lc.createCallParams(call));
            }
        }
        return false;
    }

    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        if (call == null || call.getState() != LinphoneCall.State.IncomingReceived) {
            return false;
        }
        lc.acceptCall(call);
        return true;
    }

    /** Hangs up the running call, else the first one that rings. */
    public void terminateCall() {
        LinphoneCall call = lc.getCurrentCall();
        if (call == null && !lc.getCalls().isEmpty()) {
            call = lc.getCalls().get(0);
        }
        lc.terminateCall(call);
    }

    /** Presence is published to the SIP network, which this stand-in has not: nothing to change here. */
    public void changeStatusToOnline() {
    }
}
