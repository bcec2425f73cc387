package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineVMethods;
import com.miremex.engine.internal.UiMessages;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * This shape represents a progress bar to provide feedback on progress of long-running operations.
 *
 */
public class ShapeProgressBar extends ShapeControl {

	private static final long serialVersionUID = -5011873141082970311L;
	
	/**
	 * The Swing bar always spans 0..barMaximum. setValue maps the double range minValue..maxValue
	 * onto that integer scale, and getValue maps it back.
	 */
	private JProgressBar progressBar = new JProgressBar();
	private double minValue, maxValue;

	/**
	 * Number of integer steps on the bar. setRange recomputes it as the range times 10 to the
	 * power of decimals.
	 */
	private int barMaximum = 100;	// Default maximum value of progressBar component
	
	/**
	 * Decimal places used to build barMaximum and to round the result of getValue.
	 */
	private int decimals = 2;

	
	
	/**
	 * @deprecated  use version with double x, y, width, height 
	 */
	@Deprecated
	public ShapeProgressBar(Presentable presentable, boolean visible, int x, int y, int width, int height, 
						Color color, boolean vertical, double min, double max)
	{
		this(presentable, visible, (double)x, (double)y, (double)width, (double)height, color, vertical, min, max);
	}

	/**
	 * Creates a progress bar with the given bounds, color, orientation and range.
	 */
	public ShapeProgressBar(Presentable presentable, boolean visible, double x, double y, double width, double height, 
						Color color, boolean vertical, double min, double max)
	{
		super(presentable, visible, x, y, width, height);
		applyBackground(progressBar, color);
		progressBar.setMinimum(0);
		progressBar.setOrientation(vertical ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
		setRange(min, max);
		
		// Refuse to create the control when the engine reports status 0
		if(((EngineVMethods) this.presentable.getEngine().getVMethods()).getStatus() == 0) {
			RuntimeException e = new RuntimeException(String.format(UiMessages.CONTROL_UNAVAILABLE, getClass().getSimpleName()));
			StackTraceElement[] stackTrace = e.getStackTrace();
			// Only the outermost frame of the trace is kept; an empty trace is left as it is.
			e.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length - 1]} : stackTrace);
			throw e;
		}
	}
	
	
	/** 
	 * Does nothing for a progress bar.
	 */
	@Override
	@MireMexInternalAPI
	public final void action() {}
	
	@Override
	public JComponent getJComponent() {
		return progressBar;
	}
	
	/** 
	 * Does nothing for a progress bar.
	 */
	@Override
	public final void setValueToDefault() {}
	
	/**
	 * Set the progressBar value to specified value. It will be translated to a value between 0 and maximum, 
	 * @param value some double value between min and max
	 */
	public void setValue(double value) {
		this.immediate = true;
		// Example: range 0..10 with 2 decimals gives barMaximum 1000, so value 2.5 is stored as
		// 250. Out-of-range values are not checked here; the Swing model clamps them to
		// 0..barMaximum.
		progressBar.setValue(Utilities.roundToInt((value-minValue)/(maxValue-minValue)*barMaximum));
		this.immediate = false;
	}
	
	/**
	 * Sets the string which can be displayed over the progress bar. If string is null, string will not be shown
	 */
	public void setProgressString(String string) {
		this.immediate = true;
		// With a null string, painting is switched off, so no text appears over the bar.
		progressBar.setStringPainted(string != null);
		progressBar.setString(string);
		this.immediate = false;
	}
	
	/**
	 * If the progress bar can display it's progress increasing, set mode value to true.
	 * Otherwise set mode to false to display ValueAdjustable "in progress". 
	 * @param mode - true or false
	 */
	public void setDeterminate(boolean mode) {
		// Determinate is the inverse of indeterminate, so the component is touched only when the
		// mode actually changes.
		if (mode == progressBar.isIndeterminate())
			progressBar.setIndeterminate(!mode);
	}
	
	/**
	 * Returns current value of the progress bar limited by minimum and maximum count. If value was not specified explicitly return min.
	 * @return current value between min and max
	 */
	public double getValue() {
		// Data arrives to control as 1 int with value from 0 to barMaximum, while it initially has interval from minValue to maxValue
		// There also might be double error in computation, so we should  round it 
		double value = Math.round((minValue+(maxValue-minValue)*progressBar.getValue()/barMaximum)*Math.pow(10, decimals))/Math.pow(10, decimals);
		// Example: range 0..10, barMaximum 1000 and bar value 250 give 2.5. Clamping keeps
		// rounding error from pushing the result past either bound.
		if (value < minValue) 
			value = minValue;
		else if (value > maxValue) 
			value = maxValue;
		
		return value;
	}
	
	/**
	 * Returns size of the filled part as a percentage (rounded down to integer) of the total size.
	 * @return percentage of filling value
	 */
	public int getPercent(){
		// The long literal keeps the product from overflowing int when barMaximum is near
		// Integer.MAX_VALUE. The result is truncated, so 999 of 1000 gives 99.
		return (int)(progressBar.getValue()*100L/progressBar.getMaximum());
	}
	
	/**
	 * Set minimum and maximum values of progressBar. Minimum value will be 0 in any case
	 * @param min
	 * @param max
	 */
	public void setRange(double min, double max) {
		// MireMex treats range (0,0) as (0,100)
		if (min == 0 && max == 0) max = 100;
		// The (0,0) case is already widened above, so only empty or inverted ranges reach this
		// check.
		if (min >= max) throw new RuntimeException(String.format(UiMessages.INVALID_RANGE, min, max));
		// An unchanged range keeps the current scale and bar value.
		if (min == minValue && max == maxValue) return;
		minValue = min;
		maxValue = max;
		
		/*
		 * Bar component receives bar maximum applying to it input range.
		 * To define it we should have exped minimum and maximum values of pattern along with it's decimal places amount  
		 * All values then will be multiplied on pow(10, 'decimal') for putting into progressBar component.
		 */
		
		double barRange = max - min;
		// After conversion to int quotient may become 2147483647 what leads to incorrect work of JProgressBar. Decrease amount of decimal places 
		// to avoid this effect as much as possible.
		int byExponent = 2 - (int)(Math.log(barRange) / Math.log(10));
		// Uses enough decimals to represent both bounds exactly: min 0.125 forces 3 even when the
		// range alone would need fewer.
		decimals = Math.max(Math.max(decimalPlaces(min), decimalPlaces(max)), byExponent);
		// A double-to-int cast saturates at Integer.MAX_VALUE. A product that is too large shows
		// up as that value, and the precision is lowered one place at a time.
		while (true) {
			barMaximum = (int) (barRange * Math.pow(10, decimals));
			if (barMaximum != Integer.MAX_VALUE) break;
			--decimals;
		}
		
		this.immediate = true;
		progressBar.setMaximum(barMaximum);
		this.immediate = false;
	}
	
	public double getMin() {
		return minValue;
	}
	
	
	public double getMax() {
		return maxValue;
	}
	
	
	
	
	
	
	
	//////////////////////////////////////////////
	// Codegen communication / interop methods  //
	//////////////////////////////////////////////
	
	@MireMexInternalAPI
	ShapeProgressBar(Presentable presentable, int controlIndex, int controlSubIndex) {
		super(presentable, controlIndex, controlSubIndex);
		// Same setup order as the public constructor: the range comes first, so the scale exists
		// before any value is written.
		applyBackground(progressBar, presentable.getShapeFillColor(controlIndex, controlSubIndex));
		progressBar.setMinimum(0);
		progressBar.setOrientation(presentable.isShapeControlVertical(controlIndex, controlSubIndex) ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
		setRange(presentable.getShapeControlMinimum(controlIndex, controlSubIndex), presentable.getShapeControlMaximum(controlIndex, controlSubIndex));
		// The default value is applied first, so the progress string is formatted from the value
		// and percent now on the bar.
		setValue(presentable.getShapeControlDefaultValueDouble(controlIndex, controlSubIndex));
		setProgressString(presentable.getShapeControlProgressString(controlIndex, controlSubIndex, getValue(), getPercent()));
		setDeterminate(presentable.getShapeControlDefaultValueBoolean(controlIndex, controlSubIndex));
		
		// Refuse to create the control when the engine reports status 0
		if(((EngineVMethods) this.presentable.getEngine().getVMethods()).getStatus() == 0) {
			RuntimeException e = new RuntimeException(String.format(UiMessages.CONTROL_UNAVAILABLE, getClass().getSimpleName()));
			StackTraceElement[] stackTrace = e.getStackTrace();
			e.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length - 1]} : stackTrace);
			throw e;
		}
	}
	
	/** 
	 * Not supported by a progress bar.
	 */
	@Override
	void applyChange() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Apply all changed values from Presentable to this shape
	 */
	@Override
	@MireMexInternalAPI
	public void update() {
		double min = presentable.getShapeControlMinimum(controlIndex, controlSubIndex), max = presentable.getShapeControlMaximum(controlIndex, controlSubIndex);
		// The range is reapplied only when it differs from the stored bounds.
		if(min != minValue || max != maxValue) this.setRange(min, max);	
		// As in the constructor, the value is set first, so the string sees it, not the previous one.
		setValue(presentable.getShapeControlDefaultValueDouble(controlIndex, controlSubIndex));
		setProgressString(presentable.getShapeControlProgressString(controlIndex, controlSubIndex, getValue(), getPercent()));
		setDeterminate(presentable.getShapeControlDefaultValueBoolean(controlIndex, controlSubIndex));
	}
	
	
	//////////////////////////
	// Special private logic//
	//////////////////////////
	
	/**
	 * Calculates number of decimal places in passed value.
	 * For whole numbers the result is zero or negative (minus the number of trailing zeros).
	 */
	private int decimalPlaces(double num)
	{
	    // Examples: 0.125 gives 3, 2.5 gives 1, 1500 gives -2 and 7 gives 0. Zero has no nonzero
	    // digit and yields -20. Both searches stop after 20 steps.
	    int i = 0;
	    if( num == (int)num ) {
	        while(--i >= -20){
	            double scaled = num*Math.pow(10, i);
	            if(scaled != (int)scaled) break;
	        }
	        return i+1;
	    }
	    else {
	        double scaled;
	        do {
	            scaled = num*Math.pow(10, i);
	        } while(++i <= 20 && scaled != (int)scaled);
	        return i-1;
	    }        
	}

}
