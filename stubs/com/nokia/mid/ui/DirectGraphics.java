package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the phone's Nokia UI API, which no registry serves: image drawing with a flip or
 * a rotation, handed on to MIDP 2.0's drawRegion.
 */
public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * The manipulation is 0, FLIP_HORIZONTAL, or a rotation of 90, 180 or 270 degrees. Nokia counts
     * rotations counter-clockwise and Sprite's transforms count clockwise, so 90 maps to ROT270.
     */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
            case 0:
                transform = Sprite.TRANS_NONE;
                break;
            case FLIP_HORIZONTAL:
                transform = Sprite.TRANS_MIRROR;
                break;
            case 90:
                transform = Sprite.TRANS_ROT270;
                break;
            case 180:
                transform = Sprite.TRANS_ROT180;
                break;
            case 270:
                transform = Sprite.TRANS_ROT90;
                break;
            default:
                throw new IllegalArgumentException("manipulation " + manipulation);
        }
        this.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
