/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d.pipeline.graphics), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d.pipeline.graphics;

/** A sort stage ordering by render state, transparent objects back to front. */
public class StateAndTransparencyDepthSortStage {
}
