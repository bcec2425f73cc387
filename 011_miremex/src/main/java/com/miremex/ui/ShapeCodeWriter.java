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
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;
import com.miremex.util.ColorTools;
import com.miremex.util.EmptyGenericParamHolder;
import com.miremex.util.IGenericParamHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Contains subroutines to insert or append some snippets of the shape code on repeated uses.
 */
class ShapeCodeWriter {
	/**
	 * Parent shape code generation object.
	 */
	final ChildCodeWriter  generator;
	/** A buffer to write to. */
	private final StringBuffer buffer;
	/** Records source locations of the emitted expressions. */
	private final CodePlaceWriter locations;
	/** The full list of markers in the whole source unit. */
	private final List markerList;

	/** Generator for embedded objects, created on first use. */
	ChildCodeWriter delegate;

	/** Source markers of this writer. */
	List<ISourceMarker>      markers;

	/**
	 * delegate is created on the first embedded object call. markerList is shared with the whole
	 * source unit, while markers is this writer's own list.
	 */
	ShapeCodeWriter(ChildCodeWriter owner, StringBuffer outBuffer, CodePlaceWriter locationMarkers, List allOutputMarkers) {
		this.generator = owner;
		this.buffer = outBuffer;
		this.locations = locationMarkers;
		this.markerList = allOutputMarkers;
		this.delegate = null;
		this.markers = new ArrayList<ISourceMarker>();
	}

	/**
	 * Appends the non-excluded elements as typed parameter declarations ("Type name"),
	 * separated by commas, with optional commas before and after.
	 */
	<T extends IAgentInstanceContext> void appendTypedParameters( List<? extends ITypedElement> typedElemList, boolean bCommaBefore, boolean bCommaAfter, T forClass, IGenericParamHolder<T> generics) {
		// work out how many non-excluded parameters there are
		int internNumStuff = 0;
		for (ITypedElement param : typedElemList) {
			if (!ModelCodegenUtils.isExcludedFromBuild(param)) {
				internNumStuff+=1;
			}
		}

		// A leading comma is written only if something follows it, either a name or the trailing
		// comma. An empty list with both flags set writes a single ", " rather than two.
		if (bCommaBefore && (internNumStuff > 0 || bCommaAfter)) {
			buffer.append(", ");
		}

		// commaInd counts only written elements, so excluded ones never produce a comma. Worked
		// example: a, b and c with b excluded, bCommaBefore true and bCommaAfter false give ", int
		// a, double c".
		int commaInd = 1;
		// cycle from first to last
		for (ITypedElement param : typedElemList) {
			if (!ModelCodegenUtils.isExcludedFromBuild(param)) {
				String generatedTypeName = generics.substituteGenericForType(ModelUtilities.getGeneratedType(param), forClass);
				buffer.append(generatedTypeName);
				buffer.append(" ");
				buffer.append(param.getName());
				/* never need a comma after the last one */
				if (commaInd < internNumStuff || bCommaAfter) {
					buffer.append(", ");
				}
				commaInd+=1;
			}
		}
	}

	/**
	 * Same as appendTypedParameters, but keeping parameter types in their original
	 * input form.
	 */
	void appendTypedParametersWithoutGenerics( List<? extends ITypedElement> params, boolean bCommaBefore, boolean bCommaAfter) {
		// The raw cast lets the empty holder stand in for any element type. Passing null as
		// forClass is valid only together with this holder.
		appendTypedParameters(params, bCommaBefore, bCommaAfter, null, (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE);
	}

	/**
	 * Same as appendTypedParametersWithoutGenerics, but drop types (just names).
	 */
	void appendParameterNames( List<? extends ITypedElement> params, boolean bCommaBefore, boolean bCommaAfter) {
		// work out how many non-excluded parameters there are
		int paramCount = 0;
		for (ITypedElement param : params) {
			if (!ModelCodegenUtils.isExcludedFromBuild(param)) {
				paramCount+=1;
			}
		}
		if (bCommaBefore && (paramCount > 0 || bCommaAfter)) {
			buffer.append(", ");
		}
		int index = 1;
		for (ITypedElement param : params) {
			if (!ModelCodegenUtils.isExcludedFromBuild(param)) {
            	buffer.append(param.getName());
            	if (index < paramCount || bCommaAfter) {
            		buffer.append(", ");
            	}
            	++index;
			}
    	}
	}

	/**
	 * Appends the names of the elements that are not excluded from build, separated by commas.
	 */
	void appendElementNames( Iterable<? extends AbstractModelElement> elements, boolean bCommaBefore, boolean bCommaAfter) {
		int paramCount = 0;
		for (AbstractModelElement e : elements) {
			// This uses isExcludedFromBuild, not the isExcludedObject test of the two parameter
			// helpers, so the same list can give different names here.
			if (!ModelCodegenUtils.isExcludedFromBuild(e)) {
				paramCount+=1;
			}
		}
		if (bCommaBefore && (paramCount > 0 || bCommaAfter)) {
			buffer.append(", ");
		}
		int index = 1;
		for (AbstractModelElement p : elements) {
			if (!ModelCodegenUtils.isExcludedFromBuild(p)) {
            	buffer.append(p.getName());
            	if (index < paramCount || bCommaAfter) {
            		buffer.append(", ");
            	}
            	++index;
			}
    	}
	}

	/**
	 * Emits a setter call for a dynamic property, if it has code.
	 */
	void appendPropertySetter( AbstractModelElement element, String code, String mutatorName, String propName, boolean srcShape) {
		// A null code writes nothing at all, not even the statement marker.
		if (code != null) {
			locations.markBlockUsed();
			buffer.append(generator.linePrefix);
			if (srcShape) buffer.append("shape.");
			buffer.append("set");
			buffer.append(mutatorName);
			buffer.append("(");
			// A null propName writes the call with no location marker. That is how literal values
			// that are not user code are emitted.
			if (propName != null) {
				locations.beginPlace(element, propName);
			}
			buffer.append(generator.valuePrefix);
			buffer.append(code);
			// The trailing space is written before endExpression, so it falls inside the mapped
			// range, as in every other helper here.
			buffer.append(" ");
			if (propName != null) {
				locations.endPlace();
			}
			buffer.append(generator.callSuffix);
		}
	}

	/**
	 * Emits the range code for some numeric input control, if it has a minimum or maximum value.
	 */
	<T extends AbstractModelElement & INumericRangeControl> void appendRangeControlCode( T element, boolean srcShape) {
		// Range code is written only if at least one bound is set. A missing bound reads the
		// control's current getMin() or getMax(), so setting one bound keeps the other.
		if (element.getMinValue() != null || element.getMaxValue() != null) {
			locations.markBlockUsed();
			buffer.append(generator.rangeBlockStart);

			// getMin
			buffer.append(generator.rangeMethodPrefix);
			buffer.append("@MireMexInternalCodegenAPI");
			buffer.append(generator.minValueBlock);
			if (element.getMinValue() != null) {
				locations.beginPlace(element, "Minimum Value");
				buffer.append(generator.minValuePrefix);
				buffer.append(element.getMinValue());
				buffer.append(" ");
				locations.endPlace();
				buffer.append(";");
			}
			else {
				buffer.append(srcShape ? "shape." : "");
				buffer.append("getMin();");
			}

			// getMax
			buffer.append(generator.maxValueBlock);
			buffer.append("@MireMexInternalCodegenAPI");
			buffer.append(generator.maxValueLine);
			if (element.getMaxValue() != null) {
				locations.beginPlace(element, "Maximum Value");
				buffer.append(generator.maxValuePrefix);
				buffer.append(element.getMaxValue());
				buffer.append(" ");
				locations.endPlace();
				buffer.append(";");
			}
			else {
				buffer.append(srcShape ? "shape." : "");
				buffer.append("getMax();");
			}

			buffer.append(generator.rangeBlockEnd);

			// apply the range
			buffer.append(srcShape ? "shape." : "");
			buffer.append(generator.rangeLineEnd);
		}
	}

	/**
	 * Emits a setter call with the property code or, if it has none, the given default code.
	 */
	void appendOptionalPropertySetter( AbstractModelElement element, String code, String altCode, String mutatorName, String propName, boolean srcShape) {
		if (code != null || altCode != null) {
			locations.markBlockUsed();
			buffer.append(generator.optionalLinePrefix);
			if (srcShape) buffer.append("shape.");
			buffer.append("set");
			buffer.append(mutatorName);
			buffer.append("(");
			// Only the user's code gets a location marker. The altCode fallback is written
			// unmarked.
			if (propName != null && code != null) {
				locations.beginPlace(element, propName);
			}
			buffer.append(generator.optionalValuePrefix);
			buffer.append(code != null ? code : altCode);
			buffer.append(" ");
			if (propName != null && code != null) {
				locations.endPlace();
			}
			buffer.append(generator.optionalCallSuffix);
		}
	}

	/** Appends the code generated by a child generator and shifts its markers to this buffer's offsets. */
	void appendEmbeddedObjectCall( AbstractContainerElement containerElement, IGenericParamHolder<EmbeddedObject> generics, AbstractGraphicalElement refShape, String funcName, boolean isThisObject, boolean hasReturnValue, String shapeSuffix) {
		// The delegate is created once and reused. sharedFlag and owner are copied from the
		// generator only at that moment, so later changes to the generator are not seen by it.
		if (delegate == null) {
			delegate = ChildCodeWriter.create(generator.config);
			delegate.sharedFlag = generator.sharedFlag;
			delegate.setOwner(generator.owner);
		}
		// Both values must be read before the delegate appends to markerList and before its output
		// enters the buffer. The delegate records marker positions relative to its own output, so
		// only the markers added by this call are shifted, by the buffer length at the point where
		// that output starts.
		final int oldMarkerCount = markerList.size();
		final int offset = buffer.length();
		buffer.append(delegate.generate(containerElement, generics, refShape, markerList, funcName, isThisObject, hasReturnValue, shapeSuffix));
		ModelCodegenUtils.shiftMarkerPositions(markerList, oldMarkerCount, offset);
	}

	/**
	 * Appends the visibility code and the dynamic property setters of a shape.
	 */
	void appendVisibilityAndShapeCode(AbstractGraphicalElement xmlObject, boolean assignToShape) {
		// visibility
		if (xmlObject instanceof IVisibleCode && ((IVisibleCode)xmlObject).getVisibleCode() != null) {
			locations.markBlockUsed();
			buffer.append(generator.visibleLinePrefix);

			// replicated embedded object presentations call their generated visibility method
			if (xmlObject instanceof EmbeddedObjectPresentation && ModelUtilities.isReplicated((EmbeddedObjectPresentation)xmlObject)) {
				// Replicated presentations call their generated _<name>_Visible() method instead
				// of inlining the condition. That call carries no location marker.
				buffer.append("_");
				buffer.append(xmlObject.getName());
				buffer.append("_Visible();");
			}
			else {
				// visibility condition
				locations.beginPlace(xmlObject, "Visible Code");
				buffer.append(generator.visibleValuePrefix);
				buffer.append(((IVisibleCode)xmlObject).getVisibleCode());
				buffer.append(" ");
				locations.endPlace();
				buffer.append(generator.visibleSuffix);
			}
			buffer.append(generator.visibleClosePrefix);
			if (assignToShape) buffer.append("shape.");
			buffer.append(generator.visibleBlockEnd);
		}

		// Only the first matching branch runs. A type that matches more than one branch gets only
		// that branch's setters, so the order of these checks decides the output.
		if (xmlObject instanceof Arc) {
			Arc arc = (Arc) xmlObject;
			appendPropertySetter(arc, arc.getXCode(),  "X",  "x Code", assignToShape);
			appendPropertySetter(arc, arc.getYCode(),  "Y",  "y Code", assignToShape);
			appendPropertySetter(arc, arc.getZCode(),  "Z",  "z Code", assignToShape);
			appendPropertySetter(arc, arc.getZHeightCode(), "ZHeight", "z Height Code", assignToShape);
			appendPropertySetter(arc, arc.getDZCode(), "Dz", "dZ Code", assignToShape);
			appendPropertySetter(arc, arc.getScaleXCode(),     "ScaleX",   "X Scale Code",     assignToShape);
			appendPropertySetter(arc, arc.getScaleYCode(),     "ScaleY",   "Y Scale Code",     assignToShape);
			appendPropertySetter(arc, arc.getScaleZCode(),     "ScaleZ",   "Z Scale Code",     assignToShape);
			appendPropertySetter(arc, arc.getRotationCode(),   "Rotation", "Rotation Code",    assignToShape);
			appendPropertySetter(arc, arc.getLineColorCode(),  "LineColor",  "Line Color Code", assignToShape);
			appendPropertySetter(arc, arc.getFillColorCode(),  "FillColor",  "Fill Color Code", assignToShape);
			// A circle uses only the X radius code, passed to setRadius. Any Y radius code is
			// ignored.
			if (arc.isCircle()) {
				appendPropertySetter(arc, arc.getRadiusXCode(), "Radius", "Radius X Code", assignToShape);
			} else {
				appendPropertySetter(arc, arc.getRadiusXCode(), "RadiusX", "Radius X Code", assignToShape);
				appendPropertySetter(arc, arc.getRadiusYCode(), "RadiusY", "Radius Y Code", assignToShape);
			}
			appendPropertySetter(arc, arc.getStartAngleCode(),   "AngleStart", "Start Angle Code",                     assignToShape);
			appendPropertySetter(arc, arc.getAngleCode(),      "Angle",             "Angle Code",                          assignToShape);
			appendPropertySetter(arc, arc.getLineWidthCode(),  "LineWidth",     "Line Width Code",                     assignToShape);
			appendPropertySetter(arc, arc.getLineStyleCode(),  "LineStyle",     "Line Style Code",                     assignToShape);
		} else if (xmlObject instanceof Image) {
			Image imgShape = (Image)xmlObject;
			appendPropertySetter(imgShape, imgShape.getXCode(),      "X",        "x Code",        assignToShape);
			appendPropertySetter(imgShape, imgShape.getYCode(),      "Y",        "y Code",        assignToShape);
			appendPropertySetter(imgShape, imgShape.getZCode(),      "Z",        "z Code",        assignToShape);
			appendPropertySetter(imgShape, imgShape.getWidthCode(),  "Width",    "Width Code",    assignToShape);
			appendPropertySetter(imgShape, imgShape.getHeightCode(), "Height",   "Height Code",    assignToShape);

			appendPropertySetter(imgShape, imgShape.getScaleXCode(),          "ScaleX",    "X Scale Code",   assignToShape);
			appendPropertySetter(imgShape, imgShape.getScaleYCode(),          "ScaleY",    "Y Scale Code",   assignToShape);
			appendPropertySetter(imgShape, imgShape.getRotationCode(),        "Rotation",  "Rotation Code",  assignToShape);
			appendPropertySetter(imgShape, imgShape.getImageIndexExpression(), "Index",     "Image Index Code",  assignToShape);
		} else if (xmlObject instanceof Object3D) {
			Object3D orc = (Object3D)xmlObject;
			appendPropertySetter(orc, orc.getXCode(),  "X",  "x Code", assignToShape);
			appendPropertySetter(orc, orc.getYCode(),  "Y",  "y Code", assignToShape);
			appendPropertySetter(orc, orc.getZCode(),  "Z",  "z Code", assignToShape);
			appendPropertySetter(orc, orc.getScaleCode(), "Scale", "Scale Code", assignToShape);
			appendPropertySetter(orc, orc.getRotationCode(), "Rotation", "Rotation Code", assignToShape);
		} else if (xmlObject instanceof CADDrawing) {
			CADDrawing cad = (CADDrawing) xmlObject;
			appendPropertySetter(cad, cad.getXCode(),     "X",      "x Code",   assignToShape);
			appendPropertySetter(cad, cad.getYCode(),     "Y",      "y Code",   assignToShape);
			appendPropertySetter(cad, cad.getWidthCode(),  "Width",  "Width Code",  assignToShape);
			appendPropertySetter(cad, cad.getHeightCode(), "Height", "Height Code", assignToShape);
			appendPropertySetter(cad, cad.getScaleXCode(),  "ScaleX", "X Scale Code",   assignToShape);
			appendPropertySetter(cad, cad.getScaleYCode(),  "ScaleY", "Y Scale Code",   assignToShape);
		} else if (xmlObject instanceof Oval) {
			Oval oval = (Oval)xmlObject;
			appendPropertySetter(oval, oval.getXCode(),     "X",      "x Code",   assignToShape);
			appendPropertySetter(oval, oval.getYCode(),     "Y",      "y Code",   assignToShape);
			appendPropertySetter(oval, oval.getZCode(),     "Z",      "z Code",   assignToShape);
			appendPropertySetter(oval, oval.getRotationCode(),     "Rotation",      "Rotation Code",   assignToShape);
			appendPropertySetter(oval, oval.getLineColorCode(),      "LineColor",      "Line Color Code",   assignToShape);
			appendPropertySetter(oval, oval.getFillColorCode(),      "FillColor",      "Fill Color Code",   assignToShape);
			if (oval.isCircle()) {
				appendPropertySetter(oval, oval.getRadiusXCode(),     "Radius",      "Radius X Code",   assignToShape);
			} else {
				appendPropertySetter(oval, oval.getRadiusXCode(),     "RadiusX",      "Radius X Code",   assignToShape);
				appendPropertySetter(oval, oval.getRadiusYCode(),     "RadiusY",      "Radius Y Code",   assignToShape);
			}
			appendPropertySetter(oval, oval.getZHeightCode(),     "ZHeight",      "z Height Code",   assignToShape);
			appendPropertySetter(oval, oval.getScaleXCode(),     "ScaleX",      "X Scale Code",   assignToShape);
			appendPropertySetter(oval, oval.getScaleYCode(),     "ScaleY",      "Y Scale Code",   assignToShape);
			appendPropertySetter(oval, oval.getScaleZCode(),     "ScaleZ",      "Z Scale Code",   assignToShape);
			appendPropertySetter(oval, oval.getLineWidthCode(),      "LineWidth",      "Line Width Code",   assignToShape);
			appendPropertySetter(oval, oval.getLineStyleCode(),      "LineStyle",      "Line Style Code",   assignToShape);
		} else if (xmlObject instanceof RoundRectangle) {
			RoundRectangle rrc = (RoundRectangle) xmlObject;
        	appendPropertySetter(rrc, rrc.getXCode(),     "X",       "x Code",   assignToShape);
        	appendPropertySetter(rrc, rrc.getYCode(),     "Y",       "y Code",   assignToShape);
        	appendPropertySetter(rrc, rrc.getWidthCode(),  "Width",  "Width Code", assignToShape);
        	appendPropertySetter(rrc, rrc.getHeightCode(), "Height", "Height Code", assignToShape);
        	appendPropertySetter(rrc, rrc.getScaleXCode(),   "ScaleX",       "X Scale Code",   assignToShape);
        	appendPropertySetter(rrc, rrc.getScaleYCode(),   "ScaleY",       "Y Scale Code",   assignToShape);
        	appendPropertySetter(rrc, rrc.getRadiusCode(), "Radius", "Radius Code", assignToShape);
        	appendPropertySetter(rrc, rrc.getRotationCode(), "Rotation", "Rotation Code", assignToShape);
			appendPropertySetter(rrc, rrc.getLineColorCode(),  "LineColor",  "Line Color Code", assignToShape);
			appendPropertySetter(rrc, rrc.getFillColorCode(),  "FillColor",  "Fill Color Code", assignToShape);
			appendPropertySetter(rrc, rrc.getLineWidthCode(),  "LineWidth",  "Line Width Code", assignToShape);
			appendPropertySetter(rrc, rrc.getLineStyleCode(),  "LineStyle",  "Line Style Code", assignToShape);
		} else if (xmlObject instanceof Rectangle) {
			Rectangle rect = (Rectangle) xmlObject;
        	appendPropertySetter(rect, rect.getXCode(),     "X",       "x Code",   assignToShape);
        	appendPropertySetter(rect, rect.getYCode(),     "Y",       "y Code",   assignToShape);
        	appendPropertySetter(rect, rect.getZCode(),     "Z",       "z Code",   assignToShape);
        	appendPropertySetter(rect, rect.getWidthCode(),  "Width",  "Width Code", assignToShape);
        	appendPropertySetter(rect, rect.getHeightCode(), "Height", "Height Code", assignToShape);
        	appendPropertySetter(rect, rect.getZHeightCode(), "ZHeight", "z Height Code", assignToShape);
        	appendPropertySetter(rect, rect.getScaleXCode(),   "ScaleX",       "X Scale Code",   assignToShape);
        	appendPropertySetter(rect, rect.getScaleYCode(),   "ScaleY",       "Y Scale Code",   assignToShape);
        	appendPropertySetter(rect, rect.getScaleZCode(),   "ScaleZ",       "Z Scale Code",   assignToShape);
        	appendPropertySetter(rect, rect.getRotationCode(), "Rotation", "Rotation Code", assignToShape);
			appendPropertySetter(rect, rect.getLineColorCode(),  "LineColor",  "Line Color Code", assignToShape);
			appendPropertySetter(rect, rect.getFillColorCode(),  "FillColor",  "Fill Color Code", assignToShape);
			appendPropertySetter(rect, rect.getLineWidthCode(),  "LineWidth",  "Line Width Code", assignToShape);
			appendPropertySetter(rect, rect.getLineStyleCode(),  "LineStyle",  "Line Style Code", assignToShape);
		} else if (xmlObject instanceof Text) {
			Text txt = (Text) xmlObject;
        	appendPropertySetter(txt, txt.getXCode(),         "X",         "x Code",          assignToShape);
        	appendPropertySetter(txt, txt.getYCode(),         "Y",         "y Code",          assignToShape);
        	appendPropertySetter(txt, txt.getZCode(),         "Z",         "z Code",          assignToShape);
			appendPropertySetter(txt, txt.getScaleXCode(),    "ScaleX",    "X Scale Code",    assignToShape);
			appendPropertySetter(txt, txt.getScaleYCode(),    "ScaleY",    "Y Scale Code",    assignToShape);
			appendPropertySetter(txt, txt.getRotationCode(),  "Rotation",  "Rotation Code",   assignToShape);
			appendPropertySetter(txt, txt.getColorCode(),     "Color",     "Color Code",      assignToShape);
            appendPropertySetter(txt, txt.getTextCode(),      "Text",      "Text Code",       assignToShape);
            appendPropertySetter(txt, txt.getFontCode(),      "Font",      "Font Code",       assignToShape);
            appendPropertySetter(txt, txt.getAlignmentCode(), "Alignment", "Alignment Code",  assignToShape);
        } else if (xmlObject instanceof Line) {
			Line ln = (Line)xmlObject;
        	appendPropertySetter(ln, ln.getXCode(),  "X",  "x Code", assignToShape);
        	appendPropertySetter(ln, ln.getYCode(),  "Y",  "y Code", assignToShape);
        	appendPropertySetter(ln, ln.getZCode(),  "Z",  "z Code", assignToShape);
        	appendPropertySetter(ln, ln.getDXCode(), "Dx", "dX Code", assignToShape);
        	appendPropertySetter(ln, ln.getDYCode(), "Dy", "dY Code", assignToShape);
        	appendPropertySetter(ln, ln.getDZCode(), "Dz", "dZ Code", assignToShape);
        	appendPropertySetter(ln, ln.getZHeightCode(), "ZHeight", "z Height Code", assignToShape);
        	appendPropertySetter(ln, ln.getScaleXCode(),   "ScaleX",       "X Scale Code",   assignToShape);
        	appendPropertySetter(ln, ln.getScaleYCode(),   "ScaleY",       "Y Scale Code",   assignToShape);
        	appendPropertySetter(ln, ln.getScaleZCode(),   "ScaleZ",       "Z Scale Code",   assignToShape);
        	appendPropertySetter(ln, ln.getRotationCode(), "Rotation",  "Rotation Code",   assignToShape);
        	appendPropertySetter(ln, ln.getLineColorCode(), "Color",    "Line Color Code", assignToShape);
			appendPropertySetter(ln, ln.getLineWidthCode(),  "LineWidth",  "Line Width Code", assignToShape);
			appendPropertySetter(ln, ln.getLineStyleCode(),  "LineStyle",  "Line Style Code", assignToShape);
        } else if (xmlObject instanceof Polyline) {
			Polyline pl = (Polyline)xmlObject;
        	appendPropertySetter(pl, pl.getXCode(),  "X",  "x Code", assignToShape);
        	appendPropertySetter(pl, pl.getYCode(),  "Y",  "y Code", assignToShape);
        	appendPropertySetter(pl, pl.getZCode(),  "Z",  "z Code", assignToShape);
        	appendPropertySetter(pl, pl.getZHeightCode(), "ZHeight", "z Height Code", assignToShape);
        	appendPropertySetter(pl, pl.getScaleXCode(),   "ScaleX",       "X Scale Code",   assignToShape);
        	appendPropertySetter(pl, pl.getScaleYCode(),   "ScaleY",       "Y Scale Code",   assignToShape);
        	appendPropertySetter(pl, pl.getScaleZCode(),   "ScaleZ",       "Z Scale Code",   assignToShape);
        	appendPropertySetter(pl, pl.getRotationCode(), "Rotation",   "Rotation Code",   assignToShape);
        	appendPropertySetter(pl, pl.getLineColorCode(), "LineColor","Line Color Code", assignToShape);
        	appendPropertySetter(pl, pl.getFillColorCode(), "FillColor","Fill Color Code", assignToShape);
			appendPropertySetter(pl, pl.getLineWidthCode(),  "LineWidth",  "Line Width Code", assignToShape);
			appendPropertySetter(pl, pl.getLineStyleCode(),  "LineStyle",  "Line Style Code", assignToShape);

			// points
			appendPropertySetter(pl, pl.getPointsCode(), "NPoints", "Points Code", assignToShape);

			// dX
			if (pl.getDXCode() != null) {
				// The per-point dX, dY and dZ setters take indexPt from the block that the
				// generator's prefix and method name open around them. "shape." is needed both
				// before the method name and before the setter call.
				locations.markBlockUsed();
				buffer.append(generator.dxLinePrefix);
				if (assignToShape) buffer.append("shape.");
				buffer.append(generator.dxMethodName);
				if (assignToShape) buffer.append("shape.");
				buffer.append("setPointDx( indexPt, ");
				locations.beginPlace(pl, "dX Code");
				buffer.append(generator.dxValuePrefix);
				buffer.append(pl.getDXCode());
				buffer.append(" ");
				locations.endPlace();
				buffer.append(generator.dxSuffix);
			}

			// dY
			if (pl.getDYCode() != null) {
				locations.markBlockUsed();
				buffer.append(generator.dyLinePrefix);
				if (assignToShape) buffer.append("shape.");
				buffer.append(generator.dyMethodName);
				if (assignToShape) buffer.append("shape.");
				buffer.append("setPointDy( indexPt, ");
				locations.beginPlace(pl, "dY Code");
				buffer.append(generator.dyValuePrefix);
				buffer.append(pl.getDYCode());
				buffer.append(" ");
				locations.endPlace();
				buffer.append(generator.dySuffix);
			}

			// dZ
			if (pl.getDZCode() != null) {
				locations.markBlockUsed();
				buffer.append(generator.dzLinePrefix);
				if (assignToShape) buffer.append("shape.");
				buffer.append(generator.dzMethodName);
				if (assignToShape) buffer.append("shape.");
				buffer.append("setPointDz( indexPt, ");
				locations.beginPlace(pl, "dZ Code");
				buffer.append(generator.dzValuePrefix);
				buffer.append(pl.getDZCode());
				buffer.append(" ");
				locations.endPlace();
				buffer.append(generator.dzSuffix);
			}
		} else if (xmlObject instanceof Group) {
			Group grp = (Group) xmlObject;
			appendPropertySetter(grp, grp.getXCode(),  "X",  "x Code", assignToShape);
			appendPropertySetter(grp, grp.getYCode(),  "Y",  "y Code", assignToShape);
			appendPropertySetter(grp, grp.getZCode(),  "Z",  "z Code", assignToShape);
        	appendPropertySetter(grp, grp.getScaleXCode(),   "ScaleX",       "X Scale Code",   assignToShape);
        	appendPropertySetter(grp, grp.getScaleYCode(),   "ScaleY",       "Y Scale Code",   assignToShape);
        	appendPropertySetter(grp, grp.getScaleZCode(),   "ScaleZ",       "Z Scale Code",   assignToShape);
        	appendPropertySetter(grp, grp.getRotationYCode(),   "RotationY",   "Rotation Y Code",   assignToShape);
        	appendPropertySetter(grp, grp.getRotationXCode(),   "RotationX",   "Rotation X Code",   assignToShape);
        	// The plain rotation code is passed to setRotationZ. The mutator name is what the
        	// generated code calls, while the property name only labels the location marker, and
        	// the two may differ.
        	appendPropertySetter(grp, grp.getRotationCode(),   "RotationZ",   "Rotation Code",   assignToShape);
		} else if (xmlObject instanceof EmbeddedObjectPresentation) {
			EmbeddedObjectPresentation eop = (EmbeddedObjectPresentation) xmlObject;
			appendPropertySetter(eop, eop.getXCode(),  "X",  "x Code", assignToShape);
			appendPropertySetter(eop, eop.getYCode(),  "Y",  "y Code", assignToShape);
			appendPropertySetter(eop, eop.getZCode(),  "Z",  "z Code", assignToShape);
			// When the scale is defined explicitly, every axis gets a setter. An axis without code
			// falls back to 1.
			if (eop.getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY) {
				appendOptionalPropertySetter(eop, eop.getScaleXCode(), "1", "ScaleX", "X Scale Code",   assignToShape);
				appendOptionalPropertySetter(eop, eop.getScaleYCode(), "1", "ScaleY", "Y Scale Code",   assignToShape);
				appendOptionalPropertySetter(eop, eop.getScaleZCode(), "1", "ScaleZ", "Z Scale Code",   assignToShape);
			}
        	appendPropertySetter(eop, eop.getRotationCode(),   "Rotation",   "Rotation Code",   assignToShape);
		} else if (xmlObject instanceof Camera3D) {
			final Camera3D cam = (Camera3D) xmlObject;
			appendPropertySetter(cam, cam.getXCode(),         "X",         "x Code",          assignToShape);
			appendPropertySetter(cam, cam.getYCode(),         "Y",         "y Code",          assignToShape);
			appendPropertySetter(cam, cam.getZCode(),         "Z",         "z Code",          assignToShape);
			appendPropertySetter(cam, cam.getRotationXCode(), "RotationX", "Rotation X Code", assignToShape);
			appendPropertySetter(cam, cam.getRotationZCode(), "RotationZ", "Rotation Z Code", assignToShape);
		} else if (xmlObject instanceof Light3D) {
			final Light3D light = (Light3D) xmlObject;
			appendPropertySetter(light, light.getEnabledCode(), "Enabled", "Enabled Code", assignToShape);
			// Position setters are written only for point and spot lights, and angle setters only
			// for directional and spot lights. A spot light gets both, and any other type gets
			// only Enabled.
			switch (light.getLightType()) {
				case point:
				case spot: {
				appendPropertySetter(light, light.getXCode(), "X", "x Code", assignToShape);
				appendPropertySetter(light, light.getYCode(), "Y", "y Code", assignToShape);
				appendPropertySetter(light, light.getZCode(), "Z", "z Code", assignToShape);
				break;
			}}
			switch (light.getLightType()) {
				case directional:
				case spot: {
				appendPropertySetter(light, light.getAngleXCode(), "AngleX", "Angle X Code", assignToShape);
				appendPropertySetter(light, light.getAngleZCode(), "AngleZ", "Angle Z Code", assignToShape);
				break;
			}}

		} else if (xmlObject instanceof Button) {
        	Button btn = (Button)xmlObject;
			appendPropertySetter(btn, btn.getEnableExpression(),  "Enabled",       "Enable Expression", assignToShape);
			appendPropertySetter(btn, btn.getXCode(),             "X",             "x Code",            assignToShape);
			appendPropertySetter(btn, btn.getYCode(),             "Y",             "y Code",            assignToShape);
			appendPropertySetter(btn, btn.getWidthCode(),         "Width",         "Width Code",        assignToShape);
			appendPropertySetter(btn, btn.getHeightCode(),        "Height",        "Height Code",       assignToShape);
			appendPropertySetter(btn, btn.getTextColorCode(),     "TextColor",     "Text Color Code",   assignToShape);
			appendPropertySetter(btn, btn.getFontCode(),          "Font",          "Font Code",         assignToShape);
			appendPropertySetter(btn, btn.getLabelCode(),         "Text",         "Label Code",        assignToShape);
		} else if (xmlObject instanceof CheckBox) {
        	CheckBox btn = (CheckBox) xmlObject;
			appendPropertySetter(btn, btn.getEnableExpression(),  "Enabled",       "Enable Expression", assignToShape);
			appendPropertySetter(btn, btn.getXCode(),             "X",             "x Code",            assignToShape);
			appendPropertySetter(btn, btn.getYCode(),             "Y",             "y Code",            assignToShape);
			appendPropertySetter(btn, btn.getWidthCode(),         "Width",         "Width Code",        assignToShape);
			appendPropertySetter(btn, btn.getHeightCode(),        "Height",        "Height Code",       assignToShape);
			appendPropertySetter(btn, btn.getTextColorCode(),     "TextColor",     "Text Color Code",   assignToShape);
			appendPropertySetter(btn, btn.getFontCode(),          "Font",          "Font Code",         assignToShape);
			appendPropertySetter(btn, btn.getLabelCode(),         "Text",          "Label Code",        assignToShape);
		} else if (xmlObject instanceof EditBox) {
        	EditBox eb = (EditBox)xmlObject;
			appendPropertySetter(eb, eb.getEnableExpression(),  "Enabled",  "Enable Expression", assignToShape);
			appendPropertySetter(eb, eb.getXCode(),             "X",        "x Code",            assignToShape);
			appendPropertySetter(eb, eb.getYCode(),             "Y",        "y Code",            assignToShape);
			appendPropertySetter(eb, eb.getWidthCode(),         "Width",    "Width Code",        assignToShape);
			appendPropertySetter(eb, eb.getHeightCode(),        "Height",   "Height Code",       assignToShape);
			appendPropertySetter(eb, eb.getFillColorCode(),     "FillColor","Fill Color Code",   assignToShape);
			appendPropertySetter(eb, eb.getTextColorCode(),     "TextColor","Text Color Code",   assignToShape);
			appendPropertySetter(eb, eb.getFontCode(),         "Font",     "Font Code",         assignToShape);
			String valType = ModelCodegenUtils.getControlValueType((IVariableLinkable) eb);
			// Only int or double edit boxes get range code. Text edit boxes have no numeric
			// bounds.
			if ("ShapeControl.TYPE_INT".equals(valType) || "ShapeControl.TYPE_DOUBLE".equals(valType)) {
				appendRangeControlCode(eb, assignToShape);
			}
		} else if (xmlObject instanceof RadioButtons) {
        	RadioButtons rb = (RadioButtons)xmlObject;
			appendPropertySetter(rb, rb.getEnableExpression(),  "Enabled",  "Enable Expression", assignToShape);
			appendPropertySetter(rb, rb.getXCode(),             "X",        "x Code",            assignToShape);
			appendPropertySetter(rb, rb.getYCode(),             "Y",        "y Code",            assignToShape);
			appendPropertySetter(rb, rb.getWidthCode(),         "Width",    "Width Code",        assignToShape);
			appendPropertySetter(rb, rb.getHeightCode(),        "Height",   "Height Code",       assignToShape);
			appendPropertySetter(rb, rb.getTextColorCode(),     "TextColor","Text Color Code",   assignToShape);
			appendPropertySetter(rb, rb.getFontCode(),         "Font",     "Font Code",         assignToShape);
		} else if (xmlObject instanceof ComboBox) {
        	ComboBox cb = (ComboBox)xmlObject;
			appendPropertySetter(cb, cb.getEnableExpression(),  "Enabled",  "Enable Expression", assignToShape);
			appendPropertySetter(cb, cb.getXCode(),             "X",        "x Code",            assignToShape);
			appendPropertySetter(cb, cb.getYCode(),             "Y",        "y Code",            assignToShape);
			appendPropertySetter(cb, cb.getWidthCode(),         "Width",    "Width Code",        assignToShape);
			appendPropertySetter(cb, cb.getHeightCode(),        "Height",   "Height Code",       assignToShape);
			appendPropertySetter(cb, cb.getFillColorCode(),     "FillColor","Fill Color Code",   assignToShape);
			appendPropertySetter(cb, cb.getTextColorCode(),     "TextColor","Text Color Code",   assignToShape);
		} else if (xmlObject instanceof ListBox) {
        	ListBox lb = (ListBox)xmlObject;
			appendPropertySetter(lb,  lb.getEnableExpression(),  "Enabled",  "Enable Expression", assignToShape);
			appendPropertySetter(lb,  lb.getXCode(),             "X",        "x Code",            assignToShape);
			appendPropertySetter(lb,  lb.getYCode(),             "Y",        "y Code",            assignToShape);
			appendPropertySetter(lb,  lb.getWidthCode(),         "Width",    "Width Code",        assignToShape);
			appendPropertySetter(lb,  lb.getHeightCode(),        "Height",   "Height Code",       assignToShape);
			appendPropertySetter(lb,  lb.getFillColorCode(),     "FillColor","Fill Color Code",   assignToShape);
			appendPropertySetter(lb,  lb.getTextColorCode(),     "TextColor","Text Color Code",   assignToShape);
		} else if (xmlObject instanceof FileChooser) {
        	FileChooser btn = (FileChooser)xmlObject;
			appendPropertySetter(btn, btn.getEnableExpression(),  "Enabled",  "Enable Expression", assignToShape);
			appendPropertySetter(btn, btn.getXCode(),             "X",        "x Code",            assignToShape);
			appendPropertySetter(btn, btn.getYCode(),             "Y",        "y Code",            assignToShape);
			appendPropertySetter(btn, btn.getWidthCode(),         "Width",    "Width Code",        assignToShape);
			appendPropertySetter(btn, btn.getHeightCode(),        "Height",   "Height Code",       assignToShape);
			appendPropertySetter(btn, btn.getFillColorCode(),     "FillColor","Fill Color Code",   assignToShape);
			appendPropertySetter(btn, btn.getTextColorCode(),     "TextColor","Text Color Code",   assignToShape);
		} else if (xmlObject instanceof Slider) {
        	Slider sc = (Slider)xmlObject;
			appendPropertySetter(sc,  sc.getEnableExpression(),  "Enabled",       "Enable Expression",  assignToShape);
			appendPropertySetter(sc,  sc.getXCode(),             "X",             "x Code",             assignToShape);
			appendPropertySetter(sc,  sc.getYCode(),             "Y",             "y Code",             assignToShape);
			appendPropertySetter(sc,  sc.getWidthCode(),         "Width",         "Width Code",         assignToShape);
			appendPropertySetter(sc,  sc.getHeightCode(),        "Height",        "Height Code",        assignToShape);
			appendRangeControlCode(sc, assignToShape);
		} else if (xmlObject instanceof ProgressBar) {
        	ProgressBar pb = (ProgressBar)xmlObject;
			appendPropertySetter(pb, pb.getEnableExpression(),      "Enabled",          "Enable Expression",           assignToShape);
			appendPropertySetter(pb, pb.getXCode(),                 "X",                "x Code",                      assignToShape);
			appendPropertySetter(pb, pb.getYCode(),                 "Y",                "y Code",                      assignToShape);
			appendPropertySetter(pb, pb.getWidthCode(),             "Width",            "Width Code",                  assignToShape);
			appendPropertySetter(pb, pb.getHeightCode(),            "Height",           "Height Code",                 assignToShape);
			// The range code is written before the Value setter, which keeps the output order of
			// this branch.
			appendRangeControlCode(pb, assignToShape);
			appendPropertySetter(pb, pb.getValueCode(),             "Value",            "Value Code",                  assignToShape);
			// With the progress string shown but no code for it, nothing is written and the
			// control keeps its own string.
			if (pb.isShowProgressString()) {
				if (pb.getProgressStringCode() != null) {
					// the progress string setter is wrapped in a block that reads getPercent()
					buffer.append(generator.progressGuardPrefix);
					if (assignToShape) buffer.append("shape.");
					buffer.append(generator.progressMethodName);
					if (assignToShape) buffer.append("shape.");
					buffer.append("getPercent();");
					appendPropertySetter(pb, pb.getProgressStringCode(), "ProgressString", "Progress String Code", assignToShape);
					buffer.append(generator.progressGuardSuffix);
				}
			}
			else {
				// "null" is literal code, passed with no property name so it gets no location
				// marker.
				appendPropertySetter(pb, "null", "ProgressString", null, assignToShape);
			}
			appendPropertySetter(pb, pb.getDeterminateCode(),       "Determinate",      "Determinate Code",            assignToShape);
		} else if (xmlObject instanceof AbstractChart) {
        	AbstractChart chart = (AbstractChart)xmlObject;
			appendPropertySetter(chart, chart.getXCode(),      "X",      "x Code",      assignToShape);
			appendPropertySetter(chart, chart.getYCode(),      "Y",      "y Code",      assignToShape);
			appendPropertySetter(chart, chart.getWidthCode(),  "Width",  "Width Code",  assignToShape);
			appendPropertySetter(chart, chart.getHeightCode(), "Height", "Height Code", assignToShape);
		} else if (xmlObject instanceof AbstractAreaMarkup) {
			AbstractAreaMarkup marking = (AbstractAreaMarkup) xmlObject;
			appendPropertySetter(marking, marking.getLineColorCode(),  "LineColor",  "Line Color Code", assignToShape);
			appendPropertySetter(marking, marking.getFillColorCode(),  "FillColor",  "Fill Color Code", assignToShape);
			appendPropertySetter(marking, marking.getLineWidthCode(),  "LineWidth",  "Line Width Code", assignToShape);
			appendPropertySetter(marking, marking.getLineStyleCode(),  "LineStyle",  "Line Style Code", assignToShape);
        } else if (xmlObject instanceof Path) {
			Path marking = (Path) xmlObject;
			appendPropertySetter(marking, marking.getLineColorCode(),  "LineColor",  "Line Color Code", assignToShape);
			// Line width is written only for line and dashedLine paths.
			switch (marking.getPathType()) {
				case dashedLine:
				case line: {
					appendPropertySetter(marking, marking.getLineWidthCode(),  "LineWidth",  "Line Width Code", assignToShape);
					break;
				}
			}
        } else if (xmlObject instanceof AbstractWall) {
			AbstractWall wall = (AbstractWall) xmlObject;
			appendPropertySetter(wall, wall.getLineColorCode(),  "Color",      "Line Color Code",      assignToShape);
			appendPropertySetter(wall, wall.getLineWidthCode(),  "LineWidth",  "Line Width Code",  assignToShape);
        } else if (xmlObject instanceof FlowStatistics) {
			FlowStatistics flowStatistics = (FlowStatistics) xmlObject;
			appendPropertySetter(flowStatistics, flowStatistics.getLineColorCode(), "Color", "Line Color Code", assignToShape);
        } else if (xmlObject instanceof TargetLine) {
			TargetLine targetLine = (TargetLine) xmlObject;
			appendPropertySetter(targetLine, targetLine.getLineColorCode(), "Color", "Line Color Code", assignToShape);
        } else if (xmlObject instanceof AbstractLevelLineElement) {
			AbstractLevelLineElement levelLine = (AbstractLevelLineElement) xmlObject;
			appendPropertySetter(levelLine, levelLine.getLineColorCode(), "LineColor", "Line Color Code", assignToShape);
		} else if (xmlObject instanceof PointNode) {
			PointNode pointNode = (PointNode) xmlObject;
			appendPropertySetter(pointNode, pointNode.getColorCode(), "FillColor", "Color Code", assignToShape);
        } else if (xmlObject instanceof Crane) {
			final Crane crane = (Crane) xmlObject;
			appendPropertySetter(crane, crane.getColorCode(), "Color", "\ufffdrane color code", assignToShape);
			appendPropertySetter(crane, crane.getCabinColorCode(), "CabinColor", "\ufffdrane cabin color code", assignToShape);
        } else if (xmlObject instanceof OverheadCrane) {
			final OverheadCrane crane = (OverheadCrane) xmlObject;
			appendPropertySetter(crane, crane.getColorCode(), "Color", "\ufffdrane color code", assignToShape);
			appendPropertySetter(crane, crane.getTrolleyColorCode(), "TrolleyColor", "\ufffdrane trolley color code", assignToShape);
        } else if (xmlObject instanceof OverheadCraneBridge) {
			final OverheadCraneBridge bridge = (OverheadCraneBridge) xmlObject;
			appendPropertySetter(bridge, bridge.getColorCode(), "BridgeColor", "\ufffdrane color code", assignToShape);
		} else if (xmlObject instanceof AbstractFluidMarkup) {
			AbstractFluidMarkup fluidElem = (AbstractFluidMarkup) xmlObject;
			appendPropertySetter(fluidElem, fluidElem.getLineColorCode(), "Color", "Line Color Code", assignToShape);
		} else if (xmlObject instanceof Storage) {
			final Storage storageObject = (Storage) xmlObject;
			appendPropertySetter(storageObject, storageObject.getLineColorCode(),  "LineColor",  "Line Color Code", assignToShape);
			appendPropertySetter(storageObject, storageObject.getFillColorCode(),  "FillColor",  "Fill Color Code", assignToShape);
		} else if (xmlObject instanceof AbstractGISMarkup) {
			// GIS markup gets line and fill colors only if it implements the matching interface.
			// Line width and style below are written for every GIS markup.
			if (xmlObject instanceof ILineColorable) {
				ILineColorable lineColorElement = (ILineColorable)xmlObject;
				appendPropertySetter(xmlObject, lineColorElement.getLineColorCode(),  "LineColor",  "Line Color Code", assignToShape);
			}
			if (xmlObject instanceof IFillable) {
				IFillable fillElement = (IFillable)xmlObject;
				appendPropertySetter(xmlObject, fillElement.getFillColorCode(),  "FillColor",  "Fill Color Code", assignToShape);
			}
			if (xmlObject instanceof GISPoint) {
				GISPoint markupElem = (GISPoint) xmlObject;
				appendPropertySetter(xmlObject, markupElem.getRadiusCode(), "Radius", "Radius Code", assignToShape);
			}

			AbstractGISMarkup markupElem = (AbstractGISMarkup) xmlObject;
			appendPropertySetter(markupElem, markupElem.getLineWidthCode(),  "LineWidth",  "Line Width Code", assignToShape);
			appendPropertySetter(markupElem, markupElem.getLineStyleCode(),  "LineStyle",  "Line Style Code", assignToShape);
		} else if (xmlObject instanceof IMaterialElement) {
			if (xmlObject instanceof ILineColorable) {
				ILineColorable lineColorElement = (ILineColorable)xmlObject;
				appendPropertySetter(xmlObject, lineColorElement.getLineColorCode(),  "LineColor",  "Line Color Code", assignToShape);
			}
			if (xmlObject instanceof IFillable) {
				IFillable fillElement = (IFillable)xmlObject;
				appendPropertySetter(xmlObject, fillElement.getFillColorCode(),  "FillColor",  "Fill Color Code", assignToShape);
			}
		}
		// This must use the same condition as the visibility block above, or the visibility block
		// is left open or closed twice.
		if (xmlObject instanceof IVisibleCode && ((IVisibleCode)xmlObject).getVisibleCode() != null) {
			buffer.append(generator.visibleEndMarker);
		}
	}

	/**
	 * Emits the parameter value assignment. A return is added only when no local name is given and
	 * the parameter is a method that is not an action.
	 */
	public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterAssignment( T emitter, String codePropName, ActiveObjectClass agentClass, Parameter param, ICodeValue code, String nameLocal, int indentLocal, IGenericParamHolder<T> generics) {
		final boolean bIsMethod = ModelUtilities.isMethod(param);
		final boolean isAction = ModelUtilities.isAction(param);

		appendParameterAssignmentBody(emitter, codePropName, agentClass, param, code, nameLocal, indentLocal, nameLocal == null && bIsMethod && !isAction, generics);
	}

	/**
	 * Appends the assignment of a parameter value to a local variable, with unit conversion
	 * and optionally a return statement.
	 * @param emitter Object that owns the code property; may be null.
	 * @param codePropName Code property name, used for location markers; may be null.
	 * @param agentClass Agent class owning the parameter.
	 * @param param Parameter to assign.
	 * @param code Value expression.
	 * @param nameLocal Name of the local variable to assign. When null, a local "_value" is declared.
	 * @param indentLocal Indentation level.
	 * @param appendReturn True to return the assigned local.
	 * @param generics Generic parameter holder used to substitute types; may be null.
	 */
	public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterAssignmentBody( T emitter, String codePropName, ActiveObjectClass agentClass, Parameter param, ICodeValue code, String nameLocal, int indentLocal, boolean appendReturn, IGenericParamHolder<T> generics) {
		ModelUtilities.isMethod(param);
		boolean isAction = ModelUtilities.isAction(param);
		boolean isTerminating = true;
		if (appendReturn) {
			// such values are emitted as they are, without assignment, semicolon and return
			appendReturn = !generator.isDynamicReturnArray(param, code);
			// Code that already holds its own return is treated as an action. It gets no local, no
			// assignment, no semicolon, no unit conversion and no return.
			if (!appendReturn) {
				isAction = true;
				isTerminating = false;
			}
		}

		// Hyper array parameter? Then a HyperArray initializer is emitted
		final boolean isHyperDither =
				!isAction
				&& ModelUtilities.isArrayedExpression(param, code != null ? code.getCode() : null);

		String paramType = ModelUtilities.getGeneratedType(param);
		// An empty type becomes Object only when the generation mode is 1. appendParameterType
		// below instead uses Object for every mode other than 0.
		if ((paramType == null || paramType.trim().length() == 0) && param.getGenerationMode() == 1) {
			paramType = "Object";
		}

		// Generic substitution applies only to a type that is written out here: the declared
		// local, or a non-HyperArray array initializer. It also needs a non-null holder.
		if (((nameLocal == null && !isAction) || (!isHyperDither && paramType.contains("[]"))) && generics != null) {
			paramType = generics.substituteGenericForType(paramType, emitter);
		}

		// When no local name is given, this declares "_value". From here on, nameLocal is non-null
		// whenever the value is not an action, and the unit conversion below relies on that.
		if (nameLocal == null && !isAction) {
			nameLocal = "_value"; // default name for the initialized local var
			buffer.append(generator.localDeclPrefix);
			buffer.append(StringUtilities.getIndent(indentLocal));
			buffer.append(paramType);
			buffer.append(" ");
			buffer.append(nameLocal);
			buffer.append(";");
		}
		buffer.append(generator.assignLinePrefix);
		buffer.append(StringUtilities.getIndent(indentLocal));
		if (!isAction) {
			buffer.append(nameLocal);
			buffer.append(" = ");
		}

		/*
		 * Hyper array/matrix parameter = appropriate initializer
		 */
		if (isHyperDither) {
			// An arrayed expression is wrapped as a HyperArray. The code becomes the double[]
			// initializer, and the dimension names and closing parenthesis follow after
			// assignSuffix.
			buffer.append("new HyperArray( new double[] ");
		}
		else if (paramType.contains("[]")) {
			// For array types, the initializer prefix derived from the code and type is written
			// directly before the code.
			paramType = CommonCodegenUtils.processArrayInitializer(code, paramType);
			buffer.append(paramType);
		}

		// A location marker needs both an emitter and a property name. Without either, the code is
		// written unmarked.
		if (emitter != null && codePropName != null) {
			locations.beginPlace(emitter, codePropName);
			buffer.append(generator.valueLinePrefix);
		}

		// If no value can be resolved, StringBuffer appends the literal text "null".
		ICodeValue guardedCodeValue = generator.resolveValue(agentClass, param, code);
		// emit the expression
		buffer.append(guardedCodeValue == null ? null : guardedCodeValue.getCode());

		// terminate the beginExpression(obj, codePropName);
		if (emitter != null && codePropName != null) {
			buffer.append(" ");
			locations.endPlace();
		}

		buffer.append(generator.assignSuffix);
		/*
		 * Hyper array/matrix parameter = appropriate dimension list
		 */
		if (isHyperDither) {
			// The dimension list closes the HyperArray call. The terminating semicolon is written
			// only after it.
			buffer.append(", ");
			buffer.append(ModelCodegenUtils.joinReferenceNames(param.getDimensionReferences()));
			buffer.append(" )");
		}

		// terminate the statement
		if (isTerminating) buffer.append(";");

		/*
		 * Convert the value from its custom units to the parameter units.
		 */
		IUnitEnum engineUnit = null;
		IUnitEnum customUnit = null;
		boolean needsConversion = false;
		// Conversion happens only for a non-action value with a unit type whose code carries a
		// unit that differs from the parameter's unit. The unit enums are compared by identity.
		if (!isAction && param.getUnitType() != UnitType.NONE && code instanceof ICodeUnitValue) {
			engineUnit = ModelUtilities.getParameterUnitOfValue(agentClass, param);
			customUnit = ((ICodeUnitValue)code).getUnit();
			needsConversion = customUnit != engineUnit;
		}
		// The conversion reassigns the local after the assignment statement, for example "_value =
		// <custom unit>.convertTo( _value, <engine unit> );".
		if (needsConversion) {
			buffer.append(generator.convertPrefix);
			buffer.append(StringUtilities.getIndent(indentLocal));
			buffer.append(nameLocal);
			buffer.append(" = ");
			buffer.append(customUnit.getEngineConstant());
			buffer.append(".convertTo( ");
			buffer.append(nameLocal);
			buffer.append(", ");
			buffer.append(engineUnit.getEngineConstant());
			buffer.append(" );");
		}

		/*
		 * Return the local value, if requested.
		 */
		if (appendReturn) {
			// The return comes after the conversion, so the converted value is returned.
			buffer.append(generator.returnPrefix);
			buffer.append(StringUtilities.getIndent(indentLocal));
			buffer.append("return ");
			buffer.append(nameLocal);
			buffer.append(";");
		}
	}

	/**
	 * Appends local variable with name matching xjal-encoded property name,
	 * and initialized with expression for the unit-valued property. If given, also
	 * converts the value to the given unit.
	 * @return Name of the local initialized with the value.
	 */
	public <T extends AbstractModelElement, U extends IUnitEnum> String appendUnitValueLocal( T obj, String unitValuePropName, Function<T, ICodeUnitValue<?, U>> getter, U effectiveUnit, int indentLocal) {
		// The local's name is "_" + the sanitized property name + "_xjal". The name is returned so
		// the caller can refer to it.
		final String descResultName = "_" + ModelCodegenUtils.sanitizeIdentifier(unitValuePropName) + "_xjal";
		// The getter must return a value; its code and unit are read without a null check.
		final ICodeUnitValue unitValue = getter.apply(obj);
		buffer.append(generator.unitLocalDeclPrefix);
		buffer.append(StringUtilities.getIndent(indentLocal));
		buffer.append("double ");
		buffer.append(descResultName);
		buffer.append(" = ");
		locations.beginPlace(obj, unitValuePropName);
		buffer.append(generator.unitCodePrefix);
		buffer.append(unitValue.getCode());
		buffer.append(" ");
		locations.endPlace();
		buffer.append(generator.unitCodeSuffix);
		buffer.append(StringUtilities.getIndent(indentLocal));
		buffer.append(";");
		// Conversion is written only when the stored unit differs from effectiveUnit. It reassigns
		// the same double local.
		if (effectiveUnit != unitValue.getUnit()) {
			buffer.append(generator.unitConvertLinePrefix);
			buffer.append(StringUtilities.getIndent(indentLocal));
			buffer.append(descResultName);
			buffer.append(" = ");
			buffer.append(((IUnitEnum) unitValue.getUnit()).getEngineConstant());
			buffer.append(".convertTo( ");
			buffer.append(descResultName);
			buffer.append(", ");
			buffer.append(effectiveUnit.getEngineConstant());
			buffer.append(" );");
		}
		return descResultName;
	}

	/**
	 * Appends local variable with name matching xjal-encoded property name,
	 * initialized with a lambda returning the property's code, or with null if the property is empty.
	 * @param obj Object to read property from
	 * @param localType Declared type of the local
	 * @param lambdaParams Parameter list of the lambda
	 * @param expressionLambda True to write a lambda without a block body, unless the value has units
	 * @param propName Property name
	 * @param indentLocal Indentation level
	 * @return Generated name for local
	 */
	public String appendPropertyValueLocal( AbstractModelElement obj, String localType, String lambdaParams, boolean expressionLambda, String propName, int indentLocal) {
		AbstractModelElementPropertySource source = obj.getPropertySource();
		String descResultName = "_" + ModelCodegenUtils.sanitizeIdentifier(propName) + "_xjal";
		Object propertyValue = source.getPropertyValue(propName);

		buffer.append(generator.propertyLocalPrefix);
		buffer.append(StringUtilities.getIndent(indentLocal));
		buffer.append(localType);
		buffer.append(" ");
		buffer.append(descResultName);
		buffer.append(" = ");
		// A missing property or empty code initializes the local to null, so no lambda is written.
		if (propertyValue == null || (propertyValue instanceof ICodeValue && ModelUtilities.isEmpty((ICodeValue)propertyValue) )) {
			buffer.append("null;");
		}
		else {
			// A non-code property value must be a String, since it is cast directly.
			String code = propertyValue instanceof ICodeValue ? ((ICodeValue)propertyValue).getCode() : (String) propertyValue;

			buffer.append(lambdaParams);
			buffer.append(" -> ");

			// Unit values always get a block body, because they need a local, an optional
			// conversion and a return. Ignoring the generator prefixes, the shape is "p -> {
			// double _value = code ; return _value; };".
			boolean blockBody = !expressionLambda || propertyValue instanceof ICodeUnitValue;

			if (blockBody) {
				buffer.append("{");
			}
			if (propertyValue instanceof ICodeUnitValue) {
				// The added indent applies only to the lambda body lines of this call.
				indentLocal += 2;
				buffer.append(generator.doubleLocalPrefix);
				buffer.append(StringUtilities.getIndent(indentLocal));
				buffer.append("double _value = ");
			}

			locations.beginPlace(obj, propName);
			buffer.append(generator.propertyCodePrefix);
			buffer.append(code);
			buffer.append(" ");
			locations.endPlace();
			buffer.append(generator.propertyCodeSuffix);
			buffer.append(StringUtilities.getIndent(indentLocal));
			buffer.append(";");
			if (propertyValue instanceof ICodeUnitValue) {
				IUnitEnum engineUnit, customUnit;
				customUnit = ((ICodeUnitValue) propertyValue).getUnit();
				// Lambda values are converted to the unit's standard unit, not to a caller-given
				// unit.
				engineUnit = ModelCodegenUtils.getStandardUnit(customUnit);
				if (customUnit != engineUnit) {
					buffer.append(generator.unitConvertPrefix);
					buffer.append(StringUtilities.getIndent(indentLocal));
					buffer.append("_value = ");
					buffer.append(customUnit.getEngineConstant());
					buffer.append(".convertTo( _value, ");
					buffer.append(engineUnit.getEngineConstant());
					buffer.append(" );");
				}

				buffer.append(generator.returnValuePrefix);
				buffer.append(StringUtilities.getIndent(indentLocal));
				buffer.append("return _value;");
			}
			if (blockBody) {
				buffer.append("};");
			}
		}

		return descResultName;
	}

	/**
	 * Appends the data type part of the parameter declaration. If the type is empty and the
	 * parameter's generation mode is not 0, generates type Object instead.
	 * @param param Parameter to write out.
	 * @param preferPrefix True to mark the type with a source location, unless the parameter is an action.
	 */
	public void appendParameterType( Parameter param, boolean preferPrefix) {
        String paramType = ModelUtilities.getGeneratedType(param);
        if (paramType != null && paramType.trim().length() > 0 || param.getGenerationMode() == 0) {
			// The types of action parameters never get a location marker.
			if (preferPrefix && param.getModificator() == ModificatorEnum.ACTION) {
				preferPrefix = false;
			}
			if (preferPrefix) {
				locations.beginPlace(param, "Type");
				buffer.append(generator.typeFieldPrefix);
			}
			buffer.append(paramType);
			if (preferPrefix) {
				buffer.append(" ");
				locations.endPlace();
			}
		}
		else {
			// Object is written only when the type is empty and the generation mode is not 0.
			buffer.append("Object");
		}
	}

	/**
	 * Writes out the code that assigns a control's value to its linked variable,
	 * followed by the control's action code, if any.
	 * @param ctrl Shape control to emit code for.
	 * @param setterStr Type of the control value: a text label to identify the datatype.
	 */
	public void appendControlBinding( Control ctrl, String setterStr) {
        String getterStr = (ctrl instanceof IVariableLinkable) ? ModelCodegenUtils.getLinkedVariableType((IVariableLinkable)ctrl) : null;
		// A binding is written only for a linkable control with a linked variable type and a
		// non-null setterStr. The action code below is written either way.
		if (getterStr != null && setterStr != null) {
			// and the assignment call
			final VariableReference link = ((IVariableLinkable)ctrl).getLink();
			final Variable var = link.getVariable();
			final String varDesc = link.getCompoundName();

			// array-typed parameter?
			boolean isArrayDecl = (var instanceof Parameter && ModelUtilities.getGeneratedType((Parameter)var).indexOf('[') > 0);
			// element of a hyper array: use a "set" call instead
			final String arrayIndex = ModelCodegenUtils.getHyperArrayIndex(var, varDesc);
			// A hyper array element is written as "<array>.set( value, <index> );". varDesc must
			// contain '[' in this case.
			if (arrayIndex != null) {
				buffer.append(generator.setterPrefix);
				buffer.append(varDesc.substring(0, varDesc.indexOf('[')));
				buffer.append(".set( ");
			}
			else if (var instanceof Parameter && !isArrayDecl) {
				// parameter: call its setter
				buffer.append(generator.setterStaticPrefix);
				// This prefix is varDesc without the trailing variable name. For example,
				// "main.speed" with the name "speed" gives "main.set_speed( value );". Math.max
				// keeps the prefix empty if the name is longer than varDesc.
				final int index = Math.max(0, varDesc.length() - var.getName().length());
				buffer.append(varDesc.substring(0, index));
				buffer.append("set_");
				buffer.append(var.getName());
				buffer.append("( ");
			}
			else {
				buffer.append(generator.assignPrefix);
				buffer.append(varDesc);
				buffer.append(" = ");
			}
			// Text control values are parsed for double and int variables. Integer.parseInt and
			// Double.parseDouble throw NumberFormatException on text that is not a number.
			if ("String".equals(setterStr)) {
				if ("double".equals(getterStr)) {
					buffer.append("Double.parseDouble(value)");
				}
				else if ("int".equals(getterStr)) {
					buffer.append("Integer.parseInt(value)");
				}
				else {
					buffer.append("value");
				}
			}
			else if ("String".equals(getterStr)) {
				buffer.append("String.valueOf(value)");
			}
			else if ("int".equals(getterStr) && "double".equals(setterStr)) {
				// A double control bound to an int variable is truncated by the cast. For example,
				// 2.9 becomes 2.
				buffer.append("(int) value");
			}
			else {
				buffer.append("value");
			}
			if (arrayIndex != null) {
				buffer.append(", ");
				buffer.append(arrayIndex);
				buffer.append(" );");
			}
			else if (var instanceof Parameter && !isArrayDecl) {
				buffer.append(" );");
			}
			else {
				buffer.append(";");
			}
			// For an array-typed parameter with on-change code, a generated message is appended as
			// a comment after the statement. Its arguments are the agent name, or "?" if there is
			// no parent, then the variable and the control.
			if (isArrayDecl && ((Parameter)var).getOnChangeCode() != null) {
				buffer.append(" /* ");
				//args: agent,data,control
				buffer.append(String.format(CodegenMessages.hyperArrayOnChangeComment, (var.getParent() != null ? var.getParent().getName() : "?"), var.getName(), ctrl.getName()));
				buffer.append(" */");
			}
		}
		if (ctrl.getActionCode() != null) {
			buffer.append(" {");
			buffer.append(generator.actionPrefix);
			buffer.append(ModelCodegenUtils.getShapeClassName(ctrl));
			buffer.append(" self = this.");
			buffer.append(ctrl.getName());
			// Replicated controls bind self to their own element through index.
			if (ModelUtilities.isReplicated(ctrl)) {
				buffer.append(".get( index )");
			}
			buffer.append(";");
			locations.beginPlace(ctrl, "Control Action Code");
			buffer.append(generator.actionValuePrefix);
			buffer.append(ctrl.getActionCode());
			buffer.append(" ");
			locations.endPlace();
			buffer.append(generator.actionSuffix);
		}
	}

	/**
	 * Declares a color field named <element>_<fieldName> only for a color that has no engine
	 * constant. A null color writes nothing.
	 */
	public void appendColorConstant(AbstractGraphicalElement element, String propName, Integer color, String fieldName) {
		if (color != null) {
			if (ColorTools.convertColorToEngine6Constant(element.getClass(), propName, color) == null) {
				// no engine constant for this color: declare a field
				buffer.append(generator.colorGuardPrefix);
				buffer.append("@MireMexInternalCodegenAPI");
				buffer.append(generator.colorFieldPrefix);
				buffer.append(element.getName());
				buffer.append("_");
				buffer.append(fieldName);
				buffer.append(" = ");
				buffer.append(ModelCodegenUtils.getColorCode(element.getClass(), propName, color));
				buffer.append(";");
			}
		}
	}

	/**
	 * Derives the field suffix from propName by replacing spaces with underscores.
	 */
	public void appendDefaultColorConstant(AbstractGraphicalElement element, String propName, Integer color) {
		appendColorConstant(element, propName, color, ModelCodegenUtils.spacesToUnderscores(propName));
	}

	/**
	 * Writes a message receiving method for a port. Its body runs the link's receive code, if any,
	 * then forwards the raw message to each linked statechart entry point.
	 */
	public void appendMessageReceiver(final String messagePortName, boolean appendName, AgentLink link) {
		if (appendName) {
			buffer.append(generator.receiverStaticPrefix);
		}

		buffer.append(generator.receiverLinePrefix);
		buffer.append("@MireMexInternalCodegenAPI");
		buffer.append(generator.receiverMethodPrefix);
		buffer.append(messagePortName);
		buffer.append("( Object _msg_xjal, Agent _sender_xjal ) {");
		if (appendName) {
			buffer.append(generator.receiverSuffix);
		}

		if (link.getOnReceive() != null) {
			ActiveObjectClass linkedAgent = link.getAgentType();
			String senderType = linkedAgent != null ? linkedAgent.getName() : "Agent";
			String messageType = ModelUtilities.getMessageTypeClassName(link.getMessageType());

			buffer.append(generator.receiveBodyStart);
			// With generation mode 0, the message type is written as it stands, even if empty.
			// Otherwise an empty type declares msg as Object.
			if (messageType != null && messageType.trim().length() > 0 || link.getGenerationMode() == 0) {
				locations.beginPlace(link, "Message Type");
				buffer.append(generator.messageTypeCastPrefix);
				buffer.append(messageType);
				buffer.append(" ");
				locations.endPlace();
			}
			else {
				buffer.append("Object");
			}
			buffer.append(" msg = ");
			// is there any message type?
			if (messageType != null && messageType.trim().length() > 0) {
				// The cast is added only for a non-empty message type, so an Object msg takes
				// _msg_xjal unchanged.
				buffer.append("(");
				buffer.append(messageType);
				buffer.append(") ");
			}
			buffer.append("_msg_xjal;");

			buffer.append(generator.senderTypePrefix);
			buffer.append(senderType);
			buffer.append(" sender = ");
			// With no linked agent type, sender stays declared as Agent and is not cast.
			if (linkedAgent != null) {
				buffer.append("(");
				buffer.append(senderType);
				buffer.append(") ");
			}
			buffer.append(generator.senderAssignPrefix);

			locations.beginPlace(link, "On Receive Code");
			buffer.append(generator.onReceiveValuePrefix);
			buffer.append(link.getOnReceive());
			buffer.append(" ");
			locations.endPlace();
		}

		// forward the message to the linked statechart entry points
		for (ItemReference eventRef : (List<ItemReference>) (List) link.getStatechartRefs()) {
			// Unresolved references and entry points excluded from build are skipped silently.
			if (!eventRef.isResolved()) continue; // skip
			final EntryPoint event = (EntryPoint)eventRef.getElement();
			if (event.isExcludeFromBuild()) continue;

			locations.markBlockUsed();
			buffer.append(generator.fireEventPrefix);
			buffer.append(event.getName());
			// The event gets the raw _msg_xjal, not the cast msg, and fires even when there is no
			// receive code.
			buffer.append(".fireEvent( _msg_xjal );");
		}

		// close the receiving method
		buffer.append(generator.receiverEnd);
	}

	/**
	 * Writes out the element's custom modifier code, if any.
	 */
	public <T extends AbstractModelElement & ICustomModifierCode> void appendCustomModifierCode(T obj) {
		// A null custom modifier code writes nothing.
		if (obj.getCustomModifierCode() != null) {
			locations.beginPlace(obj, "Custom Modifier Code");
			buffer.append(generator.customModifierPrefix);
			buffer.append(obj.getCustomModifierCode());
			buffer.append(" ");
			locations.endPlace();
		}
	}

	/**
	 * Appends code to read the value of a unit-typed property, including
	 * unit-changing code. Location markers are written only when the value is read from the element.
	 * @param obj Model object owning the property and annotated with location markers.
	 * @param propName Property name, to attach location markers to. May be used to read the value.
	 * @param byCode True to use the given value. False to read the value from the element's property.
	 * @param value The property value, used when byCode is true.
	 * @param localUnitName Local variable to assign. When null, the converted expression is appended inline.
	 * @param indentLocal Indentation level, used when localUnitName is given.
	 */
	public void appendUnitPropertyCode( AbstractModelElement obj, String propName, boolean byCode, Object value, String localUnitName, int indentLocal) {
		// Location markers are written only when the value is read from the element, not when it
		// is passed in.
		appendUnitPropertyCodeFull(obj, propName, !byCode, byCode, value, localUnitName, indentLocal);
	}

	/**
	 * Appends code to read the value of a unit-typed property, including
	 * unit-changing code.
	 * @param obj Model object owning the property and annotated with location markers.
	 * @param propName Property name, to attach location markers to. May be used to read the value.
	 * @param positions True to write out location markers for error reporting.
	 * @param byCode True to use the given value. False to read the value from the element's property.
	 * @param value The property value, used when byCode is true.
	 * @param localUnitName Local variable to assign. When null, the converted expression is appended inline.
	 * @param indentLocal Indentation level, used when localUnitName is given.
	 */
	public void appendUnitPropertyCodeFull( AbstractModelElement obj, String propName, boolean positions, boolean byCode, Object value, String localUnitName, int indentLocal) {
		if (!byCode) {
			value = obj.getPropertyValue(propName);
		}
		if (value instanceof ICodeUnitValue) {
			ICodeUnitValue unitValue = (ICodeUnitValue)value;
			String code = unitValue.getCode();
			IUnitEnum unit = unitValue.getUnit();
			String ePrefix, eSuffix;
			// Only time and rate units are supported. Worked example of the inline form:
			// "toModelTime( code, <unit constant> )".
			if (unit instanceof TimeUnits) {
				ePrefix = "toModelTime( ";
				eSuffix = ", " + unit.getEngineConstant() + " )";
			} else if (unit instanceof RateUnits) {
				ePrefix = "toModelRate( ";
				eSuffix = ", " + unit.getEngineConstant() + " )";
			} else {
				// Any other unit throws, and so does a value without units (below). Neither falls
				// back to unconverted code.
				throw new RuntimeException(String.format("Property %s has unsupported units: %s (element %s)", propName, unit, obj));
			}

			// The local form assigns the raw code first, then reassigns the local through the same
			// toModelTime or toModelRate call.
			if (localUnitName != null) {
				buffer.append(generator.unitLocalPrefix);
				buffer.append(StringUtilities.getIndent(indentLocal));
				buffer.append(localUnitName);
				buffer.append(" = ");
			} else {
				buffer.append(ePrefix);
			}

			if (positions) {
				locations.beginPlace(obj, propName);
				buffer.append(generator.unitValuePrefix);
			}
			buffer.append(code);
			if (positions) {
				buffer.append(" ");
				locations.endPlace();
				buffer.append(generator.unitValueSuffix);
			}

			if (localUnitName != null) {
				buffer.append(";");
				if (ePrefix.length() != 0 || eSuffix.length() != 0) {
					buffer.append(generator.unitLocalConvertPrefix);
					buffer.append(StringUtilities.getIndent(indentLocal));
					buffer.append(localUnitName);
					buffer.append(" = ");
					buffer.append(ePrefix);
					buffer.append(localUnitName);
					buffer.append(eSuffix);
					buffer.append(";");
				}
			} else {
				buffer.append(eSuffix);
			}
		} else {
			throw new RuntimeException(String.format("Property %s should have units (element %s): %s", propName, obj, value));
		}
	}

	/**
	 * Appends the code of a code-valued property, optionally assigned to a local.
	 * Location markers are written only when the value is read from the element.
	 * @param obj Model object owning the property and annotated with location markers.
	 * @param propName Property name, to attach location markers to. May be used to read the value.
	 * @param byCode True to use the given value. False to read the value from the element's property.
	 * @param value The property value, used when byCode is true.
	 * @param localUnitName Local variable to assign. When null, only the code is appended.
	 * @param indentLocal Indentation level, used when localUnitName is given.
	 */
	public void appendCodePropertyCode( AbstractModelElement obj, String propName, boolean byCode, Object value, String localUnitName, int indentLocal) {
		// Location markers are written only for values read from the element.
		final boolean positions = !byCode;
		if (!byCode) {
			value = obj.getPropertyValue(propName);
		}
		final String code;
		// Only code values or plain strings are accepted. A null or other value throws.
		if (value instanceof ICodeValue) {
			code = ((ICodeValue)value).getCode();
		} else if (value instanceof String) {
			code = (String) value;
		} else {
			throw new RuntimeException(String.format("Property %s should have code (element %s): %s", propName, obj, value));
		}

		// With no local name given, only the bare code is written, with no semicolon.
		if (localUnitName != null) {
			buffer.append(generator.codeLocalPrefix);
			buffer.append(StringUtilities.getIndent(indentLocal));
			buffer.append(localUnitName);
			buffer.append(" = ");
		}

		if (positions) {
			locations.beginPlace(obj, propName);
			buffer.append(generator.codeValuePrefix);
		}
		buffer.append(code);
		if (positions) {
			buffer.append(" ");
			locations.endPlace();
			buffer.append(generator.codeValueSuffix);
		}

		if (localUnitName != null) {
			buffer.append(";");
		}
	}

	/**
	 * Appends the segment constructor calls of a polyline-like element, in absolute coordinates.
	 */
	<T extends IMovable & ISegmentModel & IPolylineModel & IXYZ> void appendPolylineSegments(T refShape, boolean withZ, boolean addComma, boolean useLastComma) {
		final double originX = refShape.getX();
		final double originY = refShape.getY();
		final double originZ = withZ ? ((IXYZ)refShape).getZ() : 0;

		final PointList points = ((IPolylineModel)refShape).getPointList();
		List segments = ((ISegmentModel)refShape).getSegments();

		// the point list holds three points per segment
		final int maxSegment = (points.size() / 3) - 1;

		final PrecisionPoint ptTo1 = new PrecisionPoint();
		final PrecisionPoint ptFrom = new PrecisionPoint();
		final PrecisionPoint ptTo2 = new PrecisionPoint();
		final PrecisionPoint ptNextFrom = new PrecisionPoint();
		// Worked example: a point list of 12 points makes maxSegment 12 / 3 - 1 = 3, so the loop
		// runs for i = 0, 1, 2. Segment i runs from point i*3 to point i*3+3, which is the first
		// point of the next group of three. The highest index read is i*3+4, which is 10 when i =
		// 2, so it stays inside the list. With fewer than 6 points the loop does not run and
		// nothing is written, not even the leading comma.
		for (int i=0; i<maxSegment; i++) {
			// The start direction of the segment comes from point 0 toward point 2 of its own
			// group. The end direction comes from the next group's point 0 toward its point 1
			// (index i*3+4). Read the four points in this order so each direction pair matches the
			// segment it belongs to.
			points.getPoint(ptTo1, i * 3 + 0);
			points.getPoint(ptFrom, i * 3 + 2);

			points.getPoint(ptTo2, i * 3 + 3);
			points.getPoint(ptNextFrom, i * 3 + 4);

			// The leading comma is written once, before the first segment only. It is written only
			// if a segment exists.
			if (addComma) {
				buffer.append(", ");
				addComma = false;
			}

			// A segment with no entry in the segment list (i >= segments.size()) is written as
			// straight, as is any LineSegment. So a segment list shorter than the point list is
			// not an error.
			if (i < segments.size() && !(segments.get(i) instanceof LineSegment)) {
				double dx1 = ptFrom.preciseX() - ptTo1.preciseX();
				double dy1 = ptFrom.preciseY() - ptTo1.preciseY();
				double dx2 = ptNextFrom.preciseX() - ptTo2.preciseX();
				double dy2 = ptNextFrom.preciseY() - ptTo2.preciseY();
				double dist1 = Utilities.getLength(dx1, dy1);
				double dist2 = Utilities.getLength(dx2, dy2);

				buffer.append(generator.segmentArcPrefix);
				buffer.append(originX + ptTo1.preciseX());
				buffer.append(", ");
				buffer.append(originY + ptTo1.preciseY());
				buffer.append(", ");
				buffer.append(originZ);
				buffer.append(", ");
				buffer.append(originX + ptTo2.preciseX());
				buffer.append(", ");
				buffer.append(originY + ptTo2.preciseY());
				buffer.append(", ");
				buffer.append(originZ);

				// directions at both ends and their length ratio
				buffer.append(", ");
				// Each end direction is the handle angle rotated by a quarter turn. For a handle
				// with dx = 1, dy = 0, atan2 gives 0 and the value written is PI/2.
				buffer.append(Math.PI/2.0 + Math.atan2(dy1, dx1));
				buffer.append(", ");
				buffer.append(Math.PI/2.0 + Math.atan2(dy2, dx2));
				buffer.append(", ");
				// This is the ratio of the handle lengths at the two ends. For lengths 3 and 6 it
				// is 0.5. A zero-length end handle writes 0.0 instead of dividing by zero, which
				// keeps Infinity or NaN out of the generated source.
				buffer.append((dist2 != 0) ? (dist1 / dist2) : 0.0);

				if (i < segments.size() && (segments.get(i) instanceof CurvedSegment || segments.get(i) instanceof ControlPoint)) {
					PathSegment ps = (PathSegment)segments.get(i);

					final ControlPoint startCtrl = (ps instanceof CurvedSegment) ? ((CurvedSegment)ps).getStartControl() : (ControlPoint) ps;

					buffer.append(generator.segmentCurvePrefix);
					// Control point x and y are shifted by the shape origin, but z below is
					// written as stored and not offset by originZ.
					buffer.append(originX + startCtrl.x);
					buffer.append(", ");
					buffer.append(originY + startCtrl.y);
					buffer.append(", ");
					buffer.append(startCtrl.z);
					buffer.append(", ");
					// Control point angles are negated and turned from degrees to radians. For
					// example, an inAngle of 90 writes -PI/2.
					buffer.append(Math.toRadians(-startCtrl.inAngle));
					buffer.append(", ");
					buffer.append(Math.toRadians(-startCtrl.outAngle));
					buffer.append(",");

					if (ps instanceof CurvedSegment) {
						ControlPoint endControl = ((CurvedSegment)ps).getEndControl();

						buffer.append(generator.segmentSecondCurvePrefix);
						buffer.append(originX + endControl.x);
						buffer.append(", ");
						buffer.append(originY + endControl.y);
						buffer.append(", ");
						buffer.append(endControl.z);
						buffer.append(", ");
						buffer.append(Math.toRadians(-endControl.inAngle));
						buffer.append(", ");
						buffer.append(Math.toRadians(-endControl.outAngle));
					}
					else {
						// A lone ControlPoint fills the second curve slot with the same x and y
						// and zeros for z and both angles.
						buffer.append(generator.segmentLinePrefix);
						buffer.append(originX + startCtrl.x);
						buffer.append(", ");
						buffer.append(originY + startCtrl.y);
						buffer.append(", 0, 0, 0");
					}
				}

				buffer.append(" ),");
			}
			else {
				buffer.append(generator.segmentStraightPrefix);
				buffer.append(originX + ptTo1.preciseX());
				buffer.append(", ");
				buffer.append(originY + ptTo1.preciseY());
				buffer.append(", ");
				buffer.append(originZ);

				buffer.append(", ");
				buffer.append(originX + ptTo2.preciseX());
				buffer.append(", ");
				buffer.append(originY + ptTo2.preciseY());
				buffer.append(", ");
				buffer.append(originZ);
				buffer.append("),");
			}
		}
		// cut off the final comma
		if (!useLastComma && maxSegment > 0) {
			// Every segment ends with a comma, so the last comma in the buffer is the trailing
			// one. It is cut only when at least one segment was written, so text written before
			// this method is never shortened.
			buffer.setLength(buffer.lastIndexOf(","));
		}
	}
}
