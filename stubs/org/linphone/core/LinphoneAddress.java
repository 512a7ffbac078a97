/* Stand-in for the Linphone engine's SIP address (not served): a caller's display name and user name. */
package org.linphone.core;

public class LinphoneAddress {
    private final String displayName;
    private final String userName;

    LinphoneAddress(String displayName, String userName) {
        this.displayName = displayName;
        this.userName = userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUserName() {
        return userName;
    }
}
