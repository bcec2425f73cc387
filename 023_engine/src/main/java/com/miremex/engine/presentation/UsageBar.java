/*
 * Draws a small fixed-height bar panel with one horizontal line per value, where 1.0 spans the
 * full inner width. setValues() replaces the array and repaints. When a Timer has been supplied, a
 * value that drops is first shown as 1, and a ResetValueTask puts the real value back 200 ms
 * later. Colors come from UIManager, with fallbacks.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.StringLiteralCodec;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;
import javax.swing.UIManager;

class UsageBar extends JPanel {

	private static final long serialVersionUID = 7971516545197058440L;

	/**
	 * Starts with a single zero value, so the first paint has one row.
	 */
	private double[] values = new double[]{0};
	
	private Color barColor;	
	private Color backgroundColor;
	private Color borderColor;
	
	private Timer timer = null;
	
	UsageBar() {
		setMinimumSize(new Dimension(50, 18));
		setPreferredSize(new Dimension(100, 18));
		setMaximumSize(new Dimension(100, 18));
		
		// We try to retrieve colors from the current L&F
		// If no settings are specified take default colors
		try {
			// The UIManager keys are built by StringLiteralCodec. A failure during lookup leaves
			// the color null, and the fallbacks below apply once EngineUtils.rethrowIfThreadDeath
			// returns.
			barColor = UIManager.getColor(new StringLiteralCodec(new long[]{
				-4511860384723549263L, -1884726633534274611L, -3483369027192379385L, -1188043528841697697L}).toString());
			backgroundColor = UIManager.getColor(new StringLiteralCodec(new long[]{
				1930272739728961726L, -1648200515026837488L, -3845193402066521673L, -1188159714487107718L}).toString());
			borderColor = UIManager.getColor(new StringLiteralCodec(new long[]{
				-20061134077943095L, -3791709644232210722L, 2108586727384772334L, -4250954240779047077L}).toString());
		} catch (Throwable t) {
			EngineUtils.rethrowIfThreadDeath(t);
		}

		if (barColor == null) barColor = Color.BLUE;
		if (backgroundColor == null) backgroundColor = Color.WHITE;
		if (borderColor == null) borderColor = Color.GRAY;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	/**
	 * The given array is kept and may be changed in place. Only indexes present in both arrays are
	 * compared, and an old value of exactly 1 schedules nothing. Example: old {0.8} and new {0.3}
	 * with a timer gives {1.0}, and 200 ms later the task sets 0.3.
	 */
	void setValues(double[] values) {
		// a decreasing value is shown as 1 for 200 ms before it drops to its new value
		if (timer != null) {			
			int commonCount = Math.min(this.values.length, values.length);			
			for (int i = 0; i < commonCount; i++) {				
				if (values[i] < this.values[i] && this.values[i] != 1d) {
					timer.schedule(new ResetValueTask(i,values[i]),200);
					values[i] = 1d;
				}
			}
		}
		this.values = values;
		repaint();
	}	
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		// Each value is drawn as a horizontal line in its own row,
		// on a scale 1000 units wide
		
		Graphics2D g2 = (Graphics2D) g.create();
		int width = getWidth();
		int height = getHeight();
		
		try {
			// Height is capped at 18 and centered: a 30 px panel shifts the drawing down 6 px.
			if (height > 18) {
				g2.translate(0, (height - 18) / 2);
				height = 18;
			}
			
			g2.setStroke(UtilitiesDrawing.getDefaultStroke());
			g2.setColor(borderColor);
			g2.drawRect(0, 0, width - 1, height - 1);
			
			width -= 2;
			height -= 2;
			
			if (width > 0 && height > 0) {
				g2.setClip(1, 1, width, height);
				g2.translate(1, 1);
							
				g2.setColor(backgroundColor);
				g2.fillRect(0, 0, width, height);
				
				// Each row is height/values.length tall, and translate 0.5 centers line i in its
				// row. Example: inner size 98x16 with two values gives 8 px rows, so a value of
				// 0.5 in row 0 runs at y 4 up to x 49.
				g2.scale(width/1e3, (double) height/values.length);
				g2.translate(0, 0.5);
				g2.setColor(barColor);
				
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				for (int i = 0; i < values.length; i++) {
					if (values[i] > 0) {
						g2.drawLine(0, i, Utilities.roundToInt(values[i] * 1e3), i);
					}
				}
			}
		} finally {
			g2.dispose();
		}
	}
	
	private class ResetValueTask extends TimerTask {
		
		private final int index;
		private final double value;
		
		public ResetValueTask(int index, double value) {
			super();
			this.index = index;
			this.value = value;
		}

		@Override
		public void run() {
			// Skips the reset when a newer setValues has already replaced the entry, because the
			// array is now shorter or the value is no longer 1.
			if (index < values.length && values[index] == 1d) { 
				values[index] = value;
				repaint();
			}
		}		
	}	
}
