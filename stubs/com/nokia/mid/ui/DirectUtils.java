package com.nokia.mid.ui;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the phone's Nokia UI API, which no registry serves: images with an alpha channel
 * and the DirectGraphics view of a Graphics.
 */
public final class DirectUtils {
    private DirectUtils() {
    }

    /**
     * A mutable image filled with the ARGB colour, alpha kept. The emulator's own mutable images
     * are opaque, so this one keeps its pixels in an ARGB buffer, which the emulator's Graphics
     * draws with its alpha.
     */
    public static Image createImage(int width, int height, int argb) {
        return new ArgbImage(width, height, argb);
    }

    public static DirectGraphics getDirectGraphics(Graphics graphics) {
        return new DirectGraphics(graphics);
    }

    private static final class ArgbImage extends J2SEMutableImage {
        private final BufferedImage pixels;

        ArgbImage(int width, int height, int argb) {
            super(1, 1);
            this.pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    this.pixels.setRGB(x, y, argb);
                }
            }
        }

        @Override
        public java.awt.Image getImage() {
            return this.pixels;
        }

        @Override
        public Graphics getGraphics() {
            Graphics2D graphics = this.pixels.createGraphics();
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            Graphics result = new J2SEDisplayGraphics(graphics, this);
            result.setColor(0);
            return result;
        }

        @Override
        public int getWidth() {
            return this.pixels.getWidth();
        }

        @Override
        public int getHeight() {
            return this.pixels.getHeight();
        }
    }
}
