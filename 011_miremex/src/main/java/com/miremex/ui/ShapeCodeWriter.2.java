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
 * Appends generated Java source for shapes, controls and parameters to the shared buffer given at
 * construction. The buffer and the positions list are kept by reference and written in place.
 * Source markers tie ranges of the output back to model properties.
 */
class ShapeCodeWriter {

	ContainerCodeGenerator containerCodeGenerator;
	List<ISourceMarker> sourceMarkers;

	final CodeTemplates codeTemplates;
	private final StringBuffer buffer;
	private final MarkerWriter markerWriter;
	private final long seed;
	private final List positions;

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

	<T extends IAgentInstanceContext> void appendTypedNames(
			final List<? extends ITypedElement> elements,
			final boolean needComma,
			final boolean forceComma,
			final T context,
			final IGenericParamHolder<T> paramHolder) {
		// Excluded elements are counted out first, so the loop below can tell which appended
		// element is the last one. For example, three elements with one excluded and both flags
		// false give "int a, double b". With forceComma a ", " follows every element, including
		// the last. An empty list with needComma and forceComma writes a lone ", ".
		int numAppended = 0;

		/* Calculate how many elements will be used for generation. */
		int numElements = 0;
		for (final ITypedElement element : elements) {
			if (!CodegenUtil.isExcludedTypedElement(element)) {
				numElements++;
			}
		}

		// The leading separator is written only if something will follow it: either at least one
		// element, or a caller-announced continuation.
		if (needComma && (numElements > 0 || forceComma)) {
			buffer.append(", ");
		}
		for (final ITypedElement element : elements) {
			if (CodegenUtil.isExcludedTypedElement(element)) {
				continue;
			}

			String type = ModelUtilities.getGeneratedType(element);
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
		// Without a context, the empty holder leaves generated types as they are.
		appendTypedNames(elements, needComma, forceComma, null, (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE);
	}

	void appendNames(final List<? extends ITypedElement> elements, final boolean needComma, final boolean forceComma) {
		int numAppended = 0;

		/* Calculate how many elements will be used for generation. */
		int numElements = 0;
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
				buffer.append(", ");
			}
		}
	}

	/**
	 * The rules are the same as for typed names, except that exclusion is decided by the
	 * build-exclusion flag.
	 */
	void appendModelElementNames(Iterable<? extends AbstractModelElement> elements, boolean needComma, boolean forceComma) {
		/* Calculate how many elements will be used for generation. */
		int numElements = 0;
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
	 * A null code writes nothing at all. A null markerLabel writes the setter without a source
	 * marker; this is used for literal code that does not come from the model.
	 */
	void appendSetter(final AbstractModelElement owner, final String code, final String modifierName,
					  final String markerLabel, final boolean setOnShape) {
		if (code == null) {
			return;
		}

		markerWriter.begin();
		buffer.append(codeTemplates.indentFour7);
		if (setOnShape) {
			buffer.append("shape.");
		}
		buffer.append("set").append(modifierName).append("(");
		// Only the user code sits inside the marker, not the setter name or the parentheses, so
		// marker ranges map back to the property text.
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
		// Nothing is written when neither bound is set. Otherwise both a min and a max local are
		// declared. A missing bound takes the control's current getMin()/getMax(), so setting only
		// one bound keeps the other as it is at run time.
		if (x.getMinValue() == null && x.getMaxValue() == null) {
			return;
		}

		markerWriter.begin();
		buffer.append(codeTemplates.openBraceIndentLine);
		buffer.append(codeTemplates.indentSix);
		buffer.append("@MireMexInternalCodegenAPI");
		buffer.append(codeTemplates.minDeclarationStart);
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
		buffer.append(setOnShape ? "shape." : "").append(codeTemplates.setRangeCallBlock);
	}

	/**
	 * code takes precedence over the fallback code2. The source marker surrounds the text only
	 * when it came from code, because the fallback is not property text of the owner. With a
	 * non-null fallback a setter is always written.
	 */
	void appendSetterEither(final AbstractModelElement owner, final String code, final String code2,
							final String modifierName,
							final String markerLabel, final boolean setOnShape) {
		if (code == null && code2 == null) {
			return;
		}

		markerWriter.begin();
		buffer.append(codeTemplates.setterEitherIndent);
		if (setOnShape) {
			buffer.append("shape.");
		}
		buffer.append("set").append(modifierName).append("(");
		if (markerLabel != null && code != null) {
			markerWriter.begin(owner, markerLabel);
		}
		buffer.append(codeTemplates.lineBreak12).append(code != null ? code : code2).append(" ");
		if (markerLabel != null && code != null) {
			markerWriter.end();
		}
		buffer.append(codeTemplates.closeParenSemicolonLine2);
	}

	void appendChildCode(final AbstractContainerElement parent, final IGenericParamHolder<EmbeddedObject> genericParamHolder,
						 final AbstractGraphicalElement child, final String variable, final boolean appendSemicolon,
						 final boolean add, final String initialSpaces) {
		// The container generator is created on first use and reused afterwards. It gets this
		// writer's seed, so child code is generated with the same seed as the rest of the output.
		if (containerCodeGenerator == null) {
			containerCodeGenerator = ContainerCodeGenerator.create(codeTemplates.lineSeparator);
			containerCodeGenerator.seed = seed;
			containerCodeGenerator.setSourceManager(codeTemplates.sourceManager);
		}
		// The container generator records marker positions relative to the string it returns.
		// Entries added from positionCount on are shifted by pos, the buffer length before the
		// append. For example, a marker recorded at 12 while the buffer held 500 characters ends
		// up at 512. Both values must be taken before the append.
		final int positionCount = positions.size();
		final int pos = buffer.length();
		buffer.append(
				containerCodeGenerator.generate(parent, genericParamHolder, child, positions, variable, appendSemicolon, add, initialSpaces)
		);
		CodegenUtil.shiftMarkerPositions(positions, positionCount, pos);
	}

	void appendVisibleCode(final AbstractGraphicalElement element, final boolean setOnShape) {
		// The visible-code branch opens a conditional block that is closed at the end of this
		// method. The two conditions must stay identical, or the generated braces will not
		// balance.
		if (element instanceof IVisibleCode && ((IVisibleCode) element).getVisibleCode() != null) {
			markerWriter.begin();
			buffer.append(codeTemplates.visibleDeclarationStart);
			// A replicated presentation calls a generated per-name method _<name>_Visible()
			// instead of inlining the code. That is why no source marker is written in that case.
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
		// Only the first matching branch applies. An element that is an instance of several of
		// these types gets only the setters of the earliest branch in this chain.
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
			// A circle gets a single Radius setter fed from the X radius code; its Y radius code
			// is not written.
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
			// Line, wall, flow statistics, target line and fluid markup map their line colour to a
			// setter named Color, not LineColor.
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
			appendSetter(polyline, polyline.getPointsCode(), "NPoints", "Points Code", setOnShape);
			// Each per-point offset is applied in a loop over all points through indexPt, so the
			// same expression is evaluated once for every point.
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
			// The group's plain rotation code drives RotationZ.
			appendSetter(group, group.getRotationCode(), "RotationZ", "Rotation Code", setOnShape);
		} else if (element instanceof EmbeddedObjectPresentation) {
			final EmbeddedObjectPresentation embeddedObjectPresentation = (EmbeddedObjectPresentation) element;
			appendSetter(embeddedObjectPresentation, embeddedObjectPresentation.getXCode(), "X", "x Code", setOnShape);
			appendSetter(embeddedObjectPresentation, embeddedObjectPresentation.getYCode(), "Y", "y Code", setOnShape);
			appendSetter(embeddedObjectPresentation, embeddedObjectPresentation.getZCode(), "Z", "z Code", setOnShape);
			// With explicitly defined scaling, each axis is always set, and an axis without code
			// gets 1.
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
			// Point and spot lights get a position; directional and spot lights get angles. A spot
			// light therefore gets both, and other light types get neither.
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
			final String typeExpr = CodegenUtil.getControlValueType(editBox);
			// The range is written only for numeric edit boxes, whose value type is int or double.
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
			// The progress-string code runs inside its own block after locals for the value and
			// the percent are declared. If showing is on but there is no code, nothing is written.
			// If showing is off, the string is cleared explicitly with a literal null and no
			// marker.
			if (progressBar.isShowProgressString()) {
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
			// Only line and dashed-line paths take a line width.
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
			// GIS and material elements expose colours through optional interfaces. Each interface
			// is checked on its own, so an element can get none, one or both setters.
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
		if (element instanceof IVisibleCode && ((IVisibleCode) element).getVisibleCode() != null) {
			buffer.append(codeTemplates.blockEndTab);
		}
	}

	public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterAssignment(
			T context, String label, ActiveObjectClass sourceObjectClass, Parameter parameter, ICodeValue customValue,
			String valueVariable, int indentLevel, IGenericParamHolder<T> typeParamHolder) {
		// A declaration (a local plus a return) is requested only when no target variable is given
		// and the parameter is a method that is not an action.
		boolean isMethod = ModelUtilities.isMethod(parameter);
		boolean isAction = ModelUtilities.isAction(parameter);
		appendParameterAssignment(context, label, sourceObjectClass, parameter, customValue, valueVariable, indentLevel,
				valueVariable == null && isMethod && !isAction, typeParamHolder);
	}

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
		boolean appendSemicolon = true;
		// Only declaration mode can be turned off here. A dynamic parameter with a return value is
		// then emitted as a bare expression: no local declaration, no assignment, no trailing
		// semicolon and no return statement.
		if (createDeclaration) {
			createDeclaration = !CodegenUtil.isDynamicParamWithReturn(parameter, customValue);
			if (!createDeclaration) {
				isAction = true;
				appendSemicolon = false;
			}
		}
		// Actions are never wrapped as arrays. An arrayed value is emitted as new HyperArray( new
		// double[] <code>, <dimension names> ), and the closing part is written after the value
		// code.
		final boolean isArrayed = !isAction && ModelUtilities.isArrayedExpression(parameter, customValue == null ? null : customValue.getCode());
		String type = ModelUtilities.getGeneratedType(parameter);
		// An empty generated type becomes Object only in generation mode 1. In other modes an
		// empty or null type flows on unchanged.
		if ((type == null || type.trim().length() == 0) && parameter.getGenerationMode() == 1) {
			type = "Object";
		}
		// Generic parameters are substituted when a local of this type is about to be declared, or
		// when an array type is written as a plain array initializer. An arrayed value goes
		// through HyperArray and keeps its type string as is.
		if (((valueVariable == null && !isAction) || (!isArrayed && type.contains("[]"))) && typeParamHolder != null) {
			type = typeParamHolder.substituteGenericForType(type, context);
		}

		// Without a target variable, a local named _value is declared first, so the assignment,
		// unit correction and return below all refer to it.
		if (valueVariable == null && !isAction) {
			valueVariable = "_value";

			buffer.append(codeTemplates.lineBreak17).append(StringUtilities.getIndent(indentLevel)).append(type)
					.append(" ").append(valueVariable).append(";");
		}

		buffer.append(codeTemplates.lineBreak18).append(StringUtilities.getIndent(indentLevel));
		if (!isAction) {
			buffer.append(valueVariable).append(" = ");
		}
		if (isArrayed) {
			buffer.append("new HyperArray( new double[] ");
		} else if (type.contains("[]")) {
			buffer.append(CommonCodegenUtils.processArrayInitializer(customValue, type));
		}

		if (context != null && label != null) {
			markerWriter.begin(context, label);
			buffer.append(codeTemplates.lineBreak19);
		}
		ICodeValue value = CodegenUtil.resolveDefaultParamValue(sourceObjectClass, parameter, customValue);
		buffer.append(value == null ? null : value.getCode());
		if (context != null && label != null) {
			buffer.append(" ");
			markerWriter.end();
		}

		buffer.append(codeTemplates.lineBreak20);
		if (isArrayed) {
			buffer.append(", ").append(CodegenUtil.joinReferenceNames(parameter.getDimensionReferences())).append(" )");
		}

		if (appendSemicolon) {
			buffer.append(";");
		}

		IUnitEnum parameterUnit = null;
		IUnitEnum customUnit = null;
		boolean needUnitCorrection = false;
		if (!isAction && parameter.getUnitType() != UnitType.NONE) {
			if (customValue instanceof ICodeUnitValue) {
				parameterUnit = ModelUtilities.getParameterUnitOfValue(sourceObjectClass, parameter);
				customUnit = ((ICodeUnitValue) customValue).getUnit();
				needUnitCorrection = customUnit != parameterUnit;
			}
		}

		if (needUnitCorrection) {
			buffer.append(codeTemplates.lineBreak22).append(StringUtilities.getIndent(indentLevel)).append(valueVariable)
					.append(" = ").append(customUnit.getEngineConstant()).append(".convertTo( ").append(valueVariable)
					.append(", ").append(parameterUnit.getEngineConstant()).append(" );");

		}

		// The return is written only when declaration mode survived the dynamic-parameter check
		// above. In that case the emitted lines form the body of a value-returning method.
		if (createDeclaration) {
			buffer.append(codeTemplates.lineBreak23).append(StringUtilities.getIndent(indentLevel)).append("return ").append(valueVariable).append(";");
		}

	}

	public <T extends AbstractModelElement, U extends IUnitEnum> String appendUnitValueDecl(T object, String property,
																							Function<T, ICodeUnitValue<?, U>> valueGetter, U targetUnit, int indentLevel) {
		// The variable name is "_", the sanitized property name and "_xjal". For a property name
		// that needs no sanitizing, "speed" becomes "_speed_xjal". The value returned by
		// valueGetter must not be null, since its code and unit are read unconditionally.
		final String valueVariable = "_" + CodegenUtil.sanitizeIdentifier(property) + "_xjal";
		ICodeUnitValue<?, U> value = valueGetter.apply(object);
		buffer.append(codeTemplates.lineBreak24).append(StringUtilities.getIndent(indentLevel))
				.append("double ").append(valueVariable).append(" = ");
		markerWriter.begin(object, property);
		buffer.append(codeTemplates.lineBreak25).append(value.getCode()).append(" ");
		markerWriter.end();
		buffer.append(codeTemplates.lineBreak26).append(StringUtilities.getIndent(indentLevel)).append(";");
		// The conversion is emitted only when the value's unit is a different enum constant from
		// the target unit. The same unit leaves the declared double as written.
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
		// A missing or empty code value declares the variable as null instead of a lambda, so
		// callers must handle a null functional value.
		if (value == null || (value instanceof ICodeValue && ModelUtilities.isEmpty((ICodeValue) value))) {
			buffer.append("null;");
			return valueVariable;
		}
		// Any value that is not an ICodeValue is cast to String here, so the property must hold
		// one of those two kinds.
		String source = (value instanceof ICodeValue) ? ((ICodeValue) value).getCode() : (String) value;
		buffer.append(lambdaBodyPrefix).append(" -> ");
		// A unit value always gets a block body, even for an expression lambda, because it needs a
		// local, an optional conversion and a return. The inner lines are indented two levels
		// deeper.
		boolean doWrapInBraces = !expressionLambda || value instanceof ICodeUnitValue;
		if (doWrapInBraces) {
			buffer.append("{");
		}
		if (value instanceof ICodeUnitValue) {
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
			IUnitEnum standardUnit = CodegenUtil.getStandardUnit(unit);
			// Values already in their standard unit are returned as written. Otherwise they are
			// converted to the standard unit before the return.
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

		if (doWrapInBraces) {
			buffer.append("};");
		}
		return valueVariable;
	}

	public void appendParameterType(Parameter parameter, boolean isShareable) {
		String type = ModelUtilities.getGeneratedType(parameter);
		// An empty type becomes Object in any non-zero generation mode. An action parameter is
		// never marked as shareable, so its type text gets no source marker.
		if ((type == null || type.trim().length() <= 0) && parameter.getGenerationMode() != 0) {
			buffer.append("Object");
		} else {
			if (isShareable && parameter.getModificator() == ModificatorEnum.ACTION) {
				isShareable = false;
			}
			if (isShareable) {
				markerWriter.begin(parameter, "Type");
				buffer.append(codeTemplates.lineBreak34);
			}
			buffer.append(type);
			if (isShareable) {
				buffer.append(" ");
				markerWriter.end();
			}
		}
	}


	public void appendControlSetter(Control control, String localValueType) {
		// A linked variable type and a local value type are both required to write an assignment.
		// Without either, only the action code (if any) is written.
		String runtimeVariableType = control instanceof IVariableLinkable ? CodegenUtil.getLinkedVariableType((IVariableLinkable) control) : null;
		if (runtimeVariableType != null && localValueType != null) {
			VariableReference linkReference = ((IVariableLinkable) control).getLink();
			Variable targetVariable = linkReference.getVariable();
			String compoundVariableName = linkReference.getCompoundName();
			// A parameter counts as arrayed when '[' appears after the first character of its
			// generated type.
			final boolean isArrayedParameter = targetVariable instanceof Parameter && ModelUtilities.getGeneratedType((Parameter) targetVariable).indexOf('[') > 0;
			String hyperArrayIndex = CodegenUtil.getHyperArrayIndex(targetVariable, compoundVariableName);
			// Three forms are possible: an indexed HyperArray set on the base name, a call to the
			// parameter's set_ method, or a plain assignment. The closing text at the end of this
			// method must follow the same branch order.
			if (hyperArrayIndex != null) {
				buffer.append(codeTemplates.linkedHyperArraySetPrefix);
				// The base name is everything before the first '[', e.g. "rates[i]" gives "rates".
				buffer.append(compoundVariableName.substring(0, compoundVariableName.indexOf('[')));
				buffer.append(".set( ");
			} else if (targetVariable instanceof Parameter && !isArrayedParameter) {
				buffer.append(codeTemplates.linkedParameterSetPrefix);
				// The qualifier is the compound name minus the parameter name. For example,
				// "child.rate" with name "rate" gives "child." and then "set_rate( ". Math.max
				// keeps the cut at 0 when the compound name is shorter than the name.
				buffer.append(compoundVariableName.substring(0, Math.max(0, compoundVariableName.length() - targetVariable.getName().length())));
				buffer.append("set_");
				buffer.append(targetVariable.getName());
				buffer.append("( ");
			} else {
				buffer.append(codeTemplates.linkedVariableAssignPrefix);
				buffer.append(compoundVariableName);
				buffer.append(" = ");
			}
			// A String value is parsed for double and int targets, and any value is turned into a
			// String for a String target. Narrowing to int is done only from a double value. In
			// every other case the value is passed through as is.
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
			// For an arrayed parameter with on-change code, a comment is added after the
			// assignment that names the parameter's owner (or "?" when it has none), the parameter
			// and the control.
			if (isArrayedParameter && ((Parameter) targetVariable).getOnChangeCode() != null) {
				buffer.append(" /* ").append(String.format(CodegenConstants.linkedParameterOnChangeComment, targetVariable.getParent() != null ? targetVariable.getParent().getName() : "?",
						targetVariable.getName(), control.getName())).append(" */");
			}
		}
		if (control.getActionCode() != null) {
			buffer.append(" {");
			buffer.append(codeTemplates.actionBlockSelfPrefix);
			buffer.append(CodegenUtil.getControlClassName(control));
			buffer.append(" self = this.");
			buffer.append(control.getName());
			// A replicated control is itself a collection, so self must be taken by index.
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
		// A field is declared only when the colour has no engine constant. Colours that have one
		// are expected to be referenced directly.
		if (color != null && ColorTools.convertColorToEngine6Constant(element.getClass(), propertyId, color) == null) {
			buffer.append(codeTemplates.indentTwo6);
			buffer.append("@MireMexInternalCodegenAPI");
			buffer.append(codeTemplates.colorFieldDecl2).append(element.getName()).append("_").append(suffix)
					.append(" = ").append(CodegenUtil.colorLiteral(element.getClass(), propertyId, color)).append(";");
		}
	}

	public void appendColorField(AbstractGraphicalElement element, String propertyId, Integer color) {
		appendColorField(element, propertyId, color, CodegenUtil.spacesToUnderscores(propertyId));
	}

	public void appendAgentLinkReceiver(final String methodName, final boolean override, final AgentLink agentLink) {
		// When overriding, the super handler is called first, so inherited receivers still run.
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
			// The declared message type gets a source marker when the type is non-empty or the
			// generation mode is 0. Otherwise the declaration falls back to Object.
			if (!(messageType == null || messageType.trim().length() <= 0) || agentLink.getGenerationMode() == 0) {
				markerWriter.begin(agentLink, "Message Type");
				buffer.append(codeTemplates.lineBreak36).append(messageType).append(" ");
				markerWriter.end();
			} else {
				buffer.append("Object");
			}
			buffer.append(" msg = ");
			// The cast is added only for a non-empty message type, and the sender is cast only
			// when an agent type is set. Otherwise both stay as Object and Agent.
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

		// Unresolved references and excluded entry points are skipped. Each remaining entry point
		// receives the raw message object, not the cast one.
		for (final ItemReference<EntryPoint> ref : agentLink.getStatechartRefs()) {
			if (!ref.isResolved()) {
				continue;
			}
			EntryPoint entryPoint = ref.getElement();
			if (entryPoint.isExcludeFromBuild()) {
				continue;
			}
			markerWriter.begin();
			buffer.append(codeTemplates.indentFour6).append(entryPoint.getName()).append(".fireEvent( _msg_xjal );");
		}

		buffer.append(codeTemplates.methodEndBrace);
	}

	public <T extends AbstractModelElement & ICustomModifierCode> void appendCustomModifierCode(T element) {
		if (element.getCustomModifierCode() == null) {
			return;
		}
		markerWriter.begin(element, "Custom Modifier Code");
		buffer.append(codeTemplates.lineBreak38).append(element.getCustomModifierCode()).append(" ");
		markerWriter.end();
	}

	public void appendUnitPropertyValue(AbstractModelElement element, String propertyName, boolean hasCustomValue, Object customValue, String variableName, int indentLevel) {
		// A custom value is not the element's own property text, so it is written without a source
		// marker.
		appendUnitPropertyValue(element, propertyName, !hasCustomValue, hasCustomValue, customValue, variableName, indentLevel);
	}

	public void appendUnitPropertyValue(AbstractModelElement element, String propertyName, boolean includeSourceMarker, boolean hasCustomValue, Object customValue, String variableName, int indentLevel) {
		Object propertyValue = hasCustomValue ? customValue : element.getPropertyValue(propertyName);

		/* conv1 and conv2 are the prefix and suffix of the unit conversion call. */
		String conv1 = "";
		String conv2 = "";
		if (propertyValue instanceof ICodeUnitValue) {
			ICodeUnitValue unitValue = (ICodeUnitValue) propertyValue;
			String propertyCode = unitValue.getCode();
			IUnitEnum unit = unitValue.getUnit();
			// Only time and rate units are supported; any other unit, or a value without units,
			// throws. With no variable, the code is wrapped inline as toModelTime( code, unit ) or
			// toModelRate( code, unit ). With a variable, the raw value is assigned first and
			// converted in a second statement.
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
		boolean includeSourceMarker = !hasCustomValue;
		Object propertyValue = hasCustomValue ? customValue : element.getPropertyValue(propertyName);
		// The value must be a code value or a String; anything else, including null, throws. A
		// custom value is written without a source marker.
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
		// Points in the list are relative to the shape origin, so x and y are added to every
		// emitted coordinate. z is the same for every point of every segment.
		final double x = shape.getX();
		final double y = shape.getY();
		// Without 3D output every segment is written on the plane z = 0, whatever the shape's own
		// z.
		final double z = include3D ? shape.getZ() : 0;

		final PointList points = shape.getPointList();
		final List segments = shape.getSegments();
		// Points are stored three per segment plus one extra: each segment reads indices pos,
		// pos+2, pos+3 and pos+4, with pos = 3·s. For example, 10 points give 10 / 3 − 1 = 2
		// segments. Segment 0 reads points 0, 2, 3, 4 and segment 1 reads 3, 5, 6, 7, so
		// consecutive segments share their joint point. Fewer than 6 points give 0 or fewer
		// segments, and nothing is written.
		final int totalSegments = points.size() / 3 - 1;

		final PrecisionPoint p0 = new PrecisionPoint();
		final PrecisionPoint pc0 = new PrecisionPoint();
		final PrecisionPoint pc1 = new PrecisionPoint();
		final PrecisionPoint p1 = new PrecisionPoint();
		for (int s = 0; s < totalSegments; ++s) {
			final int pos = s * 3;
			points.getPoint(p0, pos);
			points.getPoint(pc0, pos + 2);
			points.getPoint(pc1, pos + 3);
			points.getPoint(p1, pos + 4);

			// When isFirst is set, a single ", " goes in front of the first segment only. Later
			// segments are separated by the trailing comma that each segment writes itself.
			if (isFirst) {
				buffer.append(", ");
				isFirst = false;
			}

			// The segments list can be shorter than the count derived from the points. Any index
			// past its end, and any LineSegment, is written as a straight segment from p0 to pc1.
			if (s < segments.size() && !(segments.get(s) instanceof LineSegment)) {
				// arc params
				final double a0x = pc0.preciseX() - p0.preciseX();
				final double a0y = pc0.preciseY() - p0.preciseY();
				final double a1x = p1.preciseX() - pc1.preciseX();
				final double a1y = p1.preciseY() - pc1.preciseY();
				final double l0 = Utilities.getLength(a0x, a0y);
				final double l1 = Utilities.getLength(a1x, a1y);
				// The two angles are the start and end tangent directions turned a quarter turn.
				// For example, a0 = (1, 0) gives atan2 = 0, which is written as π/2. The last
				// number is the ratio of the two tangent lengths. For example, l0 = 4 and l1 = 2
				// give 2. It is written as 0 when l1 is 0, so a degenerate end tangent never
				// divides by zero.
				buffer.append(codeTemplates.markupSegmentArcStart)
						.append(x + p0.preciseX()).append(", ").append(y + p0.preciseY()).append(", ").append(z).append(", ")
						.append(x + pc1.preciseX()).append(", ").append(y + pc1.preciseY()).append(", ").append(z).append(", ")
						.append(Math.PI / 2 + Math.atan2(a0y, a0x)).append(", ").append(Math.PI / 2 + Math.atan2(a1y, a1x)).append(", ")
						.append(l1 != 0 ? l0 / l1 : 0);

				//check if is arc markup segment
				if (s < segments.size() && (segments.get(s) instanceof ArcSegmentWrapper || segments.get(s) instanceof ArcSegmentGeometry)) {
					// A wrapper holds two arcs and a geometry holds one. Both are written as the
					// same six-value layout (centre x, centre y, radius, start, sweep), so the
					// engine constructor always gets two arc blocks.
					MarkupSegment arcSegment = (MarkupSegment) segments.get(s);
					ArcSegmentGeometry arcParams = arcSegment instanceof ArcSegmentWrapper ? ((ArcSegmentWrapper) arcSegment).getFirstArc() : (ArcSegmentGeometry) arcSegment;
					// Model angles are in degrees with the opposite sign convention. They are
					// negated and converted, so a start angle of 90 becomes −π/2.
					buffer.append(codeTemplates.commaLineTabs)
							.append(x + arcParams.centerX).append(", ").append(y + arcParams.centerY).append(", ")
							.append(arcParams.radius).append(", ").append(Math.toRadians(-arcParams.startAngle)).append(", ").append(Math.toRadians(-arcParams.sweepAngle)).append(",");
					if (arcSegment instanceof ArcSegmentWrapper) {
						ArcSegmentGeometry arcParams2 = ((ArcSegmentWrapper) arcSegment).getSecondArc();
						buffer.append(codeTemplates.lineTabs2)
								.append(x + arcParams2.centerX).append(", ").append(y + arcParams2.centerY).append(", ")
								.append(arcParams2.radius).append(", ").append(Math.toRadians(-arcParams2.startAngle)).append(", ").append(Math.toRadians(-arcParams2.sweepAngle));
					} else {
						// A single arc pads the second block with its own centre and zero radius,
						// start and sweep, so the argument count matches the two-arc case.
						buffer.append(codeTemplates.lineTabs3)
								.append(x + arcParams.centerX).append(", ").append(y + arcParams.centerY).append(", 0, 0, 0");
					}
				}

				buffer.append(" ),");

			} else {
				buffer.append(codeTemplates.markupSegmentLineStart)
						.append(x + p0.preciseX()).append(", ").append(y + p0.preciseY()).append(", ").append(z).append(", ")
						.append(x + pc1.preciseX()).append(", ").append(y + pc1.preciseY()).append(", ").append(z).append("),");
			}

		}
		// Remove last comma
		if (!outputComma && totalSegments > 0) {
			// Every segment ends with "," (or " ),"), so cutting the buffer at the last comma
			// removes exactly the final separator. This is done only when the caller says nothing
			// follows and at least one segment was written.
			buffer.setLength(buffer.lastIndexOf((","))); //$NON-NLS-1$
		}
	}

}
