package com.miremex.engine.presentation;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.OwnerRestorer;
import com.miremex.engine.internal.UiMessages;

import java.io.Serializable;

/**
 * A named view with predefined characteristics, which can be used for navigation within
 * presentation.
 * <p>
 * A view area is applied to the presentation panel of its owner by {@link #navigateTo()}.
 */
public final class ViewArea implements OwnerRestorer, Serializable {

  /**
   * Serialized view areas carry this value. Changing it makes previously saved data unreadable.
   */
  private static final long serialVersionUID = -5423071780574563664L;

  /**
   * The owner is not written with the object. It stays null after deserialization until
   * restoreOwner supplies it, and navigateTo dereferences it.
   */
  @MireMexCustomSerialization
  transient Presentable owner;

  String title;

  double x;
  double y;

  /**
   * This value causes the corresponding coordinates of {@link #getX} and {@link #getY} values be
   * interpreted as coordinates of a panel area center.
   */
  public static final Alignment CENTER = Alignment.CENTER;
  /**
   * This value causes the corresponding coordinates of {@link #getX} and {@link #getY} values be
   * interpreted as coordinates of a panel area top left corner.
   */
  public static final Alignment TOP_LEFT = Alignment.TOP_LEFT;
  /**
   * This value causes the corresponding coordinates of {@link #getX} and {@link #getY} values be
   * interpreted as coordinates of a panel area top right corner.
   */
  public static final Alignment TOP_RIGHT = Alignment.TOP_RIGHT;
  /**
   * This value causes the corresponding coordinates of {@link #getX} and {@link #getY} values be
   * interpreted as coordinates of a panel area bottom left corner.
   */
  public static final Alignment BOTTOM_LEFT = Alignment.BOTTOM_LEFT;
  /**
   * This value causes the corresponding coordinates of {@link #getX} and {@link #getY} values be
   * interpreted as coordinates of a panel area bottom right corner.
   */
  public static final Alignment BOTTOM_RIGHT = Alignment.BOTTOM_RIGHT;

  /**
   * Which part of a field of view does coordinates of {@link #getX} and {@link #getY} correspond
   * to.
   */
  public enum Alignment {
    CENTER, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
  }
  /**
   * The setter rejects null, so after construction this always holds one of the five constants.
   */
  Alignment alignTo;

  /**
   * This value causes that panel zoom mode shall remain the same after applying a view area.
   */
  public static final Scaling NONE = Scaling.NONE;
  /**
   * This value causes that panel zoom mode shall be set to a specified zoom factor after applying a
   * view area.
   * @see #zoom
   */
  public static final Scaling SPECIFIED_ZOOM = Scaling.SPECIFIED_ZOOM;
  /**
   * This value causes that panel zoom mode shall be set to 'Zoom to fit' after applying a view
   * area.
   */
  public static final Scaling ZOOM_TO_FIT = Scaling.ZOOM_TO_FIT;
  /**
   * This value causes that panel zoom mode shall be set to 'Zoom to width' after applying a view
   * area.
   */
  public static final Scaling ZOOM_TO_WIDTH = Scaling.ZOOM_TO_WIDTH;
  /**
   * This value causes that panel zoom mode shall be set to 'Zoom to height' after applying a view
   * area.
   */
  public static final Scaling ZOOM_TO_HEIGHT = Scaling.ZOOM_TO_HEIGHT;
  /**
   * This value causes that panel zoom mode shall be set to 'Shrink to fit' after applying a view
   * area.
   */
  public static final Scaling SHRINK_TO_FIT = Scaling.SHRINK_TO_FIT;
  /**
   * This value causes that panel zoom mode shall be set to 'Shrink to width' after applying a view
   * area.
   */
  public static final Scaling SHRINK_TO_WIDTH = Scaling.SHRINK_TO_WIDTH;
  /**
   * This value causes that panel zoom mode shall be set to 'Shrink to height' after applying a view
   * area.
   */
  public static final Scaling SHRINK_TO_HEIGHT = Scaling.SHRINK_TO_HEIGHT;

  /**
   * Which zoom mode shall be applied after applying a view area.
   */
  public enum Scaling {
    NONE, SPECIFIED_ZOOM, ZOOM_TO_FIT, ZOOM_TO_WIDTH, ZOOM_TO_HEIGHT, SHRINK_TO_FIT, SHRINK_TO_WIDTH, SHRINK_TO_HEIGHT
  }
  /**
   * The setter rejects null, so after construction this is never null.
   */
  Scaling scaling;

  double zoom;

  double width;

  double height;

  /**
   * Constructs a view area.
   * <p>
   * The view area will be placed at (0, 0) and aligned to the top left corner of the panel,
   * {@link #getZoom} will be set to 1, {@link #getWidth} and {@link #getHeight} to 100.
   * @see #ViewArea(Presentable, String, double, double, Alignment, Scaling, double, double, double)
   *
   * @param owner object that owns the view area
   * @param title view area title, obtained by {@link #getTitle}
   */
  public ViewArea(Presentable owner, String title) {
    // The defaults are the top-left origin, no zoom change, zoom 1 and a 100 by 100 area. All of
    // them pass the setter checks.
    this(owner, title, 0, 0, TOP_LEFT, NONE, 1, 100, 100);
  }

  /**
   * Constructs a view area showing the given rectangle, its top left corner at (x, y), zoomed to
   * fit the panel.
   *
   * @param owner object that owns the view area
   * @param title view area title, obtained by {@link #getTitle}
   */
  public ViewArea(Presentable owner, String title, double x, double y, double width, double height) {
    this(owner, title, x, y, TOP_LEFT, ZOOM_TO_FIT, 1, width, height);
  }

  /**
   * Constructs a view area.
   * <p>
   * {@link #getZoom} will be set to 1, {@link #getWidth} and {@link #getHeight} to 100.
   * @see #ViewArea(Presentable, String, double, double, Alignment, Scaling, double, double, double)
   *
   * @param owner object that owns the view area
   * @param title view area title, obtained by {@link #getTitle}
   * @param x value for {@link #getX}
   * @param y value for {@link #getY}
   * @param alignTo value for {@link #getAlignTo}
   */
  public ViewArea(Presentable owner, String title, double x, double y, Alignment alignTo) {
    this(owner, title, x, y, alignTo, NONE, 1, 100, 100);
  }

  /**
   * Constructs a view area.
   *
   * @param owner object that owns the view area
   * @param title view area title, obtained by {@link #getTitle}
   * @param x value for {@link #getX}
   * @param y value for {@link #getY}
   * @param alignTo value for {@link #getAlignTo}
   * @param scaling value for {@link #getScaling}
   * @param zoom value for {@link #getZoom}
   * @param width value for {@link #getWidth}
   * @param height value for {@link #getHeight}
   */
  public ViewArea(Presentable owner, String title, double x, double y, Alignment alignTo, Scaling scaling,
          double zoom, double width, double height) {
    this.owner = owner;
    this.title = title;
    this.x = x;
    this.y = y;
    // Setters are used here so the constructor enforces the same rules as later changes. Title, x
    // and y are stored unchecked.
    this.setAlignTo(alignTo);
    this.setScaling(scaling);
    this.setZoom(zoom);
    this.setWidth(width);
    this.setHeight(height);
  }

  /**
   * Title of this view area.
   * @return the title
   */
  public String getTitle() {
    return title;
  }

  /**
   * Sets the title of this view area.
   * @param title the title to set
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * An x coordinate of the visible panel area after applying a view area.
   * <p>
   * Which part of a field of view corresponds to this x coordinate is specified by {@link
   * #getAlignTo}.
   * @return the x coordinate
   */
  public double getX() {
    return x;
  }

  /**
   * Sets the x coordinate.
   * @param x the x coordinate to set
   */
  public void setX(double x) {
    this.x = x;
  }

  /**
   * A y coordinate of the visible panel area after applying a view area.
   * <p>
   * Which part of a field of view corresponds to this y coordinate is specified by {@link
   * #getAlignTo}.
   * @return the y coordinate
   */
  public double getY() {
    return y;
  }

  /**
   * Sets the y coordinate.
   * @param y the y coordinate to set
   */
  public void setY(double y) {
    this.y = y;
  }

  /**
   * The relation between coordinates of {@link #getX} and {@link #getY} and panel area bounds.
   * @return the alignment
   */
  public Alignment getAlignTo() {
    return alignTo;
  }

  /**
   * Sets the alignment for this view area.
   * @param alignTo the alignment to set
   */
  public void setAlignTo(Alignment alignTo) {
    if (alignTo == null) {
      // The rejected value is formatted into the message along with the list of valid names. That
      // list must be kept in step with the Alignment enum.
      throw new IllegalArgumentException(String.format(UiMessages.invalidAlignTo,
        alignTo, "CENTER, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT"));
    }
    this.alignTo = alignTo;
  }

  /**
   * A panel setting that defines how panel scale field shall be set after applying a view area.
   * @return the scaling
   */
  public Scaling getScaling() {
    return scaling;
  }

  /**
   * Sets the scaling for this view area.
   * @param scaling the scaling to set
   */
  public void setScaling(Scaling scaling) {
    if (scaling == null) {
      // The list of names in the message must be kept in step with the Scaling enum.
      throw new IllegalArgumentException(String.format(UiMessages.invalidScaling, scaling,
        "NONE, SPECIFIED_ZOOM, ZOOM_TO_FIT, ZOOM_TO_WIDTH, ZOOM_TO_HEIGHT, SHRINK_TO_FIT, SHRINK_TO_WIDTH, SHRINK_TO_HEIGHT"));
    }
    this.scaling = scaling;
  }

  /**
   * The zoom that will be applied after {@link #navigateTo} if {@link #getScaling} is set to
   * {@link Scaling#SPECIFIED_ZOOM}.
   * <p>
   * Valid values are greater than 0 and finite.
   * @return the zoom
   */
  public double getZoom() {
    return zoom;
  }

  /**
   * Sets the zoom.
   * @param zoom the zoom to set
   */
  public void setZoom(double zoom) {
    // The negated form also rejects NaN, because every comparison with NaN is false. Zero,
    // negative values, NaN and positive infinity all throw.
    if (!(zoom > 0 && zoom < Double.POSITIVE_INFINITY)) {
      throw new IllegalArgumentException(String.format(UiMessages.invalidZoom, zoom));
    }
    this.zoom = zoom;
  }

  /**
   * Width of a selected area.
   * @return the width
   */
  public double getWidth() {
    return width;
  }

  /**
   * Sets the width.
   * @param width the width of selected area to set
   */
  public void setWidth(double width) {
    // The negated form rejects zero, negative values and NaN. Unlike zoom, positive infinity is
    // accepted.
    if (!(width > 0)) {
      throw new IllegalArgumentException(String.format(UiMessages.invalidWidth, width));
    }
    this.width = width;
  }

  /**
   * Height of a selected area.
   * @return the height
   */
  public double getHeight() {
    return height;
  }

  /**
   * Sets the height.
   * @param height the height of selected area to set
   */
  public void setHeight(double height) {
    // The same rule as for width applies: zero, negative values and NaN throw, and positive
    // infinity passes.
    if (!(height > 0)) {
      throw new IllegalArgumentException(String.format(UiMessages.invalidHeight, height));
    }
    this.height = height;
  }

  @Override
  @Deprecated
  @MireMexInternalCodegenAPI
  public void restoreOwner(Object restoredOwner) {
    // Any other type is ignored and leaves the current owner unchanged. A null argument also takes
    // this path.
    if (restoredOwner instanceof Presentable) {
      owner = (Presentable) restoredOwner;
    }
  }

  /**
   * Redirects the presentation panel of the owner to the location saved in this view area.
   * Does nothing if the owner has no presentation.
   */
  public void navigateTo() {
    // With no presentation, the call is silently skipped and nothing is navigated.
    if (owner.getPresentation() != null) {
      owner.getPresentation().getPanel().navigateTo(this);
    }
  }

  public Presentable getOwner() {
    return owner;
  }
}
