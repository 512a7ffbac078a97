/* Stand-in for the Gnete cashier SDK's pay channels (not served). */
package com.gnete.upbc.cashier;

public enum GnetePayChannel {
    CASHIER
}
