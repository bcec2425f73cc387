package com.miremex.engine.markup;

import com.miremex.engine.AgentConstants;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.presentation.RepaintFlags;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.io.Serializable;
import java.util.Objects;

/**
 * A bridge of an {@link OverheadCrane}: it travels along the crane's runway, its trolley along it,
 * and the trolley's hook hangs below the crane's top. Its initial offsets place the hook before the
 * crane's descriptor moves it: along the runway, along the bridge, and down from the top.
 */
public class OverheadCraneBridge implements Serializable {
	private static final long serialVersionUID = 4410625120357710863L;

	private OverheadCrane<?> crane;
	private Level level;
	private int index;
	private final LengthParameter initialBridgeOffset = new LengthParameter(2.5, AgentConstants.METER);
	private final LengthParameter initialTrolleyOffset = new LengthParameter(2.5, AgentConstants.METER);
	private final LengthParameter initialHookOffset = new LengthParameter(0.9, AgentConstants.METER);
	private Color bridgeColor = UtilitiesColor.goldenRod;

	/** The crane the bridge belongs to, set when the crane takes it. */
	void setCrane(OverheadCrane<?> crane) {
		this.crane = crane;
	}

	/** The level of the bridge's crane. */
	void setLevel(Level level) {
		this.level = level;
	}

	/** The place of the bridge along the runway among its crane's bridges, the first 0. */
	public int getIndex() {
		return index;
	}

	void setIndex(int index) {
		this.index = index;
	}

	/** The bridge's state, as its crane's descriptor reports it. */
	public OverheadCraneBridgeState getState() {
		return crane.getState(this);
	}

	/** Where the bridge stands now, as its crane's descriptor reports it. */
	public Position getBridgePosition() {
		return crane.getBridgePosition(this);
	}

	/** Where the bridge's trolley stands now, as its crane's descriptor reports it. */
	public Position getTrolleyPosition() {
		return crane.getTrolleyPosition(this);
	}

	/** Where the bridge's hook hangs now, as its crane's descriptor reports it. */
	public Position getHookPosition() {
		return crane.getHookPosition(this);
	}

	/** Sets the properties given as code; the generated model overrides it. */
	public void updateDynamicProperties(boolean updateComputedProperties) {
	}

	public Color getBridgeColor() {
		return bridgeColor;
	}

	/** Sets the bridge's colour; the crane sends its bridges' colours with its geometry. */
	public void setBridgeColor(Color color) {
		if (Objects.equals(color, bridgeColor)) {
			return;
		}
		bridgeColor = color;
		if (crane != null) {
			crane.markDirty(RepaintFlags.SHAPE);
		}
	}

	/** The initial offset of the bridge from the start of the runway. */
	public double getInitialBridgeOffset(LengthUnits units) {
		return initialBridgeOffset.get(crane.getSpace(), units);
	}

	public void setInitialBridgeOffset(double offset, LengthUnits units) {
		initialBridgeOffset.setValue(offset, units);
	}

	/** The initial offset of the trolley from the start of the bridge. */
	public double getInitialTrolleyOffset(LengthUnits units) {
		return initialTrolleyOffset.get(crane.getSpace(), units);
	}

	public void setInitialTrolleyOffset(double offset, LengthUnits units) {
		initialTrolleyOffset.setValue(offset, units);
	}

	/** How far the hook initially hangs below the top of the crane. */
	public double getInitialHookOffset(LengthUnits units) {
		return initialHookOffset.get(crane.getSpace(), units);
	}

	public void setInitialHookOffset(double offset, LengthUnits units) {
		initialHookOffset.setValue(offset, units);
	}

	/**
	 * The initial hook point in the crane's frame: x along the runway, y along the bridge, z its height.
	 */
	public Point getInitialHookPoint(LengthUnits units) {
		return new Point(getInitialBridgeOffset(units), getInitialTrolleyOffset(units),
				crane.getCraneHeight(units) - getInitialHookOffset(units));
	}

	/** The initial hook point in the crane's frame, in pixels. */
	public Point getInitialHookPoint() {
		Point p = getInitialHookPoint(AgentConstants.METER);
		p.x = crane.getSpace().toPixels(p.x, AgentConstants.METER);
		p.y = crane.getSpace().toPixels(p.y, AgentConstants.METER);
		p.z = crane.getSpace().toPixels(p.z, AgentConstants.METER);
		return p;
	}
}
