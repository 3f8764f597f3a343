package app.runtime;

import java.util.Set;

import kotlin.collections.SetsKt;

/** The code checker's page and script, bundled under assets/sprite_code_check/. */
public final class SharedItem {
    public static final Set<String> assetNames = SetsKt.setOf("host.html", "checker.js");

    private SharedItem() {
    }
}
