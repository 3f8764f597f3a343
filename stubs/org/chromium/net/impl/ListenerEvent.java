// Stand-in for a Media3 player listener event lambda (R8-placed as org.chromium.net.impl ListenerEvent): kind names which listener callback the event stands for.
package org.chromium.net.impl;

public final class ListenerEvent {
    public final int kind;

    public ListenerEvent(int kind) {
        this.kind = kind;
    }
}
