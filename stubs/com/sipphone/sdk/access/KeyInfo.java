/* Stand-in for the SIP SDK's door key (not served): the directory of the door it opens. */
package com.sipphone.sdk.access;

public class KeyInfo {
    private final String localDirectory;

    KeyInfo(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }
}
