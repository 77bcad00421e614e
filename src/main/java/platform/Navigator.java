package platform;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Screen changes and exit for code that does not hold the MIDlet. The MIDlet hands itself in
 * before anything calls the other methods.
 */
public final class Navigator {
    private static MIDlet midlet;

    private Navigator() {
    }

    public static void setMidlet(MIDlet midlet) {
        Navigator.midlet = midlet;
    }

    public static void setCurrent(Displayable displayable) {
        Display.getDisplay(midlet).setCurrent(displayable);
    }

    /**
     * Ends the MIDlet. The code is the caller's reason and is not passed on, since a MIDlet has
     * no exit status.
     */
    public static void exit(int code) {
        midlet.notifyDestroyed();
    }
}
