/*
 * Keeps one plain and one converter renderer per file name, each built on first request and reused
 * afterwards. Dropping a name clears both caches, so the next request builds fresh renderers.
 */
package com.miremex.dxf;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class RendererRegistry {
	private static RendererRegistry instance = null;

	private HashMap<String, Renderer> renderers = new HashMap<String, Renderer>();
	private HashMap<String, Renderer> converterRenderers = new HashMap<String, Renderer>();

	/**
	 * Creates the shared instance on first call and returns that same one afterwards.
	 */
	final static RendererRegistry getInstance() {
		if (instance == null)
			instance = new RendererRegistry();
		return instance;
	}

	private RendererRegistry() {
	}

	/**
	 * A URL string is reduced to its path part, e.g. file:/tmp/a.dxf gives /tmp/a.dxf; any other
	 * string is resolved as given.
	 */
	private static String urlToAbsPath(String file) {
		try {
			URL url = new URL(file);
			file = url.getFile();
		} catch (MalformedURLException t) {
			// Not a URL: treat it as a plain path
		}

		// Resolve the path against the current directory
		return new File(file).getAbsolutePath();
	}

	static public Renderer getRendererForFile(String fileName) {
		if (fileName == null || fileName.length() == 0)
			return null;

		// Keys are the exact strings passed in, so two spellings of one path get separate
		// renderers.
		Renderer result = getInstance().renderers.get(fileName);
		if (result == null) {
			result = new RendererImpl(fileName);
			getInstance().renderers.put(fileName, result);
		}

		return result;
	}

	public static Renderer getConverterRendererForFile(String fileName) {
		if (fileName == null || fileName.length() == 0)
			return null;

		Renderer result = getInstance().converterRenderers.get(fileName);
		if (result == null) {
			result = new ConverterRendererImpl(fileName);
			getInstance().converterRenderers.put(fileName, result);
		}

		return result;
	}

	/**
	 * A null or unknown name leaves both maps unchanged.
	 */
	static public void dropRendererForFile(String file) {
		getInstance().renderers.remove(file);
		getInstance().converterRenderers.remove(file);
	}
}
