/*
 * Extends BasicResources with two resource types, "Image" and "Font", registered in a static map
 * given to the superclass constructor. loadResource builds Slick images directly and sends fonts
 * to loadFont, which accepts only AngelCode ".fnt" descriptors; any other type goes to the
 * superclass. loadAngelCodeFont reads the descriptor to find its page 0 image, resolved against
 * the descriptor's folder, before building the font. getImage and getFont cast whatever
 * getResource returns.
 */
package net.bririlor.egp.common.slick2d.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bririlor.egp.common.resources.BasicResources;
import net.bririlor.egp.common.resources.ResourcesException;

import org.newdawn.slick.AngelCodeFont;
import org.newdawn.slick.Font;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.util.ResourceLoader;

/**
 * {@link net.bririlor.egp.common.resources.BasicResources} subclass that loads Slick2D-specific resources like Images and Fonts.
 */
public class SlickResources extends BasicResources
{
    /**
     * Maps type names to classes; built once in the static block below and shared by every
     * instance.
     */
    private static final Map<String, Class> ourResourceTypes = new HashMap<String, Class>();

    static
    {
        ourResourceTypes.put("Image", Image.class);
        ourResourceTypes.put("Font", Font.class);
    }

    public SlickResources()
    {
        super(ourResourceTypes, null);
    }

    public SlickResources(SlickResources parentResources)
    {
        super(ourResourceTypes, parentResources);
    }

    protected Object loadResource(Class type, String path, Map<String, String> params) throws ResourcesException
    {
        final Object resource;
        try
        {
            // The params map is not used for Image or Font.
            if (type == Image.class) resource = new Image(path);
            else if (type == Font.class) resource = loadFont(path);
            else
            {
                // Other types are delegated and returned as is, skipping the type check below.
                return super.loadResource(type, path, params);
            }
        }
        catch (SlickException e)
        {
            throw new ResourcesException("Couldn't load " + path, e);
        }

        // Nothing was loaded - return null.
        if (resource == null) return null;

        // Backs the casts in getImage and getFont: a loaded object whose class is not the
        // requested type or a subtype fails here. AngelCodeFont passes for Font because it
        // implements that interface.
        if (!type.isAssignableFrom(resource.getClass())) throw new ResourcesException("Loaded resource " + path + " was not an instance of " + type.getName());
        return resource;
    }

    /**
     * Only AngelCode fonts, recognised by the ".fnt" suffix, are supported; any other path fails.
     */
    private Object loadFont(String path) throws ResourcesException, SlickException
    {
        if (path.endsWith(".fnt"))
        {
            try
            {
                return loadAngelCodeFont(path);
            }
            catch (IOException e)
            {
                throw new ResourcesException("Unable to load font", e);
            }
        }
        throw new ResourcesException("Unrecognised font type for " + path);
    }

    /**
     * Matches a page line with an id and a quoted file name, capturing both, e.g. page id=0
     * file="big_0.png" gives "0" and "big_0.png".
     */
    private static final Pattern ANGELCODE_FILE_PATTERN = Pattern.compile(".* id=([0-9]+).* file=\"([^\"]+)\".*");

    private Object loadAngelCodeFont(String path) throws IOException, ResourcesException, SlickException
    {
        // Get font image, relative to font descriptor
        String fontImgPath = null;
        final InputStream fontInputStream = ResourceLoader.getResourceAsStream(path);
        final BufferedReader reader = new BufferedReader(new InputStreamReader(fontInputStream));
        try
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (line.startsWith("page "))
                {
                    Matcher matcher = ANGELCODE_FILE_PATTERN.matcher(line);
                    if (matcher.matches())
                    {
                        // Any page other than 0 is rejected, so only single-page fonts load; if
                        // several page 0 lines appear, the last one wins.
                        if (!"0".equals(matcher.group(1))) throw new ResourcesException("AngelCodeFonts can only have one page");
                        // Joins the descriptor's directory with the file name, e.g.
                        // "fonts/big.fnt" and "big_0.png" give "fonts/big_0.png". A path with no
                        // '/' gives just the file name, because lastIndexOf returns -1.
                        fontImgPath = path.substring(0, path.lastIndexOf('/') + 1) + matcher.group(2);
                    }
                    else
                    {
                        throw new ResourcesException("Font image file not specified");
                    }
                }
            }
        }
        finally
        {
            // Closing the reader also closes the resource stream, including when a page line
            // throws.
            reader.close();
        }
        // Reached when the descriptor has no page line at all.
        if (fontImgPath == null) throw new ResourcesException("Page 0 was not specified in font");
        return new AngelCodeFont(path, fontImgPath);
    }

    public Image getImage(String id)
    {
        return (Image) getResource(id);
    }

    public AngelCodeFont getFont(String id)
    {
        // Fonts loaded by this class are only ever AngelCodeFont, since loadFont builds nothing
        // else, so the cast holds for them.
        return (AngelCodeFont) getResource(id);
    }
}
