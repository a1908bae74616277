/*
 * One rounded, labelled button that the menu positions and toggles; paint fills it with a darker
 * purple when selected, outlines it in black and centres the label in a small bold font.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class MenuItem
{
    private int left, top, width, height;
    String label="";
    private boolean selected;

    public final boolean isSelected() { return selected; }
    public final void setSelected(boolean s) { selected=s; }

    public MenuItem(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public final void paint(Graphics g) {
        if (selected) {
            g.setColor(150, 20, 220);
            g.fillRoundRect(left, top, width, height, 10, 10);
        }
        else {
            g.setColor(150, 150, 250);
            g.fillRoundRect(left, top, width, height, 10, 10);
        }
        g.setColor(0);
        g.drawRoundRect(left, top, width, height, 10, 10);
        g.setColor(0, 0, 50);
        Font font=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_SMALL);

        g.setFont(font);
        // Centres the text vertically by offsetting the top by half the leftover height, e.g.
        // (40-14)/2 = 13 pixels for a 40-high box and 14-pixel font.
        g.drawString(label, left+width/2, top+(height-g.getFont().getHeight())/2,
                     Graphics.HCENTER|Graphics.TOP);
    }
}
