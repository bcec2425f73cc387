/*
 * Turns model elements into generated Java source text, appending everything to one shared
 * StringBuffer. Wherever model-supplied code is written, it is bracketed by the tracker's
 * beginPlace and endPlace calls, which tie that span of text to the owning element and a property
 * name. The argument-list writers, setter-call writers and parameter, unit-value, control-link,
 * message-receiver and polyline-segment writers each build statements from fixed template text in
 * CodeTemplates3 plus the element's code properties. A nested shape is handed to a separate,
 * lazily created CodeTemplates generator, and the marker positions that generator records are
 * shifted to match this buffer. Callers own the buffer, the tracker and the marker-position list,
 * and should see output only in the order the methods are called.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.engine.Utilities;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IAgentInstanceContext;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.IMovable;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.IVisibleCode;
import com.miremex.objectmodel.elements.graphical.IXYZ;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.controls.Button;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;
import com.miremex.objectmodel.elements.graphical.controls.ComboBox;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.controls.FileChooser;
import com.miremex.objectmodel.elements.graphical.controls.INumericRangeControl;
import com.miremex.objectmodel.elements.graphical.controls.IVariableLinkable;
import com.miremex.objectmodel.elements.graphical.controls.ListBox;
import com.miremex.objectmodel.elements.graphical.controls.ProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.RadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelLineElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.fluid.AbstractFluidMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.IMaterialElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.VariableReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesCore;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.util.EmptyGenericParamHolder;
import com.miremex.util.IGenericParamHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Not thread-safe as written: every method appends to the same buffer and drives the same tracker,
 * so calls have to be made one at a time and in the order the text should appear.
 */
class ElementCodeEmitter {
    /**
     * Nested shape generator. It is built on the first appendShapeCreation call and then reused
     * for every later nested shape.
     */
    CodeTemplates subEmitter;

    List<ISourceMarker> sourceMarkers;
    /**
     * Source of the fixed fragments written around user code, such as indents, line breaks,
     * statement heads and block closers. The methods here only append these fragments and never
     * inspect them.
     */
    final CodeTemplates3 templates;
    /**
     * Output buffer shared with the caller. It is not copied, so every append is visible to the
     * caller at once and lands after whatever the caller wrote before.
     */
    private final StringBuffer buffer;
    /**
     * Records which output spans belong to which element property (beginPlace and endPlace) and
     * whether the current block produced any statements (markBlockUsed).
     */
    private final CodePlaceWriter tracker;
    private final long sourceId;
    /**
     * Raw list of marker positions shared with the caller and the nested generator.
     * appendShapeCreation shifts the entries the nested generator adds so they line up with this
     * buffer.
     */
    private final List markerPositions;

    /**
     * Stores the collaborators by reference. The nested generator is left null and the
     * source-marker list starts empty.
     */
    ElementCodeEmitter(final CodeTemplates3 _templates, final StringBuffer _buf, final CodePlaceWriter _tracker, final long sourceId, final List posn) {
        super();
        this.templates = _templates;
        this.buffer = _buf;
        this.tracker = _tracker;
        this.sourceId = sourceId;
        this.markerPositions = posn;
        // The sub-element generator is created lazily on first use in appendShapeCreation.
        this.subEmitter = null;
        this.sourceMarkers = new ArrayList<ISourceMarker>();
    }

    <T extends IAgentInstanceContext> void appendTypedArguments( final List<? extends ITypedElement> params, final boolean needLeadingComma, final boolean needTrailingComma, final T context, final IGenericParamHolder<T> genericParamHolder ) {
        int num = 0;

        for(final ITypedElement e : params) {
            if(!ModelCodegenUtils.isExcludedFromBuild(e))
                ++num;
            else
                continue;
        }

        int idx = 1;

        // The leading comma is written only if something follows it: at least one included
        // element, or a trailing comma the caller asked for. With zero elements and
        // needTrailingComma true the result is ", , ".
        if(needLeadingComma && ((num > 0) || needTrailingComma)) {
            this.buffer.append(", ");
        }

        // idx counts only included elements because the excluded branch jumps past ++idx. That
        // keeps "idx < num" true for every included element except the last.
        for(final ITypedElement elem : params) {
            if(!ModelCodegenUtils.isExcludedFromBuild(elem)) {
                // The type text comes from ModelUtilities.getGeneratedType and may then be
                // replaced by the holder for this context before the element's name is appended
                // after a space.
                this.buffer.append(genericParamHolder.substituteGenericForType(ModelUtilities.getGeneratedType(elem), context));
                this.buffer.append(" ").append(elem.getName());
                if(idx < num || needTrailingComma) {
                    this.buffer.append(", ");
                }
            }
            else {
                continue;
            }

            ++idx;
        }
    }

    void appendElementList( final List<? extends ITypedElement> params, final boolean needLeadingComma, final boolean needTrailingComma ) {
        // Typed list with no context: passes null and the shared EmptyGenericParamHolder instance.
        // The raw cast lets that one instance serve any type parameter T.
        appendTypedArguments(params, needLeadingComma, needTrailingComma, null, (IGenericParamHolder)EmptyGenericParamHolder.INSTANCE);
    }

    /**
     * Writes the same list as appendTypedArguments, with the same comma rules, but names only.
     */
    void appendArgumentNames( final List<? extends ITypedElement> params, final boolean needLeadingComma, final boolean needTrailingComma ) {
        int num = 0;

        for(final ITypedElement e : params) {
            if(!ModelCodegenUtils.isExcludedFromBuild(e))
                ++num;
            else
                continue;
        }

        int idx = 1;

        // The leading-comma rule is the same as in appendTypedArguments, so a caller can write a
        // declaration and the matching call with identical separators.
        if(needLeadingComma && ((num > 0) || needTrailingComma)) {
            this.buffer.append(", ");
        }

        for(final ITypedElement elem : params) {
            if(!ModelCodegenUtils.isExcludedFromBuild(elem)) {
                // Only the element name is written here, so a call site lines up position for
                // position with a declaration produced by appendTypedArguments over the same list.
                this.buffer.append(elem.getName());
                if(idx < num || needTrailingComma) {
                    this.buffer.append(", ");
                }
            }
            else {
                continue;
            }

            ++idx;
        }
    }

    /**
     * Same counting and comma logic as appendArgumentNames, but for any Iterable of model
     * elements. The Iterable is walked twice, once to count and once to write, so it has to yield
     * the same elements on both passes.
     */
    void appendElementList( final Iterable<? extends AbstractModelElement> elements, final boolean needLeadingComma, final boolean needTrailingComma ) {
        int num = 0;

        for(final AbstractModelElement e : elements) {
            if(!ModelCodegenUtils.isExcludedFromBuild(e))
                ++num;
            else
                continue;
        }

        int idx = 1;

        if(needLeadingComma && ((num > 0) || needTrailingComma)) {
            this.buffer.append(", ");
        }

        for(final AbstractModelElement elem : elements) {
            if(!ModelCodegenUtils.isExcludedFromBuild(elem)) {
                this.buffer.append(elem.getName());
                if(idx < num || needTrailingComma) {
                    this.buffer.append(", ");
                }
            }
            else {
                continue;
            }

            ++idx;
        }
    }

    /**
     * Writes one setter statement "[shape.]set<Suffix>( code )" for a dynamic property, or nothing
     * at all when the code is null. The tracked span covers only the user code and its trailing
     * space, so the setter name and closing text are never attributed to the property. A null
     * propName writes the statement untracked; ProgressBar uses this for a literal that has no
     * property behind it.
     */
    void appendSetterCall( final AbstractModelElement elem, final String s, final String setterSuffix, final String propName, final boolean hostQualified ) {
        if(s != null) {
            // Marks the enclosing block as non-empty, but only when a statement is really written;
            // a null code leaves the block state unchanged.
            this.tracker.markBlockUsed();
            this.buffer.append(this.templates.indentFour);

            // hostQualified adds the "shape." prefix. appendDynamicProperties passes its
            // eventLoopPresence flag here.
            if(hostQualified) {
                this.buffer.append("shape.");
            }

            this.buffer.append("set").append(setterSuffix).append("(");
            if(propName != null) {
                // The place must open before the template line break and code and close after the
                // trailing space. Moving either call would make the recorded span include
                // generator text or cut off part of the user code.
                this.tracker.beginPlace(elem, propName);
            }

            this.buffer.append(this.templates.newlineE).append(s).append(" ");
            if(propName != null) {
                this.tracker.endPlace();
            }

            this.buffer.append(this.templates.closeCallLine);
        }
    }

    <T extends AbstractModelElement & INumericRangeControl> void appendRangeCodes( final T elem, final boolean hostQualified ) {
        if((((INumericRangeControl)elem).getMinValue() != null) || (((INumericRangeControl)elem).getMaxValue() != null)) {
            this.tracker.markBlockUsed();
            this.buffer.append(templates.openBlockLine);

            // The template supplies the declaration head for the min local. The annotation written
            // just before it marks the generated line as internal codegen API.
            this.buffer.append(this.templates.indentSix).append("@MireMexInternalCodegenAPI").append(this.templates.minDeclLine);

            if(((INumericRangeControl)elem).getMinValue() != null) {
                this.tracker.beginPlace(elem, "Minimum Value");
                this.buffer.append(this.templates.newlineF).append(((INumericRangeControl)elem).getMinValue()).append(" ");
                this.tracker.endPlace();
                this.buffer.append(";");
            }
            else {
                // No min code: the local takes the control's current minimum, so setRange keeps
                // that bound unchanged.
                this.buffer.append(hostQualified ? "shape." : "").append("getMin();");
            }

            this.buffer.append(this.templates.indentSixB).append("@MireMexInternalCodegenAPI").append(this.templates.maxDeclLine);

            if(((INumericRangeControl)elem).getMaxValue() != null) {
                this.tracker.beginPlace(elem, "Maximum Value");
                this.buffer.append(this.templates.newlineG).append(((INumericRangeControl)elem).getMaxValue()).append(" ");
                this.tracker.endPlace();
                this.buffer.append(";");
            }
            else {
                // Mirror of the min fallback: with no max code, the current maximum is kept.
                this.buffer.append(hostQualified ? "shape." : "").append("getMax();");
            }

            // setRange is written only after both locals are declared, so the two bounds are
            // applied together in one call.
            this.buffer.append(this.templates.indentSixC).append(hostQualified ? "shape." : "").append(this.templates.setRangeLine);
        }
    }

    /**
     * Like appendSetterCall, but falls back to alternativeCode when primaryCode is null, and
     * writes nothing only when both are null. The span is tracked only when the primary code is
     * used, because the alternative is generator text and not a model property. Example: primary
     * null and alternative "0" writes "set<Suffix>( 0 )" with no tracked place.
     */
    void appendSetterCallWithAlternative(final AbstractModelElement elem, final String primaryCode, final String alternativeCode, final String setterSuffix, final String propName, final boolean hostQualified) {
        if((primaryCode != null) || (alternativeCode != null)) {
            tracker.markBlockUsed();
            buffer.append(templates.indentFourB);

            if(hostQualified) {
                buffer.append("shape.");
            }

            buffer.append("set").append(setterSuffix).append("(");

            if((propName != null) && (primaryCode != null)) {
                tracker.beginPlace(elem, propName);
            }
            // Picks the primary code when present, otherwise the alternative; the span opened just
            // above covers it only in the primary case.
            buffer.append(this.templates.newlineH).append(primaryCode != null ? primaryCode : alternativeCode).append(" ");
            if((propName != null) && (primaryCode != null)) {
                tracker.endPlace();
            }
            buffer.append(templates.closeCallLineB);
        }
    }

    /**
     * Generates the full creation code for a nested graphical element by delegating to the
     * separate CodeTemplates generator and appending its returned text. The nested generator gets
     * the same line separator and source manager as this emitter's templates.
     */
    void appendShapeCreation(final AbstractContainerElement owner, final IGenericParamHolder<EmbeddedObject> paramMap, final AbstractGraphicalElement elem, final String indentStr, final boolean insideLoopBlock, final boolean deferToEdt, final String elemVarName) {
        if(subEmitter == null) {
            subEmitter = CodeTemplates.forLineSeparator(templates.lineSeparator);
            subEmitter.setSourceManager(this.templates.sourceManager);
        }

        // Both values must be taken before generate runs: the list size marks which marker entries
        // are new, and the buffer length is where the returned text will start.
        final int mpSizeBefore = this.markerPositions.size(), bufStart = this.buffer.length();
        this.buffer.append(subEmitter.generate(owner, (IGenericParamHolder) paramMap, elem, this.markerPositions, indentStr, insideLoopBlock, deferToEdt, elemVarName, null));

        // The entries the nested generator added after mpSizeBefore are shifted by bufStart via
        // ModelCodegenUtils, so they refer to positions in this buffer and not in the returned
        // string.
        ModelCodegenUtils.shiftMarkerPositions(this.markerPositions, mpSizeBefore, bufStart);
    }

    /**
     * Writes setter statements that re-evaluate each dynamic code property of a graphical element.
     * If the element has visible code, a visibility block opens first and is closed at the end of
     * the method. The element is matched against one long instanceof chain; only the first
     * matching branch runs, so the branch order decides which setters a type that fits several
     * branches gets. eventLoopPresence decides whether every setter is written as "shape."
     * qualified.
     */
    void appendDynamicProperties( final AbstractGraphicalElement elem, final boolean eventLoopPresence ) {
        if((elem instanceof IVisibleCode) && (((IVisibleCode)elem).getVisibleCode() != null)) {
            this.tracker.markBlockUsed();
            this.buffer.append(this.templates.visibleDeclLine);

            // A replicated embedded-object presentation calls a generated per-name method
            // "_<name>_Visible()" instead of inlining the visible code, so no span is tracked in
            // that case.
            if((elem instanceof EmbeddedObjectPresentation) && ModelUtilities.isReplicated((EmbeddedObjectPresentation)elem)) {
                this.buffer.append("_").append(elem.getName()).append("_Visible();");
            }
            else {
                this.tracker.beginPlace(elem, "Visible Code");
                this.buffer.append(this.templates.newlineI).append(((IVisibleCode)elem).getVisibleCode()).append(" ");
                this.tracker.endPlace();
                this.buffer.append(this.templates.semicolonLineA);
            }

            // This line applies the computed visibility and leaves the block open; the remaining
            // setters go inside it until the matching close at the end of the method.
            this.buffer.append(templates.indentFourC).append(eventLoopPresence ? "shape." : "").append(templates.setVisibleBlock);
        }

        if(elem instanceof Arc) {
            final Arc a = (Arc)elem;
            appendSetterCall(a, a.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(a, a.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(a, a.getZCode(), "Z", "z Code", eventLoopPresence);
            appendSetterCall(a, a.getZHeightCode(), "ZHeight", "z Height Code", eventLoopPresence);
            appendSetterCall(a, a.getDZCode(), "Dz", "dZ Code", eventLoopPresence);
            appendSetterCall(a, a.getScaleXCode(), "ScaleX", "X Scale Code", eventLoopPresence);
            appendSetterCall(a, a.getScaleYCode(), "ScaleY", "Y Scale Code", eventLoopPresence);
            appendSetterCall(a, a.getScaleZCode(), "ScaleZ", "Z Scale Code", eventLoopPresence);
            appendSetterCall(a, a.getRotationCode(), "Rotation", "Rotation Code", eventLoopPresence);
            appendSetterCall(a, a.getLineColorCode(), "LineColor", "Line Color Code", eventLoopPresence);
            appendSetterCall(a, a.getFillColorCode(), "FillColor", "Fill Color Code", eventLoopPresence);
            // A circle arc gets a single Radius setter fed by the X radius code, and the Y radius
            // code is ignored. Otherwise both radii get their own setters.
            if(a.isCircle()) {
                appendSetterCall(a, a.getRadiusXCode(), "Radius", "Radius X Code", eventLoopPresence);
            }
            else {
                appendSetterCall(a, a.getRadiusXCode(), "RadiusX", "Radius X Code", eventLoopPresence);
                appendSetterCall(a, a.getRadiusYCode(), "RadiusY", "Radius Y Code", eventLoopPresence);
            }
            appendSetterCall(a, a.getStartAngleCode(), "AngleStart", "Start Angle Code", eventLoopPresence);
            appendSetterCall(a, a.getAngleCode(), "Angle", "Angle Code", eventLoopPresence);
            appendSetterCall(a, a.getLineWidthCode(), "LineWidth", "Line Width Code", eventLoopPresence);
            appendSetterCall(a, a.getLineStyleCode(), "LineStyle", "Line Style Code", eventLoopPresence);
        }
        else if(elem instanceof Image) {
            final Image im = (Image)elem;
            appendSetterCall(im, im.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(im, im.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(im, im.getZCode(), "Z", "z Code", eventLoopPresence);
            appendSetterCall(im, im.getWidthCode(), "Width", "Width Code", eventLoopPresence);
            appendSetterCall(im, im.getHeightCode(), "Height", "Height Code", eventLoopPresence);
            appendSetterCall(im, im.getScaleXCode(), "ScaleX", "X Scale Code", eventLoopPresence);
            appendSetterCall(im, im.getScaleYCode(), "ScaleY", "Y Scale Code", eventLoopPresence);
            appendSetterCall(im, im.getRotationCode(), "Rotation", "Rotation Code", eventLoopPresence);
            appendSetterCall(im, im.getImageIndexExpression(), "Index", "Image Index Code", eventLoopPresence);
        }
        else if(elem instanceof Object3D) {
            final Object3D im = (Object3D)elem;
            appendSetterCall(im, im.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(im, im.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(im, im.getZCode(), "Z", "z Code", eventLoopPresence);
            appendSetterCall(im, im.getScaleCode(), "Scale", "Scale Code", eventLoopPresence);
            appendSetterCall(im, im.getRotationCode(), "Rotation", "Rotation Code", eventLoopPresence);
        }
        else if(elem instanceof CADDrawing) {
            final CADDrawing im = (CADDrawing)elem;
            appendSetterCall(im, im.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(im, im.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(im, im.getWidthCode(), "Width", "Width Code", eventLoopPresence);
            appendSetterCall(im, im.getHeightCode(), "Height", "Height Code", eventLoopPresence);
            appendSetterCall(im, im.getScaleXCode(), "ScaleX", "X Scale Code", eventLoopPresence);
            appendSetterCall(im, im.getScaleYCode(), "ScaleY", "Y Scale Code", eventLoopPresence);
        }
        else if(elem instanceof Oval) {
            final Oval ov = (Oval)elem;
            appendSetterCall(ov, ov.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(ov, ov.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(ov, ov.getZCode(), "Z", "z Code", eventLoopPresence);
            appendSetterCall(ov, ov.getRotationCode(), "Rotation", "Rotation Code", eventLoopPresence);
            appendSetterCall(ov, ov.getLineColorCode(), "LineColor", "Line Color Code", eventLoopPresence);
            appendSetterCall(ov, ov.getFillColorCode(), "FillColor", "Fill Color Code", eventLoopPresence);
            // Same circle rule as for Arc: one Radius setter from the X radius code, or separate
            // RadiusX and RadiusY setters.
            if(ov.isCircle()) {
                appendSetterCall(ov, ov.getRadiusXCode(), "Radius", "Radius X Code", eventLoopPresence);
            }
            else {
                appendSetterCall(ov, ov.getRadiusXCode(), "RadiusX", "Radius X Code", eventLoopPresence);
                appendSetterCall(ov, ov.getRadiusYCode(), "RadiusY", "Radius Y Code", eventLoopPresence);
            }
            appendSetterCall(ov, ov.getZHeightCode(), "ZHeight", "z Height Code", eventLoopPresence);
            appendSetterCall(ov, ov.getScaleXCode(), "ScaleX", "X Scale Code", eventLoopPresence);
            appendSetterCall(ov, ov.getScaleYCode(), "ScaleY", "Y Scale Code", eventLoopPresence);
            appendSetterCall(ov, ov.getScaleZCode(), "ScaleZ", "Z Scale Code", eventLoopPresence);
            appendSetterCall(ov, ov.getLineWidthCode(), "LineWidth", "Line Width Code", eventLoopPresence);
            appendSetterCall(ov, ov.getLineStyleCode(), "LineStyle", "Line Style Code", eventLoopPresence);
        }
        else if(elem instanceof RoundRectangle) {
            final RoundRectangle rect = (RoundRectangle)elem;
            appendSetterCall(rect, rect.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(rect, rect.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(rect, rect.getWidthCode(), "Width", "Width Code", eventLoopPresence);
            appendSetterCall(rect, rect.getHeightCode(), "Height", "Height Code", eventLoopPresence);
            appendSetterCall(rect, rect.getScaleXCode(), "ScaleX", "X Scale Code", eventLoopPresence);
            appendSetterCall(rect, rect.getScaleYCode(), "ScaleY", "Y Scale Code", eventLoopPresence);
            appendSetterCall(rect, rect.getRadiusCode(), "Radius", "Radius Code", eventLoopPresence);
            appendSetterCall(rect, rect.getRotationCode(), "Rotation", "Rotation Code", eventLoopPresence);
            appendSetterCall(rect, rect.getLineColorCode(), "LineColor", "Line Color Code", eventLoopPresence);
            appendSetterCall(rect, rect.getFillColorCode(), "FillColor", "Fill Color Code", eventLoopPresence);
            appendSetterCall(rect, rect.getLineWidthCode(), "LineWidth", "Line Width Code", eventLoopPresence);
            appendSetterCall(rect, rect.getLineStyleCode(), "LineStyle", "Line Style Code", eventLoopPresence);
        }
        else if(elem instanceof Rectangle) {
            final Rectangle rect = (Rectangle)elem;
            appendSetterCall(rect, rect.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(rect, rect.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(rect, rect.getZCode(), "Z", "z Code", eventLoopPresence);
            appendSetterCall(rect, rect.getWidthCode(), "Width", "Width Code", eventLoopPresence);
            appendSetterCall(rect, rect.getHeightCode(), "Height", "Height Code", eventLoopPresence);
            appendSetterCall(rect, rect.getZHeightCode(), "ZHeight", "z Height Code", eventLoopPresence);
            appendSetterCall(rect, rect.getScaleXCode(), "ScaleX", "X Scale Code", eventLoopPresence);
            appendSetterCall(rect, rect.getScaleYCode(), "ScaleY", "Y Scale Code", eventLoopPresence);
            appendSetterCall(rect, rect.getScaleZCode(), "ScaleZ", "Z Scale Code", eventLoopPresence);
            appendSetterCall(rect, rect.getRotationCode(), "Rotation", "Rotation Code", eventLoopPresence);
            appendSetterCall(rect, rect.getLineColorCode(), "LineColor", "Line Color Code", eventLoopPresence);
            appendSetterCall(rect, rect.getFillColorCode(), "FillColor", "Fill Color Code", eventLoopPresence);
            appendSetterCall(rect, rect.getLineWidthCode(), "LineWidth", "Line Width Code", eventLoopPresence);
            appendSetterCall(rect, rect.getLineStyleCode(), "LineStyle", "Line Style Code", eventLoopPresence);
        }
        else if(elem instanceof Text) {
            final Text text = (Text)elem;
            appendSetterCall(text, text.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(text, text.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(text, text.getZCode(), "Z", "z Code", eventLoopPresence);
            appendSetterCall(text, text.getScaleXCode(), "ScaleX", "X Scale Code", eventLoopPresence);
            appendSetterCall(text, text.getScaleYCode(), "ScaleY", "Y Scale Code", eventLoopPresence);
            appendSetterCall(text, text.getRotationCode(), "Rotation", "Rotation Code", eventLoopPresence);
            appendSetterCall(text, text.getColorCode(), "Color", "Color Code", eventLoopPresence);
            appendSetterCall(text, text.getTextCode(), "Text", "Text Code", eventLoopPresence);
            appendSetterCall(text, text.getFontCode(), "Font", "Font Code", eventLoopPresence);
            appendSetterCall(text, text.getAlignmentCode(), "Alignment", "Alignment Code", eventLoopPresence);
        }
        else if(elem instanceof Line) {
            final Line text = (Line)elem;
            appendSetterCall(text, text.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(text, text.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(text, text.getZCode(), "Z", "z Code", eventLoopPresence);
            appendSetterCall(text, text.getDXCode(), "Dx", "dX Code", eventLoopPresence);
            appendSetterCall(text, text.getDYCode(), "Dy", "dY Code", eventLoopPresence);
            appendSetterCall(text, text.getDZCode(), "Dz", "dZ Code", eventLoopPresence);
            appendSetterCall(text, text.getZHeightCode(), "ZHeight", "z Height Code", eventLoopPresence);
            appendSetterCall(text, text.getScaleXCode(), "ScaleX", "X Scale Code", eventLoopPresence);
            appendSetterCall(text, text.getScaleYCode(), "ScaleY", "Y Scale Code", eventLoopPresence);
            appendSetterCall(text, text.getScaleZCode(), "ScaleZ", "Z Scale Code", eventLoopPresence);
            appendSetterCall(text, text.getRotationCode(), "Rotation", "Rotation Code", eventLoopPresence);
            // Line maps its line-color code to the setter suffix "Color", not "LineColor". The
            // suffix for each type has to match the runtime shape's setter name, so it cannot be
            // changed by copying it from another branch.
            appendSetterCall(text, text.getLineColorCode(), "Color", "Line Color Code", eventLoopPresence);
            appendSetterCall(text, text.getLineWidthCode(), "LineWidth", "Line Width Code", eventLoopPresence);
            appendSetterCall(text, text.getLineStyleCode(), "LineStyle", "Line Style Code", eventLoopPresence);
        }
        else if(elem instanceof Polyline) {
            final Polyline pl = (Polyline)elem;
            appendSetterCall(pl, pl.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(pl, pl.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(pl, pl.getZCode(), "Z", "z Code", eventLoopPresence);
            appendSetterCall(pl, pl.getZHeightCode(), "ZHeight", "z Height Code", eventLoopPresence);
            appendSetterCall(pl, pl.getScaleXCode(), "ScaleX", "X Scale Code", eventLoopPresence);
            appendSetterCall(pl, pl.getScaleYCode(), "ScaleY", "Y Scale Code", eventLoopPresence);
            appendSetterCall(pl, pl.getScaleZCode(), "ScaleZ", "Z Scale Code", eventLoopPresence);
            appendSetterCall(pl, pl.getRotationCode(), "Rotation", "Rotation Code", eventLoopPresence);
            appendSetterCall(pl, pl.getLineColorCode(), "LineColor", "Line Color Code", eventLoopPresence);
            appendSetterCall(pl, pl.getFillColorCode(), "FillColor", "Fill Color Code", eventLoopPresence);
            appendSetterCall(pl, pl.getLineWidthCode(), "LineWidth", "Line Width Code", eventLoopPresence);
            appendSetterCall(pl, pl.getLineStyleCode(), "LineStyle", "Line Style Code", eventLoopPresence);

            // The point-count setter is written before the per-point loops, so those loops iterate
            // over the updated number of points.
            appendSetterCall(pl, pl.getPointsCode(), "NPoints", "Points Code", eventLoopPresence);
            // Each per-point offset code is written into a loop over indexPt up to the point
            // count, and the same expression is evaluated once for every point. The dY and dZ
            // blocks below follow the same pattern with their own template lines.
            if(pl.getDXCode() != null) {
                this.tracker.markBlockUsed();
                buffer.append(templates.forLoopStartA);

                if(eventLoopPresence) {
                    buffer.append("shape.");
                }

                buffer.append(templates.nPointsLoopLineA).append(eventLoopPresence ? "shape." : "");
                buffer.append("setPointDx( indexPt, ");
                this.tracker.beginPlace(pl, "dX Code");
                buffer.append(templates.newlineJ).append(pl.getDXCode()).append(" ");
                this.tracker.endPlace();
                buffer.append(templates.closePointDxBlock);
            }
            if(pl.getDYCode() != null) {
                this.tracker.markBlockUsed();
                buffer.append(templates.forLoopStartB).append(eventLoopPresence ? "shape." : "").append(templates.nPointsLoopLineB).append(eventLoopPresence ? "shape." : "").append("setPointDy( indexPt, ");
                this.tracker.beginPlace(pl, "dY Code");
                buffer.append(templates.newlineK).append(pl.getDYCode()).append(" ");
                this.tracker.endPlace();
                buffer.append(templates.closePointDyBlock);
            }
            if(pl.getDZCode() != null) {
                this.tracker.markBlockUsed();
                buffer.append(templates.forLoopStartC).append(eventLoopPresence ? "shape." : "").append(templates.nPointsLoopLineC).append(eventLoopPresence ? "shape." : "").append("setPointDz( indexPt, ");
                this.tracker.beginPlace(pl, "dZ Code");
                buffer.append(templates.newlineL).append(pl.getDZCode()).append(" ");
                this.tracker.endPlace();
                buffer.append(templates.closePointDzBlock);
            }
        }
        else if((Object) elem instanceof Group) {
            final Group group = (Group) (Object) elem;
            appendSetterCall(group, group.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(group, group.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(group, group.getZCode(), "Z", "z Code", eventLoopPresence);
            appendSetterCall(group, group.getScaleXCode(), "ScaleX", "X Scale Code", eventLoopPresence);
            appendSetterCall(group, group.getScaleYCode(), "ScaleY", "Y Scale Code", eventLoopPresence);
            appendSetterCall(group, group.getScaleZCode(), "ScaleZ", "Z Scale Code", eventLoopPresence);
            appendSetterCall(group, group.getRotationYCode(), "RotationY", "Rotation Y Code", eventLoopPresence);
            appendSetterCall(group, group.getRotationXCode(), "RotationX", "Rotation X Code", eventLoopPresence);
            // Group's plain rotation code drives the Z rotation setter; the X and Y rotations have
            // their own codes.
            appendSetterCall(group, group.getRotationCode(), "RotationZ", "Rotation Code", eventLoopPresence);
        }
        else if(elem instanceof EmbeddedObjectPresentation) {
            final EmbeddedObjectPresentation eop = (EmbeddedObjectPresentation)elem;
            appendSetterCall(eop, eop.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(eop, eop.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(eop, eop.getZCode(), "Z", "z Code", eventLoopPresence);
            // The scale setter is written only for explicitly defined scale; the presentation has
            // one scale code for all axes, and a missing one is written as 1.
            if(eop.getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY) {
                appendSetterCallWithAlternative(eop, eop.getScaleCode(), "1", "Scale", "Scale Code", eventLoopPresence);
            }
            appendSetterCall(eop, eop.getRotationCode(), "Rotation", "Rotation Code", eventLoopPresence);
        }
        else if(elem instanceof Camera3D) {
            final Camera3D cam = (Camera3D)elem;
            appendSetterCall(cam, cam.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(cam, cam.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(cam, cam.getZCode(), "Z", "z Code", eventLoopPresence);
            appendSetterCall(cam, cam.getRotationXCode(), "RotationX", "Rotation X Code", eventLoopPresence);
            appendSetterCall(cam, cam.getRotationZCode(), "RotationZ", "Rotation Z Code", eventLoopPresence);
        }
        else if(elem instanceof Light3D) {
            final Light3D li = (Light3D)elem;
            appendSetterCall(li, li.getEnabledCode(), "Enabled", "Enabled Code", eventLoopPresence);

            // Position setters are written only for point and spot lights. The second switch
            // writes angle setters only for directional and spot lights, so a spot light gets both
            // and any other type gets only Enabled.
            switch(li.getLightType()) {
                case point:
                case spot: {
                    appendSetterCall(li, li.getXCode(), "X", "x Code", eventLoopPresence);
                    appendSetterCall(li, li.getYCode(), "Y", "y Code", eventLoopPresence);
                    appendSetterCall(li, li.getZCode(), "Z", "z Code", eventLoopPresence);
                    break;
                }
                default: {
                    break;
                }
            }
            switch(li.getLightType()) {
                case directional:
                case spot: {
                    appendSetterCall(li, li.getAngleXCode(), "AngleX", "Angle X Code", eventLoopPresence);
                    appendSetterCall(li, li.getAngleZCode(), "AngleZ", "Angle Z Code", eventLoopPresence);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        else if(elem instanceof Button) {
            final Button btn = (Button)elem;
            appendSetterCall(btn, btn.getEnableExpression(), "Enabled", "Enable Expression", eventLoopPresence);
            appendSetterCall(btn, btn.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(btn, btn.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(btn, btn.getWidthCode(), "Width", "Width Code", eventLoopPresence);
            appendSetterCall(btn, btn.getHeightCode(), "Height", "Height Code", eventLoopPresence);
            appendSetterCall(btn, btn.getTextColorCode(), "TextColor", "Text Color Code", eventLoopPresence);
            appendSetterCall(btn, btn.getFontCode(), "Font", "Font Code", eventLoopPresence);
            appendSetterCall(btn, btn.getLabelCode(), "Text", "Label Code", eventLoopPresence);
        }
        else if(elem instanceof CheckBox) {
            final CheckBox btn = (CheckBox)elem;
            appendSetterCall(btn, btn.getEnableExpression(), "Enabled", "Enable Expression", eventLoopPresence);
            appendSetterCall(btn, btn.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(btn, btn.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(btn, btn.getWidthCode(), "Width", "Width Code", eventLoopPresence);
            appendSetterCall(btn, btn.getHeightCode(), "Height", "Height Code", eventLoopPresence);
            appendSetterCall(btn, btn.getTextColorCode(), "TextColor", "Text Color Code", eventLoopPresence);
            appendSetterCall(btn, btn.getFontCode(), "Font", "Font Code", eventLoopPresence);
            appendSetterCall(btn, btn.getLabelCode(), "Text", "Label Code", eventLoopPresence);
        }
        else if(elem instanceof EditBox) {
            final EditBox btn = (EditBox)elem;
            appendSetterCall(btn, btn.getEnableExpression(), "Enabled", "Enable Expression", eventLoopPresence);
            appendSetterCall(btn, btn.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(btn, btn.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(btn, btn.getWidthCode(), "Width", "Width Code", eventLoopPresence);
            appendSetterCall(btn, btn.getHeightCode(), "Height", "Height Code", eventLoopPresence);
            appendSetterCall(btn, btn.getFillColorCode(), "FillColor", "Fill Color Code", eventLoopPresence);
            appendSetterCall(btn, btn.getTextColorCode(), "TextColor", "Text Color Code", eventLoopPresence);
            appendSetterCall(btn, btn.getFontCode(), "Font", "Font Code", eventLoopPresence);
            // EditBox gets range setters only when its value type is int or double, as
            // ModelCodegenUtils reports through these ShapeControl constant names. Text-valued
            // boxes never get a range block.
            final String varType = ModelCodegenUtils.getControlValueType(btn);
            if("ShapeControl.TYPE_INT".equals(varType) || "ShapeControl.TYPE_DOUBLE".equals(varType)) {
                appendRangeCodes(btn, eventLoopPresence);
            }
        }
        else if(elem instanceof RadioButtons) {
            final RadioButtons btn = (RadioButtons)elem;
            appendSetterCall(btn, btn.getEnableExpression(), "Enabled", "Enable Expression", eventLoopPresence);
            appendSetterCall(btn, btn.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(btn, btn.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(btn, btn.getWidthCode(), "Width", "Width Code", eventLoopPresence);
            appendSetterCall(btn, btn.getHeightCode(), "Height", "Height Code", eventLoopPresence);
            appendSetterCall(btn, btn.getTextColorCode(), "TextColor", "Text Color Code", eventLoopPresence);
            appendSetterCall(btn, btn.getFontCode(), "Font", "Font Code", eventLoopPresence);
        }
        else if(elem instanceof ComboBox) {
            final ComboBox btn = (ComboBox)elem;
            appendSetterCall(btn, btn.getEnableExpression(), "Enabled", "Enable Expression", eventLoopPresence);
            appendSetterCall(btn, btn.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(btn, btn.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(btn, btn.getWidthCode(), "Width", "Width Code", eventLoopPresence);
            appendSetterCall(btn, btn.getHeightCode(), "Height", "Height Code", eventLoopPresence);
            appendSetterCall(btn, btn.getFillColorCode(), "FillColor", "Fill Color Code", eventLoopPresence);
            appendSetterCall(btn, btn.getTextColorCode(), "TextColor", "Text Color Code", eventLoopPresence);
        }
        else if(elem instanceof ListBox) {
            final ListBox btn = (ListBox)elem;
            appendSetterCall(btn, btn.getEnableExpression(), "Enabled", "Enable Expression", eventLoopPresence);
            appendSetterCall(btn, btn.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(btn, btn.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(btn, btn.getWidthCode(), "Width", "Width Code", eventLoopPresence);
            appendSetterCall(btn, btn.getHeightCode(), "Height", "Height Code", eventLoopPresence);
            appendSetterCall(btn, btn.getFillColorCode(), "FillColor", "Fill Color Code", eventLoopPresence);
            appendSetterCall(btn, btn.getTextColorCode(), "TextColor", "Text Color Code", eventLoopPresence);
        }
        else if(elem instanceof FileChooser) {
            final FileChooser btn = (FileChooser)elem;
            appendSetterCall(btn, btn.getEnableExpression(), "Enabled", "Enable Expression", eventLoopPresence);
            appendSetterCall(btn, btn.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(btn, btn.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(btn, btn.getWidthCode(), "Width", "Width Code", eventLoopPresence);
            appendSetterCall(btn, btn.getHeightCode(), "Height", "Height Code", eventLoopPresence);
            appendSetterCall(btn, btn.getFillColorCode(), "FillColor", "Fill Color Code", eventLoopPresence);
            appendSetterCall(btn, btn.getTextColorCode(), "TextColor", "Text Color Code", eventLoopPresence);
        }
        else if(elem instanceof Slider) {
            final Slider btn = (Slider)elem;
            appendSetterCall(btn, btn.getEnableExpression(), "Enabled", "Enable Expression", eventLoopPresence);
            appendSetterCall(btn, btn.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(btn, btn.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(btn, btn.getWidthCode(), "Width", "Width Code", eventLoopPresence);
            appendSetterCall(btn, btn.getHeightCode(), "Height", "Height Code", eventLoopPresence);

            // Slider and ProgressBar always call appendRangeCodes, which still writes nothing when
            // neither bound has code.
            appendRangeCodes(btn, eventLoopPresence);
        }
        else if(elem instanceof ProgressBar) {
            final ProgressBar btn = (ProgressBar)elem;
            appendSetterCall(btn, btn.getEnableExpression(), "Enabled", "Enable Expression", eventLoopPresence);
            appendSetterCall(btn, btn.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(btn, btn.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(btn, btn.getWidthCode(), "Width", "Width Code", eventLoopPresence);
            appendSetterCall(btn, btn.getHeightCode(), "Height", "Height Code", eventLoopPresence);

            appendRangeCodes(btn, eventLoopPresence);

            // Value is set before the progress-string block, so that block reads the updated
            // percentage.
            appendSetterCall(btn, btn.getValueCode(), "Value", "Value Code", eventLoopPresence);
            // Three cases: string shown with code gives a block that declares a value from
            // getPercent() before setting the string; string hidden writes setProgressString(null)
            // with no tracked place; string shown without code writes nothing.
            if(btn.isShowProgressString()) {
                if(btn.getProgressStringCode() != null) {
                    buffer.append(templates.valueBlockStart).append(eventLoopPresence ? "shape." : "").append(templates.getValueLine).append(eventLoopPresence ? "shape." : "").append("getPercent();");
                    appendSetterCall(btn, btn.getProgressStringCode(), "ProgressString", "Progress String Code", eventLoopPresence);
                    buffer.append(templates.closeBlockLine);
                }
            }
            else {
                appendSetterCall(btn, "null", "ProgressString", null, eventLoopPresence);
            }

            appendSetterCall(btn, btn.getDeterminateCode(), "Determinate", "Determinate Code", eventLoopPresence);
        }
        else if(elem instanceof AbstractChart) {
            final AbstractChart chart = (AbstractChart)elem;
            appendSetterCall(chart, chart.getXCode(), "X", "x Code", eventLoopPresence);
            appendSetterCall(chart, chart.getYCode(), "Y", "y Code", eventLoopPresence);
            appendSetterCall(chart, chart.getWidthCode(), "Width", "Width Code", eventLoopPresence);
            appendSetterCall(chart, chart.getHeightCode(), "Height", "Height Code", eventLoopPresence);
        }
        else if(elem instanceof AbstractAreaMarkup) {
            final AbstractAreaMarkup areaMp = (AbstractAreaMarkup)elem;
            appendSetterCall(areaMp, areaMp.getLineColorCode(), "LineColor", "Line Color Code", eventLoopPresence);
            appendSetterCall(areaMp, areaMp.getFillColorCode(), "FillColor", "Fill Color Code", eventLoopPresence);
            appendSetterCall(areaMp, areaMp.getLineWidthCode(), "LineWidth", "Line Width Code", eventLoopPresence);
            appendSetterCall(areaMp, areaMp.getLineStyleCode(), "LineStyle", "Line Style Code", eventLoopPresence);
        }
        else if(elem instanceof Path) {
            final Path path = (Path)elem;
            appendSetterCall(path, path.getLineColorCode(), "LineColor", "Line Color Code", eventLoopPresence);
            // Path line width is written only for line and dashedLine path types; every other type
            // gets only the line color.
            switch(path.getPathType()) {
                case dashedLine:
                case line: {
                    appendSetterCall(path, path.getLineWidthCode(), "LineWidth", "Line Width Code", eventLoopPresence);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        else if(elem instanceof AbstractWall) {
            final AbstractWall path = (AbstractWall)elem;
            appendSetterCall(path, path.getLineColorCode(), "Color", "Line Color Code", eventLoopPresence);
            appendSetterCall(path, path.getLineWidthCode(), "LineWidth", "Line Width Code", eventLoopPresence);
        }
        else if(elem instanceof FlowStatistics) {
            final FlowStatistics path = (FlowStatistics)elem;
            appendSetterCall(path, path.getLineColorCode(), "Color", "Line Color Code", eventLoopPresence);
        }
        else if(elem instanceof TargetLine) {
            final TargetLine path = (TargetLine)elem;
            appendSetterCall(path, path.getLineColorCode(), "Color", "Line Color Code", eventLoopPresence);
        }
        else if(elem instanceof AbstractLevelLineElement) {
            final AbstractLevelLineElement path = (AbstractLevelLineElement)elem;
            appendSetterCall(path, path.getLineColorCode(), "LineColor", "Line Color Code", eventLoopPresence);
        }
        else if(elem instanceof PointNode) {
            final PointNode pt = (PointNode)elem;
            appendSetterCall(pt, pt.getColorCode(), "FillColor", "Color Code", eventLoopPresence);
        }
        else if(elem instanceof Crane) {
            final Crane crane = (Crane)elem;
            appendSetterCall(crane, crane.getColorCode(), "Color", "\ufffdrane color code", eventLoopPresence);
            appendSetterCall(crane, crane.getCabinColorCode(), "CabinColor", "\ufffdrane cabin color code", eventLoopPresence);
        }
        else if(elem instanceof OverheadCrane) {
            final OverheadCrane crane = (OverheadCrane)elem;
            appendSetterCall(crane, crane.getColorCode(), "Color", "\ufffdrane color code", eventLoopPresence);
            appendSetterCall(crane, crane.getTrolleyColorCode(), "TrolleyColor", "\ufffdrane trolley color code", eventLoopPresence);
        }
        else if(elem instanceof OverheadCraneBridge) {
            final OverheadCraneBridge ocrane = (OverheadCraneBridge)elem;
            appendSetterCall(ocrane, ocrane.getColorCode(), "BridgeColor", "\ufffdrane color code", eventLoopPresence);
        }
        else if(elem instanceof AbstractFluidMarkup) {
            final AbstractFluidMarkup fluid = (AbstractFluidMarkup)elem;
            appendSetterCall(fluid, fluid.getLineColorCode(), "Color", "Line Color Code", eventLoopPresence);
        }
        else if(elem instanceof Storage) {
            final Storage fluid = (Storage)elem;
            appendSetterCall(fluid, fluid.getLineColorCode(), "LineColor", "Line Color Code", eventLoopPresence);
            appendSetterCall(fluid, fluid.getFillColorCode(), "FillColor", "Fill Color Code", eventLoopPresence);
        }
        else if(elem instanceof AbstractGISMarkup) {
            // GIS markup checks each optional interface separately, so an element can get line
            // color, fill color and radius setters together, followed by the line width and style
            // setters that all GIS markup has.
            if(elem instanceof ILineColorable) {
                appendSetterCall(elem, ((ILineColorable)elem).getLineColorCode(), "LineColor", "Line Color Code", eventLoopPresence);
            }
            if(elem instanceof IFillable) {
                appendSetterCall(elem, ((IFillable)elem).getFillColorCode(), "FillColor", "Fill Color Code", eventLoopPresence);
            }
            if(elem instanceof GISPoint) {
                appendSetterCall(elem, ((GISPoint)elem).getRadiusCode(), "Radius", "Radius Code", eventLoopPresence);
            }
            final AbstractGISMarkup fluid = (AbstractGISMarkup)elem;
            appendSetterCall(fluid, fluid.getLineWidthCode(), "LineWidth", "Line Width Code", eventLoopPresence);
            appendSetterCall(fluid, fluid.getLineStyleCode(), "LineStyle", "Line Style Code", eventLoopPresence);
        }
        else if(elem instanceof IMaterialElement) {
            if(elem instanceof ILineColorable) {
                appendSetterCall(elem, ((ILineColorable)elem).getLineColorCode(), "LineColor", "Line Color Code", eventLoopPresence);
            }
            if(elem instanceof IFillable) {
                appendSetterCall(elem, ((IFillable)elem).getFillColorCode(), "FillColor", "Fill Color Code", eventLoopPresence);
            }
        }
        // Same test as at the top of the method, so the close is written exactly when the
        // visibility block was opened.
        if((elem instanceof IVisibleCode) && (((IVisibleCode)elem).getVisibleCode() != null)) {
            buffer.append(templates.closeBlockTabLine);
        }
    }

    /**
     * Decides whether the generated code should end with a return: yes when no target variable is
     * given and the parameter is a method that is not an action. Everything else is delegated to
     * appendParameterCodeBody, with formalParamName used as the tracked property name.
     */
    public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterValue( final T owner, final String formalParamName, final ActiveObjectClass context, final Parameter param, final ICodeValue argValue, final String varName, final int indentLev, final IGenericParamHolder<T> gpStore ) {
        final boolean isFn = ModelUtilities.isMethod(param), isAction = ModelUtilities.isAction(param);

        appendParameterCodeBody(owner, formalParamName, context, param, argValue, varName, indentLev, (varName == null) && (isFn && !isAction), gpStore);
    }

    /**
     * Writes code that computes a parameter's value from argValue: an optional "_value"
     * declaration, an assignment wrapped as a HyperArray or array initializer when needed, the
     * resolved code as a tracked span, an optional unit conversion and an optional return.
     * Example: varName null, non-action method, type "double", plain expression writes "double
     * _value;", then "_value = code;", then "return _value;".
     */
    public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterCodeBody( final T owner, final String displayPropName, final ActiveObjectClass context, final Parameter param, final ICodeValue argValue, final String varName, final int indentLev, boolean delegateReturnStmt, final IGenericParamHolder<T> gpStore ) {
        ModelUtilities.isMethod(param);
        boolean isAction = ModelUtilities.isAction(param);
        boolean needsSemicolon = true;
        // A dynamic return array is not assigned or returned. The flags are switched so the
        // resolved code is written as a bare statement with no variable, semicolon or return.
        if(delegateReturnStmt) {
            delegateReturnStmt = !templates.isDynamicReturnArray(param, argValue);
            if(!delegateReturnStmt) {
                // emitted as a plain statement: no assignment, semicolon or return
                isAction = true;
                needsSemicolon = false;
            }
        }
        // Actions are never treated as arrayed, so the HyperArray wrapper below applies only to
        // value-producing parameters whose expression is arrayed.
        final boolean isHyper = !isAction && ModelUtilitiesCore.isArrayedExpression(param, argValue);
        String typeStr = ModelUtilities.getGeneratedType(param);
        // An empty generated type becomes "Object" only in generation mode 1; in any other mode
        // the empty or null type passes through unchanged.
        if(((typeStr == null) || (typeStr.trim().length() == 0)) && (param.getModel().getGenerationMode() == 1)) {
            typeStr = "Object";
        }
        // The generic holder is applied when a "_value" local is about to be declared, or when a
        // non-hyper array type needs an initializer; a null holder leaves the type as it is.
        typeStr = (((varName == null) && !isAction) || (!isHyper && typeStr.contains("[]"))) && (gpStore != null) ? gpStore.substituteGenericForType(typeStr, owner) : typeStr;

        String varName2 = varName;
        if((varName2 == null) && !isAction) {
            //build value variable
            varName2 = "_value";
            // Declares the temporary that receives the value; a caller-supplied varName is assumed
            // to exist already and is not declared here.
            buffer.append(templates.newlineM).append(StringUtilities.getIndent(indentLev)).append(typeStr).append(" ").append(varName2).append(";");
        }

        buffer.append(templates.newlineN).append(StringUtilities.getIndent(indentLev));
        if(!isAction) {
            buffer.append(varName2).append(" = ");
        }

        // An arrayed expression is wrapped as "new HyperArray( new double[] <code>, <dimensions>
        // )". The dimension names and the closing parenthesis are appended after the code.
        if(isHyper) {
            buffer.append("new HyperArray( new double[] ");
        }
        else if(typeStr.contains("[]")) {
            // A non-hyper array type gets the initializer prefix from CommonCodegenUtils for this
            // argument and type before the value code.
            buffer.append(CommonCodegenUtils.processArrayInitializer(argValue, typeStr));
        }

        // Tracking needs both an owner and a property name; without either one the value is
        // written with no recorded span.
        if((owner != null) && (displayPropName != null)) {
            this.tracker.beginPlace(owner, displayPropName);
            buffer.append(this.templates.newlineO);
        }

        final ICodeValue dpv;
        // The code written comes from templates.resolveValue for the context, parameter and
        // argument, not from argValue directly.
        buffer.append((dpv = templates.resolveValue(context, param, argValue)) == null ? null : dpv.getCode());
        if((owner != null) && (displayPropName != null)) {
            buffer.append(" ");
            this.tracker.endPlace();
        }

        buffer.append(this.templates.newlineP);

        if(isHyper) {
            buffer.append(", ").append(ModelCodegenUtils.joinReferenceNames(param.getDimensionReferences())).append(" )");
        }

        if(needsSemicolon) {
            buffer.append(";");
        }

        boolean needConversion = false;
        IUnitEnum targetUnit = null, sourceUnit = null;
        // Unit conversion applies only to non-action parameters with a unit type and a value that
        // carries its own unit. Enum identity decides whether the units differ. Example: a value
        // in one time unit and a parameter unit in another adds "v = <source constant>.convertTo(
        // v, <target constant> );" after the assignment.
        if(!isAction && (param.getUnitType() != UnitType.NONE) && (argValue instanceof ICodeUnitValue)) {
            targetUnit = ModelUtilities.getParameterUnitOfValue(context, param);
            sourceUnit = ((ICodeUnitValue)argValue).getUnit();
            needConversion = sourceUnit != targetUnit;
        }
        //manual conversion from source units to target units
        if(needConversion) {
            buffer.append(this.templates.newlineQ);
            buffer.append(StringUtilities.getIndent(indentLev)).append(varName2).append(" = ").append(sourceUnit.getEngineConstant()).append(".convertTo( ").append(varName2).append(", ").append(targetUnit.getEngineConstant()).append(" );");
        }

        // Written last, so the returned variable already holds the converted value.
        if(delegateReturnStmt) {
            buffer.append(this.templates.newlineR).append(StringUtilities.getIndent(indentLev)).append("return ").append(varName2).append(";");
        }
    }

    // returns the variable's name
    public <T extends AbstractModelElement, U extends IUnitEnum> String appendUnitValueVariable( final T main, final String propName, final Function<T, ICodeUnitValue<?, U>> extractorLambda, final U targetUnit, final int indentLev ) {
        // Declares a double local named "_" + sanitized property name + "_xjal", fills it from the
        // extracted unit value's code as a tracked span, and converts it in place when that
        // value's unit is not targetUnit. The extractor must return a non-null value; its unit is
        // compared by identity. Returns the local's name so the caller can use it in later
        // statements.
        final String varName = "_" + ModelCodegenUtils.sanitizeIdentifier(propName) + "_xjal";
        final ICodeUnitValue<?, U> expr = extractorLambda.apply(main);

        buffer.append(this.templates.newlineS).append(StringUtilities.getIndent(indentLev)).append("double ").append(varName).append(" = ");
        this.tracker.beginPlace(main, propName);
        buffer.append(this.templates.newlineT).append(expr.getCode()).append(" ");
        this.tracker.endPlace();
        buffer.append(this.templates.newlineU).append(StringUtilities.getIndent(indentLev)).append(";");
        if(targetUnit != expr.getUnit()) {
            buffer.append(this.templates.newlineV).append(StringUtilities.getIndent(indentLev)).append(varName).append(" = ").append(expr.getUnit().getEngineConstant()).append(".convertTo( ").append(varName).append(", ").append(targetUnit.getEngineConstant()).append(" );");
        }

        return varName;
    }

    /**
     * Declares a local of the given kind initialised with a lambda "prefix -> ..." built from the
     * property value, or with null when the value is missing or an empty code value. A non-unit
     * value may become a bare expression lambda when allowBareExpr is set; otherwise it goes in
     * braces as statements. A unit value always gets braces, a double "_value", optional
     * conversion to the standard unit from ModelCodegenUtils and "return _value;". Returns the
     * local's name.
     */
    public String appendValueVariable( final AbstractModelElement main, final String kind, final String prefix, final boolean allowBareExpr, final String propName, int indentLev ) {
        final String varName = "_" + ModelCodegenUtils.sanitizeIdentifier(propName) + "_xjal";
        final Object obj = main.getPropertyValue(propName);

        buffer.append(this.templates.newlineW).append(StringUtilities.getIndent(indentLev)).append(kind).append(" ").append(varName).append(" = ");
        if((obj != null) && (!(obj instanceof ICodeValue) || !ModelUtilities.isEmpty((ICodeValue)obj))) {
            // A non-null value that is not a code value must be a String; anything else fails with
            // a ClassCastException here.
            final String exprCode = (obj instanceof ICodeValue) ? ((ICodeValue)obj).getCode() : (String)obj;
            final boolean nativeExpr = (obj instanceof ICodeUnitValue);
            buffer.append(prefix).append(" -> ");
            // Braces are needed unless bare expressions are allowed and the value has no unit.
            // With a unit, a body of several statements always needs braces.
            final boolean needsBraces = allowBareExpr ? nativeExpr : true;
            if(needsBraces) {
                buffer.append("{");
            }
            if(nativeExpr) {
                // indentLev is raised by two here, and the raised value is used for the closing
                // semicolon, conversion and return lines that follow inside the lambda body.
                buffer.append(this.templates.newline).append(StringUtilities.getIndent(indentLev += 2)).append("double _value = ");
            }
            this.tracker.beginPlace(main, propName);
            buffer.append(this.templates.newlineZ_placeholder).append(exprCode).append(" ");
            this.tracker.endPlace();
            // For a bare lambda this semicolon ends the declaration; for a braced body it ends the
            // inner statement, and "};" below closes the body and the declaration.
            buffer.append(this.templates.newlineZ).append(StringUtilities.getIndent(indentLev)).append(";");
            if(nativeExpr) {
                final IUnitEnum actualUnit;
                final IUnitEnum targetUnit = ModelCodegenUtils.getStandardUnit(actualUnit = ((ICodeUnitValue)obj).getUnit());
                //manual conversion
                if(actualUnit != targetUnit) {
                    buffer.append(this.templates.newlineAA).append(StringUtilities.getIndent(indentLev)).append("_value = ").append(actualUnit.getEngineConstant()).append(".convertTo( _value, ").append(targetUnit.getEngineConstant()).append(" );");
                }
                buffer.append(this.templates.newlineAB).append(StringUtilities.getIndent(indentLev)).append("return _value;");
            }
            if(needsBraces) {
                buffer.append("};");
            }
        }
        else {
            buffer.append("null;");
        }

        return varName;
    }

    /**
     * Writes a parameter's generated type. An empty type is written as "Object" whenever the
     * generation mode is not 0, and that fallback is never tracked. The type gets a tracked "Type"
     * span only when displayName is requested and the parameter is not an ACTION.
     */
    public void appendParameterType( final Parameter param, boolean displayName ) {
        final String typeStr = ModelUtilities.getGeneratedType(param);
        if(((typeStr == null) || (typeStr.trim().length() == 0)) && (param.getModel().getGenerationMode() != 0)) {
            buffer.append("Object");
        }
        else {
            displayName = displayName ? (param.getModificator() != ModificatorEnum.ACTION ? true : false) : false;
            if(displayName) {
                this.tracker.beginPlace(param, "Type");
                buffer.append(this.templates.newlineAC);
            }
            buffer.append(typeStr);
            if(displayName) {
                buffer.append(" ");
                this.tracker.endPlace();
            }
        }
    }

    /**
     * Writes the statement a control's change callback runs to push the control's value into its
     * linked variable, then an optional block with the control's action code. The target takes one
     * of three forms: a hyper-array element set with an index, a plain parameter's "set_<name>(
     * ... )" call, or direct assignment. Value conversion depends on the callback argument type
     * and the variable type; example: argType "double" and variable type "int" write "(int)
     * value".
     */
    public void appendControlLinkCode( final Control c, final String argType ) {
        final String type =  (c instanceof IVariableLinkable) ? ModelCodegenUtils.getLinkedVariableType(((IVariableLinkable)c)) : null;
        // Both types are needed to write the link; otherwise only the action code, if any, is
        // written. A non-null type assumes the link is a VariableReference to a Variable, as the
        // casts below require.
        if((type != null) && (argType != null)) {
            final VariableReference vr = (VariableReference) ((IVariableLinkable)c).getLink();
            final Variable v = (Variable) vr.getVariable();
            final String name = vr.getCompoundName();
            // A parameter counts as a hyper array when '[' appears in its generated type after the
            // first character.
            final boolean isHyper = (v instanceof Parameter) && (ModelUtilities.getGeneratedType((Parameter)v).indexOf('[') > 0);
            final String hyperIndex = ModelCodegenUtils.getHyperArrayIndex(v, name);

            if(hyperIndex != null) {
                buffer.append(this.templates.elementBlock).append(name.substring(0, name.indexOf('['))).append(".set( ");
            }
            else if((v instanceof Parameter) && !isHyper) {
                // The part of the compound name before the variable's own name is kept as the
                // path. Example: "a.b.p" with name "p" gives "a.b." followed by "set_p( ".
                // Math.max stops the end index going negative when the name is longer than the
                // compound name.
                buffer.append(this.templates.indentEight)
                        .append(name.substring(0, Math.max(0, name.length() - v.getName().length()))).append("set_").append(v.getName()).append("( ");
            }
            else {
                buffer.append(this.templates.indentEightB).append(name).append(" = ");
            }

            // A String argument is parsed for double or int variables and passed as it is
            // otherwise. A String variable gets String.valueOf of a non-String argument. An int
            // variable fed from a double argument is cast.
            if("String".equals(argType)) {
                if("double".equals(type)) {
                    buffer.append("Double.parseDouble(value)");
                }
                else if("int".equals(type)) {
                    buffer.append("Integer.parseInt(value)");
                }
                else {
                    buffer.append("value");
                }
            }
            else if("String".equals(type)) {
                buffer.append("String.valueOf(value)");
            }
            else if("int".equals(type) && "double".equals(argType)) {
                buffer.append("(int) value");
            }
            else {
                buffer.append("value");
            }

            // The closing text mirrors the three opening forms: the index and ")" for a hyper
            // element, ")" for a setter call, and just ";" for an assignment.
            if(hyperIndex != null) {
                buffer.append(", ").append(hyperIndex).append(" );");
            }
            else if((v instanceof Parameter) && !isHyper) {
                buffer.append(" );");
            }
            else {
                buffer.append(";");
            }

            // For a hyper-array parameter with on-change code, a comment built from
            // CodegenMessages is appended after the statement, naming the parent or "?" when there
            // is none, the parameter and the control.
            if(isHyper && (((Parameter)v).getOnChangeCode() != null)) {
                buffer.append(" /* ").append(String.format(CodegenMessages.hyperArrayOnChangeComment, (v.getParent() != null) ? v.getParent().getName() : "?", v.getName(), c.getName())).append(" */");
            }
        }
        if(c.getActionCode() != null) {
            // Declares "self" as the control, read through ".get( index )" for a replicated
            // control, so the action code can refer to the control that fired.
            buffer.append(" {").append(this.templates.indentTen).append(ModelCodegenUtils.getShapeClassName(c)).append(" self = this.").append(c.getName()).append(ModelUtilities.isReplicated(c) ? ".get( index )" : "").append(";");
            this.tracker.beginPlace(c, "Control Action Code");
            buffer.append(this.templates.newlineAD).append(c.getActionCode()).append(" ");
            this.tracker.endPlace();
            buffer.append(this.templates.closeInlineBrace);
        }
    }

    /**
     * Declares a color field "<elem>_<suffix>" only when the value is not null and
     * ModelCodegenUtils finds no named constant for it. A named color writes nothing here, and the
     * value code comes from ModelCodegenUtils.getColorCode.
     */
    public void appendColorField( final AbstractGraphicalElement elem, final String propName, final Integer propVal, final String fieldNameSuffix ) {
        if(propVal != null) {
            final String constNm = ModelCodegenUtils.getColorName(elem.getClass(), propName, propVal);
            if(constNm == null) {
                this.buffer.append(this.templates.indentTwo).append("@MireMexInternalCodegenAPI").append(this.templates.colorFieldPrefix).append(elem.getName()).append("_").append(fieldNameSuffix).append(" = ").append(ModelCodegenUtils.getColorCode(elem.getClass(), propName, propVal)).append(";");
            }
        }
    }

    public void appendColorProperty( final AbstractGraphicalElement elem, final String propName, final Integer propVal ) {
        // The field suffix is the property name after ModelCodegenUtils.spacesToUnderscores, so
        // each color property of an element gets its own field name.
        appendColorField(elem, propName, propVal, ModelCodegenUtils.spacesToUnderscores(propName));
    }

    /**
     * Writes a message-receiving method "<messageName>( Object _msg_xjal, Agent _sender_xjal )".
     * With override set it also gets an override annotation and a super call. If the link has
     * receive code, typed msg and sender locals are declared before that code. Every resolved,
     * non-excluded statechart reference then gets a fireEvent call with the raw message, and the
     * method block is closed.
     */
    public void appendMessageReceiver( final String messageName, final boolean override, final AgentLink linkedElem ) {
        //build message receiver
        if(override) {
            this.buffer.append(this.templates.overrideAnnotationLine);
        }
        this.buffer.append(this.templates.indentTwoB).append("@MireMexInternalCodegenAPI").append(this.templates.publicVoidPrefix).append(messageName).append("( Object _msg_xjal, Agent _sender_xjal ) {");
        if(override) {
            this.buffer.append(this.templates.superOnReceiveLine);
        }
        if(linkedElem.getOnReceive() != null) {
            final ActiveObjectClass sclass = (ActiveObjectClass) linkedElem.getAgentType();
            final String senderTypeStr = sclass != null ? sclass.getName() : "Agent";
            final String messageType = ModelUtilities.getMessageTypeClassName(linkedElem.getMessageType());
            //msg
            this.buffer.append(this.templates.indentFourD);
            // An empty message type becomes an untracked "Object" when the generation mode is not
            // 0. Any other type is tracked, and the cast below is added only when the type text is
            // non-empty.
            if(((messageType == null) || (messageType.trim().length() <= 0)) && (linkedElem.getModel().getGenerationMode() != 0)) {
                this.buffer.append("Object");
            }
            else {
                this.tracker.beginPlace(linkedElem, "Message Type");
                this.buffer.append(this.templates.newlineAE).append(messageType).append(" ");
                this.tracker.endPlace();
            }
            this.buffer.append(" msg = ");
            if((messageType != null) && (messageType.trim().length() > 0)) {
                this.buffer.append("(").append(messageType).append(") ");
            }
            this.buffer.append("_msg_xjal;");

            //sender
            this.buffer.append(this.templates.indentFourE).append(senderTypeStr).append(" sender = ");
            // The sender is cast only when the link names an agent type; otherwise it is declared
            // as Agent, the type of the method parameter.
            if(sclass != null) {
                this.buffer.append("(").append(senderTypeStr).append(") ");
            }
            this.buffer.append(this.templates.senderSuffix);
            this.tracker.beginPlace(linkedElem, "On Receive Code");
            this.buffer.append(this.templates.newlineAF).append(linkedElem.getOnReceive()).append(" ");
            this.tracker.endPlace();
        }

        // Unresolved references and excluded entry points are skipped. Every resolved reference is
        // assumed to point at an EntryPoint, as the cast requires.
        for(final Object ref : linkedElem.getStatechartRefs()) {
            if(!((ItemReference)ref).isResolved()) {
                continue;
            }
            final EntryPoint elem = (EntryPoint)((ItemReference)ref).getElement();
            if(elem.isExcludeFromBuild()) {
                continue;
            }
            tracker.markBlockUsed();
            buffer.append(templates.indentFourF).append(elem.getName()).append(".fireEvent( _msg_xjal );");
        }
        this.buffer.append(this.templates.closeMethodBlock);
    }

    /**
     * Writes the owner's custom modifier code as a tracked span, or nothing when it is null.
     */
    public <T extends AbstractModelElement & ICustomModifierCode> void appendFunctionHeader(final T owner) {
        if(owner.getCustomModifierCode() != null) {
            this.tracker.beginPlace(owner, "Custom Modifier Code");
            this.buffer.append(this.templates.newlineAG).append(owner.getCustomModifierCode()).append(" ");
            this.tracker.endPlace();
        }
    }

    public void appendUnitPropertyCode( final AbstractModelElement owner, final String propertyName, final boolean showMarker, final Object valueOverride, final String localVar, final int indentLevel ) {
        // showMarker set means the override value is used and no span is tracked; clear means the
        // property's own value is read and tracked.
        appendUnitPropertyCodeBody(owner,propertyName, !showMarker, showMarker, valueOverride, localVar, indentLevel);
    }

    /**
     * Writes a time or rate value converted to model units. With no localVar it is an inline
     * expression "toModelTime( code, <unit> )" or "toModelRate( code, <unit> )". With a localVar
     * it is an assignment of the raw code followed by a second assignment that converts the local
     * in place. Any value that is not a unit value, null included, throws, and so does any unit
     * that is neither a time unit nor a rate unit.
     */
    public void appendUnitPropertyCodeBody( final AbstractModelElement owner, final String propertyName, final boolean setExternalMarker, final boolean overrideUsed, final Object valueOverride, final String localVar, final int indentLevel ) {
        final Object obj = overrideUsed ? valueOverride : owner.getPropertyValue(propertyName);
        String convStartConst = "", convEndConst = "";
        if(obj instanceof ICodeUnitValue) {
            final ICodeUnitValue p = (ICodeUnitValue)obj;
            final String code = p.getCode();
            final IUnitEnum unit = p.getUnit();
            if(unit instanceof TimeUnits) {
                convStartConst = "toModelTime( ";
                convEndConst = ", " + unit.getEngineConstant() + " )";
            }
            else if(unit instanceof RateUnits) {
                convStartConst = "toModelRate( ";
                convEndConst = ", " + unit.getEngineConstant() + " )";
            }
            else {
                throw new RuntimeException(String.format("Property %s has unsupported units: %s (element %s)", propertyName, unit, owner));
            }

            if(localVar != null) {
                this.buffer.append(this.templates.newlineAH).append(StringUtilities.getIndent(indentLevel)).append(localVar).append(" = ");
            }
            else {
                this.buffer.append(convStartConst);
            }

            // The tracked span covers only the user code, between two template line breaks, so the
            // conversion wrapper never falls inside it.
            if(setExternalMarker) {
                tracker.beginPlace(owner, propertyName);
                buffer.append(templates.newlineAI);
            }

            this.buffer.append(code);

            if(setExternalMarker) {
                this.buffer.append(" ");
                this.tracker.endPlace();
                buffer.append(templates.newlineAJ);
            }

            if(localVar != null) {
                this.buffer.append(";");

                // Past the unit check both strings are non-empty, so a localVar always gets the
                // converting second assignment.
                if((convStartConst.length() != 0) || (convEndConst.length() != 0)) {
                    this.buffer.append(this.templates.newlineAK).append(StringUtilities.getIndent(indentLevel)).append(localVar).append(" = ").append(convStartConst).append(localVar).append(convEndConst).append(";");
                }
            }
            else {
                this.buffer.append(convEndConst);
            }
        }
        else {
            throw new RuntimeException(String.format("Property %s should have units (element %s): %s", propertyName, owner, obj));
        }
    }

    /**
     * Writes a property's code with no unit handling, either inline or as an assignment to
     * localVar. It accepts code values and plain Strings; any other value, null included, throws.
     * With overrideUsed set the override value is written untracked; otherwise the property value
     * is read and its span is tracked.
     */
    public void appendCodePropertyCode( final AbstractModelElement owner, final String propertyName, final boolean overrideUsed, final Object valueOverride, final String localVar, final int indentLevel ) {
        final boolean setExternalMarker = !overrideUsed;
        final Object obj = overrideUsed ? valueOverride : owner.getPropertyValue(propertyName);
        String code = null;
        if(obj instanceof ICodeValue) {
            code = ((ICodeValue)obj).getCode();
        }
        else if(obj instanceof String) {
            code = (String)obj;
        }
        else {
            throw new RuntimeException(String.format("Property %s should have code (element %s): %s", propertyName, owner, obj));
        }

        if(localVar != null) {
            this.buffer.append(this.templates.newlineAL).append(StringUtilities.getIndent(indentLevel)).append(localVar).append(" = ");
        }

        if(setExternalMarker) {
            tracker.beginPlace(owner, propertyName);
            buffer.append(templates.newlineAM);
        }

        this.buffer.append(code);

        if(setExternalMarker) {
            this.buffer.append(" ");
            this.tracker.endPlace();
            buffer.append(templates.newlineAN);
        }

        if(localVar != null) {
            this.buffer.append(";");
        }
    }

    <T extends IMovable & ISegmentModel & IPolylineModel & IXYZ> void appendPolylineSegmentCodes( final T pl, final boolean has3DProps, boolean needLeadingComma, final boolean trailingCommaAllowed ) {
        final double x = pl.getX();
        final double y = pl.getY();
        final double z = has3DProps ? ((IXYZ) pl).getZ() : 0;

        final OMPointList<?> pl2 = pl.getPointList();
        final List segments = pl.getSegments();
        // The point list holds three entries per node. Example: 9 entries give 2 segments; segment
        // 0 reads indices 0, 2, 3 and 4, and segment 1 reads 3, 5, 6 and 7. A size that is not a
        // multiple of three is truncated by the division, and fewer than six entries give no
        // segments.
        int numSegments = (pl2.size() / 3) - 1;

        PrecisionPoint p1, p2, p3, p4;
        // Four points are reused for the whole loop; each pass overwrites all four before any is
        // read.
        p1 = new PrecisionPoint();
        p2 = new PrecisionPoint();
        p3 = new PrecisionPoint();
        p4 = new PrecisionPoint();

        for(int i = 0; i < numSegments; ++i) {
            p1.setPreciseX(pl2.get(i * 3).preciseX()).setPreciseY(pl2.get(i * 3).preciseY());
            p2.setPreciseX(pl2.get(i * 3 + 2).preciseX()).setPreciseY(pl2.get(i * 3 + 2).preciseY());
            p3.setPreciseX(pl2.get(i * 3 + 3).preciseX()).setPreciseY(pl2.get(i * 3 + 3).preciseY());
            p4.setPreciseX(pl2.get(i * 3 + 4).preciseX()).setPreciseY(pl2.get(i * 3 + 4).preciseY());

            // At most one leading comma, written just before the first segment; with no segments
            // it is not written.
            if(needLeadingComma) {
                this.buffer.append(", ");
                needLeadingComma = false;
            }

            // Without segment data at this index, or with a LineSegment, only the two end nodes
            // are written, using the same z for both.
            if((i >= segments.size()) || (segments.get(i) instanceof LineSegment)) {
                this.buffer.append(this.templates.markupSegmentLineStart).append(x + p1.preciseX()).append(", ").append(y + p1.preciseY()).append(", ").append(z).append(", ").append(x + p3.preciseX()).append(", ").append(y + p3.preciseY()).append(", ").append(z).append("),");
            }
            else {
                // Curved segments get a direction angle at each end (a quarter turn plus atan2 of
                // the handle vector) and the ratio of the two handle lengths. Example: p1 (0,0),
                // p2 (10,0), p3 (20,0), p4 (20,5) give about 1.5708 and 3.1416 with ratio 2.0. A
                // zero-length second handle gives a ratio of 0 instead of dividing by zero.
                final double a = p2.preciseX() - p1.preciseX(), b = p2.preciseY() - p1.preciseY(), c = p4.preciseX() - p3.preciseX(), d = p4.preciseY() - p3.preciseY();
                final double r1 = Utilities.getLength(a, b), r2 = Utilities.getLength(c, d);
                this.buffer.append(this.templates.markupSegmentArcStart).append(x + p1.preciseX()).append(", ").append(y + p1.preciseY()).append(", ").append(z).append(", ").append(x + p3.preciseX()).append(", ").append(y + p3.preciseY()).append(", ").append(z).append(", ").append(0.5d * Math.PI + Math.atan2(b, a)).append(", ").append(0.5d * Math.PI + Math.atan2(d, c)).append(", ").append((r2 != 0) ? (r1 / r2) : 0d);
                if((i >= segments.size()) || !(segments.get(i) instanceof ArcSegment)) {
                    this.buffer.append(" ),");
                }
                else {
                    // A curved segment is the object model's ArcSegment: its two arcs are the
                    // control points (center, start and end angle; the arcs are flat, z 0). Angles
                    // are stored in degrees with the opposite sign, so 90 is written as -PI / 2.
                    ArcGeometry cp = ((ArcSegment) segments.get(i)).getFirstArc();
                    // Example: startAngle 30 and angleExtent 60 give about -0.5236 and -1.5708
                    // radians for this arc's start and end.
                    this.buffer.append(templates.commaTabsLine).append(x + cp.centerX).append(", ").append(y + cp.centerY).append(", ").append(0d).append(", ").append(Math.toRadians(-cp.startAngle)).append(", ").append(Math.toRadians(-(cp.startAngle + cp.angleExtent))).append(",");
                    cp = ((ArcSegment) segments.get(i)).getSecondArc();
                    this.buffer.append(this.templates.tabIndentTwo).append(x + cp.centerX).append(", ").append(y + cp.centerY).append(", ").append(0d).append(", ").append(Math.toRadians(-cp.startAngle)).append(", ").append(Math.toRadians(-(cp.startAngle + cp.angleExtent)));
                    this.buffer.append(" ),");
                }
            }
        }

        // With trailing commas not allowed, the buffer is cut at its last comma, which drops the
        // comma after the final "),". The check for at least one segment keeps earlier text intact
        // when nothing was written.
        if(!trailingCommaAllowed && (numSegments > 0)) {
            this.buffer.setLength(this.buffer.lastIndexOf(","));
        }

    }
}
