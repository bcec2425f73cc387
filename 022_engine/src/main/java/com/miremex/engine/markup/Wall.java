package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Path3D;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.RulerStyles;
import com.miremex.engine.internal.scene.ColoredMesh;
import com.miremex.engine.internal.scene.CurveMesh;
import com.miremex.engine.internal.scene.Mesh;
import com.miremex.engine.internal.scene.MeshList;
import com.miremex.engine.internal.scene.Transform3D;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * This class describes a wall<br>
 */
public class Wall extends AbstractWall {
	private static final long serialVersionUID = -1734189566556441330L;
	/**
	 * This curve holds the wall geometry. Its errors, property changes and shape changes are
	 * routed back to this wall, so curve edits refresh the wall's state and its 3D meshes.
	 */
	private final CircularCurve curve = new CircularCurve() {

		private static final long serialVersionUID = 5783980319575335873L;

		@Override
		RuntimeException error(String message, Object... params) {
			return Wall.this.error(message, params);
		}

		@Override
		RuntimeException error(String message) {
			return Wall.this.error(message);
		}

		@Override
		void onPropertyChanged() {
			Wall.this.updateState();
		}

		@Override
		void onShapeChanged() {
			Wall.this.onShapeChanged();
		}
	};

	public Wall(){
		super();
	}
	
	
	/**
	 * Creates a wall
	 * 
	 * @param agent
	 *            Owner of this wall
	 * @param drawMode
	 *            Presentation draw mode
	 * @param pickable
	 *            Determines whether it is possible to get the wall when a user
	 *            clicks in the simulation window with a left mouse button
	 * @param fillMode
	 *            Fill mode
	 * @param fillColor
	 *            The paint which is used to fill a wall interior and to draw
	 *            its outline
	 * @param lineWidth
	 *            Line width
	 * @param z
	 *            Vertical coordinate within its ground floor
	 * @param points
	 *            Segments of the wall shape
	 */
	public Wall(Agent agent, ShapeDrawMode drawMode, boolean pickable, WallFillingType fillMode, Paint fillColor, double lineWidth, double z, MarkupSegment ...points) {
		super(agent, drawMode, pickable, fillMode, fillColor, lineWidth, z);
		// Segments are added before initialize(), so the curve is initialized with all of them.
		for(MarkupSegment s : points){
			curve.addSegment(s);
		}
		initialize();
	}

	
	@Override
	void onInitialize(){
		// Superclass initialization runs first, then the curve's.
		super.onInitialize();
		curve.initialize();
	}
	
	/**
	 * Determines whether the specified point belongs to the wall
	 * 
	 * @param x
	 *            X coordinate of the point
	 * @param y
	 *            Y coordinate of the point
	 * @return true if the specified point belongs to the wall
	 */
	@Override
	public boolean contains(double x, double y) {
		// The argument is already squared: 1E-8 equals a 1E-4 distance tolerance.
		return containsSq(x, y, 1E-8);
	}

	/**
	 * Determines whether the specified point belongs to the wall with given
	 * tolerance
	 * 
	 * @param x
	 *            X coordinate of the point
	 * @param y
	 *            Y coordinate of the point
	 * @param tolerance
	 *            Error in determining whether the point belongs to the wall
	 * @return {@code
	 * true} if the specified point belongs to the wall
	 */
	public boolean contains(double x, double y, double tolerance) {
		// Squares the tolerance for containsSq, e.g. 0.01 becomes 0.0001.
		return containsSq(x, y, Utilities.sqr(tolerance));
	}

	/**
	 * Determines whether the specified point belongs to the wall with given
	 * tolerance squared
	 * 
	 * @param x
	 *            X coordinate of the point
	 * @param y
	 *            Y coordinate of the point
	 * @param toleranceSq
	 *            Squared error in determining whether the point belongs to the
	 *            wall
	 * @return {@code
	 * true} if the specified point belongs to the wall
	 */
	public boolean containsSq(double x, double y, double toleranceSq) {
		return curve.containsSq(x, y, toleranceSq);
	}

	/**
	 * Starts drawing the wall shape from the specified point
	 * 
	 * @param x0 X coordinate of the starting point
	 * @param y0 Y coordinate of the starting point
	 * @param z0 Z coordinate of the starting point
	 */

	public void startDrawing(double x0, double y0, double z0) {
		curve.startDrawing(x0, y0, z0);
	}

	/**
	 * Appends line to this wall shape
	 * 
	 * @param x
	 *            X coordinate of the next point
	 * @param y
	 *            Y coordinate of the next point
	 * @param z
	 *            Z coordinate of the next point
	 */

	public void lineTo(double x, double y, double z) {
		curve.lineTo(x, y, z);
	}

	/**
	 * Appends arc to this wall shape
	 */
	public void arcTo(double x0, double y0, double angle, double z, double thickness, double length) {
		curve.arcTo(x0, y0, angle, z, thickness, length);
	}

	/**
	 * Appends segment to this wall shape
	 * @param segment Segment to be added
	 */
	public void addSegment(MarkupSegment segment) {
		curve.addSegment(segment);
	}
	
	/**
	 * Returns number of segments, from which this wall shape consists
	 * @return number of segments, from which this wall shape consists
	 */
	public int getSegmentCount() {
		return curve.getSegmentCount();
	}
	
	/**
	 * Returns i-th segment from the set of segments, from which this wall shape consists
	 * @param i index of segment to be returned
	 * @return i-th segment from the set of segments, from which this wall shape consists
	 */
	public MarkupSegment getSegment(int i) {
		return curve.getSegment(i);
	}
	

	/**
	 * Returns iterator over the set of segments, from which this wall shape consists
	 * @return iterator over the set of segments, from which this wall shape consists
	 */
	public Iterator<MarkupSegment> iterator() {
		return curve.iterator();
	}

	
	/**
	 * Returns length of this wall shape
	 * @return length of this wall shape
	 */
	public final double length() {
		return curve.length();
	}

	/**
	 * Returns the coordinates of the point belonging to wall
	 * and having the shortest distance to specified (x,y) coordinates
	 * @param x the X coordinate of point to which to get distance to segment
	 * @param y the Y coordinate of point to which to get distance to segment
	 * @param nearestPoint this parameter will be set to coordinates of nearest point belonging to segment
	 * @return distance to the nearest point of wall
	 */
	public double getNearestPoint(double x, double y, Point nearestPoint) {
		return curve.getNearestPoint(x, y, nearestPoint);
	}
	
	/**
	 * Returns the coordinates of the point belonging to wall
	 * and having the shortest distance to specified (x,y,z) coordinates
	 * @param x the X coordinate of point to which to get distance to wall 
	 * @param y the Y coordinate of point to which to get distance to wall 
	 * @param z the Z coordinate of point to which to get distance to wall 
	 * @param nearestPoint this parameter will be set to coordinates of nearest point belonging to wall 
	 * @return distance to the nearest point of wall
	 */
	public double getNearestPoint(double x, double y, double z, Point nearestPoint) {
		return curve.getNearestPoint(x, y, z, nearestPoint);
	}

    /**
     * Returns a {@link Path3D} object representing wall.
     *
     * @return converted {@link Path3D} object.
     */
    public Path3D toPath3D () {
        return curve.toPath3D();
    }
	
	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform transform, boolean mayBeHighlighted) {
		// State is refreshed before the visibility check so it uses current values.
		updateState();
		if (!shouldDraw(mayBeHighlighted)) {
			return;
		}
		// No color or zero line width means nothing is drawn, whatever the filling type.
		if (this.fillColor == null || lineWidth == 0) {
			return;
		}
		Path2D path = curve.getPath2D();
		
		RulerStyles.applyTransform(g, transform);
		// With this panel option on, a wall whose bounds, grown by lineWidth on each side, miss
		// the clip rectangle is skipped. For example, bounds (10, 20, 100x50) with width 2 are
		// tested as (8, 18, 104x54).
		if (panel != null && panel.isAnimationParameterEnabled(12)) {
			Rectangle rc = RulerStyles.getClipBounds(g);
			if (rc != null) {
				double width      = lineWidth + lineWidth;
				Rectangle2D bounds = curve.getBounds();
				if (!rc.intersects(bounds.getX() - lineWidth, bounds.getY() - lineWidth, bounds.getWidth() + width, bounds.getHeight() + width)) {
					return;
				}
			}
		}
		// Only closed curves get a closing segment. Fill and hatching below also apply only to
		// closed curves, so an open wall gets its outline alone.
		if(curve.isClosed()) {
			path.closePath();
		}
		switch (fillingType) {
		case WALL_FILL_NONE:
			drawOutline(g, path);
			break;

		case WALL_FILL_SOLID:
			if(curve.isClosed()) {
				RulerStyles.setPaint(g, fillColor);
				g.fill(path);
			}
			drawOutline(g, path);
			break;
		case WALL_FILL_HATCHING:
			if(curve.isClosed()) {
				// Hatching uses the path's integer bounding rectangle.
				Rectangle bounds = path.getBounds();
				RulerStyles.fillHatching(panel, g, path, this.fillColor, 1.0, bounds.x, bounds.y, bounds.width, bounds.height);
			}
			drawOutline(g, path);
			break;
		}
	}
	
	private void drawOutline(Graphics2D g, Path2D path) {
		// The outline uses fillColor as well; there is no separate line color.
		RulerStyles.setPaint(g, fillColor);
		RulerStyles.setStroke(g, lineWidth, Presentable.LINE_STYLE_SOLID, true);
		g.draw(path);
	}

   
	@MireMexInternalAPI
    @Override
    public void update3D (Panel panel, boolean force) {
		if (!getDrawMode().has3D()) {
            return;
        }
		update3DObjects(panel, force);
    }
        
    @Override
    int get3DObjectCount() {
        // Two meshes follow the superclass's: the base mesh and the segment mesh. This count must
        // match the slots filled in create3DObjects.
        return super.get3DObjectCount() + 2;
    }

    @Override
    Mesh[] create3DObjects() {
        Mesh[] meshes = super.create3DObjects();
        // Wall meshes go right after the superclass's slots, so the array returned by super must
        // have room for the two extra ones.
        int startInd = super.get3DObjectCount();
        meshes[startInd] = createBaseMesh();
        meshes[startInd + 1] = createSegmentMesh();
        return meshes;
    }

	@Override
	Mesh createBaseMesh() {
        return new ColoredMesh(
    			this,
    			ColoredMesh.ColorRole.BASE_COLOR,
    			fillColor
    			);
    }

    private Mesh createSegmentMesh() {
        boolean isPlane = false;
        // Only a textured wall can be flat. It is flat only if every segment starts and ends
        // exactly at the first segment's start z, compared with ==.
        if (getTexture() != null) {
            isPlane = true;
            int segmentCount = curve.getSegmentCount();
            double z        = curve.getSegment(0).getStartZ();
            for(int i = 0; i < segmentCount; i++){
                if(!(z == curve.getSegment(i).getStartZ() && z == curve.getSegment(i).getEndZ())){
                    isPlane = false;
                    break;
                }
            }
        }
        return new CurveMesh(
                this,
                curve,
                null,
                isPlane,
                height,
                (float) getLineWidth(),
                fillColor,
                getTexture()
        );
    }
    
    @Override
	Transform3D createTransform() {
        // Only the ground's z is applied; with no ground the offset is 0, and x and y come from
        // the curve points.
        double gZ = 0.0;
        Ground g = getGround();
        if (g != null) {
            gZ += g.getZ();
        }
        return new Transform3D(this, 0.0, 0.0, gZ, 1.0, 1.0, 1.0, 0.0);
    }

    @Override
    void addChanged3DObjects(MeshList presentations) {
        super.addChanged3DObjects(presentations);
        // Only the segment mesh is rebuilt, and only when the shape-changed flag is set.
        if (isFlagSet(shapeChanged)) {
            presentations.add(createSegmentMesh());
        }
    }
    
    
}
