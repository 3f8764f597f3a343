// Stand-in for shared_preferences_android's datastore value mapper (R8 name z9.w_2), held by the preferences flow.
package z9;

public class w_2 {
}
