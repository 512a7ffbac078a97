/* Stand-in for the Gnete cashier SDK's result listener (not served). */
package com.gnete.upbc.cashier;

public interface GnetePayListener {
    void onGnetePayResult(GnetePayChannel channel, GnetePayResult result, String chnlUrl);
}
