// Stand-in for androidx.core.app.RemoteInput (androidx.core): the compat holder and its conversion to the platform RemoteInput, the members the app calls.
package androidx.core.app;

import java.util.Set;

public final class RemoteInput {
    private final String resultKey;
    private final CharSequence label;
    private final Set<String> allowedDataTypes;
    private boolean allowFreeFormInput = true;
    private CharSequence[] choices;

    public RemoteInput(String resultKey, CharSequence label, Set<String> allowedDataTypes) {
        this.resultKey = resultKey;
        this.label = label;
        this.allowedDataTypes = allowedDataTypes;
    }

    /** Wraps a platform RemoteInput, as NotificationCompat.Action does for a posted action. */
    public static RemoteInput fromPlatform(android.app.RemoteInput src) {
        RemoteInput input = new RemoteInput(src.getResultKey(), src.getLabel(), src.getAllowedDataTypes());
        input.allowFreeFormInput = src.getAllowFreeFormInput();
        input.choices = src.getChoices();
        return input;
    }

    public String getResultKey() { return resultKey; }

    public boolean getAllowFreeFormInput() { return allowFreeFormInput; }

    public static android.app.RemoteInput[] fromCompat(RemoteInput[] srcArray) {
        android.app.RemoteInput[] result = new android.app.RemoteInput[srcArray.length];
        for (int i = 0; i < srcArray.length; i++) result[i] = fromCompat(srcArray[i]);
        return result;
    }

    /** The intent that carries the results inside the clip data, or null. */
    public static android.content.Intent getClipDataIntentFromIntent(android.content.Intent intent) {
        android.content.ClipData clipData = intent.getClipData();
        if (clipData == null) return null;
        android.content.ClipDescription description = clipData.getDescription();
        if (!description.hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_INTENT)) return null;
        if (!description.getLabel().toString().contentEquals("android.remoteinput.results")) return null;
        return clipData.getItemAt(0).getIntent();
    }

    public static void setResultsSource(android.content.Intent intent, int source) {
        android.app.RemoteInput.setResultsSource(intent, source);
    }

    public static android.app.RemoteInput fromCompat(RemoteInput src) {
        android.app.RemoteInput.Builder builder =
            new android.app.RemoteInput.Builder(src.resultKey).setLabel(src.label)
                .setAllowFreeFormInput(src.allowFreeFormInput).setChoices(src.choices);
        if (src.allowedDataTypes != null) {
            for (String type : src.allowedDataTypes) builder.setAllowDataType(type, true);
        }
        return builder.build();
    }
}
