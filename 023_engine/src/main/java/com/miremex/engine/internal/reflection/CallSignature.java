package com.miremex.engine.internal.reflection;

import java.util.Arrays;
import java.util.Objects;

/**
 * <p>
 * A call signature which is used to cache compiled functions for faster execution.
 * </p>
 * <p>
 * It contains the caller class, the return type of the call
 * and a list of arguments with their classes and names.
 * </p>
 * @see MethodInvoker
 * 
 */
public final class CallSignature {
	
	/**
	 * Method caller class.
	 */
	private final Class<?> callerClass;
	
	/**
	 * Return type of the call.
	 */
	private final Class<?> targetClass;
	
	/**
	 * Method invocation arguments types.
	 */
	private final Class<?>[] argTypes;
	
	/**
	 * A set of argument names.
	 */
	private final String[] argNames;

	/**
	 * Creates callSignature
	 * @param callerClass Caller class, may be {@code null}
	 * @param targetClass Return type of the call
 	 * @param argTypes Arguments type array
 	 * @param argNames Arguments names array
	 */
	CallSignature(final Class<?> callerClass, final Class<?> targetClass, final Class<?>[] argTypes, final String[] argNames) {
		super();

		this.callerClass	= callerClass;

		// targetClass is required, and hashCode() calls it without a null check.
		if (targetClass != null) {
			this.targetClass	= targetClass;
		} else {
			throw	new	IllegalArgumentException();
		}

		if ((argTypes	!= null)	&&	(argNames	!= null)) {
			// Names and types are paired by index, so the two arrays must have the same length.
			if (argTypes.length	!=	argNames.length) {
				throw	new	IllegalArgumentException();
			}
		} else {
			if ((argTypes	!= null)	||	(argTypes	!= null)) {
				throw	new	IllegalArgumentException();
			}
		}

		this.argTypes		= argTypes;
		this.argNames		= argNames;
	}
	
	/**
	 * @return Caller class i.e. a class which is the initiator of the call.
	 */
	public Class<?> getCallerClass()	{
		return (callerClass);
	}

	/**
	 * @return The return type of the call.
	 */
	public Class<?> getTargetClass()	{
		return (targetClass);
	}

	/**
	 * @return An array of {@link Class} objects to match the method signature.
	 */
	public Class<?>[] getArgTypes()	{
		// This returns the stored array, not a copy. Changing it would change the hash of a
		// signature already used as a cache key.
		return (argTypes);
	}

	/**
	 * @return An array of names for arguments.
	 */
	public String[] getArgNames()	{
		return (argNames);
	}
	
	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof CallSignature)) {
			return (false);
		}
		
		final CallSignature o2 = (CallSignature)o;
		
		// Arrays are compared by content, so signatures built from separate but equal arrays find
		// the same cache entry.
		return	(Objects.equals(callerClass,	o2.callerClass)
				&&	Objects.equals(targetClass,	o2.targetClass)
				&&	Arrays.equals(argTypes,	o2.argTypes)
				&&	Arrays.equals(argNames,	o2.argNames)
		);
	}

	@Override
	public int hashCode() {
		int hashCode = 1;

		// callerClass may be null, and Objects.hashCode gives 0 for it.
		hashCode = 31 * hashCode + Objects.hashCode(callerClass);
		hashCode = 31 * hashCode + targetClass.hashCode();
		hashCode = 31 * hashCode + Arrays.hashCode(argTypes);
		hashCode = 31 * hashCode + Arrays.hashCode(argNames);

		return (hashCode);
	}
}
