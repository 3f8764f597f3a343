/*
 * A callback whose behaviour is chosen by kind: kind 0 maps a model id to its local file through
 * the bundled catalog, and every other kind computes a runtime manifest digest. The catalog path
 * reads a JSON asset through the holder's owner, used as an Android Context. It keeps the entries
 * whose id matches and whose runtime is "llama", then resolves the single match's file name
 * through the model store from SpriteRuntime2. Any exception, checked or not, leaves invoke
 * unchanged through rethrow.
 */
package app.runtime;

import android.content.Context;

import app.errors.ErrorReporter;
import app.sprite.ModelStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ModelFileResolver implements kotlin.jvm.functions.Function1 {
    /**
     * Fixed at construction; selects the branch taken in invoke.
     */
    public final int kind;
    /**
     * Kind 0 uses its owner as a Context, while other kinds pass its lock to runtimeManifestDigest
     * as a File.
     */
    public final ModelStore holder;

    public ModelFileResolver(ModelStore holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object object) {
        try {
            int kind = this.kind;
            ModelStore holder = this.holder;
            switch (kind) {
                case 0: {
                    String modelId = (String) object;
                    // A null id fails here with NullPointerException, before any I/O.
                    modelId.getClass();
                    InputStream inputStream = ((Context) holder.owner).getAssets().open("flutter_assets/assets/sprite/model_catalog.json");
                    String jsonString;
                    try {
                        // The catalog is capped at 2,097,152 bytes: exactly that size is allowed,
                        // and one byte more throws.
                        int maxSize = 2097152;
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(chunk)) >= 0) {
                            if (buffer.size() + bytesRead > maxSize) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            buffer.write(chunk, 0, bytesRead);
                        }
                        jsonString = buffer.toString("UTF-8");
                    } catch (Throwable t) {
                        // Closes the stream while keeping the original failure; on success the
                        // stream is closed after the loop instead.
                        kotlin.io.CloseableKt.closeFinally(inputStream, t);
                        throw t;
                    }
                    inputStream.close();
                    JSONArray modelsArray = new JSONObject(jsonString).getJSONArray("models");
                    kotlin.ranges.IntRange indices = kotlin.ranges.RangesKt.until(0, modelsArray.length());
                    ArrayList entries = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(indices, 10));
                    Iterator indexIterator = indices.iterator();
                    while (indexIterator.hasNext()) {
                        int index = ((kotlin.collections.IntIterator) indexIterator).nextInt();
                        entries.add(modelsArray.getJSONObject(index));
                    }
                    ArrayList matches = new ArrayList();
                    Iterator matchIterator = entries.iterator();
                    while (matchIterator.hasNext()) {
                        Object entry = matchIterator.next();
                        JSONObject json = (JSONObject) entry;
                        if (kotlin.jvm.internal.Intrinsics.areEqual(json.optString("id"), modelId) && kotlin.jvm.internal.Intrinsics.areEqual(json.optString("runtime"), "llama")) {
                            matches.add(entry);
                        }
                    }
                    // Zero matches and duplicate matches are both treated as unavailable: the
                    // problem is reported and null is returned, rather than one entry being
                    // picked.
                    if (matches.size() != 1) {
                        ErrorReporter.report("source_unavailable");
                        return null;
                    }
                    SpriteRuntime2 companion = SpriteRuntime2.instance;
                    ModelStore modelsStore = SpriteRuntime2.getModels();
                    JSONObject firstMatch = (JSONObject) kotlin.collections.CollectionsKt.single(matches);
                    // getString throws JSONException if the entry has no file field, and that
                    // exception propagates out of invoke.
                    String fileName = firstMatch.getString("file");
                    fileName.getClass();
                    File resolved = modelsStore.resolveModelFile(fileName);
                    return resolved;
                }
                default: {
                    // Every kind other than 0 expects a Function0 argument, which is passed on
                    // together with the lock file.
                    kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) object;
                    action.getClass();
                    FileHashCache hashCache = RuntimeIdentity.hasher;
                    return RuntimeIdentity.runtimeManifestDigest((File) holder.lock, action);
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked, so the original throwable propagates
        // without being wrapped.
        throw (T) thrown;
    }
}
