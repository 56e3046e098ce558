/*
 * Calls Util.startMailer with a text/plain type and checks that the started intent keeps both the
 * mailto data for the recipient and that type.
 */
package jp.melvoza.game.android.ahg.base.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void mailWithATypeKeepsItsRecipient() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Util.startMailer(activity, "support@example.com", "subject", "body", null, "text/plain");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // Intent.setType clears the data URI and setData clears the type, so both values surviving
        // means they were set together.
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("text/plain", mail.getType());
    }
}
