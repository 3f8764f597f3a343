// Stand-in for an unidentified library state object (app.mls.State) passed to the session factory.
package app.mls;

public class State {
}
