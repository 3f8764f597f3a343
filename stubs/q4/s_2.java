// Stand-in for Media3 ExtractorOutput (R8 name q4.s_2): z = the track output for an id and type.
package q4;

public interface s_2 {
    i0_2 z(int id, int type);
}
