// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.GreatCircle;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

/**
 * A drawable map object: generate(projection) turns its geographic form into a screen shape,
 * render(graphics) paints that shape with the object's paints and stroke.
 */
public abstract class OMGraphic {

    public static final int LINETYPE_STRAIGHT = 1;
    public static final int LINETYPE_GREATCIRCLE = 3;
    public static final int DECIMAL_DEGREES = 0;
    public static final int RADIANS = 1;

    private Object appObject;
    private Map<Object, Object> attributes;
    private int lineType = LINETYPE_STRAIGHT;
    private Paint linePaint = Color.BLACK;
    private Paint fillPaint;
    private TexturePaint textureMask;
    private Stroke stroke = new BasicStroke(1f);
    private boolean matted;
    private Paint mattingPaint = Color.BLACK;
    private boolean visible = true;
    /** Screen shape made by the last generate, or null. */
    protected Shape shape;

    public Object getAppObject() {
        return appObject;
    }

    public void setAppObject(Object appObject) {
        this.appObject = appObject;
    }

    public Object getAttribute(Object key) {
        return attributes == null ? null : attributes.get(key);
    }

    public void putAttribute(Object key, Object value) {
        if (attributes == null) attributes = new HashMap<>();
        attributes.put(key, value);
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public void setLinePaint(Paint linePaint) {
        this.linePaint = linePaint;
    }

    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }

    public void setTextureMask(TexturePaint textureMask) {
        this.textureMask = textureMask;
    }

    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    public void setMatted(boolean matted) {
        this.matted = matted;
    }

    public void setMattingPaint(Paint mattingPaint) {
        this.mattingPaint = mattingPaint;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Builds the screen shape for the projection; false when nothing could be made. */
    public abstract boolean generate(Projection proj);

    /** Whether the fill paints apply (closed areas and points). */
    protected boolean isFillable() {
        return true;
    }

    public void render(Graphics g) {
        if (!visible || shape == null) return;
        Graphics2D g2 = (Graphics2D) g;
        Paint oldPaint = g2.getPaint();
        Stroke oldStroke = g2.getStroke();
        if (isFillable()) {
            if (fillPaint != null) {
                g2.setPaint(fillPaint);
                g2.fill(shape);
            }
            if (textureMask != null) {
                g2.setPaint(textureMask);
                g2.fill(shape);
            }
        }
        if (matted && mattingPaint != null && stroke instanceof BasicStroke) {
            g2.setPaint(mattingPaint);
            g2.setStroke(new BasicStroke(((BasicStroke) stroke).getLineWidth() + 2f));
            g2.draw(shape);
        }
        if (linePaint != null) {
            g2.setPaint(linePaint);
            g2.setStroke(stroke);
            g2.draw(shape);
        }
        g2.setPaint(oldPaint);
        g2.setStroke(oldStroke);
    }

    /**
     * Screen path through points given as latitude, longitude pairs in degrees. With the great
     * circle line type, steps longer than one degree of arc are split along the great circle.
     * Points the projection cannot show (NaN) break the path.
     */
    protected Path2D.Double projectPath(Projection proj, double[] latLonDeg, boolean closed) {
        Path2D.Double path = new Path2D.Double();
        Point2D p = new Point2D.Double();
        boolean pen = false;
        int n = latLonDeg.length / 2;
        for (int i = 0; i < n; i++) {
            double lat = latLonDeg[2 * i], lon = latLonDeg[2 * i + 1];
            int steps = 1;
            double arc = 0;
            if (lineType == LINETYPE_GREATCIRCLE && i > 0) {
                arc = GreatCircle.sphericalDistance(Math.toRadians(latLonDeg[2 * i - 2]), Math.toRadians(latLonDeg[2 * i - 1]),
                        Math.toRadians(lat), Math.toRadians(lon));
                steps = Math.max(1, (int) Math.ceil(Math.toDegrees(arc)));
            }
            for (int s = 1; s <= steps; s++) {
                if (s < steps) {
                    LatLonPoint q = GreatCircle.pointAtDistanceBetweenPoints(latLonDeg[2 * i - 2], latLonDeg[2 * i - 1],
                            lat, lon, arc * s / steps, -1);
                    proj.forward(q.getLatitude(), q.getLongitude(), p);
                } else {
                    proj.forward(lat, lon, p);
                }
                if (Double.isNaN(p.getX()) || Double.isNaN(p.getY())) {
                    pen = false;
                } else if (pen) {
                    path.lineTo(p.getX(), p.getY());
                } else {
                    path.moveTo(p.getX(), p.getY());
                    pen = true;
                }
            }
        }
        if (closed && n > 0) path.closePath();
        return path;
    }
}
