// Stand-in for an unidentified library interface (R8 name k0.b_2): q runs a pipeline over a PCM block and says whether it succeeded.
package k0;

public interface b_2 {
    boolean q(o0.PcmBlock block);
}
