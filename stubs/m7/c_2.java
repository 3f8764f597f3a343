// Stand-in for an unidentified library item type (R8 name m7.c_2) whose arrays ExecutionRequest.copy carries; only its type is used.
package m7;

public class c_2 {
}
