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
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Writes generated Java for shapes, controls, parameters and links into a shared buffer. Each
 * user-code fragment is wrapped in a marker range, so positions in the generated code map back to
 * the model property it came from.
 */
@SuppressWarnings({ "javadoc", "nls" })
class ShapeCodeWriter {
	final ActionChartCodeGenerator generator;
	private final StringBuffer buffer;
	private final MarkerSession markerSession;
	private final List markers;
	ChildCodeWriter containerWriter;
	List<ISourceMarker> sourceMarkers;

	ShapeCodeWriter(ActionChartCodeGenerator generator, StringBuffer buffer, MarkerSession markerSession, List markers) {
		this.generator = generator;
		this.buffer = buffer;
		this.markerSession = markerSession;
		this.markers = markers;
		containerWriter = null;
		sourceMarkers = new ArrayList<>();
	}

	<T extends IAgentInstanceContext> void appendTypedParameters(List<? extends ITypedElement> params,
			boolean leadingComma, boolean trailingComma, T genericArgRef, IGenericParamHolder<T> gpHolder) {
		// A first pass counts the parameters that are not excluded, so the last one written knows
		// to omit its comma. i counts only included parameters, starting at 1. For [a, excluded,
		// b] with no trailing comma, the output is "A a, B b".
		int i = 1;
		int count = 0;
		for (Iterator<? extends ITypedElement> it = params.iterator(); it.hasNext();) {
			ITypedElement param = it.next();
			if (!GraphicalCodegenUtils.isExcludedObject(param)) {
				count++;
			}
		}
		// The leading separator is written only if something follows it. With no included
		// parameters and no trailing comma it is dropped entirely.
		if (leadingComma && (count > 0 || trailingComma)) {
			buffer.append(", ");
		}
		for (ITypedElement p : params) {
			if (!GraphicalCodegenUtils.isExcludedObject(p)) {
				String type = ModelUtilities.getGeneratedType(p);
				buffer.append(gpHolder.substituteGenericForType(type, genericArgRef));
				buffer.append(" ").append(p.getName());
				if (i < count || trailingComma) {
					buffer.append(", ");
				}
				i++;
			}
		}
	}

	void appendTypedParametersDefault(List<? extends ITypedElement> params, boolean leadingComma,
			boolean trailingComma) {
		// The empty holder is passed raw because its type cannot be matched to T. genericArgRef is
		// null, since nothing is substituted.
		appendTypedParameters(params, leadingComma, trailingComma, null,
				(IGenericParamHolder) EmptyGenericParamHolder.INSTANCE);
	}

	// Same counting and comma rules as appendTypedParameters, but only names are written.
	void appendParameterNames(List<? extends ITypedElement> params, boolean leadingComma, boolean trailingComma) {
		int i = 1;
		int count = 0;
		for (Iterator<? extends ITypedElement> it = params.iterator(); it.hasNext();) {
			ITypedElement p = it.next();
			if (!GraphicalCodegenUtils.isExcludedObject(p)) {
				count++;
			}
		}
		if (leadingComma && (count > 0 || trailingComma)) {
			buffer.append(", ");
		}
		for (ITypedElement p : params) {
			if (!GraphicalCodegenUtils.isExcludedObject(p)) {
				buffer.append(p.getName());
				if (i < count || trailingComma) {
					buffer.append(", ");
				}
				i++;
			}
		}
	}

	// Same comma rules, except that exclusion is judged by the build-exclusion check rather than
	// the parameter check.
	void appendElementNames(Iterable<? extends AbstractModelElement> elements, boolean leadingComma,
			boolean trailingComma) {
		int i = 1;
		int count = 0;
		for (Iterator<? extends AbstractModelElement> it = elements.iterator(); it.hasNext();) {
			AbstractModelElement e = it.next();
			if (!GraphicalCodegenUtils.isExcludedFromBuild(e)) {
				count++;
			}
		}
		if (leadingComma && (count > 0 || trailingComma)) {
			buffer.append(", ");
		}
		for (AbstractModelElement e : elements) {
			if (!GraphicalCodegenUtils.isExcludedFromBuild(e)) {
				buffer.append(e.getName());
				if (i < count || trailingComma) {
					buffer.append(", ");
				}
				i++;
			}
		}
	}

	// A null code value writes nothing. A null property name writes the call without a marker, as
	// for literal values that do not come from a model property.
	void appendSetterCall(AbstractModelElement element, String curl, String setter, String propName, boolean isPeer) {
		if (curl != null) {
			this.markerSession.beginStatement();
			this.buffer.append(this.generator.lineBreakIndent4);
			if (isPeer) {
				this.buffer.append("shape.");
			}
			this.buffer.append("set").append(setter).append("(");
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
		// Falls back to defval when curl is null. The marker is written only around user code,
		// never around the default.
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
			this.buffer.append(this.generator.optionalSetterArgPrefix).append(curl != null ? curl : defval).append(" ");
			if (propName != null && curl != null) {
				this.markerSession.end();
			}
			this.buffer.append(this.generator.optionalSetterClose);
		}
	}

	<T extends AbstractModelElement & INumericRangeControl> void appendRangeProperties(T control, boolean isPeer) {
		// Nothing is written when neither bound is set. When only one bound is set, the other is
		// read back from the shape's current getMin or getMax, so setRange always receives both.
		if (((INumericRangeControl) control).getMinValue() != null || ((INumericRangeControl) control).getMaxValue() != null) {
			this.markerSession.beginStatement();
			this.buffer.append(this.generator.openBraceIndent);
			this.buffer.append(this.generator.indent6).append("@MireMexInternalCodegenAPI");
			this.buffer.append(this.generator.minDeclStart);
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
			this.buffer.append(this.generator.indent6C).append(isPeer ? "shape." : "")
					.append(this.generator.setRangeClose);
		}
	}

	void appendEmbeddedObjectCode(AbstractContainerElement c, IGenericParamHolder<EmbeddedObject> gp, AbstractGraphicalElement g, String alternatives, boolean watchMode, boolean veloCustomBuild, String presentationVar) {
		// The child writer is created on first use and reused afterwards. Its counter and source
		// manager are copied only at creation.
		if (this.containerWriter == null) {
			this.containerWriter = ChildCodeWriter.create(this.generator.lineSeparator);
			this.containerWriter.counter = this.generator.counter;
			this.containerWriter.setSourceManager(this.generator.sourceManager);
		}
		// The marker count and buffer length are recorded before the child output is appended. The
		// markers the child adds can then be shifted by b, the offset at which its text starts in
		// this buffer.
		int m = this.markers.size();
		int b = this.buffer.length();
		this.buffer.append(this.containerWriter.generate(c, gp, g, this.markers, alternatives, watchMode, veloCustomBuild, presentationVar));
		GraphicalCodegenUtils.shiftMarkerPositions(this.markers, m, b);
	}

	void appendShapeCodeAssignments(AbstractGraphicalElement element, boolean useShape) {
		// All setters for an element with visible code are emitted inside a block that follows the
		// visibility check. The block is closed at the end of this method.
		if (element instanceof IVisibleCode && ((IVisibleCode) element).getVisibleCode() != null) {
			this.markerSession.beginStatement();
			this.buffer.append(this.generator.visibleDeclStart);
			// A replicated embedded-object presentation calls its generated _<name>_Visible()
			// method instead of inlining the user expression. That is why no marker is written for
			// it.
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
		// The first matching branch wins, so a type that satisfies several instanceof checks only
		// gets the setters of the earliest branch.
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
			// A circle is written with a single setRadius call fed by the X radius code. Its Y
			// radius code is not written.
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
			// Line colour code goes to setColor here, not setLineColor.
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
			// Per-point offsets are written as loops over every point, each loop calling
			// setPointDx, setPointDy or setPointDz with indexPt. Each loop is a separate statement
			// with its own marker.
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
			// The group's plain rotation code is written to setRotationZ.
			appendSetterCall(sh, sh.getRotationCode(), "RotationZ", "Rotation Code", useShape);
		} else if (element instanceof EmbeddedObjectPresentation) {
			EmbeddedObjectPresentation eop = (EmbeddedObjectPresentation) element;
			appendSetterCall(eop, eop.getXCode(), "X", "x Code", useShape);
			appendSetterCall(eop, eop.getYCode(), "Y", "y Code", useShape);
			appendSetterCall(eop, eop.getZCode(), "Z", "z Code", useShape);
			// Scale setters are emitted only for explicitly defined scale. A missing scale code
			// then falls back to "1" without a marker.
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
			// Only point and spot lights get a position, and only directional and spot lights get
			// angles. A spot light gets both.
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
			String valueType = GraphicalCodegenUtils.getControlValueType((IVariableLinkable) t);
			// Range setters are written only when the edit box links to an int or double value.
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
			// A visible progress string with code is set inside a block that first declares values
			// read from the shape, including getPercent(). A visible string without code writes
			// nothing. A hidden string is cleared with setProgressString(null), which has no
			// marker.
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
			// Line width is written only for the line and dashedLine path types.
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
			// These optional capabilities are checked one by one, so a GIS element gets each
			// setter only if it implements the matching interface.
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
		// This condition must stay identical to the one at the top of the method. The visibility
		// block opened there is closed here, and any difference would leave unbalanced braces in
		// the generated code.
		if ((element instanceof IVisibleCode) && ((IVisibleCode) element).getVisibleCode() != null) {
			this.buffer.append(this.generator.closeBlockTab);
		}
	}

	public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterCode(T context, String uiTitle, ActiveObjectClass aoc, Parameter p, ICodeValue value, String varName, int indentLevel, IGenericParamHolder<T> gpHolder) {
		boolean isFunction = ModelUtilities.isMethod(p);
		boolean isDynamic = ModelUtilities.isAction(p);
		// A return line is written only when no target variable is given and the parameter is a
		// method but not an action.
		boolean z = varName == null && isFunction && !isDynamic;
		appendParameterCodeBody(context, uiTitle, aoc, p, value, varName, indentLevel, z, gpHolder);
	}

	public <T extends AbstractModelElement & IAgentInstanceContext> void appendParameterCodeBody(T context, String uiTitle, ActiveObjectClass aoc, Parameter p, ICodeValue value, String varName, int indentLevel, boolean cgReturnLine, IGenericParamHolder<T> gpHolder) {
		boolean isFunction = ModelUtilities.isMethod(p);
		boolean isDynamic = ModelUtilities.isAction(p);
		boolean semicolon = true;
		// If a return line was requested but the dynamic parameter's value already carries its own
		// return, the value is written as a bare statement instead. In that case there is no
		// assignment, no semicolon and no return line.
		if (cgReturnLine) {
			cgReturnLine = !GraphicalCodegenUtils.isDynamicParamWithReturn(p, value);
			if (!cgReturnLine) {
				isDynamic = true;
				semicolon = false;
			}
		}
		boolean asHyperArray = !isDynamic && ModelUtilities.isArrayedExpression(p, value == null ? null : value.getCode());
		String paramType = ModelUtilities.getGeneratedType(p);
		// When the generated type is blank and the generation mode is 1, Object is used instead.
		if ((paramType == null || paramType.trim().length() == 0) && p.getGenerationMode() == 1) {
			paramType = "Object";
		}
		// A generic type is substituted when a local is declared here, or when the type is an
		// array that is not built as a HyperArray.
		if (((varName == null && !isDynamic) || (!asHyperArray && paramType.contains("[]"))) && gpHolder != null) {
			paramType = gpHolder.substituteGenericForType(paramType, context);
		}
		// With no target variable and a non-dynamic value, a local named _value is declared. The
		// assignment and the optional return line below then use that local.
		if (varName == null && !isDynamic) {
			varName = "_value";
			this.buffer.append(this.generator.valueDeclPrefix).append(StringUtilities.getIndent(indentLevel)).append(paramType).append(" ").append(varName).append(";");
		}
		this.buffer.append(this.generator.valueAssignPrefix).append(StringUtilities.getIndent(indentLevel));
		if (!isDynamic) {
			this.buffer.append(varName).append(" = ");
		}
		// A HyperArray value is wrapped as new HyperArray( new double[] <value>, <dimension names>
		// ). The closing part is written after the value.
		if (asHyperArray) {
			this.buffer.append("new HyperArray( new double[] ");
		} else if (paramType.contains("[]")) {
			this.buffer.append(CommonCodegenUtils.processArrayInitializer(value, paramType));
		}
		// A marker is written only when both the context and the UI title are given. Without them
		// the value cannot be traced back to a property.
		if (context != null && uiTitle != null) {
			this.markerSession.begin(context, uiTitle);
			this.buffer.append(this.generator.parameterValuePrefix);
		}
		ICodeValue defVal = GraphicalCodegenUtils.resolveDefaultParamValue(aoc, p, value);
		// With no resolvable value, StringBuffer.append writes the text "null", so the generated
		// code assigns null.
		this.buffer.append(defVal == null ? null : defVal.getCode());
		if (context != null && uiTitle != null) {
			this.buffer.append(" ");
			this.markerSession.end();
		}
		this.buffer.append(this.generator.parameterValueSuffix);
		if (asHyperArray) {
			this.buffer.append(", ").append(GraphicalCodegenUtils.joinReferenceNames(p.getDimensionReferences())).append(" )");
		}
		if (semicolon) {
			this.buffer.append(";");
		}
		boolean needUnitConvert = false;
		IUnitEnum expressionUnit = null;
		IUnitEnum paramUnit = null;
		// Conversion applies only to non-dynamic parameters that have units, and only when the
		// value carries its own unit. Units are compared by identity. A value in one unit assigned
		// to a parameter in another unit becomes "_value = <value unit>.convertTo( _value, <param
		// unit> );".
		if (!isDynamic && p.getUnitType() != UnitType.NONE && (value instanceof ICodeUnitValue)) {
			paramUnit = ModelUtilities.getParameterUnitOfValue(aoc, p);
			expressionUnit = ((ICodeUnitValue) value).getUnit();
			needUnitConvert = expressionUnit != paramUnit;
		}
		if (needUnitConvert) {
			this.buffer.append(this.generator.unitConversionPrefix).append(StringUtilities.getIndent(indentLevel)).append(varName).append(" = ").append(expressionUnit.getEngineConstant()).append(".convertTo( ").append(varName).append(", ").append(paramUnit.getEngineConstant()).append(" );");
		}
		if (cgReturnLine) {
			this.buffer.append(this.generator.returnLinePrefix).append(StringUtilities.getIndent(indentLevel)).append("return ").append(varName).append(";");
		}
	}

	public <T extends AbstractModelElement, U extends IUnitEnum> String appendUnitValueTemp(T obj, String propertyName, Function<T, ICodeUnitValue<?, U>> valueFunct, U targetUnit, int indentLevel) {
		// The temporary is always declared as double. It is converted only when the value's unit
		// differs from targetUnit, compared by identity.
		String varName = "_" + GraphicalCodegenUtils.sanitizeIdentifier(propertyName) + "_xjal";
		ICodeUnitValue<?, U> uv = valueFunct.apply(obj);
		this.buffer.append(this.generator.unitTempDeclPrefix).append(StringUtilities.getIndent(indentLevel)).append("double ").append(varName).append(" = ");
		this.markerSession.begin(obj, propertyName);
		this.buffer.append(this.generator.unitTempValuePrefix).append(uv.getCode()).append(" ");
		this.markerSession.end();
		this.buffer.append(this.generator.unitTempValueSuffix).append(StringUtilities.getIndent(indentLevel)).append(";");
		if (targetUnit != uv.getUnit()) {
			this.buffer.append(this.generator.unitTempConvertPrefix).append(StringUtilities.getIndent(indentLevel)).append(varName).append(" = ").append(uv.getUnit().getEngineConstant()).append(".convertTo( ").append(varName).append(", ").append(targetUnit.getEngineConstant()).append(" );");
		}
		return varName;
	}

	public String appendPropertyTempVariable(AbstractModelElement obj, String tempType, String declSign, boolean decorateValue, String propertyName, int indentLevel) {
		String value;
		boolean addTrailingLambdaBraces;
		AbstractModelElementPropertySource ps = obj.getPropertySource();
		// The variable name is "_" + sanitized property name + "_xjal", so two calls with the same
		// property name in one scope declare the same name.
		String varName = "_" + GraphicalCodegenUtils.sanitizeIdentifier(propertyName) + "_xjal";
		Object propValue = ps.getPropertyValue(propertyName);
		this.buffer.append(this.generator.propertyTempDeclPrefix).append(StringUtilities.getIndent(indentLevel)).append(tempType).append(" ").append(varName).append(" = ");
		// A null property, or an empty code value, is declared as null. The name is still
		// returned, so callers can reference the variable either way.
		if (propValue == null) {
			this.buffer.append("null;");
			return varName;
		}
		if ((propValue instanceof ICodeValue) && ModelUtilities.isEmpty((ICodeValue) propValue)) {
			this.buffer.append("null;");
			return varName;
		}
		if (propValue instanceof ICodeValue) {
			value = ((ICodeValue) propValue).getCode();
		} else {
			// Anything that is not a code value must be a String. Any other type throws
			// ClassCastException.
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
		if (addTrailingLambdaBraces) {
			this.buffer.append("{");
		}
		// A unit-valued property needs a block body. It stores the value in _value, converts it to
		// the standard unit when the units differ, and returns it. Its lines are indented two
		// levels deeper.
		if (propValue instanceof ICodeUnitValue) {
			indentLevel += 2;
			this.buffer.append(this.generator.unitLambdaValuePrefix).append(StringUtilities.getIndent(indentLevel)).append("double _value = ");
		}
		this.markerSession.begin(obj, propertyName);
		this.buffer.append(this.generator.propertyValuePrefix).append(value).append(" ");
		this.markerSession.end();
		this.buffer.append(this.generator.propertyValueSuffix).append(StringUtilities.getIndent(indentLevel)).append(";");
		if (propValue instanceof ICodeUnitValue) {
			IUnitEnum sourceUnit = ((ICodeUnitValue) propValue).getUnit();
			IUnitEnum targetUnit = GraphicalCodegenUtils.getStandardUnit(sourceUnit);
			if (sourceUnit != targetUnit) {
				this.buffer.append(this.generator.propertyUnitConvertPrefix).append(StringUtilities.getIndent(indentLevel)).append("_value = ").append(sourceUnit.getEngineConstant()).append(".convertTo( _value, ").append(targetUnit.getEngineConstant()).append(" );");
			}
			this.buffer.append(this.generator.propertyReturnPrefix).append(StringUtilities.getIndent(indentLevel));
			this.buffer.append("return _value;");
		}
		if (addTrailingLambdaBraces) {
			this.buffer.append("};");
		}
		return varName;
	}

	public void appendParameterType(Parameter p, boolean showMarker) {
		String paramType = ModelUtilities.getGeneratedType(p);
		// A blank type with any generation mode other than 0 is written as Object, with no marker.
		if ((paramType == null || paramType.trim().length() <= 0) && p.getGenerationMode() != 0) {
			this.buffer.append("Object");
			return;
		}
		// Action parameters never get a Type marker.
		if (showMarker && p.getModificator() == ModificatorEnum.ACTION) {
			showMarker = false;
		}
		if (showMarker) {
			this.markerSession.begin(p, "Type");
			this.buffer.append(this.generator.parameterTypePrefix);
		}
		this.buffer.append(paramType);
		if (showMarker) {
			this.buffer.append(" ");
			this.markerSession.end();
		}
	}

	public void appendControlLinkCode(Control element, String returnClass) {
		boolean z;
		// The link code is written only when the control links to a variable with a known type and
		// a return class is given. The action code below is written regardless.
		String varClassName = element instanceof IVariableLinkable ? GraphicalCodegenUtils.getLinkedVariableType((IVariableLinkable) element) : null;
		if (varClassName != null && returnClass != null) {
			VariableReference link = ((IVariableLinkable) element).getLink();
			Variable var = link.getVariable();
			String varFullName = link.getCompoundName();
			// z selects the direct-assignment form below for parameters whose generated type
			// contains character 91 after the first position. Such parameters are not assigned
			// through set_<name>.
			if (var instanceof Parameter) {
				String paramType = ModelUtilities.getGeneratedType((Parameter) var);
				z = paramType.indexOf(91) > 0;
			} else {
				z = false;
			}
			// There are three write forms. A hyper-array index gives <name>.set( value, index ). A
			// plain parameter gives <prefix>set_<name>( value ). Anything else gets a direct
			// assignment.
			String part = GraphicalCodegenUtils.getHyperArrayIndex(var, varFullName);
			if (part != null) {
				this.buffer.append(this.generator.tabIndent3).append(varFullName.substring(0, varFullName.indexOf(91))).append(".set( ");
			} else if ((var instanceof Parameter) && !z) {
				// The prefix is the full name minus the variable's own name, so "a.b.rate" with
				// name "rate" becomes "a.b.set_rate( ". Math.max keeps the substring end
				// non-negative when the full name is shorter.
				this.buffer.append(this.generator.indent8).append(varFullName.substring(0, Math.max(0, varFullName.length() - var.getName().length()))).append("set_").append(var.getName()).append("( ");
			} else {
				this.buffer.append(this.generator.indent8B).append(varFullName).append(" = ");
			}
			// The control's value is adapted to the variable type. Text is parsed to double or
			// int, any value becomes text for a String variable, and a double is cast to an int
			// variable, which truncates toward zero, so 2.9 becomes 2.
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
			if (part != null) {
				this.buffer.append(", ").append(part).append(" );");
			} else if ((var instanceof Parameter) && !z) {
				this.buffer.append(" );");
			} else {
				this.buffer.append(";");
			}
			// A direct assignment does not go through set_<name>, so for a parameter with
			// on-change code a note is written into the generated source as a comment.
			if (z && ((Parameter) var).getOnChangeCode() != null) {
				this.buffer.append(" /* ").append(String.format(GeneratedMessages.linkedArrayParameterOnChange, var.getParent() != null ? var.getParent().getName() : "?", var.getName(), element.getName())).append(" */");
			}
		}
		if (element.getActionCode() != null) {
			// The action code runs with a local named self bound to this control. For a replicated
			// control, the entry at the current index is used.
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

	public void appendColorConstant(AbstractGraphicalElement element, String uiPropertyCaption, Integer javaRGB, String colorId) {
		// A field is declared only for a non-null colour that has no engine constant. Its name is
		// <element name>_<colorId>.
		if (javaRGB != null && ColorTools.convertColorToEngine6Constant(element.getClass(), uiPropertyCaption, javaRGB) == null) {
			this.buffer.append(this.generator.indent2).append("@MireMexInternalCodegenAPI").append(this.generator.colorFieldDeclStart).append(element.getName()).append("_").append(colorId).append(" = ").append(GraphicalCodegenUtils.colorLiteral(element.getClass(), uiPropertyCaption, javaRGB)).append(";");
		}
	}

	public void appendColorConstantDefault(AbstractGraphicalElement element, String uiPropertyCaption, Integer javaRGB) {
		String colorId = GraphicalCodegenUtils.spacesToUnderscores(uiPropertyCaption);
		appendColorConstant(element, uiPropertyCaption, javaRGB, colorId);
	}

	public void appendMessageHandler(String methodName, boolean isOverride, AgentLink link) {
		// An overriding handler first calls the superclass handler before running its own code.
		if (isOverride) {
			this.buffer.append(this.generator.overrideAnnotation);
		}
		this.buffer.append(this.generator.indent2B).append("@MireMexInternalCodegenAPI").append(this.generator.publicVoidPrefix).append(methodName).append("( Object _msg_xjal, Agent _sender_xjal ) {");
		if (isOverride) {
			this.buffer.append(this.generator.superOnReceiveCall);
		}
		if (link.getOnReceive() != null) {
			ActiveObjectClass senderType = link.getAgentType();
			String senderTypeName = senderType != null ? senderType.getName() : "Agent";
			String messageTypeName = ModelUtilities.getMessageTypeClassName(link.getMessageType());
			this.buffer.append(this.generator.indent4D);
			// The declared message type is marked when the type name is non-blank, or when the
			// generation mode is 0. Otherwise msg is declared as Object. The cast is written only
			// for a non-blank type name.
			if ((messageTypeName != null && messageTypeName.trim().length() > 0) || link.getGenerationMode() == 0) {
				this.markerSession.begin(link, "Message Type");
				this.buffer.append(this.generator.messageTypePrefix).append(messageTypeName).append(" ");
				this.markerSession.end();
			} else {
				this.buffer.append("Object");
			}
			this.buffer.append(" msg = ");
			if (messageTypeName != null && messageTypeName.trim().length() > 0) {
				this.buffer.append("(").append(messageTypeName).append(") ");
			}
			this.buffer.append("_msg_xjal;").append(this.generator.indent4E).append(senderTypeName).append(" sender = ");
			// The sender is cast only when the link names an agent type. Otherwise it stays Agent.
			if (senderType != null) {
				this.buffer.append("(").append(senderTypeName).append(") ");
			}
			this.buffer.append(this.generator.senderSuffix);
			this.markerSession.begin(link, "On Receive Code");
			this.buffer.append(this.generator.onReceivePrefix).append(link.getOnReceive()).append(" ");
			this.markerSession.end();
		}
		// Unresolved references and entry points excluded from build are skipped. Every remaining
		// entry point receives the raw message, in the order the references are listed.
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

	public <T extends AbstractModelElement & ICustomModifierCode> void appendCustomModifierCode(T tr) {
		// Nothing is written when there is no custom modifier code.
		if (tr.getCustomModifierCode() != null) {
			this.markerSession.begin(tr, "Custom Modifier Code");
			this.buffer.append(this.generator.customModifierPrefix).append(tr.getCustomModifierCode()).append(" ");
			this.markerSession.end();
		}
	}

	public void appendUnitValueExpression(AbstractModelElement element, String propName, boolean insertMarkers, Object valueOverride, String varName, int indentLevel) {
		// insertMarkers is passed both as the inverse of convertToEngineUnits and as
		// valueOverrideGiven. With true, the override value is used and no markers are written.
		// With false, the property is read from the element and marked.
		appendUnitValueExpressionBody(element, propName, !insertMarkers, insertMarkers, valueOverride, varName, indentLevel);
	}

	public void appendUnitValueExpressionBody(AbstractModelElement element, String propName, boolean convertToEngineUnits, boolean valueOverrideGiven, Object valueOverride, String varName, int indentLevel) {
		String decl;
		String suffix;
		Object propValue = valueOverrideGiven ? valueOverride : element.getPropertyValue(propName);
		String prefix = "";
		String suffix2 = "";
		// Only time and rate units are supported. Any other unit, or a value without units,
		// including null, throws RuntimeException.
		if (propValue instanceof ICodeUnitValue) {
			ICodeUnitValue pvCodeUnits = (ICodeUnitValue) propValue;
			String expr = pvCodeUnits.getCode();
			IUnitEnum units = pvCodeUnits.getUnit();
			if (units instanceof TimeUnits) {
				prefix = "toModelTime( ";
				suffix2 = new StringBuilder(", ").append(units.getEngineConstant()).append(" )").toString();
			} else if (units instanceof RateUnits) {
				prefix = "toModelRate( ";
				suffix2 = new StringBuilder(", ").append(units.getEngineConstant()).append(" )").toString();
			} else {
				throw new RuntimeException(String.format("Property %s has unsupported units: %s (element %s)", propName, units, element));
			}
			// With a target variable, the raw expression is assigned first and then converted in a
			// second statement, for example "x = toModelTime( x, <unit constant> );". Without one,
			// the expression is wrapped inline as toModelTime( <expr>, <unit constant> ).
			if (varName != null) {
				decl = new StringBuilder().append(this.generator.unitExprDeclPrefix).append(StringUtilities.getIndent(indentLevel)).append(varName).append(" = ").toString();
				suffix = "";
			} else {
				decl = prefix;
				suffix = suffix2;
			}
			this.buffer.append(decl);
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
		// Markers are written only for values read from the model. An override value has no
		// property range to map back to.
		boolean generateMarkers = !valueOverrideGiven;
		Object propValue = valueOverrideGiven ? valueOverride : element.getPropertyValue(propName);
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
		// Builds one engine segment per pair of adjacent point groups. The point list holds three
		// points per group, so 9 points give 3 groups and 2 segments, and fewer than 6 points give
		// none. Every coordinate is offset by the object's own x, y and z.
		double ox = obj.getX();
		double oy = obj.getY();
		double oz = appendZelems ? obj.getZ() : 0.0d;
		PointList points = obj.getPointList();
		List segments = obj.getSegments();
		int pointGroups = points.size() / 3;
		int segmentCount = pointGroups - 1;
		PrecisionPoint p10 = new PrecisionPoint();
		PrecisionPoint p11 = new PrecisionPoint();
		PrecisionPoint p2 = new PrecisionPoint();
		PrecisionPoint p12 = new PrecisionPoint();
		for (int i = 0; i < segmentCount; i++) {
			// p10 is the first point of group i and p11 its last. p2 and p12 are the first two
			// points of group i+1. For i = 1 that means indices 3, 5, 6 and 7. The highest index
			// read, 3*segmentCount+1, always stays inside the list.
			int pi1 = i * 3;
			points.getPoint(p10, pi1);
			points.getPoint(p11, pi1 + 2);
			points.getPoint(p2, pi1 + 3);
			points.getPoint(p12, pi1 + 4);
			// The leading comma is written once, before the first segment only. With no segments
			// nothing at all is written.
			if (leadingComma) {
				this.buffer.append(", ");
				leadingComma = false;
			}
			// A segment without a model entry, or with a LineSegment entry, is written as a
			// straight line. Only other entry types get the arc form.
			if (i < segments.size() && !(segments.get(i) instanceof LineSegment)) {
				double dx2 = p11.preciseX() - p10.preciseX();
				double dy2 = p11.preciseY() - p10.preciseY();
				double dx1 = p12.preciseX() - p2.preciseX();
				double dy1 = p12.preciseY() - p2.preciseY();
				double length1 = Utilities.getLength(dx2, dy2);
				double length2 = Utilities.getLength(dx1, dy1);
				// π/2 is added to each tangent direction. A tangent pointing along +x (dx = 1, dy
				// = 0) gives π/2, and one along +y gives π.
				double angle1 = 1.5707963267948966d + Math.atan2(dy2, dx2);
				double angle2 = 1.5707963267948966d + Math.atan2(dy1, dx1);
				double sweep = angle2;
				// Stretch is the ratio of the two tangent lengths, for example 4 / 2 = 2. It
				// becomes 0 when the second tangent has zero length, so no infinity or NaN reaches
				// the generated code.
				double stretch = length2 != 0.0d ? length1 / length2 : 0.0d;
				this.buffer.append(this.generator.markupArcNew).append(ox + p10.preciseX()).append(", ").append(oy + p10.preciseY()).append(", ").append(oz).append(", ").append(ox + p2.preciseX()).append(", ").append(oy + p2.preciseY()).append(", ").append(oz).append(", ").append(angle1).append(", ").append(sweep).append(", ").append(stretch);
				if (i < segments.size() && ((segments.get(i) instanceof CurvedSegment) || (segments.get(i) instanceof ControlPoint))) {
					PathSegment ps = (PathSegment) segments.get(i);
					ControlPoint s1 = ps instanceof CurvedSegment ? ((CurvedSegment) ps).getStartPoint() : (ControlPoint) ps;
					// Control-point angles are stored in degrees with the opposite sign. They are
					// written as radians after negation, so 90 becomes -π/2.
					this.buffer.append(this.generator.commaTabsLineBreak).append(ox + s1.x).append(", ").append(oy + s1.y).append(", ").append(s1.z).append(", ").append(Math.toRadians(-s1.startAngle)).append(", ").append(Math.toRadians(-s1.endAngle)).append(",");
					if (ps instanceof CurvedSegment) {
						ControlPoint cp2 = ((CurvedSegment) ps).getEndPoint();
						this.buffer.append(this.generator.curveEndArcPrefix).append(ox + cp2.x).append(", ").append(oy + cp2.y).append(", ").append(cp2.z).append(", ").append(Math.toRadians(-cp2.startAngle)).append(", ").append(Math.toRadians(-cp2.endAngle));
					} else {
						// A lone ControlPoint has no end point of its own. The end arc reuses the
						// start x and y, with zero for z and both angles.
						this.buffer.append(this.generator.arcEndPrefix).append(ox + s1.x).append(", ").append(oy + s1.y).append(", 0, 0, 0");
					}
				}
				this.buffer.append(" ),");
			} else {
				this.buffer.append(this.generator.markupLineNew).append(ox + p10.preciseX()).append(", ").append(oy + p10.preciseY()).append(", ").append(oz).append(", ").append(ox + p2.preciseX()).append(", ").append(oy + p2.preciseY()).append(", ").append(oz).append("),");
			}
		}
		// Each segment ends with "),". Without a trailing comma, the buffer is cut back to the
		// last comma, which is the one this loop wrote last. The cut is skipped when nothing was
		// written, so earlier text is never truncated.
		if (!trailingComma && segmentCount > 0) {
			this.buffer.setLength(this.buffer.lastIndexOf(","));
		}
	}
}
