/* Stand-in for the Linphone engine's log (not served): writes to Android's log. */
package org.linphone.mediastream;

import android.text.TextUtils;

public final class Log {
    private Log() {
    }

    public static void e(Object... parts) {
        android.util.Log.e("Linphone", TextUtils.join(" ", parts));
    }
}
