package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * Abstraction of an element laying on a conveyor.
 *
 * @param <T> a data type of agents that can reside on this conveyor
 */
public abstract class ConveyorPathPart<T extends Agent>
  extends ConveyorMarkupElement<T> {
  private static final long serialVersionUID = -5890459693050866058L;

  @MireMexCustomSerialization
  protected transient ConveyorPath<? extends T> conveyor;
  /**
   * Pixel offset from the conveyor start; ConveyorPath sorts its parts by this value.
   */
  protected double offset;

  protected ConveyorPathPart(ConveyorPath<? extends T> conveyor,
                             ShapeDrawMode shapeDrawMode, boolean is3Dimentional, double offset ) {
    // The space is read from the conveyor, so a conveyor must be passed to this constructor.
    super(conveyor.space, shapeDrawMode, is3Dimentional);
    this.conveyor = conveyor;
    this.offset = offset;
  }

  private void validate() {
    if (conveyor == null) {
      // Reported at freeze time, so a part can be built first and attached to a conveyor later.
      error("Error while creating conveyor part: \u0421onveyor cannot be null.");
    }

    // Offsets are in pixels from the conveyor start; only negatives are rejected, and no check
    // against the conveyor length is made here.
    if (offset < 0) {
      error("Error while creating conveyor part: Offset cannot be negative.");
    }
  }

  @Override
  void freeze() {
    super.freeze();
    validate();
  }

  /**
   * Returns the conveyor that this markup is part of.
   */
  public ConveyorPath<? extends T> getConveyor() {
    return conveyor;
  }

  /**
   * Sets the conveyor this markup element is related to.
   *
   * @param conveyor the conveyor the element will belong to
   */
  public void setConveyor(ConveyorPath<? extends T> conveyor) {
    requireNotInitialized();
    this.conveyor = conveyor;
    // The part adopts the conveyor's space; passing null keeps the previous space.
    if (conveyor != null) space = conveyor.space;
  }

  /**
   * Returns the offset from the beginning of the conveyor.
   *
   * @see #getOffset(LengthUnits)
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public double getOffset() {
    return offset;
  }

  /**
   * Returns the offset from the beginning of the conveyor in the specified length units.
   *
   * @see #getOffset()
   */
  public double getOffset(LengthUnits unit) {
    return space.toLengthUnits(offset, unit);
  }

  /**
   * Sets the offset from the beginning of the conveyor.
   *
   * @param offset new offset value in pixels along the conveyor
   * @see #setOffset(double, LengthUnits)
   */
  public void setOffset(double offset) {
    requireNotInitialized();
    // The value is not validated until freeze.
    this.offset = offset;
  }

  /**
   * Sets the offset from the beginning of the conveyor.
   *
   * @param offset     new offset value along the conveyor
   * @param lengthUnit units of offset
   * @see #setOffset(double)
   */
  public void setOffset(double offset, LengthUnits lengthUnit) {
    // Converted with this part's space, which follows the conveyor's space.
    setOffset(space.toPixels(offset, lengthUnit));
  }
}
