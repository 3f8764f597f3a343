// Stand-in for androidx.webkit's WebViewFeatureInternal (under the name the app uses): the features the app checks, each answered from the framework level or the WebView's declared features.
package app.webfeature;

public final class Features {
    public static final NoFrameworkFeature MULTI_PROFILE = new NoFrameworkFeature("MULTI_PROFILE");
    public static final FrameworkFeature GET_WEB_VIEW_CLIENT = new FrameworkFeature("GET_WEB_VIEW_CLIENT", 26);

    private Features() {}

    public static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
    }
}
