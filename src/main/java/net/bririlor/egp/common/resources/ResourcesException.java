/*
 * Checked exception carrying a message and, optionally, the underlying cause that triggered it.
 */
package net.bririlor.egp.common.resources;

public class ResourcesException extends Exception
{
	public ResourcesException(String message)
	{
		super(message);
	}

	public ResourcesException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
