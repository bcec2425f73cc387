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
import java.util.Iterator;
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;

/**
 * Contains subroutines to insert or append some snippets of the shape code on repeated uses.
 */
class ShapeCodeWriter {
	/**
	 * Parent shape code generation object.
	 */
	ChildCodeWriter  generator;
	/** A buffer to write to. */
	private StringBuffer buffer;
	/** Records source locations of the emitted expressions. */
	private CodePlaceWriter locations;
	/** The full list of markers in the whole source unit. */
	private List markerList;

	/** Generator for embedded objects, created on first use. */
	ChildCodeWriter delegate;

	/** Source markers of this writer. */
	List<ISourceMarker>      markers;

	/**
	 * Binds the writer to the family that takes fragments from generator and records places
	 * through locations, from appendPropertySetter through appendPolylineSegments.
	 * allOutputMarkers becomes markerList, the list that appendEmbeddedObjectCall hands to the
	 * child generator and whose newly added tail it shifts afterwards.
	 */
	ShapeCodeWriter(ChildCodeWriter owner, StringBuffer outBuffer, CodePlaceWriter locationMarkers, List allOutputMarkers) {
		this.generator = owner;
		this.buffer = outBuffer;
		this.locations = locationMarkers;
		this.markerList = allOutputMarkers;
		// The child writer is not built here; appendEmbeddedObjectCall creates it from
		// generator.config on its first call and reuses the same instance for all later embedded
		// objects handled by this writer.
		this.delegate = null;
		// A fresh list owned by this instance, separate from the shared allOutputMarkers list
		// passed in by the caller.
		this.markers = new ArrayList<ISourceMarker>();
	}

	/**
	 * Container generator for appendChildCode; the template constructor leaves it null and
	 * appendChildCode builds it on first use with the template line separator, this writer's seed
	 * and the template source manager.
	 */
	ContainerCodeGenerator containerCodeGenerator;

	/**
	 * Set to a new empty list by the template, action-chart and animation constructors,
	 * independent of the marker lists passed in by callers.
	 */
	List<ISourceMarker> sourceMarkers;

	/**
	 * Source of the fixed text fragments (indents, line breaks, block openers and closers) written
	 * by appendSetter, appendVisibleCode, the nine-argument appendParameterAssignment,
	 * appendUnitValueDecl, appendAgentLinkReceiver and the other methods of that family; only the
	 * template constructor sets it.
	 */
	CodeTemplates codeTemplates;

	/**
	 * Marker recorder for the template family: begin() without arguments is called at the start of
	 * a statement, and begin(element, label) followed by end() encloses one user expression.
	 */
	private MarkerWriter markerWriter;

	/**
	 * Copied into containerCodeGenerator.seed when appendChildCode creates that generator; a
	 * generator already created does not see later changes to this field.
	 */
	private long seed;

	/**
	 * Marker list for the template family's child output: appendChildCode passes it to
	 * containerCodeGenerator.generate and then shifts only the entries that call added.
	 */
	private List positions;

	/**
	 * Binds the writer to the template family; the CodePlaceWriter, markerList, MarkerSession and
	 * MarkupSegmentWriter fields are not set by this constructor, so the methods reading them need
	 * one of the other constructors.
	 */
	ShapeCodeWriter(final CodeTemplates templates, final StringBuffer buffer, final MarkerWriter markerWriter,
					final long seed, final List positions) {
		this.codeTemplates = templates;
		this.buffer = buffer;
		this.markerWriter = markerWriter;
		this.seed = seed;
		this.positions = positions;
		this.containerCodeGenerator = null;
		this.sourceMarkers = new ArrayList<>();
	}

	/**
	 * Marker recorder for the action-chart family: beginStatement() opens a statement, and
	 * begin(element, label) with end() encloses a user expression in appendSetterCall,
	 * appendRangeProperties, appendShapeCodeAssignments, appendParameterCodeBody and their
	 * siblings.
	 */
	private MarkerSession markerSession;

	/**
	 * Child writer for appendEmbeddedObjectCode, built on first use from generator.lineSeparator
	 * with the generator's counter and source manager copied in at creation time only.
	 */
	ChildCodeWriter containerWriter;

	/**
	 * Binds the writer to an action-chart generator and a MarkerSession; the markers argument
	 * becomes markerList, the shared list that appendEmbeddedObjectCode passes to the child writer
	 * and shifts afterwards.
	 */
	ShapeCodeWriter(ActionChartCodeGenerator generator, StringBuffer buffer, MarkerSession markerSession, List markers) {
		this.generator = generator;
		this.buffer = buffer;
		this.markerSession = markerSession;
		this.markerList = markers;
		containerWriter = null;
		sourceMarkers = new ArrayList<>();
	}

	/**
	 * Child writer for appendContainerElementCode, created on first use with the generator's line
	 * separator, generation counter and codegen context.
	 */
	ChildCodeWriter embeddedCodeWriter;

	/**
	 * Marker recorder for the animation family: startStatement() opens a statement, and
	 * beginMarker(element, label) with endMarker() encloses one user expression.
	 */
	private MarkupSegmentWriter segmentWriter;

	/**
	 * Shared marker list of the animation family; appendContainerElementCode passes it to the
	 * embedded writer and shifts the entries that call appended.
	 */
	private List elements;

	/**
	 * Binds the writer to an animation generator and a MarkupSegmentWriter; the template,
	 * CodePlaceWriter and MarkerSession fields are left unset by this constructor.
	 */
	ShapeCodeWriter( AnimationCodeGenerator generator, StringBuffer buffer, MarkupSegmentWriter segmentWriter, List elements ) {
		this.generator = generator;
		this.buffer = buffer;
		this.segmentWriter = segmentWriter;
		this.elements = elements;
		embeddedCodeWriter = null;
		sourceMarkers = new ArrayList<ISourceMarker>();
	}

	/**
	 * Appends the non-excluded elements as typed parameter declarations ("Type name"),
	 * separated by commas, with optional commas before and after.
	 */
	<T extends IAgentInstanceContext> void appendTypedParameters( List<? extends ITypedElement> typedElemList, boolean bCommaBefore, boolean bCommaAfter, T forClass, IGenericParamHolder<T> generics) {
		// work out how many non-excluded parameters there are
		int internNumStuff = 0;
		// The first pass only counts the parameters that will be written; the second pass needs
		// that count to know which written parameter is the last one, because excluded parameters
		// can sit anywhere in the list.
		for (ITypedElement param : typedElemList) {
			if (!ModelCodegenUtils.isExcludedFromBuild(param)) {
				internNumStuff+=1;
			}
		}

		// The leading separator appears only when requested and something follows it, either a
		// parameter of this list or an item the caller promised with bCommaAfter. Example:
		// bCommaBefore true, both parameters excluded, bCommaAfter false gives no output at all,
		// so a caller's "f(a" does not become "f(a, ".
		if (bCommaBefore && (internNumStuff > 0 || bCommaAfter)) {
			buffer.append(", ");
		}

		// 1-based position among the written parameters only; it is compared with internNumStuff
		// to detect the last one.
		int commaInd = 1;
		// cycle from first to last
		for (ITypedElement param : typedElemList) {
			if (!ModelCodegenUtils.isExcludedFromBuild(param)) {
				// The generated type passes through the holder so generic placeholders are
				// replaced relative to forClass; the name follows after one space, giving text
				// such as "double rate" or "List<Agent> queue".
				String generatedTypeName = generics.substituteGenericForType(ModelUtilities.getGeneratedType(param), forClass);
				buffer.append(generatedTypeName);
				buffer.append(" ");
				buffer.append(param.getName());
				/* never need a comma after the last one */
				if (commaInd < internNumStuff || bCommaAfter) {
					// Example with three written parameters and bCommaAfter false: commaInd takes
					// 1, 2 and 3, so commas follow only the first two, giving "int a, int b, int
					// c"; with bCommaAfter true a third ", " is added for the caller's next item.
					buffer.append(", ");
				}
				// Advanced only for written parameters, which keeps commaInd aligned with
				// internNumStuff when excluded parameters are skipped.
				commaInd+=1;
			}
		}
	}

	/**
	 * Same as appendTypedParameters, but keeping parameter types in their original
	 * input form.
	 */
	void appendTypedParametersWithoutGenerics( List<? extends ITypedElement> params, boolean bCommaBefore, boolean bCommaAfter) {
		// The raw cast lets the single EmptyGenericParamHolder instance serve whatever T the call
		// infers; forClass is null, so the holder receives no context class to substitute against.
		appendTypedParameters(params, bCommaBefore, bCommaAfter, null, (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE);
	}

	/**
	 * Same as appendTypedParametersWithoutGenerics, but drop types (just names).
	 */
	void appendParameterNames( List<? extends ITypedElement> params, boolean bCommaBefore, boolean bCommaAfter) {
		// work out how many non-excluded parameters there are
		int paramCount = 0;
		// Same two-pass scheme as appendTypedParameters, using
		// ModelCodegenUtils.isExcludedFromBuild to decide which names are written; the count is
		// needed to suppress the comma after the last written name.
		for (ITypedElement param : params) {
			if (!ModelCodegenUtils.isExcludedFromBuild(param)) {
				paramCount+=1;
			}
		}
		// A leading ", " is written only when a name follows or bCommaAfter promises more; an
		// empty or fully excluded list with bCommaAfter false leaves the buffer unchanged.
		if (bCommaBefore && (paramCount > 0 || bCommaAfter)) {
			buffer.append(", ");
		}
		int index = 1;
		for (ITypedElement param : params) {
			if (!ModelCodegenUtils.isExcludedFromBuild(param)) {
            	buffer.append(param.getName());
            	// Example: names a and b with b excluded and bCommaAfter false: paramCount is 1,
            	// index 1 is not below 1, so the output is just "a" with no separator.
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
		// The Iterable is traversed twice, once to count and once to write, so both traversals
		// must yield the same elements in the same order for the last-comma decision to land on
		// the right name.
		int paramCount = 0;
		for (AbstractModelElement e : elements) {
			if (!ModelCodegenUtils.isExcludedFromBuild(e)) {
				paramCount+=1;
			}
		}
		// Same separator rule as the list methods above: nothing is written for an empty or fully
		// excluded input unless bCommaAfter asks for a separator.
		if (bCommaBefore && (paramCount > 0 || bCommaAfter)) {
			buffer.append(", ");
		}
		int index = 1;
		for (AbstractModelElement p : elements) {
			if (!ModelCodegenUtils.isExcludedFromBuild(p)) {
            	buffer.append(p.getName());
            	// A comma follows every written name except the last, or all of them when
            	// bCommaAfter is set.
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
		// A null code means the property has no dynamic value, and then nothing is written at all,
		// not even the markBlockUsed call.
		if (code != null) {
			// Called once before the statement text; the other statement-writing branches of this
			// family make the same call in the same position.
			locations.markBlockUsed();
			// The call is "set" plus mutatorName. Example: mutatorName "Rotation", code "angle *
			// 2", srcShape true yields linePrefix, "shape.setRotation(", valuePrefix, "angle * 2
			// ", then callSuffix.
			buffer.append(generator.linePrefix);
			if (srcShape) buffer.append("shape.");
			buffer.append("set");
			buffer.append(mutatorName);
			buffer.append("(");
			// With propName null the argument is written without a place; the ProgressBar branch
			// relies on this to pass the literal null without tying it to a model property.
			if (propName != null) {
				locations.beginPlace(element, propName);
			}
			buffer.append(generator.valuePrefix);
			buffer.append(code);
			buffer.append(" ");
			// The trailing space is written before endPlace, so the closed place covers the code
			// plus that space; the other marked expressions in this file follow the same order.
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
		// Nothing is written unless at least one bound is set; when only one is set, the other
		// side falls back to a getMin() or getMax() call, so the emitted range code always has
		// both values.
		if (element.getMinValue() != null || element.getMaxValue() != null) {
			locations.markBlockUsed();
			buffer.append(generator.rangeBlockStart);

			// getMin
			buffer.append(generator.rangeMethodPrefix);
			// The annotation string sits between the method prefix and the minimum declaration
			// fragment; the maximum declaration below receives the same annotation.
			buffer.append("@MireMexInternalCodegenAPI");
			buffer.append(generator.minValueBlock);
			// Example: minimum "0", maximum null, srcShape true: the minimum declaration receives
			// "0 " inside a place labelled "Minimum Value" and then ";", and the maximum
			// declaration receives "shape.getMax();".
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
			// Mirrors the minimum: a given bound is marked under "Maximum Value", an absent one is
			// read back through getMax(), prefixed by "shape." when srcShape is set.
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

			// rangeBlockEnd closes the two declarations; the final rangeLineEnd fragment follows
			// an optional "shape." prefix so the range is applied to the shape variable when
			// srcShape is set and unqualified otherwise.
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
		// A statement is written if either the user code or the fallback altCode exists; with both
		// null nothing is emitted.
		if (code != null || altCode != null) {
			locations.markBlockUsed();
			buffer.append(generator.optionalLinePrefix);
			if (srcShape) buffer.append("shape.");
			buffer.append("set");
			buffer.append(mutatorName);
			buffer.append("(");
			// The place is opened only when the user's own code is written; a fallback such as the
			// "1" used for unset scale axes does not come from a model property and stays
			// unmarked.
			if (propName != null && code != null) {
				locations.beginPlace(element, propName);
			}
			buffer.append(generator.optionalValuePrefix);
			// User code takes precedence over altCode. Example: code null and altCode "1" gives a
			// setScaleY call with 1 and no marker, while code "k" gives a setScaleY call with k
			// marked under the given label.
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
		// The delegate is built once per writer; sharedFlag and owner are copied only at creation,
		// so later changes to the generator's values do not reach it.
		if (delegate == null) {
			delegate = ChildCodeWriter.create(generator.config);
			delegate.sharedFlag = generator.sharedFlag;
			delegate.setOwner(generator.owner);
		}
		// Both values are captured before the child output is appended: oldMarkerCount separates
		// markers that already existed from those the delegate adds, and offset is where the child
		// text starts in this buffer.
		final int oldMarkerCount = markerList.size();
		final int offset = buffer.length();
		buffer.append(delegate.generate(containerElement, generics, refShape, markerList, funcName, isThisObject, hasReturnValue, shapeSuffix));
		// Only markers added by the delegate are moved. Example: the buffer held 1200 characters
		// before the append and a child marker sits at 15 in the child text, so it ends up at 1215
		// in this buffer.
		ModelCodegenUtils.shiftMarkerPositions(markerList, oldMarkerCount, offset);
	}

	/**
	 * Appends the visibility code and the dynamic property setters of a shape.
	 */
	void appendVisibilityAndShapeCode(AbstractGraphicalElement xmlObject, boolean assignToShape) {
		// visibility
		if (xmlObject instanceof IVisibleCode && ((IVisibleCode)xmlObject).getVisibleCode() != null) {
			// The visibility block is opened before any property setter and closed by
			// visibleEndMarker at the end of this method under the same condition, so all setters
			// written for this element sit between the two.
			locations.markBlockUsed();
			buffer.append(generator.visibleLinePrefix);

			// replicated embedded object presentations call their generated visibility method
			if (xmlObject instanceof EmbeddedObjectPresentation && ModelUtilities.isReplicated((EmbeddedObjectPresentation)xmlObject)) {
				// Example: a replicated presentation named "truck" gets "_truck_Visible();"; no
				// place is opened because the user's visible code is not inlined at this point.
				buffer.append("_");
				buffer.append(xmlObject.getName());
				buffer.append("_Visible();");
			}
			else {
				// visibility condition
				locations.beginPlace(xmlObject, "Visible Code");
				// The user's visibility expression is inlined between visibleValuePrefix and
				// visibleSuffix and marked under "Visible Code", so errors in it map back to that
				// property.
				buffer.append(generator.visibleValuePrefix);
				buffer.append(((IVisibleCode)xmlObject).getVisibleCode());
				buffer.append(" ");
				locations.endPlace();
				buffer.append(generator.visibleSuffix);
			}
			buffer.append(generator.visibleClosePrefix);
			// With assignToShape the visibility call is qualified with "shape."; without it the
			// call is written unqualified.
			if (assignToShape) buffer.append("shape.");
			buffer.append(generator.visibleBlockEnd);
		}

		// Only the first matching instanceof branch runs, so branch order decides which setter
		// list an element gets; RoundRectangle, for instance, is tested before Rectangle and its
		// list has no Z, ZHeight or ScaleZ setters.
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
			// A circular arc uses one radius: its X radius code feeds setRadius and any Y radius
			// code is not written; a non-circular arc writes setRadiusX and setRadiusY separately.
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
			// The image index expression is written through setIndex and marked under "Image Index
			// Code".
			appendPropertySetter(imgShape, imgShape.getImageIndexExpression(), "Index",     "Image Index Code",  assignToShape);
		} else if (xmlObject instanceof Object3D) {
			Object3D orc = (Object3D)xmlObject;
			appendPropertySetter(orc, orc.getXCode(),  "X",  "x Code", assignToShape);
			appendPropertySetter(orc, orc.getYCode(),  "Y",  "y Code", assignToShape);
			appendPropertySetter(orc, orc.getZCode(),  "Z",  "z Code", assignToShape);
			// Object3D gets a single uniform Scale setter instead of per-axis ScaleX, ScaleY and
			// ScaleZ setters.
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
			// Same circle rule as for arcs: setRadius from the X radius code only when isCircle()
			// is true, otherwise separate X and Y radius setters.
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
			// Text writes its colour through setColor and adds text, font and alignment setters
			// that no other branch of this method writes.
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
        	// Line colour goes through setColor here, whereas Arc, Oval, the rectangles and
        	// Polyline use setLineColor for the same kind of property.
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
				// Each per-point block is its own statement; with assignToShape, "shape." is
				// written twice, once before the dxMethodName fragment and once before setPointDx,
				// whose first argument is indexPt, a name this method does not declare itself.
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
				// The dY block repeats the dX pattern with its own fragments and the "dY Code"
				// label.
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
				// The dZ block repeats the dX pattern with its own fragments and the "dZ Code"
				// label.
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
        	// Group rotations are written in the order Y, X, then Z, with the Z rotation taken
        	// from getRotationCode.
        	appendPropertySetter(grp, grp.getRotationYCode(),   "RotationY",   "Rotation Y Code",   assignToShape);
        	appendPropertySetter(grp, grp.getRotationXCode(),   "RotationX",   "Rotation X Code",   assignToShape);
        	appendPropertySetter(grp, grp.getRotationCode(),   "RotationZ",   "Rotation Code",   assignToShape);
		} else if (xmlObject instanceof EmbeddedObjectPresentation) {
			EmbeddedObjectPresentation eop = (EmbeddedObjectPresentation) xmlObject;
			appendPropertySetter(eop, eop.getXCode(),  "X",  "x Code", assignToShape);
			appendPropertySetter(eop, eop.getYCode(),  "Y",  "y Code", assignToShape);
			appendPropertySetter(eop, eop.getZCode(),  "Z",  "z Code", assignToShape);
			// Per-axis scale setters appear only when the scale type is DEFINED_EXPLICITLY, and an
			// axis without code falls back to "1". Example: only X scale code "2" gives setScaleX
			// with 2 marked, plus setScaleY and setScaleZ with an unmarked 1.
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
			// Two separate switches: position setters for point and spot lights, angle setters for
			// directional and spot lights; a spot light therefore gets both groups, and any other
			// light type gets only setEnabled.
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
			// Button and CheckBox write their label code through setText rather than a label
			// setter.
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
			// Range code is written only when the edit box's value type is the integer or double
			// constant; an edit box bound to other value types gets no range statements.
			String valType = ModelCodegenUtils.getControlValueType((IVariableLinkable) eb);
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
			// The slider's range is requested unconditionally; appendRangeControlCode itself
			// writes nothing when both bounds are null.
			appendRangeControlCode(sc, assignToShape);
		} else if (xmlObject instanceof ProgressBar) {
        	ProgressBar pb = (ProgressBar)xmlObject;
			appendPropertySetter(pb, pb.getEnableExpression(),      "Enabled",          "Enable Expression",           assignToShape);
			appendPropertySetter(pb, pb.getXCode(),                 "X",                "x Code",                      assignToShape);
			appendPropertySetter(pb, pb.getYCode(),                 "Y",                "y Code",                      assignToShape);
			appendPropertySetter(pb, pb.getWidthCode(),             "Width",            "Width Code",                  assignToShape);
			appendPropertySetter(pb, pb.getHeightCode(),            "Height",           "Height Code",                 assignToShape);
			// The range is written before the value setter, so in the produced code the bounds are
			// applied before the value.
			appendRangeControlCode(pb, assignToShape);
			appendPropertySetter(pb, pb.getValueCode(),             "Value",            "Value Code",                  assignToShape);
			// Three cases: string shown with code wraps the setter in a guard that reads
			// getPercent(); string shown without code writes nothing; string not shown writes
			// setProgressString with null and no marker.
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
				// The literal text "null" becomes the argument, and propName null keeps it
				// unmarked since no model property produced it.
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
			// Only line and dashedLine paths receive a line width setter; other path types get
			// only the colour setter.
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
			// These interface checks are independent ifs rather than an else chain, so a GIS
			// element that is both line-colourable and fillable gets both setters, a GISPoint adds
			// setRadius, and line width and style follow for any GIS markup.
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
		// Uses the same test as the opening block, so the opening fragments and visibleEndMarker
		// are always written as a pair.
		if (xmlObject instanceof IVisibleCode && ((IVisibleCode)xmlObject).getVisibleCode() != null) {
			buffer.append(generator.visibleEndMarker);
		}
	}

	public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterAssignment( T emitter, String codePropName, ActiveObjectClass agentClass, Parameter param, ICodeValue code, String nameLocal, int indentLocal, IGenericParamHolder<T> generics) {
		// A return statement is requested only when no target local is named and the parameter is
		// a method that is not an action. Example: a method parameter with nameLocal null leads
		// the body to declare _value, assign it and return it.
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
		// Controls only the semicolon after the assignment; it is cleared together with
		// appendReturn for dynamic return arrays.
		boolean isTerminating = true;
		if (appendReturn) {
			// such values are emitted as they are, without assignment, semicolon and return
			appendReturn = !generator.isDynamicReturnArray(param, code);
			// Forcing isAction true also drops the local declaration, the "name = " left-hand
			// side, hyper-array detection and unit conversion further down, leaving only the
			// resolved expression.
			if (!appendReturn) {
				isAction = true;
				isTerminating = false;
			}
		}

		// Hyper array parameter? Then a HyperArray initializer is emitted
		final boolean isHyperDither =
				!isAction
				&& ModelUtilities.isArrayedExpression(param, code != null ? code.getCode() : null);

		// Generation mode 1 with an empty generated type falls back to Object; other modes keep
		// the type exactly as returned.
		String paramType = ModelUtilities.getGeneratedType(param);
		if ((paramType == null || paramType.trim().length() == 0) && param.getGenerationMode() == 1) {
			paramType = "Object";
		}

		// Generic substitution is applied when the type is written in a local declaration or when
		// it is a plain array type whose initializer is built from it; hyper-array values write no
		// type here and are not substituted.
		if (((nameLocal == null && !isAction) || (!isHyperDither && paramType.contains("[]"))) && generics != null) {
			paramType = generics.substituteGenericForType(paramType, emitter);
		}

		// Example: type "double", indentLocal 2 and nameLocal null write localDeclPrefix, the
		// level-2 indent and "double _value;", and nameLocal becomes "_value" for the assignment,
		// conversion and return below.
		if (nameLocal == null && !isAction) {
			nameLocal = "_value"; // default name for the initialized local var
			buffer.append(generator.localDeclPrefix);
			buffer.append(StringUtilities.getIndent(indentLocal));
			buffer.append(paramType);
			buffer.append(" ");
			buffer.append(nameLocal);
			buffer.append(";");
		}
		// For actions no left-hand side is written, so the resolved code stands on its own as a
		// statement.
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
			// Hyper-array values become a HyperArray constructor whose double[] argument is the
			// user code; the dimension list and closing parenthesis are added after assignSuffix.
			buffer.append("new HyperArray( new double[] ");
		}
		else if (paramType.contains("[]")) {
			// Plain array types get a prefix from processArrayInitializer, computed from the code
			// and the type and written directly before the value.
			paramType = CommonCodegenUtils.processArrayInitializer(code, paramType);
			buffer.append(paramType);
		}

		// The place is opened only when both an emitter and a property name are given; otherwise
		// the value is written unmarked.
		if (emitter != null && codePropName != null) {
			locations.beginPlace(emitter, codePropName);
			buffer.append(generator.valueLinePrefix);
		}

		// resolveValue may return a different value for this agent class and parameter; if it
		// returns null, the appended expression is a null String, which StringBuffer writes as the
		// four letters "null".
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
		// Conversion needs a non-action parameter with units and a value carrying its own unit;
		// units are compared by identity, so a value in minutes for a parameter in seconds adds a
		// statement converting the local from the minute constant to the second constant.
		if (!isAction && param.getUnitType() != UnitType.NONE && code instanceof ICodeUnitValue) {
			engineUnit = ModelUtilities.getParameterUnitOfValue(agentClass, param);
			customUnit = ((ICodeUnitValue)code).getUnit();
			needsConversion = customUnit != engineUnit;
		}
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
		// The local name is "_" plus the sanitized property name plus "_xjal"; if
		// sanitizeIdentifier turns the name into "delay", the local is "_delay_xjal".
		final String descResultName = "_" + ModelCodegenUtils.sanitizeIdentifier(unitValuePropName) + "_xjal";
		// The getter's result is dereferenced for both its code and its unit below, so it must not
		// be null.
		final ICodeUnitValue unitValue = getter.apply(obj);
		buffer.append(generator.unitLocalDeclPrefix);
		buffer.append(StringUtilities.getIndent(indentLocal));
		buffer.append("double ");
		buffer.append(descResultName);
		buffer.append(" = ");
		// The code is marked under unitValuePropName, the same name the local's identifier was
		// derived from.
		locations.beginPlace(obj, unitValuePropName);
		buffer.append(generator.unitCodePrefix);
		buffer.append(unitValue.getCode());
		buffer.append(" ");
		locations.endPlace();
		buffer.append(generator.unitCodeSuffix);
		buffer.append(StringUtilities.getIndent(indentLocal));
		buffer.append(";");
		// Conversion is written only when effectiveUnit is a different constant from the value's
		// unit. Example: a value in hours with effectiveUnit seconds adds "_delay_xjal = <hours
		// constant>.convertTo( _delay_xjal, <seconds constant> );".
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
		// Callers use the returned name to refer to the already converted local in the code they
		// write next.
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
		// The value is looked up by propName through the element's property source, so propName is
		// both the lookup key and the marker label.
		AbstractModelElementPropertySource source = obj.getPropertySource();
		String descResultName = "_" + ModelCodegenUtils.sanitizeIdentifier(propName) + "_xjal";
		Object propertyValue = source.getPropertyValue(propName);

		buffer.append(generator.propertyLocalPrefix);
		buffer.append(StringUtilities.getIndent(indentLocal));
		buffer.append(localType);
		buffer.append(" ");
		buffer.append(descResultName);
		buffer.append(" = ");
		// A missing property or an empty code value writes "null;" and no lambda.
		if (propertyValue == null || (propertyValue instanceof ICodeValue && ModelUtilities.isEmpty((ICodeValue)propertyValue) )) {
			buffer.append("null;");
		}
		else {
			// A value that is not a code value is cast to String, so the property must hold either
			// a code value or a String.
			String code = propertyValue instanceof ICodeValue ? ((ICodeValue)propertyValue).getCode() : (String) propertyValue;

			buffer.append(lambdaParams);
			buffer.append(" -> ");

			// Example: expressionLambda true, plain code "x + 1", lambdaParams "(a)" gives "(a) ->
			// " then the marked code and ";". A unit-valued property forces a block: "{ double
			// _value = code; optional conversion; return _value; };".
			boolean blockBody = !expressionLambda || propertyValue instanceof ICodeUnitValue;

			if (blockBody) {
				buffer.append("{");
			}
			if (propertyValue instanceof ICodeUnitValue) {
				// Lines inside the block body are indented two levels deeper than the declaration.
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
			// This semicolon ends either the "double _value = ..." statement inside a block or,
			// for an expression lambda, the whole declaration.
			buffer.append(";");
			if (propertyValue instanceof ICodeUnitValue) {
				IUnitEnum engineUnit, customUnit;
				customUnit = ((ICodeUnitValue) propertyValue).getUnit();
				// The target is the standard unit for the value's unit, looked up through
				// getStandardUnit; no conversion is written when the value is already in it.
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
			// Closes the lambda block and ends the declaration statement in one step.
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
        // The type is written as is when it is non-blank or the generation mode is 0, otherwise as
        // "Object"; && binds tighter than ||, so mode 0 takes this branch even with a blank type.
        String paramType = ModelUtilities.getGeneratedType(param);
        if (paramType != null && paramType.trim().length() > 0 || param.getGenerationMode() == 0) {
			// Action parameters are never marked, even when preferPrefix was requested.
			if (preferPrefix && param.getModificator() == ModificatorEnum.ACTION) {
				preferPrefix = false;
			}
			// The type is marked under "Type" so a bad type name is traced to the parameter's Type
			// property.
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
        // Only IVariableLinkable controls have a linked variable type; for any other control
        // getterStr is null and only the action code part below can be written.
        String getterStr = (ctrl instanceof IVariableLinkable) ? ModelCodegenUtils.getLinkedVariableType((IVariableLinkable)ctrl) : null;
		if (getterStr != null && setterStr != null) {
			// and the assignment call
			final VariableReference link = ((IVariableLinkable)ctrl).getLink();
			final Variable var = link.getVariable();
			final String varDesc = link.getCompoundName();

			// array-typed parameter?
			boolean isArrayDecl = (var instanceof Parameter && ModelUtilities.getGeneratedType((Parameter)var).indexOf('[') > 0);
			// element of a hyper array: use a "set" call instead
			final String arrayIndex = ModelCodegenUtils.getHyperArrayIndex(var, varDesc);
			// Three statement forms: a hyper-array element is written through set( value, index ),
			// a non-array parameter through its set_ method, and anything else as a direct
			// assignment.
			if (arrayIndex != null) {
				buffer.append(generator.setterPrefix);
				// The hyper-array name is the compound name up to the first '['. Example:
				// "stock[i][j]" gives "stock.set( " then the converted value, ", ", the index text
				// from getHyperArrayIndex and " );".
				buffer.append(varDesc.substring(0, varDesc.indexOf('[')));
				buffer.append(".set( ");
			}
			else if (var instanceof Parameter && !isArrayDecl) {
				// parameter: call its setter
				buffer.append(generator.setterStaticPrefix);
				// The owner prefix is the compound name without the variable's own name. Example:
				// "main.rate" with name "rate" keeps "main." and yields "main.set_rate( value );";
				// Math.max prevents a negative end index when the compound name is shorter than
				// the name.
				final int index = Math.max(0, varDesc.length() - var.getName().length());
				buffer.append(varDesc.substring(0, index));
				buffer.append("set_");
				buffer.append(var.getName());
				buffer.append("( ");
			}
			else {
				// Plain variables and array-typed parameters are assigned directly, for example
				// "counter = value;".
				buffer.append(generator.assignPrefix);
				buffer.append(varDesc);
				buffer.append(" = ");
			}
			// setterStr is the control's value type and getterStr the linked variable's type: text
			// is parsed to double or int, a String target gets String.valueOf, an int target fed
			// by a double control gets a cast, and every other pair passes value through
			// unchanged.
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
				buffer.append("(int) value");
			}
			else {
				buffer.append("value");
			}
			// Closes whichever of the three statement forms was opened above, with " );" for the
			// two call forms and ";" for the assignment.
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
			// Array-typed parameters with on-change code get a trailing comment built from a
			// message template with the owner name (or "?"), the variable name and the control
			// name.
			if (isArrayDecl && ((Parameter)var).getOnChangeCode() != null) {
				buffer.append(" /* ");
				//args: agent,data,control
				buffer.append(String.format(CodegenMessages.hyperArrayOnChangeComment, (var.getParent() != null ? var.getParent().getName() : "?"), var.getName(), ctrl.getName()));
				buffer.append(" */");
			}
		}
		// The action block declares self as the control's shape class, read from this.name and
		// indexed with get( index ) for replicated controls, so the produced code needs an index
		// variable in scope; the user's action code is then marked under "Control Action Code".
		if (ctrl.getActionCode() != null) {
			buffer.append(" {");
			buffer.append(generator.actionPrefix);
			buffer.append(ModelCodegenUtils.getShapeClassName(ctrl));
			buffer.append(" self = this.");
			buffer.append(ctrl.getName());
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

	public void appendColorConstant(AbstractGraphicalElement element, String propName, Integer color, String fieldName) {
		// A field is written only for a non-null colour that has no named colour for this element
		// class and property; for named colours this method writes nothing.
		if (color != null) {
			if (ModelCodegenUtils.getColorName(element.getClass(), propName, color) == null) {
				// no engine constant for this color: declare a field
				buffer.append(generator.colorGuardPrefix);
				buffer.append("@MireMexInternalCodegenAPI");
				buffer.append(generator.colorFieldPrefix);
				// The field name is the element name, an underscore and fieldName; element "box"
				// with fieldName "Fill_Color" gives "box_Fill_Color", assigned the literal from
				// getColorCode.
				buffer.append(element.getName());
				buffer.append("_");
				buffer.append(fieldName);
				buffer.append(" = ");
				buffer.append(ModelCodegenUtils.getColorCode(element.getClass(), propName, color));
				buffer.append(";");
			}
		}
	}

	public void appendDefaultColorConstant(AbstractGraphicalElement element, String propName, Integer color) {
		// The field name suffix is derived from propName by spacesToUnderscores, so the property
		// caption and the suffix stay in step.
		appendColorConstant(element, propName, color, ModelCodegenUtils.spacesToUnderscores(propName));
	}

	public void appendMessageReceiver(final String messagePortName, boolean appendName, AgentLink link) {
		// appendName brackets the method header: receiverStaticPrefix is written before it and
		// receiverSuffix right after its opening brace.
		if (appendName) {
			buffer.append(generator.receiverStaticPrefix);
		}

		buffer.append(generator.receiverLinePrefix);
		buffer.append("@MireMexInternalCodegenAPI");
		buffer.append(generator.receiverMethodPrefix);
		buffer.append(messagePortName);
		// The fixed parameter names _msg_xjal and _sender_xjal are what the msg and sender locals
		// and the fireEvent calls below refer to.
		buffer.append("( Object _msg_xjal, Agent _sender_xjal ) {");
		if (appendName) {
			buffer.append(generator.receiverSuffix);
		}

		// The msg and sender locals and the user's on-receive code are written only when that code
		// exists; statechart forwarding below happens either way.
		if (link.getOnReceive() != null) {
			ActiveObjectClass linkedAgent = link.getAgentType();
			// Without a linked agent type the sender is declared as Agent and no cast is written.
			String senderType = linkedAgent != null ? linkedAgent.getName() : "Agent";
			String messageType = ModelUtilities.getMessageTypeClassName(link.getMessageType());

			buffer.append(generator.receiveBodyStart);
			// The message type is written and marked under "Message Type" when it is non-blank or
			// the link's generation mode is 0; otherwise the local is declared as Object.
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
				// The cast appears only for a non-blank message type. Example: type "Order" gives
				// "Order msg = (Order) _msg_xjal;", while no type gives "Object msg = _msg_xjal;".
				buffer.append("(");
				buffer.append(messageType);
				buffer.append(") ");
			}
			buffer.append("_msg_xjal;");

			buffer.append(generator.senderTypePrefix);
			buffer.append(senderType);
			buffer.append(" sender = ");
			if (linkedAgent != null) {
				buffer.append("(");
				buffer.append(senderType);
				buffer.append(") ");
			}
			// senderAssignPrefix follows the optional cast and supplies the rest of the sender
			// assignment before the on-receive code.
			buffer.append(generator.senderAssignPrefix);

			locations.beginPlace(link, "On Receive Code");
			buffer.append(generator.onReceiveValuePrefix);
			buffer.append(link.getOnReceive());
			buffer.append(" ");
			locations.endPlace();
		}

		// forward the message to the linked statechart entry points
		for (ItemReference eventRef : (List<ItemReference>) (List) link.getStatechartRefs()) {
			// Unresolved references and entry points excluded from build are skipped; every
			// remaining entry point receives the raw message object through fireEvent.
			if (!eventRef.isResolved()) continue; // skip
			final EntryPoint event = (EntryPoint)eventRef.getElement();
			if (event.isExcludeFromBuild()) continue;

			locations.markBlockUsed();
			buffer.append(generator.fireEventPrefix);
			buffer.append(event.getName());
			buffer.append(".fireEvent( _msg_xjal );");
		}

		// close the receiving method
		buffer.append(generator.receiverEnd);
	}

	/**
	 * Writes out the element's custom modifier code, if any.
	 */
	public <T extends AbstractModelElement & ICustomModifierCode> void appendCustomModifierCode(T obj) {
		// Writes nothing when the element has no custom modifier code; otherwise the code is
		// marked under "Custom Modifier Code".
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
		// Markers are written only when the value is read from the element, which is why the
		// positions argument is the negation of byCode.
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
		// With byCode false the passed value is ignored and replaced by the element's property
		// value looked up by propName.
		if (!byCode) {
			value = obj.getPropertyValue(propName);
		}
		if (value instanceof ICodeUnitValue) {
			ICodeUnitValue unitValue = (ICodeUnitValue)value;
			String code = unitValue.getCode();
			IUnitEnum unit = unitValue.getUnit();
			String ePrefix, eSuffix;
			// Only time and rate units are handled; they select toModelTime or toModelRate with
			// the unit's engine constant as second argument, and any other unit throws a
			// RuntimeException naming the property and element.
			if (unit instanceof TimeUnits) {
				ePrefix = "toModelTime( ";
				eSuffix = ", " + unit.getEngineConstant() + " )";
			} else if (unit instanceof RateUnits) {
				ePrefix = "toModelRate( ";
				eSuffix = ", " + unit.getEngineConstant() + " )";
			} else {
				throw new RuntimeException(String.format("Property %s has unsupported units: %s (element %s)", propName, unit, obj));
			}

			// Example with time value "5" and localUnitName "t": writes "t = 5;" then "t =
			// toModelTime( t, <unit constant> );". Without a local the result is inline:
			// "toModelTime( 5, <unit constant> )".
			if (localUnitName != null) {
				buffer.append(generator.unitLocalPrefix);
				buffer.append(StringUtilities.getIndent(indentLocal));
				buffer.append(localUnitName);
				buffer.append(" = ");
			} else {
				buffer.append(ePrefix);
			}

			// Markers enclose only the user code, never the conversion call around it.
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
			// A value that carries no unit is rejected with a message naming the property, the
			// element and the value.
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
		// As in the unit variant, markers are written only when the value is read from the element
		// property.
		final boolean positions = !byCode;
		if (!byCode) {
			value = obj.getPropertyValue(propName);
		}
		final String code;
		// Accepts a code value or a plain String; anything else, null included, throws.
		if (value instanceof ICodeValue) {
			code = ((ICodeValue)value).getCode();
		} else if (value instanceof String) {
			code = (String) value;
		} else {
			throw new RuntimeException(String.format("Property %s should have code (element %s): %s", propName, obj, value));
		}

		// With a local name the output is "name = code;", without it only the code, ready to be
		// embedded in a larger expression.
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
		// Points in the list are relative to the shape's position; the origin is added to each
		// emitted x and y so the segments are written in absolute coordinates.
		final double originX = refShape.getX();
		final double originY = refShape.getY();
		// Without withZ every emitted z is 0 instead of the shape's z.
		final double originZ = withZ ? ((IXYZ)refShape).getZ() : 0;

		final PointList points = ((IPolylineModel)refShape).getPointList();
		List segments = ((ISegmentModel)refShape).getSegments();

		// the point list holds three points per segment
		final int maxSegment = (points.size() / 3) - 1;

		// Four points are reused across iterations; PointList.getPoint fills them in place.
		final PrecisionPoint ptTo1 = new PrecisionPoint();
		final PrecisionPoint ptFrom = new PrecisionPoint();
		final PrecisionPoint ptTo2 = new PrecisionPoint();
		final PrecisionPoint ptNextFrom = new PrecisionPoint();
		// The list stores three points per node, with the anchor of node k at index 3k and a
		// handle at 3k+2; segment i runs from anchor 3i to anchor 3i+3. Example: 12 points are 4
		// nodes and 3 segments, and fewer than 6 points give none.
		for (int i=0; i<maxSegment; i++) {
			points.getPoint(ptTo1, i * 3 + 0);
			points.getPoint(ptFrom, i * 3 + 2);

			points.getPoint(ptTo2, i * 3 + 3);
			points.getPoint(ptNextFrom, i * 3 + 4);

			// The optional leading separator is written once, before the first segment, and then
			// cleared.
			if (addComma) {
				buffer.append(", ");
				addComma = false;
			}

			// A segment is written in curved form when its entry exists and is not a LineSegment;
			// indices beyond the end of the segment list are written as straight lines.
			if (i < segments.size() && !(segments.get(i) instanceof LineSegment)) {
				double dx1 = ptFrom.preciseX() - ptTo1.preciseX();
				double dy1 = ptFrom.preciseY() - ptTo1.preciseY();
				double dx2 = ptNextFrom.preciseX() - ptTo2.preciseX();
				double dy2 = ptNextFrom.preciseY() - ptTo2.preciseY();
				double dist1 = Utilities.getLength(dx1, dy1);
				// dist1 and dist2 are the lengths of the two handle vectors; their ratio becomes
				// the last number of the curved form.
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
				// Each direction is atan2 of a handle vector plus a quarter turn. Example: a
				// handle along +x (dx 10, dy 0) gives π/2 ≈ 1.5708, one along +y gives π ≈ 3.1416.
				buffer.append(Math.PI/2.0 + Math.atan2(dy1, dx1));
				buffer.append(", ");
				buffer.append(Math.PI/2.0 + Math.atan2(dy2, dx2));
				buffer.append(", ");
				// Guarded against a zero-length second handle: dist1 5 and dist2 10 give 0.5, and
				// dist2 0 gives 0.0.
				buffer.append((dist2 != 0) ? (dist1 / dist2) : 0.0);

				// CurvedSegment and ControlPoint entries add control point data: x and y shifted
				// by the origin, z as stored, and negated angles converted from degrees to
				// radians, so an inAngle of 90 becomes -π/2.
				if (i < segments.size() && (segments.get(i) instanceof CurvedSegment || segments.get(i) instanceof ControlPoint)) {
					PathSegment ps = (PathSegment)segments.get(i);

					final ControlPoint startCtrl = (ps instanceof CurvedSegment) ? ((CurvedSegment)ps).getStartControl() : (ControlPoint) ps;

					buffer.append(generator.segmentCurvePrefix);
					buffer.append(originX + startCtrl.x);
					buffer.append(", ");
					buffer.append(originY + startCtrl.y);
					buffer.append(", ");
					buffer.append(startCtrl.z);
					buffer.append(", ");
					buffer.append(Math.toRadians(-startCtrl.inAngle));
					buffer.append(", ");
					buffer.append(Math.toRadians(-startCtrl.outAngle));
					buffer.append(",");

					// A CurvedSegment supplies a distinct end control; a lone ControlPoint fills
					// the second slot with its own x and y and zeros.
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
						buffer.append(generator.segmentLinePrefix);
						buffer.append(originX + startCtrl.x);
						buffer.append(", ");
						buffer.append(originY + startCtrl.y);
						buffer.append(", 0, 0, 0");
					}
				}

				// Every segment's text ends with a comma; the comma after the last segment is
				// removed below unless the caller asks to keep it.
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
			// The last comma in the buffer is the one ending the final segment, and setLength cuts
			// there; with no segments the cut is skipped so the caller's earlier text stays
			// intact.
			buffer.setLength(buffer.lastIndexOf(","));
		}
	}

	<T extends IAgentInstanceContext> void appendTypedNames(
			final List<? extends ITypedElement> elements,
			final boolean needComma,
			final boolean forceComma,
			final T context,
			final IGenericParamHolder<T> paramHolder) {
		int numAppended = 0;

		/* Calculate how many elements will be used for generation. */
		int numElements = 0;
		// Counts the elements that pass CodegenUtil.isExcludedTypedElement, the exclusion test
		// shared by this method and appendNames.
		for (final ITypedElement element : elements) {
			if (!CodegenUtil.isExcludedTypedElement(element)) {
				numElements++;
			}
		}

		// Same leading-separator rule as appendTypedParameters: written only when something
		// follows or forceComma promises more.
		if (needComma && (numElements > 0 || forceComma)) {
			buffer.append(", ");
		}
		for (final ITypedElement element : elements) {
			if (CodegenUtil.isExcludedTypedElement(element)) {
				continue;
			}

			String type = ModelUtilities.getGeneratedType(element);
			// paramHolder is dereferenced directly, so callers pass an empty holder rather than
			// null, as the two-argument overload does.
			type = paramHolder.substituteGenericForType(type, context);

			buffer.append(type).append(" ").append(element.getName());
			/*
			 * Skip comma after the last element,
			 * unless we've been given a hint that
			 * there's more after our list.
			 */
			if (++numAppended < numElements || forceComma) {
				buffer.append(", ");
			}
		}
	}

	void appendTypedNames(final List<? extends ITypedElement> elements, final boolean needComma, final boolean forceComma) {
		// The raw cast and null context mirror appendTypedParametersWithoutGenerics, giving the
		// template family a variant without generic substitution.
		appendTypedNames(elements, needComma, forceComma, null, (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE);
	}

	void appendNames(final List<? extends ITypedElement> elements, final boolean needComma, final boolean forceComma) {
		int numAppended = 0;

		/* Calculate how many elements will be used for generation. */
		int numElements = 0;
		// Same counting pass as appendTypedNames, so the two methods agree on which elements are
		// skipped.
		for (final ITypedElement element : elements) {
			if (!CodegenUtil.isExcludedTypedElement(element)) {
				numElements++;
			}
		}

		if (needComma && (numElements > 0 || forceComma)) {
			buffer.append(", ");
		}
		for (final ITypedElement element : elements) {
			if (CodegenUtil.isExcludedTypedElement(element)) {
				continue;
			}

			buffer.append(element.getName());
			/*
			 * Skip comma after the last element,
			 * unless we've been given a hint that
			 * there's more after our list.
			 */
			if (++numAppended < numElements || forceComma) {
				// A comma follows each written name except the last unless forceComma is set.
				buffer.append(", ");
			}
		}
	}

	void appendModelElementNames(Iterable<? extends AbstractModelElement> elements, boolean needComma, boolean forceComma) {
		/* Calculate how many elements will be used for generation. */
		int numElements = 0;
		// Uses CodegenUtil.isExcludedFromBuild; the Iterable is traversed twice, once to count and
		// once to write, so it must yield the same elements both times.
		for (AbstractModelElement element : elements) {
			if (!CodegenUtil.isExcludedFromBuild(element)) {
				numElements++;
			}
		}

		int numAppended = 0;

		if (needComma && (numElements > 0 || forceComma)) {
			buffer.append(", ");
		}
		for (AbstractModelElement element : elements) {
			if (CodegenUtil.isExcludedFromBuild(element)) {
				continue;
			}

			buffer.append(element.getName());

			/*
			 * Skip comma after the last element,
			 * unless we've been given a hint that
			 * there's more after our list.
			 */
			if (++numAppended < numElements || forceComma) {
				buffer.append(", ");
			}
		}
	}

	/**
	 * Template-family counterpart of appendPropertySetter: same "set<Name>( code )" statement,
	 * with text from codeTemplates and places recorded through markerWriter.
	 */
	void appendSetter(final AbstractModelElement owner, final String code, final String modifierName,
					  final String markerLabel, final boolean setOnShape) {
		if (code == null) {
			return;
		}

		// The no-argument begin() opens the statement before any of its text is written.
		markerWriter.begin();
		buffer.append(codeTemplates.indentFour7);
		if (setOnShape) {
			buffer.append("shape.");
		}
		// Example: modifierName "Width" and code "w" produce "setWidth(", then lineBreak9, "w ",
		// and closeParenSemicolonLine, prefixed with "shape." when setOnShape is set.
		buffer.append("set").append(modifierName).append("(");
		// A null markerLabel writes the argument without a place, as used for the progress-string
		// null.
		if (markerLabel != null) {
			markerWriter.begin(owner, markerLabel);
		}
		buffer.append(codeTemplates.lineBreak9).append(code).append(" ");
		if (markerLabel != null) {
			markerWriter.end();
		}
		buffer.append(codeTemplates.closeParenSemicolonLine);
	}

	<T extends AbstractModelElement & INumericRangeControl> void appendRangeSetter(final T x, final boolean setOnShape) {
		// Returns without output when neither bound is set; a single bound is enough to write the
		// whole range block.
		if (x.getMinValue() == null && x.getMaxValue() == null) {
			return;
		}

		markerWriter.begin();
		buffer.append(codeTemplates.openBraceIndentLine);
		buffer.append(codeTemplates.indentSix);
		buffer.append("@MireMexInternalCodegenAPI");
		buffer.append(codeTemplates.minDeclarationStart);
		// A given minimum is marked under "Minimum Value"; a missing one is read back through
		// getMin(), qualified with "shape." when setOnShape is set.
		if (x.getMinValue() != null) {
			markerWriter.begin(x, "Minimum Value");
			buffer.append(codeTemplates.lineBreak10).append(x.getMinValue()).append(" ");
			markerWriter.end();
			buffer.append(";");
		} else {
			buffer.append(setOnShape ? "shape." : "").append("getMin();");
		}
		buffer.append(codeTemplates.indentSix2);
		buffer.append("@MireMexInternalCodegenAPI");
		buffer.append(codeTemplates.maxDeclarationStart);
		if (x.getMaxValue() != null) {
			markerWriter.begin(x, "Maximum Value");
			buffer.append(codeTemplates.lineBreak11).append(x.getMaxValue()).append(" ");
			markerWriter.end();
			buffer.append(";");
		} else {
			buffer.append(setOnShape ? "shape." : "").append("getMax();");
		}
		buffer.append(codeTemplates.indentSix32);
		// setRangeCallBlock follows an optional "shape." prefix and applies the two declared
		// bounds.
		buffer.append(setOnShape ? "shape." : "").append(codeTemplates.setRangeCallBlock);
	}

	void appendSetterEither(final AbstractModelElement owner, final String code, final String code2,
							final String modifierName,
							final String markerLabel, final boolean setOnShape) {
		// Returns only when both the user code and the fallback are null.
		if (code == null && code2 == null) {
			return;
		}

		markerWriter.begin();
		buffer.append(codeTemplates.setterEitherIndent);
		if (setOnShape) {
			buffer.append("shape.");
		}
		buffer.append("set").append(modifierName).append("(");
		// The place is opened only for the user's own code, never for the fallback.
		if (markerLabel != null && code != null) {
			markerWriter.begin(owner, markerLabel);
		}
		// code takes precedence over code2; example: null and "1" write 1, "s" and "1" write s.
		buffer.append(codeTemplates.lineBreak12).append(code != null ? code : code2).append(" ");
		if (markerLabel != null && code != null) {
			markerWriter.end();
		}
		buffer.append(codeTemplates.closeParenSemicolonLine2);
	}

	void appendChildCode(final AbstractContainerElement parent, final IGenericParamHolder<EmbeddedObject> genericParamHolder,
						 final AbstractGraphicalElement child, final String variable, final boolean appendSemicolon,
						 final boolean add, final String initialSpaces) {
		// The container generator is created once per writer with the template line separator,
		// this writer's seed and its source manager.
		if (containerCodeGenerator == null) {
			containerCodeGenerator = ContainerCodeGenerator.create(codeTemplates.lineSeparator);
			containerCodeGenerator.seed = seed;
			containerCodeGenerator.setSourceManager(codeTemplates.sourceManager);
		}
		// positionCount and pos are taken before the append, so only markers added by generate are
		// shifted, by the buffer length where the child text starts.
		final int positionCount = positions.size();
		final int pos = buffer.length();
		buffer.append(
				containerCodeGenerator.generate(parent, genericParamHolder, child, positions, variable, appendSemicolon, add, initialSpaces)
		);
		CodegenUtil.shiftMarkerPositions(positions, positionCount, pos);
	}

	void appendVisibleCode(final AbstractGraphicalElement element, final boolean setOnShape) {
		// Same visibility wrapper as appendVisibilityAndShapeCode, built from codeTemplates;
		// blockEndTab at the end of the method closes it under the same test.
		if (element instanceof IVisibleCode && ((IVisibleCode) element).getVisibleCode() != null) {
			markerWriter.begin();
			buffer.append(codeTemplates.visibleDeclarationStart);
			// A replicated presentation calls its generated "_name_Visible();" instead of inlining
			// the code, so no place is opened.
			if (element instanceof EmbeddedObjectPresentation && ModelUtilities.isReplicated(((EmbeddedObjectPresentation) element))) {
				buffer.append("_").append(element.getName()).append("_Visible();");
			} else {
				markerWriter.begin(element, "Visible Code");
				buffer.append(codeTemplates.lineBreak13).append(((IVisibleCode) element).getVisibleCode()).append(" ");
				markerWriter.end();
				buffer.append(codeTemplates.semicolon33);
			}
			buffer.append(codeTemplates.indentFour3);
			if (setOnShape) {
				buffer.append("shape.");
			}
			buffer.append(codeTemplates.setVisibleIfBlock);
		}
		// Same ordered branch chain as the other shape methods: the first matching type wins and
		// the later branches are not consulted.
		if (element instanceof Arc) {
			final Arc arc = (Arc) element;
			appendSetter(arc, arc.getXCode(), "X", "x Code", setOnShape);
			appendSetter(arc, arc.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(arc, arc.getZCode(), "Z", "z Code", setOnShape);
			appendSetter(arc, arc.getZHeightCode(), "ZHeight", "z Height Code", setOnShape);
			appendSetter(arc, arc.getDZCode(), "Dz", "dZ Code", setOnShape);
			appendSetter(arc, arc.getScaleXCode(), "ScaleX", "X Scale Code", setOnShape);
			appendSetter(arc, arc.getScaleYCode(), "ScaleY", "Y Scale Code", setOnShape);
			appendSetter(arc, arc.getScaleZCode(), "ScaleZ", "Z Scale Code", setOnShape);
			appendSetter(arc, arc.getRotationCode(), "Rotation", "Rotation Code", setOnShape);
			appendSetter(arc, arc.getLineColorCode(), "LineColor", "Line Color Code", setOnShape);
			appendSetter(arc, arc.getFillColorCode(), "FillColor", "Fill Color Code", setOnShape);
			// Circle rule: one setRadius from the X radius code, otherwise separate X and Y radius
			// setters.
			if (arc.isCircle()) {
				appendSetter(arc, arc.getRadiusXCode(), "Radius", "Radius X Code", setOnShape);
			} else {
				appendSetter(arc, arc.getRadiusXCode(), "RadiusX", "Radius X Code", setOnShape);
				appendSetter(arc, arc.getRadiusYCode(), "RadiusY", "Radius Y Code", setOnShape);
			}
			appendSetter(arc, arc.getStartAngleCode(), "AngleStart", "Start Angle Code", setOnShape);
			appendSetter(arc, arc.getAngleCode(), "Angle", "Angle Code", setOnShape);
			appendSetter(arc, arc.getLineWidthCode(), "LineWidth", "Line Width Code", setOnShape);
			appendSetter(arc, arc.getLineStyleCode(), "LineStyle", "Line Style Code", setOnShape);
		} else if (element instanceof Image) {
			final Image image = (Image) element;
			appendSetter(image, image.getXCode(), "X", "x Code", setOnShape);
			appendSetter(image, image.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(image, image.getZCode(), "Z", "z Code", setOnShape);
			appendSetter(image, image.getWidthCode(), "Width", "Width Code", setOnShape);
			appendSetter(image, image.getHeightCode(), "Height", "Height Code", setOnShape);
			appendSetter(image, image.getScaleXCode(), "ScaleX", "X Scale Code", setOnShape);
			appendSetter(image, image.getScaleYCode(), "ScaleY", "Y Scale Code", setOnShape);
			appendSetter(image, image.getRotationCode(), "Rotation", "Rotation Code", setOnShape);
			appendSetter(image, image.getImageIndexExpression(), "Index", "Image Index Code", setOnShape);
		} else if (element instanceof Object3D) {
			final Object3D object3d = (Object3D) element;
			appendSetter(object3d, object3d.getXCode(), "X", "x Code", setOnShape);
			appendSetter(object3d, object3d.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(object3d, object3d.getZCode(), "Z", "z Code", setOnShape);
			appendSetter(object3d, object3d.getScaleCode(), "Scale", "Scale Code", setOnShape);
			appendSetter(object3d, object3d.getRotationCode(), "Rotation", "Rotation Code", setOnShape);
		} else if (element instanceof CADDrawing) {
			final CADDrawing cadDrawing = (CADDrawing) element;
			appendSetter(cadDrawing, cadDrawing.getXCode(), "X", "x Code", setOnShape);
			appendSetter(cadDrawing, cadDrawing.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(cadDrawing, cadDrawing.getWidthCode(), "Width", "Width Code", setOnShape);
			appendSetter(cadDrawing, cadDrawing.getHeightCode(), "Height", "Height Code", setOnShape);
			appendSetter(cadDrawing, cadDrawing.getScaleXCode(), "ScaleX", "X Scale Code", setOnShape);
			appendSetter(cadDrawing, cadDrawing.getScaleYCode(), "ScaleY", "Y Scale Code", setOnShape);
		} else if (element instanceof Oval) {
			final Oval oval = (Oval) element;
			appendSetter(oval, oval.getXCode(), "X", "x Code", setOnShape);
			appendSetter(oval, oval.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(oval, oval.getZCode(), "Z", "z Code", setOnShape);
			appendSetter(oval, oval.getRotationCode(), "Rotation", "Rotation Code", setOnShape);
			appendSetter(oval, oval.getLineColorCode(), "LineColor", "Line Color Code", setOnShape);
			appendSetter(oval, oval.getFillColorCode(), "FillColor", "Fill Color Code", setOnShape);
			if (oval.isCircle()) {
				appendSetter(oval, oval.getRadiusXCode(), "Radius", "Radius X Code", setOnShape);
			} else {
				appendSetter(oval, oval.getRadiusXCode(), "RadiusX", "Radius X Code", setOnShape);
				appendSetter(oval, oval.getRadiusYCode(), "RadiusY", "Radius Y Code", setOnShape);
			}
			appendSetter(oval, oval.getZHeightCode(), "ZHeight", "z Height Code", setOnShape);
			appendSetter(oval, oval.getScaleXCode(), "ScaleX", "X Scale Code", setOnShape);
			appendSetter(oval, oval.getScaleYCode(), "ScaleY", "Y Scale Code", setOnShape);
			appendSetter(oval, oval.getScaleZCode(), "ScaleZ", "Z Scale Code", setOnShape);
			appendSetter(oval, oval.getLineWidthCode(), "LineWidth", "Line Width Code", setOnShape);
			appendSetter(oval, oval.getLineStyleCode(), "LineStyle", "Line Style Code", setOnShape);
		} else if (element instanceof RoundRectangle) {
			final RoundRectangle roundedRectangle = (RoundRectangle) element;
			appendSetter(roundedRectangle, roundedRectangle.getXCode(), "X", "x Code", setOnShape);
			appendSetter(roundedRectangle, roundedRectangle.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(roundedRectangle, roundedRectangle.getWidthCode(), "Width", "Width Code", setOnShape);
			appendSetter(roundedRectangle, roundedRectangle.getHeightCode(), "Height", "Height Code", setOnShape);
			appendSetter(roundedRectangle, roundedRectangle.getScaleXCode(), "ScaleX", "X Scale Code", setOnShape);
			appendSetter(roundedRectangle, roundedRectangle.getScaleYCode(), "ScaleY", "Y Scale Code", setOnShape);
			appendSetter(roundedRectangle, roundedRectangle.getRadiusCode(), "Radius", "Radius Code", setOnShape);
			appendSetter(roundedRectangle, roundedRectangle.getRotationCode(), "Rotation", "Rotation Code", setOnShape);
			appendSetter(roundedRectangle, roundedRectangle.getLineColorCode(), "LineColor", "Line Color Code", setOnShape);
			appendSetter(roundedRectangle, roundedRectangle.getFillColorCode(), "FillColor", "Fill Color Code", setOnShape);
			appendSetter(roundedRectangle, roundedRectangle.getLineWidthCode(), "LineWidth", "Line Width Code", setOnShape);
			appendSetter(roundedRectangle, roundedRectangle.getLineStyleCode(), "LineStyle", "Line Style Code", setOnShape);
		} else if (element instanceof Rectangle) {
			final Rectangle rectangle = (Rectangle) element;
			appendSetter(rectangle, rectangle.getXCode(), "X", "x Code", setOnShape);
			appendSetter(rectangle, rectangle.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(rectangle, rectangle.getZCode(), "Z", "z Code", setOnShape);
			appendSetter(rectangle, rectangle.getWidthCode(), "Width", "Width Code", setOnShape);
			appendSetter(rectangle, rectangle.getHeightCode(), "Height", "Height Code", setOnShape);
			appendSetter(rectangle, rectangle.getZHeightCode(), "ZHeight", "z Height Code", setOnShape);
			appendSetter(rectangle, rectangle.getScaleXCode(), "ScaleX", "X Scale Code", setOnShape);
			appendSetter(rectangle, rectangle.getScaleYCode(), "ScaleY", "Y Scale Code", setOnShape);
			appendSetter(rectangle, rectangle.getScaleZCode(), "ScaleZ", "Z Scale Code", setOnShape);
			appendSetter(rectangle, rectangle.getRotationCode(), "Rotation", "Rotation Code", setOnShape);
			appendSetter(rectangle, rectangle.getLineColorCode(), "LineColor", "Line Color Code", setOnShape);
			appendSetter(rectangle, rectangle.getFillColorCode(), "FillColor", "Fill Color Code", setOnShape);
			appendSetter(rectangle, rectangle.getLineWidthCode(), "LineWidth", "Line Width Code", setOnShape);
			appendSetter(rectangle, rectangle.getLineStyleCode(), "LineStyle", "Line Style Code", setOnShape);
		} else if (element instanceof Text) {
			final Text text = (Text) element;
			appendSetter(text, text.getXCode(), "X", "x Code", setOnShape);
			appendSetter(text, text.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(text, text.getZCode(), "Z", "z Code", setOnShape);
			appendSetter(text, text.getScaleXCode(), "ScaleX", "X Scale Code", setOnShape);
			appendSetter(text, text.getScaleYCode(), "ScaleY", "Y Scale Code", setOnShape);
			appendSetter(text, text.getRotationCode(), "Rotation", "Rotation Code", setOnShape);
			appendSetter(text, text.getColorCode(), "Color", "Color Code", setOnShape);
			appendSetter(text, text.getTextCode(), "Text", "Text Code", setOnShape);
			appendSetter(text, text.getFontCode(), "Font", "Font Code", setOnShape);
			appendSetter(text, text.getAlignmentCode(), "Alignment", "Alignment Code", setOnShape);
		} else if (element instanceof Line) {
			final Line line = (Line) element;
			appendSetter(line, line.getXCode(), "X", "x Code", setOnShape);
			appendSetter(line, line.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(line, line.getZCode(), "Z", "z Code", setOnShape);
			appendSetter(line, line.getDXCode(), "Dx", "dX Code", setOnShape);
			appendSetter(line, line.getDYCode(), "Dy", "dY Code", setOnShape);
			appendSetter(line, line.getDZCode(), "Dz", "dZ Code", setOnShape);
			appendSetter(line, line.getZHeightCode(), "ZHeight", "z Height Code", setOnShape);
			appendSetter(line, line.getScaleXCode(), "ScaleX", "X Scale Code", setOnShape);
			appendSetter(line, line.getScaleYCode(), "ScaleY", "Y Scale Code", setOnShape);
			appendSetter(line, line.getScaleZCode(), "ScaleZ", "Z Scale Code", setOnShape);
			appendSetter(line, line.getRotationCode(), "Rotation", "Rotation Code", setOnShape);
			appendSetter(line, line.getLineColorCode(), "Color", "Line Color Code", setOnShape);
			appendSetter(line, line.getLineWidthCode(), "LineWidth", "Line Width Code", setOnShape);
			appendSetter(line, line.getLineStyleCode(), "LineStyle", "Line Style Code", setOnShape);
		} else if (element instanceof Polyline) {
			final Polyline polyline = (Polyline) element;
			appendSetter(polyline, polyline.getXCode(), "X", "x Code", setOnShape);
			appendSetter(polyline, polyline.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(polyline, polyline.getZCode(), "Z", "z Code", setOnShape);
			appendSetter(polyline, polyline.getZHeightCode(), "ZHeight", "z Height Code", setOnShape);
			appendSetter(polyline, polyline.getScaleXCode(), "ScaleX", "X Scale Code", setOnShape);
			appendSetter(polyline, polyline.getScaleYCode(), "ScaleY", "Y Scale Code", setOnShape);
			appendSetter(polyline, polyline.getScaleZCode(), "ScaleZ", "Z Scale Code", setOnShape);
			appendSetter(polyline, polyline.getRotationCode(), "Rotation", "Rotation Code", setOnShape);
			appendSetter(polyline, polyline.getLineColorCode(), "LineColor", "Line Color Code", setOnShape);
			appendSetter(polyline, polyline.getFillColorCode(), "FillColor", "Fill Color Code", setOnShape);
			appendSetter(polyline, polyline.getLineWidthCode(), "LineWidth", "Line Width Code", setOnShape);
			appendSetter(polyline, polyline.getLineStyleCode(), "LineStyle", "Line Style Code", setOnShape);
			// The point count setter precedes the per-point blocks, which reference indexPt and
			// are each opened with a no-argument begin().
			appendSetter(polyline, polyline.getPointsCode(), "NPoints", "Points Code", setOnShape);
			// Each per-point block uses its own pair of template fragments, with "shape." written
			// before both the fragment and the setPoint call when setOnShape is set.
			if (polyline.getDXCode() != null) {
				markerWriter.begin();
				buffer.append(codeTemplates.pointLoopStart);
				if (setOnShape) {
					buffer.append("shape.");
				}
				buffer.append(codeTemplates.pointLoopBody);
				if (setOnShape) {
					buffer.append("shape.");
				}
				buffer.append("setPointDx( indexPt, ");
				markerWriter.begin(polyline, "dX Code");
				buffer.append(codeTemplates.lineBreak14).append(polyline.getDXCode()).append(" ");
				markerWriter.end();
				buffer.append(codeTemplates.setPointDxEnd);
			}
			if (polyline.getDYCode() != null) {
				markerWriter.begin();
				buffer.append(codeTemplates.pointLoopStart2);
				if (setOnShape) {
					buffer.append("shape.");
				}
				buffer.append(codeTemplates.pointLoopBody2);
				if (setOnShape) {
					buffer.append("shape.");
				}
				buffer.append("setPointDy( indexPt, ");
				markerWriter.begin(polyline, "dY Code");
				buffer.append(codeTemplates.lineBreak15).append(polyline.getDYCode()).append(" ");
				markerWriter.end();
				buffer.append(codeTemplates.setPointDyEnd);
			}
			if (polyline.getDZCode() != null) {
				markerWriter.begin();
				buffer.append(codeTemplates.pointLoopStart3);
				if (setOnShape) {
					buffer.append("shape.");
				}
				buffer.append(codeTemplates.pointLoopBody3);
				if (setOnShape) {
					buffer.append("shape.");
				}
				buffer.append("setPointDz( indexPt, ");
				markerWriter.begin(polyline, "dZ Code");
				buffer.append(codeTemplates.lineBreak16).append(polyline.getDZCode()).append(" ");
				markerWriter.end();
				buffer.append(codeTemplates.setPointDzEnd);
			}
		} else if (element instanceof Group) {
			final Group group = (Group) element;
			appendSetter(group, group.getXCode(), "X", "x Code", setOnShape);
			appendSetter(group, group.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(group, group.getZCode(), "Z", "z Code", setOnShape);
			appendSetter(group, group.getScaleXCode(), "ScaleX", "X Scale Code", setOnShape);
			appendSetter(group, group.getScaleYCode(), "ScaleY", "Y Scale Code", setOnShape);
			appendSetter(group, group.getScaleZCode(), "ScaleZ", "Z Scale Code", setOnShape);
			appendSetter(group, group.getRotationYCode(), "RotationY", "Rotation Y Code", setOnShape);
			appendSetter(group, group.getRotationXCode(), "RotationX", "Rotation X Code", setOnShape);
			appendSetter(group, group.getRotationCode(), "RotationZ", "Rotation Code", setOnShape);
		} else if (element instanceof EmbeddedObjectPresentation) {
			final EmbeddedObjectPresentation embeddedObjectPresentation = (EmbeddedObjectPresentation) element;
			appendSetter(embeddedObjectPresentation, embeddedObjectPresentation.getXCode(), "X", "x Code", setOnShape);
			appendSetter(embeddedObjectPresentation, embeddedObjectPresentation.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(embeddedObjectPresentation, embeddedObjectPresentation.getZCode(), "Z", "z Code", setOnShape);
			// Explicit scale type: each axis gets a setter, using "1" for axes without code,
			// through appendSetterEither.
			if (embeddedObjectPresentation.getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY) {
				appendSetterEither(embeddedObjectPresentation, embeddedObjectPresentation.getScaleXCode(), "1", "ScaleX",
						"X Scale Code", setOnShape);
				appendSetterEither(embeddedObjectPresentation, embeddedObjectPresentation.getScaleYCode(), "1", "ScaleY",
						"Y Scale Code", setOnShape);
				appendSetterEither(embeddedObjectPresentation, embeddedObjectPresentation.getScaleZCode(), "1", "ScaleZ", "Z Scale Code", setOnShape);
			}
			appendSetter(embeddedObjectPresentation, embeddedObjectPresentation.getRotationCode(), "Rotation", "Rotation Code", setOnShape);
		} else if (element instanceof Camera3D) {
			final Camera3D camera3D = (Camera3D) element;
			appendSetter(camera3D, camera3D.getXCode(), "X", "x Code", setOnShape);
			appendSetter(camera3D, camera3D.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(camera3D, camera3D.getZCode(), "Z", "z Code", setOnShape);
			appendSetter(camera3D, camera3D.getRotationXCode(), "RotationX", "Rotation X Code", setOnShape);
			appendSetter(camera3D, camera3D.getRotationZCode(), "RotationZ", "Rotation Z Code", setOnShape);
		} else if (element instanceof Light3D) {
			final Light3D light3D = (Light3D) element;
			appendSetter(light3D, light3D.getEnabledCode(), "Enabled", "Enabled Code", setOnShape);
			// Spot lights match both switches and get position and angles; the default branches
			// write nothing.
			switch (light3D.getLightType()) {
				case point:
				case spot:
					appendSetter(light3D, light3D.getXCode(), "X", "x Code", setOnShape);
					appendSetter(light3D, light3D.getYCode(), "Y", "y Code", setOnShape);
					appendSetter(light3D, light3D.getZCode(), "Z", "z Code", setOnShape);
					break;
				default:
					/* NOP */
			}
			switch (light3D.getLightType()) {
				case directional:
				case spot:
					appendSetter(light3D, light3D.getAngleXCode(), "AngleX", "Angle X Code", setOnShape);
					appendSetter(light3D, light3D.getAngleZCode(), "AngleZ", "Angle Z Code", setOnShape);
					break;
				default:
					/* NOP */
			}
		} else if (element instanceof Button) {
			final Button button = (Button) element;
			appendSetter(button, button.getEnableExpression(), "Enabled", "Enable Expression", setOnShape);
			appendSetter(button, button.getXCode(), "X", "x Code", setOnShape);
			appendSetter(button, button.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(button, button.getWidthCode(), "Width", "Width Code", setOnShape);
			appendSetter(button, button.getHeightCode(), "Height", "Height Code", setOnShape);
			appendSetter(button, button.getTextColorCode(), "TextColor", "Text Color Code", setOnShape);
			appendSetter(button, button.getFontCode(), "Font", "Font Code", setOnShape);
			appendSetter(button, button.getLabelCode(), "Text", "Label Code", setOnShape);
		} else if (element instanceof CheckBox) {
			final CheckBox checkBox = (CheckBox) element;
			appendSetter(checkBox, checkBox.getEnableExpression(), "Enabled", "Enable Expression", setOnShape);
			appendSetter(checkBox, checkBox.getXCode(), "X", "x Code", setOnShape);
			appendSetter(checkBox, checkBox.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(checkBox, checkBox.getWidthCode(), "Width", "Width Code", setOnShape);
			appendSetter(checkBox, checkBox.getHeightCode(), "Height", "Height Code", setOnShape);
			appendSetter(checkBox, checkBox.getTextColorCode(), "TextColor", "Text Color Code", setOnShape);
			appendSetter(checkBox, checkBox.getFontCode(), "Font", "Font Code", setOnShape);
			appendSetter(checkBox, checkBox.getLabelCode(), "Text", "Label Code", setOnShape);
		} else if (element instanceof EditBox) {
			final EditBox editBox = (EditBox) element;
			appendSetter(editBox, editBox.getEnableExpression(), "Enabled", "Enable Expression", setOnShape);
			appendSetter(editBox, editBox.getXCode(), "X", "x Code", setOnShape);
			appendSetter(editBox, editBox.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(editBox, editBox.getWidthCode(), "Width", "Width Code", setOnShape);
			appendSetter(editBox, editBox.getHeightCode(), "Height", "Height Code", setOnShape);
			appendSetter(editBox, editBox.getFillColorCode(), "FillColor", "Fill Color Code", setOnShape);
			appendSetter(editBox, editBox.getTextColorCode(), "TextColor", "Text Color Code", setOnShape);
			appendSetter(editBox, editBox.getFontCode(), "Font", "Font Code", setOnShape);
			// Range setters only for integer or double edit boxes, as in the other families.
			final String typeExpr = CodegenUtil.getControlValueType(editBox);
			if ("ShapeControl.TYPE_INT".equals(typeExpr) || "ShapeControl.TYPE_DOUBLE".equals(typeExpr)) {
				appendRangeSetter(editBox, setOnShape);
			}
		} else if (element instanceof RadioButtons) {
			final RadioButtons radioButtons = (RadioButtons) element;
			appendSetter(radioButtons, radioButtons.getEnableExpression(), "Enabled", "Enable Expression", setOnShape);
			appendSetter(radioButtons, radioButtons.getXCode(), "X", "x Code", setOnShape);
			appendSetter(radioButtons, radioButtons.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(radioButtons, radioButtons.getWidthCode(), "Width", "Width Code", setOnShape);
			appendSetter(radioButtons, radioButtons.getHeightCode(), "Height", "Height Code", setOnShape);
			appendSetter(radioButtons, radioButtons.getTextColorCode(), "TextColor", "Text Color Code", setOnShape);
			appendSetter(radioButtons, radioButtons.getFontCode(), "Font", "Font Code", setOnShape);
		} else if (element instanceof ComboBox) {
			final ComboBox comboBox = (ComboBox) element;
			appendSetter(comboBox, comboBox.getEnableExpression(), "Enabled", "Enable Expression", setOnShape);
			appendSetter(comboBox, comboBox.getXCode(), "X", "x Code", setOnShape);
			appendSetter(comboBox, comboBox.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(comboBox, comboBox.getWidthCode(), "Width", "Width Code", setOnShape);
			appendSetter(comboBox, comboBox.getHeightCode(), "Height", "Height Code", setOnShape);
			appendSetter(comboBox, comboBox.getFillColorCode(), "FillColor", "Fill Color Code", setOnShape);
			appendSetter(comboBox, comboBox.getTextColorCode(), "TextColor", "Text Color Code", setOnShape);
		} else if (element instanceof ListBox) {
			final ListBox listBox = (ListBox) element;
			appendSetter(listBox, listBox.getEnableExpression(), "Enabled", "Enable Expression", setOnShape);
			appendSetter(listBox, listBox.getXCode(), "X", "x Code", setOnShape);
			appendSetter(listBox, listBox.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(listBox, listBox.getWidthCode(), "Width", "Width Code", setOnShape);
			appendSetter(listBox, listBox.getHeightCode(), "Height", "Height Code", setOnShape);
			appendSetter(listBox, listBox.getFillColorCode(), "FillColor", "Fill Color Code", setOnShape);
			appendSetter(listBox, listBox.getTextColorCode(), "TextColor", "Text Color Code", setOnShape);
		} else if (element instanceof FileChooser) {
			final FileChooser fileChooser = (FileChooser) element;
			appendSetter(fileChooser, fileChooser.getEnableExpression(), "Enabled", "Enable Expression", setOnShape);
			appendSetter(fileChooser, fileChooser.getXCode(), "X", "x Code", setOnShape);
			appendSetter(fileChooser, fileChooser.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(fileChooser, fileChooser.getWidthCode(), "Width", "Width Code", setOnShape);
			appendSetter(fileChooser, fileChooser.getHeightCode(), "Height", "Height Code", setOnShape);
			appendSetter(fileChooser, fileChooser.getFillColorCode(), "FillColor", "Fill Color Code", setOnShape);
			appendSetter(fileChooser, fileChooser.getTextColorCode(), "TextColor", "Text Color Code", setOnShape);
		} else if (element instanceof Slider) {
			final Slider slider = (Slider) element;
			appendSetter(slider, slider.getEnableExpression(), "Enabled", "Enable Expression", setOnShape);
			appendSetter(slider, slider.getXCode(), "X", "x Code", setOnShape);
			appendSetter(slider, slider.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(slider, slider.getWidthCode(), "Width", "Width Code", setOnShape);
			appendSetter(slider, slider.getHeightCode(), "Height", "Height Code", setOnShape);
			appendRangeSetter(slider, setOnShape);
		} else if (element instanceof ProgressBar) {
			ProgressBar progressBar = (ProgressBar) element;
			appendSetter(progressBar, progressBar.getEnableExpression(), "Enabled", "Enable Expression", setOnShape);
			appendSetter(progressBar, progressBar.getXCode(), "X", "x Code", setOnShape);
			appendSetter(progressBar, progressBar.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(progressBar, progressBar.getWidthCode(), "Width", "Width Code", setOnShape);
			appendSetter(progressBar, progressBar.getHeightCode(), "Height", "Height Code", setOnShape);
			appendRangeSetter(progressBar, setOnShape);
			appendSetter(progressBar, progressBar.getValueCode(), "Value", "Value Code", setOnShape);
			if (progressBar.isShowProgressString()) {
				// The progress string setter is wrapped in a block that first reads getPercent(),
				// and blockEndIndent closes it; the literal null setter below has no label and so
				// no marker.
				if (progressBar.getProgressStringCode() != null) {
					buffer.append(codeTemplates.valueBlockStart);
					if (setOnShape) {
						buffer.append("shape.");
					}
					buffer.append(codeTemplates.getValueCallPercentDecl);
					if (setOnShape) {
						buffer.append("shape.");
					}
					buffer.append("getPercent();");
					appendSetter(progressBar, progressBar.getProgressStringCode(), "ProgressString", "Progress String Code", setOnShape);
					buffer.append(codeTemplates.blockEndIndent);
				}
			} else {
				/* Clears the progress string. */
				appendSetter(progressBar, "null", "ProgressString", null, setOnShape);
			}
			appendSetter(progressBar, progressBar.getDeterminateCode(), "Determinate", "Determinate Code", setOnShape);
		} else if (element instanceof AbstractChart) {
			final AbstractChart chart = (AbstractChart) element;
			appendSetter(chart, chart.getXCode(), "X", "x Code", setOnShape);
			appendSetter(chart, chart.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(chart, chart.getWidthCode(), "Width", "Width Code", setOnShape);
			appendSetter(chart, chart.getHeightCode(), "Height", "Height Code", setOnShape);
		} else if (element instanceof AbstractAreaMarkup) {
			final AbstractAreaMarkup areaMarkup = (AbstractAreaMarkup) element;
			appendSetter(areaMarkup, areaMarkup.getLineColorCode(), "LineColor", "Line Color Code", setOnShape);
			appendSetter(areaMarkup, areaMarkup.getFillColorCode(), "FillColor", "Fill Color Code", setOnShape);
			appendSetter(areaMarkup, areaMarkup.getLineWidthCode(), "LineWidth", "Line Width Code", setOnShape);
			appendSetter(areaMarkup, areaMarkup.getLineStyleCode(), "LineStyle", "Line Style Code", setOnShape);
		} else if (element instanceof Path) {
			final Path path = (Path) element;
			appendSetter(path, path.getLineColorCode(), "LineColor", "Line Color Code", setOnShape);
			// Only line and dashedLine paths receive a line width setter; default writes nothing.
			switch (path.getPathType()) {
				case dashedLine:
				case line:
					appendSetter(path, path.getLineWidthCode(), "LineWidth", "Line Width Code", setOnShape);
					break;
				default:
					/* NOP */
			}
		} else if (element instanceof AbstractWall) {
			final AbstractWall wall = (AbstractWall) element;
			appendSetter(wall, wall.getLineColorCode(), "Color", "Line Color Code", setOnShape);
			appendSetter(wall, wall.getLineWidthCode(), "LineWidth", "Line Width Code", setOnShape);
		} else if (element instanceof FlowStatistics) {
			final FlowStatistics flowStatistics = (FlowStatistics) element;
			appendSetter(flowStatistics, flowStatistics.getLineColorCode(), "Color", "Line Color Code", setOnShape);
		} else if (element instanceof TargetLine) {
			final TargetLine targetLine = (TargetLine) element;
			appendSetter(targetLine, targetLine.getLineColorCode(), "Color", "Line Color Code", setOnShape);
		} else if (element instanceof AbstractLevelLineElement) {
			final AbstractLevelLineElement levelLineElement = (AbstractLevelLineElement) element;
			appendSetter(levelLineElement, levelLineElement.getLineColorCode(), "LineColor", "Line Color Code", setOnShape);
		} else if (element instanceof PointNode) {
			final PointNode pointNode = (PointNode) element;
			appendSetter(pointNode, pointNode.getColorCode(), "FillColor", "Color Code", setOnShape);
		} else if (element instanceof Crane) {
			final Crane crane = (Crane) element;
			appendSetter(crane, crane.getColorCode(), "Color", "\ufffdrane color code", setOnShape);
			appendSetter(crane, crane.getCabinColorCode(), "CabinColor", "\ufffdrane cabin color code", setOnShape);
		} else if (element instanceof OverheadCrane) {
			final OverheadCrane crane = (OverheadCrane) element;
			appendSetter(crane, crane.getColorCode(), "Color", "\ufffdrane color code", setOnShape);
			appendSetter(crane, crane.getTrolleyColorCode(), "TrolleyColor", "\ufffdrane trolley color code", setOnShape);
		} else if (element instanceof OverheadCraneBridge) {
			final OverheadCraneBridge bridge = (OverheadCraneBridge) element;
			appendSetter(bridge, bridge.getColorCode(), "BridgeColor", "\ufffdrane color code", setOnShape);
		} else if (element instanceof AbstractFluidMarkup) {
			final AbstractFluidMarkup fluidMarkup = (AbstractFluidMarkup) element;
			appendSetter(fluidMarkup, fluidMarkup.getLineColorCode(), "Color", "Line Color Code", setOnShape);
		} else if (element instanceof Storage) {
			final Storage storage = (Storage) element;
			appendSetter(storage, storage.getLineColorCode(), "LineColor", "Line Color Code", setOnShape);
			appendSetter(storage, storage.getFillColorCode(), "FillColor", "Fill Color Code", setOnShape);
		} else if (element instanceof AbstractGISMarkup) {
			// Independent checks: a GIS element can receive line colour, fill colour and radius
			// setters together, then line width and style.
			if (element instanceof ILineColorable) {
				appendSetter(element, ((ILineColorable) element).getLineColorCode(), "LineColor", "Line Color Code", setOnShape);
			}
			if (element instanceof IFillable) {
				appendSetter(element, ((IFillable) element).getFillColorCode(), "FillColor", "Fill Color Code", setOnShape);
			}
			if (element instanceof GISPoint) {
				appendSetter(element, ((GISPoint) element).getRadiusCode(), "Radius", "Radius Code", setOnShape);
			}
			final AbstractGISMarkup gisMarkup = (AbstractGISMarkup) element;
			appendSetter(gisMarkup, gisMarkup.getLineWidthCode(), "LineWidth", "Line Width Code", setOnShape);
			appendSetter(gisMarkup, gisMarkup.getLineStyleCode(), "LineStyle", "Line Style Code", setOnShape);
		} else if (element instanceof IMaterialElement) {
			if (element instanceof ILineColorable) {
				appendSetter(element, ((ILineColorable) element).getLineColorCode(), "LineColor", "Line Color Code", setOnShape);
			}
			if (element instanceof IFillable) {
				appendSetter(element, ((IFillable) element).getFillColorCode(), "FillColor", "Fill Color Code", setOnShape);
			}
		}
		// Closes the visibility block under the same test that opened it.
		if (element instanceof IVisibleCode && ((IVisibleCode) element).getVisibleCode() != null) {
			buffer.append(codeTemplates.blockEndTab);
		}
	}

	/**
	 * Template-family parameter assignment; here createDeclaration decides whether the closing
	 * return statement is written, while the _value declaration depends only on valueVariable and
	 * isAction.
	 */
	public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterAssignment(
			T context,
			String label,
			ActiveObjectClass sourceObjectClass,
			Parameter parameter,
			ICodeValue customValue,
			String valueVariable,
			final int indentLevel,
			boolean createDeclaration, IGenericParamHolder<T> typeParamHolder) {
		ModelUtilities.isMethod(parameter);
		boolean isAction = ModelUtilities.isAction(parameter);
		// Controls only the semicolon after the assigned value.
		boolean appendSemicolon = true;
		if (createDeclaration) {
			// A dynamic parameter with a return, per isDynamicParamWithReturn, is written bare:
			// treated as an action, no semicolon and no return statement.
			createDeclaration = !CodegenUtil.isDynamicParamWithReturn(parameter, customValue);
			if (!createDeclaration) {
				isAction = true;
				appendSemicolon = false;
			}
		}
		// Actions never count as hyper arrays, because for them no left-hand side or HyperArray
		// wrapper is written.
		final boolean isArrayed = !isAction && ModelUtilities.isArrayedExpression(parameter, customValue == null ? null : customValue.getCode());
		String type = ModelUtilities.getGeneratedType(parameter);
		// Generation mode 1 with an empty generated type falls back to Object.
		if ((type == null || type.trim().length() == 0) && parameter.getGenerationMode() == 1) {
			type = "Object";
		}
		// Substitution runs when a local is declared or a plain array initializer is built from
		// the type, and only if a holder was given.
		if (((valueVariable == null && !isAction) || (!isArrayed && type.contains("[]"))) && typeParamHolder != null) {
			type = typeParamHolder.substituteGenericForType(type, context);
		}

		// Example: valueVariable null, non-action, type "int", indentLevel 1 writes lineBreak17,
		// the level-1 indent and "int _value;", and the later statements use "_value".
		if (valueVariable == null && !isAction) {
			valueVariable = "_value";

			buffer.append(codeTemplates.lineBreak17).append(StringUtilities.getIndent(indentLevel)).append(type)
					.append(" ").append(valueVariable).append(";");
		}

		buffer.append(codeTemplates.lineBreak18).append(StringUtilities.getIndent(indentLevel));
		if (!isAction) {
			buffer.append(valueVariable).append(" = ");
		}
		// Hyper arrays open a HyperArray constructor around the value; plain array types get the
		// initializer prefix from processArrayInitializer.
		if (isArrayed) {
			buffer.append("new HyperArray( new double[] ");
		} else if (type.contains("[]")) {
			buffer.append(CommonCodegenUtils.processArrayInitializer(customValue, type));
		}

		// The place is opened only when both a context element and a label are given.
		if (context != null && label != null) {
			markerWriter.begin(context, label);
			buffer.append(codeTemplates.lineBreak19);
		}
		ICodeValue value = CodegenUtil.resolveDefaultParamValue(sourceObjectClass, parameter, customValue);
		// A null resolved value is appended as a null String and appears as "null" in the output.
		buffer.append(value == null ? null : value.getCode());
		if (context != null && label != null) {
			buffer.append(" ");
			markerWriter.end();
		}

		buffer.append(codeTemplates.lineBreak20);
		// Closes the HyperArray constructor with the joined dimension names.
		if (isArrayed) {
			buffer.append(", ").append(CodegenUtil.joinReferenceNames(parameter.getDimensionReferences())).append(" )");
		}

		if (appendSemicolon) {
			buffer.append(";");
		}

		IUnitEnum parameterUnit = null;
		IUnitEnum customUnit = null;
		boolean needUnitCorrection = false;
		// Unit correction needs a non-action parameter with units and a value carrying its own
		// unit; the two units are compared by identity.
		if (!isAction && parameter.getUnitType() != UnitType.NONE) {
			if (customValue instanceof ICodeUnitValue) {
				parameterUnit = ModelUtilities.getParameterUnitOfValue(sourceObjectClass, parameter);
				customUnit = ((ICodeUnitValue) customValue).getUnit();
				needUnitCorrection = customUnit != parameterUnit;
			}
		}

		if (needUnitCorrection) {
			// The conversion statement reassigns valueVariable from the value's unit constant to
			// the parameter's unit constant.
			buffer.append(codeTemplates.lineBreak22).append(StringUtilities.getIndent(indentLevel)).append(valueVariable)
					.append(" = ").append(customUnit.getEngineConstant()).append(".convertTo( ").append(valueVariable)
					.append(", ").append(parameterUnit.getEngineConstant()).append(" );");

		}

		// With createDeclaration still true the local is returned; when it came in null it was
		// replaced by "_value" above, unless the parameter counted as an action.
		if (createDeclaration) {
			buffer.append(codeTemplates.lineBreak23).append(StringUtilities.getIndent(indentLevel)).append("return ").append(valueVariable).append(";");
		}

	}

	public <T extends AbstractModelElement, U extends IUnitEnum> String appendUnitValueDecl(T object, String property,
																							Function<T, ICodeUnitValue<?, U>> valueGetter, U targetUnit, int indentLevel) {
		// Same local name pattern as appendUnitValueLocal, "_" + sanitized property + "_xjal",
		// written with template fragments and markerWriter places.
		final String valueVariable = "_" + CodegenUtil.sanitizeIdentifier(property) + "_xjal";
		// The getter's result is used for both code and unit, so it must not be null.
		ICodeUnitValue<?, U> value = valueGetter.apply(object);
		buffer.append(codeTemplates.lineBreak24).append(StringUtilities.getIndent(indentLevel))
				.append("double ").append(valueVariable).append(" = ");
		markerWriter.begin(object, property);
		buffer.append(codeTemplates.lineBreak25).append(value.getCode()).append(" ");
		markerWriter.end();
		buffer.append(codeTemplates.lineBreak26).append(StringUtilities.getIndent(indentLevel)).append(";");
		// Conversion only when targetUnit is a different constant from the value's unit.
		if (targetUnit != value.getUnit()) {
			buffer.append(codeTemplates.lineBreak27).append(StringUtilities.getIndent(indentLevel))
					.append(valueVariable).append(" = ")
					.append(value.getUnit().getEngineConstant())
					.append(".convertTo( ").append(valueVariable).append(", ")
					.append(targetUnit.getEngineConstant()).append(" );");
		}
		return valueVariable;
	}

	public String appendPropertyCodeDecl(AbstractModelElement object, String type, String lambdaBodyPrefix,
										 boolean expressionLambda, String property, int indentLevel) {
		AbstractModelElementPropertySource propertySource = object.getPropertySource();
		String valueVariable = "_" + CodegenUtil.sanitizeIdentifier(property) + "_xjal";
		Object value = propertySource.getPropertyValue(property);
		buffer.append(codeTemplates.lineBreak28).append(StringUtilities.getIndent(indentLevel));
		buffer.append(type).append(" ").append(valueVariable).append(" = ");
		// Missing or empty values end the declaration with "null;" and return right away, skipping
		// the lambda entirely.
		if (value == null || (value instanceof ICodeValue && ModelUtilities.isEmpty((ICodeValue) value))) {
			buffer.append("null;");
			return valueVariable;
		}
		String source = (value instanceof ICodeValue) ? ((ICodeValue) value).getCode() : (String) value;
		buffer.append(lambdaBodyPrefix).append(" -> ");
		// A block body is needed when an expression lambda was not requested or when the value has
		// units and must be converted and returned.
		boolean doWrapInBraces = !expressionLambda || value instanceof ICodeUnitValue;
		if (doWrapInBraces) {
			buffer.append("{");
		}
		if (value instanceof ICodeUnitValue) {
			// Block body lines are indented two levels deeper than the declaration.
			indentLevel += 2;
			buffer.append(codeTemplates.lineBreak29).append(StringUtilities.getIndent(indentLevel))
					.append("double _value = ");
		}
		markerWriter.begin(object, property);
		buffer.append(codeTemplates.lineBreak30).append(source).append(" ");
		markerWriter.end();
		buffer.append(codeTemplates.lineBreak31).append(StringUtilities.getIndent(indentLevel)).append(";");
		if (value instanceof ICodeUnitValue) {
			IUnitEnum unit = ((ICodeUnitValue) value).getUnit();
			// Converts to the standard unit for the value's unit; no statement is written when
			// they are the same constant.
			IUnitEnum standardUnit = CodegenUtil.getStandardUnit(unit);
			if (unit != standardUnit) {
				buffer.append(codeTemplates.lineBreak32).append(StringUtilities.getIndent(indentLevel))
						.append("_value = ")
						.append(unit.getEngineConstant())
						.append(".convertTo( _value, ")
						.append(standardUnit.getEngineConstant())
						.append(" );");
			}
			buffer.append(codeTemplates.lineBreak33).append(StringUtilities.getIndent(indentLevel))
					.append("return _value;");
		}

		// Closes the block and ends the declaration statement together.
		if (doWrapInBraces) {
			buffer.append("};");
		}
		return valueVariable;
	}

	public void appendControlSetter(Control control, String localValueType) {
		// Only IVariableLinkable controls have a linked variable type; for others only the action
		// code part can be written.
		String runtimeVariableType = control instanceof IVariableLinkable ? CodegenUtil.getLinkedVariableType((IVariableLinkable) control) : null;
		if (runtimeVariableType != null && localValueType != null) {
			VariableReference linkReference = ((IVariableLinkable) control).getLink();
			Variable targetVariable = linkReference.getVariable();
			String compoundVariableName = linkReference.getCompoundName();
			// A parameter counts as array-typed when its generated type contains '[' after
			// position 0; such parameters are assigned directly instead of through set_.
			final boolean isArrayedParameter = targetVariable instanceof Parameter && ModelUtilities.getGeneratedType((Parameter) targetVariable).indexOf('[') > 0;
			String hyperArrayIndex = CodegenUtil.getHyperArrayIndex(targetVariable, compoundVariableName);
			// Same three forms as appendControlBinding: hyper-array set, parameter set_ call, or
			// direct assignment.
			if (hyperArrayIndex != null) {
				buffer.append(codeTemplates.linkedHyperArraySetPrefix);
				buffer.append(compoundVariableName.substring(0, compoundVariableName.indexOf('[')));
				buffer.append(".set( ");
			} else if (targetVariable instanceof Parameter && !isArrayedParameter) {
				buffer.append(codeTemplates.linkedParameterSetPrefix);
				// Owner prefix is the compound name minus the variable name, so "model.speed" with
				// name "speed" gives "model.set_speed( ".
				buffer.append(compoundVariableName.substring(0, Math.max(0, compoundVariableName.length() - targetVariable.getName().length())));
				buffer.append("set_");
				buffer.append(targetVariable.getName());
				buffer.append("( ");
			} else {
				buffer.append(codeTemplates.linkedVariableAssignPrefix);
				buffer.append(compoundVariableName);
				buffer.append(" = ");
			}
			// Same conversion table as appendControlBinding: parse text to double or int,
			// String.valueOf for String targets, cast double to int, otherwise pass value
			// unchanged.
			if ("String".equals(localValueType)) {
				if ("double".equals(runtimeVariableType)) {
					buffer.append("Double.parseDouble(value)");
				} else if ("int".equals(runtimeVariableType)) {
					buffer.append("Integer.parseInt(value)");
				} else {
					buffer.append("value");
				}
			} else if ("String".equals(runtimeVariableType)) {
				buffer.append("String.valueOf(value)");
			} else if ("int".equals(runtimeVariableType) && "double".equals(localValueType)) {
				buffer.append("(int) value");
			} else {
				buffer.append("value");
			}
			if (hyperArrayIndex != null) {
				buffer.append(", ").append(hyperArrayIndex).append(" );");
			} else if (targetVariable instanceof Parameter && !isArrayedParameter) {
				buffer.append(" );");
			} else {
				buffer.append(";");
			}
			// The on-change comment uses the CodegenConstants template with owner name or "?",
			// variable name and control name.
			if (isArrayedParameter && ((Parameter) targetVariable).getOnChangeCode() != null) {
				buffer.append(" /* ").append(String.format(CodegenConstants.linkedParameterOnChangeComment, targetVariable.getParent() != null ? targetVariable.getParent().getName() : "?",
						targetVariable.getName(), control.getName())).append(" */");
			}
		}
		// Action block: self is the control, indexed for replicated controls, followed by the
		// marked action code and closeBraceSemicolon.
		if (control.getActionCode() != null) {
			buffer.append(" {");
			buffer.append(codeTemplates.actionBlockSelfPrefix);
			buffer.append(CodegenUtil.getControlClassName(control));
			buffer.append(" self = this.");
			buffer.append(control.getName());
			if (ModelUtilities.isReplicated(control)) {
				buffer.append(".get( index )");
			}
			buffer.append(";");
			markerWriter.begin(control, "Control Action Code");
			buffer.append(codeTemplates.lineBreak35).append(control.getActionCode()).append(" ");
			markerWriter.end();
			buffer.append(codeTemplates.closeBraceSemicolon);
		}
	}

	public void appendColorField(AbstractGraphicalElement element, String propertyId, Integer color, String suffix) {
		// A field is written only for a non-null colour without a named colour; the literal comes
		// from CodegenUtil.colorLiteral.
		if (color != null && ModelCodegenUtils.getColorName(element.getClass(), propertyId, color) == null) {
			buffer.append(codeTemplates.indentTwo6);
			buffer.append("@MireMexInternalCodegenAPI");
			buffer.append(codeTemplates.colorFieldDecl2).append(element.getName()).append("_").append(suffix)
					.append(" = ").append(CodegenUtil.colorLiteral(element.getClass(), propertyId, color)).append(";");
		}
	}

	public void appendColorField(AbstractGraphicalElement element, String propertyId, Integer color) {
		// The suffix comes from the property id with spaces turned into underscores.
		appendColorField(element, propertyId, color, CodegenUtil.spacesToUnderscores(propertyId));
	}

	public void appendAgentLinkReceiver(final String methodName, final boolean override, final AgentLink agentLink) {
		// With override, an override annotation precedes the method and a call to the inherited
		// receiver opens its body.
		if (override) {
			buffer.append(codeTemplates.overrideAnnotation2);
		}
		buffer.append(codeTemplates.indentTwo2);
		buffer.append("@MireMexInternalCodegenAPI");
		buffer.append(codeTemplates.publicVoidPrefix).append(methodName).append("( Object _msg_xjal, Agent _sender_xjal ) {");
		if (override) {
			buffer.append(codeTemplates.superOnReceiveCall);
		}

		if (agentLink.getOnReceive() != null) {
			final ActiveObjectClass agentType = agentLink.getAgentType();
			final String agentTypeName = agentType != null ? agentType.getName() : "Agent";
			final String messageType = ModelUtilities.getMessageTypeClassName(agentLink.getMessageType());
			buffer.append(codeTemplates.indentFour4);
			// Same test as the other receiver writers: a non-blank message type or generation mode
			// 0 writes the marked type, otherwise Object.
			if (!(messageType == null || messageType.trim().length() <= 0) || agentLink.getGenerationMode() == 0) {
				markerWriter.begin(agentLink, "Message Type");
				buffer.append(codeTemplates.lineBreak36).append(messageType).append(" ");
				markerWriter.end();
			} else {
				buffer.append("Object");
			}
			buffer.append(" msg = ");
			// The cast is written only for a non-blank type name.
			if (messageType != null && messageType.trim().length() > 0) {
				buffer.append("(").append(messageType).append(") ");
			}

			buffer.append("_msg_xjal;");
			buffer.append(codeTemplates.indentFour52).append(agentTypeName).append(" sender = ");
			if (agentType != null) {
				buffer.append("(").append(agentTypeName).append(") ");
			}
			buffer.append(codeTemplates.senderParamName);
			markerWriter.begin(agentLink, "On Receive Code");
			buffer.append(codeTemplates.lineBreak37).append(agentLink.getOnReceive()).append(" ");
			markerWriter.end();
		}

		// References are typed as ItemReference<EntryPoint>, so getElement() needs no cast;
		// unresolved and excluded entry points are skipped.
		for (final ItemReference<EntryPoint> ref : agentLink.getStatechartRefs()) {
			if (!ref.isResolved()) {
				continue;
			}
			EntryPoint entryPoint = ref.getElement();
			if (entryPoint.isExcludeFromBuild()) {
				continue;
			}
			// Each fireEvent call is opened as its own statement through markerWriter.begin().
			markerWriter.begin();
			buffer.append(codeTemplates.indentFour6).append(entryPoint.getName()).append(".fireEvent( _msg_xjal );");
		}

		buffer.append(codeTemplates.methodEndBrace);
	}

	public void appendUnitPropertyValue(AbstractModelElement element, String propertyName, boolean hasCustomValue, Object customValue, String variableName, int indentLevel) {
		// Markers are written only when no custom value is supplied, i.e. when the value is read
		// from the element.
		appendUnitPropertyValue(element, propertyName, !hasCustomValue, hasCustomValue, customValue, variableName, indentLevel);
	}

	public void appendUnitPropertyValue(AbstractModelElement element, String propertyName, boolean includeSourceMarker, boolean hasCustomValue, Object customValue, String variableName, int indentLevel) {
		// hasCustomValue picks the supplied value; otherwise the element property is read by name.
		Object propertyValue = hasCustomValue ? customValue : element.getPropertyValue(propertyName);

		/* conv1 and conv2 are the prefix and suffix of the unit conversion call. */
		String conv1 = "";
		String conv2 = "";
		if (propertyValue instanceof ICodeUnitValue) {
			ICodeUnitValue unitValue = (ICodeUnitValue) propertyValue;
			String propertyCode = unitValue.getCode();
			IUnitEnum unit = unitValue.getUnit();
			// conv1 and conv2 wrap the code in toModelTime or toModelRate with the unit's engine
			// constant; other units throw.
			if (unit instanceof TimeUnits) {
				conv1 = "toModelTime( ";
				conv2 = ", " + unit.getEngineConstant() + " )";
			} else if (unit instanceof RateUnits) {
				conv1 = "toModelRate( ";
				conv2 = ", " + unit.getEngineConstant() + " )";
			} else {
				throw new RuntimeException(String.format("Property %s has unsupported units: %s (element %s)",
						propertyName, unit, element));
			}
			// Without a variable the converted expression is written inline; with one, the raw
			// code is assigned first and converted in a second statement.
			if (variableName == null) {
				buffer.append(conv1);
			} else {
				buffer.append(codeTemplates.unitValueAssignPrefix).append(StringUtilities.getIndent(indentLevel)).append(variableName).append(" = ");
			}
			if (includeSourceMarker) {
				markerWriter.begin(element, propertyName);
				buffer.append(codeTemplates.unitValueCodeStart);
			}
			buffer.append(propertyCode);
			if (includeSourceMarker) {
				buffer.append(" ");
				markerWriter.end();
				buffer.append(codeTemplates.unitValueCodeEnd);
			}
			if (variableName == null) {
				buffer.append(conv2);
			} else {
				buffer.append(";");
				// Both conversion strings are non-empty whenever this point is reached, so the
				// second statement reassigns the variable through the conversion call.
				if (conv1.length() != 0 || conv2.length() != 0) {
					buffer.append(codeTemplates.unitConversionAssignPrefix).append(StringUtilities.getIndent(indentLevel)).append(variableName).append(" = ")
							.append(conv1).append(variableName).append(conv2).append(";");
				}
			}
		} else {
			throw new RuntimeException(String.format("Property %s should have units (element %s): %s", propertyName, element, propertyValue));
		}
	}

	public void appendCodePropertyValue(AbstractModelElement element, String propertyName, boolean hasCustomValue, Object customValue, String variableName, int indentLevel) {
		// Markers only when the value is read from the element property.
		boolean includeSourceMarker = !hasCustomValue;
		Object propertyValue = hasCustomValue ? customValue : element.getPropertyValue(propertyName);
		// Code values are reduced to their code text; anything other than a String after that
		// throws.
		if (propertyValue instanceof ICodeValue) {
			propertyValue = ((ICodeValue) propertyValue).getCode();
		} else if (!(propertyValue instanceof String)) {
			throw new RuntimeException(String.format("Property %s should have code (element %s): %s", propertyName, element, propertyValue));
		}
		if (variableName != null) {
			buffer.append(codeTemplates.codeValueAssignPrefix).append(StringUtilities.getIndent(indentLevel)).append(variableName).append(" = ");
		}
		if (includeSourceMarker) {
			markerWriter.begin(element, propertyName);
			buffer.append(codeTemplates.codeValueCodeStart);
		}
		buffer.append(propertyValue);
		if (includeSourceMarker) {
			buffer.append(" ");
			markerWriter.end();
			buffer.append(codeTemplates.codeValueCodeEnd);
		}
		if (variableName != null) {
			buffer.append(";");
		}
	}

	<T extends IMovable & ISegmentModel & IPolylineModel & IXYZ> void appendPathSegments(T shape,
																						 boolean include3D, boolean isFirst, boolean outputComma) {
		// Coordinates are shifted by the shape's origin so the emitted segments are absolute.
		final double x = shape.getX();
		final double y = shape.getY();
		final double z = include3D ? shape.getZ() : 0;

		final PointList points = shape.getPointList();
		final List segments = shape.getSegments();
		// Three points per node; the segment count is nodes minus one, so 9 points give 2
		// segments.
		final int totalSegments = points.size() / 3 - 1;

		final PrecisionPoint p0 = new PrecisionPoint();
		final PrecisionPoint pc0 = new PrecisionPoint();
		final PrecisionPoint pc1 = new PrecisionPoint();
		final PrecisionPoint p1 = new PrecisionPoint();
		for (int s = 0; s < totalSegments; ++s) {
			// Segment s uses points pos and pos + 3 as its ends and the handles at pos + 2 and pos
			// + 4 for the end directions.
			final int pos = s * 3;
			points.getPoint(p0, pos);
			points.getPoint(pc0, pos + 2);
			points.getPoint(pc1, pos + 3);
			points.getPoint(p1, pos + 4);

			// isFirst acts as a leading-comma flag: one ", " before the first segment, then
			// cleared.
			if (isFirst) {
				buffer.append(", ");
				isFirst = false;
			}

			// Curved form for entries that exist and are not LineSegment; indices beyond the
			// segment list become straight lines.
			if (s < segments.size() && !(segments.get(s) instanceof LineSegment)) {
				// arc params
				final double a0x = pc0.preciseX() - p0.preciseX();
				final double a0y = pc0.preciseY() - p0.preciseY();
				final double a1x = p1.preciseX() - pc1.preciseX();
				final double a1y = p1.preciseY() - pc1.preciseY();
				final double l0 = Utilities.getLength(a0x, a0y);
				final double l1 = Utilities.getLength(a1x, a1y);
				// Writes both ends, the two handle directions rotated by a quarter turn, and the
				// handle length ratio, which is 0 when the second handle has zero length.
				buffer.append(codeTemplates.markupSegmentArcStart)
						.append(x + p0.preciseX()).append(", ").append(y + p0.preciseY()).append(", ").append(z).append(", ")
						.append(x + pc1.preciseX()).append(", ").append(y + pc1.preciseY()).append(", ").append(z).append(", ")
						.append(Math.PI / 2 + Math.atan2(a0y, a0x)).append(", ").append(Math.PI / 2 + Math.atan2(a1y, a1x)).append(", ")
						.append(l1 != 0 ? l0 / l1 : 0);

				//check if is arc markup segment
				if (s < segments.size() && (segments.get(s) instanceof ArcSegmentWrapper || segments.get(s) instanceof ArcSegmentGeometry)) {
					// Arc data: a wrapper contributes its first arc, a bare geometry is used
					// itself; centre x and y are shifted by the origin, radius is kept, and angles
					// are negated and turned into radians, so start 30 and sweep 90 become -0.5236
					// and -1.5708.
					MarkupSegment arcSegment = (MarkupSegment) segments.get(s);
					ArcSegmentGeometry arcParams = arcSegment instanceof ArcSegmentWrapper ? ((ArcSegmentWrapper) arcSegment).getFirstArc() : (ArcSegmentGeometry) arcSegment;
					buffer.append(codeTemplates.commaLineTabs)
							.append(x + arcParams.centerX).append(", ").append(y + arcParams.centerY).append(", ")
							.append(arcParams.radius).append(", ").append(Math.toRadians(-arcParams.startAngle)).append(", ").append(Math.toRadians(-arcParams.sweepAngle)).append(",");
					// A wrapper supplies a second arc; a single arc repeats its centre with zero
					// radius and angles in the second slot.
					if (arcSegment instanceof ArcSegmentWrapper) {
						ArcSegmentGeometry arcParams2 = ((ArcSegmentWrapper) arcSegment).getSecondArc();
						buffer.append(codeTemplates.lineTabs2)
								.append(x + arcParams2.centerX).append(", ").append(y + arcParams2.centerY).append(", ")
								.append(arcParams2.radius).append(", ").append(Math.toRadians(-arcParams2.startAngle)).append(", ").append(Math.toRadians(-arcParams2.sweepAngle));
					} else {
						buffer.append(codeTemplates.lineTabs3)
								.append(x + arcParams.centerX).append(", ").append(y + arcParams.centerY).append(", 0, 0, 0");
					}
				}

				// Every segment text ends with a comma, removed below for the last segment unless
				// outputComma is set.
				buffer.append(" ),");

			} else {
				buffer.append(codeTemplates.markupSegmentLineStart)
						.append(x + p0.preciseX()).append(", ").append(y + p0.preciseY()).append(", ").append(z).append(", ")
						.append(x + pc1.preciseX()).append(", ").append(y + pc1.preciseY()).append(", ").append(z).append("),");
			}

		}
		// Remove last comma
		if (!outputComma && totalSegments > 0) {
			// Cuts at the last comma, which ends the final segment; skipped when no segments were
			// written.
			buffer.setLength(buffer.lastIndexOf((","))); //$NON-NLS-1$
		}
	}

	void appendTypedParametersDefault(List<? extends ITypedElement> params, boolean leadingComma,
			boolean trailingComma) {
		// Delegates to appendTypedParameters with the empty holder and no context, so types are
		// written without generic substitution context.
		appendTypedParameters(params, leadingComma, trailingComma, null,
				(IGenericParamHolder) EmptyGenericParamHolder.INSTANCE);
	}

	/**
	 * Action-chart counterpart of appendPropertySetter: writes nothing for null code, otherwise
	 * one "set<Name>( code )" statement with places recorded through markerSession.
	 */
	void appendSetterCall(AbstractModelElement element, String curl, String setter, String propName, boolean isPeer) {
		if (curl != null) {
			// beginStatement() is called before any text of the statement is written.
			this.markerSession.beginStatement();
			this.buffer.append(this.generator.lineBreakIndent4);
			if (isPeer) {
				this.buffer.append("shape.");
			}
			this.buffer.append("set").append(setter).append("(");
			// A null propName leaves the argument unmarked, as for the progress-string null.
			if (propName != null) {
				this.markerSession.begin(element, propName);
			}
			this.buffer.append(this.generator.setterArgPrefix).append(curl).append(" ");
			if (propName != null) {
				this.markerSession.end();
			}
			this.buffer.append(this.generator.closeParenLineBreak);
		}
	}

	void appendOptionalSetterCall(AbstractModelElement element, String curl, String defval, String setter,
			String propName, boolean isPeer) {
		// Statement written when either the user code or the default exists; the place covers only
		// user code.
		if (curl != null || defval != null) {
			this.markerSession.beginStatement();
			this.buffer.append(this.generator.indent4B);
			if (isPeer) {
				this.buffer.append("shape.");
			}
			this.buffer.append("set").append(setter).append("(");
			if (propName != null && curl != null) {
				this.markerSession.begin(element, propName);
			}
			// User code wins over the default; "1" is the default passed for unset scale axes.
			this.buffer.append(this.generator.optionalSetterArgPrefix).append(curl != null ? curl : defval).append(" ");
			if (propName != null && curl != null) {
				this.markerSession.end();
			}
			this.buffer.append(this.generator.optionalSetterClose);
		}
	}

	<T extends AbstractModelElement & INumericRangeControl> void appendRangeProperties(T control, boolean isPeer) {
		// Nothing is written when both bounds are null; otherwise both declarations are written,
		// falling back to getMin() or getMax() for a missing bound.
		if (((INumericRangeControl) control).getMinValue() != null || ((INumericRangeControl) control).getMaxValue() != null) {
			this.markerSession.beginStatement();
			this.buffer.append(this.generator.openBraceIndent);
			this.buffer.append(this.generator.indent6).append("@MireMexInternalCodegenAPI");
			this.buffer.append(this.generator.minDeclStart);
			// A given minimum is marked under "Minimum Value" before its terminating semicolon.
			if (((INumericRangeControl) control).getMinValue() != null) {
				this.markerSession.begin(control, "Minimum Value");
				this.buffer.append(this.generator.minValuePrefix).append(((INumericRangeControl) control).getMinValue())
						.append(" ");
				this.markerSession.end();
				this.buffer.append(";");
			} else {
				this.buffer.append(isPeer ? "shape." : "").append("getMin();");
			}
			this.buffer.append(this.generator.indent6B).append("@MireMexInternalCodegenAPI");
			this.buffer.append(this.generator.maxDeclStart);
			if (((INumericRangeControl) control).getMaxValue() != null) {
				this.markerSession.begin(control, "Maximum Value");
				this.buffer.append(this.generator.maxValuePrefix).append(((INumericRangeControl) control).getMaxValue())
						.append(" ");
				this.markerSession.end();
				this.buffer.append(";");
			} else {
				this.buffer.append(isPeer ? "shape." : "").append("getMax();");
			}
			// The final fragment applies the range, qualified with "shape." when isPeer is set.
			this.buffer.append(this.generator.indent6C).append(isPeer ? "shape." : "")
					.append(this.generator.setRangeClose);
		}
	}

	void appendEmbeddedObjectCode(AbstractContainerElement c, IGenericParamHolder<EmbeddedObject> gp, AbstractGraphicalElement g, String alternatives, boolean watchMode, boolean veloCustomBuild, String presentationVar) {
		// The child writer is created once; the generator's counter is copied only at creation.
		if (this.containerWriter == null) {
			this.containerWriter = ChildCodeWriter.create(this.generator.lineSeparator);
			this.containerWriter.counter = this.generator.counter;
			this.containerWriter.setSourceManager(this.generator.sourceManager);
		}
		// Marker count and buffer length are recorded before the append so the shift touches only
		// the child's markers.
		int m = this.markerList.size();
		int b = this.buffer.length();
		this.buffer.append(this.containerWriter.generate(c, gp, g, this.markerList, alternatives, watchMode, veloCustomBuild, presentationVar));
		GraphicalCodegenUtils.shiftMarkerPositions(this.markerList, m, b);
	}

	void appendShapeCodeAssignments(AbstractGraphicalElement element, boolean useShape) {
		// Visibility block of the action-chart family, opened with beginStatement() and closed by
		// closeBlockTab at the end of the method.
		if (element instanceof IVisibleCode && ((IVisibleCode) element).getVisibleCode() != null) {
			this.markerSession.beginStatement();
			this.buffer.append(this.generator.visibleDeclStart);
			// Replicated presentations call their generated visibility method instead of inlining
			// the code, so no place is opened.
			if (element instanceof EmbeddedObjectPresentation && ModelUtilities.isReplicated((EmbeddedObjectPresentation) element)) {
				this.buffer.append("_").append(element.getName()).append("_Visible();");
			} else {
				this.markerSession.begin(element, "Visible Code");
				this.buffer.append(this.generator.visibleCodePrefix).append(((IVisibleCode) element).getVisibleCode()).append(" ");
				this.markerSession.end();
				this.buffer.append(this.generator.semicolonLineBreak);
			}
			this.buffer.append(this.generator.indent4C).append(useShape ? "shape." : "").append(this.generator.setVisibleBlock);
		}
		// First matching type wins, as in the other families; branches and setter lists match
		// appendVisibilityAndShapeCode.
		if (element instanceof Arc) {
			Arc s = (Arc) element;
			appendSetterCall(s, s.getXCode(), "X", "x Code", useShape);
			appendSetterCall(s, s.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(s, s.getZCode(), "Z", "z Code", useShape);
			appendSetterCall(s, s.getZHeightCode(), "ZHeight", "z Height Code", useShape);
			appendSetterCall(s, s.getDZCode(), "Dz", "dZ Code", useShape);
			appendSetterCall(s, s.getScaleXCode(), "ScaleX", "X Scale Code", useShape);
			appendSetterCall(s, s.getScaleYCode(), "ScaleY", "Y Scale Code", useShape);
			appendSetterCall(s, s.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape);
			appendSetterCall(s, s.getRotationCode(), "Rotation", "Rotation Code", useShape);
			appendSetterCall(s, s.getLineColorCode(), "LineColor", "Line Color Code", useShape);
			appendSetterCall(s, s.getFillColorCode(), "FillColor", "Fill Color Code", useShape);
			if (s.isCircle()) {
				appendSetterCall(s, s.getRadiusXCode(), "Radius", "Radius X Code", useShape);
			} else {
				appendSetterCall(s, s.getRadiusXCode(), "RadiusX", "Radius X Code", useShape);
				appendSetterCall(s, s.getRadiusYCode(), "RadiusY", "Radius Y Code", useShape);
			}
			appendSetterCall(s, s.getStartAngleCode(), "AngleStart", "Start Angle Code", useShape);
			appendSetterCall(s, s.getAngleCode(), "Angle", "Angle Code", useShape);
			appendSetterCall(s, s.getLineWidthCode(), "LineWidth", "Line Width Code", useShape);
			appendSetterCall(s, s.getLineStyleCode(), "LineStyle", "Line Style Code", useShape);
		} else if (element instanceof Image) {
			Image i = (Image) element;
			appendSetterCall(i, i.getXCode(), "X", "x Code", useShape);
			appendSetterCall(i, i.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(i, i.getZCode(), "Z", "z Code", useShape);
			appendSetterCall(i, i.getWidthCode(), "Width", "Width Code", useShape);
			appendSetterCall(i, i.getHeightCode(), "Height", "Height Code", useShape);
			appendSetterCall(i, i.getScaleXCode(), "ScaleX", "X Scale Code", useShape);
			appendSetterCall(i, i.getScaleYCode(), "ScaleY", "Y Scale Code", useShape);
			appendSetterCall(i, i.getRotationCode(), "Rotation", "Rotation Code", useShape);
			appendSetterCall(i, i.getImageIndexExpression(), "Index", "Image Index Code", useShape);
		} else if (element instanceof Object3D) {
			Object3D o3 = (Object3D) element;
			appendSetterCall(o3, o3.getXCode(), "X", "x Code", useShape);
			appendSetterCall(o3, o3.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(o3, o3.getZCode(), "Z", "z Code", useShape);
			appendSetterCall(o3, o3.getScaleCode(), "Scale", "Scale Code", useShape);
			appendSetterCall(o3, o3.getRotationCode(), "Rotation", "Rotation Code", useShape);
		} else if (element instanceof CADDrawing) {
			CADDrawing g = (CADDrawing) element;
			appendSetterCall(g, g.getXCode(), "X", "x Code", useShape);
			appendSetterCall(g, g.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(g, g.getWidthCode(), "Width", "Width Code", useShape);
			appendSetterCall(g, g.getHeightCode(), "Height", "Height Code", useShape);
			appendSetterCall(g, g.getScaleXCode(), "ScaleX", "X Scale Code", useShape);
			appendSetterCall(g, g.getScaleYCode(), "ScaleY", "Y Scale Code", useShape);
		} else if (element instanceof Oval) {
			Oval s2 = (Oval) element;
			appendSetterCall(s2, s2.getXCode(), "X", "x Code", useShape);
			appendSetterCall(s2, s2.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(s2, s2.getZCode(), "Z", "z Code", useShape);
			appendSetterCall(s2, s2.getRotationCode(), "Rotation", "Rotation Code", useShape);
			appendSetterCall(s2, s2.getLineColorCode(), "LineColor", "Line Color Code", useShape);
			appendSetterCall(s2, s2.getFillColorCode(), "FillColor", "Fill Color Code", useShape);
			if (s2.isCircle()) {
				appendSetterCall(s2, s2.getRadiusXCode(), "Radius", "Radius X Code", useShape);
			} else {
				appendSetterCall(s2, s2.getRadiusXCode(), "RadiusX", "Radius X Code", useShape);
				appendSetterCall(s2, s2.getRadiusYCode(), "RadiusY", "Radius Y Code", useShape);
			}
			appendSetterCall(s2, s2.getZHeightCode(), "ZHeight", "z Height Code", useShape);
			appendSetterCall(s2, s2.getScaleXCode(), "ScaleX", "X Scale Code", useShape);
			appendSetterCall(s2, s2.getScaleYCode(), "ScaleY", "Y Scale Code", useShape);
			appendSetterCall(s2, s2.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape);
			appendSetterCall(s2, s2.getLineWidthCode(), "LineWidth", "Line Width Code", useShape);
			appendSetterCall(s2, s2.getLineStyleCode(), "LineStyle", "Line Style Code", useShape);
		} else if (element instanceof RoundRectangle) {
			RoundRectangle s3 = (RoundRectangle) element;
			appendSetterCall(s3, s3.getXCode(), "X", "x Code", useShape);
			appendSetterCall(s3, s3.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(s3, s3.getWidthCode(), "Width", "Width Code", useShape);
			appendSetterCall(s3, s3.getHeightCode(), "Height", "Height Code", useShape);
			appendSetterCall(s3, s3.getScaleXCode(), "ScaleX", "X Scale Code", useShape);
			appendSetterCall(s3, s3.getScaleYCode(), "ScaleY", "Y Scale Code", useShape);
			appendSetterCall(s3, s3.getRadiusCode(), "Radius", "Radius Code", useShape);
			appendSetterCall(s3, s3.getRotationCode(), "Rotation", "Rotation Code", useShape);
			appendSetterCall(s3, s3.getLineColorCode(), "LineColor", "Line Color Code", useShape);
			appendSetterCall(s3, s3.getFillColorCode(), "FillColor", "Fill Color Code", useShape);
			appendSetterCall(s3, s3.getLineWidthCode(), "LineWidth", "Line Width Code", useShape);
			appendSetterCall(s3, s3.getLineStyleCode(), "LineStyle", "Line Style Code", useShape);
		} else if (element instanceof Rectangle) {
			Rectangle s4 = (Rectangle) element;
			appendSetterCall(s4, s4.getXCode(), "X", "x Code", useShape);
			appendSetterCall(s4, s4.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(s4, s4.getZCode(), "Z", "z Code", useShape);
			appendSetterCall(s4, s4.getWidthCode(), "Width", "Width Code", useShape);
			appendSetterCall(s4, s4.getHeightCode(), "Height", "Height Code", useShape);
			appendSetterCall(s4, s4.getZHeightCode(), "ZHeight", "z Height Code", useShape);
			appendSetterCall(s4, s4.getScaleXCode(), "ScaleX", "X Scale Code", useShape);
			appendSetterCall(s4, s4.getScaleYCode(), "ScaleY", "Y Scale Code", useShape);
			appendSetterCall(s4, s4.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape);
			appendSetterCall(s4, s4.getRotationCode(), "Rotation", "Rotation Code", useShape);
			appendSetterCall(s4, s4.getLineColorCode(), "LineColor", "Line Color Code", useShape);
			appendSetterCall(s4, s4.getFillColorCode(), "FillColor", "Fill Color Code", useShape);
			appendSetterCall(s4, s4.getLineWidthCode(), "LineWidth", "Line Width Code", useShape);
			appendSetterCall(s4, s4.getLineStyleCode(), "LineStyle", "Line Style Code", useShape);
		} else if (element instanceof Text) {
			Text s5 = (Text) element;
			appendSetterCall(s5, s5.getXCode(), "X", "x Code", useShape);
			appendSetterCall(s5, s5.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(s5, s5.getZCode(), "Z", "z Code", useShape);
			appendSetterCall(s5, s5.getScaleXCode(), "ScaleX", "X Scale Code", useShape);
			appendSetterCall(s5, s5.getScaleYCode(), "ScaleY", "Y Scale Code", useShape);
			appendSetterCall(s5, s5.getRotationCode(), "Rotation", "Rotation Code", useShape);
			appendSetterCall(s5, s5.getColorCode(), "Color", "Color Code", useShape);
			appendSetterCall(s5, s5.getTextCode(), "Text", "Text Code", useShape);
			appendSetterCall(s5, s5.getFontCode(), "Font", "Font Code", useShape);
			appendSetterCall(s5, s5.getAlignmentCode(), "Alignment", "Alignment Code", useShape);
		} else if (element instanceof Line) {
			Line s6 = (Line) element;
			appendSetterCall(s6, s6.getXCode(), "X", "x Code", useShape);
			appendSetterCall(s6, s6.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(s6, s6.getZCode(), "Z", "z Code", useShape);
			appendSetterCall(s6, s6.getDXCode(), "Dx", "dX Code", useShape);
			appendSetterCall(s6, s6.getDYCode(), "Dy", "dY Code", useShape);
			appendSetterCall(s6, s6.getDZCode(), "Dz", "dZ Code", useShape);
			appendSetterCall(s6, s6.getZHeightCode(), "ZHeight", "z Height Code", useShape);
			appendSetterCall(s6, s6.getScaleXCode(), "ScaleX", "X Scale Code", useShape);
			appendSetterCall(s6, s6.getScaleYCode(), "ScaleY", "Y Scale Code", useShape);
			appendSetterCall(s6, s6.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape);
			appendSetterCall(s6, s6.getRotationCode(), "Rotation", "Rotation Code", useShape);
			appendSetterCall(s6, s6.getLineColorCode(), "Color", "Line Color Code", useShape);
			appendSetterCall(s6, s6.getLineWidthCode(), "LineWidth", "Line Width Code", useShape);
			appendSetterCall(s6, s6.getLineStyleCode(), "LineStyle", "Line Style Code", useShape);
		} else if (element instanceof Polyline) {
			Polyline p = (Polyline) element;
			appendSetterCall(p, p.getXCode(), "X", "x Code", useShape);
			appendSetterCall(p, p.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(p, p.getZCode(), "Z", "z Code", useShape);
			appendSetterCall(p, p.getZHeightCode(), "ZHeight", "z Height Code", useShape);
			appendSetterCall(p, p.getScaleXCode(), "ScaleX", "X Scale Code", useShape);
			appendSetterCall(p, p.getScaleYCode(), "ScaleY", "Y Scale Code", useShape);
			appendSetterCall(p, p.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape);
			appendSetterCall(p, p.getRotationCode(), "Rotation", "Rotation Code", useShape);
			appendSetterCall(p, p.getLineColorCode(), "LineColor", "Line Color Code", useShape);
			appendSetterCall(p, p.getFillColorCode(), "FillColor", "Fill Color Code", useShape);
			appendSetterCall(p, p.getLineWidthCode(), "LineWidth", "Line Width Code", useShape);
			appendSetterCall(p, p.getLineStyleCode(), "LineStyle", "Line Style Code", useShape);
			appendSetterCall(p, p.getPointsCode(), "NPoints", "Points Code", useShape);
			// Each per-point block writes "shape." before the loop header fragment and before
			// setPointDx when useShape is set, then the marked dX code.
			if (p.getDXCode() != null) {
				this.markerSession.beginStatement();
				this.buffer.append(this.generator.forPointsStart).append(useShape ? "shape." : "")
						.append(this.generator.pointLoopHeader).append(useShape ? "shape." : "")
						.append("setPointDx( indexPt, ");
				this.markerSession.begin(p, "dX Code");
				this.buffer.append(this.generator.pointDxPrefix).append(p.getDXCode()).append(" ");
				this.markerSession.end();
				this.buffer.append(this.generator.pointLoopCloseX);
			}
			if (p.getDYCode() != null) {
				this.markerSession.beginStatement();
				this.buffer.append(this.generator.forPointsStartB).append(useShape ? "shape." : "")
						.append(this.generator.pointLoopHeaderB).append(useShape ? "shape." : "")
						.append("setPointDy( indexPt, ");
				this.markerSession.begin(p, "dY Code");
				this.buffer.append(this.generator.pointDyPrefix).append(p.getDYCode()).append(" ");
				this.markerSession.end();
				this.buffer.append(this.generator.pointLoopCloseY);
			}
			if (p.getDZCode() != null) {
				this.markerSession.beginStatement();
				this.buffer.append(this.generator.forPointsStartC).append(useShape ? "shape." : "")
						.append(this.generator.pointLoopHeaderC).append(useShape ? "shape." : "")
						.append("setPointDz( indexPt, ");
				this.markerSession.begin(p, "dZ Code");
				this.buffer.append(this.generator.pointDzPrefix).append(p.getDZCode()).append(" ");
				this.markerSession.end();
				this.buffer.append(this.generator.pointLoopCloseZ);
			}
		} else if (element instanceof Group) {
			Group sh = (Group) element;
			appendSetterCall(sh, sh.getXCode(), "X", "x Code", useShape);
			appendSetterCall(sh, sh.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(sh, sh.getZCode(), "Z", "z Code", useShape);
			appendSetterCall(sh, sh.getScaleXCode(), "ScaleX", "X Scale Code", useShape);
			appendSetterCall(sh, sh.getScaleYCode(), "ScaleY", "Y Scale Code", useShape);
			appendSetterCall(sh, sh.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape);
			appendSetterCall(sh, sh.getRotationYCode(), "RotationY", "Rotation Y Code", useShape);
			appendSetterCall(sh, sh.getRotationXCode(), "RotationX", "Rotation X Code", useShape);
			appendSetterCall(sh, sh.getRotationCode(), "RotationZ", "Rotation Code", useShape);
		} else if (element instanceof EmbeddedObjectPresentation) {
			EmbeddedObjectPresentation eop = (EmbeddedObjectPresentation) element;
			appendSetterCall(eop, eop.getXCode(), "X", "x Code", useShape);
			appendSetterCall(eop, eop.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(eop, eop.getZCode(), "Z", "z Code", useShape);
			// Explicit scale type only: per-axis setters with "1" for axes without code.
			if (eop.getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY) {
				appendOptionalSetterCall(eop, eop.getScaleXCode(), "1", "ScaleX", "X Scale Code", useShape);
				appendOptionalSetterCall(eop, eop.getScaleYCode(), "1", "ScaleY", "Y Scale Code", useShape);
				appendOptionalSetterCall(eop, eop.getScaleZCode(), "1", "ScaleZ", "Z Scale Code", useShape);
			}
			appendSetterCall(eop, eop.getRotationCode(), "Rotation", "Rotation Code", useShape);
		} else if (element instanceof Camera3D) {
			Camera3D cam = (Camera3D) element;
			appendSetterCall(cam, cam.getXCode(), "X", "x Code", useShape);
			appendSetterCall(cam, cam.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(cam, cam.getZCode(), "Z", "z Code", useShape);
			appendSetterCall(cam, cam.getRotationXCode(), "RotationX", "Rotation X Code", useShape);
			appendSetterCall(cam, cam.getRotationZCode(), "RotationZ", "Rotation Z Code", useShape);
		} else if (element instanceof Light3D) {
			Light3D light = (Light3D) element;
			appendSetterCall(light, light.getEnabledCode(), "Enabled", "Enabled Code", useShape);
			// Spot lights get both position and angle setters; other types only what their case
			// lists.
			switch (light.getLightType()) {
				case point:
				case spot:
					appendSetterCall(light, light.getXCode(), "X", "x Code", useShape);
					appendSetterCall(light, light.getYCode(), "Y", "y Code", useShape);
					appendSetterCall(light, light.getZCode(), "Z", "z Code", useShape);
					break;
				default:
					break;
			}
			switch (light.getLightType()) {
				case directional:
				case spot:
					appendSetterCall(light, light.getAngleXCode(), "AngleX", "Angle X Code", useShape);
					appendSetterCall(light, light.getAngleZCode(), "AngleZ", "Angle Z Code", useShape);
					break;
				default:
					break;
			}
		} else if (element instanceof Button) {
			Button b = (Button) element;
			appendSetterCall(b, b.getEnableExpression(), "Enabled", "Enable Expression", useShape);
			appendSetterCall(b, b.getXCode(), "X", "x Code", useShape);
			appendSetterCall(b, b.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(b, b.getWidthCode(), "Width", "Width Code", useShape);
			appendSetterCall(b, b.getHeightCode(), "Height", "Height Code", useShape);
			appendSetterCall(b, b.getTextColorCode(), "TextColor", "Text Color Code", useShape);
			appendSetterCall(b, b.getFontCode(), "Font", "Font Code", useShape);
			appendSetterCall(b, b.getLabelCode(), "Text", "Label Code", useShape);
		} else if (element instanceof CheckBox) {
			CheckBox c = (CheckBox) element;
			appendSetterCall(c, c.getEnableExpression(), "Enabled", "Enable Expression", useShape);
			appendSetterCall(c, c.getXCode(), "X", "x Code", useShape);
			appendSetterCall(c, c.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(c, c.getWidthCode(), "Width", "Width Code", useShape);
			appendSetterCall(c, c.getHeightCode(), "Height", "Height Code", useShape);
			appendSetterCall(c, c.getTextColorCode(), "TextColor", "Text Color Code", useShape);
			appendSetterCall(c, c.getFontCode(), "Font", "Font Code", useShape);
			appendSetterCall(c, c.getLabelCode(), "Text", "Label Code", useShape);
		} else if (element instanceof EditBox) {
			EditBox t = (EditBox) element;
			appendSetterCall(t, t.getEnableExpression(), "Enabled", "Enable Expression", useShape);
			appendSetterCall(t, t.getXCode(), "X", "x Code", useShape);
			appendSetterCall(t, t.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(t, t.getWidthCode(), "Width", "Width Code", useShape);
			appendSetterCall(t, t.getHeightCode(), "Height", "Height Code", useShape);
			appendSetterCall(t, t.getFillColorCode(), "FillColor", "Fill Color Code", useShape);
			appendSetterCall(t, t.getTextColorCode(), "TextColor", "Text Color Code", useShape);
			appendSetterCall(t, t.getFontCode(), "Font", "Font Code", useShape);
			// Range properties only for integer or double edit boxes.
			String valueType = GraphicalCodegenUtils.getControlValueType((IVariableLinkable) t);
			if ("ShapeControl.TYPE_INT".equals(valueType) || "ShapeControl.TYPE_DOUBLE".equals(valueType)) {
				appendRangeProperties(t, useShape);
			}
		} else if (element instanceof RadioButtons) {
			RadioButtons r = (RadioButtons) element;
			appendSetterCall(r, r.getEnableExpression(), "Enabled", "Enable Expression", useShape);
			appendSetterCall(r, r.getXCode(), "X", "x Code", useShape);
			appendSetterCall(r, r.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(r, r.getWidthCode(), "Width", "Width Code", useShape);
			appendSetterCall(r, r.getHeightCode(), "Height", "Height Code", useShape);
			appendSetterCall(r, r.getTextColorCode(), "TextColor", "Text Color Code", useShape);
			appendSetterCall(r, r.getFontCode(), "Font", "Font Code", useShape);
		} else if (element instanceof ComboBox) {
			ComboBox combo = (ComboBox) element;
			appendSetterCall(combo, combo.getEnableExpression(), "Enabled", "Enable Expression", useShape);
			appendSetterCall(combo, combo.getXCode(), "X", "x Code", useShape);
			appendSetterCall(combo, combo.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(combo, combo.getWidthCode(), "Width", "Width Code", useShape);
			appendSetterCall(combo, combo.getHeightCode(), "Height", "Height Code", useShape);
			appendSetterCall(combo, combo.getFillColorCode(), "FillColor", "Fill Color Code", useShape);
			appendSetterCall(combo, combo.getTextColorCode(), "TextColor", "Text Color Code", useShape);
		} else if (element instanceof ListBox) {
			ListBox l = (ListBox) element;
			appendSetterCall(l, l.getEnableExpression(), "Enabled", "Enable Expression", useShape);
			appendSetterCall(l, l.getXCode(), "X", "x Code", useShape);
			appendSetterCall(l, l.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(l, l.getWidthCode(), "Width", "Width Code", useShape);
			appendSetterCall(l, l.getHeightCode(), "Height", "Height Code", useShape);
			appendSetterCall(l, l.getFillColorCode(), "FillColor", "Fill Color Code", useShape);
			appendSetterCall(l, l.getTextColorCode(), "TextColor", "Text Color Code", useShape);
		} else if (element instanceof FileChooser) {
			FileChooser f = (FileChooser) element;
			appendSetterCall(f, f.getEnableExpression(), "Enabled", "Enable Expression", useShape);
			appendSetterCall(f, f.getXCode(), "X", "x Code", useShape);
			appendSetterCall(f, f.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(f, f.getWidthCode(), "Width", "Width Code", useShape);
			appendSetterCall(f, f.getHeightCode(), "Height", "Height Code", useShape);
			appendSetterCall(f, f.getFillColorCode(), "FillColor", "Fill Color Code", useShape);
			appendSetterCall(f, f.getTextColorCode(), "TextColor", "Text Color Code", useShape);
		} else if (element instanceof Slider) {
			Slider s7 = (Slider) element;
			appendSetterCall(s7, s7.getEnableExpression(), "Enabled", "Enable Expression", useShape);
			appendSetterCall(s7, s7.getXCode(), "X", "x Code", useShape);
			appendSetterCall(s7, s7.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(s7, s7.getWidthCode(), "Width", "Width Code", useShape);
			appendSetterCall(s7, s7.getHeightCode(), "Height", "Height Code", useShape);
			appendRangeProperties(s7, useShape);
		} else if (element instanceof ProgressBar) {
			ProgressBar b2 = (ProgressBar) element;
			appendSetterCall(b2, b2.getEnableExpression(), "Enabled", "Enable Expression", useShape);
			appendSetterCall(b2, b2.getXCode(), "X", "x Code", useShape);
			appendSetterCall(b2, b2.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(b2, b2.getWidthCode(), "Width", "Width Code", useShape);
			appendSetterCall(b2, b2.getHeightCode(), "Height", "Height Code", useShape);
			appendRangeProperties(b2, useShape);
			appendSetterCall(b2, b2.getValueCode(), "Value", "Value Code", useShape);
			// Progress string: guarded setter with getPercent() when shown and coded, nothing when
			// shown without code, unmarked null when hidden.
			if (b2.isShowProgressString()) {
				if (b2.getProgressStringCode() != null) {
					this.buffer.append(this.generator.valueDeclBlock).append(useShape ? "shape." : "").append(this.generator.getValueCall).append(useShape ? "shape." : "").append("getPercent();");
					appendSetterCall(b2, b2.getProgressStringCode(), "ProgressString", "Progress String Code", useShape);
					this.buffer.append(this.generator.closeBlockIndent4);
				}
			} else {
				appendSetterCall(b2, "null", "ProgressString", null, useShape);
			}
			appendSetterCall(b2, b2.getDeterminateCode(), "Determinate", "Determinate Code", useShape);
		} else if (element instanceof AbstractChart) {
			AbstractChart ch = (AbstractChart) element;
			appendSetterCall(ch, ch.getXCode(), "X", "x Code", useShape);
			appendSetterCall(ch, ch.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(ch, ch.getWidthCode(), "Width", "Width Code", useShape);
			appendSetterCall(ch, ch.getHeightCode(), "Height", "Height Code", useShape);
		} else if (element instanceof AbstractAreaMarkup) {
			AbstractAreaMarkup aam = (AbstractAreaMarkup) element;
			appendSetterCall(aam, aam.getLineColorCode(), "LineColor", "Line Color Code", useShape);
			appendSetterCall(aam, aam.getFillColorCode(), "FillColor", "Fill Color Code", useShape);
			appendSetterCall(aam, aam.getLineWidthCode(), "LineWidth", "Line Width Code", useShape);
			appendSetterCall(aam, aam.getLineStyleCode(), "LineStyle", "Line Style Code", useShape);
		} else if (element instanceof Path) {
			Path path = (Path) element;
			appendSetterCall(path, path.getLineColorCode(), "LineColor", "Line Color Code", useShape);
			// Only line and dashedLine paths get a line width setter.
			switch (path.getPathType()) {
				case dashedLine:
				case line:
					appendSetterCall(path, path.getLineWidthCode(), "LineWidth", "Line Width Code", useShape);
					break;
				default:
					break;
			}
		} else if (element instanceof AbstractWall) {
			AbstractWall w = (AbstractWall) element;
			appendSetterCall(w, w.getLineColorCode(), "Color", "Line Color Code", useShape);
			appendSetterCall(w, w.getLineWidthCode(), "LineWidth", "Line Width Code", useShape);
		} else if (element instanceof FlowStatistics) {
			FlowStatistics fs = (FlowStatistics) element;
			appendSetterCall(fs, fs.getLineColorCode(), "Color", "Line Color Code", useShape);
		} else if (element instanceof TargetLine) {
			TargetLine tl = (TargetLine) element;
			appendSetterCall(tl, tl.getLineColorCode(), "Color", "Line Color Code", useShape);
		} else if (element instanceof AbstractLevelLineElement) {
			AbstractLevelLineElement ll = (AbstractLevelLineElement) element;
			appendSetterCall(ll, ll.getLineColorCode(), "LineColor", "Line Color Code", useShape);
		} else if (element instanceof PointNode) {
			PointNode point = (PointNode) element;
			appendSetterCall(point, point.getColorCode(), "FillColor", "Color Code", useShape);
		} else if (element instanceof Crane) {
			Crane crane = (Crane) element;
			appendSetterCall(crane, crane.getColorCode(), "Color", "\ufffdrane color code", useShape);
			appendSetterCall(crane, crane.getCabinColorCode(), "CabinColor", "\ufffdrane cabin color code", useShape);
		} else if (element instanceof OverheadCrane) {
			OverheadCrane crane2 = (OverheadCrane) element;
			appendSetterCall(crane2, crane2.getColorCode(), "Color", "\ufffdrane color code", useShape);
			appendSetterCall(crane2, crane2.getTrolleyColorCode(), "TrolleyColor", "\ufffdrane trolley color code", useShape);
		} else if (element instanceof OverheadCraneBridge) {
			OverheadCraneBridge cb = (OverheadCraneBridge) element;
			appendSetterCall(cb, cb.getColorCode(), "BridgeColor", "\ufffdrane color code", useShape);
		} else if (element instanceof AbstractFluidMarkup) {
			AbstractFluidMarkup afm = (AbstractFluidMarkup) element;
			appendSetterCall(afm, afm.getLineColorCode(), "Color", "Line Color Code", useShape);
		} else if (element instanceof Storage) {
			Storage s8 = (Storage) element;
			appendSetterCall(s8, s8.getLineColorCode(), "LineColor", "Line Color Code", useShape);
			appendSetterCall(s8, s8.getFillColorCode(), "FillColor", "Fill Color Code", useShape);
		} else if (element instanceof AbstractGISMarkup) {
			// Independent interface checks, so a GIS element may get line colour, fill colour and
			// radius setters together.
			if (element instanceof ILineColorable) {
				appendSetterCall(element, ((ILineColorable) element).getLineColorCode(), "LineColor", "Line Color Code", useShape);
			}
			if (element instanceof IFillable) {
				appendSetterCall(element, ((IFillable) element).getFillColorCode(), "FillColor", "Fill Color Code", useShape);
			}
			if (element instanceof GISPoint) {
				appendSetterCall(element, ((GISPoint) element).getRadiusCode(), "Radius", "Radius Code", useShape);
			}
			AbstractGISMarkup gis = (AbstractGISMarkup) element;
			appendSetterCall(gis, gis.getLineWidthCode(), "LineWidth", "Line Width Code", useShape);
			appendSetterCall(gis, gis.getLineStyleCode(), "LineStyle", "Line Style Code", useShape);
		} else if (element instanceof IMaterialElement) {
			if (element instanceof ILineColorable) {
				appendSetterCall(element, ((ILineColorable) element).getLineColorCode(), "LineColor", "Line Color Code", useShape);
			}
			if (element instanceof IFillable) {
				appendSetterCall(element, ((IFillable) element).getFillColorCode(), "FillColor", "Fill Color Code", useShape);
			}
		}
		// Closes the visibility block under the same test that opened it.
		if ((element instanceof IVisibleCode) && ((IVisibleCode) element).getVisibleCode() != null) {
			this.buffer.append(this.generator.closeBlockTab);
		}
	}

	public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterCode(T context, String uiTitle, ActiveObjectClass aoc, Parameter p, ICodeValue value, String varName, int indentLevel, IGenericParamHolder<T> gpHolder) {
		boolean isFunction = ModelUtilities.isMethod(p);
		boolean isDynamic = ModelUtilities.isAction(p);
		// z requests the return statement: only when no variable is named and the parameter is a
		// method that is not an action.
		boolean z = varName == null && isFunction && !isDynamic;
		appendParameterCodeBody(context, uiTitle, aoc, p, value, varName, indentLevel, z, gpHolder);
	}

	public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterCodeBody(T context, String uiTitle, ActiveObjectClass aoc, Parameter p, ICodeValue value, String varName, int indentLevel, boolean cgReturnLine, IGenericParamHolder<T> gpHolder) {
		boolean isFunction = ModelUtilities.isMethod(p);
		boolean isDynamic = ModelUtilities.isAction(p);
		boolean semicolon = true;
		// A dynamic parameter with a return value is written bare: no return line, no semicolon,
		// and it is treated as an action.
		if (cgReturnLine) {
			cgReturnLine = !GraphicalCodegenUtils.isDynamicParamWithReturn(p, value);
			if (!cgReturnLine) {
				isDynamic = true;
				semicolon = false;
			}
		}
		// Actions never become hyper arrays.
		boolean asHyperArray = !isDynamic && ModelUtilities.isArrayedExpression(p, value == null ? null : value.getCode());
		String paramType = ModelUtilities.getGeneratedType(p);
		// Mode 1 with an empty type falls back to Object.
		if ((paramType == null || paramType.trim().length() == 0) && p.getGenerationMode() == 1) {
			paramType = "Object";
		}
		// Substitution when a local is declared or a plain array initializer is built, and only
		// with a holder.
		if (((varName == null && !isDynamic) || (!asHyperArray && paramType.contains("[]"))) && gpHolder != null) {
			paramType = gpHolder.substituteGenericForType(paramType, context);
		}
		// Declares "_value" of the parameter type when no variable was named and a value will be
		// assigned.
		if (varName == null && !isDynamic) {
			varName = "_value";
			this.buffer.append(this.generator.valueDeclPrefix).append(StringUtilities.getIndent(indentLevel)).append(paramType).append(" ").append(varName).append(";");
		}
		this.buffer.append(this.generator.valueAssignPrefix).append(StringUtilities.getIndent(indentLevel));
		if (!isDynamic) {
			this.buffer.append(varName).append(" = ");
		}
		// HyperArray wrapper for arrayed values, array initializer prefix for plain array types.
		if (asHyperArray) {
			this.buffer.append("new HyperArray( new double[] ");
		} else if (paramType.contains("[]")) {
			this.buffer.append(CommonCodegenUtils.processArrayInitializer(value, paramType));
		}
		// The value is marked only when a context element and a UI title are both given.
		if (context != null && uiTitle != null) {
			this.markerSession.begin(context, uiTitle);
			this.buffer.append(this.generator.parameterValuePrefix);
		}
		ICodeValue defVal = GraphicalCodegenUtils.resolveDefaultParamValue(aoc, p, value);
		// resolveDefaultParamValue may return null, which appears in the output as the text
		// "null".
		this.buffer.append(defVal == null ? null : defVal.getCode());
		if (context != null && uiTitle != null) {
			this.buffer.append(" ");
			this.markerSession.end();
		}
		this.buffer.append(this.generator.parameterValueSuffix);
		// Closes the HyperArray constructor with the joined dimension names.
		if (asHyperArray) {
			this.buffer.append(", ").append(GraphicalCodegenUtils.joinReferenceNames(p.getDimensionReferences())).append(" )");
		}
		if (semicolon) {
			this.buffer.append(";");
		}
		boolean needUnitConvert = false;
		IUnitEnum expressionUnit = null;
		IUnitEnum paramUnit = null;
		// Conversion only for non-dynamic parameters with units whose value carries a different
		// unit constant.
		if (!isDynamic && p.getUnitType() != UnitType.NONE && (value instanceof ICodeUnitValue)) {
			paramUnit = ModelUtilities.getParameterUnitOfValue(aoc, p);
			expressionUnit = ((ICodeUnitValue) value).getUnit();
			needUnitConvert = expressionUnit != paramUnit;
		}
		if (needUnitConvert) {
			this.buffer.append(this.generator.unitConversionPrefix).append(StringUtilities.getIndent(indentLevel)).append(varName).append(" = ").append(expressionUnit.getEngineConstant()).append(".convertTo( ").append(varName).append(", ").append(paramUnit.getEngineConstant()).append(" );");
		}
		// The return statement names varName, which is "_value" when none was passed and the
		// parameter was not dynamic.
		if (cgReturnLine) {
			this.buffer.append(this.generator.returnLinePrefix).append(StringUtilities.getIndent(indentLevel)).append("return ").append(varName).append(";");
		}
	}

	public <T extends AbstractModelElement, U extends IUnitEnum> String appendUnitValueTemp(T obj, String propertyName, Function<T, ICodeUnitValue<?, U>> valueFunct, U targetUnit, int indentLevel) {
		// Local name pattern "_" + sanitized property + "_xjal", declared as double.
		String varName = "_" + GraphicalCodegenUtils.sanitizeIdentifier(propertyName) + "_xjal";
		ICodeUnitValue<?, U> uv = valueFunct.apply(obj);
		this.buffer.append(this.generator.unitTempDeclPrefix).append(StringUtilities.getIndent(indentLevel)).append("double ").append(varName).append(" = ");
		this.markerSession.begin(obj, propertyName);
		this.buffer.append(this.generator.unitTempValuePrefix).append(uv.getCode()).append(" ");
		this.markerSession.end();
		this.buffer.append(this.generator.unitTempValueSuffix).append(StringUtilities.getIndent(indentLevel)).append(";");
		// Conversion only when targetUnit differs from the value's unit constant.
		if (targetUnit != uv.getUnit()) {
			this.buffer.append(this.generator.unitTempConvertPrefix).append(StringUtilities.getIndent(indentLevel)).append(varName).append(" = ").append(uv.getUnit().getEngineConstant()).append(".convertTo( ").append(varName).append(", ").append(targetUnit.getEngineConstant()).append(" );");
		}
		return varName;
	}

	public String appendPropertyTempVariable(AbstractModelElement obj, String tempType, String declSign, boolean decorateValue, String propertyName, int indentLevel) {
		String value;
		boolean addTrailingLambdaBraces;
		AbstractModelElementPropertySource ps = obj.getPropertySource();
		String varName = "_" + GraphicalCodegenUtils.sanitizeIdentifier(propertyName) + "_xjal";
		Object propValue = ps.getPropertyValue(propertyName);
		this.buffer.append(this.generator.propertyTempDeclPrefix).append(StringUtilities.getIndent(indentLevel)).append(tempType).append(" ").append(varName).append(" = ");
		// A missing value writes "null;" and returns at once.
		if (propValue == null) {
			this.buffer.append("null;");
			return varName;
		}
		// An empty code value also writes "null;" and returns.
		if ((propValue instanceof ICodeValue) && ModelUtilities.isEmpty((ICodeValue) propValue)) {
			this.buffer.append("null;");
			return varName;
		}
		// Code values give their code text; any other non-null value is cast to String.
		if (propValue instanceof ICodeValue) {
			value = ((ICodeValue) propValue).getCode();
		} else {
			value = (String) propValue;
		}
		this.buffer.append(declSign);
		this.buffer.append(" -> ");
		// a plain expression lambda only when decorateValue is set and no unit conversion is needed
		if (!decorateValue || (propValue instanceof ICodeUnitValue)) {
			addTrailingLambdaBraces = true;
		} else {
			addTrailingLambdaBraces = false;
		}
		// The opening brace of a block lambda is written here and closed by "};" at the end.
		if (addTrailingLambdaBraces) {
			this.buffer.append("{");
		}
		if (propValue instanceof ICodeUnitValue) {
			// Unit-valued bodies are indented two extra levels and start with "double _value = ".
			indentLevel += 2;
			this.buffer.append(this.generator.unitLambdaValuePrefix).append(StringUtilities.getIndent(indentLevel)).append("double _value = ");
		}
		this.markerSession.begin(obj, propertyName);
		this.buffer.append(this.generator.propertyValuePrefix).append(value).append(" ");
		this.markerSession.end();
		this.buffer.append(this.generator.propertyValueSuffix).append(StringUtilities.getIndent(indentLevel)).append(";");
		// Unit values are converted to their standard unit when different and then returned from
		// the block.
		if (propValue instanceof ICodeUnitValue) {
			IUnitEnum sourceUnit = ((ICodeUnitValue) propValue).getUnit();
			IUnitEnum targetUnit = GraphicalCodegenUtils.getStandardUnit(sourceUnit);
			if (sourceUnit != targetUnit) {
				this.buffer.append(this.generator.propertyUnitConvertPrefix).append(StringUtilities.getIndent(indentLevel)).append("_value = ").append(sourceUnit.getEngineConstant()).append(".convertTo( _value, ").append(targetUnit.getEngineConstant()).append(" );");
			}
			this.buffer.append(this.generator.propertyReturnPrefix).append(StringUtilities.getIndent(indentLevel));
			this.buffer.append("return _value;");
		}
		// Closes the block and the declaration.
		if (addTrailingLambdaBraces) {
			this.buffer.append("};");
		}
		return varName;
	}

	public void appendControlLinkCode(Control element, String returnClass) {
		boolean z;
		// Only IVariableLinkable controls yield a variable type; for others only the action code
		// can be written.
		String varClassName = element instanceof IVariableLinkable ? GraphicalCodegenUtils.getLinkedVariableType((IVariableLinkable) element) : null;
		if (varClassName != null && returnClass != null) {
			VariableReference link = ((IVariableLinkable) element).getLink();
			Variable var = link.getVariable();
			String varFullName = link.getCompoundName();
			// z is computed only for Parameter links and is false for any other variable; it
			// selects between the set_ call and direct assignment below and enables the on-change
			// comment.
			if (var instanceof Parameter) {
				String paramType = ModelUtilities.getGeneratedType((Parameter) var);
				z = paramType.indexOf(91) > 0;
			} else {
				z = false;
			}
			// A non-null index means the link targets a hyper-array element and is written through
			// set( value, index ).
			String part = GraphicalCodegenUtils.getHyperArrayIndex(var, varFullName);
			if (part != null) {
				this.buffer.append(this.generator.tabIndent3).append(varFullName.substring(0, varFullName.indexOf(91))).append(".set( ");
			} else if ((var instanceof Parameter) && !z) {
				// Owner prefix is the full name minus the variable name, so "root.size" with name
				// "size" gives "root.set_size( ".
				this.buffer.append(this.generator.indent8).append(varFullName.substring(0, Math.max(0, varFullName.length() - var.getName().length()))).append("set_").append(var.getName()).append("( ");
			} else {
				this.buffer.append(this.generator.indent8B).append(varFullName).append(" = ");
			}
			// Conversion table: text parsed to double or int, String targets via String.valueOf,
			// double to int cast, otherwise value unchanged.
			if ("String".equals(returnClass)) {
				if ("double".equals(varClassName)) {
					this.buffer.append("Double.parseDouble(value)");
				} else if ("int".equals(varClassName)) {
					this.buffer.append("Integer.parseInt(value)");
				} else {
					this.buffer.append("value");
				}
			} else if ("String".equals(varClassName)) {
				this.buffer.append("String.valueOf(value)");
			} else if ("int".equals(varClassName) && "double".equals(returnClass)) {
				this.buffer.append("(int) value");
			} else {
				this.buffer.append("value");
			}
			// Closes the form opened above: index and " );" for hyper arrays, " );" for set_
			// calls, ";" for assignments.
			if (part != null) {
				this.buffer.append(", ").append(part).append(" );");
			} else if ((var instanceof Parameter) && !z) {
				this.buffer.append(" );");
			} else {
				this.buffer.append(";");
			}
			// Array-typed parameters with on-change code get a trailing comment from the
			// GeneratedMessages template.
			if (z && ((Parameter) var).getOnChangeCode() != null) {
				this.buffer.append(" /* ").append(String.format(GeneratedMessages.linkedArrayParameterOnChange, var.getParent() != null ? var.getParent().getName() : "?", var.getName(), element.getName())).append(" */");
			}
		}
		// Action block with self bound to the control, indexed for replicated controls, then the
		// marked action code.
		if (element.getActionCode() != null) {
			this.buffer.append(" {").append(this.generator.indent10).append(GraphicalCodegenUtils.getEngineShapeClassName(element)).append(" self = this.").append(element.getName());
			if (ModelUtilities.isReplicated(element)) {
				this.buffer.append(".get( index )");
			}
			this.buffer.append(";");
			this.markerSession.begin(element, "Control Action Code");
			this.buffer.append(this.generator.actionCodePrefix).append(element.getActionCode()).append(" ");
			this.markerSession.end();
			this.buffer.append(this.generator.semicolonCloseBrace);
		}
	}

	public void appendColorConstantDefault(AbstractGraphicalElement element, String uiPropertyCaption, Integer javaRGB) {
		// The suffix is the caption with spaces turned into underscores; the field itself is
		// written by appendColorConstant.
		String colorId = GraphicalCodegenUtils.spacesToUnderscores(uiPropertyCaption);
		appendColorConstant(element, uiPropertyCaption, javaRGB, colorId);
	}

	public void appendMessageHandler(String methodName, boolean isOverride, AgentLink link) {
		// With isOverride an override annotation precedes the method and the inherited receiver is
		// called first in its body.
		if (isOverride) {
			this.buffer.append(this.generator.overrideAnnotation);
		}
		this.buffer.append(this.generator.indent2B).append("@MireMexInternalCodegenAPI").append(this.generator.publicVoidPrefix).append(methodName).append("( Object _msg_xjal, Agent _sender_xjal ) {");
		if (isOverride) {
			this.buffer.append(this.generator.superOnReceiveCall);
		}
		// msg and sender locals and the marked on-receive code only when that code exists.
		if (link.getOnReceive() != null) {
			ActiveObjectClass senderType = link.getAgentType();
			String senderTypeName = senderType != null ? senderType.getName() : "Agent";
			String messageTypeName = ModelUtilities.getMessageTypeClassName(link.getMessageType());
			this.buffer.append(this.generator.indent4D);
			// Non-blank message type or generation mode 0 writes the marked type; otherwise
			// Object.
			if ((messageTypeName != null && messageTypeName.trim().length() > 0) || link.getGenerationMode() == 0) {
				this.markerSession.begin(link, "Message Type");
				this.buffer.append(this.generator.messageTypePrefix).append(messageTypeName).append(" ");
				this.markerSession.end();
			} else {
				this.buffer.append("Object");
			}
			this.buffer.append(" msg = ");
			// Cast only for a non-blank message type name.
			if (messageTypeName != null && messageTypeName.trim().length() > 0) {
				this.buffer.append("(").append(messageTypeName).append(") ");
			}
			this.buffer.append("_msg_xjal;").append(this.generator.indent4E).append(senderTypeName).append(" sender = ");
			// Cast only when the link has an agent type; otherwise sender is declared as Agent.
			if (senderType != null) {
				this.buffer.append("(").append(senderTypeName).append(") ");
			}
			this.buffer.append(this.generator.senderSuffix);
			this.markerSession.begin(link, "On Receive Code");
			this.buffer.append(this.generator.onReceivePrefix).append(link.getOnReceive()).append(" ");
			this.markerSession.end();
		}
		// Resolved, non-excluded entry points each get a fireEvent statement opened with
		// beginStatement().
		for (ItemReference bRef : (List<ItemReference>) (List) link.getStatechartRefs()) {
			if (bRef.isResolved()) {
				EntryPoint ep = (EntryPoint) bRef.getElement();
				if (!ep.isExcludeFromBuild()) {
					this.markerSession.beginStatement();
					this.buffer.append(this.generator.indent4F).append(ep.getName()).append(".fireEvent( _msg_xjal );");
				}
			}
		}
		this.buffer.append(this.generator.closeMethodBlock);
	}

	public void appendUnitValueExpression(AbstractModelElement element, String propName, boolean insertMarkers, Object valueOverride, String varName, int indentLevel) {
		// insertMarkers true means the override value is used and no markers are written; false
		// means the property is read from the element and its code is marked.
		appendUnitValueExpressionBody(element, propName, !insertMarkers, insertMarkers, valueOverride, varName, indentLevel);
	}

	public void appendUnitValueExpressionBody(AbstractModelElement element, String propName, boolean convertToEngineUnits, boolean valueOverrideGiven, Object valueOverride, String varName, int indentLevel) {
		String decl;
		String suffix;
		// valueOverrideGiven picks the override, otherwise the element property is read by name.
		Object propValue = valueOverrideGiven ? valueOverride : element.getPropertyValue(propName);
		String prefix = "";
		String suffix2 = "";
		if (propValue instanceof ICodeUnitValue) {
			ICodeUnitValue pvCodeUnits = (ICodeUnitValue) propValue;
			String expr = pvCodeUnits.getCode();
			IUnitEnum units = pvCodeUnits.getUnit();
			// Time and rate units select toModelTime or toModelRate; other units throw.
			if (units instanceof TimeUnits) {
				prefix = "toModelTime( ";
				suffix2 = new StringBuilder(", ").append(units.getEngineConstant()).append(" )").toString();
			} else if (units instanceof RateUnits) {
				prefix = "toModelRate( ";
				suffix2 = new StringBuilder(", ").append(units.getEngineConstant()).append(" )").toString();
			} else {
				throw new RuntimeException(String.format("Property %s has unsupported units: %s (element %s)", propName, units, element));
			}
			// With a variable, decl is the assignment head and the conversion is written as a
			// second statement; without one, decl and suffix wrap the code inline.
			if (varName != null) {
				decl = new StringBuilder().append(this.generator.unitExprDeclPrefix).append(StringUtilities.getIndent(indentLevel)).append(varName).append(" = ").toString();
				suffix = "";
			} else {
				decl = prefix;
				suffix = suffix2;
			}
			this.buffer.append(decl);
			// This flag decides only whether markers surround the code; the unit conversion is
			// written in both cases.
			if (convertToEngineUnits) {
				this.markerSession.begin(element, propName);
				this.buffer.append(this.generator.unitExprValuePrefix);
			}
			this.buffer.append(expr);
			if (convertToEngineUnits) {
				this.buffer.append(" ");
				this.markerSession.end();
				this.buffer.append(this.generator.unitExprValueSuffix);
			}
			// The variable path ends here: ";", then the conversion statement, because both
			// conversion strings are set on every non-throwing path.
			if (varName != null) {
				this.buffer.append(";");
				if (prefix.length() != 0 || suffix2.length() != 0) {
					this.buffer.append(this.generator.unitExprConvertPrefix);
					this.buffer.append(StringUtilities.getIndent(indentLevel));
					this.buffer.append(varName);
					this.buffer.append(" = ");
					this.buffer.append(prefix);
					this.buffer.append(varName);
					this.buffer.append(suffix2);
					this.buffer.append(";");
					return;
				}
				return;
			}
			this.buffer.append(suffix);
			return;
		}
		throw new RuntimeException(String.format("Property %s should have units (element %s): %s", propName, element, propValue));
	}

	public void appendCodeExpression(AbstractModelElement element, String propName, boolean valueOverrideGiven, Object valueOverride, String varName, int indentLevel) {
		// Markers only when the value comes from the element, not from an override.
		boolean generateMarkers = !valueOverrideGiven;
		Object propValue = valueOverrideGiven ? valueOverride : element.getPropertyValue(propName);
		// Code values are reduced to their text; anything other than a String throws.
		if (propValue instanceof ICodeValue) {
			propValue = ((ICodeValue) propValue).getCode();
		} else if (!(propValue instanceof String)) {
			throw new RuntimeException(String.format("Property %s should have code (element %s): %s", propName, element, propValue));
		}
		if (varName != null) {
			this.buffer.append(this.generator.codeExprDeclPrefix).append(StringUtilities.getIndent(indentLevel)).append(varName).append(" = ");
		}
		if (generateMarkers) {
			this.markerSession.begin(element, propName);
			this.buffer.append(this.generator.codeExprValuePrefix);
		}
		this.buffer.append(propValue);
		if (generateMarkers) {
			this.buffer.append(" ");
			this.markerSession.end();
			this.buffer.append(this.generator.codeExprValueSuffix);
		}
		if (varName != null) {
			this.buffer.append(";");
		}
	}

	<T extends IMovable & ISegmentModel & IPolylineModel & IXYZ> void appendSegmentPoints(T obj, boolean appendZelems, boolean leadingComma, boolean trailingComma) {
		double ox = obj.getX();
		double oy = obj.getY();
		double oz = appendZelems ? obj.getZ() : 0.0d;
		PointList points = obj.getPointList();
		List segments = obj.getSegments();
		// Three points per node; segmentCount is nodes minus one.
		int pointGroups = points.size() / 3;
		int segmentCount = pointGroups - 1;
		PrecisionPoint p10 = new PrecisionPoint();
		PrecisionPoint p11 = new PrecisionPoint();
		PrecisionPoint p2 = new PrecisionPoint();
		PrecisionPoint p12 = new PrecisionPoint();
		// Segment i uses points at i*3 and i*3 + 3 as ends and i*3 + 2 and i*3 + 4 as handle
		// points for the directions.
		for (int i = 0; i < segmentCount; i++) {
			int pi1 = i * 3;
			points.getPoint(p10, pi1);
			points.getPoint(p11, pi1 + 2);
			points.getPoint(p2, pi1 + 3);
			points.getPoint(p12, pi1 + 4);
			// One leading ", " before the first segment, then the flag is cleared.
			if (leadingComma) {
				this.buffer.append(", ");
				leadingComma = false;
			}
			// Curved form for existing entries that are not LineSegment; entries beyond the list
			// are straight.
			if (i < segments.size() && !(segments.get(i) instanceof LineSegment)) {
				double dx2 = p11.preciseX() - p10.preciseX();
				double dy2 = p11.preciseY() - p10.preciseY();
				double dx1 = p12.preciseX() - p2.preciseX();
				double dy1 = p12.preciseY() - p2.preciseY();
				double length1 = Utilities.getLength(dx2, dy2);
				double length2 = Utilities.getLength(dx1, dy1);
				// Quarter turn plus atan2 of each handle vector; a handle along +x gives 1.5708.
				double angle1 = 1.5707963267948966d + Math.atan2(dy2, dx2);
				double angle2 = 1.5707963267948966d + Math.atan2(dy1, dx1);
				// sweep holds the direction at the second end and is written as the second angle.
				double sweep = angle2;
				// Ratio of handle lengths, 0 when the second handle has zero length; lengths 4 and
				// 8 give 0.5.
				double stretch = length2 != 0.0d ? length1 / length2 : 0.0d;
				this.buffer.append(this.generator.markupArcNew).append(ox + p10.preciseX()).append(", ").append(oy + p10.preciseY()).append(", ").append(oz).append(", ").append(ox + p2.preciseX()).append(", ").append(oy + p2.preciseY()).append(", ").append(oz).append(", ").append(angle1).append(", ").append(sweep).append(", ").append(stretch);
				// CurvedSegment or ControlPoint entries add control data: x, y shifted by the
				// origin, z as stored, and negated angles in radians.
				if (i < segments.size() && ((segments.get(i) instanceof CurvedSegment) || (segments.get(i) instanceof ControlPoint))) {
					PathSegment ps = (PathSegment) segments.get(i);
					ControlPoint s1 = ps instanceof CurvedSegment ? ((CurvedSegment) ps).getStartPoint() : (ControlPoint) ps;
					this.buffer.append(this.generator.commaTabsLineBreak).append(ox + s1.x).append(", ").append(oy + s1.y).append(", ").append(s1.z).append(", ").append(Math.toRadians(-s1.startAngle)).append(", ").append(Math.toRadians(-s1.endAngle)).append(",");
					// A CurvedSegment adds its end point; a lone ControlPoint repeats its x and y
					// with zeros.
					if (ps instanceof CurvedSegment) {
						ControlPoint cp2 = ((CurvedSegment) ps).getEndPoint();
						this.buffer.append(this.generator.curveEndArcPrefix).append(ox + cp2.x).append(", ").append(oy + cp2.y).append(", ").append(cp2.z).append(", ").append(Math.toRadians(-cp2.startAngle)).append(", ").append(Math.toRadians(-cp2.endAngle));
					} else {
						this.buffer.append(this.generator.arcEndPrefix).append(ox + s1.x).append(", ").append(oy + s1.y).append(", 0, 0, 0");
					}
				}
				// Each segment ends with a comma, trimmed after the loop unless trailingComma is
				// set.
				this.buffer.append(" ),");
			} else {
				this.buffer.append(this.generator.markupLineNew).append(ox + p10.preciseX()).append(", ").append(oy + p10.preciseY()).append(", ").append(oz).append(", ").append(ox + p2.preciseX()).append(", ").append(oy + p2.preciseY()).append(", ").append(oz).append("),");
			}
		}
		// Cuts at the last comma; skipped when no segment was written.
		if (!trailingComma && segmentCount > 0) {
			this.buffer.setLength(this.buffer.lastIndexOf(","));
		}
	}

	/**
	 * Appends comma-separated list of parameter declarations like "double param1, String param2".
	 */
	<T extends IAgentInstanceContext> void appendTypedParameterList( List<? extends ITypedElement> parameters, boolean leadingSeparator, boolean trailingSeparator,
																	 T elementContext, IGenericParamHolder<T> paramHolder ) {
		int counter = 0;
		for ( ITypedElement pe : parameters ) {
			// Counts parameters not excluded by GraphicalCodegenUtils.isExcludedObject, used to
			// find the last written parameter.
			if ( GraphicalCodegenUtils.isExcludedObject( pe ) )
				continue;
			counter++;
		}

		// Leading ", " only when something follows or trailingSeparator promises more.
		if ( ( leadingSeparator == true ) && ( ( counter > 0 ) || ( trailingSeparator == true ) ) )
			buffer.append( ", " );

		int index = 1;
		for ( ITypedElement pe : parameters ) {
			if ( GraphicalCodegenUtils.isExcludedObject( pe ) )
				continue;
			// Generated type after generic substitution relative to elementContext, then a space
			// and the name; paramHolder must not be null.
			buffer.append( paramHolder.substituteGenericForType( ModelUtilities.getGeneratedType( pe ), elementContext ) );
			buffer.append( " " );
			buffer.append( pe.getName() );
			// A comma after each written parameter except the last unless trailingSeparator is
			// set.
			if ( ( index < counter ) || ( trailingSeparator == true ) ) {
				buffer.append( ", " );
			}
			index++;
		}
	}

	/**
	 * Appends comma-separated list of parameter declarations like "double param1, String param2".
	 */
	void appendParameterDeclarations( List<? extends ITypedElement> parameters, boolean leadingSeparator, boolean trailingSeparator ) {
		// Passes the empty holder and no context, so the typed list is written without a context
		// class.
		appendTypedParameterList( parameters, leadingSeparator, trailingSeparator, null, (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE );
	}

	/**
	 * Appends code like "shape.setName( name1code );" if name1code is not null. The "shape." prefix is
	 * added only if 'useShape' is true.
	 */
	void appendSetterStatement( AbstractModelElement element, String code, String propertyName, String errMsgPropName, boolean useShape ) {
		if ( code != null ) {
			// startStatement() opens the statement before its text.
			segmentWriter.startStatement();
			buffer.append( generator.newlineIndent4 );
			if ( useShape )
				buffer.append( "shape." );
			buffer.append( "set" );
			buffer.append( propertyName );
			buffer.append( "(" );
			// The marker encloses only the user code, and only when a label is given.
			if ( errMsgPropName != null )
				segmentWriter.beginMarker( element, errMsgPropName );
			buffer.append( generator.newlineBeforeSetCall );
			buffer.append( code );
			buffer.append( " " );
			if ( errMsgPropName != null )
				segmentWriter.endMarker();
			buffer.append( generator.closeCallLine );
		}
	}

	<T extends AbstractModelElement & INumericRangeControl> void appendNumericRangeCode( T element, boolean useShape ) {
		// Nothing written when neither bound is set; a missing bound falls back to getMin() or
		// getMax().
		if ( ( element.getMinValue() != null ) || ( element.getMaxValue() != null ) ) {
			segmentWriter.startStatement();
			buffer.append( generator.numericRangeStart );
			buffer.append( generator.minValueAnnotationPrefix );
			buffer.append( "@MireMexInternalCodegenAPI" );
			buffer.append( generator.minValueDeclaration );
			if ( element.getMinValue() != null ) {
				segmentWriter.beginMarker( element, "Minimum Value" );
				buffer.append( generator.minValueCodePrefix );
				buffer.append( element.getMinValue() );
				buffer.append( " " );
				segmentWriter.endMarker();
				buffer.append( ";" );
			}
			else {
				buffer.append( useShape ? "shape." : "" );
				buffer.append( "getMin();" );
			}
			buffer.append( generator.maxValueAnnotationPrefix );
			buffer.append( "@MireMexInternalCodegenAPI" );
			buffer.append( generator.maxValueDeclaration );
			if ( element.getMaxValue() != null ) {
				segmentWriter.beginMarker( element, "Maximum Value" );
				buffer.append( generator.maxValueCodePrefix );
				buffer.append( element.getMaxValue() );
				buffer.append( " " );
				segmentWriter.endMarker();
				buffer.append( ";" );
			}
			else {
				buffer.append( useShape ? "shape." : "" );
				buffer.append( "getMax();" );
			}
			buffer.append( generator.numericRangeSetterPrefix );
			buffer.append( useShape ? "shape." : "" );
			buffer.append( generator.numericRangeSetterCall );
		}
	}

	/**
	 * Appends code like "shape.setName( name1code ); or, BUT if name1code is null, shape.setName( defaultCode );
	 */
	void appendOptionalSetterStatement( AbstractModelElement element, String code, String defaultCode, String propertyName,
																			final String errMsgPropName, boolean useShape ) {
		// Written when user code or default exists; the marker covers user code only.
		if ( ( code != null ) || ( defaultCode != null ) ) {
			segmentWriter.startStatement();
			buffer.append( generator.optionalSetterStart );
			if ( useShape )
				buffer.append( "shape." );
			buffer.append( "set" );
			buffer.append( propertyName );
			buffer.append( "(" );
			if ( ( errMsgPropName != null ) && ( code != null ) )
				segmentWriter.beginMarker( element, errMsgPropName );
			buffer.append( generator.optionalSetterValuePrefix );
			buffer.append( ( code != null ) ? code : defaultCode );
			buffer.append( " " );
			if ( ( errMsgPropName != null ) && ( code != null ) )
				segmentWriter.endMarker();
			buffer.append( generator.optionalSetterEnd );
		}
	}

	/**
	 * Injects code of embedded markup element if it exists.
	 */
	void appendContainerElementCode( AbstractContainerElement containerElement, IGenericParamHolder<EmbeddedObject> paramHolder,
																	 AbstractGraphicalElement animation, String varPrefix, boolean pub, boolean asArray,
																	 String retType ) {
		// The embedded writer is created once, copying the generation counter and codegen context
		// at creation.
		if ( embeddedCodeWriter == null ) {
			embeddedCodeWriter = ChildCodeWriter.create( generator.lineSeparator );
			embeddedCodeWriter.generationCounter = generator.generationCounter;
			embeddedCodeWriter.setContext( generator.codegenContext );
		}

		// Marker count and buffer length are taken before the append so only the new markers are
		// shifted by the position where the child text starts.
		int elCountShift = elements.size();
		int lineShift = buffer.length();

		String epCode = embeddedCodeWriter.generateCode( containerElement, paramHolder, animation, elements, varPrefix, pub, asArray, retType );
		buffer.append( epCode );

		GraphicalCodegenUtils.shiftMarkerPositions( elements, elCountShift, lineShift );
	}

	void appendGraphicalElementCode( AbstractGraphicalElement element, boolean useShape ) {
		// Visibility block for the animation family, closed by visibleBlockEnd at the end of the
		// method under the same test.
		if ( ( element instanceof IVisibleCode ) && ( ( (IVisibleCode)element ).getVisibleCode() != null ) ) {
			segmentWriter.startStatement();
			buffer.append( generator.visibleCheckStart );
			// Replicated presentations call their generated visibility method; no marker is
			// opened.
			if ( ( element instanceof EmbeddedObjectPresentation ) && ( ModelUtilities.isReplicated( (EmbeddedObjectPresentation) element ) ) ) {
				buffer.append( "_" );
				buffer.append( element.getName() );
				buffer.append( "_Visible();" );
			}
			else {
				segmentWriter.beginMarker( element, "Visible Code" );
				buffer.append( generator.visibleCodePrefix );
				buffer.append( ( (IVisibleCode)element ).getVisibleCode() );
				buffer.append( " " );
				segmentWriter.endMarker();
				buffer.append( generator.visibleCodeEnd );
			}
			buffer.append( generator.visibleSetterPrefix );
			if ( useShape )
				buffer.append( "shape." );
			buffer.append( generator.visibleSetterCall );
		}
		// First matching type wins; setter lists match the other families.
		if ( element instanceof Arc ) {
			final Arc arc = (Arc) element;

			appendSetterStatement( arc, arc.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( arc, arc.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( arc, arc.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( arc, arc.getZHeightCode(), "ZHeight", "z Height Code", useShape );
			appendSetterStatement( arc, arc.getDZCode(), "Dz", "dZ Code", useShape );
			appendSetterStatement( arc, arc.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( arc, arc.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( arc, arc.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape );
			appendSetterStatement( arc, arc.getRotationCode(), "Rotation", "Rotation Code", useShape );
			appendSetterStatement( arc, arc.getLineColorCode(), "LineColor", "Line Color Code", useShape );
			appendSetterStatement( arc, arc.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			// Circle rule: setRadius from the X radius code, otherwise separate X and Y radius
			// setters.
			if ( arc.isCircle() )
				appendSetterStatement( arc, arc.getRadiusXCode(), "Radius", "Radius X Code", useShape );
			else {
				appendSetterStatement( arc, arc.getRadiusXCode(), "RadiusX", "Radius X Code", useShape );
				appendSetterStatement( arc, arc.getRadiusYCode(), "RadiusY", "Radius Y Code", useShape );
			}
			appendSetterStatement( arc, arc.getStartAngleCode(), "AngleStart", "Start Angle Code", useShape );
			appendSetterStatement( arc, arc.getAngleCode(), "Angle", "Angle Code", useShape );
			appendSetterStatement( arc, arc.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
			appendSetterStatement( arc, arc.getLineStyleCode(), "LineStyle", "Line Style Code", useShape );
		}
		else if ( element instanceof Image ) {
			final Image image = (Image) element;

			appendSetterStatement( image, image.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( image, image.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( image, image.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( image, image.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( image, image.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( image, image.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( image, image.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( image, image.getRotationCode(), "Rotation", "Rotation Code", useShape );
			appendSetterStatement( image, image.getImageIndexExpression(), "Index", "Image Index Code", useShape );
		}
		else if ( element instanceof Object3D ) {
			final Object3D object3D = (Object3D) element;

			appendSetterStatement( object3D, object3D.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( object3D, object3D.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( object3D, object3D.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( object3D, object3D.getScaleCode(), "Scale", "Scale Code", useShape );
			appendSetterStatement( object3D, object3D.getRotationCode(), "Rotation", "Rotation Code", useShape );
		}
		else if ( element instanceof CADDrawing ) {
			final CADDrawing cad = (CADDrawing) element;

			appendSetterStatement( cad, cad.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( cad, cad.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( cad, cad.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( cad, cad.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( cad, cad.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( cad, cad.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
		}
		else if ( element instanceof Oval ) {
			final Oval oval = (Oval) element;

			appendSetterStatement( oval, oval.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( oval, oval.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( oval, oval.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( oval, oval.getRotationCode(), "Rotation", "Rotation Code", useShape );
			appendSetterStatement( oval, oval.getLineColorCode(), "LineColor", "Line Color Code", useShape );
			appendSetterStatement( oval, oval.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			if ( oval.isCircle() )
				appendSetterStatement( oval, oval.getRadiusXCode(), "Radius", "Radius X Code", useShape );
			else {
				appendSetterStatement( oval, oval.getRadiusXCode(), "RadiusX", "Radius X Code", useShape );
				appendSetterStatement( oval, oval.getRadiusYCode(), "RadiusY", "Radius Y Code", useShape );
			}
			appendSetterStatement( oval, oval.getZHeightCode(), "ZHeight", "z Height Code", useShape );
			appendSetterStatement( oval, oval.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( oval, oval.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( oval, oval.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape );
			appendSetterStatement( oval, oval.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
			appendSetterStatement( oval, oval.getLineStyleCode(), "LineStyle", "Line Style Code", useShape );
		}
		else if ( element instanceof RoundRectangle ) {
			final RoundRectangle rrect = (RoundRectangle) element;

			appendSetterStatement( rrect, rrect.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( rrect, rrect.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( rrect, rrect.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( rrect, rrect.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( rrect, rrect.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( rrect, rrect.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( rrect, rrect.getRadiusCode(), "Radius", "Radius Code", useShape );
			appendSetterStatement( rrect, rrect.getRotationCode(), "Rotation", "Rotation Code", useShape );
			appendSetterStatement( rrect, rrect.getLineColorCode(), "LineColor", "Line Color Code", useShape );
			appendSetterStatement( rrect, rrect.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			appendSetterStatement( rrect, rrect.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
			appendSetterStatement( rrect, rrect.getLineStyleCode(), "LineStyle", "Line Style Code", useShape );
		}
		else if ( element instanceof Rectangle ) {
			final Rectangle rect = (Rectangle) element;

			appendSetterStatement( rect, rect.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( rect, rect.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( rect, rect.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( rect, rect.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( rect, rect.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( rect, rect.getZHeightCode(), "ZHeight", "z Height Code", useShape );
			appendSetterStatement( rect, rect.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( rect, rect.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( rect, rect.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape );
			appendSetterStatement( rect, rect.getRotationCode(), "Rotation", "Rotation Code", useShape );
			appendSetterStatement( rect, rect.getLineColorCode(), "LineColor", "Line Color Code", useShape );
			appendSetterStatement( rect, rect.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			appendSetterStatement( rect, rect.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
			appendSetterStatement( rect, rect.getLineStyleCode(), "LineStyle", "Line Style Code", useShape );
		}
		else if ( element instanceof Text ) {
			final Text text = (Text) element;

			appendSetterStatement( text, text.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( text, text.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( text, text.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( text, text.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( text, text.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( text, text.getRotationCode(), "Rotation", "Rotation Code", useShape );
			appendSetterStatement( text, text.getColorCode(), "Color", "Color Code", useShape );
			appendSetterStatement( text, text.getTextCode(), "Text", "Text Code", useShape );
			appendSetterStatement( text, text.getFontCode(), "Font", "Font Code", useShape );
			appendSetterStatement( text, text.getAlignmentCode(), "Alignment", "Alignment Code", useShape );
		}
		else if ( element instanceof Line ) {
			final Line line = (Line) element;

			appendSetterStatement( line, line.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( line, line.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( line, line.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( line, line.getDXCode(), "Dx", "dX Code", useShape );
			appendSetterStatement( line, line.getDYCode(), "Dy", "dY Code", useShape );
			appendSetterStatement( line, line.getDZCode(), "Dz", "dZ Code", useShape );
			appendSetterStatement( line, line.getZHeightCode(), "ZHeight", "z Height Code", useShape );
			appendSetterStatement( line, line.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( line, line.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( line, line.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape );
			appendSetterStatement( line, line.getRotationCode(), "Rotation", "Rotation Code", useShape );
			appendSetterStatement( line, line.getLineColorCode(), "Color", "Line Color Code", useShape );
			appendSetterStatement( line, line.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
			appendSetterStatement( line, line.getLineStyleCode(), "LineStyle", "Line Style Code", useShape );
		}
		else if ( element instanceof Polyline ) {
			final Polyline polyline = (Polyline) element;

			appendSetterStatement( polyline, polyline.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( polyline, polyline.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( polyline, polyline.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( polyline, polyline.getZHeightCode(), "ZHeight", "z Height Code", useShape );
			appendSetterStatement( polyline, polyline.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( polyline, polyline.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( polyline, polyline.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape );
			appendSetterStatement( polyline, polyline.getRotationCode(), "Rotation", "Rotation Code", useShape );
			appendSetterStatement( polyline, polyline.getLineColorCode(), "LineColor", "Line Color Code", useShape );
			appendSetterStatement( polyline, polyline.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			appendSetterStatement( polyline, polyline.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
			appendSetterStatement( polyline, polyline.getLineStyleCode(), "LineStyle", "Line Style Code", useShape );

			appendSetterStatement( polyline, polyline.getPointsCode(), "NPoints", "Points Code", useShape );

			// per-point dX, dY and dZ code, evaluated for each point index
			if ( polyline.getDXCode() != null ) {
				// Each per-point block is a separate statement; "shape." is written before both
				// the loop body fragment and the setPoint call when useShape is set.
				segmentWriter.startStatement();
				buffer.append( generator.pointDxLoopStart );
				if ( useShape )
					buffer.append( "shape." );
				buffer.append( generator.pointDxLoopBody );
				if ( useShape )
					buffer.append( "shape." );
				buffer.append( "setPointDx( indexPt, " );
				segmentWriter.beginMarker( polyline, "dX Code" );
				buffer.append( generator.pointDxCodePrefix );
				buffer.append( polyline.getDXCode() );
				buffer.append( " " );
				segmentWriter.endMarker();
				buffer.append( generator.pointDxEnd );
			}
			if ( polyline.getDYCode() != null ) {
				segmentWriter.startStatement();
				buffer.append( generator.pointDyLoopStart );
				if ( useShape )
					buffer.append( "shape." );
				buffer.append( generator.pointDyLoopBody );
				if ( useShape )
					buffer.append( "shape." );
				buffer.append( "setPointDy( indexPt, " );
				segmentWriter.beginMarker( polyline, "dY Code" );
				buffer.append( generator.pointDyCodePrefix );
				buffer.append( polyline.getDYCode() );
				buffer.append( " " );
				segmentWriter.endMarker();
				buffer.append( generator.pointDyEnd );
			}
			if ( polyline.getDZCode() != null ) {
				segmentWriter.startStatement();
				buffer.append( generator.pointDzLoopStart );
				if ( useShape )
					buffer.append( "shape." );
				buffer.append( generator.pointDzLoopBody );
				if ( useShape )
					buffer.append( "shape." );
				buffer.append( "setPointDz( indexPt, " );
				segmentWriter.beginMarker( polyline, "dZ Code" );
				buffer.append( generator.pointDzCodePrefix );
				buffer.append( polyline.getDZCode() );
				buffer.append( " " );
				segmentWriter.endMarker();
				buffer.append( generator.pointDzEnd );
			}
		}
		else if ( element instanceof Group ) {
			final Group group = (Group) element;

			appendSetterStatement( group, group.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( group, group.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( group, group.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( group, group.getScaleXCode(), "ScaleX", "X Scale Code", useShape );
			appendSetterStatement( group, group.getScaleYCode(), "ScaleY", "Y Scale Code", useShape );
			appendSetterStatement( group, group.getScaleZCode(), "ScaleZ", "Z Scale Code", useShape );
			appendSetterStatement( group, group.getRotationYCode(), "RotationY", "Rotation Y Code", useShape );
			appendSetterStatement( group, group.getRotationXCode(), "RotationX", "Rotation X Code", useShape );
			appendSetterStatement( group, group.getRotationCode(), "RotationZ", "Rotation Code", useShape );
		}
		else if ( element instanceof EmbeddedObjectPresentation ) {
			final EmbeddedObjectPresentation presentation = (EmbeddedObjectPresentation) element;

			appendSetterStatement( presentation, presentation.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( presentation, presentation.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( presentation, presentation.getZCode(), "Z", "z Code", useShape );
			// Explicit scale type only; axes without code fall back to "1" through
			// appendOptionalSetterStatement.
			if ( presentation.getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY ) {
				appendOptionalSetterStatement( presentation, presentation.getScaleXCode(), "1", "ScaleX", "X Scale Code", useShape );
				appendOptionalSetterStatement( presentation, presentation.getScaleYCode(), "1", "ScaleY", "Y Scale Code", useShape );
				appendOptionalSetterStatement( presentation, presentation.getScaleZCode(), "1", "ScaleZ", "Z Scale Code", useShape );
			}
			appendSetterStatement( presentation, presentation.getRotationCode(), "Rotation", "Rotation Code", useShape );
		}
		else if ( element instanceof Camera3D ) {
			final Camera3D cam = (Camera3D) element;

			appendSetterStatement( cam, cam.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( cam, cam.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( cam, cam.getZCode(), "Z", "z Code", useShape );
			appendSetterStatement( cam, cam.getRotationXCode(), "RotationX", "Rotation X Code", useShape );
			appendSetterStatement( cam, cam.getRotationZCode(), "RotationZ", "Rotation Z Code", useShape );
		}
		else if ( element instanceof Light3D ) {
			final Light3D light = (Light3D) element;

			appendSetterStatement( light, light.getEnabledCode(), "Enabled", "Enabled Code", useShape );
			LightTypeEnum lt = light.getLightType();
			// The point and spot cases fall through into default, which only breaks, so the result
			// matches the other families; spot also matches the second switch.
			switch ( lt ) {
				case point:
				case spot:
					appendSetterStatement( light, light.getXCode(), "X", "x Code", useShape );
					appendSetterStatement( light, light.getYCode(), "Y", "y Code", useShape );
					appendSetterStatement( light, light.getZCode(), "Z", "z Code", useShape );
				default:
					break;
			}
			switch ( lt ) {
				case directional:
				case spot:
					appendSetterStatement( light, light.getAngleXCode(), "AngleX", "Angle X Code", useShape );
					appendSetterStatement( light, light.getAngleZCode(), "AngleZ", "Angle Z Code", useShape );
				default:
					break;
			}
		}
		else if ( element instanceof Button ) {
			final Button button = (Button) element;

			appendSetterStatement( button, button.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( button, button.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( button, button.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( button, button.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( button, button.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( button, button.getTextColorCode(), "TextColor", "Text Color Code", useShape );
			appendSetterStatement( button, button.getFontCode(), "Font", "Font Code", useShape );
			appendSetterStatement( button, button.getLabelCode(), "Text", "Label Code", useShape );
		}
		else if ( element instanceof CheckBox ) {
			final CheckBox cb = (CheckBox) element;

			appendSetterStatement( cb, cb.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( cb, cb.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( cb, cb.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( cb, cb.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( cb, cb.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( cb, cb.getTextColorCode(), "TextColor", "Text Color Code", useShape );
			appendSetterStatement( cb, cb.getFontCode(), "Font", "Font Code", useShape );
			appendSetterStatement( cb, cb.getLabelCode(), "Text", "Label Code", useShape );
		}
		else if ( element instanceof EditBox ) {
			final EditBox eb = (EditBox) element;

			appendSetterStatement( eb, eb.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( eb, eb.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( eb, eb.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( eb, eb.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( eb, eb.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( eb, eb.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			appendSetterStatement( eb, eb.getTextColorCode(), "TextColor", "Text Color Code", useShape );
			appendSetterStatement( eb, eb.getFontCode(), "Font", "Font Code", useShape );

			// Range code only for integer or double edit boxes.
			String type = GraphicalCodegenUtils.getControlValueType( (IVariableLinkable) eb );
			if ( "ShapeControl.TYPE_INT".equals( type ) || "ShapeControl.TYPE_DOUBLE".equals( type ) ) {
				appendNumericRangeCode( eb, useShape );
			}
		}
		else if ( element instanceof RadioButtons ) {
			final RadioButtons rb = (RadioButtons) element;

			appendSetterStatement( rb, rb.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( rb, rb.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( rb, rb.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( rb, rb.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( rb, rb.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( rb, rb.getTextColorCode(), "TextColor", "Text Color Code", useShape );
			appendSetterStatement( rb, rb.getFontCode(), "Font", "Font Code", useShape );
		}
		else if ( element instanceof ComboBox ) {
			final ComboBox cb = (ComboBox) element;

			appendSetterStatement( cb, cb.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( cb, cb.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( cb, cb.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( cb, cb.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( cb, cb.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( cb, cb.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			appendSetterStatement( cb, cb.getTextColorCode(), "TextColor", "Text Color Code", useShape );
		}
		else if ( element instanceof ListBox ) {
			final ListBox lb = (ListBox) element;

			appendSetterStatement( lb, lb.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( lb, lb.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( lb, lb.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( lb, lb.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( lb, lb.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( lb, lb.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			appendSetterStatement( lb, lb.getTextColorCode(), "TextColor", "Text Color Code", useShape );
		}
		else if ( element instanceof FileChooser ) {
			final FileChooser fc = (FileChooser) element;

			appendSetterStatement( fc, fc.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( fc, fc.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( fc, fc.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( fc, fc.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( fc, fc.getHeightCode(), "Height", "Height Code", useShape );
			appendSetterStatement( fc, fc.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			appendSetterStatement( fc, fc.getTextColorCode(), "TextColor", "Text Color Code", useShape );
		}
		else if ( element instanceof Slider ) {
			final Slider slider = (Slider) element;

			appendSetterStatement( slider, slider.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( slider, slider.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( slider, slider.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( slider, slider.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( slider, slider.getHeightCode(), "Height", "Height Code", useShape );

			appendNumericRangeCode( slider, useShape );
		}
		else if ( element instanceof ProgressBar ) {
			final ProgressBar pb = (ProgressBar) element;

			appendSetterStatement( pb, pb.getEnableExpression(), "Enabled", "Enable Expression", useShape );
			appendSetterStatement( pb, pb.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( pb, pb.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( pb, pb.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( pb, pb.getHeightCode(), "Height", "Height Code", useShape );
			appendNumericRangeCode( pb, useShape );
			appendSetterStatement( pb, pb.getValueCode(), "Value", "Value Code", useShape );

			// Guarded progress-string setter when shown with code, nothing when shown without
			// code, unmarked null when hidden.
			if ( pb.isShowProgressString() ) {
				if ( pb.getProgressStringCode() != null ) {
					buffer.append( generator.progressPercentStart );
					if ( useShape )
						buffer.append( "shape." );
					buffer.append( generator.progressPercentAssign );
					if ( useShape )
						buffer.append( "shape." );
					buffer.append( "getPercent();" );
					appendSetterStatement( pb, pb.getProgressStringCode(), "ProgressString", "Progress String Code", useShape );
					buffer.append( generator.progressStringEnd );
				}
			}
			else
				appendSetterStatement( pb, "null", "ProgressString", null, useShape );

			appendSetterStatement( pb, pb.getDeterminateCode(), "Determinate", "Determinate Code", useShape );
		}
		else if ( element instanceof AbstractChart ) {
			final AbstractChart chart = (AbstractChart) element;

			appendSetterStatement( chart, chart.getXCode(), "X", "x Code", useShape );
			appendSetterStatement( chart, chart.getYCode(), "Y", "y Code", useShape );
			appendSetterStatement( chart, chart.getWidthCode(), "Width", "Width Code", useShape );
			appendSetterStatement( chart, chart.getHeightCode(), "Height", "Height Code", useShape );
		}
		else if ( element instanceof AbstractAreaMarkup ) {
			final AbstractAreaMarkup area = (AbstractAreaMarkup) element;

			appendSetterStatement( area, area.getLineColorCode(), "LineColor", "Line Color Code", useShape );
			appendSetterStatement( area, area.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			appendSetterStatement( area, area.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
			appendSetterStatement( area, area.getLineStyleCode(), "LineStyle", "Line Style Code", useShape );
		}
		else if ( element instanceof Path ) {
			final Path path = (Path) element;

			appendSetterStatement( path, path.getLineColorCode(), "LineColor", "Line Color Code", useShape );
			PathTypeEnum pt = path.getPathType();
			// line and dashedLine fall through into default after writing the width setter; other
			// path types skip it.
			switch ( pt ) {
				case line:
				case dashedLine:
					appendSetterStatement( path, path.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
				default:
					break;
			}
		}
		else if ( element instanceof AbstractWall ) {
			final AbstractWall wall = (AbstractWall) element;

			appendSetterStatement( wall, wall.getLineColorCode(), "Color", "Line Color Code", useShape );
			appendSetterStatement( wall, wall.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
		}
		else if ( element instanceof FlowStatistics ) {
			final FlowStatistics flowRect = (FlowStatistics) element;

			appendSetterStatement( flowRect, flowRect.getLineColorCode(), "Color", "Line Color Code", useShape );
		}
		else if ( element instanceof TargetLine ) {
			final TargetLine tl = (TargetLine) element;

			appendSetterStatement( tl, tl.getLineColorCode(), "Color", "Line Color Code", useShape );
		}
		else if ( element instanceof AbstractLevelLineElement ) {
			final AbstractLevelLineElement llel = (AbstractLevelLineElement) element;

			appendSetterStatement( llel, llel.getLineColorCode(), "LineColor", "Line Color Code", useShape );
		}
		else if ( element instanceof PointNode ) {
			final PointNode node = (PointNode) element;

			appendSetterStatement( node, node.getColorCode(), "FillColor", "Color Code", useShape );
		}
		else if ( element instanceof Crane ) {
			final Crane crane = (Crane) element;

			appendSetterStatement( crane, crane.getColorCode(), "Color", "\ufffdrane color code", useShape );
			appendSetterStatement( crane, crane.getCabinColorCode(), "CabinColor", "\ufffdrane cabin color code", useShape );
		}
		else if ( element instanceof OverheadCrane ) {
			final OverheadCrane crane = (OverheadCrane) element;

			appendSetterStatement( crane, crane.getColorCode(), "Color", "\ufffdrane color code", useShape );
			appendSetterStatement( crane, crane.getTrolleyColorCode(), "TrolleyColor", "\ufffdrane trolley color code", useShape );
		}
		else if ( element instanceof OverheadCraneBridge ) {
			final OverheadCraneBridge crane = (OverheadCraneBridge) element;

			appendSetterStatement( crane, crane.getColorCode(), "BridgeColor", "\ufffdrane color code", useShape );
		}
		else if ( element instanceof AbstractFluidMarkup ) {
			final AbstractFluidMarkup fluidMarkup = (AbstractFluidMarkup) element;
			appendSetterStatement( fluidMarkup, fluidMarkup.getLineColorCode(), "Color", "Line Color Code", useShape );
		}
		else if ( element instanceof Storage ) {
			final Storage block = (Storage) element;
			appendSetterStatement( block, block.getLineColorCode(), "LineColor", "Line Color Code", useShape );
			appendSetterStatement( block, block.getFillColorCode(), "FillColor", "Fill Color Code", useShape );
		}
		else if ( element instanceof AbstractGISMarkup ) {
			// Independent checks: a GIS element may receive line colour, fill colour and radius
			// setters together.
			if ( element instanceof ILineColorable ) {
				appendSetterStatement( element, ( (ILineColorable) element ).getLineColorCode(), "LineColor", "Line Color Code", useShape );
			}
			if ( element instanceof IFillable ) {
				appendSetterStatement( element, ( (IFillable) element ).getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			}
			if ( element instanceof GISPoint ) {
				appendSetterStatement( element, ( ( (GISPoint) element ).getRadiusCode() ), "Radius", "Radius Code", useShape );
			}
			final AbstractGISMarkup gisMarkup = (AbstractGISMarkup) element;

			appendSetterStatement( gisMarkup, gisMarkup.getLineWidthCode(), "LineWidth", "Line Width Code", useShape );
			appendSetterStatement( gisMarkup, gisMarkup.getLineStyleCode(), "LineStyle", "Line Style Code", useShape );
		}
		else if ( element instanceof IMaterialElement ) {
			if ( element instanceof ILineColorable ) {
				appendSetterStatement( element, ( (ILineColorable) element ).getLineColorCode(), "LineColor", "Line Color Code", useShape );
			}
			if ( element instanceof IFillable ) {
				appendSetterStatement( element, ( (IFillable) element ).getFillColorCode(), "FillColor", "Fill Color Code", useShape );
			}
		}

		// Closes the visibility block opened at the top under the same test.
		if ( ( element instanceof IVisibleCode ) && ( ( (IVisibleCode)element ).getVisibleCode() != null ) ) {
			buffer.append( generator.visibleBlockEnd );
		}
	}

	/**
	 * Appends code that assigns a method / action parameter value.
	 * <p>
	 * A return statement is generated if varName is null and the parameter is a method but not an action.
	 *
	 * @param element  the element used for the source marker
	 * @param tooltip  property name used for the source marker (as long as element and tooltip are not null)
	 * @param aoc      ActiveObjectClass that contains code with the parameter
	 * @param p        parameter for which evaluation should be added to the buffer
	 * @param defaultV value of the parameter
	 * @param varName  name of the variable that holds the value
	 * @param indent   number of indents to be added in the code line
	 */
	public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterDeclaration( T element, String tooltip,
																																			 ActiveObjectClass aoc, Parameter p,
              																																 ICodeValue defaultV, String varName,
              																																 int indent, IGenericParamHolder<T> paramHolder ) {
		// Resolves to the nine-argument appendParameterAssignment, so the output is written
		// through codeTemplates and markerWriter rather than through segmentWriter.
		boolean isMethod = ModelUtilities.isMethod( p );
		boolean isAction = ModelUtilities.isAction( p );
		appendParameterAssignment( element, tooltip, aoc, p, defaultV, varName, indent, varName == null && isMethod && !isAction, paramHolder );
	}

	/**
	 * Appends code that assigns temp variable with conversion of graphical property units to required model units.
	 *
	 * @param element      typed element, that provides a property
	 * @param tooltip      the property name for tooltip
	 * @param getter       getter for a unit value
	 * @param required     unit requested
	 * @param indentLevels number of indents to be added in the code line
	 */
	public <T extends AbstractModelElement, U extends IUnitEnum> String appendUnitConvertedTemp( T element, String tooltip,
					Function<T, ICodeUnitValue<?, U>> getter, U required, int indentLevels ) {
		// generate temp variable
		String varName  = "_" + GraphicalCodegenUtils.sanitizeIdentifier( tooltip ) + "_xjal";
		ICodeUnitValue<?, U> value = getter.apply( element );
		buffer.append( generator.unitTempDeclarationPrefix );
		buffer.append( StringUtilities.getIndent( indentLevels )  );
		buffer.append( "double ");
		buffer.append( varName );
		buffer.append( " = " );
		// The value code is marked under the tooltip name, the same name the local's identifier
		// came from.
		segmentWriter.beginMarker( element, tooltip );
		buffer.append( generator.unitTempCodePrefix );
		buffer.append( value.getCode() );
		buffer.append( " " );
		segmentWriter.endMarker();
		buffer.append( generator.unitTempCodeSuffix );
		buffer.append( StringUtilities.getIndent( indentLevels ) );
		buffer.append( ";" );
		// Conversion only when the required unit is a different constant from the value's unit.
		if ( required != value.getUnit() ) {
			buffer.append( generator.unitTempConversionPrefix );
			buffer.append( StringUtilities.getIndent( indentLevels ) );
			buffer.append( varName );
			buffer.append( " = " );
			buffer.append( value.getUnit().getEngineConstant() );
			buffer.append( ".convertTo( " );
			buffer.append( varName );
			buffer.append( ", " );
			buffer.append( required.getEngineConstant() );
			buffer.append( " );" );
		}
		return varName;
	}

	/**
	 * Appends code that declares a local variable holding a lambda which delivers the property value,
	 * or null if no value is present.
	 *
	 * @param element      typed element, that provides a property
	 * @param propField    the property name
	 * @param propType     type of the local variable
	 * @param lambdaArgs   argument list for lambda
	 * @param lambdaUnits  if true and the value has no units, the lambda body is a plain expression without a block
	 * @param indentLevels number of indents to be added in the code line
	 */
	public String appendPropertyTemp(
			AbstractModelElement element, String propType, String lambdaArgs, boolean lambdaUnits,
			String propField, int indentLevels ) {
		AbstractModelElementPropertySource ps = element.getPropertySource();
		String varName  = "_" + GraphicalCodegenUtils.sanitizeIdentifier( propField ) + "_xjal";
		Object propVal = ps.getPropertyValue( propField );

		buffer.append( generator.propertyTempDeclarationPrefix );
		buffer.append( StringUtilities.getIndent( indentLevels )  );
		buffer.append( propType );
		buffer.append( " " );
		buffer.append( varName );
		buffer.append( " = " );
		// Missing or empty values write "null;" and no lambda.
		if ( ( propVal == null ) || ( ( propVal instanceof ICodeValue ) && ModelUtilities.isEmpty( (ICodeValue)propVal ) ) ) {
			buffer.append( "null;" );
		}
		else {
			// Code values give their code text; other values are cast to String.
			String propCode = null;
			if ( propVal instanceof ICodeValue )
				propCode = ( (ICodeValue)propVal ).getCode();
			else
				propCode = (String)propVal;
			buffer.append( lambdaArgs );
			buffer.append( " -> " );
			// A block body is used unless lambdaUnits requested a plain expression and the value
			// has no units.
			boolean blockNeeded = !lambdaUnits || ( propVal instanceof ICodeUnitValue );
			if ( blockNeeded )
				buffer.append( "{" );
			if ( propVal instanceof ICodeUnitValue ){
				// Block body lines are indented two levels deeper than the declaration.
				indentLevels += 2;
				buffer.append( generator.propertyTempValuePrefix );
				buffer.append( StringUtilities.getIndent( indentLevels )  );
				buffer.append( "double _value = " );
			}
			segmentWriter.beginMarker( element, propField );
			buffer.append( generator.propertyTempCodePrefix );
			buffer.append( propCode );
			buffer.append( " " );
			segmentWriter.endMarker();
			buffer.append( generator.propertyTempCodeSuffix );
			buffer.append( StringUtilities.getIndent( indentLevels ) );
			buffer.append( ";" );
			if ( propVal instanceof ICodeUnitValue ) {
				IUnitEnum unit = ( (ICodeUnitValue<?, ?>)propVal ).getUnit();
				// The standard unit comes from getStandardUnit; no conversion is written when it
				// equals the value's unit.
				IUnitEnum iue = GraphicalCodegenUtils.getStandardUnit( unit );
				if ( unit != iue ) {
					buffer.append( generator.propertyTempConversionPrefix );
					buffer.append( StringUtilities.getIndent( indentLevels ) );
					buffer.append( "_value = " );
					buffer.append( unit.getEngineConstant() );
					buffer.append( ".convertTo( _value, " );
					buffer.append( iue.getEngineConstant() );
					buffer.append( " );" );
				}
				buffer.append( generator.propertyTempReturnPrefix );
				buffer.append( StringUtilities.getIndent( indentLevels ) );
				buffer.append( "return _value;" );
			}
			// Closes the lambda block and the declaration.
			if ( blockNeeded )
				buffer.append( "};" );
		}
		return varName;
	}

	public void appendColorConstantCode( AbstractGraphicalElement element, String instErrMsgPropName,
				Integer defaultColor, final String elementSubName ) {
		// A field is written only for a non-null colour without a named colour; its value is the
		// literal from colorLiteral.
		if ( ( defaultColor != null ) &&
				( ModelCodegenUtils.getColorName( element.getClass(), instErrMsgPropName, defaultColor ) == null ) ) {
			buffer.append( generator.colorConstantStart );
			buffer.append( "@MireMexInternalCodegenAPI" );
			buffer.append( generator.colorConstantDeclaration );
			// Field name is element name, underscore and elementSubName, for example
			// "box_Line_Color".
			buffer.append( element.getName() );
			buffer.append( "_" );
			buffer.append( elementSubName );
			buffer.append( " = " );
			buffer.append( GraphicalCodegenUtils.colorLiteral( element.getClass(), instErrMsgPropName, defaultColor ) );
			buffer.append( ";" );
		}
	}

	public void appendMessageReceiverMethod( String methodName, boolean publicVis, AgentLink link ) {
		// publicVis brackets the method header: publicReceiverPrefix before it and
		// publicReceiverBodyPrefix after its opening brace.
		if ( publicVis )
			buffer.append( generator.publicReceiverPrefix );
		buffer.append( generator.receiverMethodStart );
		buffer.append( "@MireMexInternalCodegenAPI" );
		buffer.append( generator.receiverMethodDeclaration );
		buffer.append( methodName );
		buffer.append( "( Object _msg_xjal, Agent _sender_xjal ) {" );
		if ( publicVis )
			buffer.append( generator.publicReceiverBodyPrefix );
		// msg and sender locals and the marked on-receive code only when that code exists.
		if ( link.getOnReceive() != null ) {
			ActiveObjectClass ao = link.getAgentType();
			String aoClassName = ao != null ? ao.getName() : "Agent";
			String msgTypeClassName = ModelUtilities.getMessageTypeClassName( link.getMessageType() );
			buffer.append( generator.messageDeclarationPrefix );
			// Non-blank message type or generation mode 0 writes the marked type; otherwise
			// Object.
			if ( ( ( msgTypeClassName != null ) && ( msgTypeClassName.trim().length() > 0 ) ) || ( link.getGenerationMode() == 0 ) ) {
				segmentWriter.beginMarker( link, "Message Type" );
				buffer.append( generator.messageTypePrefix );
				buffer.append( msgTypeClassName );
				buffer.append( " " );
				segmentWriter.endMarker();
			}
			else {
				buffer.append( "Object" );
			}
			buffer.append( " msg = " );
			// Cast to the message type only for a non-blank type name.
			if ( ( msgTypeClassName != null ) && ( msgTypeClassName.trim().length() > 0 ) ) {
				buffer.append( "(" );
				buffer.append( msgTypeClassName );
				buffer.append( ") " );
			}
			buffer.append( "_msg_xjal;" );
			buffer.append( generator.senderDeclarationPrefix );
			buffer.append( aoClassName );
			buffer.append( " sender = " );
			// Cast to the agent class only when the link has an agent type.
			if ( ao != null ) {
				buffer.append( "(" );
				buffer.append( aoClassName );
				buffer.append( ") " );
			}
			buffer.append( generator.senderCastSuffix );
			segmentWriter.beginMarker( link, "On Receive Code" );
			buffer.append( generator.onReceiveCodePrefix );
			buffer.append( link.getOnReceive() );
			buffer.append( " " );
			segmentWriter.endMarker();
		}
		// Unresolved and excluded entry points are skipped; each remaining one gets a fireEvent
		// statement.
		for ( ItemReference ref : link.getStatechartRefs() ) {
			if ( !ref.isResolved() )
				continue;
			EntryPoint entry = (EntryPoint)ref.getElement();
			if ( entry.isExcludeFromBuild() )
				continue;
			// startStatement() opens each fireEvent statement before its text.
			segmentWriter.startStatement();
			buffer.append( generator.fireEventPrefix );
			buffer.append( entry.getName() );
			buffer.append( ".fireEvent( _msg_xjal );" );
		}
		buffer.append( generator.receiverMethodEnd );
	}

	public <T extends AbstractModelElement & ICustomModifierCode> void appendCustomModifierCall( T model ) {
		// Nothing written without custom modifier code; otherwise it is marked under "Custom
		// Modifier Code".
		if ( model.getCustomModifierCode() != null ) {
			segmentWriter.beginMarker( model, "Custom Modifier Code" );
			buffer.append( generator.customModifierCodePrefix );
			buffer.append( model.getCustomModifierCode() );
			buffer.append( " " );
			segmentWriter.endMarker();
		}
	}

	public void appendUnitValueArgument( AbstractModelElement element, String propertyName, boolean needSpace,
			Object propertyVal, String varName, int indentLevels ) {
		// Resolves to the seven-argument appendUnitValueExpression: needSpace true uses
		// propertyVal without markers, false reads the property and marks its code.
		appendUnitValueExpression( element, propertyName, !needSpace, needSpace, propertyVal, varName, indentLevels );
	}

	/**
	 * Appends code that converts an ICodeUnitValue property value in time or rate units to model time or model rate.
	 * If resultExpr is given, the value is assigned to it and then converted in a separate statement,
	 * otherwise the value expression is wrapped into the conversion call.
	 */
	public void appendUnitValueExpression( AbstractModelElement element, String propertyName, boolean providedWithValue,
			boolean needSpace, Object providedValue, String resultExpr, int indentLevels ) {
		// needSpace picks the supplied value; otherwise the property is read by name.
		Object propertyVal = needSpace ? providedValue : element.getPropertyValue( propertyName );
		String lbeforeCall = "";
		String lafterCall = "";
		if ( propertyVal instanceof ICodeUnitValue ) {
			ICodeUnitValue high = (ICodeUnitValue)propertyVal;
			String code = high.getCode();
			IUnitEnum units = high.getUnit();
			// Time and rate units pick toModelTime or toModelRate with the unit's engine constant;
			// other units throw.
			if ( units instanceof TimeUnits ) {
				lbeforeCall = "toModelTime( ";
				lafterCall = ", " + units.getEngineConstant() + " )";
			}
			else if ( units instanceof RateUnits ) {
				lbeforeCall = "toModelRate( ";
				lafterCall = ", " + units.getEngineConstant() + " )";
			}
			else
				throw new RuntimeException(
					String.format( "Property %s has unsupported units: %s (element %s)", propertyName, units, element ) );

			// With resultExpr the raw code is assigned first and converted in a second statement;
			// without it the conversion wraps the code inline.
			if ( resultExpr != null ) {
				buffer.append( generator.unitValueAssignmentPrefix );
				buffer.append( StringUtilities.getIndent( indentLevels ) );
				buffer.append( resultExpr );
				buffer.append( " = " );
			}
			else 
				buffer.append( lbeforeCall );

			// providedWithValue decides whether markers enclose the code; the conversion is
			// written either way.
			if ( providedWithValue ) {
				segmentWriter.beginMarker( element, propertyName );
				buffer.append( generator.unitValueCodePrefix );
			}

			buffer.append( code );
			if ( providedWithValue ) {
				buffer.append( " " );
				segmentWriter.endMarker();
				buffer.append( generator.unitValueCodeSuffix );
			}

			// Assignment path: ";" then the conversion statement reassigning resultExpr.
			if ( resultExpr != null ) {
				buffer.append( ";" );
				if ( ( lbeforeCall.length() != 0 ) || ( lafterCall.length() != 0 ) ) {
					buffer.append( generator.unitValueConversionPrefix );
					buffer.append( StringUtilities.getIndent( indentLevels ) );
					buffer.append( resultExpr );
					buffer.append( " = " );
					buffer.append( lbeforeCall );
					buffer.append( resultExpr );
					buffer.append( lafterCall );
					buffer.append( ";" );
				}
			}
			else 
				buffer.append( lafterCall );
		}
		else
			throw new RuntimeException( String.format( "Property %s should have units (element %s): %s",
					propertyName, element, propertyVal ) );
	}

	/**
	 * Appends code of a property (or of the provided value) without conversion. If varName is given,
	 * the code is assigned to it, otherwise only the expression is appended.
	 */
	public void appendCodeValueExpression( AbstractModelElement element, String propertyName, boolean providedValue,
			Object providedVal, String varName, int indentLevels ) {
		// Markers only when the value is read from the element property.
		boolean useProperty = !providedValue;
		Object ps = useProperty ? element.getPropertyValue( propertyName ) : providedVal;
		// Code values give their text; any value other than a String then throws.
		if ( ps instanceof ICodeValue ) {
			ps = ( (ICodeValue)ps ).getCode();
		}
		else if ( !( ps instanceof String ) )
			throw new RuntimeException(
				String.format( "Property %s should have code (element %s): %s", propertyName, element, ps ) );

		// With varName the output is "varName = code;", otherwise only the code.
		if ( varName != null ) {
			buffer.append( generator.codeValueAssignmentPrefix );
			buffer.append( StringUtilities.getIndent( indentLevels ) );
			buffer.append( varName );
			buffer.append( " = " );
		}

		// The marker encloses only the code, not the assignment head.
		if ( useProperty ) {
			segmentWriter.beginMarker( element, propertyName );
			buffer.append( generator.codeValueCodePrefix );
		}
		buffer.append( ps );
		if ( useProperty ) {
			buffer.append( " " );
			segmentWriter.endMarker();
			buffer.append( generator.codeValueCodeSuffix );
		}
		if ( varName != null)
			buffer.append( ";" );
	}

	<T extends IMovable & ISegmentModel & IPolylineModel & IXYZ> void appendPolylineSegmentCode( T model, boolean withZ, boolean needComma,
																																															 boolean needTralingComma ) {
		double oX = model.getX();
		double oY = model.getY();
		double oZ = withZ ? model.getZ() : 0.0;
		PointList points = model.getPointList();
		List segments = model.getSegments();
		// Three points per node; n is the number of segments, nodes minus one, so 6 points give 1.
		int n = (points.size() / 3) - 1;
		PrecisionPoint p1 = new PrecisionPoint();
		PrecisionPoint p2 = new PrecisionPoint();
		PrecisionPoint p3 = new PrecisionPoint();
		PrecisionPoint p4 = new PrecisionPoint();
		// Segment i uses points i*3 and i*3 + 3 as ends and i*3 + 2 and i*3 + 4 as handles.
		for ( int i = 0; i < n; i++ ) {
			points.getPoint( p1, i * 3 );
			points.getPoint( p2, i * 3 + 2 );
			points.getPoint( p3, i * 3 + 3 );
			points.getPoint( p4, i * 3 + 4 );
			// One ", " before the first segment, then the flag is cleared.
			if ( needComma ) {
				buffer.append( ", " );
				needComma = false;
			}
			// The straight form is chosen when there is no entry for this index or the entry is a
			// LineSegment; everything else is curved.
			if ( ( i >= segments.size() ) || ( segments.get( i ) instanceof LineSegment ) ) {
				buffer.append( generator.lineSegmentPrefix );
				buffer.append( oX + p1.preciseX() );
				buffer.append( ", " );
				buffer.append( oY + p1.preciseY() );
				buffer.append( ", " );
				buffer.append( oZ );
				buffer.append( ", " );
				buffer.append( oX + p3.preciseX() );
				buffer.append( ", " );
				buffer.append( oY + p3.preciseY() );
				buffer.append( ", " );
				buffer.append( oZ );
				buffer.append( "),"  );
			}
			else {
				// Handle lengths; their ratio is written after the two directions, 0 when the
				// second is zero length.
				double lsrL = Utilities.getLength( p2.preciseX() - p1.preciseX(), p2.preciseY() - p1.preciseY() );
				double lslR = Utilities.getLength( p4.preciseX() - p3.preciseX(), p4.preciseY() - p3.preciseY() );
				buffer.append( generator.curveSegmentPrefix );
				buffer.append( oX + p1.preciseX() );
				buffer.append( ", " );
				buffer.append( oY + p1.preciseY() );
				buffer.append( ", " );
				buffer.append( oZ );
				buffer.append( ", " );
				buffer.append( oX + p3.preciseX() );
				buffer.append( ", " );
				buffer.append( oY + p3.preciseY() );
				buffer.append( ", " );
				buffer.append( oZ );
				buffer.append( ", " );
				// Each direction is a quarter turn plus atan2 of its handle vector.
				buffer.append( Math.PI / 2.0 + Math.atan2( p2.preciseY() - p1.preciseY(), p2.preciseX() - p1.preciseX() ) );
				buffer.append( ", " );
				buffer.append( Math.PI / 2.0 + Math.atan2( p4.preciseY() - p3.preciseY(), p4.preciseX() - p3.preciseX() ) );
				buffer.append( ", " );
				buffer.append( lslR != 0 ? lsrL / lslR : 0 );
				// CurvedSegment or ControlPoint entries add control data shifted by the origin, z
				// as stored, and negated angles in radians.
				if ( ( i < segments.size() ) &&
								( ( segments.get( i ) instanceof CurvedSegment ) || ( segments.get( i ) instanceof ControlPoint ) ) ) {
					PathSegment ps = (PathSegment) segments.get( i );
					// A CurvedSegment supplies its first control point; a lone ControlPoint is
					// used itself.
					ControlPoint cp = ps instanceof CurvedSegment ? ( (CurvedSegment)ps ).getFirstControlPoint() : (ControlPoint)ps;
					buffer.append( generator.firstControlPointPrefix );
					buffer.append( oX + cp.x );
					buffer.append( ", " );
					buffer.append( oY + cp.y );
					buffer.append( ", " );
					buffer.append( cp.z );
					buffer.append( ", " );
					buffer.append( Math.toRadians( -cp.horizontalAngle ) );
					buffer.append( ", " );
					buffer.append( Math.toRadians( -cp.verticalAngle ) );
					buffer.append( "," );
					// A CurvedSegment adds its second control point; a lone ControlPoint repeats
					// its x and y with zeros.
					if ( ps instanceof CurvedSegment ) {
						cp = ( (CurvedSegment)ps ).getSecondControlPoint();
						buffer.append( generator.secondControlPointPrefix );
						buffer.append( oX + cp.x );
						buffer.append( ", " );
						buffer.append( oY + cp.y );
						buffer.append( ", " );
						buffer.append( cp.z );
						buffer.append( ", " );
						buffer.append( Math.toRadians( -cp.horizontalAngle ) );
						buffer.append( ", " );
						buffer.append( Math.toRadians( -cp.verticalAngle ) );
					}
					else {
						buffer.append( generator.flatControlPointPrefix );
						buffer.append( oX + cp.x );
						buffer.append( ", " );
						buffer.append( oY + cp.y );
						buffer.append( ", 0, 0, 0" );
					}
				}
				// Each segment ends with a comma, trimmed after the loop unless a trailing comma
				// is wanted.
				buffer.append( " ),"  );
			}
		}
		// Cuts at the last comma; skipped when no segment was written so the caller's text is
		// kept.
		if ( !needTralingComma && ( n > 0 ) ) {
			// remove the last comma and all after it
			buffer.setLength( buffer.lastIndexOf( "," ) );
		}
	}
}
