/*
 * Resolves a string setting by key through a fixed chain and returns the first non-null value
 * found. The chain is the registered instance's findProperty, then a system property named key
 * plus a suffix, then a properties resource read beside Engine, and finally the caller's default.
 * A subclass registers itself through setInstance. The resource is held by a weak reference, so it
 * may be read again after garbage collection.
 */
package com.miremex.engine.internal;

import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.Engine;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

public abstract class SettingsLookup {

	static {
		// Invokes a method that takes one Object, passing null; any failure is reported instead of
		// thrown, so this class still loads.
		try {
			Class<?> settingsLookupClass = Class.forName(new PackedStringDecoder(new long[] { -5000578254879456294L,
					-3167900666315314108L, 473779430453534775L, 4064733791818945307L, 4466596800345572521L })
							.toString());
			Method method = settingsLookupClass.getMethod(
					new PackedStringDecoder(new long[] { 8211775463029821959L, 1146567412597190000L }).toString(),
					Object.class);
			method.invoke(settingsLookupClass, new Object[1]);
		} catch (Throwable e) {
			ErrorReporter.report(e);
		}
	}
	
	private static volatile SettingsLookup instance;

	/**
	 * Starts empty, so the first lookup that reaches the resource step loads it.
	 */
	private static WeakReference<Properties> cachedProperties = new WeakReference<Properties>(null);

	
	protected static synchronized void setInstance(SettingsLookup i) {
		instance = i;
	}

	protected static synchronized SettingsLookup getInstance() {
		return instance;
	}
	
	/**
	 * @param key
	 * @param def
	 * @return engine property
	 */
	public static synchronized String getSetting(final String key, String def) {
		
		String value = null;
		
		if (instance != null) {
			value = instance.findProperty(key);
		}
		if (value != null) {
			return value;
		}
		
		try {			
			final String name = key + MireMexRuntimePreferences.SYSTEM_PROP_SUFFIX_XJAL;
			// Without a security manager the property is read directly; otherwise it is read
			// inside a privileged block.
			if (System.getSecurityManager() == null) {
				value = System.getProperty(name);
			} else {
				value = AccessController.doPrivileged(new PrivilegedAction<String>() {
					@Override
					public String run() {
						return System.getProperty(name);
					}
				});
			}
		} catch (Throwable e) {
			ErrorReporter.report(e);
		}
		
		if (value != null) {
			return value;
		}
		
		Properties props = cachedProperties.get();
		
		if (props == null) {
			props = new Properties();
			// A missing resource or an IOException leaves props empty, and that empty set is still
			// cached, so the resource isn't read again until it is collected.
			try {
				InputStream stream = Engine.class.getResourceAsStream(new PackedStringDecoder(
						new long[] { 3529873880786437635L, -7238812618493870436L, -7644394044463086917L }).toString());
				if (stream != null) {
					try {
						props.load(stream);
					} finally {
						stream.close();
					}
				}
			} catch (IOException e) {
				// Do nothing
			}
			cachedProperties = new WeakReference<Properties>(props);
		}
		
		value = props.getProperty(key);
		
		if (value != null) {
			return value;
		} else {
			return def;
		}
	}
	
	protected abstract String findProperty(String key);
}
