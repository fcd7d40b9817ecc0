/*
 * Robolectric tests for proxies that RemoteManager creates for interfaces a RemoteService
 * registers. In the first test, the shadow application hands the created ShapeService's binder to
 * any bind of that component. Idling the main looper then delivers the connection before any proxy
 * is called. The second test makes the bind fail and requires a blocking proxy call to return null
 * instead of hanging.
 */
package cn.uc.android.library.easyipc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteManagerTest {

    public interface Shape {
        String name();
    }

    /**
     * The two overloads differ only in parameter type, so the proxy must keep them apart: area(2)
     * must give "int 4" and area(1.5f) must give "float 2.25".
     */
    public interface Square extends Shape {
        String area(int side);

        String area(float side);
    }

    public static class SquareImpl implements Square {
        @Override
        public String name() {
            return "square";
        }

        @Override
        public String area(int side) {
            return "int " + side * side;
        }

        @Override
        public String area(float side) {
            return "float " + side * side;
        }
    }

    public static class ShapeService extends RemoteService {
        @Override
        protected void onInitialize() {
            register(new SquareImpl());
        }
    }

    @Test
    public void proxiesReachAnInheritedInterfaceAndEachOverload() {
        Application app = RuntimeEnvironment.getApplication();
        ShapeService service = Robolectric.buildService(ShapeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ShapeService.class), service.onBind(null));
        RemoteManager manager = new RemoteManager(app, ShapeService.class);
        shadowOf(getMainLooper()).idle();

        // Only SquareImpl is registered, yet a proxy for the parent interface Shape still reaches
        // its name().
        assertEquals("square", manager.createProxy(Shape.class).name());
        Square square = manager.createProxy(Square.class);
        assertEquals("int 4", square.area(2));
        assertEquals("float 2.25", square.area(1.5f));
    }

    @Test
    public void aFailedBindLetsASynchronousCallReturn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ShapeService.class));
        Square square = new RemoteManager(app, ShapeService.class).createProxy(Square.class);
        List<String> results = new ArrayList<>();

        // The call runs on a daemon thread so a proxy that never returns cannot keep the test from
        // ending, and join waits at most five seconds.
        Thread caller = new Thread(() -> results.add(square.area(2)));
        caller.setDaemon(true);
        caller.start();
        caller.join(5000);
        assertFalse(caller.isAlive());
        assertEquals("[null]", results.toString());
    }
}
