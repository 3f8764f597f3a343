package app.runtime;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.text.Regex;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The model download rules: which hosts a download may come from, what a pinned digest looks like,
 * and the bundled catalog {"models":[{id, runtime, file, url, sha256, bytes}]} as download entries.
 */
public final class ModelStoreKt {
    /** Model files come from Hugging Face (and its subdomains) over HTTPS. */
    public static final Set allowedHosts = ArraysKt.toSet(new String[]{"huggingface.co"});

    /** Hosts on the phone itself, reachable over plain HTTP: nothing leaves the device. */
    public static final Set loopbackHosts = ArraysKt.toSet(new String[]{"127.0.0.1", "localhost"});

    /** A SHA-256 digest in lower-case hex. */
    public static final Regex digestValidator = new Regex("^[0-9a-f]{64}$");

    private ModelStoreKt() {}

    public static boolean isAllowedHost(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        if (scheme.equals("http")) {
            return loopbackHosts.contains(host);
        }
        if (!scheme.equals("https")) {
            return false;
        }
        for (Object allowed : allowedHosts) {
            if (host.equals(allowed) || host.endsWith("." + allowed)) {
                return true;
            }
        }
        return loopbackHosts.contains(host);
    }

    /** Every catalog model with a url becomes one entry; its file is the relPath under models. */
    public static List<CatalogFile> toCatalog(String json) throws Exception {
        JSONArray models = new JSONObject(json).getJSONArray("models");
        ArrayList<CatalogFile> entries = new ArrayList<>(models.length());
        for (int i = 0; i < models.length(); i++) {
            JSONObject model = models.getJSONObject(i);
            String url = model.optString("url", "");
            if (url.isEmpty()) {
                continue;
            }
            entries.add(new CatalogFile(url, model.getString("file"), model.optString("sha256", ""),
                    model.optLong("bytes", -1L)));
        }
        return entries;
    }
}
