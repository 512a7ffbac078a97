/* Stand-in for the Linphone engine's listener base (not served): each event ignored unless overridden. */
package org.linphone.core;

public class LinphoneCoreListenerBase implements LinphoneCoreListener {
    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }

    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
    }
}
