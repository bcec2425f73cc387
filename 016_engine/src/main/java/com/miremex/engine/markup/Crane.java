package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.presentation.PresentationProperties;
import com.miremex.engine.markup.material_handling.IMaterialFallible;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.List;

/**
 * Crane is a base class that represents a crane and provides general functionality
 * that is common to different types of cranes.
 */
public abstract class Crane<T extends Agent> 
	extends AbstractLevelMarkup
	implements IMaterialFallible
{
	private static final long serialVersionUID = 5859330337523215561L;

	/**
	 * Z is stored relative to the level. The outside level offset is added only when z is sent to
	 * the presentation.
	 */
	private double x;
	private double y;
	private double z;

	protected Crane()
	{
	}

	protected Crane(Agent owner, ShapeDrawMode animationPriority, boolean createDefaultAnimation)
	{
		super(owner, animationPriority, createDefaultAnimation);
	}

	/**
	 * Notify the crane that its state has changed and its presentation needs to be updated.
	 * @category Advanced
	 */
	@MireMexInternalAPI
	public void notifyDirtyState() 
	{
		// Marks only the state flag, so position and z are not resent.
		markDirty(PresentationProperties.DIRTY_STATE);
	}

	/**
	 * Returns X coordinate of the crane
	 */
	public double getX() 
	{
		return x;
	}

	/**
	 * Returns Y coordinate of the crane
	 */
	public double getY() 
	{
		return y;
	}

	/**
	 * Returns the initial hook point of the crane.
	 *
	 * @return the initial hook point of the crane
	 */
	public abstract Point getInitialHookPoint();

	/**
	 * Returns the initial hook point of the crane.
	 *
	 * @param units the required distance units of the returned point
	 * @return the initial hook point of the crane
	 */
	public abstract Point getInitialHookPoint(LengthUnits units);

	/**
	 * Returns Z coordinate of the crane
	 */
	public double getZ() 
	{
		return z;
	}

	/**
	 * Returns 3D coordinate of the crane
	 */
	public Point getXYZ() {
		// Returns a new Point on every call, so changing it does not move the crane.
		return new Point(x,y,z);
	}

	/**
	 * Moves crane to position with X coordinate equal to await and repaints the object.
	 * @param await the x coordinate
	 */
	public void setX(double await) 
	{
		// An exact comparison skips marking unchanged values dirty. NaN never equals itself, so
		// setting NaN always marks the position dirty.
		if (await==x) 
		{
			return;
		}
		x = await;
		markDirty(PresentationProperties.DIRTY_POSITION);
	}

	/**
	 * Moves the crane to position with Y coordinate equal to await and repaints the object.
	 * @param await the y coordinate
	 */
	public void setY(double await) 
	{
		if (await==y) 
		{
			return;
		}
		y = await;
		markDirty(PresentationProperties.DIRTY_POSITION);
	}

	/**
	 * Moves the crane to position with Z coordinate equal to await and repaints the object.
	 * @param await the z coordinate
	 */
	public void setZ(double await) 
	{
		if (z == await)
			return;

		z = await;
		// Z has its own dirty flag, separate from x and y, so a height change alone does not
		// resend the position.
		markDirty(PresentationProperties.DIRTY_Z);
	}

	/**
	 * Moves crane to position {@code xyz} and repaints the object.
	 */
	public void setXYZ(Point xyz) 
	{
		// Each axis is compared separately, so only the flags for changed axes are raised. xyz
		// must not be null.
		setX(xyz.getX());
		setY(xyz.getY());
		setZ(xyz.getZ());
	}

	/**
	 * Disables the crane.
	 * <p/>
	 * @category Intervention
	 */
	@Override
	abstract public void fail();

	/** 
	 * Returns the crane back to normal operation.
	 * <p/>
	 * @category Intervention
	 */
	@Override
	abstract public void repair();

	/**
	 * Executed on the crane failure.
	 * <p/>
	 * @category Intervention
	 */
	@Override
	abstract public void onFailed();

	/**
	 * Executed on repairing a crane.
	 * <p/>
	 * @category Intervention
	 */
	@Override
	abstract public void onRepaired();

	/**
	 * Returns if the crane is malfunctioning at the moment.
	 * <p/>
	 * @category Intervention
	 */
	@Override
	abstract public boolean isFailed();

	/**
	 * Returns the crane rotation angle. By default returns 0.
	 */
	protected double getRotation() {
		// Sent as the rotation together with the position, and only when DIRTY_POSITION is set.
		return 0;
	}

	/**
	 * Returns true if crane is ready to load or unload a target.
	 */
	abstract public boolean isReady();

	/**
	 * Returns utilization metrics value.
	 * @category Statistics
	 */
	abstract public double getUtilization();

	/*
	 * Resets statistics
	 * @category Statistics
	 */
	abstract public void resetStats();

	/**
	 * Callback that is executed when a target is loaded by the crane.
	 * @param agent target which is just loaded to crane's hook.
	 */
	abstract public void onLoading(T agent);

	/**
	 * Callback that is executed when a target is unloaded by the crane.
	 * @param agent target which is just unloaded from crane's hook.
	 */
	abstract public void onUnloading(T agent);

	/**
	 * Returns the position of the crane's hook in absolute coordinate system.
	 */
	abstract public Position getAbsoluteHookPosition();

	/**
	 * Returns the crane height
	 */
	abstract public double getCraneHeight();

	/**
	 * Returns the crane height in the specified units
	 * @param units the units for the resulting value
	 */
	abstract public double getCraneHeight(LengthUnits units);

	/**
	 * Returns statistics start time. For internal use only.
	 */
	@MireMexInternalAPI
	abstract public double getStatisticsStartTime();

	@Override
	protected void collectPresentationProperties(List<String> names, List<String> values)
	{
		super.collectPresentationProperties(names, values);

		// Position and rotation are sent together. A subclass whose rotation changes must raise
		// DIRTY_POSITION for the new rotation to show.
		if (isDirty(PresentationProperties.DIRTY_POSITION))
			PresentationProperties.addPosition(names, values, getX(), getY(), getRotation());
		// Sent as the outside level z plus the crane z. For example, a level at 10 and z 2 give a
		// 3d-z of 12.
		if (isDirty(PresentationProperties.DIRTY_Z))
			PresentationProperties.addProperty(names, values, "3d-z", getOutsideLevelZ()+getZ());
	}
}
