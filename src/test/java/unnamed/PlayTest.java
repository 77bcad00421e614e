/*
 * Plays games in one shared emulator: Emulator.play launches a ship, then frames are stepped by
 * hand, so each assertion sees an exact number of frames. The @After hook leaves through the pause
 * menu, so every test must end in play; tests that try several ships leave between them
 * themselves. Key 49 drops a bomb and 51 toggles auto-fire.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Ship choice, launch and play. Each test starts a game from the main menu and leaves it through
 * the pause menu; play frames are run by the test while the canvas's own loop is idle.
 */
public class PlayTest {
    private static Emulator emulator;
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        emulator = Emulator.start();
        canvas = emulator.canvas;
    }

    @After
    public void leave() throws Exception {
        emulator.leaveGame();
    }

    @Test
    public void shipChoiceWrapsAndLaunchStartsStageOne() throws Exception {
        // Ship choice, state 8, shows the chosen ship's frames: right steps the index 0, 1, 2 and
        // back to 0, and left wraps 0 to 2.
        emulator.press(-6);
        emulator.waitFor(8);
        assertSame(canvas.images[15], canvas.playerFrames[2]);
        emulator.press(-4);
        assertSame(canvas.images[14], canvas.playerFrames[2]);
        emulator.press(-4);
        assertSame(canvas.images[0], canvas.playerFrames[2]);
        emulator.press(-4);
        assertEquals(0, canvas.menuIndex);
        emulator.press(-3);
        assertEquals(2, canvas.menuIndex);
        emulator.press(-7);
        emulator.waitFor(2);
        emulator.play(1);
        assertEquals(1, canvas.level);
        assertEquals(3, canvas.lives);
        assertEquals(0, canvas.score);
        assertEquals(1, canvas.bombs);
        assertEquals(6, canvas.player.maxSpeed);
        assertEquals(1, canvas.player.gunLevel);
        assertEquals(1, canvas.player.armor);
    }

    @Test
    public void heldKeyMovesFasterInsideScreen() throws Exception {
        emulator.play(1);
        // A press steps at once; its release sets the speed back to 1.
        int x = canvas.player.x;
        emulator.press(-4);
        assertEquals(x + 1, canvas.player.x);
        assertEquals(1, canvas.player.speed);
        // Key 54 also moves right; holding it steps 1 at once, then the speed rises to 2 and 3
        // over two frames, so x goes from x+1 to x+2, x+4 and x+7.
        emulator.hold(54);
        emulator.frames(2);
        assertEquals(x + 2 + 2 + 3, canvas.player.x);
        // Twenty more frames reach the top speed of 6 and stop the ship at x 120, its right limit.
        emulator.frames(20);
        assertEquals(6, canvas.player.speed);
        assertEquals(120, canvas.player.x);
        emulator.release(54);
        assertEquals(1, canvas.player.speed);
        // Held down, y stops at 121, and the release stops movement in the frames after.
        emulator.hold(-2);
        emulator.frames(10);
        emulator.release(-2);
        assertEquals(121, canvas.player.y);
        emulator.frames(3);
        assertEquals(121, canvas.player.y);
    }

    @Test
    public void autoFireTogglesAndFollowsShipRate() throws Exception {
        emulator.play(0);
        assertEquals(2, canvas.player.gunLevel);
        // Ship 0 at gun level 2 puts out two type-30 shots per volley, on the first frame and
        // again five frames later, while the earlier shots stay in the table.
        emulator.press(51);
        emulator.frames(1);
        assertEquals(2, Emulator.count(canvas.playerShots, 1, 30));
        emulator.frames(4);
        assertEquals(2, Emulator.count(canvas.playerShots, 1, 30));
        emulator.frames(1);
        assertEquals(4, Emulator.count(canvas.playerShots, 1, 30));
        emulator.press(51);
        emulator.frames(5);
        assertEquals(4, Emulator.count(canvas.playerShots, 1, 30));
        // Ship 1 fires every fourth frame.
        emulator.leaveGame();
        emulator.play(1);
        emulator.press(51);
        emulator.frames(5);
        assertEquals(2, Emulator.count(canvas.playerShots, 1, 30));
    }

    @Test
    public void bombOfEachShip() throws Exception {
        emulator.play(0);
        // Ship 0's bomb: an enemy shot 40 pixels above the ship is cleared at once, the shield
        // goes up, and a frame later one type-34 shot appears.
        emulator.onShip(canvas.enemyShots[0], 31);
        canvas.enemyShots[0][4] -= 40;
        emulator.press(49);
        assertEquals(0, canvas.bombs);
        assertEquals(0, canvas.enemyShots[0][0]);
        assertTrue(canvas.shieldActive);
        emulator.frames(1);
        assertEquals(1, Emulator.count(canvas.playerShots, 1, 34));
        // No bomb left: nothing more happens.
        emulator.frames(30);
        assertFalse(canvas.specialActive);
        emulator.press(49);
        assertFalse(canvas.specialActive);

        emulator.leaveGame();
        emulator.play(1);
        // Ship 1's bomb puts eight player shots with column 2 at 24 out at once.
        emulator.press(49);
        assertEquals(8, Emulator.count(canvas.playerShots, 2, 24));
        // The sweep goes on while the timer runs: 7 more blasts a frame later.
        emulator.frames(1);
        assertEquals(15, Emulator.count(canvas.playerShots, 1, 30));
        emulator.frames(12);
        assertFalse(canvas.specialActive);

        emulator.leaveGame();
        emulator.play(2);
        assertEquals(6, canvas.player.armor);
        // Ship 2 starts with armor 6, and its bomb restores armor lowered to 2.
        canvas.player.armor = 2;
        int tick = canvas.tick;
        emulator.press(49);
        assertEquals(6, canvas.player.armor);
        // Time stands still and each normal shot does 6 damage.
        int[] enemy = canvas.enemies[0];
        emulator.onShip(enemy, 3);
        // Placed at y 40, in the line of the auto-fire; the test expects type 3 to start with 70
        // in column 7, so every hit takes a multiple of 6 from it.
        enemy[4] = 40;
        emulator.press(51);
        emulator.frames(15);
        assertEquals(tick, canvas.tick);
        assertEquals(40, enemy[4]);
        assertTrue(enemy[7] < 70);
        assertEquals(0, (70 - enemy[7]) % 6);
        emulator.frames(30);
        assertTrue(canvas.tick > tick);
    }

    @Test
    public void wavesSpawnAndFireAndKillsScore() throws Exception {
        emulator.play(0);
        // The row at tick 150: two enemies at x 80 and 48 that fire every 98 frames.
        canvas.waveIndex = 4;
        canvas.tick = 149;
        emulator.frames(1);
        assertEquals(2, Emulator.count(canvas.enemies, 1, 2));
        assertEquals(80, canvas.enemies[0][3]);
        assertEquals(48, canvas.enemies[1][3]);
        assertEquals(98, canvas.enemies[0][8]);
        assertEquals(5, canvas.waveIndex);
        // Neither enemy fires in the 18 frames after the spawn frame; both fire on the next.
        emulator.frames(18);
        assertEquals(0, Emulator.count(canvas.enemyShots, 1, 31));
        emulator.frames(1);
        assertEquals(2, Emulator.count(canvas.enemyShots, 1, 31));
        // Shots from below kill the one at x 80 for 100 points.
        canvas.shieldActive = true;
        canvas.player.x = 80;
        emulator.press(51);
        emulator.frames(15);
        assertEquals(100, canvas.score);
    }

    @Test
    public void itemsAndExtraLives() throws Exception {
        emulator.play(0);
        int[] item = canvas.enemies[0];
        int[] types = {20, 20, 20, 21, 21, 23, 23, 23, 22};
        for (int index = 0; index < types.length; index++) {
            emulator.onShip(item, types[index]);
            emulator.frames(1);
            assertEquals(0, item[0]);
        }
        // P to gun level 4, then 200; L to 4 lives, then 200; B to 3 bombs, then 200; gold 200.
        assertEquals(4, canvas.player.gunLevel);
        assertEquals(4, canvas.lives);
        assertEquals(3, canvas.bombs);
        assertEquals(800, canvas.score);
        // Passing nextLifeScore gives a life and raises it by 20000; lives go back to 3 first
        // because the item loop left them at 4.
        canvas.lives = 3;
        canvas.score = 20001;
        emulator.frames(1);
        assertEquals(4, canvas.lives);
        assertEquals(40000, canvas.nextLifeScore);
        // At 4 lives the threshold still moves on to 60000, but no life is added.
        canvas.score = 40001;
        emulator.frames(1);
        assertEquals(4, canvas.lives);
        assertEquals(60000, canvas.nextLifeScore);
    }

    @Test
    public void hitCostsLifeThenRespawnsShielded() throws Exception {
        emulator.play(0);
        emulator.press(51);
        canvas.player.gunLevel = 4;
        canvas.shieldActive = false;
        canvas.shieldTimer = 0;
        emulator.onShip(canvas.enemyShots[0], 31);
        emulator.frames(1);
        // The hit starts a 12-frame death timer and at once clears the bombs and turns auto-fire
        // off.
        assertEquals(12, canvas.deathTimer);
        assertEquals(0, canvas.bombs);
        assertEquals(0, canvas.player.fireInterval);
        emulator.frames(10);
        assertEquals(3, canvas.lives);
        // Eleven frames after the hit the life is taken: the ship respawns at 64, 110 with a
        // 25-frame shield, ship 0's gun level 2 and one bomb.
        emulator.frames(1);
        assertEquals(2, canvas.lives);
        assertEquals(0, canvas.deathTimer);
        assertEquals(64, canvas.player.x);
        assertEquals(110, canvas.player.y);
        assertTrue(canvas.shieldActive);
        assertEquals(25, canvas.shieldTimer);
        assertEquals(2, canvas.player.gunLevel);
        assertEquals(1, canvas.bombs);
        // The shield ignores hits until it runs out.
        emulator.onShip(canvas.enemyShots[0], 31);
        emulator.frames(1);
        assertEquals(0, canvas.deathTimer);

        // Armor above 1 absorbs a hit.
        emulator.leaveGame();
        emulator.play(2);
        canvas.shieldActive = false;
        // With armor 6, a type-32 shot lowers it to 5 and costs no life.
        emulator.onShip(canvas.enemyShots[0], 32);
        emulator.frames(1);
        assertEquals(5, canvas.player.armor);
        assertEquals(0, canvas.deathTimer);
        assertEquals(3, canvas.lives);
    }
}
