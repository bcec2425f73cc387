/*
 * Defines a shape that draws a CAD drawing inside a width-by-height rectangle and shows it as SVG,
 * with named layers that can each be shown, hidden or recolored. Layer state lives in parallel
 * arrays indexed through a name-to-index map built in the constructor. Setters record which kind
 * of property changed, and appendSvgAttributes reads those marks to decide what to emit. When
 * content is requested, the drawing is loaded and parsed, then buildSvgLayers turns each layer
 * into an SVG group and appendPath turns each subpath into the simplest fitting element. printCAD
 * runs the same conversion and prints a standalone HTML page.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorLogger;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.OwnerAware;
import com.miremex.engine.internal.presentation.CadDrawing;
import com.miremex.engine.internal.presentation.CadParser;
import com.miremex.engine.internal.presentation.PresentationProperties;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class ShapeCAD extends Shape implements OwnerAware {
    private static final long serialVersionUID = 7524622851694713382L;
    private double width = 50;
    private double height = 50;
    /**
     * Transient, so default serialization does not write it; restoreOwner sets it again.
     */
    @MireMexCustomSerialization
    private transient Presentable owner;
    /**
     * Used together with the owner to locate the CAD resource each time content is built.
     */
    private final String libraryName, imageFileName;
    private final int type;
    private Color backgroundColor;
    private final String[] layerNames;
    /**
     * Maps a layer name to its position in layerNames, layerVisibility and layerColors. With
     * duplicate names the later index wins.
     */
    private final Map<String, Integer> layerIndices;
    /**
     * Indexed like layerNames; every entry starts true in the constructor.
     */
    private boolean[] layerVisibility;
    /**
     * Per-layer custom color sent in layer-settings; a null entry means no custom color.
     */
    private Color[] layerColors;
    /**
     * Only bit 0 is read, in buildSvgLayers.
     */
    private final int svgFlags;
    /**
     * Raised when a change affects what visible layers look like; no shown code reads it.
     */
    private boolean layersChanged;

    public ShapeCAD(Presentable owner, boolean visible, double x, double y, double width, double length, String libraryName, String imageFileName, int type, Color backgroundColor, String[] layerNames, Color[] layerColors, int svgFlags) {
        this.visible = visible;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = length;
        this.owner = owner;
        this.libraryName = libraryName;
        this.imageFileName = imageFileName;
        this.type = type;
        this.backgroundColor = backgroundColor;
        // Both arrays must be present and of equal length, because they are indexed in parallel.
        // Otherwise the constructor throws before any layer state is kept.
        if (layerNames != null && layerColors != null && layerNames.length == layerColors.length) {
            this.layerNames = layerNames;
            this.layerIndices = new HashMap<String, Integer>();
            for (int j = 0; j < layerNames.length; j++)
                this.layerIndices.put(layerNames[j], j);
            this.layerVisibility = new boolean[layerNames.length];
            Arrays.fill(this.layerVisibility, true);
            this.layerColors = layerColors;
            this.svgFlags = svgFlags;
        } else
            throw new IllegalArgumentException(Messages.LAYER_ARRAYS_MISMATCH);
    }

    /**
     * Setting the same value returns early, so no SIZE change is marked and nothing is re-sent.
     */
    public void setWidth(double width) {
        if (width == this.width)
            return;
        this.width = width;
        markPropertyChanged(PresentationProperties.SIZE);
    }

    public double getWidth() {
        return this.width;
    }

    public void setHeight(double length) {
        if (length == this.height)
            return;
        this.height = length;
        markPropertyChanged(PresentationProperties.SIZE);
    }

    public double getHeight() {
        return this.height;
    }

    @Override
    public Point randomPointInside(Random rng) {
        // Picks the point within the local width-by-height rectangle; the helper receives this
        // shape for position and transform.
        return PresentationProperties.randomPointInRectangle(this, rng, this.width, this.height);
    }

    public String getImageFileName() {
        return this.imageFileName;
    }

    public String[] getLayerNames() {
        return this.layerNames;
    }

    /**
     * An unknown name yields false rather than an exception, unlike setLayerVisible.
     */
    public boolean isLayerVisible(String name) {
        Integer index = this.layerIndices.get(name);
        return index == null ? false : this.layerVisibility[index];
    }

    /**
     * Throws for an unknown name. Only a real change marks APPEARANCE and raises layersChanged.
     */
    public void setLayerVisible(String name, boolean visible) {
        Integer index = this.layerIndices.get(name);
        if (index == null)
            throw new RuntimeException(SharedUtils.formatSafe(Messages.UNKNOWN_LAYER, name));
        if (this.layerVisibility[index] != visible) {
            this.layerVisibility[index] = visible;
            markPropertyChanged(PresentationProperties.APPEARANCE);
            this.layersChanged = true;
        }
    }

    /**
     * Hides every layer first, then shows each given name, so layers not listed end up hidden. An
     * unknown name throws after all layers were already hidden and earlier names shown. APPEARANCE
     * is marked even when nothing changes.
     */
    public void setVisibleLayers(String... layers) {
        Arrays.fill(this.layerVisibility, false);
        markPropertyChanged(PresentationProperties.APPEARANCE);
        for (String name : layers)
            setLayerVisible(name, true);
        this.layersChanged = true;
    }

    /**
     * Returns null both for an unknown name and for a layer with no custom color.
     */
    public Color getCustomLayerColor(String name) {
        Integer index = this.layerIndices.get(name);
        return index == null ? null : this.layerColors[index];
    }

    /**
     * The null-aware test treats null and null as equal, so clearing an already empty color does
     * nothing. layersChanged is raised only if the layer is currently visible.
     */
    public void setCustomLayerColor(String name, Color customColor) {
        Integer index = this.layerIndices.get(name);
        if (index == null)
            throw new RuntimeException(SharedUtils.formatSafe(Messages.UNKNOWN_LAYER, name));
        if ((customColor != null ? !customColor.equals(this.layerColors[index]) : this.layerColors[index] != null)) {
            this.layerColors[index] = customColor;
            markPropertyChanged(PresentationProperties.APPEARANCE);
            if (this.layerVisibility[index])
                this.layersChanged = true;
        }
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Null-aware equality: passing the current color, including null when none is set, returns
     * without marking a change.
     */
    public void setBackgroundColor(Color newBackgroundColor) {
        if ((newBackgroundColor != null) ? newBackgroundColor.equals(backgroundColor) : backgroundColor == null)
            return;
        this.backgroundColor = newBackgroundColor;
        markPropertyChanged(PresentationProperties.APPEARANCE);
        this.layersChanged = true;
    }

    @Override
    public boolean contains(double x, double y) {
        // Maps the point into the shape's local frame, undoing position, rotation and scale, then
        // tests it against the unrotated width-by-height rectangle.
        return PresentationProperties.isInsideRectangle(PresentationProperties.toLocalX(x, y, this.x, this.y, rotation, scaleX),
                PresentationProperties.toLocalY(x, y, this.x, this.y, rotation, scaleY), width, height);
    }

    @Override
    public Presentable getPresentable() {
        return this.owner;
    }

    @Override
    @MireMexInternalCodegenAPI
    @Deprecated
    public void restoreOwner(Object owner) {
        // Any other object is handed to the superclass.
        if (owner instanceof Presentable)
            this.owner = (Presentable) owner;
        else
            super.restoreOwner(owner);
    }

    @Override
    public final ShapeCAD clone() {
        return (ShapeCAD) super.clone();
    }

    @Override
    protected Shape cloneInto(ShapeGroup groupCopy) {
        // The superclass copy would share the mutable per-layer arrays, so visibility and colors
        // get fresh arrays. Names and the index map stay shared; they are final and only read
        // after construction.
        ShapeCAD copy = (ShapeCAD) super.cloneInto(groupCopy);
        copy.layerVisibility = new boolean[this.layerVisibility.length];
        System.arraycopy(this.layerVisibility, 0, copy.layerVisibility, 0, this.layerVisibility.length);
        copy.layerColors = new Color[this.layerColors.length];
        System.arraycopy(this.layerColors, 0, copy.layerColors, 0, this.layerColors.length);
        return copy;
    }

    @Override
    protected String getTypeName() {
        return "ShapeCAD";
    }

    @Override
    public void postSVGShapeSpecificAttributes(List<String> svgAttributeNames, List<String> svgAttributeValues, boolean textOnly) {
        super.postSVGShapeSpecificAttributes(svgAttributeNames, svgAttributeValues, textOnly);
        PresentationProperties.addSvgNumberAttribute(svgAttributeNames, svgAttributeValues, "width", getWidth());
        PresentationProperties.addSvgNumberAttribute(svgAttributeNames, svgAttributeValues, "height", getHeight());
    }

    @Override
    protected void appendSvgAttributes(List<String> svgAttributeNames, List<String> svgAttributeValues, boolean forTooltip) {
        super.appendSvgAttributes(svgAttributeNames, svgAttributeValues, forTooltip);
        // Content is only rebuilt when SVG_CONTENT is marked, and each rebuild loads and parses
        // the CAD file again. A missing resource or an IOException, which is printed, sends an
        // empty svg attribute.
        if (isPropertyChanged(PresentationProperties.SVG_CONTENT)) {
            CadDrawing cad = null;
            URL url = ErrorLogger.findResource(this.owner, this.libraryName, SharedUtils.getInternalCADFileName(this.imageFileName));
            if (url != null) {
                try {
                    cad = CadParser.parse(url.openStream());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (cad != null) {
                PresentationProperties.addSvgAttribute(svgAttributeNames, svgAttributeValues, "svg", buildSvgLayers(cad));
                // Sends the drawing bounds as "minX minY width height", the order used for an SVG
                // viewBox.
                PresentationProperties.addSvgAttribute(svgAttributeNames, svgAttributeValues, "svg-dimensions",
                        SharedUtils.svgNumberFormat(cad.minX) + " " +
                                SharedUtils.svgNumberFormat(cad.minY) + " " +
                                SharedUtils.svgNumberFormat(cad.width) + " " +
                                SharedUtils.svgNumberFormat(cad.height));
            } else
                PresentationProperties.addSvgAttribute(svgAttributeNames, svgAttributeValues, "svg", "");
        }
        if (isPropertyChanged(PresentationProperties.APPEARANCE)) {
            PresentationProperties.addSvgColorAttribute(svgAttributeNames, svgAttributeValues, "background-color", this.backgroundColor);
            // Builds one "id:visibility:color|" entry per layer in declaration order. For example,
            // a visible layer "Wall A" gives "dxflayer_Wall_A:inherit:" followed by the custom
            // color and "|".
            StringBuilder sbLayers = new StringBuilder("");
            for (String layerName : layerNames) {
                sbLayers.append(layerId(layerName) + ":");
                sbLayers.append((isLayerVisible(layerName) ? "inherit" : "hidden") + ":");
                sbLayers.append(SharedUtils.svgColor(getCustomLayerColor(layerName)) + "|");
            }
            PresentationProperties.addSvgAttribute(svgAttributeNames, svgAttributeValues, "layer-settings", sbLayers.toString());
        }
    }

    /**
     * Walks this shape's layer names, not the file's, so layers missing from layerNames are never
     * output. Layers with no paths produce no group.
     */
    private String buildSvgLayers(CadDrawing cad) {
        StringBuilder sbLayers = new StringBuilder("");
        List<PathSegment> path = new ArrayList<PathSegment>();
        for (String layerName : this.layerNames) {
            CadDrawing.CadLayer layer = cad.layers.get(layerName);
            if (layer.paths.length == 0)
                continue;
            // Bit 0 of the flags swaps black and white in the layer color
            boolean exchangeSvgBW = (svgFlags & 1) == 1;
            // If any path in the layer is filled, the group's fill becomes the layer color.
            // Unfilled paths must then override it with fill="none".
            boolean hasFilled = false;
            for (int i = 0; i < layer.paths.length; i++) {
                if (layer.filled[i]) {
                    hasFilled = true;
                    break;
                }
            }
            String layerColorStr = SharedUtils.svgColor(exchangeSvgBW ? CadDrawing.exchangeBlackWhite(layer.color) : layer.color);
            sbLayers.append("<g id=\"" + layerId(layerName) + "\" stroke=\"" + layerColorStr + "\" ");
            sbLayers.append("fill=\"" + (hasFilled ? layerColorStr : "none") + "\">\n");
            for (int pathIdx = 0; pathIdx < layer.paths.length; pathIdx++) {
                GeneralPath p = layer.paths[pathIdx];
                Color segmentColor = layer.pathColors[pathIdx];
                boolean isFilled = layer.filled[pathIdx];
                String strokeStr;
                String fillStr;
                // Paths whose color matches the layer inherit the group's stroke or fill; only a
                // different color gets its own attribute.
                boolean differentColor = !Objects.equals(segmentColor, layer.color);
                if (isFilled) {
                    // Filled paths are drawn without an outline.
                    strokeStr = "stroke=\"none\" ";
                    fillStr = differentColor ? "fill=\"" + SharedUtils.svgColor(segmentColor) + "\" " : "";
                } else {
                    fillStr = "";
                    strokeStr = differentColor ? "stroke=\"" + SharedUtils.svgColor(segmentColor) + "\" " : "";
                    if (hasFilled)
                        fillStr = "fill=\"none\" ";
                }
                path.clear();
                // Splits each GeneralPath at every MOVETO after the first, so each subpath can be
                // classified on its own by appendPath.
                PathIterator pi = p.getPathIterator(null);
                while (!pi.isDone()) {
                    // A fresh array is needed each time, because PathSegment keeps the reference
                    // rather than copying the values.
                    float coords[] = new float[6];
                    int type = pi.currentSegment(coords);
                    if (type == PathIterator.SEG_MOVETO && path.size() > 0) {
                        appendPath(sbLayers, path, strokeStr, fillStr);
                        path.clear();
                    }
                    path.add(new PathSegment(type, coords));
                    pi.next();
                }
                // Flushes the last subpath, which no following MOVETO closes off.
                appendPath(sbLayers, path, strokeStr, fillStr);
                path.clear();
            }
            sbLayers.append("</g>\n\n");
        }
        return sbLayers.toString();
    }

    private void appendPath(StringBuilder sb, List<PathSegment> path, String strokeStr, String fillStr) {
        float x, y, xx, yy;

        // Determine type of the path: line/polyline/polygon/path

        int n = path.size();
        if (n == 0)
            return;

        // Exactly a MOVETO then a LINETO becomes a line element. It gets only the stroke
        // attribute, never fillStr.
        if (n == 2 && path.get(0).type == PathIterator.SEG_MOVETO && path.get(1).type == PathIterator.SEG_LINETO) {
            // Line
            x = path.get(0).coords[0];
            y = path.get(0).coords[1];
            xx = path.get(1).coords[0];
            yy = path.get(1).coords[1];
            sb.append("\t<line " + strokeStr);
            sb.append("x1=\"" + SharedUtils.svgNumberFormat(x) + "\" y1=\"" + SharedUtils.svgNumberFormat(y) + "\" x2=\"" + SharedUtils.svgNumberFormat(xx) + "\" y2=\"" + SharedUtils.svgNumberFormat(yy) + "\">");
            sb.append("</line>\n");
            return;
        }

        // Every segment between the first and the last must be a LINETO for the polyline/polygon
        // form.
        boolean onlyLines = true;
        for (int i = 1; i < n - 1; i++) {
            if (path.get(i).type != PathIterator.SEG_LINETO) {
                onlyLines = false;
                break;
            }
        }
        // A one-segment path passes the middle check trivially. A lone MOVETO then fails endOk and
        // falls through to a path, while a lone LINETO becomes a polyline.
        boolean startOk = onlyLines && (path.get(0).type == PathIterator.SEG_MOVETO || path.get(0).type == PathIterator.SEG_LINETO);
        boolean endOk = startOk && (path.get(n - 1).type == PathIterator.SEG_CLOSE || path.get(n - 1).type == PathIterator.SEG_LINETO);
        if (endOk) {
            // Polyline/Polygon
            boolean closed = path.get(n - 1).type == PathIterator.SEG_CLOSE;
            // Ending in SEG_CLOSE means a polygon, so the closing segment contributes no point.
            // For example, MOVETO(0,0) LINETO(10,0) LINETO(10,10) CLOSE gives n=4, and the loop
            // writes "0,0 10,0 10,10 ".
            sb.append((closed ? "\t<polygon " : "\t<polyline ") + strokeStr + fillStr);
            sb.append("points=\"");
            // A subpath starting with LINETO has no explicit start point, so the origin is written
            // first.
            if (path.get(0).type == PathIterator.SEG_LINETO)
                sb.append("0,0 ");
            for (int i = 0; i < (closed ? n - 1 : n); i++) {
                x = path.get(i).coords[0];
                y = path.get(i).coords[1];
                sb.append(SharedUtils.svgNumberFormat(x) + "," + SharedUtils.svgNumberFormat(y) + " ");
            }
            sb.append("\">");
            sb.append(closed ? "</polygon>\n" : "</polyline>\n");
            return;
        }

        // Path
        sb.append("\t<path " + strokeStr + fillStr);
        sb.append("d=\"");
        for (int i = 0; i < n; i++) {
            float[] c = path.get(i).coords;
            switch (path.get(i).type) {
                case PathIterator.SEG_MOVETO:
                    sb.append("M " + SharedUtils.svgNumberFormat(c[0]) + " " + SharedUtils.svgNumberFormat(c[1]) + " ");
                    break;
                case PathIterator.SEG_LINETO:
                    sb.append("L " + SharedUtils.svgNumberFormat(c[0]) + " " + SharedUtils.svgNumberFormat(c[1]) + " ");
                    break;
                case PathIterator.SEG_QUADTO:
                    sb.append("Q " + SharedUtils.svgNumberFormat(c[0]) + " " + SharedUtils.svgNumberFormat(c[1]) + " " + SharedUtils.svgNumberFormat(c[2]) + " " + SharedUtils.svgNumberFormat(c[3]) + " ");
                    break;
                case PathIterator.SEG_CUBICTO:
                    sb.append("C " + SharedUtils.svgNumberFormat(c[0]) + " " + SharedUtils.svgNumberFormat(c[1]) + " " + SharedUtils.svgNumberFormat(c[2]) + " " + SharedUtils.svgNumberFormat(c[3]) + " " + SharedUtils.svgNumberFormat(c[4]) + " " + SharedUtils.svgNumberFormat(c[5]) + " ");
                    break;
                case PathIterator.SEG_CLOSE:
                    sb.append("Z ");
                    break;
                default:
                    break;
            }
        }
        sb.append("\"></path>\n");
    }

    /**
     * Holds one iterator segment's type and its coordinate array of six floats, of which the type
     * decides how many are used.
     */
    private static class PathSegment {
        int type;
        float[] coords;

        PathSegment(int type, float[] coords) {
            this.type = type;
            this.coords = coords;
        }
    }

    /**
     * Loads the drawing the same way appendSvgAttributes does, but prints it to standard output as
     * an HTML page. The viewBox comes from the drawing bounds.
     */
    public void printCAD() {
        CadDrawing cad = null;
        URL url = ErrorLogger.findResource(this.owner, this.libraryName, SharedUtils.getInternalCADFileName(this.imageFileName));
        if (url != null) {
            try {
                cad = CadParser.parse(url.openStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (cad != null) {
            System.out.println("<!DOCTYPE html>\n" + "<html>\n" + "<body>\n" + "<svg xmlns=\"http://www.w3.org/2000/svg\" " +
                    "viewBox=\"" +
                    SharedUtils.svgNumberFormat(cad.minX) + " " +
                    SharedUtils.svgNumberFormat(cad.minY) + " " +
                    SharedUtils.svgNumberFormat(cad.width) + " " +
                    SharedUtils.svgNumberFormat(cad.height) +
                    "\">\n");
            // Uses the layer colors from the file, including the bit-0 swap, but ignores this
            // shape's visibility and custom colors.
            System.out.println(buildSvgLayers(cad));
            System.out.println("</svg>\n" + "</body>\n" + "</html>\n");
        } else
            System.out.println("Failed to load CAD");

    }

    private static String layerId(String name) {
        // Spaces become underscores so the name can serve as an SVG id. The same id links the
        // group in buildSvgLayers to its layer-settings entry.
        return "dxflayer_" + name.replace(" ", "_");
    }
}
