/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d.pipeline.graphics), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d.pipeline.graphics;

/** A cull stage that culls nothing. */
public class NullCullStage {
}
