/*
 * Calls the inner function classes of c with a PeldeVanContext over a Robolectric activity and
 * checks that only the expected sendLtvConversion lines reach the FOX log. args wraps plain values
 * as FREObject arguments in the given order.
 */
package jp.peldeVan.android.ane.a;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;

import jp.peldeVan.android.ane.PeldeVanContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class cTest {

    private static FREObject[] args(Object... values) {
        FREObject[] objects = new FREObject[values.length];
        for (int i = 0; i < values.length; i++) {
            objects[i] = new FREObject(values[i]);
        }
        return objects;
    }

    @Test
    public void functionsSendLtvConversionsThroughLtvManager() {
        // The activity is only built, not set up.
        PeldeVanContext context = new PeldeVanContext(Robolectric.buildActivity(Activity.class).get());
        c bridge = new c();

        bridge.new a().call(context, args("_sku", "coin"));
        bridge.new b().call(context, args(3912));
        // The expected log shows the pair given to a as params on b's 3912 send, and the following
        // 3910 send with empty params.
        bridge.new c_2().call(context, args(3910, "tutorial"));
        // A call without its arguments is only logged, nothing is sent.
        bridge.new b().call(context, args());

        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FOX")) {
            // Cuts everything from " from " on, so only the id, tag and params are compared.
            sent.add(item.msg.replaceAll(" from .*", ""));
        }
        // Only two lines are expected, so the call without arguments must add no send.
        assertEquals(List.of("sendLtvConversion 3912 tag=null params={_sku=coin}",
                "sendLtvConversion 3910 tag=tutorial params={}"), sent);
    }
}
