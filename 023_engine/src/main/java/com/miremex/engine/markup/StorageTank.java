/*
 * Models a fluid storage tank placed at x, y, z with a diameter and height. In 2D, drawing is
 * handed to LineArrowGeometry.drawTank, and nothing is drawn when the tank is disabled or its
 * diameter is zero or less. For rendering, three commands are added after the parent's: a gradient
 * built from the data source's batch colors and sizes against its capacity, a base color, and a
 * flag reset. updateDynamicProperties hashes the batch sizes on each call and marks the layer
 * dirty only when that hash changes. Only the diameter and height setters mark the layer dirty.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.LinearGradientCommand;
import com.miremex.engine.internal.drawing.RotationCommand;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class StorageTank extends AbstractFluidMarkup<StorageTankDataSource> {
	private static final long serialVersionUID = 1L;
	private double x;
	private double y;
	private double z;
	private double diameter = 100;
	private double height = 100;
	/**
	 * Hash of the batch sizes seen on the last update; because it starts at 0, the first nonzero
	 * hash marks the layer dirty.
	 */
	private int batchHash = 0;

	public StorageTank() {
		super();
		this.paint = UtilitiesColor.markupDefaultStorageTank;
	}

	public StorageTank(Agent owner, ShapeDrawMode drawOptions, boolean hasCollision, double x, double y, double z,
			double size, double height, Paint paint) {
		super(owner, drawOptions, hasCollision, paint);
		this.x = x;
		this.y = y;
		this.z = z;
		this.diameter = size;
		this.height = height;
		initialize();
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		checkNotFrozen();
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		checkNotFrozen();
		this.y = y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		checkNotFrozen();
		this.z = z;
	}

	public double getDiameter() {
		return diameter;
	}

	public void setDiameter(double diameter) {
		checkNotFrozen();
		this.diameter = diameter;
		markDirty(FLAG_LAYER);
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		checkNotFrozen();
		this.height = height;
		markDirty(FLAG_LAYER);
	}



	@Override
	public boolean contains(double dx, double dy) {
		// Point hit tests on a tank always return false.
		return false;
	}

	@Override
	public void draw(Panel parentPanel, Graphics2D g2, AffineTransform at, boolean isHighlighted) {
		if (!checkEnabled(isHighlighted) || diameter <= 0) {
			return;
		}
		LineArrowGeometry.drawTank(parentPanel, g2, at, this, paint);
	}

	@Override
	protected final int getElementCount() {
		// This count must match the number of slots that createElements fills after the parent's
		// elements.
		return super.getElementCount() + 3;
	}

	@Override
	protected final DrawCommand[] createElements() {
		DrawCommand[] elements = super.createElements();
		// Filling starts right after the parent's elements; for example, if the parent has 4, this
		// fills slots 4, 5 and 6.
		int offset = super.getElementCount();
		elements[offset++] = createTrackPaint();
		elements[offset++] = createBaseColor();
		elements[offset] = resetFlags();
		return elements;
	}

	@Override
	RotationCommand createTransformElement() {
		return new RotationCommand(this, x, y, z, 1, 1, 1, 0);
	}

	@Override
	protected DrawCommand createTrackPaint() {
		// Without a data source, the gradient gets empty lists and zero capacity.
		List<Color> paints = Collections.emptyList();
		List<Float> ratios = Collections.emptyList();
		double capacity = 0;
		if (dataSource != null) {
			int count = dataSource.numberOfBatches();
			paints = new ArrayList<>(count);
			ratios = new ArrayList<>(count);
			capacity = dataSource.getCapacity();
			for (int i = 0; i < count; i++) {
				paints.add(dataSource.getBatchColor(i));
				// Raw batch sizes go in as float ratios; the gradient receives the capacity
				// separately rather than having the sizes normalized here.
				ratios.add((float) dataSource.getBatchSize(i));
			}
		}
		return new LinearGradientCommand(this, 1, height, this.paint, null, paints, ratios, capacity);
	}

	@Override
	@MireMexCustomProposalPriority(-2)
	public void updateDynamicProperties(boolean isAnimated) {
		if (dataSource == null) {
			return;
		}
		Object[] batchSizes = new Object[dataSource.numberOfBatches()];
		for (int i = 0; i < batchSizes.length; i++) {
			batchSizes[i] = dataSource.getBatchSize(i);
		}
		// Sizes are boxed, so a batch list of 10.0 and 5.0 keeps the same hash until a size or the
		// batch count changes.
		int newBatchHash = Objects.hash(batchSizes);
		if (batchHash != newBatchHash) {
			batchHash = newBatchHash;
			this.markDirty(FLAG_LAYER);
		}
	}

}
