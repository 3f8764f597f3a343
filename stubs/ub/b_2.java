// Stand-in for an unidentified Argon2 library's block-pool interface (R8 name ub.b_2): c() hands out a block, d(block) takes it back.
package ub;

public interface b_2 {
    a_2 c();

    void d(a_2 block);
}
