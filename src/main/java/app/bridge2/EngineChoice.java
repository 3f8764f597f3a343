package app.bridge2;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * Whether the signed-in member chose the Sprite UI, which keeps the engine across screens. The
 * choice is the Flutter side's bool preference "flutter.sprite_ui_<owner id>"; it counts only
 * while an owner is signed in under a live fence (endOwner retires a fence with "-ended").
 */
public final class EngineChoice {
    public static final String KEY_PREFIX = "flutter.sprite_ui_";

    private EngineChoice() {}

    public static boolean keepRequested(String ownerId, String ownerFence, Function1 lookup) {
        if (ownerId == null || StringsKt.isBlank(ownerId)) return false;
        if (ownerFence == null || StringsKt.isBlank(ownerFence) || ownerFence.endsWith("-ended")) return false;
        return Boolean.TRUE.equals(lookup.invoke(KEY_PREFIX + ownerId));
    }
}
