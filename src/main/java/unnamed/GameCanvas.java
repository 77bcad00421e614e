/*
 * Runs a vertically scrolling shooter on a 128 by 128 screen. A worker thread started by start()
 * runs a frame loop, and paint() both draws and advances the game, switching on the integer state
 * for splash, menus, ship select, stage intro, play, boss fights, stage clear and score entry.
 * keyPressed moves between states and steers the ship, while helpers called from paint move the
 * map, enemies and shots, test collisions and release waves from tables keyed by the frame tick.
 * Enemies and both kinds of shot live in int tables whose rows are claimed with findFreeSlot and
 * reset with clearSlots, and every sprite is an index into the shared images array. High scores
 * are kept as five 7-byte records in a record store.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Extends Nokia's FullCanvas, so the canvas covers the whole screen and the soft keys arrive as
 * key codes, and implements Runnable for the frame loop thread started in start().
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Seeded from the clock. nextInt() is used here with % n, which yields values from -(n-1) to
     * n-1, so callers either take abs of the result or use it as a signed spread around a centre.
     */
    public Random random = new Random(System.currentTimeMillis());
    private final Strikers midlet;
    private final Display display;
    /**
     * The frame loop runs only while this field still refers to the running thread, so setting it
     * to null (the exit entries) ends the loop after the current pass.
     */
    private volatile Thread gameThread = null;
    /**
     * The Graphics of the paint call in progress. Every draw helper, including the collision code
     * that draws hit flashes, uses it, so those helpers are only valid while paint is running.
     */
    public Graphics graphics = null;
    /**
     * Screen state that the paint and key switches dispatch on: 1000 and 1001 splash, 1 logo and
     * loading, 2 main menu, 3 difficulty, 4 scores, 5 story, 6 options, 7 and 17 pause menu, 8
     * ship select, 24 launch, 20 stage intro, 9 play, 10 stage clear, 11 and 12 boss fights, 15
     * game complete, 25 sound choice, 55 sound toggle, 56 help.
     */
    public int state;
    /**
     * The state restored by the pause menu's first entry. It is set when play is paused by the
     * left soft key or by hideNotify.
     */
    public int previousState;
    public boolean paused = false;
    /**
     * While true, the frame loop repaints in every 100 ms slot. Menus set it to run their slide
     * animation and drawSlideIn or drawSlideOut clears it when the animation ends, after which
     * menus redraw only from key handlers. Play states keep it true.
     */
    public boolean repaintNeeded = false;
    /**
     * Stage number 1..8. Stages 4 and 8 end in boss fights, and 5..8 use the second map, the
     * second shot sprites and scheduled scenery.
     */
    public int level;
    /**
     * Compared with zero when the last life is lost. startGame resets it to 0.
     */
    public byte continues;
    /**
     * keyPressed and keyReleased return at once while this is false. It is cleared whenever an
     * animation or transition must run without key input.
     */
    public boolean inputEnabled;
    /**
     * While true, the player takes no damage from enemy bodies, bullets or beams. The shieldTimer
     * countdown in updatePlayer switches it off.
     */
    public boolean shieldActive = false;
    /**
     * Set by every accepted key press and cleared on release in the play states. While it is set,
     * updatePlayer keeps moving the ship in the lastKey direction.
     */
    public boolean keyHeld = false;
    /**
     * A bomb effect is running and specialTimer counts its frames. For ship 2 it also stops
     * scrolling, the tick and enemy movement, and adds 5 damage to each normal shot.
     */
    public boolean specialActive = false;
    /**
     * Frames left on the shield. updatePlayer counts it down and, at zero, clears shieldActive and
     * rebuilds the plain ship frames.
     */
    public int shieldTimer = 0;
    /**
     * Frames left on the bomb effect: 30 for ship 0, 12 for ship 1 and 40 for ship 2, counted down
     * in updatePlayer.
     */
    public int specialTimer = 0;
    /**
     * Frames until a lost life is settled. onPlayerHit sets 12 and checkCollisions counts down and
     * acts at 1. While it is nonzero the ship is neither drawn nor moved, and it cannot be hit.
     */
    public int deathTimer = 0;
    public int shipType;
    /**
     * Running total. scoreBase holds the score at the start of the current stage, so score -
     * scoreBase is the stage score shown on the clear screen.
     */
    public int score;
    public int scoreBase;
    /**
     * Score that earns the next extra life. It advances by 20000 each time it is passed, whether
     * or not a life could be granted.
     */
    public int nextLifeScore = 20000;
    /**
     * Bomb stock. Pickups raise it up to 3.
     */
    public int bombs;
    /**
     * Lives left, shown as icons. Pickups and extra-life thresholds raise it up to 4.
     */
    public int lives;
    /**
     * Difficulty offset subtracted from wave fire intervals: 0 for normal or 25 for hard, plus 2
     * for every stage started.
     */
    public int powerLevel;
    /**
     * Map of tile image indices, four per row. scrollBackground draws five consecutive rows ending
     * at scrollIndex.
     */
    public byte[][] backgroundTiles;
    /**
     * Key code of the latest accepted press. Held movement and shot speed read it for direction.
     */
    public int lastKey;
    public Player player;
    // Slot rows: [0] state (0 free, 1 active, 2 end marker, 3 passed marker), [1] type, [2] image,
    // [3] x, [4] y, [5] dx, [6] dy, [7] hit points, [8] fire interval, [9] fire countdown, [10]/[11] hit box
    public int[][] enemies;
    /**
     * Enemy shot rows share the first seven columns with enemy rows, but [7] and [8] are the half
     * width and half height of the hit box. [1] is 31 or 32 for bullets and 33 for a beam.
     */
    public int[][] enemyShots;
    /**
     * Player shot rows: [1] is 30 for one point of damage or 34 for ship 0's bomb shots, [2] is
     * the image (23..28 are hit and blast frames), [6] is the upward speed, and [7] and [8] are
     * hit box half sizes.
     */
    public int[][] playerShots;
    public int playerShotSpeed = 7;
    /**
     * Speed component given to enemy shots. aimBullet keeps the larger velocity component at this
     * value.
     */
    public int enemyShotSpeed = 3;
    /**
     * Cursor in the current menu. On the score screen it is the letter position being edited, in
     * the story the top visible line, and in help the page.
     */
    public int menuIndex;
    /**
     * Number of entries menuIndex wraps over. It is set by resetMenu, except on the help screen,
     * which wraps over the helpText length.
     */
    public int menuCount;
    /**
     * All sprites by index, shared by every screen. Several slots are freed and reloaded between
     * phases, so an index may only be used after the load that fills it.
     */
    public Image[] images = new Image[120];
    /**
     * [0] and [1] are the two ship frames that alternate each frame, built by buildPlayerFrames
     * from the base sprite in [2], which ship select sets.
     */
    public Image[] playerFrames = new Image[4];
    /**
     * Map row drawn at the top of the screen. It starts at 4 so the five visible rows are 4 down
     * to 0.
     */
    public int scrollIndex = 4;
    /**
     * Frames since the stage started. Waves, scheduled spawns, warnings and bossTime are all
     * compared with it, and it stops during ship 2's bomb.
     */
    public int tick;
    /**
     * Tick at which the stage ends or the boss appears. That is 1800 frames, or three minutes at
     * the loop's 100 ms pace.
     */
    public int bossTime = 1800;
    public int scrollSpeed = 1;
    /**
     * Vertical offset of the tile rows. It runs from -32 up to 0 before the map advances by a row.
     */
    public int scrollY = -32;
    /**
     * Next row of waves to spawn, or -1 once every row has spawned.
     */
    public int waveIndex;
    public int[][] waves;
    /**
     * Tick at which the next scheduled scenery sprite appears. It is only used from stage 5 on.
     */
    public int nextSpawnTick;
    public int spawnIndex;
    /**
     * Scenery schedule for stages 5..8. Each entry is packed as tick * 100000 + x * 100 + image.
     */
    public int[] spawnTimes;
    /**
     * Panel offset for the menu slide animations, and half the height of the open band in the
     * stage intro.
     */
    public int transitionOffset = 0;
    /**
     * Screen position of the boss origin. Positions in the boss part slots are relative to it, so
     * drawing and hit tests add it.
     */
    public int cameraX;
    public int cameraY;
    /**
     * Percent chance that a killed enemy leaves a pickup. Kills raise it and drops lower it.
     */
    public int dropChance = 0;
    /**
     * Amount a destroyed boss part takes off the other parts' fire intervals. updateBoss applies
     * it once and then resets it.
     */
    public int fireIntervalCut;
    /**
     * Five rows of seven bytes: three letter codes, then the score as a big-endian int in bytes
     * 3..6.
     */
    public byte[][] highScores;
    /**
     * Row whose name is being edited on the score screen. Any value of 5 or more means none.
     */
    public byte selectedScoreRow = 6;
    /**
     * Story text, built when the story screen opens and released when it closes.
     */
    public String[] storyLines;
    public Image splashImage = null;
    public Image logoImage = null;
    /**
     * Help pages, twelve of up to seven lines each. The help screen draws the first six lines of
     * the page chosen by menuIndex.
     */
    public final String[][] helpText = {
            {
                    "Background:",
                    "they are a group",
                    "of aberrant",
                    "mechanical beatles,",
                    "who are oppressed",
                    "for a long time."
            },
            {
                    "Now in order to",
                    "seize their own",
                    "land, the beatles",
                    "are fighting with",
                    "the force of evil",
                    "led by the strange-"
            },
            {
                    "faced worms. ",
                    "Because of ",
                    "outnumbered, the ",
                    "beatles send out ",
                    "the special troop",
                    "which has great"
            },
            {
                    "fighting capacity",
                    "to lead the attack.",
                    "They want to deal",
                    "the worms hard",
                    "blows. For the",
                    "victory, go ahead!"
            },
            {
                    "Rules:",
                    "First, you can",
                    "choose three",
                    "different kinds of",
                    "beatles. During the",
                    "game, you can get "
            },
            {
                    "many kinds of ",
                    "properties. P is to",
                    "strengthen the",
                    "attack capacity; L",
                    "is to add the life",
                    "number;B is to"
            },
            {
                    "increase the time",
                    "to use the unique",
                    "attack; golden can",
                    "increase the scores.",
                    "When the game is",
                    "over,only those"
            },
            {
                    "who get high score",
                    "in difficult level",
                    "will be recorded ",
                    "in the top-ten list.",
                    "",
                    ""
            },
            {
                    "Operation:",
                    "During the game,",
                    "the guide-button",
                    "and Button 2,4,6",
                    "control the beatle's",
                    "move. 3 key makes it",
                    "shoot. Clicking for"
            },
            {
                    "one time is to be",
                    "shooting, while",
                    "click it again, it",
                    "will stop. 1 key",
                    "lets the beatle use",
                    "the final-attack.",
                    "Left soft-button"
            },
            {
                    "makes pause and ",
                    "can call out the",
                    "menu. When",
                    "enter the name,",
                    "up and down are",
                    "to choose the",
                    "letters,left and"
            },
            {
                    "right soft are to",
                    "fix the letters.",
                    "Left soft is to",
                    "fix, and the right",
                    "one is to back.",
                    "",
                    ""
            }
    };
    public Image companyLogo = null;
    public RecordStore scoreStore;
    /**
     * Read by playSound, which returns before playing anything while this is true.
     */
    private volatile boolean soundMuted = false;
    /**
     * The current Sound and the priority of the effect it is playing. playSound compares a new
     * effect's priority with this to decide whether it may cut the current one off.
     */
    private Sound sound = null;
    private volatile int soundPriority = 0;

    /**
     * Only the two splash images are loaded here. The sprite sheets are loaded later by loadImages
     * from the run loop. A missing image is printed and leaves its field null.
     */
    public GameCanvas(Strikers midlet) {
        this.midlet = midlet;
        this.display = Display.getDisplay(this.midlet);
        try {
            this.logoImage = Image.createImage("/0.png");
            this.companyLogo = Image.createImage("/company.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one frame and, in the game states, also advances the game by one step, because the
     * movement, firing and collision helpers run from here. The frame loop calls repaint and
     * serviceRepaints once per 100 ms slot while repaintNeeded holds, and key handlers repaint
     * idle menus.
     */
    @Override
    public void paint(Graphics graphics) {
        // Stored in the field because every helper below draws through it.
        this.graphics = graphics;
        switch (this.state) {
            case 1:
                // The logo is drawn once and released. The run loop sleeps and loads the sprites
                // before the next frame.
                this.splashImage = null;
                this.graphics.drawImage(this.logoImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                this.logoImage = null;
                System.gc();
                break;
            case 2:
                this.drawSlideOut();
                if (this.transitionOffset == 0) {
                    // Entries and cursor appear only once the panels have fully closed. The cursor
                    // is images[5] rotated 270 degrees, 18 pixels lower per entry.
                    DirectUtils.getDirectGraphics(this.graphics).drawImage(images[5], 36, 25 + this.menuIndex * 18, Graphics.TOP | Graphics.LEFT, 270);
                    this.graphics.drawImage(images[96], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 3:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                this.graphics.setColor(16777215);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                this.graphics.drawString("NORMAL", 50, 50, Graphics.BASELINE | Graphics.LEFT);
                this.graphics.drawString("HARD", 50, 78, Graphics.BASELINE | Graphics.LEFT);
                // The two difficulty entries are 28 pixels apart, matching the cursor step.
                DirectUtils.getDirectGraphics(this.graphics).drawImage(images[5], 36, 44 + this.menuIndex * 28, Graphics.TOP | Graphics.LEFT, 270);
                this.drawSlideIn();
                break;
            case 4:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                this.graphics.setColor(255);
                this.graphics.drawString("Sorces", 64, 2, Graphics.TOP | Graphics.HCENTER);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                for (int index = 0; index < 5; index++) {
                    // The row being named is drawn in red. The letter under edit is then redrawn
                    // in another colour at an x found by summing the widths of the letters before
                    // it.
                    if (index == this.selectedScoreRow) {
                        this.graphics.setColor(16711680);
                        this.graphics.drawString(this.formatScore(this.highScores[index]), 25, 25 + index * 20, Graphics.TOP | Graphics.LEFT);
                        this.graphics.setColor(7798852);
                        int offset = 0;
                        // Example: with menuIndex 2 the offset is the width of letters 0 and 1 in
                        // the current font, so the highlight lands on the third letter.
                        for (int charIndex = 0; charIndex < this.menuIndex; charIndex++) {
                            offset += this.graphics.getFont().charWidth((char) this.highScores[index][charIndex]);
                        }
                        this.graphics.drawChar((char) this.highScores[index][this.menuIndex], 25 + offset, 25 + index * 20, Graphics.TOP | Graphics.LEFT);
                        this.graphics.setColor(255);
                    } else {
                        this.graphics.drawString(this.formatScore(this.highScores[index]), 25, 25 + index * 20, Graphics.TOP | Graphics.LEFT);
                    }
                }
                this.drawSlideIn();
                break;
            case 5:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                this.graphics.setColor(16777215);
                // Shows eight lines from menuIndex onward. resetMenu sets menuCount to length - 8,
                // so menuIndex + 7 stays inside the array.
                for (int index = 0; index < 8; index++) {
                    this.graphics.drawString(this.storyLines[this.menuIndex + index], 16, 10 + index * 15, Graphics.TOP | Graphics.LEFT);
                }
                this.drawSlideIn();
                break;
            case 6:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                this.graphics.setColor(16777215);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                this.graphics.drawString("Difficult", 50, 40, Graphics.BASELINE | Graphics.LEFT);
                this.graphics.drawString("Sound", 50, 80, Graphics.BASELINE | Graphics.LEFT);
                // The cursor moves 40 pixels between the two option entries.
                DirectUtils.getDirectGraphics(this.graphics).drawImage(images[5], 36, 34 + this.menuIndex * 40, Graphics.TOP | Graphics.LEFT, 270);
                this.drawSlideIn();
                break;
            case 7:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                this.graphics.setColor(16777215);
                graphics.drawImage(images[97], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                // The pause menu cursor steps 16 pixels over the five entries.
                DirectUtils.getDirectGraphics(this.graphics).drawImage(images[5], 36, 31 + this.menuIndex * 16, Graphics.TOP | Graphics.LEFT, 270);
                break;
            case 8:
            // Ship select (8) and the launch animation (24) share this drawing. In 24 the chosen
            // ship flies up with alternating frames, its speed growing by one each frame until
            // maxSpeed.
            case 24:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 128);
                this.graphics.drawImage(images[95], 64, 0, Graphics.TOP | Graphics.HCENTER);
                this.graphics.drawImage(images[95], 64, images[95].getHeight(), Graphics.TOP | Graphics.HCENTER);
                if (state == 24) {
                    this.drawPlayer();
                    // Swapping frames each paint makes the engine flames flicker.
                    player.sprite = player.sprite.equals(this.playerFrames[0]) ? this.playerFrames[1] : this.playerFrames[0];
                    if (player.speed < player.maxSpeed) {
                        player.speed++;
                    }
                    player.y -= player.speed;
                } else {
                    this.graphics.drawImage(this.playerFrames[2], 64, 50, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (state == 8) {
                    this.graphics.drawImage(images[68], 64, 10, Graphics.TOP | Graphics.HCENTER);
                }
                DirectUtils.getDirectGraphics(this.graphics).drawImage(images[93], 0, 64, Graphics.TOP | Graphics.LEFT, 90);
                // Ship icons at x 34, 64 and 94. The bracket drawn below at 34 + 30 * menuIndex
                // marks the highlighted one.
                for (int index = 0; index < 3; index++) {
                    this.graphics.drawImage(images[11 + index], 64 + (index - 1) * 30, 85, Graphics.HCENTER | Graphics.VCENTER);
                }
                // images[112..114] belong to the highlighted ship, one per index.
                this.graphics.drawImage(images[112 + this.menuIndex], 64, 115, Graphics.HCENTER | Graphics.VCENTER);
                graphics.setColor(16777215);
                this.graphics.drawString("[   ]", 34 + this.menuIndex * 30, 88, Graphics.BASELINE | Graphics.HCENTER);
                this.drawSlideIn();
                if (state == 8) {
                    // images[98] is drawn only after the slide-in has finished and repainting has
                    // stopped.
                    if (!this.repaintNeeded) {
                        this.graphics.drawImage(images[98], 18, 120, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                }
                // Once the ship is more than 22 pixels above the top, the game starts.
                if (player.y < -22) {
                    this.startGame();
                }
                break;
            case 9:
                // The order matters. Shots move before collisions are tested, the ship is hidden
                // and frozen while deathTimer runs, and AI firing comes after updateShots, so new
                // shots first move and appear on the next frame.
                this.scrollBackground();
                this.updateEnemies();
                this.updateShots();
                if (this.deathTimer == 0) {
                    this.drawPlayer();
                }
                this.drawHud();
                this.updateEnemyAi();
                if (this.deathTimer == 0) {
                    this.updatePlayer();
                }
                this.checkCollisions();
                break;
            case 10:
                // In stage clear the map keeps scrolling while updateStageClear moves the ship off
                // screen and shows the results.
                this.scrollBackground();
                this.updateStageClear();
                break;
            case 11:
            // Boss fights use updateBoss instead of updateEnemies, because the part slots hold
            // positions relative to the camera.
            case 12:
                this.scrollBackground();
                this.updateBoss();
                this.updateShots();
                if (this.deathTimer == 0) {
                    this.drawPlayer();
                }
                this.drawHud();
                this.updateEnemyAi();
                if (this.deathTimer == 0) {
                    this.updatePlayer();
                }
                this.checkCollisions();
                break;
            case 15:
                // Game complete: the boss remains drawn with its explosions while the banner waits
                // for the left soft key.
                this.scrollBackground();
                this.updateBoss();
                this.updateShots();
                this.drawGameComplete();
                break;
            case 17:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                this.graphics.setColor(16777215);
                graphics.drawImage(images[97], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                // Same menu as state 7, with the cursor one pixel higher.
                DirectUtils.getDirectGraphics(this.graphics).drawImage(images[5], 36, 30 + this.menuIndex * 16, Graphics.TOP | Graphics.LEFT, 270);
                break;
            case 20:
                // Two black bars cover all but a band of height 2 * transitionOffset around y 64,
                // and the band grows 8 pixels a frame. Starting from 2, the offsets drawn are 2,
                // 6, ..., 62 (16 frames), and then play begins.
                this.scrollBackground();
                this.drawPlayer();
                this.drawHud();
                this.drawStageBanner();
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 64 - this.transitionOffset);
                graphics.fillRect(0, 64 + this.transitionOffset, 128, 64 - this.transitionOffset);
                this.transitionOffset += 4;
                if (this.transitionOffset > 64) {
                    this.state = 9;
                    // Left at 2, so the next stage intro starts from the same narrow band.
                    this.transitionOffset = 2;
                }
                break;
            case 25:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                this.graphics.setColor(16777215);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                this.graphics.drawString("ON", 50, 50, Graphics.BASELINE | Graphics.LEFT);
                this.graphics.drawString("OFF", 50, 78, Graphics.BASELINE | Graphics.LEFT);
                DirectUtils.getDirectGraphics(this.graphics).drawImage(images[5], 36, 44 + this.menuIndex * 28, Graphics.TOP | Graphics.LEFT, 270);
                this.drawSlideIn();
                break;
            case 55:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                this.graphics.setColor(16777215);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                // No repaint is called on toggling: repaintNeeded was set when this screen opened,
                // so the frame loop redraws the new value.
                graphics.drawString("Sound", 64, 20, Graphics.TOP | Graphics.HCENTER);
                if (!this.soundMuted) {
                    graphics.setColor(255, 0, 0);
                    graphics.drawString("ON", 64, 56, Graphics.TOP | Graphics.HCENTER);
                } else {
                    graphics.setColor(255, 0, 0);
                    graphics.drawString("OFF", 64, 56, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 56:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                this.graphics.setColor(16777215);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                // The help screen shows six lines per page, 16 pixels apart.
                for (int index = 0; index < 6; index++) {
                    graphics.drawString(this.helpText[this.menuIndex][index], 64, 16 + 16 * index, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            // States 1000 and 1001 both show the company logo. The run loop moves from one to the
            // next by time.
            case 1000:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                graphics.drawImage(companyLogo, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 1001:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                graphics.drawImage(companyLogo, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                break;
        }
    }

    /**
     * Body of the game thread. It runs two 1.5 s splash phases timed from splashStart, then 2 s on
     * the logo while loadImages runs, then a loop that repaints when repaintNeeded holds and waits
     * out the rest of a 100 ms slot, so at most about ten frames per second. serviceRepaints makes
     * each paint finish before the slot's time is measured.
     */
    @Override
    public void run() {
        long startTime;
        long elapsed;
        Thread thread = Thread.currentThread();
        long splashStart = System.currentTimeMillis();
        try {
            while (thread == this.gameThread) {
                System.gc();
                // Each splash phase ends 1.5 s after splashStart. The repaint on every pass keeps
                // the logo on screen, and the splashStart reset times the next phase.
                if (this.state == 1000) {
                    if (System.currentTimeMillis() - splashStart > 1500) {
                        this.state = 1001;
                        this.splashImage = null;
                        splashStart = System.currentTimeMillis();
                    }
                    this.repaint();
                }
                if (this.state == 1001) {
                    if (System.currentTimeMillis() - splashStart > 1500) {
                        this.companyLogo = null;
                        this.state = 1;
                        splashStart = System.currentTimeMillis();
                    }
                    this.repaint();
                }
                // State 1 is handled once: sleep, load the sprites, enter the main menu with input
                // on, and skip the frame timing for that pass.
                if (this.state == 1) {
                    Thread.sleep(2000L);
                    this.loadImages();
                    this.state = 2;
                    this.resetMenu();
                    this.inputEnabled = true;
                    this.repaint();
                    continue;
                }
                startTime = System.currentTimeMillis();
                // Idle menus leave repaintNeeded false and are repainted only from key handlers.
                // Play states keep it true, so each slot runs one game step.
                if (this.repaintNeeded) {
                    this.repaint();
                    this.serviceRepaints();
                }
                elapsed = System.currentTimeMillis() - startTime;
                // Example: a frame taking 30 ms waits 70 ms more, while a frame over 100 ms starts
                // the next one at once.
                if (elapsed < 100) {
                    // wait needs the canvas monitor, so it is taken just for the timed pause.
                    synchronized (this) {
                        this.wait(100 - elapsed);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every key by state. Menus move menuIndex with wrap-around, act on the left soft key
     * (-6) and go back on the right soft key (-7); play keys nudge the ship, toggle fire, use a
     * bomb or pause. The codes are FullCanvas values: -1 up, -2 down, -3 left and -4 right.
     */
    @Override
    public void keyPressed(int key) {
        if (!this.inputEnabled) {
            return;
        }
        this.lastKey = key;
        // Held movement in updatePlayer reads both fields every frame until keyReleased clears
        // them.
        this.keyHeld = true;
        switch (this.state) {
            case 2:
                switch (key) {
                    case -6:
                        // A main menu choice starts the panel animation with input off until
                        // drawSlideIn or drawSlideOut ends it.
                        this.repaintNeeded = true;
                        this.inputEnabled = false;
                        switch (this.menuIndex) {
                            case 0:
                                this.state = 8;
                                // Ship select opens on ship 0's sprite to match its menuIndex of
                                // 0.
                                this.playerFrames[2] = images[15];
                                resetMenu();
                                break;
                            case 1:
                                this.state = 6;
                                resetMenu();
                                break;
                            case 2:
                                this.state = 5;
                                // The full story as one list. The story screen scrolls an
                                // eight-line window over it.
                                this.storyLines = new String[]{
                                        "Background:",
                                        "they are a group",
                                        "of aberrant",
                                        "mechanical beatles,",
                                        "who are oppressed",
                                        "for a long time.",
                                        "Now in order to",
                                        "seize their own",
                                        "land, the beatles",
                                        "are fighting with",
                                        "the force of evil",
                                        "led by the strange-",
                                        "faced worms. ",
                                        "Because of ",
                                        "outnumbered, the ",
                                        "beatles send out ",
                                        "the special troop",
                                        "which has great",
                                        "fighting capacity",
                                        "to lead the attack.",
                                        "They want to deal",
                                        "the worms hard",
                                        "blows. For the",
                                        "victory, go ahead!",
                                        "",
                                        "Rules:",
                                        "First, you can",
                                        "choose three",
                                        "different kinds of",
                                        "beatles. During the",
                                        "game, you can get ",
                                        "many kinds of ",
                                        "properties. P is to",
                                        "strengthen the",
                                        "attack capacity; L",
                                        "is to add the life",
                                        "number;B is to",
                                        "increase the time",
                                        "to use the unique",
                                        "attack; golden can",
                                        "increase the scores.",
                                        "When the game is",
                                        "over,only those",
                                        "who get high score",
                                        "in difficult level",
                                        "will be recorded ",
                                        "in the top-ten list.",
                                        "",
                                        "Operation:",
                                        "During the game,",
                                        "the guide-button",
                                        "and Button 2,4,6",
                                        "control the beatle's",
                                        "move. 3 key makes it",
                                        "shoot. Clicking for",
                                        "one time is to be",
                                        "shooting, while",
                                        "click it again, it",
                                        "will stop. 1 key",
                                        "lets the beatle use",
                                        "the final-attack.",
                                        "Left soft-button",
                                        "makes pause and ",
                                        "can call out the",
                                        "menu. When",
                                        "enter the name,",
                                        "up and down are",
                                        "to choose the",
                                        "letters,left and",
                                        "right soft are to",
                                        "fix the letters.",
                                        "Left soft is to",
                                        "fix, and the right",
                                        "one is to back.",
                                        ""
                                };
                                // resetMenu reads storyLines.length, so it must run after the
                                // array is assigned.
                                this.resetMenu();
                                break;
                            case 3:
                                this.state = 4;
                                // Reads the table from the store before showing it. The screen is
                                // repainted once, with no slide animation.
                                this.loadScores();
                                this.repaint();
                                break;
                            case 4:
                                // Clearing gameThread ends the frame loop before the MIDlet is
                                // destroyed.
                                this.gameThread = null;
                                this.midlet.notifyDestroyed();
                                break;
                        }
                        break;
                    case -2:
                        playSound(1, 1, 1);
                        // Wraps forward. Example: with 5 entries, index 4 becomes 5 % 5 = 0.
                        ++this.menuIndex;
                        this.menuIndex %= this.menuCount;
                        this.repaint();
                        break;
                    case -1:
                        playSound(1, 1, 1);
                        --this.menuIndex;
                        // Wraps backward from 0 to the last entry.
                        if (this.menuIndex < 0) {
                            this.menuIndex = this.menuCount - 1;
                        }
                        this.repaint();
                        break;
                }
                break;
            case 3:
                switch (key) {
                    case -7:
                        this.state = 6;
                        this.resetMenu();
                        this.repaintNeeded = true;
                        this.inputEnabled = false;
                        break;
                    case -6:
                        if (this.menuIndex == 0) {
                            // 0 for normal and 25 for hard. startGame later rounds any raised
                            // value back to one of these two.
                            this.powerLevel = 0;
                        } else {
                            this.powerLevel = 25;
                        }
                        this.state = 2;
                        this.resetMenu();
                        this.repaintNeeded = true;
                        this.inputEnabled = false;
                        break;
                    case -2:
                        playSound(1, 1, 1);
                        ++this.menuIndex;
                        this.menuIndex %= this.menuCount;
                        this.repaint();
                        break;
                    case -1:
                        playSound(1, 1, 1);
                        --this.menuIndex;
                        if (this.menuIndex < 0) {
                            this.menuIndex = this.menuCount - 1;
                        }
                        this.repaint();
                        break;
                }
                break;
            case 4:
                // While a row is being named, left and right pick one of the three letters, up and
                // down cycle it through codes 65..90 with wrap-around, and the left soft key
                // saves. Otherwise only the right soft key, which leaves the screen, does
                // anything.
                if (this.selectedScoreRow < 5) {
                    switch (key) {
                        case -6:
                            // Writes all five rows back. Setting the row to 6 then ends editing.
                            this.saveScores();
                            this.selectedScoreRow = 6;
                            this.repaint();
                            break;
                        case -4:
                            ++this.menuIndex;
                            this.menuIndex %= this.menuCount;
                            this.repaint();
                            break;
                        case -3:
                            --this.menuIndex;
                            if (this.menuIndex < 0) {
                                this.menuIndex = this.menuCount - 1;
                            }
                            this.repaint();
                            break;
                        case -2:
                            // Example: 90 plus 1 is 91, which wraps to 65.
                            ++this.highScores[this.selectedScoreRow][this.menuIndex];
                            if (this.highScores[this.selectedScoreRow][this.menuIndex] > 90) {
                                this.highScores[this.selectedScoreRow][this.menuIndex] = 65;
                            }
                            this.repaint();
                            break;
                        case -1:
                            --this.highScores[this.selectedScoreRow][this.menuIndex];
                            if (this.highScores[this.selectedScoreRow][this.menuIndex] < 65) {
                                this.highScores[this.selectedScoreRow][this.menuIndex] = 90;
                            }
                            this.repaint();
                            break;
                    }
                } else if (key == -7) {
                    this.state = 2;
                    this.resetMenu();
                    this.repaintNeeded = true;
                    this.inputEnabled = false;
                }
                break;
            case 5:
                switch (key) {
                    case -7:
                        // Released so the story text is not kept while other screens run.
                        this.storyLines = null;
                        this.state = 2;
                        this.resetMenu();
                        this.repaintNeeded = true;
                        this.inputEnabled = false;
                        break;
                    case -6:
                        this.storyLines = null;
                        this.state = 2;
                        this.resetMenu();
                        this.repaintNeeded = true;
                        this.inputEnabled = false;
                        break;
                    case -2:
                        playSound(1, 1, 1);
                        ++this.menuIndex;
                        this.menuIndex %= this.menuCount;
                        this.repaint();
                        break;
                    case -1:
                        playSound(1, 1, 1);
                        --this.menuIndex;
                        if (this.menuIndex < 0) {
                            this.menuIndex = this.menuCount - 1;
                        }
                        this.repaint();
                        break;
                }
                break;
            case 6:
                switch (key) {
                    case -7:
                        this.state = 2;
                        this.resetMenu();
                        this.repaintNeeded = true;
                        this.inputEnabled = false;
                        break;
                    case -6:
                        if (this.menuIndex == 0) {
                            // Difficulty opens state 3 and sound opens state 25, both repainted at
                            // once without a slide.
                            this.state = 3;
                            this.resetMenu();
                            this.repaint();
                        } else {
                            this.state = 25;
                            this.resetMenu();
                            this.repaint();
                        }
                        break;
                    case -2:
                        playSound(1, 1, 1);
                        ++this.menuIndex;
                        this.menuIndex %= this.menuCount;
                        this.repaint();
                        break;
                    case -1:
                        playSound(1, 1, 1);
                        --this.menuIndex;
                        if (this.menuIndex < 0) {
                            this.menuIndex = this.menuCount - 1;
                        }
                        this.repaint();
                        break;
                }
                break;
            case 7:
            case 17:
                switch (key) {
                    case -6:
                        if (this.menuIndex == 0) {
                            // Resume: setting repaintNeeded restarts the frame loop in the saved
                            // state. A stage clear goes on with input off again.
                            this.state = this.previousState;
                            this.repaintNeeded = true;
                            this.inputEnabled = this.state != 10;
                        } else if (this.menuIndex == 1) {
                            this.state = 55;
                            this.menuIndex = 0;
                            this.repaintNeeded = true;
                        } else if (this.menuIndex == 2) {
                            this.state = 56;
                            this.menuIndex = 0;
                            this.repaintNeeded = true;
                        } else if (this.menuIndex == 3) {
                            // Main menu from pause: the game is abandoned, the stage tiles and
                            // banners are freed, and the menu images are reloaded. The state must
                            // be 2 before loadStageImages, which picks what to load by state.
                            this.score = 0;
                            this.scoreBase = 0;
                            this.nextLifeScore = 20000;
                            for (int index = 70; index < 89; index++) {
                                this.images[index] = null;
                            }
                            for (int index = 100; index < 111; index++) {
                                this.images[index] = null;
                            }
                            System.gc();
                            this.state = 2;
                            this.loadStageImages();
                            this.transitionOffset = 0;
                            this.playerFrames[2] = this.images[15];
                            this.resetMenu();
                            this.repaintNeeded = true;
                        } else {
                            this.gameThread = null;
                            this.midlet.notifyDestroyed();
                        }
                        break;
                    case -2:
                        playSound(1, 1, 1);
                        ++this.menuIndex;
                        // The pause menu has two entries more than resetMenu's default of 3:
                        // resume, sound, help, main menu and exit.
                        this.menuIndex %= this.menuCount + 2;
                        this.repaint();
                        break;
                    case -1:
                        playSound(1, 1, 1);
                        --this.menuIndex;
                        if (this.menuIndex < 0) {
                            this.menuIndex = this.menuCount + 2 - 1;
                        }
                        this.repaint();
                        break;
                }
                break;
            case 8:
                switch (key) {
                    case -7:
                        this.state = 2;
                        this.resetMenu();
                        this.repaintNeeded = true;
                        this.inputEnabled = false;
                        break;
                    case -6:
                        // Launch: state 24 must be set before resetPlayer so that it takes the
                        // full initialisation branch. The ship is then placed for the animation
                        // and given its chosen frames.
                        this.state = 24;
                        this.repaintNeeded = true;
                        this.inputEnabled = false;
                        // The ship type is the select index: 0, 1 or 2.
                        this.shipType = this.menuIndex;
                        this.resetPlayer();
                        player.x = 64;
                        player.y = 50;
                        this.buildPlayerFrames(this.menuIndex);
                        break;
                    case -4:
                        playSound(1, 1, 1);
                        ++this.menuIndex;
                        this.menuIndex %= this.menuCount;
                        // Base sprite of each ship: images[15], [14] and [0] for indexes 0, 1 and
                        // 2.
                        if (this.menuIndex == 0) {
                            this.playerFrames[2] = images[15];
                        } else if (this.menuIndex == 1) {
                            this.playerFrames[2] = images[14];
                        } else {
                            this.playerFrames[2] = images[0];
                        }
                        this.repaint();
                        break;
                    case -3:
                        playSound(1, 1, 1);
                        --this.menuIndex;
                        if (this.menuIndex < 0) {
                            this.menuIndex = this.menuCount - 1;
                        }
                        if (this.menuIndex == 0) {
                            this.playerFrames[2] = images[15];
                        } else if (this.menuIndex == 1) {
                            this.playerFrames[2] = images[14];
                        } else {
                            this.playerFrames[2] = images[0];
                        }
                        this.repaint();
                        break;
                }
                break;
            case 9:
            case 11:
            case 12:
                switch (key) {
                    case -6:
                        // Clearing repaintNeeded stops the frame loop, so play freezes until the
                        // menu resumes it. The single repaint draws the menu.
                        this.previousState = this.state;
                        this.state = 7;
                        this.resetMenu();
                        this.repaintNeeded = false;
                        this.repaint();
                        break;
                    case -4:
                    case KEY_NUM6:
                        // Each press moves the ship one pixel. Faster movement comes from
                        // updatePlayer while the key stays held.
                        player.x++;
                        break;
                    case -3:
                    case KEY_NUM4:
                        player.x--;
                        break;
                    case -2:
                    case KEY_NUM8:
                        player.y++;
                        break;
                    case -1:
                    case KEY_NUM2:
                        player.y--;
                        break;
                    case KEY_NUM1:
                        // A bomb needs stock and no bomb already running. The specialTimer of 30
                        // set here is overwritten by onBombUsed for ships 1 and 2.
                        if (this.specialActive) {
                            return;
                        }
                        if (this.bombs == 0) {
                            return;
                        }
                        this.specialActive = true;
                        --this.bombs;
                        this.specialTimer = 30;
                        playSound(2, 4, 1);
                        this.onBombUsed();
                        break;
                    case KEY_NUM3:
                        // Toggles auto fire. The interval 5 - shipType % 2 is 5 for ships 0 and 2
                        // and 4 for ship 1, but only whether it is nonzero is tested; the firing
                        // rate comes from the counter in updatePlayer.
                        if (player.fireInterval == 0) {
                            player.fireInterval = 5 - this.shipType % 2;
                            player.fireCounter = 0;
                        } else {
                            player.fireInterval = 0;
                        }
                        break;
                }
                // Keeps the nudged ship inside the screen.
                this.clampPlayer();
                break;
            case 15:
                if (key == -6) {
                    // After the final stage on normal (powerLevel under 25), play restarts at
                    // stage 1 on hard with score, lives and upgrades kept. On hard, the game ends
                    // in score entry.
                    if (this.powerLevel < 25) {
                        this.state = 20;
                        this.powerLevel = 25;
                        this.level = 1;
                        // Frees the final boss image and sets the shot sprites back to the first
                        // stage set.
                        this.images[67] = null;
                        this.images[89] = this.images[33];
                        this.images[90] = this.images[47];
                        this.loadBackground();
                        this.resetStage();
                    } else {
                        // insertScore returns the row to name, or 6. The menu images are then
                        // reloaded for the score screen, as on game over.
                        this.selectedScoreRow = this.insertScore();
                        this.state = 4;
                        for (int index = 70; index < 89; index++) {
                            this.images[index] = null;
                        }
                        for (int index = 100; index < 111; index++) {
                            this.images[index] = null;
                        }
                        System.gc();
                        this.loadStageImages();
                        this.transitionOffset = 0;
                        this.resetMenu();
                    }
                }
                break;
            case 25:
                switch (key) {
                    case -7:
                        this.state = 6;
                        this.resetMenu();
                        this.repaintNeeded = true;
                        this.inputEnabled = false;
                        break;
                    case -6:
                        if (this.menuIndex == 0) {
                            // Entry 0 is ON and entry 1 is OFF.
                            this.soundMuted = false;
                        } else {
                            this.soundMuted = true;
                        }
                        this.state = 2;
                        this.resetMenu();
                        this.repaintNeeded = true;
                        this.inputEnabled = false;
                        break;
                    case -2:
                        playSound(1, 1, 1);
                        ++this.menuIndex;
                        this.menuIndex %= this.menuCount;
                        this.repaint();
                        break;
                    case -1:
                        playSound(1, 1, 1);
                        --this.menuIndex;
                        if (this.menuIndex < 0) {
                            this.menuIndex = this.menuCount - 1;
                        }
                        this.repaint();
                        break;
                }
                break;
            case 55:
                switch (key) {
                    case -7:
                        this.state = 7;
                        this.menuIndex = 0;
                        break;
                    case -6:
                        // Flips the mute flag that playSound checks.
                        this.soundMuted = !this.soundMuted;
                        break;
                }
                break;
            case 56:
                switch (key) {
                    case -7:
                        this.state = 7;
                        this.menuIndex = 0;
                        break;
                    case -2:
                        playSound(1, 1, 1);
                        ++this.menuIndex;
                        // Help pages wrap over the twelve entries of helpText.
                        this.menuIndex %= this.helpText.length;
                        this.repaint();
                        break;
                    case -1:
                        playSound(1, 1, 1);
                        --this.menuIndex;
                        if (this.menuIndex < 0) {
                            this.menuIndex = this.helpText.length - 1;
                        }
                        this.repaint();
                        break;
                }
                break;
            case 1000:
                this.state = 1001;
                this.repaint();
                this.splashImage = null;
                break;
            case 1001:
                this.state = 1;
                this.companyLogo = null;
                this.repaint();
                break;
        }
    }

    /**
     * Stops movement and resets acceleration in play states. It is ignored while input is off, so
     * transitions clear keyHeld themselves.
     */
    @Override
    public void keyReleased(int key) {
        if (!inputEnabled) {
            return;
        }
        if (state == 9 || state == 11 || state == 12) {
            this.keyHeld = false;
            this.player.speed = 1;
            this.lastKey = 0;
        }
    }

    /**
     * Draws the stage title during the intro: images[100], then prefix 102 for stages 1..4 or 103
     * for 5..8, then digit image 104 + n, where n is level % 5 or (level - 4) % 5. Example: stage
     * 3 draws images[102] and images[107], and stage 6 reuses stage 2's digit image 106.
     */
    public void drawStageBanner() {
        graphics.drawImage(images[100], 64, 55, Graphics.VCENTER | Graphics.HCENTER);
        if (level < 5) {
            graphics.drawImage(images[102], 54, 65, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(images[104], 64, 67, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(images[104 + level % 5], 71, 65, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(images[103], 54, 65, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(images[104], 64, 67, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(images[104 + (level - 4) % 5], 71, 65, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Opens the two side panels by 3 pixels a frame until the offset reaches 50 or more, then ends
     * the animation by stopping repaints and enabling input. From 0 the offset reaches 51 after 17
     * frames and the next frame ends the animation. In the launch state 24 the end step is
     * skipped, because its own animation still needs frames.
     */
    public void drawSlideIn() {
        graphics.drawImage(images[93], 64 + transitionOffset, 0, Graphics.TOP | Graphics.LEFT);
        // The left half is a mirror of the right one.
        DirectUtils.getDirectGraphics(graphics).drawImage(images[93], -transitionOffset, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        // Fixed frame pieces at both screen edges, drawn over the panels.
        graphics.drawImage(images[94], 10, 0, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(images[94], 118, 0, Graphics.TOP | Graphics.HCENTER);
        if (transitionOffset < 50) {
            transitionOffset += 3;
        } else if (state != 24) {
            repaintNeeded = false;
            inputEnabled = true;
        }
    }

    /**
     * Closes the panels by 4 pixels a frame, applying the step before drawing. Once the offset is
     * at or below zero, it is pinned at 0, repaints stop and input is enabled. From 51 the offsets
     * drawn are 47, 43, ..., 3, -1, then 0.
     */
    public void drawSlideOut() {
        if (transitionOffset > 0) {
            transitionOffset -= 4;
        } else {
            transitionOffset = 0;
            repaintNeeded = false;
            inputEnabled = true;
        }
        graphics.drawImage(images[93], 64 + transitionOffset, 0, Graphics.TOP | Graphics.LEFT);
        DirectUtils.getDirectGraphics(graphics).drawImage(images[93], -transitionOffset, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        graphics.drawImage(images[94], 10, 0, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(images[94], 118, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws the visible map, advances the scroll and the tick, and releases waves and scheduled
     * spawns whose tick has come. Five rows of 32 pixels cover the 128-pixel screen plus the row
     * sliding in at the top.
     */
    public void scrollBackground() {
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 4; col++) {
                // Screen row 0 shows map row scrollIndex and lower screen rows show earlier map
                // rows, so advancing scrollIndex makes the map move down.
                graphics.drawImage(images[backgroundTiles[scrollIndex - row][col]], col * 32, scrollY + row * 32, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Ship 2's bomb stops both the scroll and the tick, so waves and the boss wait too.
        if (!specialActive || shipType != 2) {
            scrollY += scrollSpeed;
            tick++;
        }
        // Example: from -32 at speed 1, 32 frames bring scrollY to 0, and then the next map row
        // enters.
        if (scrollY >= 0) {
            scrollY = -32;
            scrollIndex++;
            // Outside the level-4 boss fight the view cycles table rows 0..15. In state 11 it runs
            // on to row 32 and then loops rows 17..32, as does the stage clear that follows it.
            if (scrollIndex == 33) {
                scrollIndex = 21;
            } else if (state != 11 && scrollIndex == 16) {
                scrollIndex = 4;
            }
        }
        // Only stages 5..8 have a spawn schedule.
        if (tick == nextSpawnTick && level > 4) {
            spawnScheduledEnemy();
        }
        if (waveIndex == -1) {
            return;
        }
        // A wave spawns only on an exact tick match, one table row per frame, so each table must
        // list strictly rising ticks. Rows after tick 1800 in stages 4 and 8 arrive during the
        // boss fight, because the boss states keep calling this.
        if (tick == waves[waveIndex][0]) {
            spawnWave(waveIndex);
            if (waveIndex < waves.length - 1) {
                waveIndex++;
            } else {
                waveIndex = -1;
            }
        }
    }

    /**
     * Draws and moves every active enemy in three passes so the layers stack: type 24 scenery
     * first (stages 5..8 only), then the other types above 4, such as 5, 6, 13 and pickups, then
     * types 2..4 on top. Each pass stops at the first end marker and frees rows that leave the
     * screen. Ship 2's bomb stops movement and the fire countdown, but not drawing.
     */
    public void updateEnemies() {
        if (level > 4) {
            for (int index = 0; index < enemies.length && enemies[index][0] != 2; index++) {
                if (enemies[index][0] == 1 && enemies[index][1] == 24) {
                    graphics.drawImage(getImage(enemies[index][2]), enemies[index][3], enemies[index][4], Graphics.HCENTER | Graphics.VCENTER);
                    if (!specialActive || shipType != 2) {
                        enemies[index][3] += enemies[index][5];
                        enemies[index][4] += enemies[index][6];
                        enemies[index][9]--;
                    }
                    // Scenery rows are created falling straight down, so only the bottom edge is
                    // checked.
                    if (enemies[index][4] > 140) {
                        enemies[index][0] = 0;
                    }
                }
            }
        }
        for (int index = 0; index < enemies.length && enemies[index][0] != 2; index++) {
            if (enemies[index][1] != 24 && enemies[index][0] == 1 && enemies[index][1] > 4) {
                graphics.drawImage(getImage(enemies[index][2]), enemies[index][3], enemies[index][4], Graphics.HCENTER | Graphics.VCENTER);
                if (!specialActive || shipType != 2) {
                    enemies[index][3] += enemies[index][5];
                    enemies[index][4] += enemies[index][6];
                    enemies[index][9]--;
                }
                if (enemies[index][4] > 150) {
                    enemies[index][0] = 0;
                }
            }
        }
        for (int index = 0; index < enemies.length && enemies[index][0] != 2; index++) {
            if (enemies[index][0] == 1 && enemies[index][1] <= 4) {
                graphics.drawImage(getImage(enemies[index][2]), enemies[index][3], enemies[index][4], Graphics.HCENTER | Graphics.VCENTER);
                if (!specialActive || shipType != 2) {
                    enemies[index][3] += enemies[index][5];
                    enemies[index][4] += enemies[index][6];
                    enemies[index][9]--;
                }
                // Types 2..4 can also move sideways or up, so all four edges are checked with a
                // margin of about 32 pixels.
                if (enemies[index][4] > 160 || enemies[index][4] < -35 || enemies[index][3] > 160 || enemies[index][3] < -35) {
                    enemies[index][0] = 0;
                }
            }
        }
    }

    /**
     * Every 15 frames from bossTime on, adds two type-24 sprites at x 49 and 84 that fall one
     * pixel a frame, for example at ticks 1815 and 1830. Type 24 has no case in checkCollisions,
     * so these sprites neither hurt the ship nor take hits.
     */
    public void spawnEscorts() {
        if ((tick - bossTime) % 15 == 0) {
            for (int index = 0; index < 2; index++) {
                int slot = findFreeSlot(enemies);
                enemies[slot][0] = 1;
                enemies[slot][1] = 24;
                enemies[slot][2] = 17;
                enemies[slot][3] = 49 + index * 35;
                enemies[slot][4] = -8;
                enemies[slot][5] = 0;
                enemies[slot][6] = 1;
            }
        }
    }

    /**
     * Per-frame drawing for the boss states. Below stage 8 it also spawns and moves the escort
     * sprites from slot 6 on. It then draws the boss parts (slots 0..5, or 0..6 at stage 8) offset
     * by the camera, applies any pending fire-interval cut, moves the camera by slot 0's velocity,
     * and draws and moves ordinary wave enemies beyond the part slots.
     */
    public void updateBoss() {
        int count = 7;
        // Stage 8 uses seven part slots and no escorts.
        if (level < 8) {
            spawnEscorts();
            for (int index = 6; index < enemies.length && enemies[index][0] != 2; index++) {
                if (enemies[index][0] == 1 && enemies[index][1] == 24) {
                    graphics.drawImage(getImage(enemies[index][2]), enemies[index][3], enemies[index][4], Graphics.HCENTER | Graphics.VCENTER);
                    if (!specialActive || shipType != 2) {
                        enemies[index][3] += enemies[index][5];
                        enemies[index][4] += enemies[index][6];
                        enemies[index][9]--;
                    }
                    if (enemies[index][4] > 140) {
                        enemies[index][0] = 0;
                    }
                }
            }
            count = 6;
        }
        // Boss parts are drawn relative to the camera offset
        graphics.translate(cameraX, cameraY);
        // Parts never move within the boss. Only their fire countdown [9] runs here, and the whole
        // boss moves with the camera.
        for (int index = 0; index < count; index++) {
            graphics.drawImage(getImage(enemies[index][2]), enemies[index][3], enemies[index][4], Graphics.HCENTER | Graphics.VCENTER);
            // Each destroyed part cuts every remaining part's fire interval by fireIntervalCut.
            // Cuts stop once an interval is 25 or less, so a single cut can leave it below 25.
            if (enemies[index][8] > 25) {
                enemies[index][8] -= fireIntervalCut;
            }
            if (!specialActive || shipType != 2) {
                enemies[index][9]--;
            }
        }
        // Cleared, so a cut from one kill applies on a single frame only.
        fireIntervalCut = 0;
        graphics.translate(-cameraX, -cameraY);
        if (!specialActive || shipType != 2) {
            // Slot 0 is the boss body. Its [5] and [6], which updateEnemyAi steers, move the whole
            // boss by moving the camera.
            cameraX += enemies[0][5];
            cameraY += enemies[0][6];
        }
        for (int index = count; index < enemies.length && enemies[index][0] != 2; index++) {
            if (enemies[index][1] != 24 && enemies[index][0] == 1) {
                graphics.drawImage(getImage(enemies[index][2]), enemies[index][3], enemies[index][4], Graphics.HCENTER | Graphics.VCENTER);
                if (!specialActive || shipType != 2) {
                    enemies[index][3] += enemies[index][5];
                    enemies[index][4] += enemies[index][6];
                    enemies[index][9]--;
                }
                if (enemies[index][4] > 160 || enemies[index][4] < -35 || enemies[index][3] > 160 || enemies[index][3] < -35) {
                    enemies[index][0] = 0;
                }
            }
        }
    }

    /**
     * Moves, draws and retires shots. Enemy shots move by their velocity and are freed once they
     * are 5 pixels beyond the screen. Player shots only rise by [6], and their image doubles as an
     * animation state, advanced after drawing.
     */
    public void updateShots() {
        for (int index = 0; index < enemyShots.length && enemyShots[index][0] != 2; index++) {
            if (enemyShots[index][0] == 1) {
                enemyShots[index][3] += enemyShots[index][5];
                enemyShots[index][4] += enemyShots[index][6];
                graphics.drawImage(getImage(enemyShots[index][2]), enemyShots[index][3], enemyShots[index][4], Graphics.HCENTER | Graphics.VCENTER);
                if (enemyShots[index][3] < -5 || enemyShots[index][3] > 133 || enemyShots[index][4] < -5 || enemyShots[index][4] > 133) {
                    enemyShots[index][0] = 0;
                }
            }
        }
        for (int index = 0; index < playerShots.length && playerShots[index][0] != 2; index++) {
            if (playerShots[index][0] == 1) {
                playerShots[index][4] -= playerShots[index][6];
                graphics.drawImage(getImage(playerShots[index][2]), playerShots[index][3], playerShots[index][4], Graphics.HCENTER | Graphics.VCENTER);
                // 23 is a one-frame hit flash, 24 and 25 a two-frame small blast, and 26, 27 and
                // 28 a three-frame large blast, each freed after its last frame. Blast rows stay
                // type 30 with their hit box, so a blast still damages enemies it overlaps while
                // it lasts.
                switch (playerShots[index][2]) {
                    case 23:
                        playerShots[index][0] = 0;
                        break;
                    case 24:
                        playerShots[index][2] = 25;
                        break;
                    case 25:
                        playerShots[index][0] = 0;
                        break;
                    case 26:
                        playerShots[index][2] = 27;
                        break;
                    case 27:
                        playerShots[index][2] = 28;
                        break;
                    case 28:
                        playerShots[index][0] = 0;
                        break;
                }
                if (playerShots[index][4] < -5) {
                    playerShots[index][0] = 0;
                }
            }
        }
    }

    public void drawPlayer() {
        graphics.drawImage(player.sprite, player.x, player.y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Draws lives as images[6] 9 pixels apart at the top left, bombs as images[5] 6 pixels apart
     * at the bottom left, the score right-aligned at x 119, and the stage label images[92] at the
     * bottom right.
     */
    public void drawHud() {
        for (int index = 0; index < lives; index++) {
            graphics.drawImage(images[6], 1 + index * 9, 1, Graphics.TOP | Graphics.LEFT);
        }
        for (int index = 0; index < bombs; index++) {
            graphics.drawImage(images[5], 1 + index * 6, 119, Graphics.TOP | Graphics.LEFT);
        }
        int digit = 0;
        int value = score;
        int place = 0;
        // Digits are drawn from the right, 4 pixels apart, and digit 0 is mapped to 10, which is
        // images[60]. Example: 305 draws images[55] at 119, [60] at 115 and [53] at 111. The
        // do-while draws a single 0 for a score of 0.
        do {
            digit = value % 10;
            if (digit == 0) {
                digit = 10;
            }
            graphics.drawImage(images[50 + digit], 119 - place * 4, 1, Graphics.TOP | Graphics.RIGHT);
            if (value < 10) {
                break;
            }
            value /= 10;
            place++;
        } while (true);
        graphics.drawImage(images[92], 119, 120, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Runs each frame of state 10. It steers the ship to x 64 at 3 pixels a frame, then flies it
     * up at maxSpeed, keeps a dying boss exploding at stages 4 and 8, and shows the stage and
     * total scores with a star rating. Once the ship is above y -100, it either finishes the game
     * at stage 8 or starts the next stage's intro.
     */
    public void updateStageClear() {
        if (abs(player.x - 64) > 4) {
            // The sign of (x - 64) picks the direction. Example: from x 100 the ship goes to 97,
            // 94, ..., 67, and, being within 4 of 64, then climbs.
            player.x -= (player.x - 64) / abs(player.x - 64) * 3;
        } else {
            player.y -= player.maxSpeed;
        }
        // The boss body sinks with the camera while a new explosion is added each frame. Stage 4
        // also keeps its escorts coming.
        if (level == 4) {
            spawnEscorts();
            updateBoss();
            spawnBossExplosion();
        } else if (level == 8) {
            updateBoss();
            spawnBossExplosion();
        }
        updateShots();
        // updatePlayer keeps the frames alternating and runs auto fire and the timers. keyHeld was
        // cleared on entering this state, so it does not steer the ship.
        updatePlayer();
        drawPlayer();
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(0, 0, 0);
        graphics.drawString("Sorce", 20, 20, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(String.valueOf(score - scoreBase), 20, 35, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("ALL", 20, 50, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(String.valueOf(score), 20, 65, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("Assess", 20, 80, Graphics.TOP | Graphics.LEFT);
        // Two stars at 8000 stage points and one more for each 5000. Java division truncates
        // toward zero, so 18000 gives 4 stars, 12999 gives 2, and both 3000 and 0 give 1 (2 +
        // -8000 / 5000 = 2 - 1).
        int stars = 2 + (score - scoreBase - 8000) / 5000;
        for (int index = 0; index < stars; index++) {
            graphics.drawImage(images[115], 20 + index * (images[115].getWidth() + 2), 100, Graphics.VCENTER | Graphics.LEFT);
        }
        if (player.y < -100) {
            // After the final boss, the game-complete screen takes over. Freeing images[31]
            // releases the image the beam strip was built from.
            if (level == 8) {
                images[31] = null;
                state = 15;
                scoreBase = score;
                // Input has been off since the boss fell; the complete screen waits for left soft.
                inputEnabled = true;
                return;
            }
            if (level == 4) {
                // Frees the first boss image before stage 5.
                images[66] = null;
                images[31] = null;
            }
            // The new stage is prepared before the intro. The state is set to 20 before
            // loadStageImages because that method chooses what to load by state and level.
            level++;
            resetStage();
            state = 20;
            loadStageImages();
        }
    }

    /**
     * Cuts the final banner from /6.png on first use and caches it in images[111]. Using the
     * layout in sliceImage, code 116110 is a 61 by 10 region at x 0, y 11. It is drawn below
     * images[100].
     */
    public void drawGameComplete() {
        if (images[111] == null) {
            try {
                Image banners = Image.createImage("/6.png");
                images[111] = sliceImage(banners, 116110);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        graphics.drawImage(images[100], 64, 55, Graphics.VCENTER | Graphics.HCENTER);
        graphics.drawImage(images[111], 64, 65, Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * Settles one frame of contact. It grants extra lives, applies player shots to enemies, and
     * runs the death countdown, returning early while it runs. It then applies enemy bodies and
     * shots to the player, shows the warning, and switches play to stage clear or a boss fight at
     * bossTime, and a won boss fight to stage clear. Boxes overlap when the centre distance on
     * each axis is below the sum of the two half sizes.
     */
    public void checkCollisions() {
        // At most one extra life per frame. Example: at a score of 45000 and threshold 20000, a
        // life comes now (threshold becomes 40000) and another on the next frame (threshold
        // becomes 60000).
        if (score > nextLifeScore) {
            if (lives < 4) {
                lives++;
                playSound(3, 3, 1);
            }
            nextLifeScore += 20000;
        }
        for (int index = 0; index < playerShots.length && playerShots[index][0] != 2; index++) {
            if (playerShots[index][0] == 1) {
                for (int sub = 0; sub < enemies.length && enemies[sub][0] != 2; sub++) {
                    if (enemies[sub][0] == 1) {
                        int hitX = enemies[sub][3];
                        int hitY = enemies[sub][4];
                        // Boss part slots hold positions relative to the camera, so the camera
                        // offset is added before the test.
                        if (state == 11 && sub < 6 || state == 12 && sub < 7) {
                            hitX += cameraX;
                            hitY += cameraY;
                        }
                        // Example: a normal shot (half sizes 1 and 3) hits a type-2 enemy (9 and
                        // 9) when |dx| < 10 and |dy| < 12.
                        if (abs(hitX - playerShots[index][3]) < enemies[sub][10] + playerShots[index][7] && abs(hitY - playerShots[index][4]) < enemies[sub][11] + playerShots[index][8]) {
                            // Only the damageable types react. Pickups, scenery (24), the boss
                            // body (10) and hidden guns (12) ignore shots.
                            switch (enemies[sub][1]) {
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 11:
                                case 13:
                                    // A normal shot takes 1 hit point, or 6 during ship 2's bomb.
                                    // Ship 0's bomb shots take 2.
                                    if (playerShots[index][1] == 30) {
                                        if (specialActive && shipType == 2) {
                                            enemies[sub][7] -= 5;
                                        }
                                        enemies[sub][7]--;
                                    } else if (playerShots[index][1] == 34) {
                                        enemies[sub][7] -= 2;
                                    }
                                    if (enemies[sub][7] <= 0) {
                                        playSound(1, 2, 1);
                                        graphics.drawImage(images[24], hitX, hitY, Graphics.HCENTER | Graphics.VCENTER);
                                        // Types above 4 get the three-frame blast, lower types the
                                        // two-frame one. A hit that does not kill shows a flash
                                        // moved 5 pixels down, near the impact.
                                        if (enemies[sub][1] > 4) {
                                            playerShots[index][2] = 26;
                                        } else {
                                            playerShots[index][2] = 24;
                                        }
                                        killEnemy(enemies[sub]);
                                    } else {
                                        playerShots[index][2] = 23;
                                        playerShots[index][4] += 5;
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }
        // While the countdown runs, the ship can take no hits and the bossTime switch waits.
        // Example: from 12 the life goes on the eleventh frame, when the value reaches 1.
        if (deathTimer > 0) {
            deathTimer--;
            if (deathTimer == 1) {
                lives--;
                // With lives left, the ship respawns with a shield. A negative continues count
                // opens the menu in state 17 instead. Otherwise the game ends in the score screen,
                // freeing stage images and reloading the menu ones.
                if (lives > 0) {
                    resetPlayer();
                } else if (continues < 0) {
                    continues++;
                    state = 17;
                    resetMenu();
                    repaint();
                } else {
                    selectedScoreRow = insertScore();
                    state = 4;
                    for (int index = 70; index < 89; index++) {
                        images[index] = null;
                    }
                    for (int index = 100; index < 111; index++) {
                        images[index] = null;
                    }
                    images[97] = null;
                    images[116] = null;
                    images[117] = null;
                    System.gc();
                    loadStageImages();
                    // An offset of 0 makes the score screen open with the slide-in, since
                    // repaintNeeded is still on from play.
                    transitionOffset = 0;
                    resetMenu();
                }
                deathTimer = 0;
            } else if (lives == 1) {
                // On the last life, images[116] is drawn over the field each countdown frame.
                graphics.drawImage(images[116], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
            }
            return;
        }
        for (int index = 0; index < enemies.length && enemies[index][0] != 2; index++) {
            if (enemies[index][0] == 1) {
                int hitX = enemies[index][3];
                int hitY = enemies[index][4];
                if (state == 11 && index < 6 || state == 12 && index < 7) {
                    hitX += cameraX;
                    hitY += cameraY;
                }
                if (abs(hitX - player.x) < enemies[index][10] + player.hitWidth && abs(hitY - player.y) < enemies[index][11] + player.hitHeight) {
                    switch (enemies[index][1]) {
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 11:
                        case 13:
                            // Touching a damageable enemy costs a point of armor, or the life when
                            // armor is below 2, unless shielded. The enemy also loses one hit
                            // point.
                            if (!shieldActive) {
                                if (player.armor >= 2) {
                                    player.armor--;
                                    if (player.armor == 1) {
                                        buildPlayerFrames(0);
                                    }
                                } else {
                                    onPlayerHit();
                                }
                            }
                            enemies[index][7]--;
                            graphics.drawImage(images[24], hitX, hitY, Graphics.HCENTER | Graphics.VCENTER);
                            if (enemies[index][7] <= 0) {
                                playSound(1, 2, 1);
                                killEnemy(enemies[index]);
                                // Tests the type as killEnemy left it. A row still above type 4
                                // gets a large blast at the contact point, and being a type-30
                                // shot, the blast damages enemies it overlaps.
                                if (enemies[index][1] > 4) {
                                    int slot = findFreeSlot(playerShots);
                                    playerShots[slot][0] = 1;
                                    playerShots[slot][1] = 30;
                                    playerShots[slot][2] = 26;
                                    playerShots[slot][3] = hitX;
                                    playerShots[slot][4] = hitY;
                                    playerShots[slot][6] = 2;
                                    playerShots[slot][7] = 10;
                                    playerShots[slot][8] = 15;
                                }
                            }
                            break;
                        // Pickups: 20 raises gunLevel up to 4 for ship 0 or 3 for the others, 21
                        // adds a life up to 4, 22 is worth 200 points, and 23 adds a bomb up to 3.
                        // A pickup whose limit is reached gives 200 points instead.
                        case 20:
                            playSound(2, 3, 1);
                            if ((shipType == 0 && player.gunLevel < 4) || (shipType > 0 && player.gunLevel < 3)) {
                                player.gunLevel++;
                            } else {
                                score += 200;
                            }
                            enemies[index][0] = 0;
                            break;
                        case 21:
                            playSound(2, 3, 1);
                            if (lives < 4) {
                                lives++;
                            } else {
                                score += 200;
                            }
                            enemies[index][0] = 0;
                            break;
                        case 22:
                            playSound(2, 3, 1);
                            score += 200;
                            enemies[index][0] = 0;
                            break;
                        case 23:
                            playSound(2, 3, 1);
                            if (bombs < 3) {
                                bombs++;
                            } else {
                                score += 200;
                            }
                            enemies[index][0] = 0;
                            break;
                    }
                }
            }
        }
        for (int index = 0; index < enemyShots.length && enemyShots[index][0] != 2; index++) {
            if (enemyShots[index][0] == 1) {
                // Bullets (31 and 32) cost armor or the life like enemy bodies and are always
                // consumed on contact, with a flash.
                if (abs(enemyShots[index][3] - player.x) < enemyShots[index][7] + player.hitWidth && abs(enemyShots[index][4] - player.y) < enemyShots[index][8] + player.hitHeight) {
                    switch (enemyShots[index][1]) {
                        case 31:
                        case 32:
                            graphics.drawImage(images[24], enemyShots[index][3], enemyShots[index][4], Graphics.HCENTER | Graphics.VCENTER);
                            if (!shieldActive) {
                                if (player.armor >= 2) {
                                    player.armor--;
                                    if (player.armor == 1) {
                                        buildPlayerFrames(0);
                                    }
                                } else {
                                    onPlayerHit();
                                }
                            }
                            enemyShots[index][0] = 0;
                            break;
                        // A beam (33) ignores armor and destroys the ship unless a shield is up.
                        case 33:
                            if (!shieldActive) {
                                onPlayerHit();
                            }
                            enemyShots[index][0] = 0;
                            break;
                    }
                }
                // A beam shot is tested once, at the position it was created this frame, and is
                // then removed whether or not it hit. Its 128-pixel half height makes that one
                // test cover the column.
                if (enemyShots[index][1] == 33) {
                    enemyShots[index][0] = 0;
                }
            }
        }
        // Warning window: around tick 1500 (1476..1524) on stages without a boss, or around
        // bossTime (1771..1829) on stages 4 and 8, with images[101] blinking every other frame.
        // Stages 3 and 7 then make every kill that reaches the drop roll leave a pickup
        // (dropChance 150), and stages 2 and 6 double the scroll speed.
        if (abs(tick - bossTime + 300) < 25 && level % 4 != 0 || level % 4 == 0 && abs(tick - bossTime) < 30) {
            if (tick % 2 == 0) {
                graphics.drawImage(images[101], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
            }
            if (level % 4 == 3) {
                dropChance = 150;
            }
            if (level % 4 == 2) {
                scrollSpeed = 2;
            }
        }
        // At bossTime, levels 1-3 and 5-7 go to stage clear, and levels 4 and 8 start their boss.
        // A death pending then holds this back until it has been processed.
        if (tick >= bossTime && state == 9) {
            if (level % 4 != 0) {
                playSound(3, 5, 1);
                // The scroll speed and enemy shots are reset for the clear sequence.
                scrollSpeed = 1;
                clearSlots(enemyShots);
                state = 10;
                // Input is off for the clear sequence, so keyHeld is cleared here; keyReleased
                // would ignore the release.
                inputEnabled = false;
                keyHeld = false;
            } else if (level == 4) {
                state = 11;
                // The boss setups replace the whole enemy table, so wave enemies still on screen
                // vanish.
                setupFirstBoss();
            } else {
                state = 12;
                setupFinalBoss();
            }
        }
        // A fight is won when every part slot is out of hit points. The body then becomes scenery
        // (type 24), sinking one pixel a frame with the camera while stage clear plays.
        if ((state == 11 || state == 12) && allEnemiesDead()) {
            clearSlots(enemyShots);
            spawnBossExplosion();
            enemies[0][1] = 24;
            enemies[0][6] = 1;
            state = 10;
            inputEnabled = false;
            keyHeld = false;
        }
    }

    /**
     * Destroys the ship. It adds a large type-30 blast at the ship, which also damages enemies it
     * overlaps, raises dropChance by 20, and scatters gunLevel + bombs temporary type-100 rows
     * within 14 pixels. killEnemy has no score case for type 100, so each row only takes the drop
     * roll and becomes a pickup or is freed. Then it starts the 12-frame death countdown and
     * clears armor, bombs, fire and any bomb effect.
     */
    public void onPlayerHit() {
        graphics.drawImage(images[24], player.x, player.y, Graphics.HCENTER | Graphics.VCENTER);
        int slot = findFreeSlot(playerShots);
        playerShots[slot][0] = 1;
        playerShots[slot][1] = 30;
        playerShots[slot][2] = 26;
        playerShots[slot][3] = player.x;
        playerShots[slot][4] = player.y;
        playerShots[slot][6] = 2;
        playerShots[slot][7] = 10;
        playerShots[slot][8] = 15;
        dropChance += 20;
        // Example: gun level 2 and one bomb give three drop rolls at the raised dropChance.
        for (int index = 0; index < player.gunLevel + bombs; index++) {
            int spawn = findFreeSlot(enemies);
            enemies[spawn][0] = 1;
            enemies[spawn][1] = 100;
            enemies[spawn][3] = player.x + random.nextInt() % 15;
            enemies[spawn][4] = player.y + random.nextInt() % 15;
            killEnemy(enemies[spawn]);
        }
        player.armor = 0;
        deathTimer = 12;
        playSound(2, 2, 1);
        vibrate();
        specialActive = false;
        bombs = 0;
        player.fireInterval = 0;
    }

    /**
     * Places the ship at (64, 110) with 25 frames of shield and the shield frames. For an existing
     * ship outside the launch state, it restores armor 1, one bomb and the base gun only after a
     * death (armor 0), so stage changes keep upgrades. On first creation or during launch, it also
     * sets the 8 by 7 hit box and maxSpeed 4, or 6 for ship 1.
     */
    public void resetPlayer() {
        if (player != null && state != 24) {
            if (player.armor == 0) {
                player.armor = 1;
                bombs = 1;
                player.gunLevel = 1;
                switch (shipType) {
                    case 0:
                        player.gunLevel = 2;
                        break;
                    // Ship 2 comes back with six points of armor and ship 0 with gun level 2.
                    case 2:
                        player.armor = 6;
                        break;
                }
            }
        } else {
            if (player == null) {
                player = new Player((byte) 1);
            }
            player.hitWidth = 8;
            player.hitHeight = 7;
            player.maxSpeed = 4;
            player.armor = 1;
            player.gunLevel = 1;
            bombs = 1;
            switch (shipType) {
                case 0:
                    player.gunLevel = 2;
                    break;
                case 1:
                    player.gunLevel = 1;
                    player.maxSpeed = 6;
                    break;
                case 2:
                    player.gunLevel = 1;
                    player.armor = 6;
                    break;
            }
        }
        shieldActive = true;
        shieldTimer = 25;
        player.x = 64;
        player.y = 110;
        player.fireCounter = 0;
        buildPlayerFrames(2);
        player.sprite = playerFrames[0];
    }

    /**
     * Spawns one row of the wave table: count enemies of one type, the i-th taking two-digit group
     * i, from the right, of the x and y fields. x is (digit - 2) * 16 and y is (digit - 1) * 16.
     * Example: x field 40608 with count 3 gives digits 8, 6 and 4, so x 96, 64 and 32, and y field
     * 0 puts each at y -16.
     */
    public void spawnWave(int wave) {
        for (int spawn = 0; spawn < waves[wave][2]; spawn++) {
            int slot = findFreeSlot(enemies);
            enemies[slot][0] = 1;
            enemies[slot][1] = waves[wave][1];
            enemies[slot][3] = (getDigit(waves[wave][3], spawn) - 2) * 16;
            enemies[slot][4] = (getDigit(waves[wave][4], spawn) - 1) * 16;
            enemies[slot][5] = waves[wave][5];
            enemies[slot][6] = waves[wave][6];
            // initEnemyType reads the type just stored and sets image, hit points and hit box.
            initEnemyType(enemies[slot]);
            enemies[slot][8] = waves[wave][7];
            // Intervals from 31 to 999 are shortened by powerLevel. 1000 and negative values keep
            // their special meanings in updateEnemyAi.
            if (waves[wave][7] < 1000 && waves[wave][7] > 30) {
                enemies[slot][8] -= powerLevel;
            }
            // The first shot or turn comes after 20 frames of movement.
            enemies[slot][9] = 20;
        }
    }

    /**
     * Adds the next scheduled scenery sprite and loads the tick of the following entry. Example:
     * the first entry 7704820 is due at tick 77 and gives image 20 (code % 100) at x 48 (code /
     * 100 % 1000) and y -21, falling at the scroll speed. After the last entry, spawnIndex equals
     * the length and nextSpawnTick keeps its last value.
     */
    public void spawnScheduledEnemy() {
        int code = spawnTimes[spawnIndex];
        int slot = findFreeSlot(enemies);
        enemies[slot][0] = 1;
        enemies[slot][1] = 24;
        enemies[slot][2] = code % 100;
        enemies[slot][3] = code / 100 % 1000;
        enemies[slot][4] = -21;
        enemies[slot][5] = 0;
        enemies[slot][6] = scrollSpeed;
        spawnIndex++;
        if (spawnIndex >= spawnTimes.length) {
            return;
        }
        nextSpawnTick = spawnTimes[spawnIndex] / 100000;
    }

    /**
     * Lays out the stage 4 boss. Slot 0 is the body (type 10, image 66, no hit points, no fire) at
     * the camera origin, which starts at (64, -60) and sinks one pixel a frame. Slot 1 is a beam
     * gun (type 9), slots 2 and 3 hidden spread guns (type 12), and slots 4 and 5 aimed guns (type
     * 11), all relative to the body. Each [8] and [9] pair is a part's fire interval and first
     * countdown.
     */
    public void setupFirstBoss() {
        clearSlots(enemies);
        enemies[0][0] = 1;
        enemies[0][1] = 10;
        enemies[0][2] = 66;
        enemies[0][3] = 0;
        cameraX = 64;
        enemies[0][4] = 0;
        cameraY = -60;
        enemies[0][5] = 0;
        enemies[0][6] = 1;
        enemies[0][7] = 0;
        enemies[0][8] = -1;
        enemies[0][9] = -1;
        enemies[1][0] = 1;
        enemies[1][1] = 9;
        enemies[1][3] = -1;
        enemies[1][4] = 20;
        enemies[1][5] = 0;
        enemies[1][6] = 0;
        initEnemyType(enemies[1]);
        enemies[1][8] = 80;
        enemies[1][9] = 150;
        for (int index = 2; index < 4; index++) {
            enemies[index][0] = 1;
            enemies[index][1] = 12;
            // index + 2 fills slots 4 and 5 in the same pass. The x values are -23 and 20 for the
            // spread guns and -17 and 15 for the aimed guns.
            enemies[index][3] = (index - 2) * 43 - 23;
            enemies[index][4] = -14;
            enemies[index][5] = 0;
            enemies[index][6] = 0;
            initEnemyType(enemies[index]);
            enemies[index][8] = 60;
            enemies[index][9] = 30;
            enemies[index + 2][0] = 1;
            enemies[index + 2][1] = 11;
            enemies[index + 2][3] = 32 * index - 81;
            enemies[index + 2][4] = 4;
            enemies[index + 2][5] = 0;
            enemies[index + 2][6] = 0;
            initEnemyType(enemies[index + 2]);
            enemies[index + 2][8] = 40;
            enemies[index + 2][9] = 10;
        }
        // Two scenery sprites after the parts, like the ones spawnEscorts adds later.
        for (int index = 0; index < 2; index++) {
            int slot = findFreeSlot(enemies);
            enemies[slot][0] = 1;
            enemies[slot][1] = 24;
            enemies[slot][2] = 16;
            enemies[slot][3] = 49 + index * 35;
            enemies[slot][4] = -8;
            enemies[slot][5] = 0;
            enemies[slot][6] = 1;
        }
    }

    /**
     * Lays out the stage 8 boss with seven parts and no escorts. Slot 0 is the body with image 67,
     * slot 1 a beam gun, slots 2 and 3 aimed guns of type 7 with images 43 and 44, slots 4 and 5
     * aimed guns of type 11, and slot 6 a seven-shot fan of type 8. allEnemiesDead counts slot 6
     * only at stage 8.
     */
    public void setupFinalBoss() {
        clearSlots(enemies);
        enemies[0][0] = 1;
        enemies[0][1] = 10;
        enemies[0][2] = 67;
        enemies[0][3] = 0;
        cameraX = 64;
        enemies[0][4] = 0;
        cameraY = -60;
        enemies[0][5] = 0;
        enemies[0][6] = 1;
        enemies[0][7] = 0;
        enemies[0][8] = -1;
        enemies[0][9] = -1;
        enemies[1][0] = 1;
        enemies[1][1] = 9;
        enemies[1][3] = 0;
        enemies[1][4] = -10;
        enemies[1][5] = 0;
        enemies[1][6] = 0;
        initEnemyType(enemies[1]);
        enemies[1][8] = 80;
        enemies[1][9] = 100;
        for (int index = 2; index < 4; index++) {
            enemies[index][0] = 1;
            enemies[index][1] = 7;
            enemies[index][2] = 41 + index;
            enemies[index][3] = -50 + (index - 2) * 98;
            enemies[index][4] = 5;
            enemies[index][5] = 0;
            enemies[index][6] = 0;
            initEnemyType(enemies[index]);
            enemies[index][8] = 50;
            enemies[index][9] = 30;
            enemies[index + 2][0] = 1;
            enemies[index + 2][1] = 11;
            enemies[index + 2][3] = -27 + (index - 2) * 53;
            enemies[index + 2][4] = 27;
            enemies[index + 2][5] = 0;
            enemies[index + 2][6] = 2;
            initEnemyType(enemies[index + 2]);
            enemies[index + 2][8] = 40;
            enemies[index + 2][9] = 10;
        }
        enemies[6][0] = 1;
        enemies[6][1] = 8;
        enemies[6][3] = 0;
        enemies[6][4] = 20;
        enemies[6][5] = 0;
        enemies[6][6] = 0;
        initEnemyType(enemies[6]);
        enemies[6][8] = 70;
        enemies[6][9] = 70;
    }

    /**
     * Starts the ship's bomb after clearing all enemy shots. Ship 0 gets a 30-frame shield and,
     * through updatePlayer and firePlayerShot, one fast type-34 shot per frame in place of normal
     * fire. Ship 1 throws a first carpet of blasts over 12 frames. Ship 2 restores armor 6 and its
     * armored frames for 40 frames of stopped enemies and scroll.
     */
    public void onBombUsed() {
        clearSlots(enemyShots);
        switch (shipType) {
            case 0:
                shieldActive = true;
                shieldTimer = 30;
                break;
            case 1:
                specialTimer = 12;
                spawnBombBlasts();
                break;
            case 2:
                player.armor = 6;
                specialTimer = 40;
                buildPlayerFrames(2);
                break;
        }
    }

    /**
     * Adds 2 + specialTimer / 2 small blasts as type-30 player shots with 7 by 7 hit boxes, so
     * they damage what they touch. x spreads over 64 ± 49 and y lies within 14 of specialTimer *
     * 8. At 12 that gives 8 blasts near y 96. As updatePlayer counts down, each call places fewer
     * blasts higher up, down to 3 blasts near y 24 at timer 3.
     */
    public void spawnBombBlasts() {
        for (int index = 0; index < 2 + specialTimer / 2; index++) {
            int slot = findFreeSlot(playerShots);
            playerShots[slot][0] = 1;
            playerShots[slot][1] = 30;
            playerShots[slot][2] = 24;
            playerShots[slot][3] = random.nextInt() % 50 + 64;
            playerShots[slot][4] = random.nextInt() % 15 + specialTimer * 8;
            playerShots[slot][5] = 0;
            playerShots[slot][6] = 1;
            playerShots[slot][7] = 7;
            playerShots[slot][8] = 7;
        }
    }

    /**
     * Creates the shots for one enemy according to its type. Boss part positions are relative to
     * the camera, so their shots add cameraX and cameraY to start in screen space. Types without a
     * case, such as 13, create nothing. Aimed shots start with both components at enemyShotSpeed,
     * and aimBullet then points them.
     */
    public void fireEnemyBullets(int[] enemy) {
        switch (enemy[1]) {
            case 2:
            case 4:
            case 5:
            case 6:
                // Types 2, 4, 5 and 6 skip the shot when the angle is too flat or steep, and
                // checkLineOfFire makes them retry 5 frames later.
                if (!checkLineOfFire(enemy, player.x, player.y)) {
                    return;
                }
                int slot = findFreeSlot(enemyShots);
                enemyShots[slot][0] = 1;
                enemyShots[slot][1] = 31;
                enemyShots[slot][3] = enemy[3];
                enemyShots[slot][4] = enemy[4] + 7;
                enemyShots[slot][5] = enemyShotSpeed;
                enemyShots[slot][6] = enemyShotSpeed;
                initEnemyType(enemyShots[slot]);
                aimBullet(enemyShots[slot], player.x, player.y);
                break;
            case 3:
                // Type 3 fires a three-shot volley from its own position.
                fireAimedVolley(enemy[3], enemy[4]);
                break;
            case 7:
                slot = findFreeSlot(enemyShots);
                enemyShots[slot][0] = 1;
                enemyShots[slot][1] = 32;
                enemyShots[slot][3] = cameraX + enemy[3];
                enemyShots[slot][4] = cameraY + enemy[4] + 19;
                enemyShots[slot][5] = enemyShotSpeed;
                enemyShots[slot][6] = enemyShotSpeed;
                initEnemyType(enemyShots[slot]);
                aimBullet(enemyShots[slot], player.x, player.y);
                break;
            case 8:
                for (int index = 0; index < 7; index++) {
                    slot = findFreeSlot(enemyShots);
                    enemyShots[slot][0] = 1;
                    enemyShots[slot][1] = 31;
                    enemyShots[slot][3] = cameraX + enemy[3] + (-3 + index) * 5;
                    enemyShots[slot][4] = cameraY + enemy[4] + 5;
                    enemyShots[slot][5] = enemyShotSpeed;
                    enemyShots[slot][6] = enemyShotSpeed;
                    initEnemyType(enemyShots[slot]);
                    // Fan of seven: shot i starts (i - 3) * 5 pixels across and aims at a point (i
                    // - 3) * 10 across and 10 below itself. Example at speed 3: the outer shot, i
                    // 0, gets velocity (-3, 1) and the middle one (0, 3).
                    aimBullet(enemyShots[slot], enemyShots[slot][3] + (-3 + index) * 10, enemyShots[slot][4] + 10);
                }
                break;
            case 9:
                slot = findFreeSlot(enemyShots);
                enemyShots[slot][0] = 1;
                enemyShots[slot][1] = 33;
                enemyShots[slot][3] = cameraX + enemy[3];
                enemyShots[slot][4] = cameraY + enemy[4];
                // The speed here never matters, because checkCollisions removes the beam on the
                // frame it is made. initEnemyType gives it a column-shaped hit box.
                enemyShots[slot][5] = enemyShotSpeed - 1;
                enemyShots[slot][6] = enemyShotSpeed - 1;
                initEnemyType(enemyShots[slot]);
                break;
            case 11:
                slot = findFreeSlot(enemyShots);
                enemyShots[slot][0] = 1;
                enemyShots[slot][1] = 31;
                enemyShots[slot][3] = cameraX + enemy[3];
                enemyShots[slot][4] = cameraY + enemy[4] + 3;
                enemyShots[slot][5] = enemyShotSpeed;
                enemyShots[slot][6] = enemyShotSpeed;
                initEnemyType(enemyShots[slot]);
                aimBullet(enemyShots[slot], player.x, player.y);
                break;
            case 12:
                for (int index = 0; index < 3; index++) {
                    slot = findFreeSlot(enemyShots);
                    enemyShots[slot][0] = 1;
                    enemyShots[slot][1] = 31;
                    enemyShots[slot][3] = cameraX + enemy[3] + (-1 + index) * 10;
                    enemyShots[slot][4] = cameraY + enemy[4] + 5;
                    enemyShots[slot][5] = enemyShotSpeed;
                    enemyShots[slot][6] = enemyShotSpeed;
                    initEnemyType(enemyShots[slot]);
                    // Three shots 10 pixels apart, each aimed 10 across and 10 down from itself,
                    // so they leave at 45 degrees left, straight down, and 45 degrees right.
                    aimBullet(enemyShots[slot], enemyShots[slot][3] + (-1 + index) * 10, enemyShots[slot][4] + 10);
                }
                break;
        }
    }

    /**
     * Fires three bullets from (x, y + 5). They are normally 10 pixels apart, with the left and
     * right ones fanned at 45 degrees; for example, the left one gets (-3, 3) at speed 3. On stage
     * 2, in the last 300 ticks before bossTime, they are 30 pixels apart and fall straight down.
     */
    public void fireAimedVolley(int x, int y) {
        for (int index = 0; index < 3; index++) {
            int slot = findFreeSlot(enemyShots);
            enemyShots[slot][0] = 1;
            enemyShots[slot][1] = 31;
            enemyShots[slot][4] = y + 5;
            enemyShots[slot][5] = 0;
            enemyShots[slot][6] = enemyShotSpeed;
            initEnemyType(enemyShots[slot]);
            if (level == 2 && tick > bossTime - 300) {
                enemyShots[slot][3] = x + (-1 + index) * 30;
            } else {
                enemyShots[slot][3] = x + (-1 + index) * 10;
                aimBullet(enemyShots[slot], enemyShots[slot][3] + (-1 + index) * 10, enemyShots[slot][4] + 10);
            }
        }
    }

    /**
     * Per-frame behaviour by type, driven by the fire countdown [9], which the movement code
     * decrements, and the interval [8]. When the countdown reaches 0 the interval reloads it and
     * the enemy acts. This also steers type 3 and the boss body, animates the beam gun and blinks
     * pickups.
     */
    public void updateEnemyAi() {
        for (int index = 0; index < enemies.length && enemies[index][0] != 2; index++) {
            if (enemies[index][0] == 1) {
                switch (enemies[index][1]) {
                    case 2:
                    case 4:
                    case 13:
                        // For types 2, 4 and 13, an interval of 1000 means turn toward the player
                        // once instead of firing, and a negative one means never act. The
                        // countdown then keeps going negative and never reaches 0 again.
                        if (enemies[index][9] == 0) {
                            if (enemies[index][8] == 1000) {
                                // aimBullet on the enemy row itself turns its own velocity toward
                                // the player, keeping its current top speed.
                                aimBullet(enemies[index], player.x, player.y);
                                enemies[index][8] = -1;
                            } else if (enemies[index][8] > -1) {
                                enemies[index][9] = enemies[index][8];
                                fireEnemyBullets(enemies[index]);
                            }
                        }
                        break;
                    case 3:
                        // Type 3 fires on every reload. With a negative interval the reload puts
                        // the countdown below 0, so it fires only once. The same holds for the
                        // types at 1994.
                        if (enemies[index][9] == 0) {
                            enemies[index][9] = enemies[index][8];
                            fireEnemyBullets(enemies[index]);
                        }
                        // Type 3 patrols. Below y 40 it re-aims each frame toward y 6 at speed 1,
                        // and above y 6 toward y 50 at speed 2, picking x 20 or 100 from its own
                        // x. Example: at (64, 41) it aims at (100, 6); dx 36 and dy -35 give (1,
                        // 0), because the integer aim drops the smaller component.
                        if (enemies[index][4] > 40) {
                            enemies[index][5] = 0;
                            enemies[index][6] = 1;
                            aimBullet(enemies[index], enemies[index][3] > 100 ? 20 : 100, 6);
                        } else if (enemies[index][4] < 6) {
                            enemies[index][5] = 0;
                            enemies[index][6] = 2;
                            aimBullet(enemies[index], enemies[index][3] < 20 ? 100 : 20, 50);
                        }
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 11:
                    case 12:
                        if (enemies[index][9] == 0) {
                            enemies[index][9] = enemies[index][8];
                            fireEnemyBullets(enemies[index]);
                        }
                        break;
                    case 9:
                        graphics.translate(cameraX, cameraY);
                        // The beam gun cycles on its countdown: from 19 to 11 a charging glow
                        // alternates images[29] and [30], from 10 to 1 a beam shot is fired each
                        // frame with the muzzle drawn and, on even counts, the strip images[91]
                        // below it, and at 0 the interval reloads it. Drawing is translated by the
                        // camera because the gun's position is camera-relative.
                        if (enemies[index][9] == 0) {
                            enemies[index][9] = enemies[index][8];
                        } else if (enemies[index][9] <= 10 && enemies[index][9] > 0) {
                            fireEnemyBullets(enemies[index]);
                            graphics.drawImage(images[30], enemies[index][3], enemies[index][4] + 8, Graphics.HCENTER | Graphics.VCENTER);
                            if (enemies[index][9] % 2 == 0) {
                                graphics.drawImage(images[91], enemies[index][3], enemies[index][4] + 14, Graphics.TOP | Graphics.HCENTER);
                            }
                        } else if (enemies[index][9] < 20 && enemies[index][9] > 10) {
                            if (enemies[index][9] % 3 == 0) {
                                graphics.drawImage(images[30], enemies[index][3], enemies[index][4] + 8, Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                graphics.drawImage(images[29], enemies[index][3], enemies[index][4] + 8, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                        graphics.translate(-cameraX, -cameraY);
                        break;
                    case 10:
                        // The boss body sets the camera velocity. Stage 4 bobs between camera y 10
                        // and 50, falling 1 and rising 2 pixels a frame. Stage 8 bounces between
                        // 10 and 40 and, at each turn, also drifts 1 pixel a frame back toward x
                        // 64.
                        if (level == 4) {
                            if (cameraY > 50) {
                                enemies[index][6] = -2;
                            } else if (cameraY < 10) {
                                enemies[index][6] = 1;
                            }
                        } else if (cameraY > 40) {
                            enemies[index][6] = -2;
                            if (cameraX > 64) {
                                enemies[index][5] = -1;
                            } else {
                                enemies[index][5] = 1;
                            }
                        } else if (cameraY < 10) {
                            enemies[index][6] = 1;
                            if (cameraX > 64) {
                                enemies[index][5] = -1;
                            } else {
                                enemies[index][5] = 1;
                            }
                        }
                        break;
                    case 20:
                    case 21:
                    case 23:
                        // Pickups 20, 21 and 23 blink by switching their image index between n and
                        // n + 40; for example, 8 and 48. Pickup 22 does not blink.
                        enemies[index][2] += enemies[index][2] < 20 ? 40 : -40;
                        break;
                }
            }
        }
    }

    // Points the object's velocity at the target, keeping its largest speed component
    public void aimBullet(int[] enemy, int targetX, int targetY) {
        // The axis with the larger distance gets the full speed, signed toward the target. The
        // other gets its distance divided by (major distance / speed), truncated.
        int dx = targetX - enemy[3];
        int dy = targetY - enemy[4];
        // A target straight along one axis gets the whole speed on that axis.
        if (dx == 0) {
            enemy[6] = max(abs(enemy[5]), abs(enemy[6]));
            enemy[5] = 0;
            return;
        }
        if (dy == 0) {
            enemy[5] = max(abs(enemy[5]), abs(enemy[6]));
            enemy[6] = 0;
            return;
        }
        // Example: from (64, 20) at speed 3 toward (100, 50), dx is 36 and dy is 30, so x gets 3
        // and y gets 30 / max(1, 36 / 3) = 30 / 12 = 2.
        if (dx * dx - dy * dy > 0) {
            enemy[5] = max(abs(enemy[5]), abs(enemy[6])) * (dx / abs(dx));
            enemy[6] = dy / max(1, abs(dx / enemy[5]));
        } else {
            enemy[6] = max(abs(enemy[5]), abs(enemy[6])) * (dy / abs(dy));
            enemy[5] = dx / max(1, abs(dy / enemy[6]));
        }
    }

    /**
     * Refuses shots at a target almost along an axis but more than 7 pixels off it, where
     * aimBullet's truncation would give the minor component 0, and sets the countdown to 5 so the
     * enemy tries again. Example: dx 90 and dy 8 give 90 / 8 = 11 > 10, so the shot is refused;
     * aimBullet at speed 3 would have given (3, 8 / 30 = 0). A target exactly on an axis is always
     * allowed.
     */
    public boolean checkLineOfFire(int[] enemy, int targetX, int targetY) {
        boolean clear = true;
        int dx = targetX - enemy[3];
        int dy = targetY - enemy[4];
        if (dy * dx == 0) {
            return true;
        }
        if (abs(dx / dy) > 10 && abs(dy) > 7 || abs(dy / dx) > 10 && abs(dx) > 7) {
            enemy[9] = 5;
            clear = false;
        }
        return clear;
    }

    /**
     * Per-frame ship logic. It alternates the two frames, fires by gun level when auto fire is on
     * and the fire counter is 0 (ship 0 skips this during its bomb), advances the counter, runs
     * the bomb and shield timers, and moves in the held key's direction at a speed that grows by 1
     * a frame up to maxSpeed.
     */
    public void updatePlayer() {
        player.sprite = player.sprite.equals(playerFrames[0]) ? playerFrames[1] : playerFrames[0];
        if (player.fireInterval > 0 && player.fireCounter == 0 && (!specialActive || shipType != 0)) {
            // Gun levels 1 to 4 fire one to four shots in fixed patterns; from level 3 the centre
            // shots start 3 pixels higher than the side ones.
            switch (player.gunLevel) {
                case 1:
                    firePlayerShot(player.x, player.y - 5);
                    break;
                case 2:
                    firePlayerShot(player.x - 2, player.y - 5);
                    firePlayerShot(player.x + 2, player.y - 5);
                    break;
                case 3:
                    firePlayerShot(player.x, player.y - 8);
                    firePlayerShot(player.x - 4, player.y - 3);
                    firePlayerShot(player.x + 4, player.y - 3);
                    break;
                case 4:
                    firePlayerShot(player.x - 2, player.y - 8);
                    firePlayerShot(player.x + 2, player.y - 8);
                    firePlayerShot(player.x - 4, player.y - 3);
                    firePlayerShot(player.x + 4, player.y - 3);
                    break;
            }
        }
        player.fireCounter++;
        // Example: ship 1 fires when the counter is 0 out of 0..3, every fourth frame, and ships 0
        // and 2 every fifth frame.
        player.fireCounter = player.fireCounter % (5 - this.shipType % 2);
        if (specialActive) {
            // During ship 0's bomb a bomb shot leaves every frame, replacing the normal pattern.
            if (shipType == 0) {
                firePlayerShot(player.x, player.y - 5);
            }
            specialTimer--;
            // Ship 1 adds a new carpet on each frame while the timer is still above 2.
            if (specialTimer > 2 && shipType == 1) {
                spawnBombBlasts();
            }
            if (specialTimer == 0) {
                specialActive = false;
            }
        }
        if (shieldTimer > 0) {
            shieldTimer--;
            if (shieldTimer == 0) {
                shieldActive = false;
                // Ship 2 keeps its armored look after the shield, since buildPlayerFrames(2) is
                // chosen unless its armor is down to 1.
                buildPlayerFrames(shipType);
            }
        }
        // keyPressed already moved the ship one pixel. From the next frame the speed climbs 2, 3,
        // 4 (up to 6 for ship 1) until keyReleased resets it to 1.
        if (keyHeld) {
            if (player.speed < player.maxSpeed) {
                player.speed++;
            }
            switch (lastKey) {
                case -4:
                case KEY_NUM6:
                    player.x += player.speed;
                    break;
                case -3:
                case KEY_NUM4:
                    player.x -= player.speed;
                    break;
                case -2:
                case KEY_NUM8:
                    player.y += player.speed;
                    break;
                case -1:
                case KEY_NUM2:
                    player.y -= player.speed;
                    break;
            }
            clampPlayer();
        }
    }

    /**
     * Claims a player shot row at (x, y). During ship 0's bomb the shot is type 34 (2 damage) with
     * image 4, speed 9 and a 3 by 2 box; otherwise it is type 30 with image 90, playerShotSpeed
     * and a 1 by 3 box. Holding up adds speed / 2 - 1 to the rise, so speed 4 adds 1, and holding
     * down starts the shot lower by the ship's speed.
     */
    public void firePlayerShot(int x, int y) {
        int slot = findFreeSlot(playerShots);
        playerShots[slot][0] = 1;
        playerShots[slot][1] = 30;
        playerShots[slot][3] = x;
        playerShots[slot][4] = y;
        playerShots[slot][5] = 0;
        if (specialActive && shipType == 0) {
            playerShots[slot][2] = 4;
            playerShots[slot][6] = 9;
            playerShots[slot][1] = 34;
            playerShots[slot][7] = 3;
            playerShots[slot][8] = 2;
            if (lastKey == -1) {
                playerShots[slot][6] += player.speed / 2 - 1;
            } else if (lastKey == -2) {
                playerShots[slot][4] += player.speed;
            }
        } else {
            playerShots[slot][7] = 1;
            playerShots[slot][8] = 3;
            playerShots[slot][2] = 90;
            playerShots[slot][6] = playerShotSpeed;
            if (lastKey == -1) {
                playerShots[slot][6] += player.speed / 2 - 1;
            } else if (lastKey == -2) {
                playerShots[slot][4] += player.speed;
            }
        }
    }

    /**
     * Tests the hit points of the boss part slots only: 0..5, or 0..6 at stage 8. The body and
     * hidden guns start at 0, destroyed parts keep their spent points, and wave enemies beyond
     * these slots do not count.
     */
    public boolean allEnemiesDead() {
        int count = 6;
        boolean clear = true;
        if (level == 8) {
            count++;
        }
        for (int index = 0; index < count; index++) {
            if (enemies[index][7] > 0) {
                clear = false;
            }
        }
        return clear;
    }

    /**
     * Adds a large blast at a random point within 49 pixels across and 29 up or down of the camera
     * origin, rising 2 pixels a frame, and plays a priority-3 effect.
     */
    public void spawnBossExplosion() {
        int slot = findFreeSlot(playerShots);
        playSound(3, 6, 1);
        playerShots[slot][0] = 1;
        playerShots[slot][1] = 30;
        playerShots[slot][2] = 26;
        playerShots[slot][3] = cameraX + random.nextInt() % 50;
        playerShots[slot][4] = cameraY + random.nextInt() % 30;
        playerShots[slot][5] = 0;
        playerShots[slot][6] = 2;
    }

    /**
     * Entry point from the MIDlet. It begins at the company splash (1000), shows the canvas, loads
     * the scores and starts the frame loop thread.
     */
    public synchronized void start() {
        this.gameThread = new Thread(this);
        this.state = 1000;
        this.display.setCurrent(this);
        this.loadScores();
        this.gameThread.start();
    }

    /**
     * Begins a new game at stage 1 when the launch animation ends. It frees the menu images, makes
     * fresh slot tables, resets score and lives, and enters the stage intro. The state must be 20
     * before loadStageImages, which then loads the first stage's tiles, banners and pause images.
     */
    public void startGame() {
        images[68] = null;
        images[93] = null;
        images[94] = null;
        images[95] = null;
        images[96] = null;
        images[98] = null;
        images[112] = null;
        images[113] = null;
        images[114] = null;
        System.gc();
        // Auto fire starts off.
        player.fireInterval = 0;
        // 35 player shot rows, 40 enemy shot rows and 40 enemy rows. resetStage clears them,
        // laying end markers on rows 10, 20 and 30.
        playerShots = new int[35][9];
        enemyShots = new int[40][9];
        enemies = new int[40][12];
        level = 1;
        continues = 0;
        lives = 3;
        score = 0;
        scoreBase = 0;
        nextLifeScore = 20000;
        // Each stage adds 2, so a new game goes back to the base the options set: 0 or 25.
        powerLevel = powerLevel < 25 ? 0 : 25;
        // Shot sprites of the first stage set, which resetStage swaps at level 5.
        images[89] = images[33];
        images[90] = images[47];
        // A game left from the pause menu may have had a bomb or a lost life still running.
        specialActive = false;
        deathTimer = 0;
        // Play keeps the frame loop running every slot.
        repaintNeeded = true;
        state = 20;
        loadStageImages();
        transitionOffset = 2;
        loadBackground();
        resetStage();
    }

    /**
     * Sets menuCount for the current state and puts the cursor on entry 0: 5 for the main menu, 2
     * for the two-choice screens, storyLines.length - 8 for the story, and 3 otherwise, which
     * covers the score letters and the pause menu's base count. Call it after the state, and
     * storyLines, are set.
     */
    public void resetMenu() {
        switch (state) {
            case 2:
                menuCount = 5;
                menuIndex = 0;
                break;
            case 3:
            case 6:
            case 25:
                menuCount = 2;
                menuIndex = 0;
                break;
            case 5:
                menuCount = storyLines.length - 8;
                menuIndex = 0;
                break;
            default:
                menuCount = 3;
                menuIndex = 0;
                break;
        }
    }

    /**
     * Prepares the current stage. On reaching stage 5 it switches the map and shot sprites and
     * loads the scenery schedule, and from stage 5 on it restarts that schedule. It resets tick,
     * waves, bossTime and dropChance, enables input, raises powerLevel, builds the stage label
     * images[92], clears all slot tables and respawns the ship.
     */
    public void resetStage() {
        scoreBase = score;
        scrollIndex = 4;
        if (level == 5) {
            loadBackground();
            images[89] = images[32];
            images[90] = images[3];
            loadSpawnTimes();
        }
        if (level > 4) {
            // The first scheduled entry, 7704820 / 100000, is due at tick 77.
            spawnIndex = 0;
            nextSpawnTick = spawnTimes[spawnIndex] / 100000;
        }
        bossTime = 1800;
        dropChance = 20;
        loadWaves();
        inputEnabled = true;
        tick = 0;
        // Example: hard mode starts at 25 and the first stage makes it 27, so a wave interval of
        // 100 fires every 73 frames.
        powerLevel += 2;
        waveIndex = 0;
        // A 13 by 6 label in transparent ARGB 0. Example: stage 6 draws images[110], images[65]
        // and images[62], the same digit image as stage 2.
        images[92] = DirectUtils.createImage(13, 6, 0);
        Graphics graphics = images[92].getGraphics();
        if (level < 5) {
            graphics.drawImage(images[109], 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(images[65], 6, 1, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(images[60 + level % 5], 10, 1, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(images[110], 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(images[65], 6, 1, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(images[60 + (level - 4) % 5], 10, 1, Graphics.TOP | Graphics.LEFT);
        }
        // Clearing also lays the end markers that the slot loops rely on.
        clearSlots(playerShots);
        clearSlots(enemyShots);
        clearSlots(enemies);
        // resetPlayer must come last, since it respawns the ship into the freshly cleared tables.
        resetPlayer();
    }

    /**
     * Returns two-decimal-digit group number power of value, counting from the right. Example:
     * getDigit(3050709, 0) is 9, power 1 gives 7, power 2 gives 5 and power 3 gives 3.
     */
    public int getDigit(int value, int power) {
        int result = value;
        for (int index = 0; index < power; index++) {
            result /= 100;
        }
        return result % 100;
    }

    /**
     * Scores a destroyed enemy and decides what its row becomes. Boss parts (types 7, 8, 9 and 11)
     * turn into invisible scenery and set fireIntervalCut. An interval of -2 fires a death volley.
     * Types 5 and 6 leave a type-22 pickup about half the time and otherwise vanish. Other types
     * roll for a pickup against dropChance.
     */
    public void killEnemy(int[] enemy) {
        switch (enemy[1]) {
            case 2:
            case 4:
            case 5:
            case 6:
                score += 100;
                // Each small kill makes the next drop slightly likelier, and type 3 raises the
                // chance by 3.
                dropChance++;
                break;
            case 3:
                score += 500;
                dropChance += 3;
                break;
            case 7:
                score += 2000;
                enemy[1] = 24;
                // Image 99 is the 1 by 1 transparent placeholder, and type 24 has no collision
                // case, so the part stays in its slot without effect.
                enemy[2] = 99;
                fireIntervalCut = 10;
                return;
            case 8:
                score += 2000;
                enemy[1] = 24;
                enemy[2] = 99;
                fireIntervalCut = 15;
                return;
            case 9:
                score += 2000;
                enemy[1] = 24;
                enemy[2] = 99;
                fireIntervalCut = 15;
                return;
            case 11:
                score += 1000;
                enemy[1] = 24;
                enemy[2] = 99;
                fireIntervalCut = 5;
                return;
        }
        if (enemy[8] == -2) {
            fireAimedVolley(enemy[3], enemy[4]);
        }
        if (enemy[1] == 5 || enemy[1] == 6) {
            // nextInt() % 2 is 0 for any even value, so about half the time.
            if (random.nextInt() % 2 == 0) {
                enemy[1] = 22;
                enemy[2] = 7;
                initEnemyType(enemy);
                enemy[5] = 0;
                enemy[6] = scrollSpeed;
            } else {
                enemy[0] = 0;
            }
            return;
        }
        // Example: at dropChance 20 about one kill in five drops. Rolls 0..9 give a life, 10..29 a
        // bomb and the rest a gun upgrade. After a drop, dropChance falls by 10 if it was above
        // 20, so 25 becomes 15.
        if (abs(random.nextInt() % 100) < dropChance) {
            int roll = abs(random.nextInt() % 100);
            if (roll < 10) {
                enemy[1] = 21;
                enemy[2] = 10;
            } else if (roll < 30) {
                enemy[1] = 23;
                enemy[2] = 9;
            } else {
                enemy[1] = 20;
                enemy[2] = 8;
            }
            // The pickup starts 2 pixels right and 8 up and falls one pixel a frame.
            enemy[3] += 2;
            enemy[4] -= 8;
            enemy[5] = 0;
            enemy[6] = 1;
            initEnemyType(enemy);
            if (dropChance > 20) {
                dropChance -= 10;
            }
        } else {
            enemy[0] = 0;
        }
    }

    /**
     * Loads images by state and stage. In menu states 2, 4 and 8 it loads the menu set if
     * images[93] has been freed. In state 20 it loads, at stage 1, the map tiles and banners (once
     * per game) and the pause and last-life images; at stage 4, the first boss image; and at stage
     * 8, the final one, each boss with a beam strip built from images[31]. Any failure is
     * swallowed and leaves the slots after it unset.
     */
    public void loadStageImages() {
        try {
            switch (state) {
                case 2:
                case 4:
                case 8:
                    if (images[93] == null) {
                        images[68] = Image.createImage("/7.png");
                        images[93] = Image.createImage("/9.png");
                        images[94] = Image.createImage("/10.png");
                        images[95] = Image.createImage("/11.png");
                        images[96] = Image.createImage("/12.png");
                        images[98] = Image.createImage("/14.png");
                        images[115] = Image.createImage("/15.png");
                        images[112] = Image.createImage("/16.png");
                        images[113] = Image.createImage("/17.png");
                        images[114] = Image.createImage("/18.png");
                    }
                    break;
                case 20:
                    if (level == 1) {
                        if (images[70] == null) {
                            int index = 70;
                            Image tiles = Image.createImage("/3.png");
                            // Cuts six 32 by 32 tiles side by side; code sub * 32000000 + 3232 is
                            // x sub * 32, y 0, 32 by 32. Tiles 0, 1, 2 and 5 also get copies
                            // rotated 90, 180 and 270 degrees, tile 3 gets none and tile 4 one at
                            // 180, filling images[70..88] in that order.
                            for (int sub = 0; sub < 6; sub++) {
                                images[index] = sliceImage(tiles, sub * 32000000 + 3232);
                                if (sub == 3) {
                                    index++;
                                    continue;
                                }
                                if (sub == 4) {
                                    images[index + 1] = Image.createImage(32, 32);
                                    DirectUtils.getDirectGraphics(images[index + 1].getGraphics()).drawImage(images[index], 0, 0, Graphics.TOP | Graphics.LEFT, 180);
                                    index += 2;
                                    continue;
                                }
                                for (int part = 1; part < 4; part++) {
                                    images[index + part] = Image.createImage(32, 32);
                                    DirectUtils.getDirectGraphics(images[index + part].getGraphics()).drawImage(images[index], 0, 0, Graphics.TOP | Graphics.LEFT, 90 * part);
                                }
                                index += 4;
                            }
                            System.gc();
                            int[] codes = {4812, 367009, 231010, 10230810, 18280503, 23230610, 29230810, 37230810, 45230910, 48030506, 54030506, 116110};
                            Image banners = Image.createImage("/6.png");
                            // Eleven banners go into images[100..110]. The twelfth code is the one
                            // drawGameComplete cuts later.
                            for (int sub = 0; sub < 11; sub++) {
                                images[100 + sub] = sliceImage(banners, codes[sub]);
                            }
                            System.gc();
                        }
                        // These are freed on game over, so they are reloaded for each new game.
                        if (images[97] == null) {
                            images[97] = Image.createImage("/13.png");
                            images[116] = Image.createImage("/19.png");
                        }
                        break;
                    }
                    if (level == 4) {
                        images[66] = Image.createImage("/4.png");
                        int width = images[31].getWidth();
                        int height = images[31].getHeight();
                        // Example: a 10-pixel segment gives 128 / 10 + 1 = 13 copies, 130 pixels,
                        // enough to fill the 128-pixel strip.
                        int rows = 128 / height + 1;
                        images[91] = Image.createImage(width, 128);
                        Graphics graphics = images[91].getGraphics();
                        for (int row = 0; row < rows; row++) {
                            graphics.drawImage(images[31], 0, height * row, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    }
                    if (level == 8) {
                        images[67] = Image.createImage("/5.png");
                        int width = images[31].getWidth();
                        int height = images[31].getHeight();
                        int rows = 128 / height + 1;
                        images[91] = Image.createImage(width, 128);
                        Graphics graphics = images[91].getGraphics();
                        for (int row = 0; row < rows; row++) {
                            graphics.drawImage(images[31], 0, height * row, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads what the menus and first stage need. It cuts 51 sprites from /1.png into images[0..50]
     * by the codes below and 15 glyphs from /2.png into images[51..65], then loads the menu set,
     * the first stage's shot sprites in [89] and [90], ship 0's base sprite, and images[99], a 1
     * by 1 image of ARGB 0 used by invisible objects.
     */
    public void loadImages() {
        Image glyphs = null;
        int[] codes = {
                14682019, 52332828, 143910306, 460309, 29311812, 5430508,
                140800808, 201107, 181261412, 181621412, 98941412, 134910814,
                700917, 551215, 58622019, 112802019, 48002016, 48172015,
                80002642, 106004240, 87421937, 111441416, 129401821, 68001010,
                132611618, 15511517, 27002131, 30432224, 56882222, 14181312,
                13311513, 133800708, 5390404, 5350404, 350511, 81891523,
                39681820, 895523, 111611616, 170891820, 167391523, 167041521,
                148762226, 148011837, 149381837, 171741713, 15070610, 12460309,
                167261412, 167621412, 98811412
        };
        try {
            Image sprites = Image.createImage("/1.png");
            for (int index = 0; index < 51; index++) {
                images[index] = sliceImage(sprites, codes[index]);
            }
            System.gc();
            glyphs = Image.createImage("/2.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int index = 0; index < 15; index++) {
            // Glyph i is 3 by 5 at x 3 * i: code i * 3000000 + 305.
            images[index + 51] = sliceImage(glyphs, index * 3000000 + 305);
        }
        System.gc();
        try {
            images[68] = Image.createImage("/7.png");
            images[93] = Image.createImage("/9.png");
            images[94] = Image.createImage("/10.png");
            images[95] = Image.createImage("/11.png");
            images[96] = Image.createImage("/12.png");
            images[98] = Image.createImage("/14.png");
            images[115] = Image.createImage("/15.png");
            images[112] = Image.createImage("/16.png");
            images[113] = Image.createImage("/17.png");
            images[114] = Image.createImage("/18.png");
        } catch (Exception e) {
        }
        // [89] is the enemy bullet image and [90] the player shot image; resetStage swaps both at
        // stage 5.
        images[89] = images[33];
        images[90] = images[47];
        playerFrames[2] = images[15];
        images[99] = DirectUtils.createImage(1, 1, 0);
    }

    // Code layout: x offset * 1000000 + y offset * 10000 + width * 100 + height
    public Image sliceImage(Image image, int code) {
        int digit0 = getDigit(code, 0);
        int digit1 = getDigit(code, 1);
        int digit2 = getDigit(code, 2);
        int shift = code / 1000000;
        // With ARGB 0 the new image starts fully transparent. Drawing the sheet at (-x, -y) puts
        // the region's corner at the origin. Example: 3000305 cuts a 3 by 5 region at x 3, y 0.
        Image sliced = DirectUtils.createImage(digit1, digit0, 0);
        sliced.getGraphics().drawImage(image, -shift, -digit2, Graphics.TOP | Graphics.LEFT);
        return sliced;
    }

    /**
     * Rebuilds playerFrames[0] and [1] from the base sprite in [2]. For 0 or 1, frame 0 is the
     * plain ship on a canvas 6 pixels taller and frame 1 adds two images[2] flames below. For 2,
     * the canvas is the size of images[1], with images[1] behind the ship in frame 0 only and
     * flames in frame 1, so the overlay blinks as the frames alternate. Ship 2 with one point of
     * armor left always gets the plain pair.
     */
    public void buildPlayerFrames(int sprite) {
        if (shipType == 2 && player.armor == 1) {
            sprite = 0;
        }
        Graphics graphics;
        switch (sprite) {
            case 0:
            case 1:
                playerFrames[0] = DirectUtils.createImage(playerFrames[2].getWidth(), playerFrames[2].getHeight() + 6, 0);
                playerFrames[0].getGraphics().drawImage(playerFrames[2], 0, 0, Graphics.TOP | Graphics.LEFT);
                playerFrames[1] = DirectUtils.createImage(playerFrames[2].getWidth(), playerFrames[2].getHeight() + 6, 0);
                graphics = playerFrames[1].getGraphics();
                graphics.drawImage(playerFrames[2], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(images[2], 7, 19, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(images[2], 12, 19, Graphics.TOP | Graphics.HCENTER);
                break;
            case 2:
                playerFrames[0] = DirectUtils.createImage(images[1].getWidth(), images[1].getHeight(), 0);
                graphics = playerFrames[0].getGraphics();
                graphics.drawImage(images[1], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(playerFrames[2], 14, 14, Graphics.HCENTER | Graphics.VCENTER);
                playerFrames[1] = DirectUtils.createImage(images[1].getWidth(), images[1].getHeight(), 0);
                graphics = playerFrames[1].getGraphics();
                graphics.drawImage(playerFrames[2], 14, 14, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(images[2], 11, 23, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(images[2], 16, 23, Graphics.TOP | Graphics.HCENTER);
                break;
        }
    }

    /**
     * Keeps the ship's centre at least its hit half size inside the 128 by 128 screen; with the 8
     * by 7 box that is x 8..120 and y 7..121.
     */
    public void clampPlayer() {
        if (player.x < player.hitWidth) {
            player.x = player.hitWidth;
        }
        if (player.x > 128 - player.hitWidth) {
            player.x = 128 - player.hitWidth;
        }
        if (player.y < player.hitHeight) {
            player.y = player.hitHeight;
        }
        if (player.y > 128 - player.hitHeight) {
            player.y = 128 - player.hitHeight;
        }
    }

    public Image getImage(int index) {
        return images[index];
    }

    /**
     * Fills image [2], hit points [7] and hit box half sizes [10] and [11] for enemy types, and
     * image plus hit box [7] and [8] for shot types 31..33. The type in [1] must already be set.
     * Types without a case, such as 24, keep whatever the row held.
     */
    public void initEnemyType(int[] enemy) {
        switch (enemy[1]) {
            case 2:
                enemy[2] = 36;
                enemy[7] = 3;
                enemy[10] = 9;
                enemy[11] = 9;
                break;
            case 3:
                enemy[2] = 37;
                enemy[7] = 70;
                // A type 3 spawned in the last 300 ticks before bossTime gets 500 hit points
                // instead of 70.
                if (tick > bossTime - 300) {
                    enemy[7] = 500;
                }
                enemy[10] = 30;
                enemy[11] = 10;
                break;
            case 4:
                enemy[2] = 38;
                enemy[7] = 3;
                enemy[10] = 8;
                enemy[11] = 8;
                break;
            case 5:
                enemy[2] = 35;
                enemy[7] = 5;
                enemy[10] = 7;
                enemy[11] = 11;
                break;
            case 6:
                enemy[2] = 39;
                enemy[7] = 5;
                enemy[10] = 9;
                enemy[11] = 10;
                break;
            case 7:
                enemy[7] = 110;
                enemy[10] = 9;
                enemy[11] = 18;
                break;
            case 8:
                enemy[2] = 45;
                enemy[7] = 150;
                enemy[10] = 8;
                enemy[11] = 6;
                break;
            case 9:
                // The beam gun and aimed gun look and last differently on the stage 4 boss and the
                // stage 8 boss.
                if (level == 4) {
                    enemy[2] = 40;
                    enemy[7] = 180;
                    enemy[10] = 8;
                    enemy[11] = 11;
                } else {
                    enemy[2] = 42;
                    enemy[7] = 150;
                    enemy[10] = 11;
                    enemy[11] = 13;
                }
                break;
            case 11:
                if (level == 4) {
                    enemy[2] = 41;
                    enemy[7] = 100;
                    enemy[10] = 8;
                    enemy[11] = 10;
                } else {
                    enemy[2] = 46;
                    enemy[7] = 100;
                    enemy[10] = 4;
                    enemy[11] = 5;
                }
                break;
            case 12:
                // Type 12 is an invisible gun: image 99, no hit points and no hit box, and it has
                // no case in the damage switch, so shots never affect it.
                enemy[2] = 99;
                enemy[7] = 0;
                enemy[10] = 0;
                enemy[11] = 0;
                break;
            case 13:
                if (random.nextInt() % 2 == 0) {
                    enemy[2] = 21;
                    enemy[10] = 7;
                    enemy[11] = 8;
                } else {
                    enemy[2] = 22;
                    enemy[10] = 9;
                    enemy[11] = 11;
                }
                // Type 13 has 1000 hit points and one of two images, chosen at random.
                enemy[7] = 1000;
                break;
            case 20:
            case 21:
            case 23:
                enemy[10] = 7;
                enemy[11] = 5;
                break;
            case 22:
                enemy[10] = 5;
                enemy[11] = 3;
                break;
            case 31:
                enemy[2] = 89;
                enemy[7] = 2;
                enemy[8] = 2;
                break;
            case 32:
                enemy[2] = 34;
                enemy[7] = 3;
                enemy[8] = 5;
                break;
            case 33:
                // A beam shot is invisible, with half width 4 and half height 128.
                enemy[2] = 99;
                enemy[7] = 4;
                enemy[8] = 128;
                break;
        }
    }

    // Every tenth row is an end marker; passing it while searching extends the active range
    public int findFreeSlot(int[][] slots) {
        // Row 0 is checked on its own because the loop starts at 1. Rows 10, 20 and 30 become 3
        // when reached and are never returned, since only rows at 0 are. Example: with rows 0..9
        // busy, a search turns row 10 into 3 and returns row 11 if it is free; loops that stop at
        // state 2 then run on to row 20. The result is -1 when no row is free.
        if (slots[0][0] == 0) {
            return 0;
        }
        for (int index = 1; index < slots.length; index++) {
            if (index % 10 == 0) {
                slots[index][0] = 3;
            }
            if (slots[index][0] == 0) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Frees every row and puts end markers (2) on rows 10, 20 and 30. Loops over the table stop at
     * the first marker, so only the rows before it are scanned until findFreeSlot passes it.
     */
    public void clearSlots(int[][] slots) {
        slots[0][0] = 0;
        for (int index = 1; index < slots.length; index++) {
            if (index % 10 == 0) {
                slots[index][0] = 2;
            } else {
                slots[index][0] = 0;
            }
        }
    }

    public int abs(int value) {
        return value > 0 ? value : -value;
    }

    public int max(int a, int b) {
        return a > b ? a : b;
    }

    /**
     * Opens the "striker" store. When opening without create fails, it creates the store with five
     * default rows: AAA with 100000, 50000, 25000, 10000 and 100. In a new record store the
     * records get IDs 1..5, which match rows 0..4.
     */
    private void openScores() {
        try {
            this.scoreStore = RecordStore.openRecordStore("striker", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.scoreStore == null) {
            try {
                this.scoreStore = RecordStore.openRecordStore("striker", true);
                this.highScores = new byte[5][7];
                int[] defaults = {100000, 50000, 25000, 10000, 100};
                for (int index = 0; index < this.highScores.length; index++) {
                    this.highScores[index][0] = 65;
                    this.highScores[index][1] = 65;
                    this.highScores[index][2] = 65;
                    this.highScores[index][3] = (byte) (defaults[index] >> 24 & 0xFF);
                    this.highScores[index][4] = (byte) (defaults[index] >> 16 & 0xFF);
                    this.highScores[index][5] = (byte) (defaults[index] >> 8 & 0xFF);
                    this.highScores[index][6] = (byte) (defaults[index] & 0xFF);
                }
                for (int index = 0; index < this.highScores.length; index++) {
                    this.scoreStore.addRecord(this.highScores[index], 0, this.highScores[index].length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves scoreStore null, so the next openScores opens the store again.
     */
    private void closeScores() {
        if (this.scoreStore == null) {
            return;
        }
        try {
            this.scoreStore.closeRecordStore();
            this.scoreStore = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads records 1..5 into rows 0..4, replacing the zeroed rows made first.
     */
    public void loadScores() {
        this.highScores = new byte[5][7];
        try {
            this.openScores();
            for (int index = 0; index < this.highScores.length; index++) {
                this.highScores[index] = this.scoreStore.getRecord(index + 1);
            }
            this.closeScores();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes rows 0..4 over records 1..5.
     */
    public void saveScores() {
        this.openScores();
        int index = 0;
        try {
            for (; index < this.highScores.length; index++) {
                this.scoreStore.setRecord(index + 1, this.highScores[index], 0, this.highScores[index].length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.closeScores();
    }

    /**
     * Rebuilds the score from bytes 3..6, each masked to read unsigned. Example: letters 65, 65,
     * 65 with 100000 give "AAA--100000".
     */
    public String formatScore(byte[] data) {
        int value = 0;
        value |= (data[3] & 0xFF) << 24;
        value |= (data[4] & 0xFF) << 16;
        value |= (data[5] & 0xFF) << 8;
        value |= data[6] & 0xFF;
        StringBuffer buffer = new StringBuffer();
        buffer.append((char) data[0]);
        buffer.append((char) data[1]);
        buffer.append((char) data[2]);
        buffer.append("--");
        buffer.append(value);
        return buffer.toString();
    }

    /**
     * Puts the current score into the first row it beats, shifting the lower rows down and
     * dropping the last, with the name AAA to be edited. Returns that row, or 6 when no row is
     * beaten; an equal score does not beat a row. Example: with 100000, 50000, 25000, 10000 and
     * 100, a score of 30000 goes to row 2, 25000 and 10000 move to rows 3 and 4, and 100 drops
     * off.
     */
    public byte insertScore() {
        int value = 0;
        for (byte row = 0; row < this.highScores.length; row++) {
            value = 0;
            value |= (this.highScores[row][3] & 0xFF) << 24;
            value |= (this.highScores[row][4] & 0xFF) << 16;
            value |= (this.highScores[row][5] & 0xFF) << 8;
            value |= this.highScores[row][6] & 0xFF;
            if (this.score > value) {
                for (byte shift = 4; shift > row; shift--) {
                    if (shift > 0) {
                        this.highScores[shift] = this.highScores[shift - 1];
                    }
                }
                this.highScores[row] = new byte[]{
                        65,
                        65,
                        65,
                        (byte) (this.score >> 24 & 0xFF),
                        (byte) (this.score >> 16 & 0xFF),
                        (byte) (this.score >> 8 & 0xFF),
                        (byte) (this.score & 0xFF)
                };
                return row;
            }
        }
        return 6;
    }

    /**
     * Vibrates at frequency 100 for 300 ms. Devices that cannot vibrate throw, and that is
     * ignored.
     */
    public void vibrate() {
        try {
            DeviceControl.startVibra(100, 300L);
        } catch (Exception ignored) {
        }
    }

    /**
     * Plays one of six tone sequences unless muted. A fresh Sound plays once at gain 128. A sound
     * already playing is replaced only by an equal or higher priority, and then volume is passed
     * to play. A failure resets the priority to 0, so the next effect can play. Callers use
     * priority 1 for menus and kills, 2 for pickups, bombs and death, and 3 for extra lives, stage
     * clear and boss blasts.
     */
    public void playSound(int priority, int soundId, int volume) {
        byte[] data = null;
        switch (soundId) {
            case 1:
                data = new byte[]{2, 74, 58, 64, 4, 0, 7, 24, -126, 48, 0};
                break;
            case 2:
                data = new byte[]{2, 74, 58, 64, 4, 0, 7, 24, -126, 44, 0};
                break;
            case 3:
                data = new byte[]{2, 74, 58, 64, 4, 0, 9, 24, -126, -80, 34, -64, 0};
                break;
            case 4:
                data = new byte[]{2, 74, 58, 64, 4, 0, 9, 24, -126, -76, 35, 0, 0};
                break;
            case 5:
                data = new byte[]{
                        2, 74, 58, 64, 4, 0, 33, 24, -126, -80, 45, 2, -80, 39, 2, 45, 49, 2, -80, 49, 4, -111, 98, 12,
                        65, 36, 90, 0
                };
                break;
            case 6:
                data = new byte[]{
                        2, 74, 58, 64, 4, 0, 43, 24, -126, -84, 73, 86, 19, 97, 86, 17, 97, 54, 32, -29, 18, 69, -120, 53,
                        3, -112, 49, 3, 80, 45, 3, 16, 42, -128, 0
                };
                break;
        }
        if (soundMuted) {
            return;
        }
        try {
            // With nothing playing a new Sound always plays; while one plays, only an equal or
            // higher priority replaces it.
            if (sound == null || sound.getState() != Sound.SOUND_PLAYING) {
                sound = new Sound(data, 1);
                sound.setGain(128);
                sound.play(1);
                soundPriority = priority;
            } else if (priority >= soundPriority) {
                sound.stop();
                sound.init(data, 1);
                sound.play(volume);
                soundPriority = priority;
            }
        } catch (Exception e) {
            soundPriority = 0;
        }
    }

    // Wave rows: tick, type, count, x columns, y rows, dx, dy, fire interval
    public void loadWaves() {
        // Example row {190, 5, 3, 40608, 0, 0, 1, 140}: at tick 190, three type-5 enemies appear
        // at x 96, 64 and 32 and y -16, falling 1 pixel a frame, with interval 140 less
        // powerLevel. Ticks rise strictly within each table, as scrollBackground requires.
        switch (this.level) {
            case 1:
                this.waves = new int[][]{
                        {40, 2, 1, 6, 0, 0, 2, -1},
                        {90, 2, 2, 507, 0, 0, 2, -1},
                        {100, 2, 1, 6, 0, 0, 2, 1000},
                        {102, 2, 2, 408, 0, 0, 2, -1},
                        {150, 2, 2, 507, 0, 0, 2, 100},
                        {190, 5, 3, 40608, 0, 0, 1, 140},
                        {250, 2, 2, 309, 0, 0, 2, 1000},
                        {300, 2, 2, 309, 0, 0, 2, 100},
                        {380, 2, 2, 507, 0, 0, 2, -1},
                        {450, 2, 2, 507, 0, 0, 2, 1000},
                        {470, 5, 2, 309, 0, 0, 1, 140},
                        {520, 2, 1, 4, 0, 0, 2, 100},
                        {540, 2, 1, 6, 0, 0, 2, 1000},
                        {560, 2, 1, 8, 0, 0, 2, 100},
                        {580, 2, 1, 6, 0, 0, 2, 1000},
                        {600, 2, 1, 4, 0, 0, 2, 100},
                        {700, 5, 1, 4, 0, 0, 1, 140},
                        {740, 5, 1, 9, 0, 0, 1, 140},
                        {760, 3, 1, 6, 0, 0, 1, 80},
                        {820, 5, 1, 3, 0, 0, 1, 140},
                        {850, 5, 1, 8, 0, 0, 1, 140},
                        {900, 2, 3, 40608, 0, 0, 2, 100},
                        {950, 2, 4, 3050709, 0, 0, 2, 100},
                        {1050, 5, 2, 309, 0, 0, 1, 140},
                        {1090, 5, 2, 507, 0, 0, 1, 140},
                        {1130, 5, 1, 6, 0, 0, 1, 140},
                        {1250, 2, 3, 10002, 20100, 2, 2, -1},
                        {1300, 2, 3, 111210, 20100, -2, 2, -1},
                        {1350, 2, 3, 10002, 20100, 2, 2, -1},
                        {1400, 2, 3, 111210, 20100, -2, 2, -1},
                        {1450, 5, 3, 40608, 0, 0, 1, 140},
                        {1540, 2, 3, 10101, 10203, 2, 2, -1},
                        {1560, 2, 3, 111111, 102, -2, 2, -1},
                        {1600, 2, 3, 30609, 0, 0, 3, 1000},
                        {1620, 2, 5, 204060810, 0, 0, 3, 1000},
                        {1680, 2, 1, 5, 0, 0, 3, -1},
                        {1685, 2, 1, 5, 0, 0, 3, 1000},
                        {1690, 2, 1, 5, 0, 0, 3, -1},
                        {1695, 2, 1, 5, 0, 0, 3, 1000},
                        {1700, 2, 1, 5, 0, 0, 3, -1},
                        {1701, 2, 1, 11, 3, -2, 3, -1},
                        {1705, 2, 1, 11, 2, -2, 3, -1},
                        {1710, 2, 1, 11, 1, -2, 3, -1},
                        {1740, 2, 3, 30609, 0, 0, 3, 1000},
                        {1750, 2, 2, 101, 102, 2, 2, 1000},
                        {1751, 2, 2, 1111, 102, -2, 2, 1000},
                        {1752, 2, 4, 3050709, 0, 0, 4, -1},
                        {1770, 2, 4, 3050709, 0, 0, 4, 1000}
                };
                break;
            case 2:
                this.waves = new int[][]{
                        {20, 2, 2, 408, 0, 0, 2, 1000},
                        {50, 5, 3, 30609, 0, 0, 1, 70},
                        {140, 2, 2, 408, 0, 0, 2, 1000},
                        {182, 5, 1, 6, 0, 0, 1, 70},
                        {220, 2, 2, 309, 0, 0, 2, 70},
                        {260, 5, 2, 408, 0, 0, 1, 80},
                        {300, 2, 2, 405, 0, 0, 2, 1000},
                        {301, 2, 1, 3, 0, 0, 2, 70},
                        {340, 2, 2, 708, 0, 0, 2, 70},
                        {341, 2, 1, 9, 0, 0, 2, 1000},
                        {380, 2, 2, 101, 102, 2, 2, 80},
                        {400, 2, 2, 1111, 102, -2, 2, 80},
                        {430, 2, 1, 6, 0, 0, 2, -1},
                        {435, 2, 2, 507, 0, 0, 2, 80},
                        {440, 2, 2, 408, 0, 0, 2, -1},
                        {490, 2, 2, 309, 0, 0, 4, -1},
                        {550, 2, 1, 6, 0, 0, 4, 1000},
                        {590, 5, 2, 309, 0, 0, 1, 80},
                        {620, 5, 2, 507, 0, 0, 1, 80},
                        {680, 3, 1, 6, 0, 0, 2, 50},
                        {730, 2, 2, 408, 0, 0, 2, 1000},
                        {800, 5, 1, 6, 0, 0, 1, 80},
                        {820, 2, 3, 50607, 0, 0, 2, 80},
                        {880, 5, 2, 408, 0, 0, 1, 80},
                        {900, 2, 1, 6, 0, 0, 3, 1000},
                        {950, 2, 2, 507, 0, 0, 2, 80},
                        {1000, 2, 2, 408, 0, 0, 2, 1000},
                        {1005, 2, 2, 309, 0, 0, 2, 1000},
                        {1080, 5, 1, 6, 0, 0, 1, 80},
                        {1100, 3, 1, 6, 0, 0, 2, 60},
                        {1150, 5, 4, 3050709, 0, 0, 1, 80},
                        {1200, 2, 2, 408, 0, 0, 3, 1000},
                        {1250, 2, 2, 507, 0, 0, 2, 70},
                        {1300, 2, 2, 408, 0, 0, 3, 1000},
                        {1350, 5, 3, 30405, 0, 0, 1, 80},
                        {1400, 2, 3, 70809, 0, 0, 1, 80},
                        {1530, 3, 1, 4, 0, 0, 3, 20},
                        {1580, 3, 1, 7, 0, 0, 3, 20}
                };
                break;
            case 3:
                this.waves = new int[][]{
                        {20, 2, 2, 408, 0, 0, 2, 50},
                        {50, 2, 2, 507, 0, 0, 3, 1000},
                        {140, 5, 4, 3050709, 0, 0, 1, 70},
                        {182, 5, 1, 6, 0, 0, 1, 70},
                        {220, 2, 2, 507, 0, 0, 3, -1},
                        {260, 2, 3, 40608, 0, 0, 2, 80},
                        {280, 2, 2, 507, 0, 0, 2, -1},
                        {320, 2, 2, 309, 0, 0, 2, 70},
                        {325, 2, 2, 507, 0, 0, 2, 1000},
                        {330, 2, 1, 6, 0, 0, 2, 70},
                        {360, 5, 2, 408, 0, 0, 1, 70},
                        {380, 5, 1, 6, 0, 0, 1, 50},
                        {400, 5, 2, 408, 0, 0, 1, 70},
                        {440, 3, 1, 4, 0, 0, 2, 60},
                        {460, 2, 1, 7, 0, 0, 2, 60},
                        {465, 2, 1, 8, 0, 0, 2, 60},
                        {470, 2, 1, 9, 0, 0, 2, 60},
                        {540, 2, 3, 40608, 0, 0, 3, 1000},
                        {580, 2, 2, 507, 0, 0, 4, 1000},
                        {620, 5, 2, 309, 0, 0, 1, 70},
                        {650, 2, 2, 507, 0, 0, 2, 70},
                        {660, 2, 1, 6, 0, 0, 2, 50},
                        {710, 2, 2, 408, 0, 0, 3, 1000},
                        {720, 2, 2, 507, 0, 0, 3, 1000},
                        {730, 2, 2, 408, 0, 0, 3, 1000},
                        {800, 5, 3, 40608, 0, 0, 1, 60},
                        {860, 2, 1, 6, 0, 0, 2, 80},
                        {880, 3, 2, 309, 0, 0, 2, 60},
                        {950, 5, 1, 3, 0, 0, 1, 70},
                        {970, 5, 1, 3, 0, 0, 1, 70},
                        {990, 5, 1, 3, 0, 0, 1, 70},
                        {1030, 2, 3, 111111, 102, -1, 2, 80},
                        {1100, 5, 1, 9, 0, 0, 1, 70},
                        {1120, 5, 1, 9, 0, 0, 1, 70},
                        {1140, 5, 1, 9, 0, 0, 1, 70},
                        {1200, 2, 3, 10101, 102, 1, 2, 1000},
                        {1280, 5, 2, 408, 0, 0, 1, 70},
                        {1300, 5, 1, 6, 0, 0, 1, 50},
                        {1320, 5, 2, 408, 0, 0, 1, 70},
                        {1400, 2, 4, 4050708, 0, 0, 3, -1},
                        {1430, 2, 2, 507, 0, 0, 2, 60},
                        {1530, 5, 3, 40608, 0, 0, 1, -1},
                        {1560, 5, 4, 3050709, 0, 0, 1, -1},
                        {1590, 2, 3, 40608, 0, 0, 1, -1},
                        {1620, 5, 4, 3050709, 0, 0, 1, -1},
                        {1650, 2, 3, 40608, 0, 0, 1, -1},
                        {1680, 2, 4, 3050709, 0, 0, 1, -1},
                        {1710, 5, 3, 40608, 0, 0, 1, -1},
                        {1740, 2, 4, 3050709, 0, 0, 1, -1},
                        {1770, 5, 3, 40608, 0, 0, 1, -1}
                };
                break;
            case 4:
                this.waves = new int[][]{
                        {10, 5, 2, 408, 0, 0, 1, 50},
                        {50, 2, 1, 6, 0, 0, 3, 1000},
                        {60, 2, 1, 6, 0, 0, 3, 1000},
                        {70, 2, 2, 507, 0, 0, 3, 1000},
                        {120, 2, 3, 30609, 0, 0, 2, 50},
                        {170, 5, 2, 309, 0, 0, 1, 60},
                        {200, 5, 2, 507, 0, 0, 1, 60},
                        {240, 2, 2, 408, 0, 0, 3, 1000},
                        {260, 3, 1, 6, 0, 0, 2, 60},
                        {300, 2, 2, 507, 0, 0, 2, 60},
                        {330, 2, 1, 6, 0, 0, 4, 1000},
                        {350, 5, 1, 4, 0, 0, 1, 50},
                        {360, 5, 1, 5, 0, 0, 1, 50},
                        {365, 2, 2, 708, 0, 0, 3, 1000},
                        {370, 5, 1, 6, 0, 0, 1, 50},
                        {380, 5, 1, 7, 0, 0, 1, 50},
                        {385, 2, 2, 405, 0, 0, 3, 1000},
                        {390, 5, 1, 8, 0, 0, 1, 50},
                        {440, 2, 3, 40608, 0, 0, 3, 1000},
                        {480, 2, 2, 507, 0, 0, 3, 1000},
                        {540, 5, 3, 40608, 0, 0, 1, 50},
                        {600, 2, 2, 309, 0, 0, 2, 50},
                        {620, 2, 2, 408, 0, 0, 2, 50},
                        {680, 3, 1, 6, 0, 0, 2, 70},
                        {720, 2, 2, 309, 0, 0, 4, 1000},
                        {800, 3, 1, 4, 0, 0, 2, 50},
                        {840, 3, 1, 8, 0, 0, 2, 50},
                        {940, 5, 3, 40608, 0, 0, 1, 50},
                        {1050, 2, 1, 6, 0, 0, 4, 1000},
                        {1100, 5, 2, 309, 0, 0, 1, 50},
                        {1140, 5, 2, 309, 0, 0, 1, 50},
                        {1180, 5, 2, 309, 0, 0, 1, 50},
                        {1220, 5, 2, 309, 0, 0, 1, 50},
                        {1240, 2, 2, 408, 0, 0, 3, -1},
                        {1260, 5, 2, 309, 0, 0, 1, 50},
                        {1300, 2, 1, 6, 0, 0, 3, -1},
                        {1340, 5, 2, 507, 0, 0, 1, -1},
                        {1380, 5, 2, 507, 0, 0, 1, -1},
                        {1420, 2, 2, 1, 203, 3, 0, 50},
                        {1440, 2, 2, 1112, 201, -3, 0, 50},
                        {1700, 5, 2, 309, 0, 0, 1, 50},
                        {1850, 2, 1, 4, 0, 0, 2, 50},
                        {1950, 2, 2, 308, 0, 0, 2, 60},
                        {2100, 5, 1, 2, 0, 0, 1, 60},
                        {2200, 2, 1, 8, 0, 0, 2, 60},
                        {2300, 2, 1, 3, 0, 0, 2, 60},
                        {2400, 2, 1, 9, 0, 0, 2, 60},
                        {2500, 2, 1, 5, 0, 0, 3, 1000},
                        {2800, 5, 1, 3, 0, 0, 1, 60},
                        {2900, 4, 1, 4, 0, 0, 2, 60},
                        {3000, 5, 1, 9, 0, 0, 1, 60}
                };
                break;
            case 5:
                this.waves = new int[][]{
                        {20, 4, 2, 507, 0, 0, 3, 1000},
                        {60, 4, 2, 408, 0, 0, 2, 60},
                        {100, 4, 2, 309, 0, 0, 2, 1000},
                        {150, 6, 2, 309, 0, 0, 1, 70},
                        {190, 4, 2, 408, 0, 0, 2, 60},
                        {250, 3, 1, 5, 0, 0, 2, 50},
                        {300, 6, 2, 309, 0, 0, 1, 60},
                        {360, 4, 2, 507, 0, 0, 4, -1},
                        {420, 4, 2, 507, 0, 0, 4, 1000},
                        {470, 4, 2, 309, 0, 0, 2, 60},
                        {510, 6, 1, 1, 2, 2, 0, 50},
                        {560, 4, 2, 309, 0, 0, 2, 60},
                        {580, 4, 2, 408, 0, 0, 3, 1000},
                        {600, 4, 1, 6, 0, 0, 2, 60},
                        {680, 3, 1, 4, 0, 0, 1, 60},
                        {740, 3, 1, 8, 0, 0, 1, 60},
                        {780, 4, 1, 5, 0, 0, 3, 1000},
                        {830, 6, 2, 408, 0, 0, 1, 60},
                        {900, 4, 4, 3050709, 0, 0, 2, 1000},
                        {950, 6, 2, 408, 0, 0, 1, 60},
                        {1000, 4, 2, 309, 0, 0, 2, 60},
                        {1050, 4, 2, 408, 0, 0, 2, 60},
                        {1090, 4, 2, 309, 0, 0, 4, -1},
                        {1120, 4, 1, 5, 0, 0, 4, -1},
                        {1150, 4, 1, 8, 0, 0, 4, 1000},
                        {1180, 6, 1, 4, 0, 0, 1, 50},
                        {1200, 3, 1, 7, 0, 0, 2, 50},
                        {1240, 6, 1, 9, 0, 0, 1, 50},
                        {1300, 4, 3, 40608, 0, 0, 2, 50},
                        {1340, 4, 2, 507, 0, 0, 2, 50},
                        {1380, 4, 3, 40608, 0, 0, 3, 1000},
                        {1430, 6, 2, 309, 0, 0, 1, 60},
                        {1530, 4, 4, 3050709, 0, 0, 5, -1},
                        {1550, 4, 1, 3, 0, 0, 2, 40},
                        {1554, 4, 1, 5, 0, 0, 2, 40},
                        {1558, 4, 1, 7, 0, 0, 2, 40},
                        {1562, 4, 1, 9, 0, 0, 2, 40},
                        {1600, 4, 2, 101, 102, 2, 2, 1000},
                        {1601, 4, 2, 1111, 102, -2, 2, 1000},
                        {1640, 4, 3, 40608, 0, 0, 4, -1},
                        {1641, 4, 4, 3050709, 0, 0, 4, -1},
                        {1680, 4, 3, 111111, 20304, -2, 2, 60},
                        {1690, 4, 3, 10101, 102, 2, 2, 60},
                        {1730, 4, 4, 3050709, 0, 0, 2, 30},
                        {1731, 4, 3, 40608, 0, 0, 2, 30},
                        {1770, 4, 4, 3050709, 0, 0, 2, 30},
                        {1771, 4, 3, 40608, 0, 0, 2, 30}
                };
                break;
            case 6:
                this.waves = new int[][]{
                        {20, 4, 1, 6, 0, 0, 2, 70},
                        {50, 4, 3, 30609, 0, 0, 3, 1000},
                        {100, 6, 2, 408, 0, 0, 1, 60},
                        {150, 6, 1, 1, 3, 3, 0, 50},
                        {180, 6, 1, 11, 2, 3, 0, 50},
                        {210, 13, 1, 8, 0, 0, 4, -1},
                        {250, 3, 2, 408, 0, 0, 2, 60},
                        {300, 4, 1, 4, 0, 0, 3, 1000},
                        {320, 4, 1, 8, 0, 0, 3, 1000},
                        {350, 6, 2, 408, 0, 0, 1, 50},
                        {390, 4, 2, 306, 0, 0, 2, 50},
                        {430, 4, 2, 508, 0, 0, 3, 1000},
                        {480, 4, 3, 40608, 0, 0, 3, -1},
                        {510, 4, 2, 408, 0, 0, 3, 1000},
                        {540, 4, 2, 408, 0, 0, 3, 1000},
                        {550, 6, 1, 6, 0, 0, 1, 40},
                        {590, 4, 3, 40608, 0, 0, 2, 60},
                        {620, 4, 2, 507, 0, 0, 3, -1},
                        {680, 6, 1, 4, 0, 0, 1, 50},
                        {730, 6, 1, 8, 0, 0, 1, 50},
                        {780, 4, 2, 507, 0, 0, 3, 1000},
                        {820, 4, 3, 20304, 0, 0, 3, -1},
                        {860, 4, 3, 80910, 0, 0, 3, -1},
                        {900, 6, 1, 3, 0, 0, 1, 50},
                        {930, 3, 1, 5, 0, 0, 2, 50},
                        {950, 6, 1, 8, 0, 0, 1, 50},
                        {1000, 3, 1, 7, 0, 0, 2, 50},
                        {1020, 6, 1, 3, 0, 0, 1, 50},
                        {1100, 3, 1, 6, 0, 0, 2, 60},
                        {1150, 6, 1, 8, 0, 0, 1, 50},
                        {1200, 4, 2, 408, 0, 0, 3, 1000},
                        {1250, 4, 3, 50607, 0, 0, 2, 50},
                        {1300, 3, 1, 7, 0, 0, 2, 50},
                        {1350, 13, 1, 4, 0, 0, 3, -1},
                        {1400, 4, 2, 709, 0, 0, 3, 1000},
                        {1530, 13, 2, 509, 0, 0, 5, -1},
                        {1538, 13, 3, 40508, 0, 0, 2, -1},
                        {1542, 13, 2, 306, 0, 0, 5, -1},
                        {1560, 13, 2, 509, 0, 0, 2, 1000},
                        {1600, 13, 2, 408, 0, 0, 5, -1},
                        {1630, 6, 1, 6, 0, 0, 1, 50},
                        {1650, 6, 2, 309, 0, 0, 1, 50},
                        {1690, 13, 3, 40508, 0, 0, 5, -1},
                        {1710, 13, 2, 509, 0, 0, 2, -1},
                        {1717, 13, 3, 30607, 0, 0, 5, -1},
                        {1740, 13, 3, 50810, 0, 0, 2, -1},
                        {1760, 13, 2, 207, 0, 0, 5, -1},
                        {1780, 13, 3, 30609, 0, 0, 4, -1}
                };
                break;
            case 7:
                this.waves = new int[][]{
                        {10, 4, 2, 408, 0, 0, 2, 50},
                        {50, 4, 2, 309, 0, 0, 2, 50},
                        {51, 4, 2, 408, 0, 0, 3, 1000},
                        {100, 6, 2, 309, 0, 0, 1, 50},
                        {152, 6, 1, 1, 2, 3, 0, 50},
                        {180, 13, 2, 306, 0, 0, 2, -1},
                        {200, 13, 1, 4, 0, 0, 5, -1},
                        {250, 4, 2, 507, 0, 0, 2, 50},
                        {251, 4, 2, 408, 0, 0, 2, 1000},
                        {270, 4, 2, 507, 0, 0, 2, 1000},
                        {290, 4, 2, 507, 0, 0, 2, 1000},
                        {291, 4, 2, 408, 0, 0, 2, 50},
                        {360, 6, 1, 4, 0, 0, 1, 50},
                        {380, 6, 1, 8, 0, 0, 1, 50},
                        {400, 4, 2, 507, 0, 0, 2, 50},
                        {440, 6, 2, 507, 0, 0, 1, 50},
                        {460, 4, 1, 7, 0, 0, 5, -1},
                        {485, 4, 2, 408, 0, 0, 2, 50},
                        {540, 3, 2, 408, 0, 0, 2, 50},
                        {580, 6, 1, 6, 0, 0, 1, 50},
                        {620, 4, 2, 309, 0, 0, 2, 70},
                        {650, 4, 2, 507, 0, 0, 4, 1000},
                        {660, 4, 2, 408, 0, 0, 4, 1000},
                        {710, 6, 2, 306, 0, 0, 1, 40},
                        {750, 6, 2, 407, 0, 0, 1, 50},
                        {800, 4, 2, 309, 0, 0, 4, 1000},
                        {820, 4, 2, 507, 0, 0, 2, 50},
                        {840, 4, 2, 309, 0, 0, 3, 1000},
                        {900, 3, 1, 6, 0, 0, 2, 50},
                        {930, 3, 1, 6, 0, 0, 2, 50},
                        {990, 6, 3, 40608, 0, 0, 1, 50},
                        {1050, 4, 5, 204060810, 0, 0, 4, -1},
                        {1120, 3, 2, 408, 0, 0, 2, 50},
                        {1200, 4, 2, 309, 0, 0, 2, 1000},
                        {1280, 4, 2, 408, 0, 0, 2, 50},
                        {1300, 4, 1, 6, 0, 0, 2, 40},
                        {1320, 4, 2, 408, 0, 0, 2, 50},
                        {1400, 6, 3, 40608, 0, 0, 1, 50},
                        {1430, 6, 1, 6, 0, 0, 1, 50},
                        {1580, 4, 4, 3050709, 0, 0, 1, -1},
                        {1610, 6, 3, 40608, 0, 0, 1, -2},
                        {1640, 4, 4, 3050709, 0, 0, 1, -1},
                        {1670, 6, 3, 40608, 0, 0, 1, -2},
                        {1700, 4, 4, 3050709, 0, 0, 1, -2},
                        {1730, 6, 3, 40608, 0, 0, 1, -2}
                };
                break;
            case 8:
                this.waves = new int[][]{
                        {10, 3, 1, 7, 0, 0, 2, 50},
                        {50, 3, 1, 4, 0, 0, 2, 50},
                        {70, 13, 1, 5, 0, 0, 2, -1},
                        {120, 13, 2, 509, 0, 0, 2, 1000},
                        {170, 6, 1, 9, 0, 0, 1, 50},
                        {205, 6, 1, 6, 0, 0, 1, 50},
                        {240, 6, 1, 3, 0, 0, 1, 50},
                        {260, 4, 1, 9, 0, 0, 2, 50},
                        {290, 4, 1, 6, 0, 0, 2, 50},
                        {320, 4, 2, 309, 0, 0, 2, 50},
                        {360, 6, 1, 6, 0, 0, 1, 50},
                        {390, 4, 1, 3, 0, 0, 4, -1},
                        {392, 4, 1, 4, 0, 0, 4, -1},
                        {394, 4, 1, 5, 0, 0, 4, -1},
                        {440, 6, 2, 408, 0, 0, 1, 40},
                        {480, 4, 2, 507, 0, 0, 2, 40},
                        {540, 4, 3, 40608, 0, 0, 3, 1000},
                        {600, 3, 1, 4, 0, 0, 2, 50},
                        {640, 4, 2, 709, 0, 0, 3, 1000},
                        {680, 4, 2, 305, 0, 0, 3, 1000},
                        {720, 3, 1, 8, 0, 0, 2, 50},
                        {760, 13, 1, 8, 0, 0, 3, -1},
                        {770, 13, 1, 5, 0, 0, 3, -1},
                        {800, 13, 2, 307, 0, 0, 2, 1000},
                        {820, 13, 1, 4, 0, 0, 2, -1},
                        {840, 4, 1, 5, 0, 0, 2, 50},
                        {870, 13, 2, 609, 0, 0, 2, -1},
                        {920, 6, 2, 507, 0, 0, 1, 50},
                        {970, 6, 2, 309, 0, 0, 1, 50},
                        {1000, 4, 2, 507, 0, 0, 2, 50},
                        {1050, 4, 2, 309, 0, 0, 4, 1000},
                        {1080, 4, 4, 3050709, 0, 0, 2, 50},
                        {1100, 6, 2, 408, 0, 0, 1, 50},
                        {1150, 3, 2, 408, 0, 0, 2, 50},
                        {1200, 3, 1, 6, 0, 0, 2, 40},
                        {1250, 6, 2, 408, 0, 0, 1, 50},
                        {1280, 6, 2, 309, 0, 0, 1, 40},
                        {1320, 13, 2, 305, 0, 0, 2, -1},
                        {1340, 13, 1, 8, 0, 0, 2, -1},
                        {1350, 13, 1, 6, 0, 0, 5, -1},
                        {1380, 13, 2, 508, 0, 0, 4, -1},
                        {1400, 13, 2, 307, 0, 0, 3, 100},
                        {1420, 4, 2, 507, 0, 0, 3, 1000},
                        {1430, 4, 2, 408, 0, 0, 3, 50},
                        {1800, 4, 2, 309, 0, 0, 4, -1},
                        {1850, 4, 1, 4, 0, 0, 2, 50},
                        {1950, 4, 2, 308, 0, 0, 2, 60},
                        {2100, 4, 1, 2, 0, 0, 2, 60},
                        {2200, 4, 1, 8, 0, 0, 2, 60},
                        {2300, 4, 1, 3, 0, 0, 2, 60},
                        {2400, 4, 1, 9, 0, 0, 2, 60},
                        {2500, 4, 1, 5, 0, 0, 3, 1000},
                        {2800, 4, 1, 8, 0, 0, 2, 60},
                        {2900, 4, 1, 3, 0, 0, 2, 60},
                        {3000, 4, 1, 9, 0, 0, 2, 60}
                };
                break;
        }
    }

    /**
     * Scenery schedule for stages 5..8, in tick order. Example: 11304818 is tick 113, x 48, image
     * 18.
     */
    public void loadSpawnTimes() {
        this.spawnTimes = new int[]{
                7704820, 11304818, 23005119, 44605320, 54809718, 67009019,
                83404418, 87504520, 105404619, 119810420, 124410818, 138402618,
                154502720, 167308619, 172009520
        };
    }

    /**
     * Selects the map: 33 rows of tiles 70..82 for stages 1..4, or 17 rows of tiles 83..88 for
     * stages 5..8. scrollBackground's wrap points, rows up to 15 or up to 32 in state 11, stay
     * within these lengths.
     */
    public void loadBackground() {
        if (this.level < 5) {
            this.backgroundTiles = new byte[][]{
                    {80, 81, 81, 77}, {79, 78, 77, 75}, {78, 80, 76, 82}, {74, 78, 78, 76}, {76, 82, 74, 77},
                    {78, 76, 75, 76}, {82, 74, 78, 79}, {75, 76, 82, 82}, {79, 72, 70, 76}, {78, 70, 77, 82},
                    {82, 74, 76, 75}, {76, 75, 78, 78}, {80, 81, 81, 77}, {79, 78, 77, 75}, {78, 80, 76, 82},
                    {74, 78, 78, 76}, {76, 82, 74, 77}, {78, 76, 75, 76}, {82, 74, 78, 79}, {75, 76, 74, 82},
                    {79, 72, 70, 76}, {78, 70, 77, 82}, {82, 74, 76, 75}, {76, 75, 78, 78}, {80, 81, 81, 77},
                    {79, 78, 77, 75}, {78, 80, 76, 82}, {74, 78, 78, 76}, {76, 74, 74, 77}, {78, 76, 75, 76},
                    {82, 74, 78, 79}, {75, 76, 74, 82}, {79, 72, 70, 76}
            };
        } else {
            this.backgroundTiles = new byte[][]{
                    {83, 85, 88, 84}, {83, 87, 88, 84}, {83, 86, 87, 84}, {83, 87, 86, 84}, {83, 85, 86, 84},
                    {83, 87, 88, 84}, {83, 85, 87, 84}, {83, 86, 87, 84}, {83, 87, 86, 84}, {83, 86, 87, 84},
                    {83, 88, 85, 84}, {83, 86, 85, 84}, {83, 85, 88, 84}, {83, 87, 88, 84}, {83, 86, 87, 84},
                    {83, 87, 86, 84}, {83, 85, 86, 84}
            };
        }
    }

    @Override
    public void hideNotify() {
        // Runs when the canvas is hidden. During play, boss fights or stage clear, it opens the
        // pause menu and stops the frame loop, like the left soft key does.
        if (this.state == 9 || this.state == 11 || this.state == 12 || this.state == 10) {
            this.previousState = this.state;
            this.state = 7;
            this.resetMenu();
            this.repaintNeeded = false;
            // The stage clear runs with input off, and the pause menu needs it on.
            this.inputEnabled = true;
        }
    }
}
