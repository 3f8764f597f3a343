// Stand-in for CameraX state value (R8 name h1.c_2).
package h1;

public class c_2 {
}
