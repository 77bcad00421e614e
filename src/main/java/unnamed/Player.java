package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The ship. GameCanvas reads and writes these fields directly; x and y are the sprite's centre.
 */
public class Player {
    public Image sprite;
    public int x;
    public int y;
    /**
     * Pixels per frame while a key is held. It grows by 1 per frame up to maxSpeed, and release
     * sets it back to the starting speed.
     */
    public int speed;
    public int maxSpeed;
    /**
     * Hit box half sizes.
     */
    public int hitWidth;
    public int hitHeight;
    public int armor;
    public int gunLevel;
    /**
     * Auto-fire on/off: 0 is off.
     */
    public int fireInterval;
    public int fireCounter;

    public Player(byte speed) {
        this.speed = speed;
    }
}
