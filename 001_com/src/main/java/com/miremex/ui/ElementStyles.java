package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;

/**
 * A shape seen by the kind of shapes a conversion takes: whether it is of that kind.
 */
public class ElementStyles {

	private final AbstractLevelElement element;
	private final ElementType type;

	public ElementStyles(AbstractLevelElement element, ElementType type) {
		this.element = element;
		this.type = type;
	}

	/**
	 * @return true when the shape is of the kind: for lines, every figure a drawing's conversion makes
	 *     markup of (a polyline or a GIS route, a closed figure, a point)
	 */
	public boolean matches() {
		return type == ElementType.LINE && (element instanceof Polyline || element instanceof GISRoute
				|| element instanceof PolygonNode || element instanceof PointNode);
	}

	public AbstractLevelElement getElement() {
		return element;
	}
}
