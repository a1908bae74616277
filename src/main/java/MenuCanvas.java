/*
 * Full-screen main menu that draws four stacked items and moves a single selection with the digit
 * keys or raw arrow codes. The select key starts a new SudokuCanvas at the chosen difficulty,
 * cycles the difficulty, shows the unlock form, or exits through the midlet. Difficulty is kept as
 * an index into the three names and is what gets passed to SudokuCanvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends Canvas
{
    private MainMidlet midlet;
    private MenuItem [] items;
    private int itemCount;
    private int selectedIndex=0;
    private String[] difficultyNames= {"Easy", "Medium", "Hard"};
    /**
     * Index into difficultyNames; starts at 1, "Medium", and stays within 0 to 2 because every
     * change is taken modulo 3.
     */
    private int difficulty=1;

    public MenuCanvas(MainMidlet midlet) {
        this.midlet=midlet;
        setFullScreenMode(true);
        setTitle("Menu");
        itemCount=4;
        items=new MenuItem[itemCount];
        for (int i = 0; i < itemCount; i++) {
            // Items are laid out from the screen size: on a 240x320 screen each is 144x40 at x 48,
            // with tops 80, 125, 171 and 217.
            items[i]=new MenuItem(getWidth()/5, 2*getHeight()/8+i* getHeight()/7,
                                  6*getWidth()/10, getHeight()/8);
        }
        items[0].label="New Game";
        items[1].label="Difficulty: " + difficultyNames[difficulty];
        items[2].label="Unlock code";
        items[3].label="Exit";
        // Exactly one item is selected at a time; the key handlers clear the old item before
        // setting the new one.
        items[selectedIndex].setSelected(true);
    }


    protected final void paint(Graphics g) {
        g.setColor(50, 50, 120);
        g.fillRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < itemCount; i++) {
            items[i].paint(g);
        }
    }

    protected final void keyPressed(final int k) {
        switch (k) {
        // Negative codes are raw device keys; the KEY_NUM codes are the digit keys.
        case -1:
        case KEY_NUM2: { // up key
            items[selectedIndex].setSelected(false);
            // Adding items.length before subtracting keeps the index non-negative, so pressing up
            // on item 0 gives (0+4-1)%4 = 3, wrapping to Exit.
            selectedIndex=(selectedIndex+items.length-1)%items.length;
            items[selectedIndex].setSelected(true);
            repaint();
            break;
        }
        case -2:
        case KEY_NUM8: { // down key
            items[selectedIndex].setSelected(false);
            selectedIndex=(selectedIndex+1)%items.length;
            items[selectedIndex].setSelected(true);
            repaint();
            break;
        }
        case -5:
        case KEY_NUM5: { // select key
            if (items[0].isSelected()) {
                // A fresh game canvas is built on every New Game, replacing any earlier one held
                // by the midlet.
                midlet.gameCanvas=new SudokuCanvas(midlet, difficulty);
                midlet.display.setCurrent(midlet.gameCanvas);
            } else if (items[1].isSelected()) {
                // Select on the difficulty item steps forward and wraps, Hard going back to Easy.
                difficulty=(difficulty+1)%3;
                items[1].label="Difficulty: "+ difficultyNames[difficulty];
                repaint();
            } else if (items[2].isSelected()) {
                // Shows the Form held by the unlock screen object rather than a Canvas.
                midlet.display.setCurrent(midlet.unlockForm.form);
            } else if (items[3].isSelected()) {
                midlet.destroyApp(true);
            }            
            break;
        }
        case -3:
        case KEY_NUM4: { // left key
            if (items[1].isSelected()) {
                difficulty=(difficulty+2)%3; // i.e. (difficulty-1+3)%3
                items[1].label="Difficulty: "+difficultyNames[difficulty];
                repaint();
            }
            break;
        }
        case -4:
        case KEY_NUM6: { // right key
            if (items[1].isSelected()) {
                difficulty=(difficulty+1)%3;
                items[1].label="Difficulty: " + difficultyNames[difficulty];
                repaint();
            }            
            break;
        }

        }
    }
}
