/*
 * Asks for an unlock code and stores the outcome as an int in record 1 of the midlet's record
 * store: 1 after a case-insensitive match with secretCode, otherwise 0, except that a stored 1 is
 * never overwritten. Both outcomes show a three-second alert, and success then moves to the menu
 * canvas. A hyperlink item, whose text the midlet reads from a resource, opens its website through
 * goWebsite.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class UnlockForm implements CommandListener, ItemCommandListener {

    private MainMidlet midlet;
    Form form;
    private TextField codeField;
    private Command okCommand = new Command("OK", Command.OK, 1);
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
    private String secretCode = "YOUR_UNLOCK_CODE";

    public UnlockForm(MainMidlet midlet) {
        this.midlet = midlet;
        form = new Form("unlock code");
        // Accepts up to 16 characters of any kind.
        codeField = new TextField("unlock code", null, 16, TextField.ANY);
        form.append("Enter your unlock code:");
        form.append(codeField);
        form.append("get unlock code/purchase:");
        StringItem item = new StringItem(null, midlet.readString("url.dat"), Item.HYPERLINK);
        item.setDefaultCommand(new Command("Set", Command.ITEM, 1));
        item.setItemCommandListener(this);
        form.append(item);
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);
        form.setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == okCommand) {
            if (codeField.getString().equalsIgnoreCase(secretCode)) {
                // unlock
                try {
                    // On an empty store addRecord creates the first record, which the record store
                    // numbers 1, so the flag lands in record 1, where SudokuCanvas reads it.
                    if (midlet.recordStore.getNumRecords() == 0) {
                        midlet.recordStore.addRecord(midlet.intToBytes(1), 0, midlet.sizeOfInt(1));
                    } else {
                        midlet.recordStore.setRecord(1, midlet.intToBytes(1), 0, midlet.sizeOfInt(1));
                    }
                    Alert alert = new Alert("successfuly!", "thanks for registering.", null, AlertType.CONFIRMATION);
                    alert.setTimeout(3000);
                    midlet.display.setCurrent(alert, midlet.menuCanvas);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            } else {
                try {
                    if (midlet.recordStore.getNumRecords() == 0) {
                        midlet.recordStore.addRecord(midlet.intToBytes(0), 0, midlet.sizeOfInt(0));
                    } else {
                        int locked = midlet.bytesToInt(midlet.recordStore.getRecord(1));
                        // A failed attempt leaves a stored 1 alone, so a wrong code never takes
                        // back an earlier unlock.
                        if (locked != 1) {
                            midlet.recordStore.setRecord(1, midlet.intToBytes(0), 0, midlet.sizeOfInt(0));
                        }
                    }
                    Alert alert = new Alert("Error!", "invalid key code.", null, AlertType.ERROR);
                    alert.setTimeout(3000);
                    // With no next displayable given, the display returns to the displayable that
                    // was current before the alert, so the user can try again.
                    midlet.display.setCurrent(alert);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        } else if (cmd == cancelCommand) {
            // Cancel leaves the record store untouched.
            midlet.display.setCurrent(midlet.menuCanvas);
        }
    }

    /**
     * Runs when the hyperlink's default command fires; only the ITEM type is acted on.
     */
    public final void commandAction(Command cmd, Item item) {
        switch (cmd.getCommandType()) {
            case Command.ITEM:
                midlet.goWebsite();
                break;
        }
    }
}
