/*
 * Concrete edge type binding the mesh generics to MMesh and MVertex.
 */
package com.miremex.engine.internal.mesh.impl;

public class MEdge extends MAbstractEdge<MMesh, MVertex, MEdge>{

	private static final long serialVersionUID = 1L;
	
}
