// Stand-in for appcompat's delayed hover action of CascadingMenuPopup.
package menu;

public class HoverRunnable implements Runnable {
    public final Object listener;
    public final PopupInfo next;
    public final MenuEntry item;
    public final MenuModel menu;

    public HoverRunnable(Object listener, PopupInfo next, MenuEntry item, MenuModel menu) {
        this.listener = listener;
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
    }
}
