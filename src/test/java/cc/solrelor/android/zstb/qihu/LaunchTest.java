/*
 * Starts the game activity under Robolectric and runs it through a pause and resume. It then
 * checks what launch leaves behind: the screen kept on, the static activity handle, the partner
 * channel name and the partner helper's start-up log.
 */
package cc.solrelor.android.zstb.qihu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.view.WindowManager;

import com.obnolia.zhishangtanbing.PartnerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchesTheGameActivity() {
        ShadowLog.stream = System.out;
        ActivityController<zhishangtanbing> controller = Robolectric.buildActivity(zhishangtanbing.class).setup();
        zhishangtanbing activity = controller.get();
        // The extra pause and resume pass through the activity's pause and resume handlers; the
        // test fails if either throws.
        controller.pause().resume();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertSame(activity, zhishangtanbing.getJavaActivity());
        assertEquals("qihu360", ((PartnerHelper) PartnerHelper.sharedPartnerHelper()).getChanelName());
        // The stubbed Matrix.init answers errno 0, after which the helper is expected to log this
        // line.
        assertTrue(ShadowLog.getLogsForTag("PartnerHelper").stream().anyMatch(l -> l.msg.equals("Init OK...")));
    }
}
