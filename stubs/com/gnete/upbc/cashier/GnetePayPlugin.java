/*
 * Stand-in for the Gnete cashier SDK (a payment service, not served): sendPayRequest opens the cashier's URL and
 * never reports a payment. A result only comes back through the app's own return paths.
 */
package com.gnete.upbc.cashier;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class GnetePayPlugin {
    private GnetePayPlugin() {
    }

    public static void sendPayRequest(Activity activity, GnetePayRequest request) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(request.chnlUrl)));
    }
}
