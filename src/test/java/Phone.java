import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs MainMidlet in MicroEmulator's headless host, as the phone does, and hands it
 * keys and commands through the display.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, CLEAR = -8;

    /** Starts the MIDlet anew (ending a running one); returns after startApp, as the host does. */
    static void launch() {
        if (MIDletBridge.getCurrentMIDlet() instanceof MainMidlet) {
            ((MainMidlet) MIDletBridge.getCurrentMIDlet()).destroyApp(true);
        }
        Headless.main(new String[] {"--appclassloader", "system", "MainMidlet"});
    }

    /** The running MIDlet with its menu current; started once per run, or again after Exit. */
    static MainMidlet menu() {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet)) {
            launch();
        }
        final MainMidlet midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        if (current() != midlet.menuCanvas) {
            midlet.display.setCurrent(midlet.menuCanvas);
        }
        waitFor("the menu", 6000, () -> current() == midlet.menuCanvas);
        return midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The current screen; null while the host has no MIDlet display yet. */
    static Displayable current() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        DisplayAccess display = access == null ? null : access.getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    /** Presses and releases each key, then waits until the display has handled them. */
    static void keys(int... codes) {
        DisplayAccess display = display();
        for (int code : codes) {
            display.keyPressed(code);
            display.keyReleased(code);
        }
        settle(display);
    }

    /** Fires the current screen's own command of that type through the display's dispatch. */
    static void command(int type) {
        DisplayAccess display = display();
        Displayable screen = display.getCurrent();
        for (Object c : (Vector) invoke(screen, Displayable.class, "getCommands")) {
            if (((Command) c).getCommandType() == type) {
                display.commandAction((Command) c, screen);
                settle(display);
                return;
            }
        }
        fail("no command of type " + type + " on " + screen);
    }

    /** Waits until the events queued so far, and those they queue, have run (or the MIDlet ended). */
    static void settle(DisplayAccess display) {
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            display.getDisplay().callSerially(done::countDown);
            try {
                done.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(50);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads a private field. */
    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static Object invoke(Object owner, Class<?> type, String name) {
        try {
            Method m = type.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
