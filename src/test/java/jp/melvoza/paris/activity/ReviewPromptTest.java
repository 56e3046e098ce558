package jp.melvoza.paris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import jp.melvoza.game.android.ahg.base.setting.GameSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReviewPromptTest {
    private static final String PREF = "jp.melvoza.game.android.ahg.manager.ReviewDialogManager.BOOT_PREF";
    private static final String COUNT = "jp.melvoza.game.android.ahg.manager.ReviewDialogManager.BOOT_COUNT";

    /** Starts the game screen; returns the review dialog it shows, or null. */
    private static AlertDialog start() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(GameActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == before ? null : dialog;
    }

    @Test
    public void triggerCountthStartAsksLaterStartsOverRateOpensMarketForGood() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences pref = app.getSharedPreferences(PREF, 0);
        pref.edit().putInt(COUNT, GameSetting.BOOT_TRIGGER_COUNT - 2).commit();
        assertNull(start());

        start().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pref.getInt(COUNT, -2));

        pref.edit().putInt(COUNT, GameSetting.BOOT_TRIGGER_COUNT - 1).commit();
        start().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=jp.melvoza.paris", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(start());
    }
}
