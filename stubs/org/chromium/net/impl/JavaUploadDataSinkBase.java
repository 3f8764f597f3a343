// Stand-in for Cronet JavaUploadDataSinkBase (the merged static call).
package org.chromium.net.impl;

public class JavaUploadDataSinkBase {
    public boolean rewound;

    public static void g(JavaUploadDataSinkBase sink) {
        sink.rewound = true;
    }
}
