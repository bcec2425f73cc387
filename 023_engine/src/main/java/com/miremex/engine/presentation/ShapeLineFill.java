/*
 * Keeps the line and fill paints, line width, line style and extrusion height for outlined, filled
 * 3D shapes, and turns changes to them into render updates. Each setter returns early when nothing
 * changes, otherwise it raises a flag through setFlags. collectParts builds the full command list
 * once, and updateParts later sends only the paint commands whose flags are set: FLAG_DRAW_MODE
 * resends the line paint and FLAG_ELEMENT resends the fill paint. FLAG_MATERIAL is raised for
 * width, height and some paint changes, and is handled by the parent's parts.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.PaintCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;

import java.awt.Color;
import java.awt.Paint;
import java.util.Random;

public abstract class ShapeLineFill extends Shape3D {
	private static final long serialVersionUID = 3488565140381385962L;
	/**
	 * Transient, so after deserialization it stays null until setContextReference_xjal sets it
	 * again.
	 */
	@MireMexCustomSerialization
	private transient Presentable contextPresentable; 

	protected Paint lineColor = UtilitiesColor.BLACK;
	protected Paint fillColor = null;
	protected float lineWidth = 1;
	protected LineStyle lineStyle = LineStyle.LINE_STYLE_SOLID;
	protected double zHeight = 0;

	public void setLineColor(Color color) {
		setLineColor((Paint)color);
	}

	public void setLineColor(Paint lineColor) {
		// The old paint is kept so that samePaint can compare it with the new one after the field
		// is replaced.
		Paint old = this.lineColor;
		if (EngineUtils.equalsNullable(lineColor, old))
			return;
		this.lineColor = lineColor;
		// Makes the next updateParts resend the line paint command built by resetFlags.
		setFlags(FLAG_DRAW_MODE);

		// refreshLineColor also raises FLAG_MATERIAL, but only when samePaint reports true for the
		// old and new paint.
		if(samePaint(old, lineColor))
			refreshLineColor();
	}

	public Color getLineColor() {
		return lineColor instanceof Color ? (Color)lineColor : null;
	}

	public Texture getLineTexture() {
		return lineColor instanceof Texture ? (Texture)lineColor : null;
	}


	public void setFillColor(Color color) {
		setFillColor((Paint)color);
	}

	public void setFillColor(Paint fillColor) {
		Paint old = this.fillColor;
		if(EngineUtils.equalsNullable(fillColor, old))
			return;

		this.fillColor = fillColor;
		// Makes the next updateParts resend the FILL_COLOR paint command; a null fill is stored
		// and sent as it is.
		setFlags(FLAG_ELEMENT);

		if(samePaint(old, fillColor))
			refreshFillColor();
	}

	public Color getFillColor() {
		return fillColor instanceof Color ? (Color)fillColor : null;
	}

	public Texture getFillTexture() {
		return fillColor instanceof Texture ? (Texture)fillColor : null;
	}

	public void setLineWidth(double val) {
		// Negative widths are rejected before anything is stored, while zero is accepted.
		if (val < 0)
			throw new IllegalArgumentException(String.format(UiMessages.NEGATIVE_LINE_WIDTH, val));
		
		float fval = (float)val;
		// The comparison is made after narrowing to float, so two doubles that round to the same
		// float count as no change.
		if (lineWidth == fval)
			return;
		lineWidth = fval;		
		refreshLineWidth();
	}

	public double getLineWidth() {
		return lineWidth;
	}

	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}

	public void setZHeight(double zHeight1) {
		if (zHeight == zHeight1)
			return;
		zHeight = zHeight1;
		setFlags(FLAG_MATERIAL);
	}

	public double getZHeight() {
		return zHeight;
	}

	@Override
	public double getZOffset() {
		return zHeight;
	}

	@Override
	Point computeRandomPointInside(Random r){
		Point p = randomPointInside(r);
		// Raises the point from randomPointInside by a value that Utilities.uniform draws from 0
		// and zHeight, multiplied by scaleZ; with zHeight 0 the point's z is left as it was.
		p.z += Utilities.uniform(0, zHeight, r) * scaleZ;
		return p;
	}

	// PROTECTED --------------------------------------------------------------------

	@Override
	protected DrawCommand[] collectParts() {
		DrawCommand[] cmd = super.collectParts();
		// The two slots after the parent's parts match the two extra parts that partCount
		// declares; if one of these methods changes, the other must change with it.
		int partCount = super.partCount();

		// Despite its name, resetFlags only builds the BASE_COLOR paint command from the line
		// paint and clears nothing.
		cmd[partCount] = resetFlags(); 
		cmd[partCount + 1] = createFillColorProperty();

		return cmd;
	}

	@Override
	protected int partCount() {
		return super.partCount() + 2;
	}

	@Override
	protected void updateParts(RenderVisitor draw) { 
		super.updateParts(draw);

		// Only the commands whose flags are set are resent, so an unchanged paint costs no
		// command.
		if (hasFlags(FLAG_DRAW_MODE))
			draw.draw(resetFlags());
		if (hasFlags(FLAG_ELEMENT)) 
			draw.draw(createFillColorProperty());
	}
	
	private DrawCommand resetFlags(){
		return new PaintCommand(this, PaintCommand.RenderTargetKind.BASE_COLOR, lineColor);
	}

	private DrawCommand createFillColorProperty() {
		return new PaintCommand(this, PaintCommand.RenderTargetKind.FILL_COLOR, fillColor);
	}

	void refreshLineWidth() {
		setFlags(FLAG_MATERIAL);
	}
	void refreshLineColor() {
		setFlags(FLAG_MATERIAL);	}
	void refreshFillColor() {
		setFlags(FLAG_MATERIAL);
	}

	@Override
	public Presentable getPresentable() { 
		Presentable main = super.getPresentable();
		return main != null ? main : contextPresentable;
	}

	@Override
	@MireMexInternalAPI
	public void setContextReference_xjal(Presentable contextPresentable) {
		this.contextPresentable = contextPresentable;
	}


	@Override
	protected void addSVGAttributes(java.util.List<String> names, java.util.List<String> values, boolean publicOnly) {
		super.addSVGAttributes(names, values, publicOnly);
		// For a texture paint, getLineColor and getFillColor return null, so the value written
		// here is null.
		addSVGAttribute(names, values, "line-color", getLineColor());
		addSVGAttribute(names, values, "fill-color", getFillColor());
		addSVGAttribute(names, values, "line-width", (double) lineWidth);
	}
}
