// Stand-in for the WebView support library boundary interface of WebView statics.
package org.chromium.support_lib_boundary;

public interface StaticsBoundaryInterface {
}
