package app.vault;

import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;

public abstract class AccountProvider implements AutoCloseable {
    /**
     * setupActions is a subset of adminActions. mutatingActions holds every listed action except
     * "view" and "exportBackup".
     */
    public static final Set viewActions = kotlin.collections.SetsKt.setOf(new String[]{"view", "edit", "delete"});
    public static final Set adminActions = kotlin.collections.SetsKt.setOf(new String[]{"create", "setup", "changePassword", "exportBackup", "restoreBackup", "enableBiometrics", "disableBiometrics"});
    public static final Set setupActions = kotlin.collections.SetsKt.setOf(new String[]{"setup", "restoreBackup"});
    public static final Set mutatingActions = kotlin.collections.SetsKt.setOf(new String[]{"create", "edit", "delete", "setup", "changePassword", "restoreBackup", "enableBiometrics", "disableBiometrics"});
    public final String id;

    public AccountProvider(String str) {
        this.id = str;
        // The id must be 8 to 160 characters, each a letter, digit, '_', '.', ':' or '-'; any
        // other id fails construction.
        Pattern pattern = Pattern.compile("[A-Za-z0-9_.:-]{8,160}");
        pattern.getClass();
        if (pattern.matcher(str).matches()) {
            return;
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    public abstract String label();

    public abstract Snapshot newRequest();

    public abstract GrantReceipt toCommand(Grant grantData);

    public abstract Inspection parseResponse(MemberContext authState, String clientDataJson) throws JSONException;

    public abstract Snapshot bindTarget(GrantReceipt command, HeadRecord head);

    public abstract Grant createRecord(Snapshot authRequest, String clientAssertion, String userResponse, String validateToken, String rawCredential) throws JSONException;
}
