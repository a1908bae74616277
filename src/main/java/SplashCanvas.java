/*
 * Full-screen splash that fades a title in and out. animate sleeps on the calling thread and
 * repaints with a changing frame count, and paint derives the text colour from that count.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SplashCanvas extends Canvas
{
    private int frame=0;

    public SplashCanvas() {
        setFullScreenMode(true);
        setTitle("Menu");
    }


    public final void animate() {
        // Fades in over frames 0 to 9, holds for 15 pauses (1.5 s), then fades out from 9 down to
        // 1.
        for(frame=0; frame<10; frame++) {
            pause(100);
            repaint();
        }
        for(int i=0; i<15; i++) {
            pause(100);
        }
        for(frame=9; frame>0; frame--) {
            pause(100);
            repaint();
        }
        return;
    }

    private static void pause(int interval) {
        try {
            Thread.sleep(interval);
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected final void paint(Graphics g) {
        final int w=getWidth();
        final int h=getHeight();
        g.setColor(0);
        g.fillRect(0,0,w, h);
        // Colour grows with frame: frame 5 gives (127, 25, 127), frame 9 gives (229, 45, 229), and
        // frame 0 is black on black.
        g.setColor(frame*255/10, frame*50/10, frame*255/10);
        Font font=Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,Font.SIZE_LARGE);
        g.setFont(font);
        g.drawString("Sudoku Linux", w/2, (h-g.getFont().getHeight())/2,Graphics.HCENTER|Graphics.TOP);
    }
}
