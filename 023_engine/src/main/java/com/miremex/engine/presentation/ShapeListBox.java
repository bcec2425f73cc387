/*
 * Shows a Swing JList of strings as a presentation control, wrapped in a scroll pane that is
 * created on first request. The public setters change the JList selection while the inherited
 * silent and immediate fields are set. The JList then calls valueChanged synchronously on this
 * object, which forwards to notifyValueChanged unless the event is still adjusting. applyChange
 * copies the current selection into the public value and values fields before the parent runs, and
 * action passes those fields to the owner. Both item-taking constructors load items and selection
 * before the listener is registered, and they throw if the engine reports status 0.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineVMethods;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ShapeListBox extends ShapeControl implements ListSelectionListener {
	private static final long serialVersionUID = -4899073828843781821L; 

	/**
     * For internal use.
     */
	@MireMexInternalAPI
	public String value;

	/**
     * For internal use.
     */
	@MireMexInternalAPI
	public String[] values;

	/**
	 * The items of the list.
	 */
	private String[] items; 
	
	private JList list = new JList(new DefaultListModel());
	private JScrollPane scrollPane;
	
	@Deprecated
	public ShapeListBox(Presentable owner, boolean isExitMarker, int x, int y, int width,
			int height, Color backgroundColor, Color foregroundColor,
			java.awt.Font font, String[] items, boolean isMultipleChoice) {
		// The cast on x makes the call resolve to the double overload.
		this(owner, isExitMarker, (double)x, y, width, height,
				backgroundColor, foregroundColor, font, items, isMultipleChoice);
	}
	
	public ShapeListBox(Presentable owner, boolean isExitMarker, double x, double y, double width,
			double height, Color backgroundColor, Color foregroundColor,
			java.awt.Font font, String[] items, boolean isMultipleChoice) {
		// Delegates with the opaque argument fixed to true.
		this(owner, isExitMarker, x, y, width, height,
				backgroundColor, foregroundColor, true, font, items, isMultipleChoice);
	}
	
	public ShapeListBox(Presentable owner, boolean isExitMarker, double x, double y, double width,
			double height, Color backgroundColor, Color foregroundColor,
			boolean opaque, java.awt.Font font, String[] items, boolean isMultipleChoice) {
		super(owner, isExitMarker, x, y, width, height);
		applyBackground(list, backgroundColor);
		applyForeground(list, foregroundColor);
		setEnabled(opaque);
		list.setFont(font);
		final int selectionMode;
		if(isMultipleChoice)
			selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
		else
			selectionMode = ListSelectionModel.SINGLE_SELECTION;
		list.setSelectionMode(selectionMode);
		// Items are loaded before the listener is added at the next step, so clearing the
		// selection during setItems does not reach valueChanged.
		setItems(items);
		
		list.getSelectionModel().addListSelectionListener(this);
		
		// refuse to create the control while the engine reports status 0
		if (((EngineVMethods) presentable.getEngine().getVMethods()).getStatus() == 0)
		{
			RuntimeException e = new RuntimeException(String.format(UiMessages.CONTROL_CREATION_NOT_ALLOWED, getClass().getSimpleName()));
			StackTraceElement[] stackTrace = e.getStackTrace();
			// Keeps only the last frame of the captured trace, the outermost caller, so the
			// reported exception is short; an empty trace is kept as it is.
			e.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length - 1]} : stackTrace);
			throw e;
		}
	}

	@Override
	@MireMexInternalCodegenAPI 
	public void action() {
		presentable.executeShapeControlAction(controlIndex, controlSubIndex, value, values);
	}

	@Override
	public JComponent getJComponent() {
		if (scrollPane == null) {
			synchronized (this) {
				if (scrollPane == null) {
					// The override passes the enabled state on to the viewport's view, which is
					// the list, so disabling the control also disables the JList.
					scrollPane = new JScrollPane(list) {
						private static final long serialVersionUID = -1328308201573315929L;
						@Override
						public void setEnabled(boolean enabled) {
							super.setEnabled(enabled);
							getViewport().getView().setEnabled(enabled);
						}
					};
					// Transparency is copied to the pane only when the list is not opaque; the
					// background is copied either way.
					if (!list.isOpaque())
						scrollPane.setOpaque(list.isOpaque());
					scrollPane.setBackground(list.getBackground());
				}
			}
		}
		return scrollPane;
	}

	@Override
	public void setValueToDefault() {
		setValue(presentable.getShapeControlDefaultValueString(controlIndex,
				controlSubIndex));
	}

	/**
	 * Selects the given value.
	 */
	public void setValue(String value)	{
		setValue(value, false);
	}

	/**
	 * Selects the given value.
	 */
	public void setValue(String value, boolean firePropertyChangedEvent)
	{
		// silent is true unless firing was requested, and immediate is true only while the
		// selection changes, because the JList calls valueChanged synchronously within this
		// window; both are reset to false afterwards.
		silent = !firePropertyChangedEvent;
		immediate = true;
		if(value != null)
		{
			// With true, the list also scrolls to the selected item.
			list.setSelectedValue(value, true);
		}
		else
		{
			list.clearSelection();
		}
		immediate = false;
		silent = false;
	}
	
	/**
	 * Selects item with the given index.
	 */
	public void setValueIndex(int index) {
		setValueIndex(index, false);
	}

	/**
	 * Selects item with the given index.
	 */
	public void setValueIndex(int index, boolean firePropertyChangedEvent) {
		silent = !firePropertyChangedEvent;
		immediate = true;
		// Any negative index clears the selection, and JList ignores an index at or above the
		// model size.
		if(index >= 0)
		{
			list.setSelectedIndex(index);
		}
		else
		{
			list.clearSelection();
		}
		immediate = false;
		silent = false;
	}

	/**
	 * Selects items with the given values.
	 */
	public void setValues(String[] values) {
		setValues(values, false);
	}
	
	/**
	 * Selects items with the given values.
	 */
	public void setValues(String[] values, boolean firePropertyChangedEvent)
	{
		silent = !firePropertyChangedEvent;
		immediate = true;
		// The selection events raised by clearing and adding are marked as adjusting, so
		// valueChanged ignores them; the call with false at the end sends one final event for the
		// whole batch.
		list.setValueIsAdjusting(true);
		list.clearSelection();
		
		if(values != null && values.length > 0)
		{
			ListModel listModel = list.getModel();

			for(String val : values)
			{
				int listModelSize = listModel.getSize();
				// Each requested value selects only its first equal item in the model, and values
				// with no equal item are skipped.
				for(int i = 0; i < listModelSize; ++i)
				{
					Object value = listModel.getElementAt(i);
					if(val.equals(value))
					{
						list.addSelectionInterval(i, i);
						break;
					}
				}				
			}
		}
		
		list.setValueIsAdjusting(false);
		immediate = false;
		silent = false;
	}
	
	/**
	 * Selects items with the given indices.
	 */
	public void setValuesIndices(int[] indices) {
		setValuesIndices(indices, false);
	}
	
	/**
	 * Selects items with the given indices.
	 */
	public void setValuesIndices(int[] indices, boolean firePropertyChangedEvent) {
		silent = !firePropertyChangedEvent;
		immediate = true;
		if(indices != null && indices.length > 0)
		{
			list.setSelectedIndices(indices);
		}
		else
		{
			list.clearSelection();
		}
		immediate = false;
		silent = false;
	}
	
	/**
	 * Returns the selected item value.
	 */
	public String getValue() {
		// Returns null when nothing is selected; with several items selected, JList returns the
		// one with the lowest index.
		return (String)list.getSelectedValue();
	}
	
	/**
	 * Returns the index of the selected item.
	 */
	public int getValueIndex() {
		return list.getSelectedIndex();
	}

	/**
	 * Returns the array of the selected values.
	 * The {@link ShapeListBox#getValuesIndices()} may be more appropriate in some cases,
	 * since it returns indices of the selected items which allows you to
	 * process duplicate values properly.
	 */
	public String[] getValues()
	{
		final ListSelectionModel selectionModel = list.getSelectionModel();
		final ListModel listModel = list.getModel();
		
		final int min = selectionModel.getMinSelectionIndex();
		final int max = selectionModel.getMaxSelectionIndex();
		
		if(min >= 0 && max >= 0)
		{
			// The range from min to max is an upper bound on the selected count. For example, with
			// items 2 and 5 selected, the temporary array has length 4, index ends at 2, and the
			// copy returns two strings.
			final String[] values = new String[max - min + 1];
			
			int index = 0;
			for(int i = min; i <= max; ++i)
			{
				if(selectionModel.isSelectedIndex(i))
				{
					values[index++] = (String)listModel.getElementAt(i); 
				}
			}
			
			final String[] result = new String[index];
			System.arraycopy(values, 0, result, 0, index);
			return result;
		}
		else
		{
			// min or max is -1 when nothing is selected, and then an empty array is returned.
			return new String[0];
		}
	}
	
	/**
	 * Returns indices of the selected items.
	 */
	public int[] getValuesIndices() {
		return list.getSelectedIndices();
	}

	//package private for internal use
	@MireMexInternalAPI
	ShapeListBox(Presentable owner, int controlIndex, int controlSubIndex) {
		// Reads colors, font, selection mode, items and default value from the owner's shape data
		// at controlIndex and controlSubIndex.
		super(owner, controlIndex, controlSubIndex);
		
		applyBackground(list, owner.getShapeFillColor(controlIndex, controlSubIndex));
		applyForeground(list, owner.getShapeLineColor(controlIndex, controlSubIndex));
		
		list.setFont(owner.getShapeFont(controlIndex, controlSubIndex));		

		final int selectionMode;
		if(owner.getShapeControlMultipleSelectionMode(controlIndex, controlSubIndex))
			selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
		else
			selectionMode = ListSelectionModel.SINGLE_SELECTION;
		list.setSelectionMode(selectionMode);
		
		setItems(owner.getShapeControlTexts(controlIndex, controlSubIndex));
		
		// The default is selected before the listener is added, so this first selection does not
		// notify.
		setValueToDefault();
		
		list.getSelectionModel().addListSelectionListener(this);
		
		// refuse to create the control while the engine reports status 0
		if (((EngineVMethods) presentable.getEngine().getVMethods()).getStatus() == 0)
		{
			RuntimeException e = new RuntimeException(String.format(UiMessages.CONTROL_CREATION_NOT_ALLOWED, getClass().getSimpleName()));
			StackTraceElement[] stackTrace = e.getStackTrace(); 
			e.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length - 1]} : stackTrace);
			throw e;				
		}
	}

    @Override
    void applyChange()
    {
		value = getValue();
		// In multiple-selection mode, values receives a new array from getValues on each call.
		if (list.getSelectionMode() != ListSelectionModel.SINGLE_SELECTION) {
			values = getValues();
		} else if (value != null){
			// In single-selection mode, an existing array of the right length is reused and
			// overwritten, rather than a new one being allocated.
			if(values == null || values.length != 1)
				values = new String[1];
			values[0] = value;
		} else {
			if(values == null || values.length != 0)
				values = new String[0];
		}
		
		super.applyChange();
	}
	
	/**
	 * The items of the list.
	 */
	public String[] getItems() {
		return items;
	}

	public void setItems(String[] items) {
		setItems(items, false);
	}

	public void setItems(String[] items, boolean firePropertyChangedEvent)
	{
		immediate = true;
		silent = true;
		// Each entry is replaced in the caller's own array, and getItems later returns that same
		// array.
		if (items != null)
			for (int i = 0; i < items.length; i++) {
				items[i] = SharedUtils.trimToLineBreak(items[i]);
			}
		// The selection is captured before the data is replaced, so it can be restored by value
		// after the model changes.
		Object[] oldValues = list.getSelectedValues();
		list.setSelectedIndex(-1);
		list.setListData(items != null ? items : new String[0]);
		// If nothing was selected before, no change can be reported, so firing is turned off.
		if (oldValues.length == 0)
			firePropertyChangedEvent = false;
		else if (items == null || items.length == 0)
			;
		else if (list.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION || oldValues.length == 1)
		{
			for (int i = 0; i < items.length; i++) {
				String s = items[i];
				if (s != null && s.equals(oldValues[0]))
				{
					list.setSelectedIndex(i);
					if (firePropertyChangedEvent && oldValues.length == 1)
						firePropertyChangedEvent = false;
					break;
				}
			}
		}
		else
		{
			// Collects the index of each new item that equals any old value. For example, old
			// {"b","d"} and items {"a","b","c","d"} give indices {1,3}. The new selection then
			// equals the old one, so no event is fired.
			int[] ns = new int[items.length];
			int nn = 0;
			for (int i = 0; i < items.length; i++) {
				String s = items[i];
				for (int j = 0; j < oldValues.length; j++) {
					if (s != null && s.equals(oldValues[j]))
					{
						ns[nn++] = i;
						break;
					}
				}
			}
			if (nn != 0)
			{
				int ns1[] = new int[nn];
				System.arraycopy(ns, 0, ns1, 0, Math.min(ns.length, ns1.length));
				list.setSelectedIndices(ns1);
				// Arrays.equals compares in order, so duplicate items are reselected as separate
				// entries: old {"b","c"} and items {"b","b","c"} give b, b, c, which differs from
				// the old values, so the event fires.
				if (firePropertyChangedEvent && Arrays.equals(list.getSelectedValues(), oldValues))
					firePropertyChangedEvent = false;//don't fire, since the set of values wasn't changed at all
			}
		}
		this.items = items;
		// silent is cleared before notifyValueChanged so the notification is not suppressed, while
		// immediate stays true until the notification has been sent.
		silent = false;
		if (firePropertyChangedEvent)
			notifyValueChanged();
		immediate = false;
	}

	@Override
	@MireMexInternalAPI
	public void valueChanged(ListSelectionEvent e) {
		// Events that are still adjusting come from the batch in setValues and are skipped until
		// its final event. Events are also skipped while the item array is null, for example after
		// setItems(null).
		if(e.getValueIsAdjusting() || items == null)
			return;
		notifyValueChanged();
	}

}
