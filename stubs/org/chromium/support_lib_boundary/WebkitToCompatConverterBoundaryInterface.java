// Stand-in for the WebView support library boundary interface that converts framework objects.
package org.chromium.support_lib_boundary;

public interface WebkitToCompatConverterBoundaryInterface {
}
