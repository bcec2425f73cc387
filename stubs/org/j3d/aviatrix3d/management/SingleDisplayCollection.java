/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d.management), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d.management;

import org.j3d.aviatrix3d.Layer;
import org.j3d.aviatrix3d.pipeline.graphics.DefaultGraphicsPipeline;

/** One display: its pipeline and the layers it shows. */
public class SingleDisplayCollection {
	private DefaultGraphicsPipeline pipeline;
	private Layer[] layers = new Layer[0];
	private int numLayers;

	public void addPipeline(DefaultGraphicsPipeline pipeline) {
		this.pipeline = pipeline;
	}

	public void setLayers(Layer[] layers, int num) {
		this.layers = layers;
		numLayers = num;
	}
}
