/* Stand-in for the Linphone engine's listener (not served): what the in-memory core tells of calls and registration. */
package org.linphone.core;

public interface LinphoneCoreListener {
    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);

    void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message);
}
