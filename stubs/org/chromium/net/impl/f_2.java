// Stand-in for an R8-outlined CameraX state check (placed as org.chromium.net.impl.f_2.g): throws IllegalStateException(message).
package org.chromium.net.impl;

public final class f_2 {
    private f_2() {
    }

    public static void g(String message) {
        throw new IllegalStateException(message);
    }
}
