// Stand-in for Cronet CronetUrlRequest (the merged static call).
package org.chromium.net.impl;

public class CronetUrlRequest {
    public boolean started;

    public static void b(CronetUrlRequest request) {
        request.started = true;
    }
}
