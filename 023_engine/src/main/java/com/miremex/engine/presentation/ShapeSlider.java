/*
 * Wraps a Swing JSlider as a panel control that edits a double or int value between min and max.
 * For TYPE_DOUBLE the JSlider runs over integers 0..n, and setValue and getValue map linearly
 * between that position and the range, rounding reads to digits decimal places; for TYPE_INT the
 * JSlider bounds are the range itself. setRange derives n and digits from the range width and the
 * decimals of its ends. stateChanged calls notifyValueChanged once the user stops adjusting,
 * applyChange caches the reading in value, and action forwards that value to the presentable.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.presentation.WindowUtils;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * A concrete implementation of {@link ShapeControl} that represents a slider.
  */
public class ShapeSlider extends ShapeControl implements ChangeListener {

  private static final long serialVersionUID = 9158151635131743046L;
  private final JSlider slider = new JSlider();

  @MireMexInternalAPI
  public double value;

  private final ValueType valueType;
  private double min;
  private double max;
  /**
   * For TYPE_DOUBLE, n is the JSlider's integer maximum and digits the places getValue rounds to;
   * setRange replaces the starting values 100 and 2.
   */
  private int n, digits;

  /**
   * @deprecated Use {@link #ShapeSlider(Presentable, boolean, double, double, double, double, Color, boolean, double, double, ValueType)}
   */
  @Deprecated
  public ShapeSlider(Presentable owner, boolean clickable, int x, int y, int width, int height,
      Color color, final boolean vertical, final double min, final double max) {
    this(owner, clickable, x, y, width, height, color, vertical, min, max, ShapeControl.TYPE_DOUBLE);
  }

  /**
   * @deprecated Use {@link #ShapeSlider(Presentable, boolean, double, double, double, double, Color, boolean, double, double, ValueType)}
   */
  @Deprecated
  public ShapeSlider(Presentable owner, boolean clickable, int x, int y, int width, int height,
      Color color, final boolean vertical, final double min, final double max,
      final ValueType valueType) {
    this(owner, clickable, (double) x, (double) y, (double) width, (double) height, color,
        vertical, min, max, valueType);
  }

  public ShapeSlider(Presentable owner, boolean clickable, double x, double y, double width, double height,
      Color color, final boolean vertical, final double min, final double max,
      final ValueType valueType) {
    this(owner, clickable, x, y, width, height, color, true, vertical, min, max, valueType);
  }

  public ShapeSlider(Presentable owner, boolean clickable, double x, double y, double width, double height,
      Color color, boolean visible, final boolean vertical, final double min, final double max,
      final ValueType valueType) {
    super(owner, clickable, x, y, width, height);

    if (EngineUtils.getVendorCode() == EngineUtils.vendorCodeC) {
      slider.setUI(new BasicSliderUI(slider));
    }

    n = 100;
    digits = 2;
    this.valueType = validateValueType(valueType);
    applyBackground(slider, color);
    if (valueType == ShapeControl.TYPE_DOUBLE) {
      // For doubles the integer scale starts at 0, and setRange then sets its maximum to n.
      slider.setMinimum(0);
    }
    slider.setOrientation(vertical ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
    // Runs before this listener is added, so the range setup does not reach stateChanged; the
    // first call always proceeds because the fields start at 0 and a valid range cannot be 0..0.
    setRange(min, max);
    WindowUtils.applySliderWorkaround(slider);
    setEnabled(visible);
    slider.addChangeListener(this);
  }

  private static ValueType validateValueType(ValueType valueType) {
    if (valueType != TYPE_DOUBLE && valueType != TYPE_INT) {
      throw new IllegalArgumentException(String.format(UiMessages.unsupportedValueType,
          valueType, "TYPE_DOUBLE, TYPE_INT"));
    }
    return valueType;
  }

  @Override
  @MireMexInternalCodegenAPI
  public void action() {
    this.presentable.executeShapeControlAction(controlIndex, controlSubIndex, value);
  }

  @Override
  public JComponent getJComponent() {
    return slider;
  }

  @Override
  public void setValueToDefault() {
    double d = Utilities.limit(min,
        this.presentable.getShapeControlDefaultValueDouble(controlIndex, controlSubIndex), max);
    setValue(d);
  }

  public void setValue(double value) {
    setValue(value, false);
  }

  /**
   * Sets value of slider.
   * <p>
   * If <code>notify</code> argument is set <code>true</code>, the value change is notified.
   * </p>
   *
   * @param value  the value.
   * @param notify whether to notify about the change.
   */
  public void setValue(double value, boolean notify) {
    // The JSlider fires its change event synchronously inside slider.setValue, so stateChanged
    // runs while these flags are set; both are cleared afterwards.
    silent = !notify;
    immediate = true;
    if (valueType == TYPE_DOUBLE) {
      // Maps the value to a position: with min 0, max 10 and n 1000, 3.14159 gives 314.159, which
      // rounds to 314.
      slider.setValue(Utilities.roundToInt((value - min) / (max - min) * n));
    } else {
      slider.setValue(Utilities.roundToInt(value));
    }
    immediate = false;
    silent = false;
  }

  public double getValue() {
    double val;
    if (valueType == TYPE_DOUBLE) {
      // Converts back and rounds to digits places: position 314 of 1000 on 0..10 reads 3.14; the
      // clamp catches rounding that lands outside the range.
      val = Math.round((min + (max - min) * slider.getValue() / n) * Math.pow(10, digits)) / Math.pow(10,
          digits);
      if (val < min) {
        val = min;
      } else if (val > max) {
        val = max;
      }
    } else {
      val = slider.getValue();
    }
    return val;
  }

  public int getIntValue() {
    return (int) getValue();
  }

  public void setRange(double min, double max) {
    setRange(min, max, false);
  }

  /**
   * Sets range of the slider.
   *
   * @param min    left (or upper) border of slider.
   * @param max    right (or bottom) border of slider.
   * @param notify whether to notify about the change
   */
  public void setRange(double min, double max, boolean notify) {
    if (valueType == TYPE_INT) {
      // Integer sliders shrink to the whole numbers inside the range, so 0.5..9.7 becomes 1..9.
      min = Math.ceil(min);
      max = Math.floor(max);
    }
    // A 0..0 range becomes 0..100, and any range with min not below max throws; an unchanged range
    // then returns without touching the slider.
    if (min == 0 && max == 0) {
      max = 100;
    }
    if (min >= max) {
      throw new RuntimeException(String.format(UiMessages.invalidRange, min, max));
    }
    if (min == this.min && max == this.max) {
      return;
    }
    this.min = min;
    this.max = max;
    silent = !notify;
    immediate = true;
    if (valueType == TYPE_DOUBLE) {
      double diff = max - min;
      // Aims at about three significant digits across the width and takes more if an end has more
      // decimals: 0..10 gives 2 - 1 = 1, and 0.25..10 raises it to 2, so n = 1000; since
      // decimalPlaces is negative for whole numbers, 0..1000 gives digits -1 and n = 100, reading
      // in steps of 10.
      int digits = 2 - (int) (Math.log(diff) / Math.log(10));
      digits = Math.max(Math.max(decimalPlaces(min), decimalPlaces(max)), digits);
      this.digits = digits;
      // A width too large for int makes the cast saturate at Integer.MAX_VALUE, so each pass drops
      // one decimal until n fits.
      while (true) {
        n = (int) (diff * Math.pow(10, this.digits));
        if (n != Integer.MAX_VALUE) {
          break;
        }
        this.digits--;
      }
      // The slider position is not recomputed here, so getValue maps the old position, limited by
      // the JSlider to n, onto the new range.
      slider.setMaximum(n);
    } else {
      slider.setMinimum((int) min);
      slider.setMaximum((int) max);
    }
    immediate = false;
    silent = false;
  }

  public double getMin() {
    return min;
  }

  public double getMax() {
    return max;
  }

  @MireMexInternalAPI
  ShapeSlider(Presentable owner, int controlIndex, int controlSubIndex) {
    super(owner, controlIndex, controlSubIndex);

    if (EngineUtils.getVendorCode() == EngineUtils.vendorCodeC) {
      slider.setUI(new BasicSliderUI(slider));
    }

    n = 100;
    digits = 2;
    this.valueType = validateValueType(owner.getShapeControlValueType(controlIndex, controlSubIndex));
    applyBackground(slider, owner.getShapeFillColor(controlIndex, controlSubIndex));
    applyForeground(slider, owner.getShapeLineColor(controlIndex, controlSubIndex));
    if (valueType == ShapeControl.TYPE_DOUBLE) {
      slider.setMinimum(0);
    }
    slider.setOrientation(
        owner.isShapeControlVertical(controlIndex, controlSubIndex)
            ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
    setRange(owner.getShapeControlMinimum(controlIndex, controlSubIndex),
        owner.getShapeControlMaximum(controlIndex, controlSubIndex));
    WindowUtils.applySliderWorkaround(slider);
    // The default is applied before the listener is added, so this setup does not reach
    // stateChanged.
    setValueToDefault();
    slider.addChangeListener(this);
  }

  @Override
  void applyChange() {
    // Caches the reading before the superclass continues, so action forwards the value current at
    // the time of the change.
    this.value = getValue();
    super.applyChange();
  }

  @Override
  @MireMexInternalAPI
  public void update() {
    setRange(presentable.getShapeControlMinimum(controlIndex, controlSubIndex),
        presentable.getShapeControlMaximum(controlIndex, controlSubIndex), false);
  }

  private int decimalPlaces(double value) {
    // For whole numbers this returns minus the count of trailing zeros: 100 gives -2, 7 gives 0,
    // and 0 runs to the -20 bound. Otherwise it counts fraction digits until value times 10^k is
    // whole, so 0.25 gives 2, up to at most 20.
    boolean isInteger = value == (int) value;
    int decimalPlaces = 0;
    if (isInteger) {
      while (--decimalPlaces >= -20) {
        double m = value * Math.pow(10, decimalPlaces);
        if (m != (int) m) {
          break;
        }
      }
      return decimalPlaces + 1;
    } else {
      double m;
      do {
        m = value * Math.pow(10, decimalPlaces);
      } while (++decimalPlaces <= 20 && (m != (int) m));
      return decimalPlaces - 1;
    }
  }

  /**
   * Implementation of interface ChangeListener.
   */
  @Override
  @MireMexInternalAPI
  public void stateChanged(ChangeEvent e) {
    // getValueIsAdjusting is true while the user drags, so notifyValueChanged runs only once the
    // drag ends or for changes made without dragging.
    if (slider.getValueIsAdjusting()) {
      return;
    }

    notifyValueChanged();
  }
}
