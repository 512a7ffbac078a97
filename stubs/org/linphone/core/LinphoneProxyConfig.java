/* Stand-in for the Linphone engine's proxy config (not served): the registered account's identity, realm and domain. */
package org.linphone.core;

public class LinphoneProxyConfig {
    private final String identity;
    private final String realm;
    private final String domain;

    LinphoneProxyConfig(String identity, String realm, String domain) {
        this.identity = identity;
        this.realm = realm;
        this.domain = domain;
    }

    public String getIdentity() {
        return identity;
    }

    public String getRealm() {
        return realm;
    }

    public String getDomain() {
        return domain;
    }
}
