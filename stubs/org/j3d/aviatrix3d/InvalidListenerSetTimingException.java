/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** Thrown by the real library when an update listener is set outside the update phase; the stand-in calls listeners at once. */
public class InvalidListenerSetTimingException extends IllegalStateException {
}
