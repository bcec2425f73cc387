package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.PaintCommand;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;

/**
 * Base of the fluid markups (pipes, storage tanks, bulk conveyor belts): a markup shape drawn with
 * a paint, whose contents (the batches of fluid or bulk material) come from its data source.
 *
 * @param <DS> the type of the data source
 */
public abstract class AbstractFluidMarkup<DS> extends MarkupShape3D {

	private static final long serialVersionUID = -2815320488211316713L;

	/**
	 * The paint of the markup (its line or body).
	 */
	protected Paint paint;

	/**
	 * The source of the contents shown, or null while nothing is connected.
	 */
	protected DS dataSource;

	public AbstractFluidMarkup() {
	}

	public AbstractFluidMarkup(Agent owner, ShapeDrawMode drawMode, boolean clickable, Paint paint) {
		super(owner, drawMode, clickable);
		this.paint = paint;
	}

	/**
	 * A fluid markup stands alone: it has no aggregator.
	 */
	@Override
	protected AbstractMarkupAggregator<?> getAggregator() {
		return null;
	}

	/**
	 * The command that paints the contents (the batches from the data source) along the markup.
	 */
	protected abstract DrawCommand createTrackPaint();

	/**
	 * The command that sets the base color of the markup: its paint.
	 */
	protected DrawCommand createBaseColor() {
		return new PaintCommand(this, PaintCommand.RenderTargetKind.BASE_COLOR, paint);
	}

	/**
	 * The command that sets the fill color of the markup: its paint, unless a subclass has a fill
	 * of its own.
	 */
	protected DrawCommand resetFlags() {
		return new PaintCommand(this, PaintCommand.RenderTargetKind.FILL_COLOR, paint);
	}
}
