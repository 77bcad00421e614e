package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseMenuResumesTogglesSoundPagesHelpAndLeaves() throws Exception {
        Emulator emulator = Emulator.start();
        GameCanvas canvas = emulator.canvas;
        emulator.play(0);
        emulator.frames(3);
        int tick = canvas.tick;
        emulator.press(-6);
        assertEquals(7, canvas.state);
        assertEquals(9, canvas.previousState);
        // Frames stop while the menu shows: paint draws the menu, not the game.
        emulator.frames(5);
        assertEquals(tick, canvas.tick);
        emulator.press(-1);
        assertEquals(4, canvas.menuIndex);
        emulator.press(-2);
        emulator.press(-6);
        assertEquals(9, canvas.state);
        assertTrue(canvas.repaintNeeded);
        emulator.takeOverFrames();
        emulator.frames(1);
        assertEquals(tick + 1, canvas.tick);
        // Sound screen: left soft toggles, right soft goes back.
        canvas.hideNotify();
        assertEquals(7, canvas.state);
        emulator.press(-2);
        emulator.press(-6);
        assertEquals(55, canvas.state);
        emulator.press(-6);
        assertEquals(Boolean.TRUE, emulator.field("soundMuted"));
        emulator.press(-6);
        assertEquals(Boolean.FALSE, emulator.field("soundMuted"));
        emulator.press(-7);
        assertEquals(7, canvas.state);
        // Help: every page, wrapping.
        emulator.press(-2);
        emulator.press(-2);
        emulator.press(-6);
        assertEquals(56, canvas.state);
        emulator.press(-1);
        assertEquals(canvas.helpText.length - 1, canvas.menuIndex);
        emulator.press(-2);
        assertEquals(0, canvas.menuIndex);
        emulator.press(-7);
        assertEquals(7, canvas.state);
        // Main menu: stage art freed, menu art back, and a new game starts.
        emulator.press(-1);
        emulator.press(-1);
        emulator.press(-6);
        emulator.waitFor(2);
        assertNull(canvas.images[70]);
        assertNull(canvas.images[100]);
        assertEquals(0, canvas.score);
        emulator.play(1);
        assertEquals(3, canvas.lives);
        assertEquals(1, canvas.level);
        // The new game starts from Normal's base again.
        assertEquals(2, canvas.powerLevel);
        // Hidden during a stage clear: the pause menu takes keys, and resume goes on with the
        // clear, input off again.
        canvas.tick = canvas.bossTime - 1;
        emulator.framesUntil(10, 1);
        canvas.hideNotify();
        emulator.press(-6);
        assertEquals(10, canvas.state);
        assertFalse(canvas.inputEnabled);
    }
}
