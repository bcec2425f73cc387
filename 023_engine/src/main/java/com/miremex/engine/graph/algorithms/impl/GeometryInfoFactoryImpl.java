/*
 * Builds the default geometry infos for vertices and edges. A vertex info holds the "X" and "Y"
 * attributes converted to doubles as its position. An edge info carries no data. Both infos are
 * serializable, and their dispose does nothing because they hold no resources.
 */
package com.miremex.engine.graph.algorithms.impl;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.IEdgeGeometryInfo;
import com.miremex.engine.graph.algorithms.IGeometryInfoFactory;
import com.miremex.engine.graph.algorithms.IVertexGeometryInfo;

import java.io.Serializable;
import java.util.Map;

/**
 * The default geometry infos: a vertex keeps the "X" and "Y" attributes as its position.
 */
public class GeometryInfoFactoryImpl implements IGeometryInfoFactory, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public IVertexGeometryInfo createVertexInfo(Vertex vertex, Map<String, Object> attributes) {
		// The "X" and "Y" attributes must be Numbers; for example, an Integer 3 becomes 3.0. A
		// missing key yields null, and unboxing it throws a NullPointerException.
		return new VertexGeometryInfo(((Number) attributes.get("X")).doubleValue(), ((Number) attributes.get("Y")).doubleValue());
	}

	@Override
	public IEdgeGeometryInfo createEdgeInfo(Edge edge, Map<String, Object> attributes) {
		// A fresh empty info per edge; the edge and the attributes are not read.
		return new EdgeGeometryInfo();
	}

	private static class VertexGeometryInfo implements IVertexGeometryInfo, Serializable {
		private static final long serialVersionUID = 1L;

		private final double x;
		private final double y;

		VertexGeometryInfo(double x, double y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public double getX() {
			return x;
		}

		@Override
		public double getY() {
			return y;
		}

		@Override
		public void dispose() {
		}
	}

	private static class EdgeGeometryInfo implements IEdgeGeometryInfo, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public void dispose() {
		}
	}
}
