// Stand-in for a webview plugin controller that refreshes its view.
package app.bridge;

public interface BridgeController {
    void update();
}
