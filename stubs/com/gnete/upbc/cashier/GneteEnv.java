/* Stand-in for the Gnete cashier SDK's environments (not served). */
package com.gnete.upbc.cashier;

public enum GneteEnv {
    PRO
}
