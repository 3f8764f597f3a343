// Stand-in for an unidentified library holder (app.vault.NotificationPrefs): task a posted s0.c_2 callback, handler the Handler it is posted on.
package app.vault;

public class NotificationPrefs {
    public Object task;
    public Object handler;
}
