/*
 * Lays out ExpandableImageLinearLayout 200 px wide with native graphics and checks what it does to
 * its background and child images. A colour background stays the same object, image views with no
 * drawable or with a non-bitmap drawable are left as they are, and a bitmap child is rescaled
 * against the width.
 */
package jp.melvoza.game.android.ahg.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpandableImageLinearLayoutTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A full-width layout with this background and these images, laid out 200 px wide. */
    private ExpandableImageLinearLayout layOut(Drawable background, ImageView... images) {
        ExpandableImageLinearLayout layout = new ExpandableImageLinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setBackground(background);
        for (ImageView image : images) {
            layout.addView(image);
        }
        // Calling layout directly gives a 200 px width, the size the view scales against, with no
        // parent and no measure pass.
        layout.layout(0, 0, 200, 50);
        return layout;
    }

    @Test
    public void colourBackgroundIsLeftAsItIs() {
        ColorDrawable colour = new ColorDrawable(Color.RED);
        // assertSame shows the background drawable was not replaced by another object.
        assertSame(colour, layOut(colour).getBackground());
    }

    @Test
    public void imagesWithoutABitmapAreLeftAndBitmapsScaledToTheWidth() {
        ImageView empty = new ImageView(context);
        ColorDrawable colour = new ColorDrawable(Color.BLUE);
        ImageView coloured = new ImageView(context);
        coloured.setImageDrawable(colour);
        ImageView picture = new ImageView(context);
        picture.setImageBitmap(Bitmap.createBitmap(10, 5, Bitmap.Config.ARGB_8888));

        layOut(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)),
                empty, coloured, picture);
        assertNull(empty.getDrawable());
        assertSame(colour, coloured.getDrawable());
        // The 200 px layout over the 100 px background bitmap gives a factor of 2, so the 10 px
        // picture becomes 20 px wide.
        assertEquals(20, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }
}
