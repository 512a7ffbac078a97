/* Stand-in for the SIP SDK's access-server settings (not served): the server address, which this stand-in never calls. */
package com.sipphone.sdk.access;

public final class WebApiConstants {
    private static String httpServer;

    private WebApiConstants() {
    }

    public static void setHttpServer(String server) {
        httpServer = server;
    }

    public static String getHttpServer() {
        return httpServer;
    }
}
