package jp.melvoza.paris.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import jp.melvoza.game.android.ahg.base.api.FrmIdReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    private static void broadcast(Context context, String referrer) {
        new InstallReferrerReceiver().onReceive(context,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
    }

    @Test
    public void handsTheReferrerToFoxFrmIdAndInvitedReceivers() {
        Context context = RuntimeEnvironment.getApplication();

        broadcast(context, "frm_id=7");
        broadcast(context, "code=AB12");

        assertEquals("install referrer frm_id=7", ShadowLog.getLogsForTag("FOX").get(0).msg);
        assertEquals("install referrer code=AB12", ShadowLog.getLogsForTag("FOX").get(1).msg);
        assertEquals("frm_id=7", FrmIdReceiver.getFrmId(context));
        assertEquals("AB12", InvitedReceiver.getCode(context));
    }
}
