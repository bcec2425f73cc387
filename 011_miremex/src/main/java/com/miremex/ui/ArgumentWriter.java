/*
 * Writes pieces of generated Java source into one shared StringBuffer: parameter and argument
 * lists, setter calls for the dynamic properties of shapes and controls, parameter value
 * assignments with unit conversion, property lambdas, message receive methods and polyline segment
 * data. Fixed text such as indents, prefixes and statement skeletons comes from the
 * ShapeCodeStrings holder. User-written code is bracketed by beginPlace and endPlace calls on the
 * CodePlaceWriter, which tie its place in the output to a model element and a property name. Every
 * method appends straight to the buffer, so the order of calls decides the layout of the generated
 * code. Container contents come from a separate CodeTemplates writer; its text is appended here
 * and the markers it records are shifted to match.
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
 * Helper writer for typed parameter lists and field value snippet writes.
 */
class ArgumentWriter {
    /**
     * Supplies the fixed text around every variable part of the output, plus the line separator
     * and source manager used to build the child writer.
     */
    final ShapeCodeStrings strings;

    /**
     * Output shared with the caller. Every append method writes here, and appendContainerCode and
     * appendSegmentPoints also read its length or search it for the last comma.
     */
    private final StringBuffer buffer;

    /**
     * Records where user code sits in the output. beginPlace and endPlace bracket each user
     * expression with its element and property name, and markBlockUsed flags the enclosing block
     * before setter text is written.
     */
    private final CodePlaceWriter markerWriter;

    private final long seed;

    /**
     * Marker list shared with the child writer: appendContainerCode hands it to
     * CodeTemplates.generate and then shifts the entries added during that call.
     */
    private final List elements;

    /**
     * Stays null until the first container is written, then is reused for every later container.
     */
    CodeTemplates childWriter;

    List<ISourceMarker> sourceMarkers;

    /**
     * Only stores the shared collaborators; the marker list starts empty and the child writer is
     * created on first use.
     */
    ArgumentWriter(ShapeCodeStrings strings, StringBuffer buffer,
                   CodePlaceWriter markerWriter, long seed,
                   List elements) {
        this.strings = strings;
        this.buffer = buffer;
        this.markerWriter = markerWriter;
        this.seed = seed;
        this.elements = elements;
        this.childWriter = null;
        this.sourceMarkers = new ArrayList<>();
    }

    /**
     * Appends method arguments or constructor parameters, replacing generics
     * with actual types using the given holder.
     *
     * @param obj
     *            elements to declare
     * @param leadingComma
     *            if true, puts comma in front of the parameters, if not empty.
     * @param trailingComma
     *            if true, puts comma after the parameters, if not empty.
     * @param pres
     *            context for the generic substitution or null
     * @param holder
     *            generic substitution holder
     */
    <T extends IAgentInstanceContext> void appendTypedParameters(List<? extends ITypedElement> obj,
                                                                 boolean leadingComma, boolean trailingComma,
                                                                 T pres, IGenericParamHolder<T> holder) {
        // count is the 1-based position of the current written parameter and nVars the number of
        // included parameters; together they decide whether a separator follows each name.
        int count = 1;
        int nVars = 0;
        // The first pass only counts parameters that are not excluded from the build, so the
        // second pass can tell which included parameter is last.
        for (ITypedElement param : obj)
            if (!ModelCodegenUtils.isExcludedFromBuild(param)) {
                nVars++;
            }
        // A leading comma is written when at least one parameter follows or a trailing comma was
        // asked for; with both flags true and every parameter excluded, the whole output is a
        // single ", ".
        if (leadingComma && (nVars > 0 || trailingComma))
            buffer.append(", ");
        for (ITypedElement param : obj) {
            if (ModelCodegenUtils.isExcludedFromBuild(param)) {
                continue;
            }
            // The generated type may hold generic placeholders, which the holder replaces for the
            // given context. Example: (int a, excluded b, double c) with leadingComma true and
            // trailingComma false gives ", int a, double c".
            String typeName = ModelUtilities.getGeneratedType(param);
            typeName = holder.substituteGenericForType(typeName, pres);
            buffer.append(typeName);
            buffer.append(" ");
            buffer.append(param.getName());
            // Excluded parameters skip count++ through continue, so only the last written
            // parameter omits the comma, unless trailingComma asks for one anyway.
            if (count < nVars || trailingComma)
                buffer.append(", ");
            count++;
        }
    }

    /** @see ArgumentWriter#appendTypedParameters(List, boolean, boolean, IAgentInstanceContext, IGenericParamHolder) */
    void appendTypedParameters(List<? extends ITypedElement> obj,
                                                      boolean leadingComma,
                                                      boolean trailingComma) {
        // Passes the empty holder and a null context, so generated types are written without
        // substitution; the raw cast lets that holder fit the generic signature.
        appendTypedParameters(obj, leadingComma, trailingComma, null,
                (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE);
    }

    /**
     * Appends argument names or constructor parameters names.
     *
     * @param obj
     *            elements whose names are appended
     * @param leadingComma
     *            if true, puts comma in front of the parameters, if not empty.
     * @param trailingComma
     *            if true, puts comma after the parameters, if not empty.
     */
    void appendNames(List<? extends ITypedElement> obj,
                                        boolean leadingComma, boolean trailingComma) {
        // Uses the same two-pass comma scheme as appendTypedParameters but writes names only, as
        // for call arguments. With (a, b) and both flags false the result is "a, b".
        int count = 1;
        int nVars = 0;
        for (ITypedElement param : obj) {
            if (!ModelCodegenUtils.isExcludedFromBuild(param))
                nVars++;
        }
        if (leadingComma && (nVars > 0 || trailingComma))
            buffer.append(", ");

        for (ITypedElement param : obj) {
            if (ModelCodegenUtils.isExcludedFromBuild(param))
                continue;
            buffer.append(param.getName());
            if (count < nVars || trailingComma)
                buffer.append(", ");
            count++;
        }
    }

    /**
     * Same two-pass comma scheme for any iterable of model elements. The iterable is walked twice,
     * so both passes must see the same elements for the last-comma rule to hold.
     */
    void appendElementNames(Iterable<? extends AbstractModelElement> obj,
            boolean leadingComma, boolean trailingComma) {
        int count = 1;
        int nVars = 0;
        for (AbstractModelElement e : obj) {
            if (!ModelCodegenUtils.isExcludedFromBuild(e))
                nVars++;
        }
        if (leadingComma && (nVars > 0 || trailingComma))
            buffer.append(", ");

        for (AbstractModelElement e : obj) {
            if (ModelCodegenUtils.isExcludedFromBuild(e))
                continue;
            buffer.append(e.getName());
            if (count < nVars || trailingComma)
                buffer.append(", ");
            count++;
        }
    }

    /**
     * Writes one setter statement whose argument is user code, and writes nothing when that code
     * is null. With shapeParam true and suffix "X", the call reads shape.setX( ... ), wrapped by
     * the holder's prefix and suffix. A null nameMarker, as in the literal progress-string reset,
     * records no marker place.
     */
    void appendSetterCall(AbstractModelElement element,
                                             String attrCode, String methodSuffix, String nameMarker,
                                             boolean shapeParam) {
        if (attrCode == null)
            return;
        // The block is flagged as used only here, after the null check, so a block whose setters
        // are all empty stays unflagged.
        markerWriter.markBlockUsed();
        buffer.append(
                strings.setterCallPrefix);
        if (shapeParam)
            buffer.append("shape.");
        buffer.append("set");
        buffer.append(methodSuffix);
        buffer.append("(");
        // The marker place covers the argument prefix, the user code and one trailing space, but
        // not the setter name or the closing suffix.
        if (nameMarker != null) {
            markerWriter.beginPlace(element, nameMarker);
        }
        buffer.append(strings.setterArgPrefix);
        buffer.append(attrCode);
        buffer.append(" ");
        if (nameMarker != null) {
            markerWriter.endPlace();
        }
        buffer.append(strings.setterCallSuffix);
    }

    /** Appends the minimum and maximum of a numeric range control, if any of them is set. */
    <T extends AbstractModelElement & INumericRangeControl> void appendRangeCalls(T element,
                                                                                  boolean shapeParam) {
        // Writes nothing when neither bound is set. Otherwise both bounds are declared: a set
        // bound comes from the model value inside a marker, and a missing one from the shape's
        // current getMin() or getMax(). Example: min 0 and max unset gives the minimum from "0 "
        // and the maximum from getMax(), followed by the range setter.
        if (element.getMinValue() == null && element.getMaxValue() == null)
            return;

        // Each bound declaration carries the @MireMexInternalCodegenAPI annotation, as do the
        // color fields and the receive method.
        markerWriter.markBlockUsed();
        buffer.append(
                strings.rangeBlockStart);
        buffer.append(strings.rangeMinIndent);
        buffer.append( "@MireMexInternalCodegenAPI" );
        buffer.append(strings.rangeMinDeclaration);

        if (element.getMinValue() != null) {
            markerWriter.beginPlace(element, "Minimum Value");
            buffer.append(strings.rangeMinValuePrefix);
            buffer.append(element.getMinValue());
            buffer.append(" ");
            markerWriter.endPlace();
            buffer.append(";");
        } else {
            // An unset bound reads the value the shape already has, so only the bounds set in the
            // model come from model text.
            buffer.append(shapeParam ? "shape." : "");
            buffer.append("getMin();");
        }
        buffer.append(
                strings.rangeMaxIndent);

        buffer.append( "@MireMexInternalCodegenAPI" );
        buffer.append(strings.rangeMaxDeclaration);
        if (element.getMaxValue() != null) {
            markerWriter.beginPlace(element, "Maximum Value");
            buffer.append(strings.rangeMaxValuePrefix);
            buffer.append(element.getMaxValue());
            buffer.append(" ");
            markerWriter.endPlace();
            buffer.append(";");
        } else {
            buffer.append(shapeParam ? "shape." : "");
            buffer.append("getMax();");
        }
        buffer.append(
                strings.rangeSetterIndent);

        // The range setter comes last, after both local bounds exist, and is called on the shape
        // when shapeParam is true.
        buffer.append(shapeParam ? "shape." : "");
        buffer.append(
                strings.rangeSetterCall);
    }

    /**
     * Like appendSetterCall, but falls back to defValue when the user gave no code; the setter is
     * skipped only when both are null. Only user code gets a marker place. Example: scale code
     * null with default "1" writes setScale with the argument "1 " and records no marker.
     */
    void appendSetterCallOrValue(AbstractModelElement element,
            String attrCode, String defValue,
            String methodSuffix, String nameMarker,
            boolean shapeParam) {
        if (attrCode == null && defValue == null)
            return;
        markerWriter.markBlockUsed();
        buffer.append(strings.defaultSetterCallPrefix);
        if (shapeParam)
            buffer.append("shape.");
        buffer.append("set");
        buffer.append(methodSuffix);
        buffer.append("(");
        if (nameMarker != null && attrCode != null) {
            markerWriter.beginPlace(element, nameMarker);
        }
        buffer.append(strings.defaultSetterArgPrefix);
        buffer.append(attrCode != null ? attrCode : defValue);
        buffer.append(" ");
        if (nameMarker != null && attrCode != null) {
            markerWriter.endPlace();
        }
        buffer.append(strings.defaultSetterCallSuffix);
    }

    /**
     * Generates a container's contents with a separate CodeTemplates writer into a string of its
     * own, then appends that string to this buffer.
     */
    void appendContainerCode(AbstractContainerElement container,
            IGenericParamHolder<EmbeddedObject> varParams,
            AbstractGraphicalElement element, String presentationType,
            boolean clearShape, boolean isShape3D, String clearMethodName) {
        if (this.childWriter == null) {
            this.childWriter = CodeTemplates.forLineSeparator(strings.lineSeparator);
            this.childWriter.setSourceManager(strings.sourceManager);
        }

        // The marker count and buffer length are taken before generation and passed to
        // shiftMarkerPositions after the append. This lets it move the markers added during
        // generation by the text already in the buffer. Reading len after the append would shift
        // them too far.
        int start = this.elements.size(), len = buffer.length();
        String builder = childWriter.generate(container,
                (IGenericParamHolder) varParams, element, elements, presentationType, clearShape,
                isShape3D, clearMethodName, null);

        buffer.append(builder);
        ModelCodegenUtils.shiftMarkerPositions(this.elements, start, len);
    }

    /**
     * Writes the dynamic-property setters of one graphical element. The element's type picks a
     * branch of an if-else chain, and only the first matching branch runs. A visibility block,
     * when present, is opened first and closed at the end, with the setters placed between.
     */
    void appendShapeCode(AbstractGraphicalElement element, boolean shapeParam) {
        // The opening here and the closing at the end of the method test the same condition, so
        // the block is always balanced.
        if (element instanceof IVisibleCode) {
            if (((IVisibleCode) element).getVisibleCode() != null) {
                markerWriter.markBlockUsed();
                buffer.append(
                        strings.visibleBlockStart);
                // A replicated embedded presentation calls its generated per-name method
                // _<name>_Visible() instead of inlining the code, so no marker is recorded on this
                // path.
                if (element instanceof EmbeddedObjectPresentation &&
                        ModelUtilities.isReplicated((EmbeddedObjectPresentation) element)) {
                    buffer.append("_");
                    buffer.append(element.getName());
                    buffer.append("_Visible();");
                } else {
                    markerWriter.beginPlace(element, "Visible Code");
                    buffer.append(strings.visibleCodePrefix);
                    buffer.append(((IVisibleCode) element).getVisibleCode());
                    buffer.append(" ");
                    markerWriter.endPlace();
                    buffer.append(strings.visibleCodeSuffix);
                }
                // The visibility setter call follows the value, prefixed with "shape." when the
                // element is reached through a parameter.
                buffer.append(strings.visibleSetterIndent);
                if (shapeParam)
                    buffer.append("shape.");
                buffer.append(strings.visibleSetterCall);
            }
        }

        // Setters are written in a fixed order, each only when its code is set. A circular arc
        // uses a single Radius setter fed from the X radius code; other arcs get separate RadiusX
        // and RadiusY setters.
        if (element instanceof Arc) {
            Arc arc = (Arc) element;

            appendSetterCall(arc, arc.getXCode(), "X", "x Code",
                    shapeParam);
            appendSetterCall(arc, arc.getYCode(), "Y", "y Code",
                    shapeParam);
            appendSetterCall(arc, arc.getZCode(), "Z", "z Code",
                    shapeParam);
            appendSetterCall(arc, arc.getZHeightCode(), "ZHeight",
                    "z Height Code", shapeParam);
            appendSetterCall(arc, arc.getDZCode(), "Dz", "dZ Code",
                    shapeParam);

            appendSetterCall(arc, arc.getScaleXCode(), "ScaleX",
                    "X Scale Code", shapeParam);
            appendSetterCall(arc, arc.getScaleYCode(), "ScaleY",
                    "Y Scale Code", shapeParam);
            appendSetterCall(arc, arc.getScaleZCode(), "ScaleZ",
                    "Z Scale Code", shapeParam);
            appendSetterCall(arc, arc.getRotationCode(), "Rotation",
                    "Rotation Code", shapeParam);

            appendSetterCall(arc, arc.getLineColorCode(), "LineColor",
                    "Line Color Code", shapeParam);
            appendSetterCall(arc, arc.getFillColorCode(), "FillColor",
                    "Fill Color Code", shapeParam);

            if (arc.isCircle())
                appendSetterCall(arc, arc.getRadiusXCode(), "Radius",
                        "Radius X Code", shapeParam);
            else {
                appendSetterCall(arc, arc.getRadiusXCode(), "RadiusX",
                        "Radius X Code", shapeParam);
                appendSetterCall(arc, arc.getRadiusYCode(), "RadiusY",
                        "Radius Y Code", shapeParam);
            }

            appendSetterCall(arc, arc.getStartAngleCode(), "AngleStart",
                    "Start Angle Code", shapeParam);
            appendSetterCall(arc, arc.getAngleCode(), "Angle", "Angle Code",
                    shapeParam);

            appendSetterCall(arc, arc.getLineWidthCode(), "LineWidth",
                    "Line Width Code", shapeParam);
            appendSetterCall(arc, arc.getLineStyleCode(), "LineStyle",
                    "Line Style Code", shapeParam);

        } else if (element instanceof Image) {
            Image image = (Image) element;

            appendSetterCall(image, image.getXCode(), "X", "x Code",
                    shapeParam);
            appendSetterCall(image, image.getYCode(), "Y", "y Code",
                    shapeParam);
            appendSetterCall(image, image.getZCode(), "Z", "z Code",
                    shapeParam);

            appendSetterCall(image, image.getWidthCode(), "Width", "Width Code",
                    shapeParam);
            appendSetterCall(image, image.getHeightCode(), "Height", "Height Code",
                    shapeParam);

            appendSetterCall(image, image.getScaleXCode(), "ScaleX",
                    "X Scale Code", shapeParam);
            appendSetterCall(image, image.getScaleYCode(), "ScaleY",
                    "Y Scale Code", shapeParam);

            appendSetterCall(image, image.getRotationCode(), "Rotation",
                    "Rotation Code", shapeParam);
            appendSetterCall(image, image.getImageIndexExpression(), "Index",
                    "Image Index Code", shapeParam);

        } else if (element instanceof Object3D) {
            Object3D object = (Object3D) element;

            appendSetterCall(object, object.getXCode(), "X", "x Code",
                    shapeParam);
            appendSetterCall(object, object.getYCode(), "Y", "y Code",
                    shapeParam);
            appendSetterCall(object, object.getZCode(), "Z", "z Code",
                    shapeParam);

            appendSetterCall(object, object.getScaleCode(), "Scale",
                    "Scale Code", shapeParam);

            appendSetterCall(object, object.getRotationCode(), "Rotation",
                    "Rotation Code", shapeParam);

        } else if (element instanceof CADDrawing) {
            CADDrawing cad = (CADDrawing) element;

            appendSetterCall(cad, cad.getXCode(), "X", "x Code",
                    shapeParam);
            appendSetterCall(cad, cad.getYCode(), "Y", "y Code",
                    shapeParam);

            appendSetterCall(cad, cad.getWidthCode(), "Width", "Width Code",
                    shapeParam);
            appendSetterCall(cad, cad.getHeightCode(), "Height", "Height Code",
                    shapeParam);

            appendSetterCall(cad, cad.getScaleXCode(), "ScaleX",
                    "X Scale Code", shapeParam);
            appendSetterCall(cad, cad.getScaleYCode(), "ScaleY",
                    "Y Scale Code", shapeParam);

        } else if (element instanceof Oval) {
            Oval oval = (Oval) element;

            appendSetterCall(oval, oval.getXCode(), "X", "x Code",
                    shapeParam);
            appendSetterCall(oval, oval.getYCode(), "Y", "y Code",
                    shapeParam);
            appendSetterCall(oval, oval.getZCode(), "Z", "z Code",
                    shapeParam);

            appendSetterCall(oval, oval.getRotationCode(), "Rotation",
                    "Rotation Code", shapeParam);

            appendSetterCall(oval, oval.getLineColorCode(), "LineColor",
                    "Line Color Code", shapeParam);
            appendSetterCall(oval, oval.getFillColorCode(), "FillColor",
                    "Fill Color Code", shapeParam);

            if (oval.isCircle())
                appendSetterCall(oval, oval.getRadiusXCode(), "Radius",
                        "Radius X Code", shapeParam);
            else {
                appendSetterCall(oval, oval.getRadiusXCode(), "RadiusX",
                        "Radius X Code", shapeParam);
                appendSetterCall(oval, oval.getRadiusYCode(), "RadiusY",
                        "Radius Y Code", shapeParam);
            }
            appendSetterCall(oval, oval.getZHeightCode(), "ZHeight",
                    "z Height Code", shapeParam);

            appendSetterCall(oval, oval.getScaleXCode(), "ScaleX",
                    "X Scale Code", shapeParam);
            appendSetterCall(oval, oval.getScaleYCode(), "ScaleY",
                    "Y Scale Code", shapeParam);
            appendSetterCall(oval, oval.getScaleZCode(), "ScaleZ",
                    "Z Scale Code", shapeParam);

            appendSetterCall(oval, oval.getLineWidthCode(), "LineWidth",
                    "Line Width Code", shapeParam);
            appendSetterCall(oval, oval.getLineStyleCode(), "LineStyle",
                    "Line Style Code", shapeParam);

        } else if (element instanceof RoundRectangle) {
            // This branch is tested before the Rectangle branch, so a RoundRectangle gets this set
            // of setters (corner radius, no Z, ZHeight or ScaleZ) even if it is also a Rectangle.
            RoundRectangle rect = (RoundRectangle) element;

            appendSetterCall(rect, rect.getXCode(), "X", "x Code",
                    shapeParam);
            appendSetterCall(rect, rect.getYCode(), "Y", "y Code",
                    shapeParam);

            appendSetterCall(rect, rect.getWidthCode(), "Width", "Width Code",
                    shapeParam);
            appendSetterCall(rect, rect.getHeightCode(), "Height", "Height Code",
                    shapeParam);

            appendSetterCall(rect, rect.getScaleXCode(), "ScaleX",
                    "X Scale Code", shapeParam);
            appendSetterCall(rect, rect.getScaleYCode(), "ScaleY",
                    "Y Scale Code", shapeParam);

            appendSetterCall(rect, rect.getRadiusCode(), "Radius",
                    "Radius Code", shapeParam);

            appendSetterCall(rect, rect.getRotationCode(), "Rotation",
                    "Rotation Code", shapeParam);

            appendSetterCall(rect, rect.getLineColorCode(), "LineColor",
                    "Line Color Code", shapeParam);
            appendSetterCall(rect, rect.getFillColorCode(), "FillColor",
                    "Fill Color Code", shapeParam);

            appendSetterCall(rect, rect.getLineWidthCode(), "LineWidth",
                    "Line Width Code", shapeParam);
            appendSetterCall(rect, rect.getLineStyleCode(), "LineStyle",
                    "Line Style Code", shapeParam);

        } else if (element instanceof Rectangle) {
            Rectangle rect = (Rectangle) element;

            appendSetterCall(rect, rect.getXCode(), "X", "x Code",
                    shapeParam);
            appendSetterCall(rect, rect.getYCode(), "Y", "y Code",
                    shapeParam);
            appendSetterCall(rect, rect.getZCode(), "Z", "z Code",
                    shapeParam);

            appendSetterCall(rect, rect.getWidthCode(), "Width", "Width Code",
                    shapeParam);
            appendSetterCall(rect, rect.getHeightCode(), "Height", "Height Code",
                    shapeParam);
            appendSetterCall(rect, rect.getZHeightCode(), "ZHeight", "z Height Code",
                    shapeParam);

            appendSetterCall(rect, rect.getScaleXCode(), "ScaleX",
                    "X Scale Code", shapeParam);
            appendSetterCall(rect, rect.getScaleYCode(), "ScaleY",
                    "Y Scale Code", shapeParam);
            appendSetterCall(rect, rect.getScaleZCode(), "ScaleZ",
                    "Z Scale Code", shapeParam);

            appendSetterCall(rect, rect.getRotationCode(), "Rotation",
                    "Rotation Code", shapeParam);

            appendSetterCall(rect, rect.getLineColorCode(), "LineColor",
                    "Line Color Code", shapeParam);
            appendSetterCall(rect, rect.getFillColorCode(), "FillColor",
                    "Fill Color Code", shapeParam);

            appendSetterCall(rect, rect.getLineWidthCode(), "LineWidth",
                    "Line Width Code", shapeParam);
            appendSetterCall(rect, rect.getLineStyleCode(), "LineStyle",
                    "Line Style Code", shapeParam);

        } else if (element instanceof Text) {
            Text text = (Text) element;
            appendSetterCall(text, text.getXCode(), "X", "x Code", shapeParam);
            appendSetterCall(text, text.getYCode(), "Y", "y Code", shapeParam);
            appendSetterCall(text, text.getZCode(), "Z", "z Code", shapeParam);

            appendSetterCall(text, text.getScaleXCode(), "ScaleX", "X Scale Code",
                    shapeParam);
            appendSetterCall(text, text.getScaleYCode(), "ScaleY", "Y Scale Code",
                    shapeParam);
            appendSetterCall(text, text.getRotationCode(), "Rotation", "Rotation Code",
                    shapeParam);

            appendSetterCall(text, text.getColorCode(), "Color", "Color Code",
                    shapeParam);

            appendSetterCall(text, text.getTextCode(), "Text", "Text Code",
                    shapeParam);

            appendSetterCall(text, text.getFontCode(), "Font", "Font Code",
                    shapeParam);

            appendSetterCall(text, text.getAlignmentCode(), "Alignment", "Alignment Code",
                    shapeParam);
        } else if (element instanceof Line) {
            Line line = (Line) element;
            appendSetterCall(line, line.getXCode(), "X", "x Code", shapeParam);
            appendSetterCall(line, line.getYCode(), "Y", "y Code", shapeParam);
            appendSetterCall(line, line.getZCode(), "Z", "z Code", shapeParam);

            appendSetterCall(line, line.getDXCode(), "Dx", "dX Code", shapeParam);
            appendSetterCall(line, line.getDYCode(), "Dy", "dY Code", shapeParam);
            appendSetterCall(line, line.getDZCode(), "Dz", "dZ Code",
                    shapeParam);
            appendSetterCall(line, line.getZHeightCode(), "ZHeight",
                    "z Height Code", shapeParam);

            appendSetterCall(line, line.getScaleXCode(), "ScaleX", "X Scale Code",
                    shapeParam);
            appendSetterCall(line, line.getScaleYCode(), "ScaleY", "Y Scale Code",
                    shapeParam);
            appendSetterCall(line, line.getScaleZCode(), "ScaleZ", "Z Scale Code",
                    shapeParam);

            appendSetterCall(line, line.getRotationCode(), "Rotation", "Rotation Code",
                    shapeParam);

            // A line's color code goes to the Color setter, not the LineColor setter that filled
            // shapes use.
            appendSetterCall(line, line.getLineColorCode(), "Color", "Line Color Code",
                    shapeParam);

            appendSetterCall(line, line.getLineWidthCode(), "LineWidth", "Line Width Code",
                    shapeParam);
            appendSetterCall(line, line.getLineStyleCode(), "LineStyle", "Line Style Code",
                    shapeParam);
        } else if (element instanceof Polyline) {
            Polyline polyline = (Polyline) element;

            appendSetterCall(polyline, polyline.getXCode(), "X", "x Code",
                    shapeParam);
            appendSetterCall(polyline, polyline.getYCode(), "Y", "y Code",
                    shapeParam);
            appendSetterCall(polyline, polyline.getZCode(), "Z", "z Code",
                    shapeParam);

            appendSetterCall(polyline, polyline.getZHeightCode(), "ZHeight", "z Height Code",
                    shapeParam);

            appendSetterCall(polyline, polyline.getScaleXCode(), "ScaleX", "X Scale Code",
                    shapeParam);
            appendSetterCall(polyline, polyline.getScaleYCode(), "ScaleY", "Y Scale Code",
                    shapeParam);
            appendSetterCall(polyline, polyline.getScaleZCode(), "ScaleZ", "Z Scale Code",
                    shapeParam);

            appendSetterCall(polyline, polyline.getRotationCode(), "Rotation", "Rotation Code",
                    shapeParam);

            appendSetterCall(polyline, polyline.getLineColorCode(), "LineColor", "Line Color Code",
                    shapeParam);
            appendSetterCall(polyline, polyline.getFillColorCode(), "FillColor", "Fill Color Code",
                    shapeParam);

            appendSetterCall(polyline, polyline.getLineWidthCode(), "LineWidth", "Line Width Code",
                    shapeParam);
            appendSetterCall(polyline, polyline.getLineStyleCode(), "LineStyle", "Line Style Code",
                    shapeParam);

            // NPoints is written before the dX, dY and dZ blocks below, which call setPointDx,
            // setPointDy and setPointDz with indexPt for each point.
            appendSetterCall(polyline, polyline.getPointsCode(), "NPoints", "Points Code",
                    shapeParam);

            // Each per-point offset code is written inside its own block and marked under the same
            // property name as the plain dX, dY or dZ setters. These blocks flag themselves as
            // used because they do not go through appendSetterCall.
            if (polyline.getDXCode() != null) {
                markerWriter.markBlockUsed();
                buffer.append(strings.pointDxLoopStart);
                if (shapeParam)
                    buffer.append("shape.");
                buffer.append(
                        strings.pointDxLoopHeader);
                if (shapeParam)
                    buffer.append("shape.");
                buffer.append("setPointDx( indexPt, ");
                markerWriter.beginPlace(polyline, "dX Code");
                buffer.append(strings.pointDxCodePrefix);
                buffer.append(polyline.getDXCode());
                buffer.append(" ");
                markerWriter.endPlace();
                buffer.append(strings.pointDxLoopEnd);
            }
            if (polyline.getDYCode() != null) {
                markerWriter.markBlockUsed();
                buffer.append(strings.pointDyLoopStart);
                if (shapeParam)
                    buffer.append("shape.");
                buffer.append(
                        strings.pointDyLoopHeader);
                if (shapeParam)
                    buffer.append("shape.");
                buffer.append("setPointDy( indexPt, ");
                markerWriter.beginPlace(polyline, "dY Code");
                buffer.append(strings.pointDyCodePrefix);
                buffer.append(polyline.getDYCode());
                buffer.append(" ");
                markerWriter.endPlace();
                buffer.append(strings.pointDyLoopEnd);
            }
            if (polyline.getDZCode() != null) {
                markerWriter.markBlockUsed();
                buffer.append(strings.pointDzLoopStart);
                if (shapeParam)
                    buffer.append("shape.");
                buffer.append(strings.pointDzLoopHeader);
                if (shapeParam)
                    buffer.append("shape.");
                buffer.append("setPointDz( indexPt, ");
                markerWriter.beginPlace(polyline, "dZ Code");
                buffer.append(strings.pointDzCodePrefix);
                buffer.append(polyline.getDZCode());
                buffer.append(" ");
                markerWriter.endPlace();
                buffer.append(strings.pointDzLoopEnd);
            }
        } else if ((Object) element instanceof Group) {
            // The test and the cast go through Object, so they compile whatever the static type
            // relation between AbstractGraphicalElement and Group is.
            Group group = (Group) (Object) element;
            appendSetterCall(group, group.getXCode(), "X", "x Code", shapeParam);
            appendSetterCall(group, group.getYCode(), "Y", "y Code", shapeParam);
            appendSetterCall(group, group.getZCode(), "Z", "z Code", shapeParam);

            appendSetterCall(group, group.getScaleXCode(), "ScaleX", "X Scale Code",
                    shapeParam);
            appendSetterCall(group, group.getScaleYCode(), "ScaleY", "Y Scale Code",
                    shapeParam);
            appendSetterCall(group, group.getScaleZCode(), "ScaleZ", "Z Scale Code",
                    shapeParam);
            appendSetterCall(group, group.getRotationYCode(), "RotationY", "Rotation Y Code",
                    shapeParam);
            appendSetterCall(group, group.getRotationXCode(), "RotationX", "Rotation X Code",
                    shapeParam);
            // A group's plain rotation code drives RotationZ, alongside its separate X and Y
            // rotation codes.
            appendSetterCall(group, group.getRotationCode(), "RotationZ", "Rotation Code",
                    shapeParam);

        } else if (element instanceof EmbeddedObjectPresentation) {
            EmbeddedObjectPresentation presentation = (EmbeddedObjectPresentation) element;
            // The scale setter of an embedded presentation (one scale code for all axes) falls back
            // to 1 when no code is given. It is not written at all unless the scale is defined
            // explicitly.
            appendSetterCall(presentation, presentation.getXCode(), "X", "x Code",
                    shapeParam);
            appendSetterCall(presentation, presentation.getYCode(), "Y", "y Code",
                    shapeParam);
            appendSetterCall(presentation, presentation.getZCode(), "Z", "z Code",
                    shapeParam);

            // the scale is only set when it is defined explicitly
            if (presentation.getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY) {
                //  initial scale
                appendSetterCallOrValue(presentation, presentation.getScaleCode(), "1", "Scale", "Scale Code",
                        shapeParam);
            }

            appendSetterCall(presentation, presentation.getRotationCode(), "Rotation",
                    "Rotation Code", shapeParam);
        } else if (element instanceof Camera3D) {
            Camera3D camera = (Camera3D) element;
            appendSetterCall(camera, camera.getXCode(), "X", "x Code", shapeParam);
            appendSetterCall(camera, camera.getYCode(), "Y", "y Code", shapeParam);
            appendSetterCall(camera, camera.getZCode(), "Z", "z Code", shapeParam);

            // Only X and Z rotations are written for a camera; no Y rotation setter is produced
            // here.
            appendSetterCall(camera, camera.getRotationXCode(), "RotationX", "Rotation X Code",
                    shapeParam);
            appendSetterCall(camera, camera.getRotationZCode(), "RotationZ", "Rotation Z Code",
                    shapeParam);

        } else if (element instanceof Light3D) {
            Light3D light = (Light3D) element;
            appendSetterCall(light, light.getEnabledCode(), "Enabled", "Enabled Code",
                    shapeParam);
            // Position setters apply only to point and spot lights, and angle setters only to
            // directional and spot lights. A spot light therefore gets both, and any other light
            // type gets only the Enabled setter.
            switch (light.getLightType()) {
                case point:
                case spot:
                    appendSetterCall(light, light.getXCode(), "X", "x Code", shapeParam);
                    appendSetterCall(light, light.getYCode(), "Y", "y Code", shapeParam);
                    appendSetterCall(light, light.getZCode(), "Z", "z Code", shapeParam);
                    break;
                default:
                    break;
            }
            switch (light.getLightType()) {
                case directional:
                case spot:
                    appendSetterCall(light, light.getAngleXCode(), "AngleX",
                            "Angle X Code", shapeParam);
                    appendSetterCall(light, light.getAngleZCode(), "AngleZ",
                            "Angle Z Code", shapeParam);
                    break;
                default:
                    break;
            }

        } else if (element instanceof Button) {
            Button button = (Button) element;
            // Controls write the Enabled setter from the enable expression first, then geometry
            // and styling. A button's label code goes to the Text setter.
            appendSetterCall(button, button.getEnableExpression(), "Enabled",
                    "Enable Expression", shapeParam);
            appendSetterCall(button, button.getXCode(), "X", "x Code", shapeParam);
            appendSetterCall(button, button.getYCode(), "Y", "y Code", shapeParam);
            appendSetterCall(button, button.getWidthCode(), "Width", "Width Code",
                    shapeParam);
            appendSetterCall(button, button.getHeightCode(), "Height",
                    "Height Code", shapeParam);
            appendSetterCall(button, button.getTextColorCode(), "TextColor",
                    "Text Color Code", shapeParam);
            appendSetterCall(button, button.getFontCode(), "Font", "Font Code", shapeParam);
            appendSetterCall(button, button.getLabelCode(), "Text", "Label Code",
                    shapeParam);
        } else if (element instanceof CheckBox) {
            CheckBox button = (CheckBox) element;
            appendSetterCall(button, button.getEnableExpression(), "Enabled",
                    "Enable Expression", shapeParam);
            appendSetterCall(button, button.getXCode(), "X", "x Code", shapeParam);
            appendSetterCall(button, button.getYCode(), "Y", "y Code", shapeParam);
            appendSetterCall(button, button.getWidthCode(), "Width", "Width Code",
                    shapeParam);
            appendSetterCall(button, button.getHeightCode(), "Height",
                    "Height Code", shapeParam);
            appendSetterCall(button, button.getTextColorCode(), "TextColor",
                    "Text Color Code", shapeParam);
            appendSetterCall(button, button.getFontCode(), "Font", "Font Code",
                    shapeParam);
            appendSetterCall(button, button.getLabelCode(), "Text", "Label Code",
                    shapeParam);
        } else if (element instanceof EditBox) {
            EditBox edit = (EditBox) element;
            appendSetterCall(edit, edit.getEnableExpression(), "Enabled",
                    "Enable Expression", shapeParam);
            appendSetterCall(edit, edit.getXCode(), "X", "x Code", shapeParam);
            appendSetterCall(edit, edit.getYCode(), "Y", "y Code", shapeParam);
            appendSetterCall(edit, edit.getWidthCode(), "Width", "Width Code",
                    shapeParam);
            appendSetterCall(edit, edit.getHeightCode(), "Height", "Height Code",
                    shapeParam);
            appendSetterCall(edit, edit.getFillColorCode(), "FillColor",
                    "Fill Color Code", shapeParam);
            appendSetterCall(edit, edit.getTextColorCode(), "TextColor",
                    "Text Color Code", shapeParam);

            appendSetterCall(edit, edit.getFontCode(), "Font", "Font Code",
                    shapeParam);

            // Range calls are written only when the edit box holds an int or double value, as
            // reported for its linked variable.
            String controlType = ModelCodegenUtils.getControlValueType((IVariableLinkable) edit);
            if ("ShapeControl.TYPE_INT".equals(controlType)
                    || "ShapeControl.TYPE_DOUBLE".equals(controlType)) {
                appendRangeCalls(edit, shapeParam);
            }
        } else if (element instanceof RadioButtons) {
            RadioButtons group = (RadioButtons) element;
            appendSetterCall(group, group.getEnableExpression(), "Enabled",
                    "Enable Expression", shapeParam);
            appendSetterCall(group, group.getXCode(), "X", "x Code", shapeParam);
            appendSetterCall(group, group.getYCode(), "Y", "y Code", shapeParam);
            appendSetterCall(group, group.getWidthCode(), "Width", "Width Code",
                    shapeParam);
            appendSetterCall(group, group.getHeightCode(), "Height",
                    "Height Code", shapeParam);

            appendSetterCall(group, group.getTextColorCode(), "TextColor",
                    "Text Color Code", shapeParam);
            appendSetterCall(group, group.getFontCode(), "Font", "Font Code",
                    shapeParam);

        } else if (element instanceof ComboBox) {
            ComboBox combo = (ComboBox) element;
            appendSetterCall(combo, combo.getEnableExpression(), "Enabled",
                    "Enable Expression", shapeParam);
            appendSetterCall(combo, combo.getXCode(), "X", "x Code", shapeParam);
            appendSetterCall(combo, combo.getYCode(), "Y", "y Code", shapeParam);
            appendSetterCall(combo, combo.getWidthCode(), "Width", "Width Code",
                    shapeParam);
            appendSetterCall(combo, combo.getHeightCode(), "Height", "Height Code",
                    shapeParam);
            appendSetterCall(combo, combo.getFillColorCode(), "FillColor",
                    "Fill Color Code", shapeParam);
            appendSetterCall(combo, combo.getTextColorCode(), "TextColor",
                    "Text Color Code", shapeParam);

        } else if (element instanceof ListBox) {
            ListBox list = (ListBox) element;
            appendSetterCall(list, list.getEnableExpression(), "Enabled",
                    "Enable Expression", shapeParam);
            appendSetterCall(list, list.getXCode(), "X", "x Code", shapeParam);
            appendSetterCall(list, list.getYCode(), "Y", "y Code", shapeParam);
            appendSetterCall(list, list.getWidthCode(), "Width", "Width Code",
                    shapeParam);
            appendSetterCall(list, list.getHeightCode(), "Height", "Height Code",
                    shapeParam);
            appendSetterCall(list, list.getFillColorCode(), "FillColor",
                    "Fill Color Code", shapeParam);
            appendSetterCall(list, list.getTextColorCode(), "TextColor",
                    "Text Color Code", shapeParam);

        } else if (element instanceof FileChooser) {
            FileChooser fc = (FileChooser) element;
            appendSetterCall(fc, fc.getEnableExpression(), "Enabled",
                    "Enable Expression", shapeParam);
            appendSetterCall(fc, fc.getXCode(), "X", "x Code", shapeParam);
            appendSetterCall(fc, fc.getYCode(), "Y", "y Code", shapeParam);
            appendSetterCall(fc, fc.getWidthCode(), "Width", "Width Code",
                    shapeParam);
            appendSetterCall(fc, fc.getHeightCode(), "Height", "Height Code",
                    shapeParam);
            appendSetterCall(fc, fc.getFillColorCode(), "FillColor",
                    "Fill Color Code", shapeParam);
            appendSetterCall(fc, fc.getTextColorCode(), "TextColor",
                    "Text Color Code", shapeParam);

        } else if (element instanceof Slider) {
            Slider slider = (Slider) element;
            appendSetterCall(slider, slider.getEnableExpression(), "Enabled",
                    "Enable Expression", shapeParam);
            appendSetterCall(slider, slider.getXCode(), "X", "x Code", shapeParam);
            appendSetterCall(slider, slider.getYCode(), "Y", "y Code", shapeParam);
            appendSetterCall(slider, slider.getWidthCode(), "Width", "Width Code",
                    shapeParam);
            appendSetterCall(slider, slider.getHeightCode(), "Height", "Height Code",
                    shapeParam);
            appendRangeCalls(slider, shapeParam);

        } else if (element instanceof ProgressBar) {
            ProgressBar progress = (ProgressBar) element;
            appendSetterCall(progress, progress.getEnableExpression(), "Enabled",
                    "Enable Expression", shapeParam);
            appendSetterCall(progress, progress.getXCode(), "X", "x Code", shapeParam);
            appendSetterCall(progress, progress.getYCode(), "Y", "y Code", shapeParam);
            appendSetterCall(progress, progress.getWidthCode(), "Width",
                    "Width Code", shapeParam);
            appendSetterCall(progress, progress.getHeightCode(), "Height",
                    "Height Code", shapeParam);
            appendRangeCalls(progress, shapeParam);
            appendSetterCall(progress, progress.getValueCode(), "Value",
                    "Value Code", shapeParam);

            // Covers three cases. When shown with code, a block reads getPercent() and then sets
            // the user's progress string. When shown without code, nothing is written. When not
            // shown, the progress string is set to the literal null with no marker.
            if (progress.isShowProgressString()) {
                if (progress.getProgressStringCode() != null) {
                    buffer.append(strings.progressStringBlockStart);
                    if (shapeParam)
                        buffer.append("shape.");
                    buffer.append(strings.progressPercentPrefix);
                    if (shapeParam)
                        buffer.append("shape.");
                    buffer.append("getPercent();");
                    appendSetterCall(progress, progress.getProgressStringCode(), "ProgressString",
                            "Progress String Code", shapeParam);
                    buffer.append(strings.progressStringBlockEnd);
                }
            } else {
                appendSetterCall(progress, "null", "ProgressString", null, shapeParam);
            }

            appendSetterCall(progress, progress.getDeterminateCode(),
                    "Determinate", "Determinate Code", shapeParam);

        } else if (element instanceof AbstractChart) {
            // Charts get only position and size setters.
            AbstractChart chart = (AbstractChart) element;
            appendSetterCall(chart, chart.getXCode(), "X", "x Code", shapeParam);
            appendSetterCall(chart, chart.getYCode(), "Y", "y Code", shapeParam);
            appendSetterCall(chart, chart.getWidthCode(), "Width", "Width Code",
                    shapeParam);
            appendSetterCall(chart, chart.getHeightCode(), "Height", "Height Code",
                    shapeParam);

        } else if (element instanceof AbstractAreaMarkup) {
            AbstractAreaMarkup markup = (AbstractAreaMarkup) element;
            appendSetterCall(markup, markup.getLineColorCode(), "LineColor",
                    "Line Color Code", shapeParam);
            appendSetterCall(markup, markup.getFillColorCode(), "FillColor",
                    "Fill Color Code", shapeParam);
            appendSetterCall(markup, markup.getLineWidthCode(), "LineWidth",
                    "Line Width Code", shapeParam);
            appendSetterCall(markup, markup.getLineStyleCode(), "LineStyle",
                    "Line Style Code", shapeParam);

        } else if (element instanceof Path) {
            Path path = (Path) element;
            appendSetterCall(path, path.getLineColorCode(), "LineColor",
                    "Line Color Code", shapeParam);

            // Line width applies only to line and dashed-line paths; every other path type gets
            // the line color only.
            switch (path.getPathType()) {
                case dashedLine:// fall
                case line:
                    appendSetterCall(path, path.getLineWidthCode(), "LineWidth",
                            "Line Width Code", shapeParam);
                    break;
                default:
                    break;
            }

        } else if (element instanceof AbstractWall) {
            AbstractWall wall = (AbstractWall) element;

            // Walls, flow statistics, target lines and fluid markup send their line color to the
            // Color setter. Area markup, storage and level lines use LineColor instead.
            appendSetterCall(wall, wall.getLineColorCode(), "Color",
                    "Line Color Code", shapeParam);
            appendSetterCall(wall, wall.getLineWidthCode(), "LineWidth",
                    "Line Width Code", shapeParam);

        } else if (element instanceof FlowStatistics) {
            FlowStatistics stat = (FlowStatistics) element;

            appendSetterCall(stat, stat.getLineColorCode(), "Color",
                    "Line Color Code", shapeParam);
        } else if (element instanceof TargetLine) {
            TargetLine target = (TargetLine) element;

            appendSetterCall(target, target.getLineColorCode(), "Color",
                    "Line Color Code", shapeParam);

        } else if (element instanceof AbstractLevelLineElement) {
            AbstractLevelLineElement line = (AbstractLevelLineElement) element;

            appendSetterCall(line, line.getLineColorCode(), "LineColor",
                    "Line Color Code", shapeParam);

        } else if (element instanceof PointNode) {
            PointNode node = (PointNode) element;

            // A point node's single color code drives the FillColor setter.
            appendSetterCall(node, node.getColorCode(), "FillColor",
                    "Color Code", shapeParam);
        } else if (element instanceof Crane) {
            Crane crane = (Crane) element;

            appendSetterCall(crane, crane.getColorCode(), "Color", "\ufffdrane color code",
                    shapeParam);
            appendSetterCall(crane, crane.getCabinColorCode(), "CabinColor", "\ufffdrane cabin color code",
                    shapeParam);
        } else if (element instanceof OverheadCrane) {
            OverheadCrane crane = (OverheadCrane) element;

            appendSetterCall(crane, crane.getColorCode(), "Color", "\ufffdrane color code",
                    shapeParam);
            appendSetterCall(crane, crane.getTrolleyColorCode(), "TrolleyColor", "\ufffdrane trolley color code",
                    shapeParam);
        } else if (element instanceof OverheadCraneBridge) {
            OverheadCraneBridge bridge = (OverheadCraneBridge) element;
            appendSetterCall(bridge, bridge.getColorCode(), "BridgeColor", "\ufffdrane color code",
                    shapeParam);
        } else if (element instanceof AbstractFluidMarkup) {
            AbstractFluidMarkup markup = (AbstractFluidMarkup) element;

            appendSetterCall(markup, markup.getLineColorCode(), "Color", "Line Color Code",
                    shapeParam);

        } else if (element instanceof Storage) {
            Storage storage = (Storage) element;
            appendSetterCall(storage, storage.getLineColorCode(), "LineColor", "Line Color Code",
                    shapeParam);
            appendSetterCall(storage, storage.getFillColorCode(), "FillColor", "Fill Color Code",
                    shapeParam);
        } else if (element instanceof AbstractGISMarkup) {
            // GIS markup exposes its colors through optional interfaces, so each color setter is
            // written only when the element implements that interface. A GISPoint also gets a
            // radius, and every GIS markup gets line width and style.
            if (element instanceof ILineColorable) {
                appendSetterCall(element, ((ILineColorable) element).getLineColorCode(),
                        "LineColor", "Line Color Code", shapeParam);
            }
            if (element instanceof IFillable) {
                appendSetterCall(element, ((IFillable) element).getFillColorCode(),
                        "FillColor", "Fill Color Code", shapeParam);
            }
            if (element instanceof GISPoint) {
                appendSetterCall(element, ((GISPoint) element).getRadiusCode(),
                        "Radius", "Radius Code", shapeParam);
            }
            AbstractGISMarkup markup = (AbstractGISMarkup) element;
            appendSetterCall(markup, markup.getLineWidthCode(), "LineWidth",
                    "Line Width Code", shapeParam);
            appendSetterCall(markup, markup.getLineStyleCode(), "LineStyle",
                    "Line Style Code", shapeParam);
        } else if (element instanceof IMaterialElement) {
            // Material elements get only the color setters their interfaces offer, with no
            // position or size setters.
            if (element instanceof ILineColorable) {
                appendSetterCall(element, ((ILineColorable) element).getLineColorCode(),
                        "LineColor", "Line Color Code", shapeParam);
            }
            if (element instanceof IFillable) {
                appendSetterCall(element, ((IFillable) element).getFillColorCode(),
                        "FillColor", "Fill Color Code", shapeParam);
            }
        }

        // Closes the visibility block opened at the start, under the same condition.
        if (element instanceof IVisibleCode &&
                ((IVisibleCode) element).getVisibleCode() != null) {

            buffer.append(strings.visibleBlockEnd);
        }
    }

    /**
     * @see #appendParameterAssignment(AbstractModelElement, String,
     *      ActiveObjectClass, Parameter, ICodeValue, String, int, boolean, IGenericParamHolder)
     */
    public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterAssignment(T element,
                                                                                            String typeMarker,
                                                                                            ActiveObjectClass aoc,
                                                                                            Parameter param,
                                                                                            ICodeValue value,
                                                                                            String target,
                                                                                            int indentSpaces,
                                                                                            IGenericParamHolder<T> presentation) {
        // A return is appended only when no target is given and the parameter is a method but not
        // an action.
        boolean method = ModelUtilities.isMethod(param);
        boolean action = ModelUtilities.isAction(param);

        appendParameterAssignment(element, typeMarker, aoc, param,
                value, target, indentSpaces, target == null && method && !action, presentation);
    }

    /**
     * Appends the assignment of a parameter value, converting units and
     * wrapping arrayed expressions into a <code>HyperArray</code> when needed.
     *
     * @param element
     *            element to report marker positions for or <code>null</code>
     *            for no marker
     * @param typeMarker
     *            marker property name or <code>null</code> for no marker
     * @param aoc
     *            class that owns the parameter
     * @param param
     *            parameter description
     * @param value
     *            code value assigned to the parameter
     * @param target
     *            name of the assigned variable; if <code>null</code>, a
     *            <code>_value</code> variable is declared
     * @param indentSpaces
     *            new indents for appended text
     * @param addReturn
     *            append <code>return</code> of the assigned variable
     * @param presentation
     *            generic substitution holder or null
     */
    public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterAssignment(T element,
                                                                                                   String typeMarker,
                                                                                                   ActiveObjectClass aoc,
                                                                                                   Parameter param,
                                                                                                   ICodeValue value,
                                                                                                   String target,
                                                                                                   int indentSpaces,
                                                                                                   boolean addReturn,
                                                                                                   IGenericParamHolder<T> presentation) {
        ModelUtilities.isMethod(param);
        boolean action = ModelUtilities.isAction(param);

        boolean addSemicolon = true;

        // A dynamic return array drops both the return and the semicolon. It also forces action to
        // true, so no declaration, assignment, HyperArray wrapper or unit conversion is written.
        if (addReturn) {
            addReturn = !strings.isDynamicReturnArray(param, value);
            if (!addReturn) {
                addSemicolon = false;
                action = true;
            }
        }

        // Arrayed expressions are wrapped below as new HyperArray( new double[] <value>,
        // <dimension names> ); actions are never wrapped.
        boolean hyperArray = !action &&
                ModelUtilitiesCore.isArrayedExpression(param, value);

        String typeName = ModelUtilities.getGeneratedType(param);
        // A blank generated type is replaced with Object only in generation mode 1.
        if ((typeName == null || typeName.trim().length() == 0) &&
                param.getModel().getGenerationMode() == 1) {
            typeName = "Object";
        }

        // Generic placeholders are substituted when a new variable is declared or for an array
        // type outside a HyperArray, and only when a holder is present.
        if ((target == null && !action || !hyperArray && typeName.contains("[]")) && presentation != null) {
            typeName = presentation.substituteGenericForType(typeName, element);
        }

        // Without a target, a local _value is declared first, so the assignment, the unit
        // conversion and the return all refer to _value.
        if (target == null && !action) {
            target = "_value"; // new variable
            // declare type
            buffer.append(strings.paramDeclarationIndent);
            buffer.append(StringUtilities.getIndent(indentSpaces));
            buffer.append(typeName);
            buffer.append(" ");
            buffer.append(target);
            buffer.append(";");
        }

        // The assignment line starts with the holder's indent plus indentSpaces; for actions only
        // the value expression follows it.
        buffer.append(strings.paramAssignmentIndent);
        buffer.append(StringUtilities.getIndent(indentSpaces));

        if (!action) {
            buffer.append(target);
            buffer.append(" = ");
        }

        // The HyperArray wrapper opens before the marked value and closes after it with the joined
        // dimension names. A plain array type instead gets the text from processArrayInitializer
        // ahead of the value.
        if (hyperArray) {
            buffer.append("new HyperArray( new double[] ");
        } else if (typeName.contains("[]")) {
            String r = CommonCodegenUtils.processArrayInitializer(value, typeName);
            buffer.append(r);
        }

        if (element != null && typeMarker != null) {
            markerWriter.beginPlace(element, typeMarker);
            buffer.append(strings.paramValuePrefix);
        }

        // The value written is whatever resolveValue returns for this class and parameter. A null
        // result appends the text "null", as StringBuffer does for a null String.
        ICodeValue defValue = strings.resolveValue(aoc, param, value);
        buffer.append(defValue == null ? null : defValue.getCode());

        if (element != null && typeMarker != null) {
            buffer.append(" ");
            markerWriter.endPlace();
        }
        buffer.append(strings.paramValueSuffix);

        if (hyperArray) {
            buffer.append(", ");
            buffer.append(ModelCodegenUtils.joinReferenceNames(param.getDimensionReferences()));
            buffer.append(" )");
        }

        if (addSemicolon)
            buffer.append(";");

        IUnitEnum defUnit = null, unit = null;
        boolean needConvert = false;

        if (!action && param.getUnitType() != UnitType.NONE) {

            if (value instanceof ICodeUnitValue<?, ?>) {
                defUnit = ModelUtilities.getParameterUnitOfValue(aoc, param);
                unit = ((ICodeUnitValue<?, ?>) value).getUnit();
                needConvert = unit != defUnit;
            }
        }

        if (needConvert) {

            buffer.append(strings.paramConvertIndent);
            buffer.append(StringUtilities.getIndent(indentSpaces));
            buffer.append(target);
            buffer.append(" = ");
            buffer.append(unit.getEngineConstant());
            buffer.append(".convertTo( ");
            buffer.append(target);
            buffer.append(", ");
            buffer.append(defUnit.getEngineConstant());
            buffer.append(" );");
        }

        // The return comes last, after any conversion, so the converted value is the one returned.
        if (addReturn) {
            buffer.append(strings.paramReturnIndent);
            buffer.append(StringUtilities.getIndent(indentSpaces));
            buffer.append("return ");
            buffer.append(target);
            buffer.append(";");
        }
    }

    /**
     * Writes unit function variable to the buffer and returns it's name.
     *
     * @param element
     *            entity to be marked
     * @param property
     *            member field property name or identifier
     * @param getter
     *            method to access the <em>raw</em> member field value
     * @param defUnit
     *            value unit to convert code value
     * @param indentSpaces
     *            current indent
     * @return variable name itself
     */
    public <T extends AbstractModelElement, U extends IUnitEnum> String appendUnitFunctionVariable(T element,
                                                                                                   String property,
                                                                                                   Function<T, ICodeUnitValue<?, U>> getter,
                                                                                                   U defUnit,
                                                                                                   int indentSpaces) {
        // The variable is named "_" + sanitized property + "_xjal", and that name is returned for
        // the caller to reference. The getter must return a non-null value, since its code and
        // unit are read without a check.
        String varName = new StringBuilder("_").append(ModelCodegenUtils.sanitizeIdentifier(property)).append("_xjal").toString();
        ICodeUnitValue<?, U> value = getter.apply(element);

        buffer.append(strings.unitVariableIndent);
        buffer.append(StringUtilities.getIndent(indentSpaces));
        buffer.append("double ");
        buffer.append(varName);
        buffer.append(" = ");

        markerWriter.beginPlace(element, property);
        buffer.append(strings.unitValuePrefix);
        buffer.append(value.getCode());
        buffer.append(" ");
        markerWriter.endPlace();

        buffer.append(strings.unitValueSuffix);
        buffer.append(StringUtilities.getIndent(indentSpaces));
        buffer.append(";");

        // When the value's unit differs by reference from defUnit, a second statement converts the
        // variable in place, so later code reads it in defUnit.
        if (defUnit != value.getUnit()) {
            buffer.append(strings.unitConvertIndent);
            buffer.append(StringUtilities.getIndent(indentSpaces));
            buffer.append(varName);
            buffer.append(" = ");
            buffer.append(value.getUnit().getEngineConstant());
            buffer.append(".convertTo( ");
            buffer.append(varName);
            buffer.append(", ");
            buffer.append(defUnit.getEngineConstant());
            buffer.append(" );");
        }
        return varName;
    }

    /**
     * Appends the property's variable and returns it's name.
     *
     * @param element
     *            entity to be marked
     * @param ifaceName
     *            full interface name
     * @param accessCode
     *            lambda parameter list
     * @param convert
     *            whether a value without units may be written as a lambda
     *            expression without braces
     * @param property
     *            property name which shall be marked
     * @param indentSpaces
     *            indent
     * @return variable name
     */
    public String appendPropertyVariable(AbstractModelElement element, String ifaceName, String accessCode,
                                         boolean convert, String property, int indentSpaces) {
        // Declares ifaceName _<property>_xjal and assigns it a lambda built from accessCode and
        // the property's code. A null or empty code assigns null and returns at once.
        String varName = new StringBuilder("_").append(ModelCodegenUtils.sanitizeIdentifier(property)).append("_xjal").toString();
        Object value = element.getPropertyValue(property);

        buffer.append(strings.propertyVariableIndent);
        buffer.append(StringUtilities.getIndent(indentSpaces));
        buffer.append(ifaceName);
        buffer.append(" ");
        buffer.append(varName);
        buffer.append(" = ");

        if (value == null || value instanceof ICodeValue && ModelUtilities.isEmpty((ICodeValue) value)) {
            buffer.append("null;");
            return varName;
        }

        String exp = null;
        if (value instanceof ICodeValue) {
            exp = ((ICodeValue) value).getCode();
        } else {
            // Values that are not code must be Strings; any other type fails here with
            // ClassCastException.
            exp = (String) value;
        }

        buffer.append(accessCode);
        buffer.append(" -> ");

        // Produces one of three body shapes. With convert true and no units it is an expression
        // lambda "args -> expr ;". With convert false it is a block "{ expr ;};". A unit value
        // gets a block that stores expr in a double _value, converts it and returns it.
        boolean wrap = !convert || value instanceof ICodeUnitValue<?, ?>; // block body
        if (wrap) {
            buffer.append("{");
        }

        if (value instanceof ICodeUnitValue) {
            // The indent grows by two for the statements inside the block body.
            indentSpaces += 2;

            buffer.append(strings.propertyUnitValueIndent);
            buffer.append(StringUtilities.getIndent(indentSpaces));
            buffer.append("double _value = ");
        }

        markerWriter.beginPlace(element, property);
        buffer.append(strings.propertyValuePrefix);
        buffer.append(exp);
        buffer.append(" ");
        markerWriter.endPlace();
        buffer.append(strings.propertyValueSuffix);
        buffer.append(StringUtilities.getIndent(indentSpaces));
        buffer.append( ";" );

        if (value instanceof ICodeUnitValue) {

            IUnitEnum unit = ((ICodeUnitValue<?, ?>) value).getUnit();
            // The target is the standard unit for the value's unit. When both are the same object,
            // no convertTo line is written and _value is returned as computed.
            IUnitEnum defUnit = ModelCodegenUtils.getStandardUnit(unit);
            if (unit != defUnit) {

                buffer.append(strings.propertyConvertIndent);
                buffer.append(StringUtilities.getIndent(indentSpaces));
                buffer.append("_value = ");
                buffer.append(unit.getEngineConstant());
                buffer.append(".convertTo( _value, ");
                buffer.append(defUnit.getEngineConstant());
                buffer.append(" );");
            }
            buffer.append(strings.propertyReturnIndent);
            buffer.append(StringUtilities.getIndent(indentSpaces));
            buffer.append("return _value;");
        }

        if (wrap) {
            buffer.append("};");
        }
        return varName;
    }

    /**
     * Writes generated type of the parameter, marked if necessary.
     *
     * @param parameter
     *            parameter to be marked
     * @param asArgument
     *            whether it is method argument or not
     */
    public void appendParameterType(Parameter parameter, boolean asArgument) {
        String type = ModelUtilities.getGeneratedType(parameter);

        // A non-blank type, or any type in generation mode 0, is written as given; otherwise
        // Object is written. Only an argument whose modifier is not ACTION is marked under "Type".
        if (type != null && type.trim().length() > 0 || parameter.getModel().getGenerationMode() == 0) {
            if (asArgument && parameter.getModificator() == ModificatorEnum.ACTION)
                asArgument = false;

            if (asArgument) {
                markerWriter.beginPlace(parameter, "Type");
                buffer.append(strings.parameterTypePrefix);
            }
            buffer.append(type);
            if (asArgument) {
                buffer.append(" ");
                markerWriter.endPlace();
            }
        } else {
            buffer.append("Object"); // substitute
        }
    }

    /**
     * Writes the statement that copies a control's value into its linked variable. If the control
     * has action code, it then writes a block that declares self and runs that code.
     */
    public void appendControlSetter(Control control, String varType) {
        final String controlValueType =
                (control instanceof IVariableLinkable)
                        ? ModelCodegenUtils.getLinkedVariableType((IVariableLinkable) control) : null;

        // The copy statement is written only when the control is linked to a variable of known
        // type and a varType is given.
        if (controlValueType != null && varType != null) {
            VariableReference var = (VariableReference) ((IVariableLinkable) control).getLink();
            Variable reference = (Variable) var.getVariable();
            String path = var.getCompoundName();
            // A parameter counts as a hyper array when its generated type contains '[' after the
            // first character.
            boolean hyperArray = reference instanceof Parameter &&
                    ModelUtilities.getGeneratedType((Parameter) reference).indexOf('[') > 0;

            // Writes one of three target forms. An indexed element gives <array>.set( value, index
            // ). A scalar parameter gives <owner path>set_<name>( value ). Anything else gives
            // path = value;. Example: path a.b.p with name p yields a.b.set_p( value );.
            String index = ModelCodegenUtils.getHyperArrayIndex(reference, path);
            if (index != null) {
                buffer.append(strings.controlArraySetPrefix);
                buffer.append(path.substring(0, path.indexOf('[')));
                buffer.append(".set( ");
            } else if (reference instanceof Parameter && !hyperArray) {
                buffer.append(strings.controlParameterSetPrefix);
                // Strips the parameter name from the end of the path to keep the owner prefix;
                // Math.max keeps the end index at zero when the path is shorter than the name.
                buffer.append(path.substring(0, Math.max(0, path.length() - reference.getName().length())));
                buffer.append("set_");
                buffer.append(reference.getName());
                buffer.append("( ");
            } else {
                buffer.append(strings.controlAssignPrefix);
                buffer.append(path);
                buffer.append(" = ");
            }

            // Converts from varType to the control's value type. String input is parsed with
            // Double.parseDouble or Integer.parseInt. Any input becomes text through
            // String.valueOf when the control holds a String, and double input is cast for an int
            // control.
            if ("String".equals(varType)) {
                if ("double".equals(controlValueType)) {

                    buffer.append("Double.parseDouble(value)");

                } else if ("int".equals(controlValueType)) {

                    buffer.append("Integer.parseInt(value)");

                } else {

                    buffer.append("value");
                }
            } else if ("String".equals(controlValueType)) {
                buffer.append("String.valueOf(value)");
            } else if ("int".equals(controlValueType) && "double".equals(varType)) {
                buffer.append("(int) value");
            } else {
                buffer.append("value");
            }

            if (index != null) {
                buffer.append(", ");
                buffer.append(index);
                buffer.append(" );");
            } else if (reference instanceof Parameter && !hyperArray) {
                buffer.append(" );");
            } else {
                buffer.append(";");
            }

            // Array parameters that have on-change code get a trailing comment from
            // CodegenMessages naming the parent ('?' when there is none), the parameter and the
            // control.
            if (hyperArray && ((Parameter) reference).getOnChangeCode() != null) {
                buffer.append(" /* ");
                buffer.append(String.format(CodegenMessages.arrayParameterOnChangeComment, reference.getParent() != null ?
                        reference.getParent().getName() : "?", reference.getName(), control.getName()));
                buffer.append(" */");
            }
        }

        // The action block binds self to this control, or to its element at index when the control
        // is replicated, before the marked user code runs.
        if (control.getActionCode() != null) {
            buffer.append(" {");
            buffer.append(strings.controlActionIndent);
            buffer.append(ModelCodegenUtils.getShapeClassName(control));
            buffer.append(" self = this.");
            buffer.append(control.getName());

            if (ModelUtilities.isReplicated(control)) {
                buffer.append(".get( index )");
            }
            buffer.append(";");

            markerWriter.beginPlace(control, "Control Action Code");
            buffer.append(strings.controlActionCodePrefix);
            buffer.append(control.getActionCode());
            buffer.append(" ");
            markerWriter.endPlace();
            buffer.append(strings.controlActionEnd);
        }
    }

    /**
     * Appends constant to represent supplied color.
     *
     * @param shape
     *            owner of supplied elemet
     * @param attribute
     *            name of the attribute
     * @param value
     *            color value to be appended
     * @param vName
     *            variable name of the constant
     */
    public void appendColorField(AbstractGraphicalElement shape,
                                 String attribute, Integer value,
                                 String vName) {
        // A field is declared only for a non-null value that has no color name for this shape
        // class and attribute. It is named shape name + "_" + vName, and its initializer comes
        // from getColorCode.
        if (value != null) {
            // if not named color
            if (ModelCodegenUtils.getColorName(shape.getClass(),
                    attribute, value) == null) {
                buffer.append(strings.colorFieldIndent);
                buffer.append( "@MireMexInternalCodegenAPI" );
                buffer.append(strings.colorFieldDeclaration);
                buffer.append(shape.getName());
                buffer.append("_");
                buffer.append(vName);
                buffer.append(" = ");

                buffer.append(ModelCodegenUtils.getColorCode(shape.getClass(), attribute, value));
                buffer.append(";");
            }
        }
    }

    public void appendColorField(AbstractGraphicalElement shape,
            String attribute, Integer value) {
        // The name suffix is the attribute passed through spacesToUnderscores.
        appendColorField(shape, attribute, value, ModelCodegenUtils.spacesToUnderscores(attribute));
    }

    public void appendOnReceive(String className, boolean userReceiver,
            AgentLink link) {
        // A user receiver adds the override text before the method and a super call inside it; the
        // method always takes _msg_xjal and _sender_xjal.
        if (userReceiver)
            buffer.append(strings.receiverOverride);

        buffer.append(strings.receiverIndent);
        buffer.append("@MireMexInternalCodegenAPI");
        buffer.append(strings.receiverDeclaration);
        buffer.append( className );
        buffer.append(
                "( Object _msg_xjal, Agent _sender_xjal ) {");

        if (userReceiver)
            buffer.append(strings.receiverSuperCall);

        if (link.getOnReceive() != null) {
            ActiveObjectClass aoc = (ActiveObjectClass) link.getAgentType();
            // The sender type is the link's agent type name, or Agent with no cast when no agent
            // type is set.
            String sender = aoc != null ? aoc.getName() : "Agent";
            String msgClass = ModelUtilities.getMessageTypeClassName(link
                    .getMessageType());

            buffer.append(strings.receiverMessageIndent);

            // The message type is declared and marked when a class name is set or in generation
            // mode 0; otherwise Object is declared. The cast is written only for a non-blank class
            // name.
            if (msgClass != null && msgClass.trim().length() > 0
                    || link.getModel().getGenerationMode() == 0) {

                markerWriter.beginPlace(link, "Message Type");
                buffer.append(strings.receiverMessageTypePrefix);
                buffer.append(msgClass);
                buffer.append(" ");
                markerWriter.endPlace();

            } else {
                buffer.append("Object"); // substitute
            }

            buffer.append(" msg = ");
            if (msgClass != null && msgClass.trim().length() > 0) {
                buffer.append("(");
                buffer.append(msgClass);
                buffer.append(") ");
            }

            buffer.append("_msg_xjal;");
            buffer.append(strings.receiverSenderIndent);
            buffer.append(sender);
            buffer.append(" sender = ");

            if (aoc != null) {
                buffer.append("(");
                buffer.append(sender);
                buffer.append(") ");
            }
            buffer.append(strings.receiverSenderCast);

            // wrap user's code
            markerWriter.beginPlace(link, "On Receive Code");
            buffer.append(strings.receiverCodePrefix);
            buffer.append(link.getOnReceive());
            buffer.append(" ");
            markerWriter.endPlace();
        }

        // Unresolved references and entry points excluded from the build are skipped. Each
        // remaining entry point flags the block as used and receives fireEvent( _msg_xjal ).
        for (ItemReference ref : (List<ItemReference>) (List) link.getStatechartRefs()) {
            if (!ref.isResolved())
                continue;

            EntryPoint ep = (EntryPoint) ref.getElement();
            if (ep.isExcludeFromBuild())
                continue;

            markerWriter.markBlockUsed();
            buffer.append(strings.receiverFireEventPrefix);
            buffer.append(ep.getName());
            buffer.append(".fireEvent( _msg_xjal );");
        }

        buffer.append(strings.receiverEnd);
    }

    public <T extends AbstractModelElement & ICustomModifierCode> void appendCustomModifier(T node) {
        // Writes the marked modifier code, or nothing when it is null.
        if (node.getCustomModifierCode() != null) {

            markerWriter.beginPlace(node, "Custom Modifier Code");
            buffer.append(strings.customModifierPrefix);
            buffer.append(node.getCustomModifierCode());
            buffer.append(" ");
            markerWriter.endPlace();
        }
    }

    /**
     * Appends units assigned property of element. The marker is included
     * only when the value is read from the element.
     *
     * @param attributed
     *            entity to be marked
     * @param property
     *            property name which shall be marked
     * @param raw
     *            whether to use the supplied <b>value</b> instead of the
     *            element's property value
     * @param value
     *            property value to wrap with unit
     * @param variable
     *            name of the variable
     * @param indentSpaces
     *            indet
     */
    public void appendUnitProperty(AbstractModelElement attributed, String property,
                                   boolean raw, Object value, String variable, int indentSpaces) {
        // The marker is included exactly when the element's own property is read, and left out
        // when the supplied value is used.
        appendUnitProperty(attributed, property, !raw, raw, value, variable, indentSpaces);
    }

    /**
     * Appends units assigned property of element.
     *
     * @param attributed
     *            entity to be marked
     * @param property
     *            property name which shall be marked
     * @param includeMarker
     *            whether to mark the property code
     * @param raw
     *            whether to use the supplied <b>value</b> instead of the
     *            element's property value
     * @param value
     *            property value to wrap with unit
     * @param variable
     *            name of the variable
     * @param indentSpaces
     *            indent
     * @throws RuntimeException
     *             if value has unknown unit or occurred property doesn't have
     *             units
     */
    public void appendUnitProperty(AbstractModelElement attributed, String property,
                                   boolean includeMarker, boolean raw, Object value, String variable, int indentSpaces) {
        // The value must carry units. Time units wrap the code in toModelTime( code, UNIT ) and
        // rate units in toModelRate( code, UNIT ). Any other unit, or a value without units,
        // throws RuntimeException before anything is written.
        Object obj = raw ? value : attributed.getPropertyValue(property);

        String prefix = "";
        String suffix = "";
        if (obj instanceof ICodeUnitValue<?, ?>) {
            ICodeUnitValue<?, ?> unitodeAware = (ICodeUnitValue<?, ?>) obj;
            String engineTimeGet = unitodeAware.getCode();

            IUnitEnum unitEnum = unitodeAware.getUnit();
            if (unitEnum instanceof TimeUnits) {
                prefix = "toModelTime( ";
                suffix = new StringBuilder(", ").append(unitEnum.getEngineConstant()).append(" )").toString();

            } else if (unitEnum instanceof RateUnits) {
                prefix = "toModelRate( ";
                suffix = new StringBuilder(", ").append(unitEnum.getEngineConstant()).append(" )").toString();
            } else {
                throw new RuntimeException(
                        String.format("Property %s has unsupported units: %s (element %s)", property, unitEnum, attributed));
            }

            // With a variable, two statements are written: variable = code; then variable =
            // toModelTime( variable, UNIT ); or the toModelRate form. The second is always
            // written, since both accepted branches set prefix. Without a variable, the wrapped
            // call is written inline with no semicolon.
            if (variable != null) {
                buffer.append(strings.unitPropertyIndent);
                buffer.append(StringUtilities.getIndent(indentSpaces));
                buffer.append(variable);
                buffer.append(" = ");
            } else {
                buffer.append(prefix);
            }

            // The marker place covers only the code and a trailing space, never the toModelTime or
            // toModelRate wrapper.
            if (includeMarker) {
                markerWriter.beginPlace(attributed, property);
                buffer.append(strings.unitPropertyCodePrefix);
            }

            buffer.append(engineTimeGet);

            if (includeMarker) {
                buffer.append(" ");
                markerWriter.endPlace();

                buffer.append(strings.unitPropertyCodeSuffix);
            }

            if (variable != null) {
                buffer.append(";");

                if (prefix.length() != 0 || suffix.length() != 0) {
                    buffer.append(strings.unitPropertyConvertIndent);
                    buffer.append(StringUtilities.getIndent(indentSpaces));
                    buffer.append(variable);
                    buffer.append(" = ");
                    buffer.append(prefix);
                    buffer.append(variable);
                    buffer.append(suffix);
                    buffer.append(";");
                }
            } else {
                buffer.append(suffix);
            }
        } else {
            throw new RuntimeException(
                    String.format("Property %s should have units (element %s): %s", property, attributed, obj));
        }
    }

    public void appendCodeProperty(AbstractModelElement attributed, String property, boolean raw,
                                   Object value, String localName, int indentSpaces) {
        // When raw is false, the element's property is read and marked; when raw is true, the
        // supplied value is written unmarked. The value must be an ICodeValue, whose code is used,
        // or a String; anything else throws RuntimeException.
        boolean marked = !raw;
        Object code = raw ? value : attributed.getPropertyValue(property);
        if (code instanceof ICodeValue) {
            code = ((ICodeValue) code).getCode();
        } else if (!(code instanceof String)) {
            throw new RuntimeException(
                    String.format("Property %s should have code (element %s): %s", property, attributed, code));
        }

        // With localName, the code becomes localName = code;, otherwise it is written inline with
        // no semicolon.
        if (localName != null) {
            buffer.append(strings.codePropertyIndent);
            buffer.append(StringUtilities.getIndent(indentSpaces));
            buffer.append(localName);
            buffer.append(" = ");
        }

        if (marked) {
            markerWriter.beginPlace(attributed, property);
            buffer.append(strings.codePropertyCodePrefix);
        }

        buffer.append(code);

        if (marked) {
            buffer.append(" ");
            markerWriter.endPlace();
            buffer.append(strings.codePropertyCodeSuffix);
        }

        if (localName != null) {
            buffer.append(";");
        }
    }

    /**
     * Appends the segments of the element's point list: end points of straight
     * segments, and for curved ones also the handle angles, the length ratio
     * and the control points.
     *
     * @param node
     *            entity to extract coordinates
     * @param withZ
     *            use the z coordinate of the node
     * @param append
     *            put a comma before the first segment
     * @param keepTrailingComma
     *            keep the comma after the last segment
     */
    <T extends IMovable & ISegmentModel & IPolylineModel & IXYZ>
    void appendSegmentPoints(T node, boolean withZ,
            boolean append, boolean keepTrailingComma) {
        // Every coordinate written is offset by the node's position, and z uses the node's z only
        // when withZ is set, else 0.
        double offsetX = node.getX();
        double offsetY = node.getY();
        double offsetZ = withZ ? node.getZ() : 0.0;

        OMPointList<?> list = node.getPointList();
        List<?> segments = node.getSegments();
        // iLen is the segment count, one less than the node count. Example: 4 nodes give 12
        // entries and iLen 3; an empty list gives -1 and a single node 0, so nothing is written.
        int i = 0;
        // the point list holds three entries per node
        int iLen = list.size() / 3 - 1;

        // Four reused points per segment: node i at entry 3i with its handle at 3i+2, and node i+1
        // at 3i+3 with its handle at 3i+4. The last segment reads at most entry 3*iLen+1, inside
        // the list.
        PrecisionPoint p0 = new PrecisionPoint();
        PrecisionPoint pc0 = new PrecisionPoint();
        PrecisionPoint p1 = new PrecisionPoint();
        PrecisionPoint pc1 = new PrecisionPoint();

        for (; i < iLen; i ++ ) {
            int i2 = i * 3;
            p0.setPreciseX(list.get(i2).preciseX()).setPreciseY(list.get(i2).preciseY());
            pc0.setPreciseX(list.get(i2 + 2).preciseX()).setPreciseY(list.get(i2 + 2).preciseY());

            p1.setPreciseX(list.get(i2 + 3).preciseX()).setPreciseY(list.get(i2 + 3).preciseY());
            pc1.setPreciseX(list.get(i2 + 4).preciseX()).setPreciseY(list.get(i2 + 4).preciseY());

            // The leading comma is written once, before the first segment, and only when append
            // was set.
            if ( append ) {
                buffer.append(", ");
                append = false;
            }

            // A segment is straight when it has no entry in segments or is a LineSegment. It
            // writes both end points as x, y, z triples and ends with "),".
            if ( i >= segments.size() || segments.get(i) instanceof LineSegment ) {
                buffer.append( strings.straightSegmentStart)
                        .append(offsetX + p0.preciseX() ).append(", ")
                        .append(offsetY + p0.preciseY() ).append(", ")
                        .append( offsetZ ).append(", ")
                        .append(offsetX + p1.preciseX() ).append(", ")
                        .append(offsetY + p1.preciseY() ).append(", ")
                        .append( offsetZ )
                        .append("),");
                continue;
            }

            // For curved segments each handle direction is turned by PI/2, and the last value is
            // the ratio l0/l1 of the two handle lengths, or 0 when the second length is 0.
            // Example: handle offset (0, 1) gives atan2 PI/2, written as PI.
            double a0 = Math.atan2( pc0.preciseY() - p0.preciseY(), pc0.preciseX() - p0.preciseX() );
            double a1 = Math.atan2( pc1.preciseY() - p1.preciseY(), pc1.preciseX() - p1.preciseX() );

            double l0 = Utilities.getLength(
                    pc0.preciseX() - p0.preciseX(),
                    pc0.preciseY() - p0.preciseY());

            double l1 = Utilities.getLength(
                    pc1.preciseX() - p1.preciseX(),
                    pc1.preciseY() - p1.preciseY());

            buffer.append( strings.curvedSegmentStart)
                    .append(offsetX + p0.preciseX() ).append(", ")
                    .append(offsetY + p0.preciseY() ).append(", ")
                    .append( offsetZ ).append(", ")
                    .append(offsetX + p1.preciseX() ).append(", ")
                    .append(offsetY + p1.preciseY() ).append(", ")
                    .append( offsetZ ).append(", ")
                    .append(Math.PI / 2d + a0).append( ", ")
                    .append(Math.PI / 2d + a1).append( ", ")
                    .append(l1 == 0 ? 0d : l0/l1 );

            // An ArcSegment adds two control-point groups. Each holds an arc's center offset by
            // the node's x and y with z 0, then its start and end angles negated and converted to
            // radians. Example: start 90 and extent 45 degrees give -PI/2 and -3PI/4.
            boolean curved = i < segments.size() &&
                    segments.get( i ) instanceof ArcSegment;

            if ( curved ) {
                PathSegment segment = (PathSegment) segments.get(i);
                // A curved segment is the object model's ArcSegment: its two arcs are the
                // control points (center, start and end angle; the arcs are flat, z 0).
                ArcGeometry fcp = ((ArcSegment) segment).getFirstArc();

                buffer.append( strings.firstControlPointPrefix)
                        .append(offsetX + fcp.centerX ).append(", ")
                        .append(offsetY + fcp.centerY ).append(", ")
                        .append( 0d).append(", ")
                        .append(Math.toRadians( -fcp.startAngle ) )
                        .append( ", ")
                        .append(Math.toRadians( -(fcp.startAngle + fcp.angleExtent) ) )
                        .append( ",");

                if ( segment instanceof ArcSegment ) {
                    fcp = ((ArcSegment) segment).getSecondArc();

                    buffer
                            .append( strings.secondControlPointPrefix)
                            .append(offsetX + fcp.centerX ).append(", ")
                            .append(offsetY + fcp.centerY ).append(", ")
                            .append( 0d).append(", ")
                            .append(Math.toRadians( -fcp.startAngle ) )
                            .append( ", ")
                            .append(Math.toRadians( -(fcp.startAngle + fcp.angleExtent) ) );
                } else {
                    buffer
                            .append( strings.missingControlPointPrefix)
                            .append(offsetX + fcp.centerX ).append(", ")
                            .append(offsetY + fcp.centerY ).append(", 0, 0, 0");  // n/a
                }
            }
            // Each curved segment closes with " ),", so segments stay comma-separated.
            buffer.append( " ),");
        }

        // Unless the caller keeps it, the comma after the last segment is cut by truncating the
        // buffer at its last comma. The iLen check skips this when no segment was written, since
        // the cut would then remove earlier text.
        if ( !keepTrailingComma && iLen > 0) {
            int lastIndex = buffer.lastIndexOf( "," );
            buffer.setLength( lastIndex );
        }
    }
}
