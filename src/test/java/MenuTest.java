/*
 * Checks the start-up splash and the main menu: how long the splash stays, how UP and DOWN move
 * and wrap the selection over four items, how item 1 cycles through three difficulties and
 * relabels itself, and that item 3 ends the MIDlet. selected and selectItem read and steer the
 * selection by reflection and are shared with the game and unlock tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    static int selected(MainMidlet midlet) {
        return (Integer) Phone.field(midlet.menuCanvas, "selectedIndex");
    }

    static void selectItem(MainMidlet midlet, int index) {
        // Each DOWN press advances the index and wraps after the last item, so any index from 0 to
        // 3 is reached.
        while (selected(midlet) != index) {
            Phone.keys(Phone.DOWN);
        }
    }

    @Test
    public void splashIsShownThenTheMenu() {
        // Launching on its own thread lets this one watch the splash appear while the MIDlet
        // starts.
        new Thread(Phone::launch).start();
        Phone.waitFor("the splash", 5000, () -> Phone.current() instanceof SplashCanvas);
        long shown = System.currentTimeMillis();
        MainMidlet midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        Phone.waitFor("the menu", 8000, () -> Phone.current() == midlet.menuCanvas);
        // The splash must stay up for more than 2.5 seconds before the menu replaces it.
        assertTrue(System.currentTimeMillis() - shown > 2500);
    }

    @Test
    public void upAndDownMoveTheSelectionAndWrap() {
        MainMidlet midlet = Phone.menu();
        MenuItem[] items = (MenuItem[]) Phone.field(midlet.menuCanvas, "items");
        int start = selected(midlet);
        // Four DOWN presses go round once, from 0 through 1, 2, 3 and back to 0, with exactly one
        // item selected each time.
        for (int i = 1; i <= 4; i++) {
            Phone.keys(Phone.DOWN);
            assertEquals((start + i) % 4, selected(midlet));
            for (int j = 0; j < 4; j++) {
                assertEquals(j == selected(midlet), items[j].isSelected());
            }
        }
        Phone.keys(Phone.UP);
        assertEquals((start + 3) % 4, selected(midlet));
        assertTrue(items[(start + 3) % 4].isSelected());
    }

    @Test
    public void difficultyCyclesWithLeftRightAndSelect() {
        MainMidlet midlet = Phone.menu();
        selectItem(midlet, 1);
        MenuItem item = ((MenuItem[]) Phone.field(midlet.menuCanvas, "items"))[1];
        String[] names = {"Easy", "Medium", "Hard"};
        int d = (Integer) Phone.field(midlet.menuCanvas, "difficulty");
        int[] keys = {Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.LEFT, Phone.LEFT, Phone.FIRE};
        // RIGHT and FIRE add 1 and LEFT subtracts 1, written as +2 mod 3: from 0 the difficulty
        // goes 1, 2, 0, 2, 1, 2.
        int[] steps = {1, 1, 1, 2, 2, 1};
        for (int i = 0; i < keys.length; i++) {
            Phone.keys(keys[i]);
            d = (d + steps[i]) % 3;
            assertEquals(d, Phone.field(midlet.menuCanvas, "difficulty"));
            assertEquals("Difficulty: " + names[d], item.label);
        }
    }

    @Test
    public void exitEndsTheMidlet() {
        MainMidlet midlet = Phone.menu();
        selectItem(midlet, 3);
        Phone.keys(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", 3000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
