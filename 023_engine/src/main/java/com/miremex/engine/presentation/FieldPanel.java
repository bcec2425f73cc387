/*
 * Shows one field of a simulation agent or experiment as a floating yellow bubble on a
 * presentation panel, anchored to a model point and joined to it by an arrow when the body is
 * moved off that point. The field is found and read by reflection, and the bubble shows its value
 * as text, as a chart (a plot of a DataSet or DataSet array, or a rolling history of sampled
 * numbers), or as an editor. A committed edit is written back on the experiment's model action
 * queue, through a public setter or the field itself. refresh2 pulls the current value and follows
 * the anchor, while mouse handling on an invisible drag area moves, resizes, switches views and
 * closes the bubble. Geometry is kept as an anchor offset plus a body size, so the component's
 * bounds cover both the body and the anchor point, and getLayoutState, restore and endRestore save
 * and rebuild a bubble.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.HyperArray;
import com.miremex.engine.IUnits;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.Chart2DPlot;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.Plot;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.StringLiteralCodec;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The panel is transparent and has no layout manager: it paints the rounded body, arrow, icons,
 * title and resize grip itself and places the current view and dragArea by hand. It receives mouse
 * input only through dragArea, which it listens to.
 */
@SuppressWarnings({"unchecked","rawtypes"})
class FieldPanel extends JPanel implements ActionListener,
		FocusListener, KeyListener, MouseListener, MouseMotionListener {

	private static final long serialVersionUID = -5214374250518938914L;

	// Values of the view argument to setView and of LayoutState.viewMode; VIEW_EDIT is never
	// saved.
	private static final int VIEW_TEXT = 0, VIEW_CHART = 1, VIEW_EDIT = 2;

	// Inputs that, compared in lower case, skip ordinary parsing in commitEdit and validationError
	// and go to the presentation's handleSpecialInput instead; for STRING fields commitEdit stores
	// them as ordinary text.
	private static final Set<String> SPECIAL_INPUTS = new HashSet<String>(Arrays.asList(
			new StringLiteralCodec(new long[]{-8149229427237029127L, 8017864833546271510L}).toString(),
			new StringLiteralCodec(new long[]{-8718779988696764721L, -5304219900365347507L, -9114186389439403376L}).toString(),
			new StringLiteralCodec(new long[]{-1782854423998233930L, 8667878089115297589L}).toString()));

	// Optional sign and digits with surrounding spaces; after an INT or LONG parse failure it
	// separates an out-of-range number such as 99999999999 from text that is not a number at all.
	private Pattern INTEGER_PATTERN = Pattern.compile("\\s*\\-?\\d+\\s*");

	private final Presentable target;
	private final String fieldName;
	private final int flags;

	// Anchor point in model coordinates, converted to panel pixels on every refresh so the bubble
	// follows changes of the panel's mapping.
	private double modelX, modelY;
	// False between restore and endRestore, so matchesPosition reports no match for a bubble still
	// being restored.
	private boolean settled = true;
	// Position of the body's top-left corner relative to the anchor's screen point; negative
	// values put the body left of or above the anchor.
	private int offsetX, offsetY;
	// Size of the body alone, without the arrow; the component can be larger, see getTotalWidth.
	private int width, height;

	// True for numeric, HyperArray and DataSet fields; enables the chart icon.
	private final boolean graphable;
	// Kept only for editable fields and null otherwise; used as the setter's parameter type and in
	// the type caption.
	private final Class<?> fieldClass;
	private final String caption;
	// Units text appended to every displayed value of a double or int field, empty when the model
	// gives no units.
	private final String unitsSuffix;
	private final ValueType valueType;
	// Set when the field's declared type is not a primitive type and can hold null; only then do
	// parseValue and validationError accept the text null for non-string types.
	private final boolean primitive;

	private JComponent currentView;
	private final JPopupMenu popupMenu;

	// Transparent child covering the body that receives all mouse input, so event coordinates are
	// relative to the body's top-left corner, as the hit tests assume.
	private final JComponent dragArea;
	// Press point in the parent's coordinates, so the drag delta stays correct while the component
	// itself moves under the pointer.
	private int dragStartX, dragStartY;
	// Offset and body size at the press; each drag event applies the total pointer delta to these
	// rather than adding up per-event steps.
	private int startOffsetX, startOffsetY;
	private int startWidth, startHeight;
	private boolean resizing = false;
	private boolean moving = false;

	private boolean hoverTitle = false;
	private boolean hoverViewIcon = false, hoverEditIcon = false, hoverCloseIcon = false;
	private boolean hoverResize = false;

	// Triangle corners reused by paintComponent: two base points near the body's centre and the
	// tip at the anchor.
	private int[] arrowXs = new int[3], arrowYs = new int[3];

	private static final Color fillColor = UtilitiesColor.YELLOW;
	static final Color accentColor = UtilitiesColor.LIME_GREEN;
	private static final Color strokeColor = fillColor.darker().darker();
	static final Color borderColor = fillColor.darker();
	private static final Color textBackground = new Color(255, 255, 153);

	private static final BasicStroke thinStroke = new BasicStroke(0.5f);

	// With these values the three icons take 3 × (iconSize + gap) = 39 pixels, the figure taken
	// off the title width and hit area, and the 26 in the view icon position is two of those
	// 13-pixel steps.
	private static final int cornerRadius = 22, padding = 6, iconSize = 11;
	private static final int gap = 2, smallGap = 4;
	private static final int basePlotWidth = 100, basePlotHeight = 100;
	// Minimum body sizes per view, enforced on resize; MAX_WIDTH and MAX_HEIGHT cap only the
	// initial text size.
	private static final int MIN_TEXT_WIDTH = 81;
	private static final int MIN_TEXT_HEIGHT = 40;
	private static final int MIN_EDIT_WIDTH = 151;
	private static final int MIN_EDIT_HEIGHT = 70;

	// Minimum body size of a DataSet chart, computed from its axis margins when it is built.
	private int minChartWidth, minChartHeight;

	private static final int MAX_WIDTH = 300, MAX_HEIGHT = 200;

	private JScrollPane textScrollPane;
	private JTextArea textArea;

	private JPanel editorPanel;
	private JTextField editField;
	// Field text as last loaded into the editor or accepted by commitEdit; null when the value
	// could not be read, which makes the field read-only and blocks commits. A difference from the
	// editor text marks the title with an asterisk.
	private String editedText;
	private JLabel errorLabel;

	private JComponent chartView;
	// Preferred plot size, set when a DataSet chart is built; setView reduces it to the amount the
	// plot component falls short of it and grows the body by that amount.
	private Dimension chartSize;
	private Plot plot;

	// Model time of the last history sample and the minimum model time between two samples.
	private double lastSampleTime = Double.NEGATIVE_INFINITY, sampleInterval;
	// Capacity of each HistoryGraph ring buffer, and the number of samples the run time is divided
	// into for sampleInterval.
	private static final int historyLength = 500;

	private Icons icons;

	// Adds itself on top of the panel, then inspects the field once: whether it can be charted,
	// how it can be edited and what its units are. It then sizes the body to the text view and
	// picks an offset that keeps the bubble inside the panel. Any reflection failure leaves the
	// field read-only and without a chart.
	FieldPanel(Panel panel, double modelX, double modelY, Presentable target, String fieldName, int flags) {

		this.modelX = modelX;
		this.modelY = modelY;
		this.target = target;
		this.fieldName = fieldName;
		this.icons = panel.getPresentation().resources;
		this.flags = flags;

		// Z-order 0 paints the new bubble above the earlier ones.
		panel.add(this);
		panel.setComponentZOrder(this, 0);

		offsetX = 20;
		offsetY = 20;
		setOpaque(false);
		setLayout(null);

		// setBounds positions this area, and the setSize call below reaches setBounds, so it is
		// created before any sizing.
		dragArea = new JComponent() {
			private static final long serialVersionUID = -3885310422902519078L;
		};
		dragArea.addMouseListener(this);
		dragArea.addMouseMotionListener(this);
		add(dragArea);

		popupMenu = new JPopupMenu();
		// The copy item is offered only when the clipboard can be used.
		if (EngineUtils.canAccessClipboard()) {
			JMenuItem copyMenuItem = new JMenuItem(UiMessages.copyCommand, icons.copyIcon);
			copyMenuItem.addActionListener(this);
			popupMenu.add(copyMenuItem);
			popupMenu.addSeparator();
		}
		JMenuItem closeMenuItem = new JMenuItem(UiMessages.closeCommand, icons.closeIcon);
		closeMenuItem.addActionListener(this);
		popupMenu.add(closeMenuItem);

		boolean graphable = false;
		ValueType valueType = ValueType.UNSUPPORTED;
		boolean primitive = false;
		Class fieldClass = null;
		// Only agents and experiments are inspected by reflection; any other target stays
		// read-only and not graphable.
		if (target instanceof Agent || target instanceof Experiment) {
			try {
				Field field = findField(target, fieldName);
				fieldClass = field.getType();
				primitive = !fieldClass.isPrimitive();
				if (isNumeric(fieldClass) || HyperArray.class.isAssignableFrom(fieldClass) || DataSet.class.equals(fieldClass)) {
					graphable = true;
				}
				// Final fields, and panels opened with INSPECT_READ_ONLY_xjal, get UNSUPPORTED,
				// which hides editing; otherwise the declared type picks the parser.
				valueType = (Modifier.isFinal(field.getModifiers()) || (flags & Panel.INSPECT_READ_ONLY_xjal) != 0) ?
						ValueType.UNSUPPORTED : valueTypeOf(fieldClass);
				Engine engine = target.getEngine();
				// Spreads historyLength samples over the run: a run from 0 to 100 gives one sample
				// per 0.2 time units, and an endless run also uses 0.2.
				double t = engine.getStopTime() - engine.getStartTime();
				sampleInterval = (t == Double.POSITIVE_INFINITY ? 0.2 : t / historyLength);
			} catch (Throwable e) {
				// Any other failure, including a missing field, disables charting and editing.
				EngineUtils.rethrowIfThreadDeath(e);
				graphable = false;
				valueType = ValueType.UNSUPPORTED;
			}
		}
		this.graphable = graphable;
		this.valueType = valueType;
		this.primitive = primitive;
		// Nulling fieldClass for read-only fields also empties the type label and the caption.
		this.fieldClass = (valueType != ValueType.UNSUPPORTED ? fieldClass : null);

		String caption = (this.fieldClass != null ? this.fieldClass.getSimpleName() : null);
		String unitsSuffix;
		// Only double and int fields look up units, through a model method named getUnitsOf_ plus
		// the field name; if that method is missing or fails, the suffix stays empty.
		switch (valueType) {
		case DOUBLE:
		case INT:
			IUnits units = null;
			try {
				units = (IUnits) findMethod(target, "getUnitsOf_" + fieldName).invoke(target);
			} catch (Exception ignore) {
			}
			unitsSuffix = (units != null ? " : " + units.getName() : "");
			caption += unitsSuffix;
			break;
		default:
			unitsSuffix = "";
			break;
		}
		this.caption = caption;
		this.unitsSuffix = unitsSuffix;

		// The body always starts in text view, sized to the text's preferred size plus padding and
		// the title strip.
		setView(VIEW_TEXT);
		Dimension prefSize = currentView.getPreferredSize();
		width = Utilities.limit(MIN_TEXT_WIDTH, prefSize.width + padding + padding, MAX_WIDTH);
		// At MAX_WIDTH the text will scroll sideways, so the height keeps room for a horizontal
		// scroll bar, taken from the scroll pane or from a fresh JScrollBar.
		height = Utilities.limit(MIN_TEXT_HEIGHT, prefSize.height + padding + padding + iconSize + gap
				+ (width == MAX_WIDTH ? (currentView instanceof JScrollPane && ((JScrollPane)currentView).getHorizontalScrollBar() != null
				? ((JScrollPane)currentView).getHorizontalScrollBar() : new JScrollBar(JScrollBar.HORIZONTAL))
				.getPreferredSize().height : 0), MAX_HEIGHT);
		// The default offset of 20 puts the body below and to the right of the anchor. If that
		// overflows the panel's right edge, the body flips to the left with a 20-pixel gap, and a
		// body that then starts left of the panel is pushed right by the overflow. The vertical
		// checks do the same for the bottom and top edges.
		if (screenXOf(panel) + getTotalWidth() - panel.getWidth() > 0) {
			offsetX = -width - 20;
		}
		if (screenXOf(panel) < 0) {
			offsetX -= screenXOf(panel);
		}
		if (screenYOf(panel) + getTotalHeight() - panel.getHeight() > 0) {
			offsetY = -height - 20;
		}
		if (screenYOf(panel) < 0) {
			offsetY -= screenYOf(panel);
		}
		// The bounds now cover the body and the anchor together, see getTotalWidth.
		setSize(getTotalWidth(), getTotalHeight());

		validate();
	}

	// Primitive types count unless they are boolean or char; other classes count when they extend
	// Number.
	private boolean isNumeric(Class<?> cls) {
		return cls.isPrimitive() ?
				!boolean.class.equals(cls) && !char.class.equals(cls) :
					Number.class.isAssignableFrom(cls);
	}

	// Builds the bubble in the usual way, then overwrites its geometry with the saved state. The
	// saved view is applied after the saved size, so setView's minimum-size checks work on the
	// restored size. The bubble stays unsettled until endRestore.
	static FieldPanel restore(Panel panel, Presentable target, LayoutState layoutState) {
		FieldPanel newFieldPanel = new FieldPanel(panel, layoutState.x, layoutState.y, target, layoutState.fieldName, layoutState.flags);
		newFieldPanel.settled = false;
		newFieldPanel.offsetX = layoutState.offsetX;
		newFieldPanel.offsetY = layoutState.offsetY;
		newFieldPanel.width = layoutState.width;
		newFieldPanel.height = layoutState.height;
		newFieldPanel.setBounds(newFieldPanel.screenXOf(panel), newFieldPanel.screenYOf(panel), newFieldPanel.getTotalWidth(), newFieldPanel.getTotalHeight());
		newFieldPanel.setView(layoutState.viewMode);
		return newFieldPanel;
	}

	// Brings the bubble up to date. It reads the field, formats the text, and adds a history
	// sample or updates the plot; then it applies the text and follows the anchor on the event
	// dispatch thread.
	void refresh2() {
		final Panel parent = (Panel)getParent();
		// A detached bubble has no parent and is left alone.
		if (parent == null) {
			return;
		}
		String newText = null;
		// The text is built only once the text view exists, and read errors are shown in place of
		// the value.
		if (textArea != null) {
			try {
				Object newValue = readField(target, fieldName);
				// INSPECT_CONNECTIONS_xjal switches to the link-oriented formatting.
				newText = ((flags & Panel.INSPECT_CONNECTIONS_xjal) != 0) ?
						Utilities.inspectOfLink_xjal(newValue) : Utilities.inspectOf(newValue);
			} catch (Exception e) {
				newText = (e instanceof IllegalAccessException ? UiMessages.accessDenied :
					String.format(UiMessages.errorFormat, EngineUtils.getOutermostClass(target), e));
			}
			// Units are appended even to error text.
			newText += unitsSuffix;
		}
		// History graphs sample at most once per sampleInterval of model time: with an interval of
		// 0.2 and the last sample at 3.0, a refresh at 3.1 adds nothing and one at 3.2 adds a
		// sample. Read or cast failures skip the sample.
		if (chartView instanceof HistoryGraph) {
			double currentTime = this.target.getEngine().time();
			if (currentTime - this.lastSampleTime >= this.sampleInterval) {
			try {
				Object newValue = readField(target, fieldName);
				// A HyperArray gives one series per data cell; anything else is taken as a single
				// Number.
				if (newValue instanceof HyperArray) {
					((HistoryGraph)chartView).addSample(((HyperArray)newValue).getData(), currentTime);
				} else {
					((HistoryGraph)chartView).addSample(((Number)newValue).doubleValue(), currentTime);
				}
				this.lastSampleTime = currentTime;
			} catch (Exception ignore) {
			}
			}
		} else if (plot != null) {
			plot.update();
		}
		// Swing state is touched only on the event dispatch thread. From other threads the update
		// is posted, and the posted task checks the parent again because the bubble may have been
		// closed in between.
		if (SwingUtilities.isEventDispatchThread()) {
			if (newText != null && !newText.equals(textArea.getText())) {
				textArea.setText(newText);
			}
			// Repositioning on each refresh keeps the bubble on its anchor when the panel's
			// mapping changes.
			setLocation(screenXOf(parent), screenYOf(parent));
		} else {
			final String newText_ = newText;
			SwingUtilities.invokeLater(new Runnable() { @Override public void run() {
				Panel parent = (Panel)getParent();
				if (parent == null) {
					return;
				}
				if (newText_ != null && !newText_.equals(textArea.getText())) {
					textArea.setText(newText_);
				}
				setLocation(screenXOf(parent), screenYOf(parent));
			}});
		}
	}

	// Reads through findField, opening access to a non-public field only for this one read and
	// closing it again in the finally block, even when get throws.
	static Object readField(Object target, String fieldName) throws NoSuchFieldException, IllegalAccessException {
		Field field = findField(target, fieldName);
		boolean hack = !Modifier.isPublic(field.getModifiers());
		if (hack) {
			field.setAccessible(true);
		}
		try {
			return field.get(target);
		} finally {
			if (hack) {
				field.setAccessible(false);
			}
		}
	}

	// Same as readField but sets the value; Field.set unboxes for primitive fields and throws on a
	// type mismatch.
	static void writeField(Object target, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException {
		Field field = findField(target, fieldName);
		boolean hack = !Modifier.isPublic(field.getModifiers());
		if (hack) {
			field.setAccessible(true);
		}
		try {
			field.set(target, value);
		} finally {
			if (hack) {
				field.setAccessible(false);
			}
		}
	}

	// Searches the outermost class of the target. For agents the search climbs superclasses, but
	// rethrows as soon as the next superclass is in a com.miremex.engine. package, so fields
	// declared by engine classes are never found. Other targets are searched in their own class
	// only.
	private static Field findField(Object target, String name) throws NoSuchFieldException {
		Class clazz = EngineUtils.getOutermostClass(target);
		for (;;) {
			try {
				return clazz.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				if (target instanceof Agent) {
					clazz = clazz.getSuperclass();
					if (!clazz.getCanonicalName().startsWith("com.miremex.engine.")) {
						continue;
					}
				}
				throw e;
			}
		}
	}

	// Looks up a declared method with the same class walk as findField: superclasses are searched
	// only for agents, and the walk stops before engine packages.
	private static Method findMethod(Object target, String name, Class<?> ... parameterTypes) throws NoSuchMethodException {
		Class clazz = EngineUtils.getOutermostClass(target);
		for (;;) {
			try {
				return clazz.getDeclaredMethod(name, parameterTypes);
			} catch (NoSuchMethodException e) {
				if (target instanceof Agent) {
					clazz = clazz.getSuperclass();
					if (!clazz.getCanonicalName().startsWith("com.miremex.engine.")) {
						continue;
					}
				}
				throw e;
			}
		}
	}

	Presentable getTarget() {
		return target;
	}

	@Override
	public String getName() {
		return fieldName;
	}

	// Removes the bubble and repaints the area where it was; afterwards refresh2 does nothing
	// because there is no parent.
	void detach() {
		Container parent = getParent();
		parent.remove(this);
		parent.repaint();
	}

	void endRestore() {
		settled = true;
	}

	// Finds a bubble already open at a model point by exact double comparison, so the point must
	// be the same value that was passed in.
	boolean matchesPosition(double modelX, double modelY) {
		return settled && this.modelX == modelX && this.modelY == modelY;
	}

	// Switches the body to the text, chart or editor view, reloading the field's current value
	// first for the editor. When the view changes, it swaps the child, refreshes it and lays it
	// out. It then grows the body to the view's needs, either by a DataSet plot's shortfall or up
	// to the chart or editor minimum; it never shrinks the body. Entering the editor selects the
	// text and gives the field focus.
	private void setView(int view) {
		JComponent newView;
		String editText;
		switch (view) {
		case VIEW_TEXT:
			newView = getTextView();
			break;
		case VIEW_CHART:
			newView = getChartView();
			break;
		case VIEW_EDIT:
			newView = getEditor();
			try {
				Object value = readField(target, fieldName);
				editText = (value != null ? String.valueOf(value) : (primitive ? "null" : ""));
				editedText = editText;
			} catch (Exception e) {
				// A read failure puts the message in the field and sets editedText to null, which
				// below makes the editor read-only.
				editText = (e instanceof IllegalAccessException ? UiMessages.accessDenied :
					String.format(UiMessages.errorFormat, EngineUtils.getOutermostClass(target), e));
				editedText = null;
			}
			// The status line starts with the type label, which updateValidation replaces with
			// error text while the user types.
			errorLabel.setText(getTypeLabel());
			errorLabel.setForeground(Color.black);
			editField.setEditable(editedText != null);
			editField.setText(editText);
			break;
		default:
			throw new IllegalStateException();
		}
		if (currentView != newView) {
			if (currentView != null) {
				remove(currentView);
			}
			add(newView);
			setComponentZOrder(newView, 0);
			currentView = newView;
			// refresh2 fills the new view with the current value before it is laid out.
			refresh2();
			layoutView();
			// chartSize exists once a DataSet chart has been built. Example: a desired 180×150
			// plot laid out at 150×120 leaves 30×30 in chartSize, and the body grows by 30 each
			// way.
			if (chartSize != null) {
				chartSize.width = Math.max(0, chartSize.width - plot.getJComponent().getWidth());
				chartSize.height = Math.max(0, chartSize.height - plot.getJComponent().getHeight());
				if (chartSize.width > 0 || chartSize.height > 0) {
					width += chartSize.width;
					height += chartSize.height;
					setSize(getTotalWidth(), getTotalHeight());
				}
			} else if (newView == chartView && plot != null) {
				if (width < minChartWidth || height < minChartHeight) {
					width = Math.max(width, minChartWidth);
					height = Math.max(height, minChartHeight);
					setSize(getTotalWidth(), getTotalHeight());
				}
			} else if (newView == editorPanel) {
				if (width < MIN_EDIT_WIDTH || height < MIN_EDIT_HEIGHT) {
					width = Math.max(width, MIN_EDIT_WIDTH);
					height = Math.max(height, MIN_EDIT_HEIGHT);
					setSize(getTotalWidth(), getTotalHeight());
				}
			}
			repaint();
			if (view == VIEW_EDIT) {
				editField.selectAll();
				editField.requestFocus();
			}
		}
	}

	// Created lazily, once: a read-only text area without highlighting in a borderless scroll
	// pane, sharing the bubble's popup menu.
	private JScrollPane getTextView() {
		if (textScrollPane == null) {
			// Ignoring scrollRectToVisible keeps the repeated text updates from scrolling the
			// viewport.
			textArea = new JTextArea() { private static final long serialVersionUID = -4147363328197366368L; @Override public void scrollRectToVisible(Rectangle r) {} };
			textArea.setBackground(textBackground);
			textArea.setForeground(UtilitiesColor.BLACK);
			textArea.setFont(LineArrowGeometry.textFont);
			textArea.setEditable(false);
			textArea.setHighlighter(null);
			textArea.setComponentPopupMenu(popupMenu);
			textScrollPane = new JScrollPane(textArea);
			textScrollPane.getViewport().setBackground(null);
			textScrollPane.setBackground(textBackground);
			textScrollPane.setBorder(BorderFactory.createEmptyBorder());
		}
		return textScrollPane;
	}

	// Built once and then kept. A DataSet or DataSet array, found in a companion field named _ds_
	// plus the field name or in the field itself, becomes a Plot with auto-scaled axes; otherwise
	// a HistoryGraph samples the field over time. Failures in the DataSet branch fall back to the
	// history graph.
	private JComponent getChartView() {
		if (chartView == null) {
			try {
				Object field = null;
				try {
					field = readField(target, "_ds_" + fieldName);
				} catch (Exception ignore) {}
				if (field == null) {
					try {
						field = readField(target, fieldName);
					} catch (Exception ignore) {}
				}
				if (field instanceof DataSet || field instanceof DataSet[]) {
					try {
						String truncationNotice = null;
						List<DataSet> dataSets;
						List<String> tags;
						List<Chart2DPlot.Appearance> appearance;
						double yMin, yMax, xMax;
						// An array of data sets needs the field itself to be a HyperArray, whose
						// dimensions name each series; otherwise the thrown exception ends the
						// DataSet branch.
						if (!(field instanceof DataSet)) {
							DataSet[] dataSetArray = (DataSet[])field;
							// At most 100 series are plotted, and a notice above the plot says
							// when more exist.
							int plotCount = Math.min(dataSetArray.length, 100);
							dataSets = new ArrayList<DataSet>(plotCount);
							tags = new ArrayList<String>(plotCount);
							appearance = new ArrayList<Chart2DPlot.Appearance>(plotCount);
							Object valueArray = readField(target, fieldName);
							StringBuilder tag = new StringBuilder(fieldName);
							if (!(valueArray instanceof HyperArray)) {
								throw new Exception();
							}
							HyperArray valueArray_ = (HyperArray)valueArray;
							com.miremex.engine.Dimension[] dimensions = valueArray_.getDimensions();
							for (int plotNumber = 0; plotNumber < plotCount; plotNumber++) {
								// Cell numbers are decoded mixed-radix, with the first dimension
								// varying fastest. Example: dimensions of sizes 2 and 3 and plot 4
								// give positions 4 % 2 = 0 and then 2 % 3 = 2, so the tag is the
								// field name followed by the index names at those positions in
								// brackets.
								int cellNumber = plotNumber;
								tag.append('[');
								for (int dimensionNumber = 0; dimensionNumber < dimensions.length; dimensionNumber++) {
									com.miremex.engine.Dimension dimension = dimensions[dimensionNumber];
									tag.append(dimension.getIndexNameByPosition(cellNumber % dimension.size()));
									if (dimensionNumber + 1 < dimensions.length) {
										tag.append(',');
									}
									cellNumber /= dimension.size();
								}
								tag.append(']');
								tags.add(tag.toString());
								// Cuts the builder back to the bare field name for the next tag.
								tag.delete(fieldName.length(), tag.length());
							}
							// The axis range is the union of the plotted data sets' ranges.
							double yMin_ = Double.POSITIVE_INFINITY;
							double yMax_ = Double.NEGATIVE_INFINITY;
							double xMax_ = Double.NEGATIVE_INFINITY;
							for (int plotNumber = 0; plotNumber < plotCount; plotNumber++) {
								DataSet dataSet = dataSetArray[plotNumber];
								yMin_ = Math.min(yMin_, dataSet.getYMin());
								yMax_ = Math.max(yMax_, dataSet.getYMax());
								xMax_ = Math.max(xMax_, dataSet.getXMax());
								dataSets.add(dataSet);
								// Hues step evenly from PAL_HUE by 1/plotCount per series;
								// HistoryGraph colours its series the same way.
								appearance.add(new Chart2DPlot.Appearance(Color.getHSBColor(PAL_HUE + (float)plotNumber / plotCount, PAL_SATURATION, PAL_BRIGHTNESS),
										true, Chart.INTERPOLATION_LINEAR, 0.5, Chart.POINT_NONE));
							}
							yMin = yMin_;
							yMax = yMax_;
							xMax = xMax_;
							if (plotCount < valueArray_.size()) {
								truncationNotice = String.format(UiMessages.truncatedFormat, plotCount);
							}
						} else {
							DataSet dataSet = (DataSet)field;
							dataSets = new ArrayList<DataSet>(1);
							dataSets.add(dataSet);
							tags = new ArrayList<String>(1);
							tags.add(fieldName);
							appearance = new ArrayList<Chart2DPlot.Appearance>(1);
							appearance.add(new Chart2DPlot.Appearance(Color.getHSBColor(PAL_HUE, PAL_SATURATION, PAL_BRIGHTNESS),
									true, Chart.INTERPOLATION_LINEAR, 0.5, Chart.POINT_NONE));
							yMin = dataSet.getYMin();
							yMax = dataSet.getYMax();
							xMax = dataSet.getXMax();
						}
						// A 25-pixel legend strip below the plot is reserved only for data set
						// arrays.
						int tagsHeight = (field instanceof DataSet[] ? 25 : 0);
						Font font = LineArrowGeometry.measureFont();
						int axisYWidth = 20;
						FontRenderContext fontRenderContext = LineArrowGeometry.fontRenderContext.get();
						// The left margin fits the wider of the formatted y bounds, or is 20 when
						// yMax is infinite. The right margin fits half the formatted x maximum, or
						// 8, plus 10.
						if (!Double.isInfinite(yMax)) {
							axisYWidth = (int)Math.max(font.getStringBounds(Utilities.format(yMin), fontRenderContext).getWidth(),
									font.getStringBounds(Utilities.format(yMax), fontRenderContext).getWidth());
						}
						// Top padding is one line of the measuring font; the sample text only
						// supplies its line metrics.
						int padTop = (int)font.getLineMetrics("A,0%", fontRenderContext).getHeight();
						int heightMargin = padTop / 2 + 4;
						int padRight = (!Double.isInfinite(xMax) ?
								(int)(font.getStringBounds(Utilities.format(xMax), fontRenderContext).getWidth() / 2) : 8) + 10;
						int marginLeft = axisYWidth + 10;
						int padBottom = padTop + 10;
						// The plot area itself is basePlotWidth by basePlotHeight, and the margins
						// are added around it.
						int totalWidth = basePlotWidth + marginLeft + padRight;
						int totalHeight = basePlotHeight + heightMargin + padBottom + tagsHeight;
						plot = new Plot(target, false,
								0.0, 0.0, totalWidth, totalHeight, fillColor,
								null, marginLeft, heightMargin, basePlotWidth, basePlotHeight,
								textBackground, strokeColor, UtilitiesColor.black, tagsHeight,
								tagsHeight > 0 ? Chart.SOUTH : Chart.NONE,
								Chart.SCALE_AUTO, 0.0, 0.0, Chart.SCALE_AUTO, 0.0, 0.0,
								Chart.GRID_DEFAULT, Chart.GRID_DEFAULT,
								strokeColor, UtilitiesColor.black,
								dataSets,
								tags,
								appearance);
						if (truncationNotice != null) {
							JPanel panel = new JPanel(new BorderLayout(0, 0));
							panel.setOpaque(false);
							panel.setBackground(null);
							JLabel label = new JLabel(truncationNotice);
							label.setOpaque(false);
							label.setBackground(null);
							panel.add(label, BorderLayout.NORTH);
							panel.add(plot.getJComponent(), BorderLayout.CENTER);
							chartView = panel;
						} else {
							chartView = plot.getJComponent();
						}
						chartSize = new Dimension(totalWidth, totalHeight);
						// The minimum body holds the margins, the padding and a 39-pixel plot
						// width; the height also counts the title strip and one extra pixel.
						minChartWidth = padding + marginLeft + 39 + padRight + padding;
						minChartHeight = padding + heightMargin + iconSize + gap + padBottom + tagsHeight + padding + 1;
					} catch (Exception ignore) {
					}
				}
				// Fallback and non-DataSet case: one series per HyperArray data cell, or a single
				// series.
				if (chartView == null) {
					Object valueArray = readField(target, fieldName);
					int row;
					if (valueArray instanceof HyperArray) {
						HyperArray valueArray_ = (HyperArray)valueArray;
						row = valueArray_.getData().length;
					} else {
						row = 1;
					}
					chartView = new HistoryGraph(row);
				}
				// Right-click offers the same copy and close menu as the text view.
				chartView.setComponentPopupMenu(popupMenu);
			} catch (Exception e) {
			}
		}
		return chartView;
	}

	// Created lazily, once: a monospaced one-line field on top that keeps the default font's style
	// and size, and a status label below it that takes the remaining height. This panel listens
	// for keys and focus loss on the field.
	private JPanel getEditor() {
		if (editorPanel == null) {
			editField = new JTextField();
			Font font = editField.getFont();
			if (font != null) {
				editField.setFont(new Font("Monospaced", font.getStyle(), font.getSize()));
			}
			editField.addKeyListener(this);
			editField.addFocusListener(this);
			errorLabel = new JLabel();
			editorPanel = new JPanel(new GridBagLayout());
			editorPanel.setBackground(FieldPanel.fillColor);
			editorPanel.add(editField, new GridBagConstraints(0,  0, 1, 1, 1, 0,
					GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			editorPanel.add(errorLabel, new GridBagConstraints(0, 1, 1, 1, 1, 1,
					GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
		return editorPanel;
	}

	// Applies the editor text when it differs from editedText and passes validation; unchanged
	// text only returns to text view, and invalid text leaves the editor open. The write runs on
	// the experiment's model action queue under the write mutex and then the read mutex. It
	// prefers a public non-static setter named set_ plus the field name and falls back to
	// writeField, and the text view comes back on the event thread afterwards.
	private void commitEdit() {
		String newEditedText = editField.getText();
		if (editedText != null && !editedText.equals(newEditedText)) {
			if (validationError(newEditedText) == null) {
				try {
					// Because the text is recorded first, a focus loss that follows Enter sees no
					// change and only switches back to text view, instead of queuing the write
					// twice.
					editedText = newEditedText;
					if (valueType != ValueType.STRING && SPECIAL_INPUTS.contains(newEditedText.toLowerCase())) {
						target.getPresentation().handleSpecialInput();
						setView(VIEW_TEXT);
					} else {
						// Parsing happens here on the event thread, so the queued task only stores
						// a ready value.
						final Object newValue = parseValue(newEditedText);
						final Experiment experiment = target.getExperiment();
						experiment.mutexModelActionQueue.enqueue(new Runnable() { @Override public void run() {
							try {
								synchronized (experiment.getMutexWrite_xjal()) {
									synchronized (experiment.getMutexRead_xjal()) {
										try {
											// The setter must take exactly fieldClass; a missing,
											// non-public or static setter drops into the catch,
											// and the field is written directly.
											Method setter = findMethod(target, "set_" + fieldName, fieldClass);
											int modifiers = setter.getModifiers();
											if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers)) {
												throw new Exception();
											}
											setter.invoke(target, newValue);
										} catch (Throwable e) {
											EngineUtils.rethrowIfThreadDeath(e);
											writeField(target, fieldName, newValue);
										}
									}
								}
								// After the model is updated, the whole presentation is refreshed
								// and this bubble shows text again.
								SwingUtilities.invokeLater(new Runnable() { @Override public void run() {
									target.getPresentation().refresh();
									setView(VIEW_TEXT);
								}});
							} catch (Throwable t) {
								EngineUtils.rethrowIfThreadDeath(t);
							}
						}});
					}
				} catch (Exception e) {
				}
			}
		} else {
			setView(VIEW_TEXT);
		}
	}

	// Converts editor text into a boxed value of the field's type. Strings are kept untrimmed, and
	// all other types are trimmed first. The text null becomes null for strings and, when
	// primitive is set, for any type. Booleans never fail: text accepted by
	// EngineUtils.startsWithIgnoreCase against true or yes, or exactly 1, gives true, and anything
	// else gives false.
	private Object parseValue(String newValueString) {
		if (valueType == ValueType.STRING) {
			if ("null".equals(newValueString)) {
				return null;
			} else {
				return newValueString;
			}
		}
		if (primitive && "null".equals(newValueString)) {
			return null;
		} else {
			String trimmedValueString = newValueString.trim();
			switch (valueType) {
			case DOUBLE:
				return Double.valueOf(trimmedValueString);
			case INT:
				return Integer.valueOf(trimmedValueString);
			case BOOLEAN:
				return (trimmedValueString.length() > 0 && (EngineUtils.startsWithIgnoreCase("true", trimmedValueString) ||
						EngineUtils.startsWithIgnoreCase("yes", trimmedValueString) || "1".equals(trimmedValueString)));
			case LONG:
				return Long.valueOf(trimmedValueString);
			case FLOAT:
				return Float.valueOf(trimmedValueString);
			case SHORT:
				return Short.valueOf(trimmedValueString);
			case BYTE:
				return Byte.valueOf(trimmedValueString);
			case CHAR:
				// Only the first character is used; validationError requires exactly one.
				return trimmedValueString.charAt(0);
			default:
				return null;
			}
		}
	}

	// Returns null when the text may be committed, and otherwise a message for the status line.
	// Numeric types are checked by running parseValue itself, so accepted text parses the same way
	// in commitEdit.
	private String validationError(String newValueString) {
		switch (valueType) {
		case BOOLEAN:
			String trimmedValueString = newValueString.trim();
			// A boolean is valid when it reads as true, matches false or no the same way, is
			// exactly 0, or is null for a reference type. Any other text would parse as false, so
			// it is rejected here.
			return (trimmedValueString.length() > 0 && (Boolean.TRUE.equals(parseValue(trimmedValueString)) ||
					EngineUtils.startsWithIgnoreCase("false", trimmedValueString) || EngineUtils.startsWithIgnoreCase("no", trimmedValueString) ||
					"0".equals(trimmedValueString) || (primitive && "null".equals(newValueString)))) ? null : UiMessages.invalidBoolean;
		case STRING:
			return null;
		case CHAR:
			// The untrimmed length must be exactly 1, so a letter with spaces around it is
			// rejected.
			return (newValueString.length() == 1 || (primitive && "null".equals(newValueString))) ? null : UiMessages.singleCharRequired;
		default:
			// For numbers, blank text is rejected before parsing, and special inputs pass.
			if (newValueString.trim().length() == 0) {
				return UiMessages.emptyValue;
			}
			if (SPECIAL_INPUTS.contains(newValueString.toLowerCase())) {
				return null;
			}
			try {
				parseValue(newValueString);
				return null;
			} catch (NumberFormatException e) {
				// Messages for malformed or overflowing text start with For input string. In that
				// case a plain integer pattern means the number is only out of range, as
				// 3000000000 is for an int, while 12a is not a number. Other messages, such as the
				// range message for a short or a byte, are shown as they are.
				if (e.getMessage() != null && e.getMessage().startsWith("For input string: \"")) {
					switch (valueType) {
					case INT:
					case LONG:
						return (INTEGER_PATTERN.matcher(newValueString).matches() ? UiMessages.outOfRange : UiMessages.notANumber);
					default:
						return UiMessages.notANumber;
					}
				} else {
					return e.getLocalizedMessage();
				}
			} catch (Exception e) {
				return e.getLocalizedMessage();
			}
		}
	}

	// Maps primitive and boxed types alike; every other class, including other Number subclasses,
	// is UNSUPPORTED and cannot be edited.
	private static ValueType valueTypeOf(Class<?> cls) {
		if (cls.equals(double.class) || cls.equals(Double.class)) {
			return ValueType.DOUBLE;
		}
		if (cls.equals(int.class) || cls.equals(Integer.class)) {
			return ValueType.INT;
		}
		if (cls.equals(boolean.class) || cls.equals(Boolean.class)) {
			return ValueType.BOOLEAN;
		}
		if (cls.equals(String.class)) {
			return ValueType.STRING;
		}
		if (cls.equals(long.class) || cls.equals(Long.class)) {
			return ValueType.LONG;
		}
		if (cls.equals(float.class) || cls.equals(Float.class)) {
			return ValueType.FLOAT;
		}
		if (cls.equals(short.class) || cls.equals(Short.class)) {
			return ValueType.SHORT;
		}
		if (cls.equals(byte.class) || cls.equals(Byte.class)) {
			return ValueType.BYTE;
		}
		if (cls.equals(char.class) || cls.equals(Character.class)) {
			return ValueType.CHAR;
		}
		return ValueType.UNSUPPORTED;
	}

	// Empty for read-only fields, because fieldClass is null there.
	private String getTypeLabel() {
		return (fieldClass != null ? UiMessages.typeLabel + ": " + caption : "");
	}

	// Does nothing before the first view exists, and defers to the event dispatch thread when
	// called from another thread; the posted task lays out whatever view is current by then.
	private void layoutView() {
		final JComponent newView = currentView;
		if (newView == null) {
			return;
		}
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() { @Override public void run() { layoutView_(); }});
		} else {
			layoutView_();
		}
	}

	// Places the view inside the padding, below the title strip. Example: a 100×60 body gets an
	// 88×35 view, 19 pixels below the body's top (6 of padding, 11 of icon height and 2 of gap).
	private void layoutView_() {
		final JComponent newView = currentView;
		newView.setBounds(getDrawX() + padding, getDrawY() + padding + iconSize + gap,
				width - padding - padding, height - padding - padding - iconSize - gap);
		newView.validate();
	}

	// Colour of series 0; the other series shift the hue.
	final private static float PAL_HUE = 0.6f;
	final private static float PAL_SATURATION = 1.00f;
	final private static float PAL_BRIGHTNESS = 0.70f;

	// Ring buffer of sampled values, drawn as a line chart
	private class HistoryGraph extends JComponent implements MouseListener {

		private static final long serialVersionUID = 2899140505131674205L;

		/**
		 * One row per buffer slot and one column per series, with times holding each slot's model
		 * time. writeIndex is the next slot to write, and wrapped tells whether every slot has
		 * been written at least once, so the oldest sample is at writeIndex when wrapped and at 0
		 * before.
		 */
		private double[][] samples;
		private double[] times = new double[historyLength];
		private Color[] seriesColors;
		private int writeIndex = 0;
		private boolean wrapped = false;
		/**
		 * Extremes over every value added since creation, including overwritten slots; they set
		 * the vertical scale.
		 */
		private double minValue = Double.POSITIVE_INFINITY;
		private double maxValue = Double.NEGATIVE_INFINITY;

		/**
		 * Gives each series its own colour, stepping the hue by 1/number from PAL_HUE.
		 */
		HistoryGraph(int number) {
			this.samples = new double[historyLength][number];
			this.seriesColors = new Color[number];
			for (int i = 0; i < number; i++) {
				this.seriesColors[i] = Color.getHSBColor(PAL_HUE + (float)i / number, PAL_SATURATION, PAL_BRIGHTNESS);
			}
			this.addMouseListener(this);
		}

		/**
		 * Skips a sample identical to the newest one, with the same values at the same time.
		 * Otherwise it widens the range, copies one value per series into the current slot and
		 * advances, wrapping to 0 after the last slot.
		 */
		void addSample(double[] values, double newTime) {
			if (this.wrapped || this.writeIndex > 0) {
				int index = (historyLength + this.writeIndex - 1) % historyLength;
				if (Arrays.equals(values, this.samples[index]) && newTime == this.times[index]) {
					return;
				}
			}
			for (double value : values) {
				if (value < this.minValue) {
					this.minValue = value;
				}
				if (this.maxValue < value) {
					this.maxValue = value;
				}
			}
			System.arraycopy(values, 0, this.samples[this.writeIndex], 0, this.samples[this.writeIndex].length);
			this.times[this.writeIndex] = newTime;
			if (++this.writeIndex == historyLength) {
				this.wrapped = true;
				this.writeIndex = 0;
			}
			this.repaint();
		}

		/**
		 * Single-series form of the method above, writing column 0.
		 */
		void addSample(double value, double newTime) {
			if (this.wrapped || this.writeIndex > 0) {
				int index = (historyLength + this.writeIndex - 1) % historyLength;
				if (value == this.samples[index][0] && newTime == this.times[index]) {
					return;
				}
			}
			if (value < this.minValue) {
				this.minValue = value;
			}
			if (this.maxValue < value) {
				this.maxValue = value;
			}
			this.samples[this.writeIndex][0] = value;
			this.times[this.writeIndex] = newTime;
			if (++this.writeIndex == historyLength) {
				this.wrapped = true;
				this.writeIndex = 0;
			}
			this.repaint();
		}
		
		/**
		 * Exports the buffer oldest first, one list per slot holding the time followed by each
		 * series value, for the clipboard; returns null while the buffer is empty.
		 */
		public List<List<Object>> getData2() {
			if (!wrapped && writeIndex == 0) {
				return null;
			}
			int firstDataSample = (!wrapped ? 0 : writeIndex);
			int lastDataSample = (historyLength + writeIndex - 1) % historyLength;
			int seriesNumber = firstDataSample;
			List<List<Object>> columns = new ArrayList<List<Object>>();
			for (; ; seriesNumber = (seriesNumber + 1) % historyLength) {
				List<Object> column = new ArrayList<Object>();
				columns.add(column);
				column.add(times[seriesNumber]);
				for (double x : samples[seriesNumber]) {
					column.add(x);
				}
				if (seriesNumber == lastDataSample) {
					break;
				}
			}
			return columns;
		}

		/**
		 * Draws the background box above a 10-pixel label band, and plots only once there are at
		 * least two samples. Time maps linearly onto the full width, and values map onto lineTop
		 * with the maximum at the top. Example: a range of 0 to 10 with lineTop 90 gives scaleY 9,
		 * so a value of 4 is drawn at y = (10 - 4) × 9 = 54. A constant series is drawn at
		 * mid-height, and a zero time span puts every point at x 0.
		 */
		@Override public void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D)g;

			int width = getWidth();
			int height = getHeight();

			int lineTop = height - 10;

			g2.setColor(textBackground);
			g2.fillRect(0, 0, width - 1, lineTop - 1);
			g2.setStroke(thinStroke);
			g2.setColor(borderColor);
			g2.drawRect(0, 0, width - 1, lineTop - 1);

			int firstDataSample = (!wrapped ? 0 : writeIndex);
			int lastDataSample = (historyLength + writeIndex - 1) % historyLength;
			if (!wrapped && writeIndex < 2) {
				return;
			}

			g2.setClip(0, 0, width - 1, height - 1);

			double timeSpan = times[lastDataSample] - times[firstDataSample];
			double scaleX = (timeSpan == 0 ? 0 : width / timeSpan);
			double scaleY = (maxValue == minValue ? 0 : lineTop / (maxValue - minValue));

			g2.setStroke(thinStroke);
			g2.setColor(UtilitiesColor.DARK_BLUE);
			// Walks the ring from the oldest slot, drawing a segment to each following slot until
			// the newest; segments of zero length are skipped.
			for (int seriesNumber = firstDataSample; ; ) {
				int nextNumber = (seriesNumber + 1) % historyLength;
				int x1 = (int)((times[seriesNumber] - times[firstDataSample]) * scaleX);
				int x2 = (int)((times[nextNumber] - times[firstDataSample]) * scaleX);
				for (int traceNumber = 0; traceNumber < samples[0].length; ++traceNumber) {
					int y1 = (maxValue == minValue ? lineTop / 2 : (int)((maxValue - samples[seriesNumber][traceNumber]) * scaleY));
					int y2 = (maxValue == minValue ? lineTop / 2 : (int)((maxValue - samples[nextNumber][traceNumber]) * scaleY));
					if (x2 != x1 || y2 != y1) {
						g2.setColor(seriesColors[traceNumber]);
						g2.drawLine(x1, y1, x2, y2);
					}
				}
				seriesNumber = nextNumber;
				if (seriesNumber == lastDataSample) {
					break;
				}
			}

			g2.setFont(LineArrowGeometry.axisFont);
			g2.setColor(UtilitiesColor.BLACK);

			// Labels show the value extremes at the left and the first and last sample times in
			// the bottom corners, with the last one right-aligned.
			if (this.maxValue == this.minValue) {
				g2.drawString(Utilities.format(this.maxValue), 2, lineTop / 2 - 3);
			} else {
				g2.drawString(Utilities.format(this.maxValue), 2, 10);
				g2.drawString(Utilities.format(this.minValue), 2, height - 13);
			}
			g2.drawString(Utilities.format(times[firstDataSample]), 2, height - 2);

			FontRenderContext frc = g2.getFontRenderContext();
			String text = Utilities.format(this.times[lastDataSample]);
			g2.drawString(text, width - (int)g2.getFont().getStringBounds(text, frc).getWidth() - 2, height - 2);

			g2.setClip(null);
		}

		@Override public void mousePressed(MouseEvent evt) {}
		@Override public void mouseReleased(MouseEvent evt) {}
		@Override public void mouseClicked(MouseEvent evt) {}
		@Override public void mouseEntered(MouseEvent evt) {}
		@Override public void mouseExited(MouseEvent evt) {}

	}

	// Paints in body coordinates by translating to the body's corner: the outline, the arrow, the
	// fill, the three icons, the resize grip and the clipped title. Antialiasing follows the
	// parent panel's animation setting.
	@Override public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;

		boolean animating = ((Panel)getParent()).isAnimationParameterEnabled(Panel.ANIM_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, (animating ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF));

		g2.translate(getDrawX(), getDrawY());

		g2.setStroke(thinStroke);
		g2.setColor(strokeColor);
		// The fill, painted after the arrow, hides the arrow's base inside the body, so only the
		// part reaching out to the anchor stays visible.
		g2.drawRoundRect(0, 0, width - 1, height - 1, cornerRadius, cornerRadius);

		// An arrow is drawn only when the anchor, at (-offsetX, -offsetY) here, lies outside the
		// body. Its base is a short segment through the body's centre, set across the direction to
		// the anchor: on one diagonal for the top-left and bottom-right corners, on the other for
		// the other two corners, horizontal when the anchor is above or below, and vertical when
		// it is beside.
		if (offsetX > 0 || offsetX < -width || offsetY > 0 || offsetY < -height) {
			if (offsetX >= 0 && offsetY >= 0 || offsetX <= -width && offsetY <= -height) {
				arrowXs[0] = width / 2 + 7;
				arrowYs[0] = height / 2 - 7;
				arrowXs[2] = width / 2 - 7;
				arrowYs[2] = height / 2 + 7;
			} else if (offsetX <= -width && offsetY >= 0 || offsetX >= 0 && offsetY <= -height) {
				arrowXs[0] = width / 2 - 7;
				arrowYs[0] = height / 2 - 7;
				arrowXs[2] = width / 2 + 7;
				arrowYs[2] = height / 2 + 7;
			} else if (-width <= offsetX && offsetX <= 0) {
				arrowXs[0] = width / 2 - 7;
				arrowYs[0] = height / 2;
				arrowXs[2] = width / 2 + 7;
				arrowYs[2] = height / 2;
			} else if (-height <= offsetY && offsetY <= 0) {
				arrowXs[0] = width / 2;
				arrowYs[0] = height / 2 - 7;
				arrowXs[2] = width / 2;
				arrowYs[2] = height / 2 + 7;
			}
			arrowXs[1] = -offsetX;
			arrowYs[1] = -offsetY;
			g2.setColor(fillColor);
			g2.fillPolygon(arrowXs, arrowYs, 3);
			g2.setColor(strokeColor);
			g2.drawPolyline(arrowXs, arrowYs, 3);
		}

		g2.setColor(fillColor);
		g2.fillRoundRect(1, 1, width - 2, height - 2, cornerRadius, cornerRadius);

		// Icons sit at the right end of the title strip in steps of iconSize + gap: view, edit,
		// close. The view icon offers chart in text view (inverted when not graphable) and text
		// otherwise, the edit icon is inverted for read-only fields, and hovering swaps in the
		// disabled image.
		int x = width - padding - 26 - iconSize;
		int y = padding;
		if (currentView == textScrollPane) {
			g2.drawImage((graphable ?
					(hoverViewIcon ? icons.inspectChartDisabledImage : icons.inspectChartImage) :
						icons.inspectChartInvertedImage), x, y, null);
		} else {
			g2.drawImage((hoverViewIcon ?
					icons.inspectTextDisabledImage : icons.inspectTextImage), x, y, null);
		}
		x += iconSize + gap;
		g2.drawImage(
				(valueType != ValueType.UNSUPPORTED ?
						(hoverEditIcon ? icons.inspectEditDisabledImage : icons.inspectEditImage) :
							icons.inspectEditInvertedImage), x, y, null);
		x += iconSize + gap;
		g2.drawImage((hoverCloseIcon ?
				icons.inspectCloseDisabledImage : icons.inspectCloseImage), x, y, null);

		// The resize grip is an L of two bars in the bottom-right corner, lengthened by smallGap
		// and turned blue while hovered or dragged.
		int resizeWidth;
		if (hoverResize || resizing) {
			resizeWidth = iconSize + smallGap;
			g2.setColor(UtilitiesColor.ROYAL_BLUE);
		} else {
			resizeWidth = iconSize;
			g2.setColor(strokeColor);
		}
		g2.fillRect(width - resizeWidth, height - smallGap, resizeWidth, smallGap);
		g2.fillRect(width - smallGap, height - resizeWidth, smallGap, resizeWidth);

		// The title fills the strip left of the icons, is highlighted while hovered or moving, and
		// is clipped to the strip; an asterisk marks unsaved editor text.
		int titleWidth = width - padding - padding - 39;
		if (hoverTitle || moving) {
			g2.setColor(UtilitiesColor.GOLD);
			g2.fillRect(padding, padding, titleWidth, iconSize);
		}
		g2.setColor(UtilitiesColor.BLACK);
		g2.setFont(LineArrowGeometry.titleFont);
		g2.setClip(padding, padding, titleWidth, iconSize);
		String title = ((currentView == editorPanel && editedText != null && !editedText.equals(editField.getText())) ?
				fieldName + "*" : fieldName);
		g2.drawString(title, padding + 1, padding + iconSize - 2);
		g2.setClip(null);

		g2.translate(-getDrawX(), -getDrawY());
	}

	// Every bounds change, including those from setSize and setLocation, moves dragArea onto the
	// body and lays out the view again, because a change of offset can move the body inside the
	// component.
	@Override public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		dragArea.setBounds(getDrawX(), getDrawY(), this.width, this.height);
		layoutView();
	}

	// Raises the bubble above the others and records the press for mouseDragged. A press in the
	// grip starts a resize, a press on the title strip starts a move, and any other press starts
	// neither.
	@MireMexInternalAPI
	@Override public void mousePressed(MouseEvent evt) {
		getParent().setComponentZOrder(this, 0);
		getParent().repaint();
		int dragX = evt.getX();
		int dragY = evt.getY();
		// Converts to parent coordinates by adding the body's place in the component and the
		// component's place in the parent.
		dragStartX = dragX + getDrawX() + getX();
		dragStartY = dragY + getDrawY() + getY();
		startOffsetX = offsetX;
		startOffsetY = offsetY;
		startWidth = width;
		startHeight = height;
		if (inResizeGrip(dragX, dragY)) {
			resizing = true;
		} else if (inTextArea(dragX, dragY)) {
			moving = true;
		}
	}

	// Applies the final pointer position through mouseDragged before ending the drag and restoring
	// the cursor.
	@MireMexInternalAPI
	@Override public void mouseReleased(MouseEvent evt) {
		mouseDragged(evt);
		if (getCursor().getType() != Cursor.DEFAULT_CURSOR) {
			setCursor(Presentation.defaultCursor);
		}
		resizing = false;
		moving = false;
	}

	// The view icon toggles between text and chart, or returns to text from the editor; it works
	// only for graphable fields or from the editor. The edit icon toggles the editor for editable
	// fields, and the close icon detaches the bubble.
	@MireMexInternalAPI
	@Override public void mouseClicked(MouseEvent evt) {
		int dragX = evt.getX();
		int dragY = evt.getY();
		if (inViewIcon(dragX, dragY) && (graphable || currentView == editorPanel)) {
			Dimension s = getSize();
			setView(currentView != textScrollPane ? VIEW_TEXT : VIEW_CHART);
			// A view change can resize the body and move the icons under a still pointer, so a
			// synthetic move event recomputes the hover state.
			if (!s.equals(getSize())) {
				mouseMoved(new MouseEvent(evt.getComponent(), MouseEvent.MOUSE_MOVED, evt.getWhen(),
						evt.getModifiers(), evt.getX(), evt.getY(), 0, false));
			}
		} else if (inEditIcon(dragX, dragY) && valueType != ValueType.UNSUPPORTED) {
			setView(currentView != editorPanel ? VIEW_EDIT : VIEW_TEXT);
		} else if (inCloseIcon(dragX, dragY)) {
			detach();
		}
	}

	@MireMexInternalAPI
	@Override public void mouseEntered(MouseEvent evt) {}

	// Clears every hover flag and the cursor when the pointer leaves the body, repainting only if
	// something was highlighted.
	@MireMexInternalAPI
	@Override public void mouseExited(MouseEvent evt) {
		if (hoverTitle || hoverViewIcon || hoverEditIcon || hoverCloseIcon || hoverResize) {
			hoverTitle = false;
			hoverViewIcon = false;
			hoverEditIcon = false;
			hoverCloseIcon = false;
			hoverResize = false;
			setCursor(Presentation.defaultCursor);
			repaint();
		}
	}

	// Works from the press state. Resizing sets the body to the start size plus the pointer delta,
	// but not below the current view's minimum. Moving changes only the offset, so the anchor
	// stays fixed and the arrow follows. Example: a press at offset (20, 20) dragged by (-150, 0)
	// gives offset (-130, 20), which places a 100-wide body entirely left of the anchor.
	@MireMexInternalAPI
	@Override public void mouseDragged(MouseEvent evt) {
		// Uses the same parent coordinates as mousePressed, so the component's own movement during
		// the drag does not change the delta.
		int dragX = evt.getX() + getDrawX() + getX();
		int dragY = evt.getY() + getDrawY() + getY();
		int deltaX = dragX - dragStartX;
		int deltaY = dragY - dragStartY;
		if (deltaX == 0 && deltaY == 0) {
			return;
		}
		if (resizing) {
			if (getCursor().getType() != Cursor.SE_RESIZE_CURSOR) {
				setCursor(Presentation.resizeCursor);
			}
			boolean chart = (currentView == chartView && plot != null);
			boolean edit = (currentView == editorPanel);
			width = Math.max(chart ? minChartWidth : edit ? MIN_EDIT_WIDTH : MIN_TEXT_WIDTH,
					startWidth + deltaX);
			height = Math.max(chart ? minChartHeight : edit ? MIN_EDIT_HEIGHT : MIN_TEXT_HEIGHT,
					startHeight + deltaY);
			setSize(getTotalWidth(), getTotalHeight());
			repaint();
		} else if (moving) {
			if (getCursor().getType() != Cursor.MOVE_CURSOR) {
				setCursor(Presentation.moveCursor);
			}
			offsetX = startOffsetX + deltaX;
			offsetY = startOffsetY + deltaY;
			setBounds(getScreenX(), getScreenY(), getTotalWidth(), getTotalHeight());
		}
	}

	// Recomputes each hover flag and repaints only on a change; the title strip shows the move
	// cursor and the grip shows the resize cursor.
	@MireMexInternalAPI
	@Override public void mouseMoved(MouseEvent evt) {
		int x = evt.getX();
		int y = evt.getY();
		boolean hover = false;
		boolean over;
		if ((over = inTextArea(x, y)) != hoverTitle) {
			hover = true;
			hoverTitle = over;
			setCursor(over ? Presentation.moveCursor : Presentation.defaultCursor);
		}
		if ((over = inViewIcon(x, y)) != hoverViewIcon) {
			hover = true;
			hoverViewIcon = over;
		}
		if ((over = inEditIcon(x, y)) != hoverEditIcon) {
			hover = true;
			hoverEditIcon = over;
		}
		if ((over = inCloseIcon(x, y)) != hoverCloseIcon) {
			hover = true;
			hoverCloseIcon = over;
		}
		if ((over = inResizeGrip(x, y)) != hoverResize) {
			hover = true;
			hoverResize = over;
			setCursor(over ? Presentation.resizeCursor : Presentation.defaultCursor);
		}
		if (hover) {
			repaint();
		}
	}

	// Menu items are told apart by comparing their action command, by identity, with the message
	// strings they were created with; Swing uses an item's text as its command when none is set.
	// Copy takes the whole text in text view, the plot's own copy for a DataSet chart, or the
	// sampled table for a history graph.
	@MireMexInternalAPI
	@Override public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd == UiMessages.copyCommand) {
			if (currentView == textScrollPane) {
				textArea.selectAll();
				textArea.copy();
			} else if (plot != null) {
				plot.copyToClipboard();
			} else if (chartView instanceof HistoryGraph) {
				Utilities.copyToClipboard(((HistoryGraph)chartView).getData2());
			}
		} else if (cmd == UiMessages.closeCommand) {
			detach();
		}
	}

	@MireMexInternalAPI
	@Override public void focusGained(FocusEvent evt) {}

	// Leaving the editor field commits, just as Enter does.
	@MireMexInternalAPI
	@Override public void focusLost(FocusEvent evt) {
		commitEdit();
	}

	@MireMexInternalAPI
	@Override public void keyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			commitEdit();
		}
	}

	// Validation runs after every key, so the status line and the field's style follow the text.
	@MireMexInternalAPI
	@Override public void keyReleased(KeyEvent evt) {
		updateValidation(evt);
	}

	@MireMexInternalAPI
	@Override public void keyTyped(KeyEvent evt) {
		updateValidation(evt);
	}

	// Shows the type label in black while the text is valid and the error in red otherwise;
	// ComponentStyles marks the field itself.
	private void updateValidation(KeyEvent evt) {
		String errorText = validationError(editField.getText());
		ComponentStyles.setTextFieldState(editField, errorText == null);
		if (errorText == null) {
			errorLabel.setText(getTypeLabel());
			errorLabel.setForeground(Color.black);
		} else {
			errorLabel.setText(errorText);
			errorLabel.setForeground(Color.red);
		}
	}

	// The body's left edge inside the component: offsetX when the body is right of the anchor, and
	// otherwise 0, since the component then starts at the body.
	private int getDrawX() {
		return (offsetX <= 0 ? 0 : offsetX);
	}

	private int getDrawY() {
		return (offsetY <= 0 ? 0 : offsetY);
	}

	private int getScreenX() {
		return screenXOf((Panel)getParent());
	}

	private int getScreenY() {
		return screenYOf((Panel)getParent());
	}

	// The component's left edge on the panel: the anchor's screen x, moved left by a negative
	// offset.
	private int screenXOf(Panel panel) {
		return panel.xToScreen(modelX) + (offsetX >= 0 ? 0 : offsetX);
	}

	private int screenYOf(Panel panel) {
		return panel.yToScreen(modelY) + (offsetY >= 0 ? 0 : offsetY);
	}

	// Component width covering both body and anchor: the offset plus the width when the body is
	// right of the anchor, the width alone when the anchor falls within the body's span, and the
	// distance to the anchor when the body lies entirely to its left. Example: a width of 100
	// gives 120 at offset 20, 100 at -50 and 120 at -120.
	private int getTotalWidth() {
		return (offsetX >= 0 ? offsetX + width : (offsetX >= -width ? width : -offsetX));
	}

	private int getTotalHeight() {
		return (offsetY >= 0 ? offsetY + height : (offsetY >= -height ? height : -offsetY));
	}

	// The title strip runs from the padding to just left of the 39-pixel icon area and is one icon
	// high; coordinates are body-relative.
	private boolean inTextArea(int x, int y) {
		return (padding <= x && x <= width - padding - 39) &&
				(padding <= y && y <= padding + iconSize);
	}

	// Icon hit boxes are inclusive and iconSize + 1 pixels wide; for a width of 100, the view,
	// edit and close icons span x 57–68, 70–81 and 83–94, matching where paintComponent draws
	// them.
	private boolean inViewIcon(int x, int y) {
		return (width - padding - 26 - iconSize <= x && x <= width - padding - 26) &&
				(padding <= y && y <= padding + iconSize);
	}

	private boolean inEditIcon(int x, int y) {
		return (width - padding - iconSize - gap - iconSize <= x && x <= width - padding - iconSize - gap) &&
				(padding <= y && y <= padding + iconSize);
	}

	private boolean inCloseIcon(int x, int y) {
		return (width - padding - iconSize <= x && x <= width - padding) &&
				(padding <= y && y <= padding + iconSize);
	}

	// The grip's hit area is larger than the painted grip: an iconSize + smallGap square in the
	// bottom-right corner.
	private boolean inResizeGrip(int x, int y) {
		return (width - iconSize - smallGap <= x && x <= width) &&
				(height - iconSize - smallGap <= y && y <= height);
	}

	// Captures what restore needs; an editor view is saved as the text view.
	LayoutState getLayoutState() {
		LayoutState layoutState = new LayoutState();
		layoutState.className = EngineUtils.getOutermostClass(target).getName();
		layoutState.fieldName = fieldName;
		layoutState.x = modelX;
		layoutState.y = modelY;
		layoutState.offsetX = offsetX;
		layoutState.offsetY = offsetY;
		layoutState.width = width;
		layoutState.height = height;
		layoutState.viewMode = (currentView == textScrollPane ? VIEW_TEXT : currentView == chartView ? VIEW_CHART : VIEW_TEXT);
		layoutState.flags = flags;
		return layoutState;
	}

	// Serializable snapshot of a bubble: target class name, field, anchor, offset, body size, view
	// and flags.
	static class LayoutState implements Serializable {
		private static final long serialVersionUID = 4417305627943341065L;
		String className;
		String fieldName;
		double x, y;
		int offsetX, offsetY;
		int width, height;
		int viewMode;
		int flags;
	}

	// Decides how editor text is parsed and validated; UNSUPPORTED means the field cannot be
	// edited.
	private enum ValueType {
		DOUBLE, INT, BOOLEAN, STRING, LONG, FLOAT, SHORT, BYTE, CHAR, UNSUPPORTED
	}

}
