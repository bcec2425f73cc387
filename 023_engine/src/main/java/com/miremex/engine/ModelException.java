package com.miremex.engine;

/**
 * This exception indicates that some issue with the model structure or any API calls used in it has been detected.
 */
public class ModelException extends RuntimeException 
{
	/**
	 * Extends RuntimeException, so it is unchecked: callers need not declare or catch it.
	 */
	private static final long serialVersionUID = 3706356419149304539L;
 
	/**
	 * Constructs a ModelException with <code>null</code> as its error detail message.
	 */
	public ModelException()
	{
		// getMessage() and getCause() both return null for this form.
		super();
	}

	/**
	 * Constructs a ModelException with the specified detail message and cause.
	 * 
	 * @param message
	 *            the detail message
	 * @param cause
	 *            the cause
	 */
	public ModelException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Constructs a ModelException with the specified detail message.
	 * 
	 * @param message
	 *            the detail message
	 */
	public ModelException(String message)
	{
		super(message);
	}

	/**
	 * Constructs a ModelException with the specified cause.
	 * 
	 * @param cause
	 *            the cause
	 */
	public ModelException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * A system message is reported as it is, without the stack trace.
	 */
	private boolean systemMessage;

	public boolean isSystemMessage()
	{
		return systemMessage;
	}

	public void setSystemMessage(boolean systemMessage)
	{
		this.systemMessage = systemMessage;
	}
}
