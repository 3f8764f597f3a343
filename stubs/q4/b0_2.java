// Stand-in for Media3 ExoPlayer media period (R8 name q4.b0_2).
package q4;

public class b0_2 {
}
