package com.miremex.dxf;

/**
 * Finds the renderer of a CAD drawing file: the one {@link RendererRegistry} keeps for it.
 */
public class CADRendererRegistry {
	public CADRenderer getRendererForFile(String fileName) {
		return RendererRegistry.getRendererForFile(fileName);
	}
}
