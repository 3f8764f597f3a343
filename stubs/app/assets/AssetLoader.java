// Stand-in for the Flutter embedding's FlutterPlugin.FlutterAssets (asset path lookup).
package app.assets;

public interface AssetLoader {
}
