/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.renderer.aviatrix3d.loader), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.renderer.aviatrix3d.loader;

import java.util.Map;

import org.j3d.aviatrix3d.Group;

/** A loaded model: its root group and the external files it names (texture objects to file names). */
public interface AVModel {
	Group getModelRoot();

	Map getExternallyDefinedFiles();
}
