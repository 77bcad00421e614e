package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Stages, bosses, the end of the game and the score table, reached from a game started in the
 * menus; the test moves the tick or the level on to reach each point.
 */
public class StageTest {
    private static Emulator emulator;
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        emulator = Emulator.start();
        canvas = emulator.canvas;
    }

    /**
     * Ends the stage now and plays the clear and the next intro.
     */
    private static void clearStage() {
        canvas.tick = canvas.bossTime - 1;
        emulator.framesUntil(10, 1);
        assertFalse(canvas.inputEnabled);
        emulator.framesUntil(20, 200);
        emulator.framesUntil(9, 20);
    }

    /**
     * From play on level 4 or 8: the boss appears, and every part is then destroyed.
     */
    private static void beatBoss(int bossState) {
        canvas.tick = canvas.bossTime - 1;
        emulator.framesUntil(bossState, 1);
        for (int index = 1; index < 7; index++) {
            canvas.enemies[index][7] = 0;
        }
        emulator.framesUntil(10, 1);
    }

    private static void hitShip() {
        canvas.shieldActive = false;
        emulator.onShip(canvas.enemyShots[0], 31);
        emulator.frames(1);
    }

    @Test
    public void stageClearLeadsToNextStage() throws Exception {
        emulator.play(0);
        canvas.score = 9000;
        clearStage();
        assertEquals(2, canvas.level);
        assertEquals(9000, canvas.scoreBase);
        assertEquals(4, canvas.powerLevel);
        assertEquals(3, canvas.lives);
        emulator.leaveGame();
    }

    @Test
    public void warningBeforeBossTime() throws Exception {
        emulator.play(0);
        // Level 2 scrolls at double speed and level 3 drops an item for every kill.
        canvas.level = 2;
        canvas.tick = canvas.bossTime - 325;
        emulator.frames(1);
        assertEquals(2, canvas.scrollSpeed);
        canvas.level = 3;
        emulator.frames(1);
        assertEquals(150, canvas.dropChance);
        // A death pending at bossTime holds the clear back until it has been processed.
        canvas.tick = canvas.bossTime - 2;
        hitShip();
        emulator.frames(11);
        assertEquals(9, canvas.state);
        assertEquals(2, canvas.lives);
        emulator.frames(1);
        assertEquals(10, canvas.state);
        assertEquals(1, canvas.scrollSpeed);
        emulator.framesUntil(20, 200);
        emulator.framesUntil(9, 20);
        emulator.leaveGame();
    }

    @Test
    public void firstBossFightThenSecondTileSet() throws Exception {
        emulator.play(0);
        canvas.level = 3;
        clearStage();
        assertEquals(4, canvas.level);
        assertNotNull(canvas.images[66]);
        canvas.tick = canvas.bossTime - 1;
        emulator.framesUntil(11, 1);
        // Body, cannon, two spread guns, two turrets and two escorts.
        int[] types = {10, 9, 12, 12, 11, 11, 24, 24};
        for (int index = 0; index < types.length; index++) {
            assertEquals(types[index], canvas.enemies[index][1]);
        }
        // Once the boss has come down into view, its parts' shots stay on screen.
        canvas.shieldActive = true;
        canvas.shieldTimer = 1000;
        emulator.frames(80);
        assertTrue(Emulator.count(canvas.enemyShots, 0, 1) > 0);
        // A player shot on a turret destroys it: it turns blank and the others fire sooner.
        int[] turret = canvas.enemies[4];
        turret[7] = 1;
        int[] shot = canvas.playerShots[0];
        shot[0] = 1;
        shot[1] = 30;
        shot[2] = 90;
        shot[3] = turret[3] + canvas.cameraX;
        shot[4] = turret[4] + canvas.cameraY;
        shot[6] = 0;
        shot[7] = 1;
        shot[8] = 3;
        int score = canvas.score;
        int interval = canvas.enemies[5][8];
        emulator.frames(2);
        assertEquals(24, turret[1]);
        assertEquals(99, turret[2]);
        assertEquals(score + 1000, canvas.score);
        assertEquals(interval - 5, canvas.enemies[5][8]);
        // The fight has scrolled on to the end of the long tile table when the boss falls.
        canvas.scrollIndex = 32;
        canvas.scrollY = -20;
        canvas.enemies[1][7] = 0;
        canvas.enemies[5][7] = 0;
        emulator.framesUntil(10, 1);
        assertEquals(24, canvas.enemies[0][1]);
        emulator.framesUntil(20, 200);
        assertEquals(5, canvas.level);
        assertEquals(17, canvas.backgroundTiles.length);
        assertSame(canvas.images[32], canvas.images[89]);
        assertEquals(77, canvas.nextSpawnTick);
        emulator.framesUntil(9, 20);
        canvas.tick = 76;
        emulator.frames(1);
        int[] scheduled = canvas.enemies[0];
        assertEquals(24, scheduled[1]);
        assertEquals(20, scheduled[2]);
        assertEquals(48, scheduled[3]);
        // It moves with the background from its first frame.
        assertEquals(-21 + canvas.scrollSpeed, scheduled[4]);
        assertEquals(113, canvas.nextSpawnTick);
        emulator.leaveGame();
    }

    @Test
    public void gameCompleteGoesOnOnHardThenToNameEntry() throws Exception {
        emulator.play(0);
        // Level 5 would have loaded the schedule that levels 6 to 8 read.
        canvas.loadSpawnTimes();
        canvas.level = 7;
        clearStage();
        beatBoss(12);
        emulator.framesUntil(15, 200);
        // A Normal run goes on at level 1 on Hard.
        emulator.press(-6);
        assertEquals(20, canvas.state);
        assertEquals(1, canvas.level);
        assertEquals(27, canvas.powerLevel);
        emulator.framesUntil(9, 20);
        canvas.level = 7;
        clearStage();
        beatBoss(12);
        emulator.framesUntil(15, 200);
        canvas.score = 60000;
        emulator.press(-6);
        assertEquals(4, canvas.state);
        assertEquals(1, canvas.selectedScoreRow);
        emulator.frames(20);
        emulator.press(-6);
        emulator.press(-7);
        emulator.waitFor(2);
    }

    @Test
    public void gameOverPlacesScoreAndNameIsSaved() throws Exception {
        emulator.play(0);
        canvas.score = 30000;
        canvas.nextLifeScore = 40000;
        canvas.lives = 1;
        hitShip();
        emulator.framesUntil(4, 11);
        assertEquals(2, canvas.selectedScoreRow);
        assertEquals("AAA--30000", canvas.formatScore(canvas.highScores[2]));
        assertEquals("AAA--25000", canvas.formatScore(canvas.highScores[3]));
        // Keys wait for the panels to open.
        emulator.frames(20);
        assertTrue(canvas.inputEnabled);
        emulator.press(-2);
        emulator.press(-1);
        emulator.press(-1);
        emulator.press(-4);
        emulator.press(-2);
        emulator.press(-3);
        emulator.press(-3);
        emulator.press(-1);
        assertEquals("ZBZ--30000", canvas.formatScore(canvas.highScores[2]));
        emulator.press(-6);
        assertEquals(6, canvas.selectedScoreRow);
        // What a restart reads back.
        RecordStore store = RecordStore.openRecordStore("striker", false);
        assertArrayEquals(canvas.highScores[2], store.getRecord(3));
        store.closeRecordStore();
        canvas.loadScores();
        assertEquals("ZBZ--30000", canvas.formatScore(canvas.highScores[2]));
        // A tie goes below the row it equals, and a score no row is beaten by is not placed.
        canvas.score = 25000;
        assertEquals(4, canvas.insertScore());
        canvas.score = 100;
        assertEquals(6, canvas.insertScore());
        emulator.press(-7);
        emulator.waitFor(2);
    }
}
