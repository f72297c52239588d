/*
 * Loads the real resources.xml into SlickResources levels the way the game's states use them:
 * global as the parent, with insertcoin and game as children. It then checks every font and image
 * id the states use. A second test feeds one-Font manifests to see which font files are refused.
 * Fonts and images need GL, so @BeforeAll opens the display through GameHarness first.
 */
package net.bririlor.egp.common.slick2d.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import net.bririlor.egp.common.XMLUtil;
import net.bririlor.egp.common.resources.ResourcesException;
import net.bririlor.egp.snaxe.GameHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SlickResourcesTest
{
    @BeforeAll
    static void gl() throws Exception
    {
        GameHarness.glContext();
    }

    @Test
    void theGameManifestHoldsEveryIdTheStatesUse() throws Exception
    {
        SlickResources global = new SlickResources();
        global.loadFromClasspath("/resources.xml", "global");
        SlickResources insertCoin = new SlickResources(global);
        insertCoin.loadFromClasspath("/resources.xml", "insertcoin");
        SlickResources game = new SlickResources(global);
        game.loadFromClasspath("/resources.xml", "game");

        // Line heights and image widths confirm that each id resolves to a loaded file, whether
        // from the child or its global parent.
        assertEquals(16, insertCoin.getFont("FONT_NOKIA16").getLineHeight());
        assertEquals(24, insertCoin.getFont("FONT_NOKIA24").getLineHeight());
        assertEquals(48, game.getFont("FONT_NOKIA48").getLineHeight());
        assertEquals(128, game.getFont("FONT_NOKIA128NUMGO").getHeight("GO!"));
        for (String id : new String[] { "RABBIT", "SKULL", "INVULNERABILITY", "SPEED", "SCOREBOARD_DEAD",
                "SNAKE_HEAD_N", "SNAKE_HEAD_S", "SNAKE_HEAD_E", "SNAKE_HEAD_W", "SNAKE_TAIL_N", "SNAKE_TAIL_S",
                "SNAKE_TAIL_E", "SNAKE_TAIL_W", "SNAKE_BODY_V", "SNAKE_BODY_H", "SNAKE_BODY_NE", "SNAKE_BODY_NW",
                "SNAKE_BODY_SE", "SNAKE_BODY_SW" })
        {
            // The id is passed as the failure message, so a broken entry is named in the report.
            assertEquals(30, game.getImage("IMAGE_" + id).getWidth(), id);
        }
    }

    @Test
    void onlySinglePageAngelCodeFontsLoad() throws Exception
    {
        // The refusal messages cover a multi-page AngelCode font, a font with no page 0 and a .ttf
        // path.
        assertEquals("AngelCodeFonts can only have one page", refusal("fonts/page1.fnt"));
        assertEquals("Page 0 was not specified in font", refusal("fonts/nopage.fnt"));
        assertEquals("Unrecognised font type for fonts/font.ttf", refusal("fonts/font.ttf"));
    }

    private static String refusal(String path) throws Exception
    {
        String xml = "<ResourceManifest><Resources id='a'><Font id='F' path='" + path + "'/></Resources></ResourceManifest>";
        SlickResources resources = new SlickResources();
        // Returns the message of the ResourcesException that loading this manifest must throw.
        return assertThrows(ResourcesException.class, () -> resources.loadFromDocument(
                XMLUtil.loadDocumentFromInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))), "a")).getMessage();
    }
}
