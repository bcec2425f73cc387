/*
 * Builds a uniform grid index over a mesh so that vertices can be looked up by coordinate.
 * generateGrid takes the bounding box of all mesh points and widens it by padding cells on each
 * side. It then creates xCount by yCount empty cells and adds each vertex to every cell that its
 * contour's bounding box overlaps. getVertices maps a coordinate to a cell through getXIndex and
 * getYIndex, and returns an empty list outside the bounds. generateGrid must run before any
 * lookup, because cells is only created there.
 */
package com.miremex.engine.internal.mesh.impl;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.internal.mesh.MPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Divides the mesh into a grid of square cells, each holding the vertices whose contour bounds overlap it.
 */
public class MMeshGrid<G extends MAbstractMesh<G, V, E>, V extends MAbstractVertex<G, V, E>, E extends MAbstractEdge<G, V, E>>
	implements Serializable
{
	/**
	 * mesh and cells are transient, so default Java serialization skips them; they are marked for
	 * MireMexCustomSerialization instead.
	 */
	private static final long serialVersionUID = 1L;
	
	@MireMexCustomSerialization
	private transient G mesh;
	
	/**
	 * These are the bounds of the padded grid. maxX is minX + xCount * cellSize, so it can lie
	 * beyond the largest point.
	 */
	private double minX, minY, maxX, maxY;
	private double cellSize;
	@MireMexCustomSerialization
	private transient List<List<List<V>>> cells;
	/**
	 * This is the number of columns; cells is indexed as cells[xIndex][yIndex].
	 */
	private int xCount;
	private int yCount;
	
	/**
	 * Initializes empty grid
	 * @param mesh
	 */
	public MMeshGrid(G mesh) {
		this.mesh = mesh;
	}
	
	public double getMinX() {
		return minX;
	}
	
	public double getMinY() {
		return minY;
	}
	
	public double getMaxX() {
		return maxX;
	}
	
	public double getMaxY() {
		return maxY;
	}
	
	public int getXCount() {
		return xCount;
	}
	
	public int getYCount() {
		return yCount;
	}
	
	public double getCellSize() {
		return cellSize;
	}
	
	
	public List<V> getVertices(double x, double y) {
		int xIndex = getXIndex(x);
		if (xIndex == -1) {
			return Collections.emptyList();
		}
		
		int yIndex = getYIndex(y);
		if (yIndex == -1) {
			return Collections.emptyList();
		}
		
		// Returns the stored cell list itself, so changes made by the caller alter the grid.
		return cells.get(xIndex).get(yIndex);
	}
	
	public List<V> getCell(int xIndex, int yIndex) {
		return cells.get(xIndex).get(yIndex);
	}
	
	
	/**
	 * Returns -1 outside [minX, maxX], otherwise floor((x - minX) / cellSize), capped at xCount - 1
	 * so that maxX falls in the last cell. For example, minX -5, cellSize 5 and x 12 give
	 * floor(17 / 5) = 3.
	 */
	public int getXIndex(double x) {
		if (x < minX || x > maxX) {
			return -1;
		}
		
		return Math.min((int) Math.floor((x - minX) / cellSize), xCount - 1);
	}
	
	
	/**
	 * Works like getXIndex, but uses the y bounds and yCount.
	 */
	public int getYIndex(double y) {
		if (y < minY || y > maxY) {
			return -1;
		}
		
		return Math.min((int) Math.floor((y - minY) / cellSize), yCount - 1);
	}
	
	
	@SuppressWarnings("unchecked")
	public void generateGrid(double cellSize, int padding) {
		this.cellSize = cellSize;
		
		// The starting extremes are replaced by the first point, so the loop yields the true
		// minimum and maximum.
		double pMinX = Double.MAX_VALUE;
		double pMinY = Double.MAX_VALUE;
		double pMaxX = -Double.MAX_VALUE;
		double pMaxY = -Double.MAX_VALUE;
		
		for (MPoint point : mesh.getPoints()) {
			if (point.x < pMinX) {
				pMinX = point.x;
			}
			if (point.y < pMinY) {
				pMinY = point.y;
			}
			if (point.x > pMaxX) {
				pMaxX = point.x;
			}
			if (point.y > pMaxY) {
				pMaxY = point.y;
			}
		}
		
		// For example, points with x from 0 to 12, cellSize 5 and padding 1 give ceil(12 / 5) + 2
		// = 5 columns, then minX -5 and maxX 20.
		xCount = (int) Math.ceil((pMaxX - pMinX) / cellSize) + 2*padding;
		yCount = (int) Math.ceil((pMaxY - pMinY) / cellSize) + 2*padding;
		cells = new ArrayList<List<List<V>>>(xCount);
		
		// A count is zero when all points share one coordinate on that axis and padding is 0. The
		// grid then has no cells and the bounds keep their earlier values.
		if (xCount == 0 || yCount == 0) {
			return;
		}
		
		minX = pMinX - padding*cellSize;
		minY = pMinY - padding*cellSize;
		maxX = minX + xCount*cellSize;
		maxY = minY + yCount*cellSize;
		
		// Every cell is allocated up front, so the add below needs no null checks.
		for (int xi = 0; xi < xCount; xi++) {
			List<List<V>> cellsX = new ArrayList<List<V>>(yCount);
			cells.add(cellsX);
			for (int yi = 0; yi < yCount; yi++) {
				cellsX.add(new ArrayList<V>(0));
			}
		}
		
		for (MAbstractVertex<?, ?, ?> vertex : mesh.getVertices()) {
			double cMinX = Double.MAX_VALUE;
			double cMinY = Double.MAX_VALUE;
			double cMaxX = -Double.MAX_VALUE;
			double cMaxY = -Double.MAX_VALUE;
			
			for (MPoint point : vertex.getContour()) {
				if (point.x < cMinX) {
					cMinX = point.x;
				}
				if (point.y < cMinY) {
					cMinY = point.y;
				}
				if (point.x > cMaxX) {
					cMaxX = point.x;
				}
				if (point.y > cMaxY) {
					cMaxY = point.y;
				}
			}
			
			
			// The vertex goes into every cell in this index rectangle, so a query from any
			// overlapped cell finds it.
			int minXIndex = getXIndex(cMinX);
			int minYIndex = getYIndex(cMinY);
			int maxXIndex = getXIndex(cMaxX);
			int maxYIndex = getYIndex(cMaxY);
			
			for (int xi = minXIndex; xi <= maxXIndex; xi++) {
				for (int yi = minYIndex; yi <= maxYIndex; yi++) {
					// The cast is unchecked because the loop variable has wildcard type.
					cells.get(xi).get(yi).add((V) vertex);
				}
			}
		}
		
	}
}
