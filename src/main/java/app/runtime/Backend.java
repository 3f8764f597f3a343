package app.runtime;

/**
 * Where a model runs. The ordinals are fixed: the binary choice and the cache directory name
 * switch on them (CPU 1, GPU 2, NPU 3, HYBRID 4). wireName is the name on the channel.
 */
public enum Backend {
    AUTO("auto"),
    CPU("cpu"),
    GPU("gpu"),
    NPU("npu"),
    HYBRID("hybrid");

    public final String wireName;

    Backend(String wireName) {
        this.wireName = wireName;
        this.id = wireName;
    }

    /** wireName under the name SpriteMethodHandler's status call uses. */
    public final String id;
}
