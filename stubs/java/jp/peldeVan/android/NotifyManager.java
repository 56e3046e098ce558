// Stand-in for F.O.X's NotifyManager (push registration with F.O.X): nothing here hands it a
// registration id, so it holds none.
package jp.peldeVan.android;

import android.app.Activity;

public class NotifyManager {
    private String registrationId = "";

    public NotifyManager(Activity activity, AdManager adManager) {
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
