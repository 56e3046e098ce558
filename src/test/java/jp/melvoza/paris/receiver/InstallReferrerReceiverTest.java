/*
 * Sends two install-referrer broadcasts straight to InstallReferrerReceiver.onReceive and checks
 * where each referrer goes and in what order: first the FOX log, then the frm_id store or the
 * invite-code store.
 */
package jp.melvoza.paris.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import jp.melvoza.game.android.ahg.base.api.FrmIdReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    /**
     * Builds the intent the Play Store sends, with the referrer string in the "referrer" extra.
     */
    private static void broadcast(Context context, String referrer) {
        new InstallReferrerReceiver().onReceive(context,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
    }

    @Test
    public void handsTheReferrerToFoxFrmIdAndInvitedReceivers() {
        Context context = RuntimeEnvironment.getApplication();
        // Each store notes how many referrers the F.O.X receiver had logged by then.
        List<String> stores = new ArrayList<>();
        // Records each stored key together with the number of FOX log lines at that moment; "frmId
        // after 1" means logging came before storing.
        SharedPreferences.OnSharedPreferenceChangeListener listener =
                (prefs, key) -> stores.add(key + " after " + ShadowLog.getLogsForTag("FOX").size());
        context.getSharedPreferences("ReferrerPref", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
        context.getSharedPreferences("invitedPref", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);

        broadcast(context, "frm_id=7");
        // Each broadcast writes only the key it carries: frm_id=7 stores frmId, and the second
        // stores code, with utm_source ignored.
        broadcast(context, "code=AB12&utm_source=mail");

        assertEquals(List.of("frmId after 1", "code after 2"), stores);
        assertEquals("install referrer frm_id=7", ShadowLog.getLogsForTag("FOX").get(0).msg);
        assertEquals("install referrer code=AB12&utm_source=mail", ShadowLog.getLogsForTag("FOX").get(1).msg);
        assertEquals("7", FrmIdReceiver.getFrmId(context));
        assertEquals("AB12", InvitedReceiver.getCode(context));
    }
}
