package com.miremex.executor.basic.sessions;

/**
 * Class represents exception when client sends request to the terminated session.
 *
 */
public final class SessionTerminatedException extends SessionException
{

	/**
	 * Set by each thrower, unlike the class-wide HTTP_STATUS constant it inherits.
	 */
	private final int httpStatusCode;

	public SessionTerminatedException(int httpStatusCode, String message)
	{
		super(message);
		this.httpStatusCode = httpStatusCode;
	}

	public int httpStatusCode()
	{
		return httpStatusCode;
	}
}
