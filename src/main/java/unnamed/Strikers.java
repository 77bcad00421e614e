package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The first startApp creates the one GameCanvas and starts it; a later startApp,
 * after a pause, keeps that canvas.
 */
public class Strikers extends MIDlet {
    private GameCanvas canvas = null;

    @Override
    protected void startApp() {
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
            this.canvas.start();
        }
    }

    @Override
    protected void pauseApp() {
    }

    @Override
    protected void destroyApp(boolean unconditional) {
    }
}
