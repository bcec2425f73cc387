/*
 * Binds the generic vertex type to MMesh, MVertex and MEdge.
 */
package com.miremex.engine.internal.mesh.impl;

public class MVertex extends MAbstractVertex<MMesh, MVertex, MEdge> {

	private static final long serialVersionUID = 1L;
	
}
