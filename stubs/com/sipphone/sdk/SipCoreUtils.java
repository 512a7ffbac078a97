/* Stand-in for the SIP SDK's helpers (not served). */
package com.sipphone.sdk;

import java.util.List;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public final class SipCoreUtils {
    private SipCoreUtils() {
    }

    public static List<LinphoneCall> getLinphoneCalls(LinphoneCore lc) {
        return lc.getCalls();
    }
}
