/*
 * Holds named resources loaded from an XML manifest and looks them up by id, deferring to a parent
 * Resources when an id isn't found locally. A manifest is read from the classpath or a DOM
 * document, and the Resources section with the given id is walked. Each child element's name picks
 * a class from the type map, and the abstract loadResource turns that class, a path and any extra
 * attributes into an object, which is stored under its id.
 */
package net.bririlor.egp.common.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.bririlor.egp.common.XMLUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class Resources
{
	private static final Logger log = Logger.getLogger( Resources.class.getName());

	/**
	 * Shared empty map used when an element has no extra attributes; the identity comparison with
	 * it below detects when a real map must be made.
	 */
	private static final Map<String, String> emptyParams = Collections.emptyMap();

	private Map<String, Class> resourceTypes;
	private Resources parentResources;
	private Map<String, Object> resources;

	public Resources( Map<String, Class> resourceTypes, Resources parentResources)
	{
		this.resourceTypes = resourceTypes;
		this.parentResources = parentResources;
		resources = new HashMap<String, Object>();
		for( Map.Entry<String, Class> entry : resourceTypes.entrySet())
			log.finer( "Resource type "+entry.getKey()+" is "+entry.getValue());
	}

	public void loadFromClasspath( String path, String resourcesId) throws ResourcesException
	{
		// The path is passed as given, so without a leading slash it resolves relative to the
		// package of the runtime class.
		InputStream is = getClass().getResourceAsStream( path);
		if( is == null)
			throw new ResourcesException("Unable to locate resources file "+path);

		Document doc;
		try
		{
			doc = XMLUtil.loadDocumentFromInputStream(is);
		}
		catch(IOException e)
		{
			throw new ResourcesException("Unable to create an XML document builder: "+e.getLocalizedMessage(),
					e);
		}
		loadFromDocument( doc, resourcesId);
	}

	public void loadFromDocument( Document doc, String resourcesId) throws ResourcesException
	{
		XPath xPath = XPathFactory.newInstance().newXPath();
		// The id is bound as a variable so quotes in it can't alter the expression
		xPath.setXPathVariableResolver( variableName ->
				"id".equals( variableName.getLocalPart()) ? String.valueOf( resourcesId) : null);

		Node resourcesNode;
		try
		{
			resourcesNode = (Node)xPath.evaluate("/ResourceManifest/Resources[@id=$id]", doc, XPathConstants.NODE);
		}
		catch(XPathExpressionException e)
		{
			throw new ResourcesException("Unable to locate resources",e);
		}
		if( resourcesNode == null)
			throw new ResourcesException("Unable to locate resources section with id "+resourcesId);

		// SetDefaults elements change the path and id prefix for the elements that follow them in
		// document order, until the next SetDefaults.
		String defaultPath = "";
		String defaultIdPrefix = "";

		NodeList nodes = resourcesNode.getChildNodes();
		for( int i = 0; i < nodes.getLength(); i ++)
		{
			if( nodes.item( i) instanceof Element)
			{
				Element element = (Element) nodes.item( i);
				if( "SetDefaults".equals( element.getNodeName()))
				{
					if( element.hasAttribute( "path"))
					{
						defaultPath = element.getAttribute( "path");
						// A slash is added only to a non-empty path, so path="" resets the default
						// to no prefix rather than producing a leading slash.
						if( defaultPath.length() > 0)
							defaultPath += "/";
					}
					if( element.hasAttribute( "idprefix"))
						defaultIdPrefix = element.getAttribute( "idprefix");
				}
				else
				{
					Class resourceClass = resourceTypes.get( element.getNodeName());
					if( resourceClass == null)
						throw new ResourcesException("Unknown resource type "+element.getNodeName());

					// getAttribute returns an empty string for an absent attribute, so a missing
					// id or path becomes just the default prefix.
					String id = defaultIdPrefix + element.getAttribute("id");
					String path = defaultPath + element.getAttribute("path");

					// Duplicates are checked against everything loaded into this instance,
					// including earlier sections or manifests, but not against parents.
					if( resources.containsKey( id))
						throw new ResourcesException( "Duplicate resource entry with ID "+id);

					Map<String, String> params = emptyParams;
					for( int j = 0; j < element.getAttributes().getLength(); j ++)
					{
						Attr attr = (Attr) element.getAttributes().item(j);
						if( !attr.getName().equals("id") && !attr.getName().equals("path"))
						{
							if( params == emptyParams)
								params = new HashMap<String, String>();
							params.put( attr.getName(), attr.getValue());
						}
					}
					// Example: <Icon id="a" path="p.png" scale="2"/> with default path img and
					// prefix ui. gives id ui.a, path img/p.png and params {scale=2}.
					Object resource = loadResource( resourceClass, path, params);
					if( resource == null)
						throw new ResourcesException("No resource found for "+id+" at "+path);

					log.finest( "Loaded resource "+id+": "+resource);
					resources.put( id, resource);
				}
			}
		}
	}

	protected abstract Object loadResource( Class type, String path, Map<String, String> params) throws ResourcesException;

	protected Object getResource( String id)
	{
		Object resource = resources.get( id);
		// Local entries shadow a parent's entry with the same id; a miss in every ancestor throws
		// an unchecked exception rather than returning null.
		if( resource == null && parentResources != null)
			resource = parentResources.getResource( id);
		if( resource == null)
			throw new RuntimeException("Resource id "+id+" not found");

		return resource;
	}

	public List<String> getResourcesOfType( Class type)
	{
		List<String> resourcesOfType = new ArrayList<String>();
		for( Map.Entry<String, Object> resourceEntry : resources.entrySet())
		{
			if( type.isInstance( resourceEntry.getValue()))
				resourcesOfType.add( resourceEntry.getKey());
		}
		// Parent ids are appended after local ones, so an id present in both appears twice.
		if( parentResources != null)
			resourcesOfType.addAll( parentResources.getResourcesOfType( type));
		return resourcesOfType;
	}
}
