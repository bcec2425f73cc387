// Stand-in for the editor's 3D preview renderer (com.miremex.graphics3d), which is not in the sources.
package com.miremex.graphics3d;

/**
 * The renderers of 3D object files. The renderer implementations are not in the sources, so no
 * file gets one: callers keep the sizes they had.
 */
public final class RendererRegistry {

	private static final RendererRegistry instance = new RendererRegistry();

	private RendererRegistry() {
	}

	public static RendererRegistry getInstance() {
		return instance;
	}

	/** The renderer of the file; null, as no 3D file format can be read. */
	public static Renderer getRendererForFile(String fileName) {
		return null;
	}

	/** The renderer of the file in the given animation pose (none, as above). */
	public static Renderer getRendererForFile(String fileName, String pose) {
		return null;
	}

	/** Frees the file's renderers; no file has one. */
	public static void dropRendererForFile(String fileName) {
	}
}
