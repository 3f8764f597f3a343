/*
 * Ties a sprite check's method channel to its Flutter engine's lifecycle: before the engine is
 * destroyed or restarted, any check held in owner.activeJob is stopped with a checker_closed error
 * JSON.
 */
package app.runtime;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public final class CheckerListener implements FlutterEngine.EngineLifecycleListener {
    public final MethodChannel session;
    public final FlutterEngine key;
    public final SpriteCheckController owner;

    public CheckerListener(SpriteCheckController spriteCheckController, MethodChannel session, FlutterEngine resultHolder) {
        this.owner = spriteCheckController;
        this.session = session;
        this.key = resultHolder;
    }

    @Override
    public final void onEngineWillDestroy() {
        WebCheck activeCheck = (WebCheck) this.owner.activeJob.current;
        if (activeCheck != null) {
            this.owner.stopSpriteCheck(activeCheck, SpriteCheckController.errorJson("checker_closed"));
        }
        // Only destroy detaches the method handler and removes the engine's registry entry; a
        // restart leaves both in place.
        this.session.setMethodCallHandler(null);
        InstanceRegistry.REGISTRY.remove(this.key);
    }

    @Override
    public final void onPreEngineRestart() {
        WebCheck activeCheck = (WebCheck) this.owner.activeJob.current;
        if (activeCheck != null) {
            this.owner.stopSpriteCheck(activeCheck, SpriteCheckController.errorJson("checker_closed"));
        }
    }
}
