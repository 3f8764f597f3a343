// Stand-in for CameraX VideoRecordEvent (R8 name f1.d1_2).
package f1;

public class d1_2 {
}
