// Stand-in for the GeneratedPluginRegistrant that the Flutter tool writes: the plugins' own platform code is not part of this build, so no plugin registers here; the app's channels are registered by MainActivity.configureFlutterEngine.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {}

    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
