package app.vault;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import kotlin.jvm.functions.Function0;
import system.util.SystemHelper;

/**
 * Reads MemberVault runs under its store lock, by mode: 2 the invocation id of an unfinished
 * change (null when none), 3 the head of the current generation, 4 the records for the list
 * (handle, title, username, url; sorted by title).
 */
public final class ReadBlock implements Function0<Object> {
    public final MemberVault vault;
    public final int mode;

    public ReadBlock(MemberVault vault, int mode) {
        this.vault = vault;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        MemberVault vault = this.vault;
        switch (this.mode) {
            case 2: {
                JournalEntry journal = vault.readJournal();
                return journal == null ? null : journal.invocationId;
            }
            case 3:
                return vault.currentManifest().head();
            case 4:
                return listEntries(vault);
            default:
                throw new IllegalArgumentException("mode " + this.mode);
        }
    }

    private static List listEntries(MemberVault vault) {
        VaultManifest manifest = vault.requireReadyManifest();
        byte[] plain = SystemHelper.decryptAesGcm(vault.sessionKey(manifest), vault.readPacket(manifest), vault.payloadAad(manifest.vaultId, manifest.rootEpoch, manifest.packetId, manifest.generation));
        LinkedHashMap records;
        try {
            records = MemberVault.decodeRecords(plain);
        } finally {
            java.util.Arrays.fill(plain, (byte) 0);
        }
        ArrayList rows = new ArrayList();
        try {
            for (Object item : records.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                // Only what the list shows leaves the vault here; password and notes stay sealed.
                JSONObject record = new JSONObject(new String((byte[]) entry.getValue(), kotlin.text.Charsets.UTF_8));
                JSONObject row = new JSONObject();
                row.put("handle", entry.getKey());
                row.put("title", record.optString("title"));
                row.put("username", record.optString("username"));
                row.put("url", record.optString("url"));
                rows.add(row);
            }
        } catch (org.json.JSONException e) {
            VaultSync.throwFailure(KeyErrorType.INTEGRITY);
        } finally {
            Iterator it = records.values().iterator();
            while (it.hasNext()) {
                java.util.Arrays.fill((byte[]) it.next(), (byte) 0);
            }
        }
        List sorted = kotlin.collections.CollectionsKt.sortedWith(rows, new EntryComparator(0));
        ArrayList result = new ArrayList(sorted.size());
        for (Object item : sorted) {
            JSONObject row = (JSONObject) item;
            LinkedHashMap map = new LinkedHashMap();
            map.put("handle", row.optString("handle"));
            map.put("title", row.optString("title"));
            map.put("username", row.optString("username"));
            map.put("url", row.optString("url"));
            result.add(map);
        }
        return result;
    }
}
