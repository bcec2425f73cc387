/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** Where the scene is seen from: the transforms of the groups above it. */
public class Viewpoint extends Node {
}
