/*
 * Stand-in for the Linphone SIP engine's core (an engine and device stack, not served). An in-memory core: it holds
 * the calls, the account's auth info and proxy config, and the listeners, and tells every listener of each change as
 * the engine does. No network and no media. receiveCall is the SIP network's side: it delivers an incoming call.
 */
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneCore {

    public enum RegistrationState { RegistrationOk, RegistrationCleared }

    private final List<LinphoneCoreListener> listeners = new CopyOnWriteArrayList<>();
    private final List<LinphoneCall> calls = new CopyOnWriteArrayList<>();
    private final List<LinphoneAuthInfo> authInfos = new ArrayList<>();
    private LinphoneProxyConfig proxyConfig;
    private boolean speakerEnabled;
    private Object videoWindow;
    private Object previewWindow;

    public void addListener(LinphoneCoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LinphoneCoreListener listener) {
        listeners.remove(listener);
    }

    /** The SIP network's side: a call from this caller arrives and rings. */
    public LinphoneCall receiveCall(String displayName, String userName, boolean video) {
        LinphoneCall call = new LinphoneCall(new LinphoneAddress(displayName, userName), new LinphoneCallParams(video));
        calls.add(call);
        changeState(call, LinphoneCall.State.IncomingReceived, "Incoming call from " + displayName);
        return call;
    }

    public void acceptCall(LinphoneCall call) {
        // This stub accepts any call, even one that has ended, and never throws, unlike Linphone's
        // acceptCall, which declares LinphoneCoreException.
        changeState(call, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    public void terminateCall(LinphoneCall call) {
        if (call != null && calls.contains(call)) {
            changeState(call, LinphoneCall.State.CallEnd, "Call terminated");
        }
    }

    /** Only a running call can be transferred; the transferred call ends here. */
    public void transferCall(LinphoneCall call, String referTo) {
        if (call != null && call.getState() == LinphoneCall.State.StreamsRunning) {
            changeState(call, LinphoneCall.State.CallEnd, "Call transferred to " + referTo);
        }
    }

    private void changeState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.state = state;
        if (state == LinphoneCall.State.CallEnd) {
            calls.remove(call);
        }
        for (LinphoneCoreListener listener : listeners) {
            listener.callState(this, call, state, message);
        }
    }

    public List<LinphoneCall> getCalls() {
        return new ArrayList<>(calls);
    }

    /** The call whose streams run, or null while calls only ring. */
    public LinphoneCall getCurrentCall() {
        for (LinphoneCall call : calls) {
            if (call.getState() == LinphoneCall.State.StreamsRunning) {
                return call;
            }
        }
        return null;
    }

    public LinphoneCallParams createCallParams(LinphoneCall call) {
        return new LinphoneCallParams(call != null && call.getRemoteParams().getVideoEnabled());
    }

    /** Registers the account: its auth info and proxy config are kept until it is unregistered. */
    public void register(String userName, String domain) {
        LinphoneProxyConfig config = new LinphoneProxyConfig("sip:" + userName + "@" + domain, domain, domain);
        authInfos.add(new LinphoneAuthInfo(config.getIdentity(), config.getRealm(), config.getDomain()));
        changeRegistration(config, RegistrationState.RegistrationOk, "Registration successful");
    }

    public void unregister() {
        if (proxyConfig != null) {
            changeRegistration(proxyConfig, RegistrationState.RegistrationCleared, "Unregistration done");
        }
    }

    private void changeRegistration(LinphoneProxyConfig config, RegistrationState state, String message) {
        proxyConfig = state == RegistrationState.RegistrationOk ? config : null;
        for (LinphoneCoreListener listener : listeners) {
            listener.registrationState(this, config, state, message);
        }
    }

    public LinphoneAuthInfo findAuthInfo(String identity, String realm, String domain) {
        for (LinphoneAuthInfo info : authInfos) {
            if (info.identity.equals(identity) && info.realm.equals(realm) && info.domain.equals(domain)) {
                return info;
            }
        }
        return null;
    }

    public void removeAuthInfo(LinphoneAuthInfo info) {
        authInfos.remove(info);
    }

    public void enableSpeaker(boolean enabled) {
        speakerEnabled = enabled;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public void setVideoWindow(Object window) {
        videoWindow = window;
    }

    public void setPreviewWindow(Object window) {
        previewWindow = window;
    }
}
