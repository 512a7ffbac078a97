/*
 * Checks that starting MainActivity puts all four plugins on the bridge under the names the web
 * layer calls: Pay, SPhone, JPush and PhoneCall.
 */
package cn.com.eldanor.app.propertyManagement;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void startsWithTheFourPluginsOnTheBridge() {
        for (String plugin : new String[] {"Pay", "SPhone", "JPush", "PhoneCall"}) {
            assertNotNull(plugin, activity.getBridge().getPlugin(plugin));
        }
    }
}
