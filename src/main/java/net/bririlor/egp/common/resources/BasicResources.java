/*
 * Loads images named in a resource manifest. It registers the element name Icon as a BufferedImage
 * type, merges that with any types a subclass passes, and reads each icon from the classpath with
 * ImageIO. getIcon fetches a loaded image by id, falling back to parent resources.
 */
package net.bririlor.egp.common.resources;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class BasicResources extends Resources
{
	private final static Map<String, Class> ourResourceTypes = new HashMap<String, Class>();
	static
	{
		ourResourceTypes.put( "Icon", BufferedImage.class);
	}

	public BasicResources( Resources parentResources)
	{
		super( ourResourceTypes, parentResources);
	}

	public BasicResources( Map<String, Class> resourceTypes, Resources parentResources)
	{
		super( addOurResources( resourceTypes), parentResources);
	}

	private static Map<String, Class> addOurResources( Map<String, Class> resourceTypes)
	{
		// The caller's map is copied, not modified; on a name clash the Icon entry here wins
		// because it is put last.
		Map<String, Class> newResourceTypes = new HashMap<String, Class>( resourceTypes);
		newResourceTypes.putAll( ourResourceTypes);
		return newResourceTypes;
	}

	@Override
	protected Object loadResource( Class type, String path, Map<String, String> params) throws ResourcesException
	{
		if( type == BufferedImage.class)
		{
			// The leading slash makes the path relative to the classpath root, not to this
			// package. The stream is closed once read, or on a read error.
			try( InputStream resourceAsStream = getClass().getResourceAsStream( "/"+path))
			{
				// getResourceAsStream returns null rather than throwing when the path is missing,
				// so that case is reported here.
				if( resourceAsStream == null)
					throw new ResourcesException( "Can't find icon at "+path);
				return ImageIO.read( resourceAsStream);
			}
			catch( IOException e)
			{
				throw new ResourcesException( "Unable to load icon "+path, e);
			}
		}
		else
			throw new ResourcesException( "Don't know how to load resource of type "+type.getName());
	}

	public BufferedImage getIcon( String id)
	{
		return (BufferedImage)getResource( id);
	}

}
