// Stand-in for androidx.profileinstaller's DiagnosticsCallback: install results and diagnostics.
package callbacks;

public interface DiagnosticsListener {
    void onCompressedProfileFound();

    void onResultReceived(int resultCode, Object data);
}
