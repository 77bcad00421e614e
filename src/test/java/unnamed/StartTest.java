/*
 * Starts the emulator, then checks that its canvas holds state 2 with five menu entries, images 0
 * to 65 and 93 loaded, and high scores present.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void logosPassAndMainMenuOpensWithSpritesLoaded() throws Exception {
        Emulator emulator = Emulator.start();
        GameCanvas canvas = emulator.canvas;
        assertEquals(2, canvas.state);
        assertEquals(5, canvas.menuCount);
        // Covers indices 0 through 65 only.
        for (int index = 0; index < 66; index++) {
            assertNotNull("image " + index, canvas.images[index]);
        }
        assertNotNull(canvas.images[93]);
        assertNotNull(canvas.highScores);
    }
}
