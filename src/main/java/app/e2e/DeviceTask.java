/*
 * Runs one account-cleanup job chosen by mode. Mode 0 closes the account's open E2eDevice, then
 * deletes its storage directory and stored storage key; scheduleForget in E2eBridge queues it on
 * the single-thread executor. Any other mode drops the account's notification actions and marks it
 * removed with the current time.
 */
package app.e2e;

import android.content.Context;

import app.bridge2.SecureVault;
import app.runtime.SpriteNotifications;
import kotlin.io.FilesKt;

import uniffi.sprite_e2e.E2eDevice;

public final class DeviceTask implements Runnable {
    public final int mode;
    public final String accountId;
    public final Context context;

    public DeviceTask(int mode, Context context, String accountId) {
        this.accountId = accountId;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // close the open device, then wipe its storage and storage key
                try {
                    // Taking the device out of the shared map before closing it makes a later
                    // invoke open a fresh device instead of reusing a closed one. Any failure is
                    // swallowed so the wipe below still runs.
                    E2eDevice e2eDevice = (E2eDevice) E2eBridge.devices.remove(accountId);
                    if (e2eDevice != null) {
                        e2eDevice.close();
                    }
                } catch (Throwable ignored) {
                }

                Context context = this.context;
                FilesKt.deleteRecursively(E2eBridge.storageFile(context, accountId));
                SecureVault.secondary.deleteValue(context, "e2e_storage_v1_".concat(accountId));
                break;
            }
            default: {
                SpriteNotifications notifications = SpriteNotifications.INSTANCE;
                String id = accountId;
                SpriteNotifications.dropActions(id);
                Context taskContext = context;
                taskContext.getClass();

                notifications.ensureLoaded(taskContext);
                SpriteNotifications.markRemoved(taskContext, id, System.currentTimeMillis());
            }
        }
    }
}
