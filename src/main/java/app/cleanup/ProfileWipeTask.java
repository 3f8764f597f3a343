package app.cleanup;

import app.runtime.BrowserGuard;

/**
 * A follow-up wipe of a private tab's profile: data a page still wrote while the tab closed is
 * cleared again (attempt 1 after 1.5 s, attempt 2 after 5 s).
 */
public final class ProfileWipeTask implements Runnable {
    public final String profile;
    public final int attempt;

    public ProfileWipeTask(String profile, int attempt) {
        this.profile = profile;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        BrowserGuard.clearProfileData(profile);
    }
}
