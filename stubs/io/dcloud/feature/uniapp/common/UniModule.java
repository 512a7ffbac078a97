/* Stand-in for the uni-app host's module base (host program, not served): a module knows the instance that made it. */
package io.dcloud.feature.uniapp.common;

public class UniModule {
    protected UniSDKInstance mUniSDKInstance;

    void setUniSDKInstance(UniSDKInstance instance) {
        mUniSDKInstance = instance;
    }
}
