/*
 * Formats a Slick2D colour as a six-digit lowercase hex RGB string in red, green, blue order,
 * leaving alpha out.
 */
package net.bririlor.egp.common.slick2d;

import org.newdawn.slick.Color;

/**
 * Colour helpers for Slick2D colours.
 */
public class ColorUtilSlick
{
    private ColorUtilSlick()
    {
    }

    public static String colorToHexRGB(Color color)
    {
        StringBuilder sb = new StringBuilder();
        addByteToHexString(sb, color.getRedByte());
        addByteToHexString(sb, color.getGreenByte());
        addByteToHexString(sb, color.getBlueByte());
        return sb.toString();
    }

    private static void addByteToHexString(StringBuilder sb, int value)
    {
        // Values below 16 get a leading zero so each channel always takes two digits, e.g. 10
        // becomes "0a".
        if (value < 16) sb.append("0");
        sb.append(Integer.toHexString(value));
    }
}
