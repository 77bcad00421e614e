/*
 * Checks that the last main menu entry ends the game: up wraps the cursor from entry 0 to it, the
 * left soft key confirms, and the game thread must then stop within two seconds.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitFromMainMenuEndsMidlet() throws Exception {
        Emulator emulator = Emulator.start();
        Thread loop = (Thread) emulator.field("gameThread");
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Strikers);
        emulator.press(-1);
        emulator.press(-6);
        loop.join(2000);
        assertFalse(loop.isAlive());
        // The emulator has taken the MIDlet down and shows its launcher instead.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Strikers);
    }
}
