/*
 * Turns an XML byte stream into a W3C DOM Document, using a new default DocumentBuilderFactory on
 * every call. Both checked parser exceptions are folded into IOException, so callers handle a
 * single failure type.
 */
package net.bririlor.egp.common;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XML helpers.
 */
public class XMLUtil
{
	private XMLUtil()
	{
	}

	/**
	 * Parses the stream into a DOM document; parser and SAX errors come back as IOException.
	 */
	public static Document loadDocumentFromInputStream( InputStream is) throws IOException
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( is);
		}
		catch( ParserConfigurationException e)
		{
			throw new IOException( e);
		}
		catch( SAXException e)
		{
			throw new IOException( e);
		}
	}
}
