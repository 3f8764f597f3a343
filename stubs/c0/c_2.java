// Stand-in for a CameraX capture event (R8 name c0.c_2).
package c0;

public class c_2 {
}
