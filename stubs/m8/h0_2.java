// Stand-in for Guava ImmutableList iterator marker (R8 name m8.h0_2).
package m8;

public class h0_2 {
}
