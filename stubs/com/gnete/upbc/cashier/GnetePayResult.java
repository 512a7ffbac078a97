/* Stand-in for the Gnete cashier SDK's pay result (not served): this stand-in reports none. */
package com.gnete.upbc.cashier;

public class GnetePayResult {
    private GnetePayResult() {
    }
}
