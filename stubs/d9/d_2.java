// Stand-in for a camera_android_camerax event value (R8 name d9.d_2).
package d9;

public class d_2 {
}
