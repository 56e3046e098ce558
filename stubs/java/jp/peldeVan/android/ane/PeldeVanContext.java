// Stand-in for F.O.X's AIR extension context: the FREContext an AIR host hands to the F.O.X
// native extension functions, bound to the host's activity.
package jp.peldeVan.android.ane;

import android.app.Activity;

import com.adobe.fre.FREContext;

public class PeldeVanContext extends FREContext {
    private final Activity activity;

    public PeldeVanContext(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
