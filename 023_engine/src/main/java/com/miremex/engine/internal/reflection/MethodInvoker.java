package com.miremex.engine.internal.reflection;

import com.miremex.engine.ModelProperties;
import com.miremex.engine.internal.dynamiccompile.ExpressionCompiler;

import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * <p>
 * Executes method bodies given as source code in the context of a caller object.
 * </p>
 * <p>
 * Method bodies are compiled by {@link ExpressionCompiler} and the resulting classes are cached
 * by their {@link CallSignature} and source code.
 * </p>
 * <p>
 * Imports for the compiled code are taken from {@link ModelProperties} via {@link ModelImports}:
 * the model imports and the agent imports (keyed by the agent class simple name).
 * </p>
 * @see ExpressionCompiler
 * @see CallSignature
 * 
 */
public final class MethodInvoker {
	
	private final MethodCache methodCache;
	
	private final ExpressionCompiler signatureResolver;
	
	private final ModelImports modelPropertiesHolder = new ModelImports();
	
	/**
	 * This instance is created lazily by getInstance() without model properties, so its imports
	 * lookups return null.
	 */
	private static MethodInvoker instance;

	private MethodInvoker() {
		super();
		
		methodCache = new MethodCache();
		signatureResolver = new ExpressionCompiler(modelPropertiesHolder);
	}
	
	
	public MethodInvoker(final ModelProperties modelProperties) {
		// The private constructor runs first, so the cache and the compiler exist. The compiler
		// already holds modelPropertiesHolder, so the properties set below reach it.
		this();
		if (modelProperties == null) { throw new IllegalArgumentException("Argument 'modelProperties' is null"); }
		
		modelPropertiesHolder.setModelProperties(modelProperties);
	}
	
	/**
	 * @return The shared instance of {@link MethodInvoker}, created on first use.
	 */
	public static MethodInvoker getInstance() {
		if (instance == null) {
			instance = new MethodInvoker();
		}

		return instance;
	}
	
	/**
	 * Executes the given method body in the context of {@code caller} with the supplied {@code args}.
	 * @param caller A currently running object (typically an agent) which initiates a method execution, or {@code null}.
	 * @param methodBody A source code to execute.
	 * @param args The list of (name, value) pairs that goes to the method as arguments. The value is an Object and its exact class is used to find the function to invoke.
	 * @throws InstantiationException When it is impossible to create object of the class
	 * @throws IllegalAccessException No access to the class.
	 * @throws NoSuchMethodException when a particular method cannot be found.
	 * @throws SecurityException anything security related.
	 * @throws IllegalArgumentException Wrong arguments or their number
	 * @throws InvocationTargetException When method execution failed.
	 * @throws ClassNotFoundException Propagated from the expression compiler.
	 * @throws URISyntaxException Propagated from the expression compiler.
	 */
	public void invoke2(final Object caller, final String methodBody, final Object... args)
			throws InstantiationException,
			IllegalAccessException,
			NoSuchMethodException,
			SecurityException,
			IllegalArgumentException,
			InvocationTargetException,
			ClassNotFoundException,
			URISyntaxException {

		// Void.TYPE is the primitive void class, so the compiled body returns nothing.
		invokeTyped(caller, methodBody, Void.TYPE, args);
	}

	/**
	 * Executes the given method body in the context of {@code caller} with the supplied {@code args}.
	 * @param caller A currently running object (typically an agent) which initiates a method execution, or {@code null}.
	 * @param methodBody A source code to execute.
	 * @param returnType A return type of method
	 * @param args The list of (name, value) pairs that goes to the method as arguments. The value is an Object and its exact class is used to find the function to invoke.
	 * @throws InstantiationException When it is impossible to create object of the class
	 * @throws IllegalAccessException No access to the class.
	 * @throws NoSuchMethodException when a particular method cannot be found.
	 * @throws SecurityException anything security related.
	 * @throws IllegalArgumentException Wrong arguments or their number
	 * @throws InvocationTargetException When method execution failed.
	 * @throws ClassNotFoundException Propagated from the expression compiler.
	 * @throws URISyntaxException Propagated from the expression compiler.
	 */
	@SuppressWarnings("unchecked")
	public <T> T invokeTyped(final Object caller, final String methodBody, final Class<T> returnType, final Object... args)
			throws InstantiationException,
			IllegalAccessException,
			NoSuchMethodException,
			SecurityException,
			IllegalArgumentException,
			InvocationTargetException,
			ClassNotFoundException,
			URISyntaxException {

		final Class<?> callerClass = caller == null ? null : caller.getClass();
		// args alternate name and value. For example, ("speed", 2.5, "count", 3) gives names
		// [speed, count] and values [2.5, 3].
		final String[] argNames = extractNames(args);
		final Object[] argValues = extractValues(args);
		
		// Get the whole signature.
		final CallSignature callSignature = createSignature(callerClass, returnType, argNames, argValues);
		
		// Cached for faster execution of commonly used method bodies
		Class<?>[] classes	= methodCache.lookup(callSignature, methodBody);

		// The signature uses the runtime classes of the values, so the same body called with an
		// Integer and with a Double is compiled and cached twice. If compilation throws, nothing
		// is stored.
		if (classes == null) {
			// Completely new expression, it will be cached.
			classes = signatureResolver.compile(callSignature, methodBody);
			methodCache.store(callSignature, methodBody, classes);
		}
		
		Object calleeInstance = caller;

		// Without a caller, classes[0] is instantiated through its no-arg constructor to act as
		// the context. classes[1] must then have a public constructor that takes exactly that
		// context's runtime class.
		if (caller	== null) {
			//	no caller ->  create  a new instance of the generated   class
			calleeInstance	= classes[0].newInstance();
		}

		// The generated function class exposes a method called "execute".
		final Object functionObject = classes[1].getConstructor(calleeInstance.getClass()).newInstance(calleeInstance);
		
		// The cast to T is unchecked, so a result of the wrong type only fails where the caller
		// uses it.
		return (T) classes[1].getMethod("execute", callSignature.getArgTypes()).invoke(functionObject, argValues);
	}

	private CallSignature createSignature(final Class<?> callerClass, final Class<?> returnType, final String[] argNames, final Object[] argValues) {
		final Class<?>[] argTypes = new Class<?>[argValues.length];
		
		for (int i = 0; i < argValues.length; ++i) {
			// Values are non-null here because extractValues rejects nulls first.
			argTypes[i] = argValues[i].getClass();
		}
		
		return new CallSignature(callerClass, returnType, argTypes, argNames);
	}

	private static String[] extractNames(final Object... args) {
		final String[] result = new String[args.length / 2];
		int i0 = 0;
		
		for (int i = 0; i < args.length; i += 2) {
			final Object arg = args[i];
			
			if (arg == null) {
				// The reported position is the 1-based number of the pair.
				throw new NullPointerException(String.format("Argument name [%s] is null", (i/2) + 1));
			}
			
			result[i0++] = arg.toString();
		}
		
		return result;
	}
	
	private static Object[] extractValues(final Object... args) {
		final Object[] result = new Object[args.length / 2];
		int i0 = 0;
		
		for (int i = 1; i < args.length; i += 2) {
			final Object arg = args[i];
			
			if (arg == null) {
				throw new NullPointerException(String.format("Argument value '%s' is null", args[i - 1]));
			}
			
			result[i0++] = arg;
		}
		
		return result;
	}
	
	private class MethodCache {
		private final Map<CacheKey, Class<?>[]>	cache;

		MethodCache() {
			// The map is created with capacity 201 and load factor 1.0, so it never resizes before
			// eviction. The last argument, true, orders entries by access, so every lookup() marks
			// its entry as recently used.
			super();
			
			//	access-ordered linked map, the least recently used entries are removed first.
			cache = new LinkedHashMap<CacheKey, Class<?>[]>(ModelImports.DEFAULT_CACHE_SIZE + 1, 1.0f, true) {
				// This is checked after each put: the 201st entry evicts the least recently used
				// one, so at most 200 remain.
				@Override
				protected boolean removeEldestEntry(final Map.Entry<CacheKey, Class<?>[]> eldest) {
					//	flush some entries if the cache
					//	size exceed a specified value.
					return super.size() > ModelImports.DEFAULT_CACHE_SIZE;
				}
			};
		}
		
		private Class<?>[] lookup(final CallSignature callSignature, final String methodBody) {
			return cache.get(new CacheKey(callSignature, methodBody));
		}
		
		private void store(final CallSignature callSignature, final String methodBody, final Class<?>[] classes) {
			cache.put(new CacheKey(callSignature, methodBody), classes);
		}
		
		private class CacheKey {
			private final CallSignature	signature;
			private final String methodBody;
			
			CacheKey(final CallSignature signature, final String methodBody) {
				super();
				
				// Both parts are non-null, so hashCode() and equals() need no null handling.
				if ((signature	== null)	||	(methodBody	== null)) {
					throw	new	IllegalArgumentException();
				}
				
				this.signature = signature;
				this.methodBody = methodBody;
			}

			@Override
			public boolean equals(final Object o) {
				if (!(o instanceof CacheKey)) {
					return (false);
				}
				
				final CacheKey o2 = (CacheKey)o;
				
				return (Objects.equals(signature,	o2.signature)
						&&	Objects.equals(methodBody,	o2.methodBody));
			}

			@Override
			public int hashCode() {
				int hashCode = 1;

				hashCode = 31 * hashCode + signature.hashCode();
				hashCode = 31 * hashCode + methodBody.hashCode();

				return (hashCode);
			}
		}
	}
}
