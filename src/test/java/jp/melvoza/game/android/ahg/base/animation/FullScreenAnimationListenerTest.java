/*
 * Checks that FullScreenAnimationListener makes its view visible when either a show or a hide
 * animation starts, and that the end of a hide animation sets the view to GONE; the listener
 * methods are called directly with null animations.
 */
package jp.melvoza.game.android.ahg.base.animation;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAnimationListenerTest {

    @Test
    public void viewIsVisibleWhileItsShowOrHideAnimationRuns() {
        View shown = new View(RuntimeEnvironment.getApplication());
        // Starting from GONE shows that onAnimationStart changed the visibility.
        shown.setVisibility(View.GONE);
        new FullScreenAnimationListener(shown, true).onAnimationStart(null);
        assertEquals(View.VISIBLE, shown.getVisibility());

        View hidden = new View(RuntimeEnvironment.getApplication());
        FullScreenAnimationListener hide = new FullScreenAnimationListener(hidden, false);
        hide.onAnimationStart(null);
        assertEquals(View.VISIBLE, hidden.getVisibility());
        hide.onAnimationEnd(null);
        assertEquals(View.GONE, hidden.getVisibility());
    }
}
