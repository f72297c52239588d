/*
 * Checks that colorToHexRGB writes red, green and blue as two lowercase hex digits each, keeping
 * leading zeros.
 */
package net.bririlor.egp.common.slick2d;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.newdawn.slick.Color;

class ColorUtilSlickTest
{
    @Test
    void everyChannelTakesTwoDigits()
    {
        assertEquals("ff0800", ColorUtilSlick.colorToHexRGB(new Color(255, 8, 0)));
        assertEquals("054fff", ColorUtilSlick.colorToHexRGB(new Color(0x054fff)));
    }
}
