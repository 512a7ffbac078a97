/* Stand-in for the SIP SDK's preferences (not served): the SDK's default, video requests accepted automatically. */
package com.sipphone.sdk;

public class SipCorePreferences {
    private static final SipCorePreferences INSTANCE = new SipCorePreferences();
    private final boolean automaticallyAcceptVideoRequests = true;

    public static SipCorePreferences instance() {
        return INSTANCE;
    }

    public boolean shouldAutomaticallyAcceptVideoRequests() {
        return automaticallyAcceptVideoRequests;
    }
}
