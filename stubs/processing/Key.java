// Stand-in for the key a library frame is encoded with.
package processing;

public class Key {
}
