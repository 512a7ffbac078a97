package cn.com.eldanor.app.propertyManagement;

import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app under Robolectric, Android's host here, and prints what came up: the plugins its bridge holds. */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

    @Test
    public void start() throws ReflectiveOperationException {
        // plugins is a private field of Bridge. The TreeSet sorts the names so the printout has a
        // stable order.
        Map<String, ?> plugins = (Map<String, ?>) field(activity.getBridge(), "plugins");
        System.out.println(activity.getClass().getSimpleName() + " is up; its bridge holds the plugins "
                + new TreeSet<>(plugins.keySet()));
    }
}
