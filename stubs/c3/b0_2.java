// Stand-in for androidx.fragment FragmentActivity internals (R8 name c3.b0_2), a ComponentActivity (d.l_2).
package c3;

public class b0_2 extends d.l_2 {
}
