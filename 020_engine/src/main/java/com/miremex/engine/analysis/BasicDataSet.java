/*
 * Stores up to capacity (x, y) points in a ring buffer that overwrites the oldest once full,
 * keeping running minima and maxima. add advances cursor i and writes there; size, getX and getY
 * map a chronological index to a slot. When a replaced value could have been an extreme, dirty is
 * set and the min/max getters rescan lazily. Every change bumps the inherited version, and update
 * and add(y) defer to the updater u.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.TableFunction;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.UtilitiesString;
import com.miremex.engine.internal.b;
import com.miremex.engine.internal.ke;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasicDataSet extends ChartItem  {

	private static final long serialVersionUID = 7429848024775476413L;
	
	private int capacity;
	private boolean dx = true;
	private boolean dy = true;
	private double[] xs;
	private double[] ys;
	/**
	 * Slot of the newest point, -1 when empty; with full false the set holds i + 1 points, with
	 * full true all capacity slots.
	 */
	private int i;
	private boolean full;
	/**
	 * When set, the stored extremes may be wider than the current data until recomputeExtremes
	 * rescans.
	 */
	private boolean dirty = false;
	private double xmin;
	private double xmax;
	private double ymin;
	private double ymax;

	private DataUpdater_xjal u;
	
	public BasicDataSet(int capacity) {
		this(capacity, null);
	}

	public BasicDataSet(int capacity, DataUpdater_xjal u) {
		if (capacity <= 0) {
			throw new RuntimeException(UtilitiesError.formatSafe(b.k, capacity));
		}
		this.capacity = capacity;
		xs = new double[capacity];
		ys = new double[capacity];
		// A null updater becomes DEFAULT, whose getDataXValue throws, so add(y) needs a real
		// updater.
		this.u = u != null ? u : DataUpdater_xjal.DEFAULT;
		reset();
	}

	@MireMexInternalCodegenAPI
	public void destroyUpdater_xjal() {
		u = DataUpdater_xjal.DEFAULT;
	}

	public synchronized void fillFrom(TableFunction tf) {
		reset();
		double[] arguments = tf.getArguments();
		double[] values = tf.getValues();
		// After reset the set is empty, so this resize just sizes the arrays to the argument
		// count; values must have at least as many entries.
		setCapacity(arguments.length);
		for (int i = 0; i < arguments.length; i++) {
			add(arguments[i], values[i]);
		}
		version++;
	}

	public synchronized void reset() {
		xmin = Double.POSITIVE_INFINITY;
		xmax = Double.NEGATIVE_INFINITY;
		ymin = Double.POSITIVE_INFINITY;
		ymax = Double.NEGATIVE_INFINITY;
		dirty = false;
		i = -1;
		full = false;
		version++;
	}

	public synchronized void setCapacity(int capacity) {
		if (capacity <= 0) {
			throw new RuntimeException(UtilitiesError.formatSafe(b.k, capacity));
		}
		double[] newXs = new double[capacity];
		double[] newYs = new double[capacity];
		int current = Math.min(size(), capacity);
		xmin = Double.POSITIVE_INFINITY;
		xmax = Double.NEGATIVE_INFINITY;
		ymin = Double.POSITIVE_INFINITY;
		ymax = Double.NEGATIVE_INFINITY;
		int ix = i;
		// Copies the newest points backwards from i into slots current-1 down to 0, unwrapping the
		// ring: a full capacity-3 set with A, B, C in slots 1, 2, 0 and i = 0 shrinks to 2 as [B,
		// C] with i = 1.
		for (int j = current - 1; j >= 0; j--) {
			double x = newXs[j] = xs[ix];
			if (x < xmin)
				xmin = x;
			if (xmax < x)
				xmax = x;
			double y = newYs[j] = ys[ix];
			if (y < ymin)
				ymin = y;
			if (ymax < y)
				ymax = y;
			// Uses the old capacity, replaced only after the loop; adding it before the modulus
			// keeps ix non-negative when stepping back from 0.
			ix = (this.capacity + ix - 1) % this.capacity;
		}
		dirty = false;
		this.capacity = capacity;
		xs = newXs;
		ys = newYs;
		this.i = current - 1;
		full = current == capacity;
		version++;
	}

	public int getCapacity() {
		return capacity;
	}
	
	public void allowDuplicateY(boolean duplicateY) {
		dy = duplicateY;
	}
	
	public boolean duplicateYAllowed() {
		return dy;
	}
	
	public void allowDuplicateX(boolean duplicateX) {
		dx = duplicateX;
	}
	
	public boolean duplicateXAllowed() {
		return dx;
	}
	
	public synchronized void add(double x, double y) {		
		// x + y is NaN when either is NaN and also for opposite infinities, so (+Infinity,
		// -Infinity) is rejected too.
		if (Double.isNaN(x + y)) {
			throw new RuntimeException(UtilitiesError.formatSafe(b.f, x + y));
		}		
		version++;
		boolean doSkip = false;		
	    // With duplicate x disallowed, a point matching the newest x overwrites that point's y in
	    // place instead of appending; the y rule below works alike, both may fire, and the
	    // extremes still widen before the early return.
	    if (!dx && i >= 0 && x == xs[i]) {
	        dirty |= ys[i] <= ymin || ymax <= ys[i];
	        ys[i] = y;
	        doSkip = true;
	    }
	    if (!dy && i >= 0 && y == ys[i]) {
	        dirty |= xs[i] <= xmin || xmax <= xs[i];
		    xs[i] = x;
	        doSkip = true;
	    }
		if (x < xmin)
			xmin = x;
		if (x > xmax)
			xmax = x;
		if (y < ymin)
			ymin = y;
		if (y > ymax)
			ymax = y;
		if (doSkip) {
			return;
		}
		// Full turns on just before i wraps to slot 0: with capacity 2 the third add sets full and
		// overwrites the first point.
		if (!full && i + 1 == capacity) {
			full = true;
		}
		i = (i + 1) % capacity;
		if (full) {
			// was it value with current extremes?
			double bx = xs[i];
			double by = ys[i];
			// Uses <= so an overwritten point equal to a current extreme also forces a rescan.
			dirty |= bx <= xmin || xmax <= bx || by <= ymin || ymax <= by;
		}
		xs[i] = x;
		ys[i] = y;
	}

	private void recomputeExtremes() {
		if (dirty) {
			xmin = Double.POSITIVE_INFINITY;
			xmax = Double.NEGATIVE_INFINITY;
			ymin = Double.POSITIVE_INFINITY;
			ymax = Double.NEGATIVE_INFINITY;
			// Physical slots 0..size-1 hold exactly the live points, and min and max ignore order;
			// an empty set keeps the infinities from reset.
			for (int j = 0; j < size(); j++) {
				double x = xs[j];
				double y = ys[j];
				if (x < xmin)
					xmin = x;
				if (x > xmax)
					xmax = x;
				if (y < ymin)
					ymin = y;
				if (y > ymax)
					ymax = y;
			}
			dirty = false;
		}
	}

	public synchronized void add(double y) {
		add(u.getDataXValue(), y);
	}

	public synchronized void fillFrom(BasicDataSet s) {
		// Copies storage, cursor, extremes and dirty flag from s, but not the duplicate flags or
		// the updater.
		capacity = s.capacity;
		xs = new double[s.xs.length];
		ys = new double[s.ys.length];
		System.arraycopy(s.xs, 0, xs, 0, s.xs.length);
		System.arraycopy(s.ys, 0, ys, 0, s.ys.length);
		i = s.i;
		full = s.full;
		xmin = s.xmin;
		xmax = s.xmax;
		ymin = s.ymin;
		ymax = s.ymax;
		dirty = s.dirty;
		version++;
	}

	@Override
	public void update() {
		u.update(this);
	}

	public synchronized double getXMin() {
		recomputeExtremes();
		return xmin;
	}

	public synchronized double getXMax() {
		recomputeExtremes();
		return xmax;
	}

	public double getXMean() {
		return mean(xs, size());
	}

	public double getXMedian() {
		return median(xs, size());
	}

	public synchronized double getYMin() {
		recomputeExtremes();
		return ymin;
	}

	public synchronized double getYMax() {
		recomputeExtremes();
		return ymax;
	}

	public double getYMean() {
		return mean(ys, size());
	}

	public double getYMedian() {
		return median(ys, size());
	}

	public synchronized int size() {
		return full ? capacity : i + 1;
	}

	public synchronized double getX(int k) {
		if (k >= 0 && size() > k) {
			// Once full the oldest point sits just after the newest, else at slot 0: full capacity
			// 3 with i = 0 maps k = 0 to slot 1 and k = 2 to slot 0.
			int start = full ? (i + 1) % capacity : 0;
			return xs[(start + k) % capacity];
		}
		throw new RuntimeException(UtilitiesError.formatSafe(b.m, k));
	}

	public synchronized double getY(int k) {
		if (k >= 0 && size() > k) {
			int start = full ? (i + 1) % capacity : 0;
			return ys[(start + k) % capacity];
		}
		throw new RuntimeException(UtilitiesError.formatSafe(b.m, k));
	}

	@Override
	public synchronized String toString() {
		StringBuilder s = new StringBuilder();
		// At most 1000 rows are written; a b.g message reports how many were left out.
		int l = Math.min(size(), 1000);
		for (int k = 0; k < l; k++) {
			s.append(UtilitiesString.format(getX(k))).append('\t').append(UtilitiesString.format(getY(k))).append(ke.d);
		}
		if (size() > l) {
			s.append(UtilitiesError.formatSafe(b.g, size() - l));
		}
		return s.toString();
	}

	@Override
	@MireMexInternalAPI
	public synchronized List<List<Object>> getPlainDataTable() {
		int l = Math.min(size(), 1000);
		List<List<Object>> returnList = new ArrayList<>();
		for (int k = 0; k < l; k++) {
			List<Object> uplist = new ArrayList<>();
			uplist.add(getX(k));
			uplist.add(getY(k));
			returnList.add(uplist);
		}
		if(size()>l) {
			List<Object> uplist = new ArrayList<>();
			uplist.add(UtilitiesError.formatSafe(b.g, size() - l));
			returnList.add(uplist);
		}
		return returnList;
	}
	
	static double mean(double[] xs, int l) {
		if (l == 0)
			return 0;
		double s = 0;
		for (int k = 0; k < l; k++) {
			s += xs[k];
		}
		return s / l;
	}

	static double median(double[] xs, int l) {
		if (l == 0)
			return 0;
		// Sorts a copy so stored order is untouched; even l averages the middle pair, e.g. sorted
		// [1, 2, 5, 9] gives i = 2 and 0.5 * (5 + 2) = 3.5.
		double[] ss = Arrays.copyOf(xs, l);
		Arrays.sort(ss);
		int i = l / 2;
		return l == i * 2 ?  0.5 * (ss[i] + ss[i - 1]) : ss[i];
	}

}
