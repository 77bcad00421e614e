package unnamed;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the MIDlet in MicroEmulator in-process, as the phone would, and drives its canvas by
 * key codes through the emulator's own event queue.
 */
final class Emulator {
    final GameCanvas canvas;
    private final DisplayAccess display;
    /**
     * Taken while the game is current: once it has exited, the emulator no longer maps the MIDlet
     * to a Display.
     */
    private final Display lcdDisplay = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    private final Graphics offscreen = Image.createImage(128, 128).getGraphics();

    private Emulator(GameCanvas canvas, DisplayAccess display) {
        this.canvas = canvas;
        this.display = display;
    }

    /**
     * Returns once the logos have passed and the main menu is open.
     */
    static Emulator start() throws Exception {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "unnamed.Strikers"});
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // setCurrent goes through the emulator's event queue.
        for (int tries = 0; display.getCurrent() == null && tries < 250; tries++) {
            Thread.sleep(20);
        }
        Emulator emulator = new Emulator((GameCanvas) display.getCurrent(), display);
        emulator.waitFor(2);
        return emulator;
    }

    /**
     * Press and release, then wait until the emulator has handed both to the canvas.
     */
    void press(int key) throws Exception {
        this.display.keyPressed(key);
        this.display.keyReleased(key);
        this.flush();
    }

    void hold(int key) throws Exception {
        this.display.keyPressed(key);
        this.flush();
    }

    void release(int key) throws Exception {
        this.display.keyReleased(key);
        this.flush();
    }

    /**
     * Waits for every queued event: the emulator runs callSerially in queue order.
     */
    void flush() throws Exception {
        final Object done = new Object();
        final boolean[] ran = {false};
        this.lcdDisplay.callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    ran[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 5000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
    }

    /**
     * Waits until the canvas is in the state with input back on and its panels at rest.
     */
    void waitFor(int state) throws Exception {
        this.waitFor(state, false);
    }

    /**
     * Waits until the canvas is in the state with input on; with running set, frames may still
     * be running there, as in play.
     */
    void waitFor(int state, boolean running) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!(this.canvas.state == state && this.canvas.inputEnabled && (running || !this.canvas.repaintNeeded))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + this.canvas.state + " waiting for " + state);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Stops the canvas's own frame loop, so that frames run only through frames().
     */
    void takeOverFrames() throws Exception {
        this.canvas.repaintNeeded = false;
        Thread.sleep(300);
    }

    /**
     * Runs game frames: in play states each paint is one frame.
     */
    void frames(int count) {
        for (int index = 0; index < count; index++) {
            this.canvas.paint(this.offscreen);
        }
    }

    /**
     * Reads one of the canvas's private fields.
     */
    Object field(String name) throws Exception {
        java.lang.reflect.Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(this.canvas);
    }

    /**
     * From the main menu: picks the ship, launches it and waits for play, then takes over the
     * frames.
     */
    void play(int ship) throws Exception {
        this.press(-6);
        this.waitFor(8);
        for (int index = 0; index < ship; index++) {
            this.press(-4);
        }
        this.press(-6);
        this.waitFor(9, true);
        this.takeOverFrames();
    }

    /**
     * Runs frames until the canvas reaches the state, at most max of them.
     */
    void framesUntil(int state, int max) {
        for (int frame = 0; this.canvas.state != state; frame++) {
            if (frame == max) {
                throw new AssertionError("state " + this.canvas.state + " after " + max + " frames, waiting for " + state);
            }
            this.frames(1);
        }
    }

    /**
     * From play: the pause menu's Main menu entry, back to the main menu.
     */
    void leaveGame() throws Exception {
        this.press(-6);
        this.press(-1);
        this.press(-1);
        this.press(-6);
        this.waitFor(2);
    }

    /**
     * Puts a row of the enemy or enemy shot table on the ship, as if it had flown there.
     */
    void onShip(int[] row, int type) {
        row[0] = 1;
        row[1] = type;
        row[3] = this.canvas.player.x;
        row[4] = this.canvas.player.y;
        row[5] = 0;
        row[6] = 0;
        // An enemy that never fires.
        if (row.length > 9) {
            row[8] = -1;
            row[9] = -1;
        }
        this.canvas.initEnemyType(row);
    }

    /**
     * Active rows of a table whose column holds the value.
     */
    static int count(int[][] slots, int column, int value) {
        int found = 0;
        for (int index = 0; index < slots.length; index++) {
            if (slots[index][0] == 1 && slots[index][column] == value) {
                found++;
            }
        }
        return found;
    }
}
