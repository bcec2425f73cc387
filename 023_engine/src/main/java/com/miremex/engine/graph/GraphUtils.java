package com.miremex.engine.graph;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Collection of utility graph functions.
 */
public final class GraphUtils 
{
	private GraphUtils()
	{
		// Utility class; not instantiable.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Return list of edges between all consecutive elements in vertices list.
	 * @param path Vertices to process.
	 * @return List of edges. If any pair of vertices does not have connection between,
	 * {@code null} is added for that pair. 
	 */
	public static List<Edge> getPathEdges( final List<Vertex> path ) 
	{
		LinkedList<Edge> result = new LinkedList<Edge>(); 
		if ( path == null )
			return result;
		
		// Two iterators offset by one yield consecutive pairs. A list with 0 or 1 vertex gives an
		// empty result.
		Iterator<Vertex> fromIterator = path.iterator();		
		Iterator<Vertex> toIterator   = path.iterator();		
		if ( !toIterator.hasNext() )
			return result;
		
		toIterator.next();
		
		while ( toIterator.hasNext() )
		{
			Vertex fromVertex = fromIterator.next(); 
			Vertex toVertex   = toIterator.next(); 
			// Direction is ignored, so an edge in either direction matches; the first in incidence
			// order wins.
			Edge edge = fromVertex.findEdge(toVertex, false);
			result.add(edge);
		}		
		return result;
	}
}
