/* Stand-in for the Linphone engine's call (not served): a call of the in-memory core, its state and its remote side. */
package org.linphone.core;

public class LinphoneCall {

    public enum State { IncomingReceived, StreamsRunning, CallEnd }

    private final LinphoneAddress remoteAddress;
    private final LinphoneCallParams remoteParams;
    State state;

    LinphoneCall(LinphoneAddress remoteAddress, LinphoneCallParams remoteParams) {
        this.remoteAddress = remoteAddress;
        this.remoteParams = remoteParams;
    }

    public State getState() {
        return state;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    public LinphoneCallParams getRemoteParams() {
        return remoteParams;
    }
}
