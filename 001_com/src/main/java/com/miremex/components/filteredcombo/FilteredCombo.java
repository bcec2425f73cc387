/*
 * Lets the user jump through a Combo by typing. Key presses build a lower-case prefix, and the
 * first item that starts with it is selected and the selection listeners are told. The prefix is
 * searched in a copy of the items taken by setItems, and it starts over after a pause in typing.
 */
package com.miremex.components.filteredcombo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;

/**
 * A combo with a long list (countries, states, industries): typing the first letters of an item
 * selects it.
 */
public class FilteredCombo {

	/**
	 * A gap between keys longer than this many milliseconds starts a new prefix.
	 */
	private static final long TYPING_PAUSE = 1000L;

	private final Combo combo;
	private List<String> items = new ArrayList<>();
	private String typed = "";
	private long lastKeyTime;

	public FilteredCombo(Combo combo) {
		this.combo = combo;
		combo.addKeyListener(KeyListener.keyPressedAdapter(e -> {
			if (Character.isLetterOrDigit(e.character) || e.character == ' ') {
				long now = System.currentTimeMillis();
				// Typing "n" then "e" within a second searches for "ne"; an "e" after a longer
				// pause searches for "e" alone.
				typed = (now - lastKeyTime > TYPING_PAUSE ? "" : typed) + Character.toLowerCase(e.character);
				lastKeyTime = now;
				int index = indexOfPrefix(typed);
				if (index >= 0) {
					combo.select(index);
					// Calling select() does not fire SWT.Selection, so the listeners are notified
					// here.
					combo.notifyListeners(SWT.Selection, new Event());
				}
				// This consumes the key so the combo does not also act on it; keys other than
				// letters, digits and space pass through.
				e.doit = false;
			}
		}));
	}

	/** The first item starting with the prefix (ignoring case), -1 if none. */
	int indexOfPrefix(String prefix) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).toLowerCase().startsWith(prefix)) {
				return i;
			}
		}
		return -1;
	}

	public Combo getCombo() {
		return combo;
	}

	public void setItems(List<String> items) {
		// The copy keeps the searched list matching the combo's items index for index.
		this.items = new ArrayList<>(items);
		combo.setItems(this.items.toArray(new String[0]));
	}

	public void select(int index) {
		combo.select(index);
	}

	public int getSelectionIndex() {
		return combo.getSelectionIndex();
	}

	public String getText() {
		return combo.getText();
	}

	public void setLayoutData(Object layoutData) {
		combo.setLayoutData(layoutData);
	}

	public void addSelectionListener(SelectionListener listener) {
		combo.addSelectionListener(listener);
	}
}
