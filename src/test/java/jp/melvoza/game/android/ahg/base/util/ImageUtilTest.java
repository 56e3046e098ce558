/*
 * Loads the tap_to_start drawable through ImageUtil with native graphics. It checks that
 * resizeBitmap scales the image by the screen width and that resizeBitmapByMagnification with
 * factor 1 returns a bitmap that is not recycled and keeps its original width.
 */
package jp.melvoza.game.android.ahg.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {

    @Test
    @Config(qualifiers = "w320dp-h470dp-xhdpi")
    public void resizeBitmapScalesTheWholeImageToTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // tap_to_start is 64x16; the 640x940 screen's width gives the factor 10.
        Bitmap bitmap = ImageUtil.resizeBitmap(activity, "tap_to_start");
        assertEquals(640, bitmap.getWidth());
        // The height scales by the same factor: 16 × 10 = 160.
        assertEquals(160, bitmap.getHeight());
    }

    @Test
    public void magnificationOfOneGivesADrawableBitmap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap bitmap = ImageUtil.resizeBitmapByMagnification(activity, "tap_to_start", 1.0f);
        assertFalse(bitmap.isRecycled());
        assertEquals(64, bitmap.getWidth());
    }
}
