// Stand-in for a CameraX stream sink holding its listener.
package stream;

import app.imaging.StreamListener;

public class Sink {
    public StreamListener listener;
}
