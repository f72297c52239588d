/*
 * Exercises the Resources manifest loader through a subclass that turns each Thing entry into a
 * string and records the params it receives. Manifests are built as XML strings, parsed with
 * XMLUtil and loaded by section id. The tests cover SetDefaults prefixes and paths, refusal
 * messages, fallback to the parent, and the Icon type of BasicResources.
 */
package net.bririlor.egp.common.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bririlor.egp.common.XMLUtil;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class ResourcesTest
{
	/**
	 * Loads a "Thing" as the text "loaded:" and its path, and keeps the extra attributes it was
	 * given; an entry with no path loads nothing.
	 */
	static class ThingResources extends Resources
	{
		/**
		 * Keyed by the full path handed to loadResource, so its size counts the entries that were
		 * loaded.
		 */
		final Map<String, Map<String, String>> params = new HashMap<String, Map<String, String>>();

		ThingResources( Resources parent)
		{
			// Registers Thing as the only element name and maps it to String.class, the class
			// getResourcesOfType is later asked for.
			super( Map.of( "Thing", String.class), parent);
		}

		@Override
		protected Object loadResource( Class type, String path, Map<String, String> params)
		{
			this.params.put( path, params);
			// Returning null for an empty path is what makes the loader refuse with "No resource
			// found".
			return path.isEmpty() ? null : "loaded:" + path;
		}
	}

	static Document doc( String sections) throws IOException
	{
		// Wraps the given sections in the ResourceManifest root element.
		String xml = "<ResourceManifest>" + sections + "</ResourceManifest>";
		return XMLUtil.loadDocumentFromInputStream( new ByteArrayInputStream( xml.getBytes( StandardCharsets.UTF_8)));
	}

	@Test
	void setDefaultsApplyToTheEntriesAfterThem() throws Exception
	{
		ThingResources resources = new ThingResources( null);
		// Only section a is read, so x in section other is never loaded. SetDefaults sets a
		// directory and an id prefix for the entries after it. path='' clears the directory, but
		// the prefix X_ stays.
		resources.loadFromDocument( doc( "<Resources id='other'><Thing id='x' path='no.txt'/></Resources>"
				+ "<Resources id='a'><Thing id='plain' path='p.txt'/>"
				+ "<SetDefaults path='dir' idprefix='X_'/><Thing id='one' path='1.txt' colour='red'/>"
				+ "<SetDefaults path=''/><Thing id='two' path='2.txt'/></Resources>"), "a");

		assertEquals( "loaded:p.txt", resources.getResource( "plain"));
		// dir joined with 1.txt gives dir/1.txt. Only the extra colour attribute reaches params;
		// id and path do not.
		assertEquals( "loaded:dir/1.txt", resources.getResource( "X_one"));
		assertEquals( "loaded:2.txt", resources.getResource( "X_two"));
		assertEquals( Map.of( "colour", "red"), resources.params.get( "dir/1.txt"));
		assertEquals( Map.of(), resources.params.get( "p.txt"));
		// The three loads are p.txt, dir/1.txt and 2.txt.
		assertEquals( 3, resources.params.size());
	}

	@Test
	void badManifestsAreRefused() throws Exception
	{
		ThingResources resources = new ThingResources( null);
		// Each refusal is a ResourcesException whose message names the element, id, section or
		// path at fault. A missing classpath file is refused too, and truncated XML fails inside
		// XMLUtil as an IOException.
		assertEquals( "Unknown resource type Other", assertThrows( ResourcesException.class, () ->
				resources.loadFromDocument( doc( "<Resources id='a'><Other id='o'/></Resources>"), "a")).getMessage());
		assertEquals( "Duplicate resource entry with ID d", assertThrows( ResourcesException.class, () ->
				resources.loadFromDocument( doc( "<Resources id='a'><Thing id='d' path='1'/><Thing id='d' path='2'/></Resources>"), "a")).getMessage());
		assertEquals( "Unable to locate resources section with id b", assertThrows( ResourcesException.class, () ->
				resources.loadFromDocument( doc( "<Resources id='a'/>"), "b")).getMessage());
		assertEquals( "No resource found for e at ", assertThrows( ResourcesException.class, () ->
				resources.loadFromDocument( doc( "<Resources id='a'><Thing id='e'/></Resources>"), "a")).getMessage());
		assertTrue( assertThrows( ResourcesException.class, () -> resources.loadFromClasspath( "/none.xml", "a"))
				.getMessage().startsWith( "Unable to locate resources file"));
		assertThrows( IOException.class, () -> XMLUtil.loadDocumentFromInputStream(
				new ByteArrayInputStream( "<ResourceManifest>".getBytes( StandardCharsets.UTF_8))));
	}

	@Test
	void lookupFallsBackToTheParent() throws Exception
	{
		ThingResources parent = new ThingResources( null);
		parent.loadFromDocument( doc( "<Resources id='p'><Thing id='shared' path='parent'/><Thing id='up' path='up'/></Resources>"), "p");
		ThingResources child = new ThingResources( parent);
		child.loadFromDocument( doc( "<Resources id='c'><Thing id='shared' path='child'/></Resources>"), "c");

		assertEquals( "loaded:child", child.getResource( "shared"));
		assertEquals( "loaded:up", child.getResource( "up"));
		// An id held by neither the child nor the parent throws.
		assertThrows( RuntimeException.class, () -> child.getResource( "missing"));
		// Ids are listed child first. The three are shared from the child plus shared and up from
		// the parent, so the same id is not merged across levels.
		assertEquals( "shared", child.getResourcesOfType( String.class).get( 0));
		assertEquals( 3, child.getResourcesOfType( String.class).size());
		assertEquals( List.of(), child.getResourcesOfType( Integer.class));
	}

	@Test
	void basicResourcesLoadIcons() throws Exception
	{
		BasicResources resources = new BasicResources( null);
		resources.loadFromDocument( doc( "<Resources id='a'><SetDefaults path='images' idprefix='ICON_'/>"
				+ "<Icon id='RABBIT' path='rabbit.png'/></Resources>"), "a");
		// SetDefaults joins images with rabbit.png and prefixes ICON_ to the id.
		assertEquals( 30, resources.getIcon( "ICON_RABBIT").getWidth());

		// A missing image is refused with the path it was looked for at.
		assertEquals( "Can't find icon at images/none.png", assertThrows( ResourcesException.class, () ->
				resources.loadFromDocument( doc( "<Resources id='b'><Icon id='N' path='images/none.png'/></Resources>"), "b")).getMessage());
	}
}
