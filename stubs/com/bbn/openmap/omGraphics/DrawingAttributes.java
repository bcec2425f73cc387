// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.omGraphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.util.Properties;

/**
 * Paints, stroke and point style read from properties and applied to graphics. Colors are
 * hexadecimal ARGB ("ff0000ff" is opaque blue); property keys: lineColor, fillColor,
 * mattingColor, lineWidth, matted, pointRadius, pointOval, each optionally after "prefix.".
 */
public class DrawingAttributes {

    /** Attributes shared by graphics that have no attributes of their own. */
    public static final DrawingAttributes DEFAULT = new DrawingAttributes();

    protected Paint linePaint = Color.BLACK;
    protected Paint fillPaint;
    protected Paint mattingPaint = Color.BLACK;
    protected TexturePaint fillPattern;
    protected Stroke stroke = new BasicStroke(1f);
    protected boolean matted;
    protected int pointRadius = 2;
    protected boolean pointOval;
    /** Whether a fill paint may be chosen for the graphic last set up with a GUI update. */
    protected boolean enableFillPaintChoice = true;

    public void setProperties(Properties props) {
        setProperties(null, props);
    }

    public void setProperties(String prefix, Properties props) {
        String pre = prefix == null || prefix.isEmpty() ? "" : prefix + ".";
        linePaint = color(props.getProperty(pre + "lineColor"), linePaint);
        fillPaint = color(props.getProperty(pre + "fillColor"), fillPaint);
        mattingPaint = color(props.getProperty(pre + "mattingColor"), mattingPaint);
        String v = props.getProperty(pre + "lineWidth");
        if (v != null) stroke = new BasicStroke(Float.parseFloat(v.trim()));
        v = props.getProperty(pre + "matted");
        if (v != null) matted = Boolean.parseBoolean(v.trim());
        v = props.getProperty(pre + "pointRadius");
        if (v != null) pointRadius = Integer.parseInt(v.trim());
        v = props.getProperty(pre + "pointOval");
        if (v != null) pointOval = Boolean.parseBoolean(v.trim());
    }

    private static Paint color(String hex, Paint def) {
        if (hex == null || hex.trim().isEmpty()) return def;
        long argb = Long.parseLong(hex.trim(), 16);
        return new Color((int) argb, hex.trim().length() > 6);
    }

    /** Copies these settings into other. */
    public void setTo(DrawingAttributes other) {
        other.linePaint = linePaint;
        other.fillPaint = fillPaint;
        other.mattingPaint = mattingPaint;
        other.fillPattern = fillPattern;
        other.stroke = stroke;
        other.matted = matted;
        other.pointRadius = pointRadius;
        other.pointOval = pointOval;
    }

    public void setTo(OMGraphic graphic) {
        setTo(graphic, false);
    }

    /** Styles the graphic (each member of a list); updateGUI refreshes the settings' editor. */
    public void setTo(OMGraphic graphic, boolean updateGUI) {
        if (graphic == null) return;
        if (graphic instanceof OMGraphicList) {
            for (OMGraphic g : (OMGraphicList) graphic) setTo(g, updateGUI);
            return;
        }
        setOMGraphicEdgeAttributes(graphic);
        graphic.setFillPaint(fillPaint);
        graphic.setTextureMask(fillPattern);
        graphic.setMatted(matted);
        graphic.setMattingPaint(mattingPaint);
        if (graphic instanceof OMPoint) {
            ((OMPoint) graphic).setRadius(pointRadius);
            ((OMPoint) graphic).setOval(pointOval);
        }
        if (updateGUI) resetGUI();
    }

    public void setOMGraphicEdgeAttributes(OMGraphic graphic) {
        graphic.setLinePaint(linePaint);
        graphic.setStroke(stroke);
    }

    /** Whether the paint shows nothing: null or a fully transparent color. */
    public static boolean isClear(Paint paint) {
        return paint == null || (paint instanceof Color && ((Color) paint).getAlpha() == 0);
    }

    /** This stand-in has no settings editor, so there is nothing to refresh. */
    public void resetGUI() {
    }
}
