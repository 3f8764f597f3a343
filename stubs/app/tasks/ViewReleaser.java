// Stand-in for an unidentified library holder of two view references (app.tasks.ViewReleaser): s and t are cleared on release.
package app.tasks;

public class ViewReleaser {
    public Object s;
    public Object t;
}
