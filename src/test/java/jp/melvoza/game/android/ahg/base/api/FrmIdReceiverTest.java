/*
 * Sends broadcasts to FrmIdReceiver and checks that it stores a frm_id only from an
 * install-referrer broadcast whose referrer has that key; before any such broadcast the stored
 * value is empty.
 */
package jp.melvoza.game.android.ahg.base.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrmIdReceiverTest {

    /**
     * Builds a broadcast intent with the given action and the value as its referrer extra.
     */
    private static Intent referrer(String action, String value) {
        return new Intent(action).putExtra("referrer", value);
    }

    @Test
    public void storesFrmIdReferrerOfInstallBroadcastOnly() {
        Context context = RuntimeEnvironment.getApplication();
        FrmIdReceiver receiver = new FrmIdReceiver();
        assertEquals("", FrmIdReceiver.getFrmId(context));

        // The right action without a frm_id key, then the key under another action: both leave the
        // stored value empty.
        receiver.onReceive(context, referrer("com.android.vending.INSTALL_REFERRER", "utm_source=x"));
        assertEquals("", FrmIdReceiver.getFrmId(context));
        receiver.onReceive(context, referrer("android.intent.action.VIEW", "frm_id=other"));
        assertEquals("", FrmIdReceiver.getFrmId(context));

        receiver.onReceive(context, referrer("com.android.vending.INSTALL_REFERRER", "frm_id=abc"));
        assertEquals("abc", FrmIdReceiver.getFrmId(context));
    }
}
