/* Stand-in for the Linphone engine's call parameters (not served): whether the call carries video. */
package org.linphone.core;

public class LinphoneCallParams {
    private final boolean videoEnabled;

    LinphoneCallParams(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }
}
