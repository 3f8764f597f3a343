// Stand-in for a CameraPipe config (R8 name e0.f_2).
package e0;

public class f_2 {
}
