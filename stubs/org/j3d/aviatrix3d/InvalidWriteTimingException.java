/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** Thrown by the real library for a write to a live object outside its update callback; the stand-in has no live objects. */
public class InvalidWriteTimingException extends IllegalStateException {
}
