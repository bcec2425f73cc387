/*
 * Checked exception declared by the session's value and function calls, built from a message or
 * from a wrapped cause.
 */
package com.miremex.executor.basic.sessions;

public class SessionException extends Exception
{

	/**
	 * Shared status code; the terminated-session subclass stores its own code per instance
	 * instead.
	 */
	public static final int HTTP_STATUS = 461;

	private static final long serialVersionUID = -83454167169101684L;

	public SessionException(String message)
	{
		super(message);
	}

	public SessionException(Throwable cause)
	{
		super(cause);
	}
}
