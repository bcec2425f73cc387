/*
 * Runs on its own thread: it waits for a random interval, prints the stored message to standard
 * error, then reflectively calls a static method with the argument -1. The print and the last call
 * sit in finally, so they still happen if the first call throws.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.internal.EncodedString;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.SphericalUtils;

public class ErrorMessageThread extends Thread {
	private final String message;
	
	public ErrorMessageThread ( String text ) {
		message = text;
	}
	
	@Override
	public void run() {
		try {
			// reflective call of a static Thread method with a random argument between 100 and 1100
			Thread.class.getMethod( new EncodedString( new long[] { -232298263637232697L, -2752678004880741410L } ).toString(), Long.TYPE ).invoke( (Object) null, (long) ( 100.0 + 1000.0 * Math.random() ) );
		} catch ( Exception exception ) {
			// Any reflection failure becomes a RuntimeException with the generic unexpected-error
			// message, and the finally block runs before it propagates.
			throw SphericalUtils.rethrow( new RuntimeException( ErrorMessages.unexpectedError ) );
		} finally {
			System.err.println( message );
			try {
				// Both the class and the method are looked up by name; the method takes one int
				// and is called statically with -1.
				Class.forName( new EncodedString( new long[] { 739408001172424004L, -2491825758436504625L, -8163159989467294722L } ).toString() ).getMethod( new EncodedString( new long[] { -2352104561096241666L, 6674784101986459881L } ).toString(), Integer.TYPE ).invoke( (Object) null, -1 );
			} catch ( Exception exception ) {
				throw SphericalUtils.rethrow( new RuntimeException( ErrorMessages.unexpectedError ) );
			}
		}
	}
}
