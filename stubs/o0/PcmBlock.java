// Stand-in for an unidentified library's input block (o0.PcmBlock), handed through to the session.
package o0;

public class PcmBlock {
}
