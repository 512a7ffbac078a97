/* Stand-in for the Gnete cashier SDK's pay request (not served): the cashier URL and the channel. */
package com.gnete.upbc.cashier;

public class GnetePayRequest {
    public String chnlUrl;
    public GnetePayChannel payChannel;
}
