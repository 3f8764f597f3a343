// Stand-in for a runnable that kotlinx-coroutines-android posts for a delay (invented name app.scheduling.ScheduledTask).
package app.scheduling;

public class ScheduledTask implements Runnable {
    @Override
    public void run() {
    }
}
