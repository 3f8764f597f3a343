// Stand-in for Media3's AudioCapabilitiesReceiver (invented name app.mls.KeyExtractor).
package app.mls;

public class KeyExtractor {
    public Object attributes;
    public Object routedDevice;

    public void onCapabilitiesChanged(audio.AudioOutputCapabilities capabilities) {
    }
}
