/* Stand-in for the Linphone engine's auth info (not served): the credentials kept for one identity, realm and domain. */
package org.linphone.core;

public class LinphoneAuthInfo {
    final String identity;
    final String realm;
    final String domain;

    LinphoneAuthInfo(String identity, String realm, String domain) {
        this.identity = identity;
        this.realm = realm;
        this.domain = domain;
    }
}
