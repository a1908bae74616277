/*
 * Checks the unlock form opened from menu item 2: wrong codes bring up an "Error!" alert and then
 * the form again while the stored unlock record stays 0 and the demo limit still applies, Cancel
 * returns to the menu, and the link item requests the address read from url.dat. openForm relies
 * on MenuTest's selection helper and Phone to reach the form.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class UnlockFormTest {

    static UnlockForm openForm(MainMidlet midlet) {
        MenuTest.selectItem(midlet, 2);
        Phone.keys(Phone.FIRE);
        assertSame(midlet.unlockForm.form, Phone.current());
        return midlet.unlockForm;
    }

    @Test
    public void wrongCodesShowTheErrorAndKeepTheDemoLimit() throws Exception {
        MainMidlet midlet = Phone.menu();
        UnlockForm unlock = openForm(midlet);
        ((TextField) Phone.field(unlock, "codeField")).setString("not the code");
        // Each wrong attempt shows the alert, which gives way to the form again within five
        // seconds, so a second attempt behaves like the first.
        for (int attempt = 0; attempt < 2; attempt++) {
            Phone.command(Command.OK);
            Phone.waitFor("the alert", 2000, () -> Phone.current() instanceof Alert);
            assertEquals("Error!", Phone.current().getTitle());
            Phone.waitFor("the form again", 5000, () -> Phone.current() == unlock.form);
        }
        // The store still holds its single record and its bytes decode to 0, so a fresh game still
        // stops at the demo limit.
        assertEquals(1, midlet.recordStore.getNumRecords());
        assertEquals(0, midlet.bytesToInt(midlet.recordStore.getRecord(1)));
        GameTest.playToTheDemoLimit(GameTest.newGame(0));
        Phone.waitFor("the menu after the demo limit", 5000, () -> Phone.current() instanceof MenuCanvas);
    }

    @Test
    public void cancelReturnsToTheMenu() {
        MainMidlet midlet = Phone.menu();
        openForm(midlet);
        Phone.command(Command.CANCEL);
        assertSame(midlet.menuCanvas, Phone.current());
    }

    @Test
    public void theLinkRequestsTheAddressInUrlDat() {
        MainMidlet midlet = Phone.menu();
        UnlockForm unlock = openForm(midlet);
        String url = midlet.readString("url.dat");
        assertTrue(url.startsWith("http://localhost/"));
        // Item 3 of the form shows the address exactly as the resource holds it.
        assertEquals(url, ((StringItem) unlock.form.get(3)).getText());
        final List<String> messages = new Vector<String>();
        // Collects the text of every message the emulator reports, where the platform request
        // shows up.
        Message.addListener((level, title, text, error) -> messages.add(text));
        // selecting the link, as the form does for the fire key on it, runs its ITEM command
        Phone.invoke(unlock.form.get(3), Item.class, "select");
        Phone.waitFor("the platform request", 2000, () -> !messages.isEmpty());
        // The reported message must end with a colon, a space and the address.
        assertTrue(messages.get(0), messages.get(0).endsWith(": " + url));
    }
}
