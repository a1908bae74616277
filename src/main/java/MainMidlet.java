/*
 * Entry midlet that builds the menu and unlock form, opens or creates the record store "UC", and
 * on start plays the splash animation before showing the menu. Other screens reach the shared
 * display, canvases and record store through its package-visible fields. It also converts between
 * ints and arrays of ASCII decimal digits, reads small text resources, and asks the platform to
 * open the text held in url.dat.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MainMidlet extends MIDlet
{
    SudokuCanvas gameCanvas;

    MenuCanvas menuCanvas;

    private SplashCanvas splashCanvas=new SplashCanvas();

    Display display;
    RecordStore recordStore;
    UnlockForm unlockForm;

    public MainMidlet() {
        menuCanvas=new MenuCanvas(this);
        unlockForm=new UnlockForm(this);
        display=Display.getDisplay(this);
        try {
            // Passing true creates the store if it does not exist; if opening fails, recordStore
            // stays null.
            recordStore=RecordStore.openRecordStore("UC",true);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void startApp() {
        display.setCurrent(splashCanvas);
        // animate blocks this thread for about 3.4 seconds (34 pauses of 100 ms), so the menu
        // appears only after the splash finishes.
        splashCanvas.animate();
        display.setCurrent(menuCanvas);
    }

    public void pauseApp() {}


    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }


    public int bytesToInt(byte[] value) {
        // Reads ASCII decimal digits, most significant first; {'4','2'} gives 42, and an empty
        // array or an empty record (getRecord returns null for it) gives 0.
        int retval=0;
        for (int i = 0; value!=null && i < value.length; i++) {
            retval*=10;
            retval+=value[i]-'0';
        }
        return retval;
    }

    /**
     * Writes digits from the last slot backwards; 305 gives {'3','0','5'}, and 0 gives an empty
     * array, which bytesToInt reads back as 0.
     */
    public byte[] intToBytes(int value) {
        int size=sizeOfInt(value);
        int pos=size-1;
        byte[] retval=new byte[size];
        while (value!=0 && pos>=0) {
            retval[pos--]=(byte)('0'+(value %10));
            value/=10;
        }
        return retval;
    }

    /**
     * Counts how many times value can be divided by 10 before reaching 0, so 0 has size 0 and 999
     * has size 3.
     */
    public int sizeOfInt(int value) {
        int retval=0;
        while (value!=0) {
            retval++;
            value/=10;
        }
        return retval;
    }


    public void goWebsite() {
        try {
            platformRequest(readString("url.dat"));
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A missing resource, or one of 100 or more bytes, raises an exception inside the try, so the
     * method returns the empty string; the text is decoded with the platform default encoding.
     */
    public String readString(String fileName) {
        final int maxLen=100;
        InputStream is=getClass().getResourceAsStream(fileName);
        String retval="";
        try {
            byte[] arr=new byte[maxLen];
            int index=0;
            while ((arr[index]=(byte)is.read())!=-1) index++;
            byte[] arr2=new byte[index];
            for (int j = 0; j < arr2.length; j++) {
                arr2[j]=arr[j];
            }
            retval=new String(arr2);
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (is!=null) is.close();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retval;
    }

}
