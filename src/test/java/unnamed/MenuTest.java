/*
 * Walks the screens reached from the main menu in one emulator that all tests share. Key -1 moves
 * a cursor back and -2 forward, -6 is the left soft key that confirms and -7 the right soft key
 * that goes back. Because the canvas is shared, each test must end on the main menu, and a later
 * test sees whatever difficulty and sound settings an earlier one left behind.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screens reached from the main menu, each test starting and ending there.
 */
public class MenuTest {
    private static Emulator emulator;
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        emulator = Emulator.start();
        canvas = emulator.canvas;
    }

    /**
     * Counts down from entry 0, so it expects the main menu cursor at the top; entries 1, 2 and 3
     * open states 6, 5 and 4.
     */
    private static void open(int entry, int state) throws Exception {
        for (int index = 0; index < entry; index++) {
            emulator.press(-2);
        }
        emulator.press(-6);
        // Input stays off until the panels have opened.
        assertFalse(canvas.inputEnabled);
        emulator.waitFor(state);
    }

    @Test
    public void mainMenuCursorWrapsBothWays() throws Exception {
        // From 0, up wraps to the last entry, 4, and down from 4 wraps back to 0.
        assertEquals(0, canvas.menuIndex);
        emulator.press(-1);
        assertEquals(4, canvas.menuIndex);
        emulator.press(-2);
        assertEquals(0, canvas.menuIndex);
        emulator.press(-2);
        assertEquals(1, canvas.menuIndex);
        emulator.press(-1);
        assertEquals(0, canvas.menuIndex);
    }

    @Test
    public void optionsSetDifficultyAndSound() throws Exception {
        open(1, 6);
        // In the difficulty screen, state 3, the second entry sets powerLevel to 25 and the first
        // sets it to 0; both return to the main menu.
        emulator.press(-6);
        assertEquals(3, canvas.state);
        emulator.press(-2);
        emulator.press(-6);
        emulator.waitFor(2);
        assertEquals(25, canvas.powerLevel);
        open(1, 6);
        emulator.press(-6);
        emulator.press(-6);
        emulator.waitFor(2);
        assertEquals(0, canvas.powerLevel);
        // Sound OFF, then back one screen from ON/OFF and from the options.
        open(1, 6);
        emulator.press(-2);
        emulator.press(-6);
        assertEquals(25, canvas.state);
        emulator.press(-2);
        emulator.press(-6);
        emulator.waitFor(2);
        assertEquals(Boolean.TRUE, emulator.field("soundMuted"));
        // Muted, a cursor move touches no Sound.
        Object sound = emulator.field("sound");
        Thread.sleep(1000);
        emulator.press(-2);
        emulator.press(-1);
        assertTrue(sound == emulator.field("sound"));
        open(1, 6);
        emulator.press(-2);
        emulator.press(-6);
        emulator.press(-7);
        emulator.waitFor(6);
        emulator.press(-7);
        emulator.waitFor(2);
        open(1, 6);
        emulator.press(-2);
        emulator.press(-6);
        // The first ON/OFF entry turns sound back on, which the priority test needs if it runs
        // after this one.
        emulator.press(-6);
        emulator.waitFor(2);
        assertEquals(Boolean.FALSE, emulator.field("soundMuted"));
    }

    @Test
    public void storyScrollsAndWraps() throws Exception {
        open(2, 5);
        // The first shown line runs from 0 to length minus 9, and up from 0 wraps to that last
        // start.
        int last = canvas.storyLines.length - 9;
        emulator.press(-1);
        assertEquals(last, canvas.menuIndex);
        emulator.press(-2);
        assertEquals(0, canvas.menuIndex);
        emulator.press(-2);
        assertEquals(1, canvas.menuIndex);
        // Leaving with right soft frees the story text; the second visit leaves with left soft
        // instead.
        emulator.press(-7);
        emulator.waitFor(2);
        assertNull(canvas.storyLines);
        open(2, 5);
        emulator.press(-6);
        emulator.waitFor(2);
    }

    @Test
    public void scoreTableStartsWithDefaults() throws Exception {
        // The record store lives in memory, so the table holds its defaults.
        open(3, 4);
        String[] rows = new String[5];
        for (int index = 0; index < 5; index++) {
            rows[index] = canvas.formatScore(canvas.highScores[index]);
        }
        assertArrayEquals(new String[]{"AAA--100000", "AAA--50000", "AAA--25000", "AAA--10000", "AAA--100"}, rows);
        // Without a name to enter, the left soft key does nothing.
        emulator.press(-6);
        assertEquals(4, canvas.state);
        emulator.press(-7);
        emulator.waitFor(2);
    }

    @Test
    public void soundPlaysByPriorityAndNotWhenMuted() throws Exception {
        canvas.playSound(2, 5, 1);
        Sound sound = (Sound) emulator.field("sound");
        assertNotNull(sound);
        // State 0 is SOUND_PLAYING in the Nokia Sound API, so the sound has started.
        assertEquals(0, sound.getState());
        // A cursor move has a lower priority than the sound playing, so it is not heard.
        emulator.press(-2);
        emulator.press(-1);
        // The cursor move, which plays at priority 1, left priority 2 in place.
        assertEquals(2, emulator.field("soundPriority"));
        canvas.playSound(3, 6, 1);
        // A higher priority replaces the playing one on the same Sound object.
        assertEquals(3, emulator.field("soundPriority"));
        assertTrue(sound == emulator.field("sound"));
        // Once it has stopped, any sound plays again.
        while (sound.getState() == 0) {
            Thread.sleep(50);
        }
        emulator.press(-2);
        emulator.press(-1);
        assertEquals(1, emulator.field("soundPriority"));
        assertTrue(sound != emulator.field("sound"));
    }
}
