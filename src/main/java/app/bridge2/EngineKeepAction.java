package app.bridge2;

/** What applyEngineKeep does with this screen's engine. */
public enum EngineKeepAction {
    KEEP,
    NOTHING,
    PROMOTE
}
