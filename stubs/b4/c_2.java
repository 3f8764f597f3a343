// Stand-in for a state listener of an unidentified library (R8 name b4.c_2).
package b4;

public class c_2 {
}
