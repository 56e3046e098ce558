/*
 * Saves a two-entry blacklist, adds a third entry to the list read back, saves it again and checks
 * that all three come back in order. The list returned by getLocalBlackList must therefore accept
 * add.
 */
package jp.melvoza.game.android.ahg.base.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

    @Test
    public void storedBlackListTakesANewEntry() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtil.setLocalBlackList(Arrays.asList("a.example", "b.example"), context);
        List<String> blackList = PreferenceUtil.getLocalBlackList(context);
        // add throws on a fixed-size list such as one from Arrays.asList, so this line fails
        // unless the returned list can grow.
        blackList.add("c.example");
        PreferenceUtil.setLocalBlackList(blackList, context);
        assertEquals(Arrays.asList("a.example", "b.example", "c.example"), PreferenceUtil.getLocalBlackList(context));
    }
}
