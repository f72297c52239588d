/*
 * Draws a string in an AngelCode font horizontally centred on x, by shifting left half the font's
 * measured width.
 */
package net.bririlor.egp.common.slick2d;

import org.newdawn.slick.AngelCodeFont;
import org.newdawn.slick.Graphics;

/**
 * Drawing helpers for Slick2D graphics.
 */
public class SlickGraphicUtil
{
    public static void drawTextCentered(Graphics g, AngelCodeFont font, int x, int y, String text)
    {
        g.setFont(font);
        g.drawString(text, x - font.getWidth(text) / 2, y);
    }
}
