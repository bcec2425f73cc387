/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d.pipeline.graphics), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d.pipeline.graphics;

/** The stages a frame would pass: culling, sorting and output to a device. */
public class DefaultGraphicsPipeline {
	private NullCullStage culler;
	private StateAndTransparencyDepthSortStage sorter;
	private GraphicsOutputDevice device;
	private boolean halted;

	public void setCuller(NullCullStage culler) {
		this.culler = culler;
	}

	public void setSorter(StateAndTransparencyDepthSortStage sorter) {
		this.sorter = sorter;
	}

	public void setGraphicsOutputDevice(GraphicsOutputDevice device) {
		this.device = device;
	}

	public void halt() {
		halted = true;
	}
}
