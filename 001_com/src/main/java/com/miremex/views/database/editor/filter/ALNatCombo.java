/*
 * A combo-box widget made of a text field and a small canvas button showing an image, with the
 * dropdown shell and table left for a subclass to build in createDropdownControl and to position
 * in updateLayout. The constructor reads the SWT style bits into freeEdit, multiselect and
 * useCheckbox, lays out the text and button in two columns, and then asks the subclass for the
 * dropdown. Keyboard, mouse and button clicks on the text open, focus or hide the dropdown. Moving
 * the parent shell, or moving or resizing the text, calls updateLayout. Listener registrations are
 * forwarded to the text, the table or the dropdown shell, whichever exist at the time of the call.
 */
package com.miremex.views.database.editor.filter;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.CellStyleUtil;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.nebula.widgets.nattable.style.VerticalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.ui.matcher.LetterOrDigitKeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public abstract class ALNatCombo extends Composite {
	
	public static final String DEFAULT_MULTI_SELECT_VALUE_SEPARATOR = ", ";
	public static final String DEFAULT_MULTI_SELECT_PREFIX = "[";
	public static final String DEFAULT_MULTI_SELECT_SUFFIX = "]";
	
	public static final int DEFAULT_NUM_OF_VISIBLE_ITEMS = 5;
	
	/**
	 * Returned as is by getVisibleItemCount, so subclasses read the row limit through that method.
	 */
	protected int maxVisibleItems;
	protected List<String> itemList;
	protected Text text;
	/**
	 * Created by the subclass in createDropdownControl; showDropdownControl builds it again when
	 * it has been disposed.
	 */
	protected Shell dropdownShell;
	protected Table dropdownTable;
	protected final IStyle cellStyle;
	
	protected final int style;
	protected boolean freeEdit;
	protected boolean multiselect;
	protected boolean useCheckbox;
	
	/**
	 * Start from the class defaults and stay per instance, so each combo can use its own
	 * multiselect text format.
	 */
	protected String multiselectValueSeparator = DEFAULT_MULTI_SELECT_VALUE_SEPARATOR;
	protected String multiselectTextPrefix = DEFAULT_MULTI_SELECT_PREFIX;
	protected String multiselectTextSuffix = DEFAULT_MULTI_SELECT_SUFFIX;
	
	private boolean focused = false;
	/**
	 * Asked for an image on every size computation and every paint, so it may hand back a
	 * different image over time.
	 */
	private Supplier<Image> imageSupplier;
	
	private Canvas dropdownButton;

	/**
	 * The text and the button must be created before the dropdown, because the two-column
	 * GridLayout places children in creation order: the text first, then the button.
	 */
	public ALNatCombo(Composite parent, IStyle cellStyle, int maxVisibleItems, int style, Supplier<Image> dropdownImage) {
		super(parent, SWT.NONE);
		this.cellStyle = cellStyle;
		this.maxVisibleItems = maxVisibleItems;
		this.imageSupplier = dropdownImage;
		
		this.style = style;
		// For example, style READ_ONLY|MULTI gives freeEdit false, multiselect true and
		// useCheckbox false.
		this.freeEdit = (style & SWT.READ_ONLY) == 0;
		this.multiselect = (style & SWT.MULTI) != 0;
		this.useCheckbox = (style & SWT.CHECK) != 0;
		
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);
		createTextControl(style);
		createDropdownControl(style);
		// Registered on the enclosing shell so the dropdown is repositioned when the window moves;
		// the dispose listener removes it because that shell lives on after this composite.
		final Listener shellListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				updateLayout();
			}
		};
		getShell().addListener(SWT.Move, shellListener);
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// The dropdown shell is disposed explicitly here along with the text.
				dropdownShell.dispose();
				text.dispose();
				getShell().removeListener(SWT.Move, shellListener);
			}
		});
	}
	
	protected void createTextControl(int style) {
		// The horizontal alignment from the cell style is merged into the caller's style bits
		// before the Text is created; background, foreground and font also come from the cell
		// style.
		int alignment = HorizontalAlignmentEnum.getSWTStyle(this.cellStyle);
		style = style | alignment;
		text = new Text(this, style);
		text.setBackground(this.cellStyle.getAttributeValue(CellStyleAttributes.BACKGROUND_COLOR));
		text.setForeground(this.cellStyle.getAttributeValue(CellStyleAttributes.FOREGROUND_COLOR));
		text.setFont(this.cellStyle.getAttributeValue(CellStyleAttributes.FONT));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		text.setLayoutData(data);
		
		text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Up or down arrow opens the dropdown and selects the current row, or row 0 if
				// none is selected; doit is cleared so the key does not also act inside the text.
				if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP) {
					showDropdownControl();
					int index = dropdownTable.getSelectionIndex();
					if (index < 0) {
						index = 0;
					}
					dropdownTable.select(index);
					e.doit = false;
				} else if (!LetterOrDigitKeyEventMatcher.isLetterOrDigit(e.character)) {
					if (freeEdit) {
						if (!dropdownTable.isDisposed()) {
							dropdownTable.deselectAll();
						}
					} else {
						showDropdownControl();
					}
				}
			}		
		});
		
		text.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// Only read-only combos react to clicks on the text: a hidden or disposed dropdown
				// is shown, while a visible one gets the focus.
				if (!freeEdit) {
					if (dropdownTable.isDisposed() || !dropdownTable.isVisible()) {
						showDropdownControl();
					} else {
						dropdownTable.forceFocus();
					}
				}
			};
		});
		
		// Any move or resize of the text asks the subclass to reposition the dropdown.
		text.addControlListener(new ControlListener() {
			@Override
			public void controlResized(ControlEvent e) {
				updateLayout();
			}
			
			@Override
			public void controlMoved(ControlEvent e) {
				updateLayout();
			}
		});
		
		dropdownButton = new Canvas(this, SWT.NONE) {
			// The size hints are ignored; a 16x16 image, for instance, gives an 18x18 button,
			// which leaves one pixel on each side for the border drawn in the paint listener.
			public Point computeSize(int wHint, int hHint, boolean changed) {
				Rectangle size = imageSupplier.get().getBounds();
				return new Point(size.width + 2, size.height + 2);
			};
		};
		
		// No horizontal grab, so the text, which does grab, takes all the remaining width.
		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		dropdownButton.setLayoutData(gridData);
		
		dropdownButton.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = dropdownButton.getBounds();
				Rectangle image = imageSupplier.get().getBounds();
				// Offsets that center the image in the button's width and height, computed by the
				// NatTable alignment helpers.
				int xOffset = CellStyleUtil.getHorizontalAlignmentPadding(HorizontalAlignmentEnum.CENTER, bounds, image.width);
				int yOffset = CellStyleUtil.getVerticalAlignmentPadding(VerticalAlignmentEnum.MIDDLE, bounds, image.height);
				gc.drawImage(imageSupplier.get(), xOffset, yOffset);
				Color save = gc.getForeground();
				gc.setForeground(GUIHelper.COLOR_WIDGET_BORDER);
				// Width and height are reduced by one because the rectangle's right and bottom
				// lines are drawn on those coordinates; the saved foreground color is then
				// restored on the shared GC.
				gc.drawRectangle(0, 0, bounds.width - 1, bounds.height - 1);
				gc.setForeground(save);
			}
		});
		
		dropdownButton.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// A click does nothing when the dropdown is missing or disposed, so, unlike
				// showDropdownControl, the button never rebuilds it.
				if (dropdownShell == null || dropdownShell.isDisposed() ) {
					return;
				}
				// Toggles the dropdown: when it is visible, focus first moves back to the text and
				// then the dropdown is hidden.
				if (dropdownShell.isVisible()) {
					text.forceFocus();
					hideDropdownControl();
				} else {
					showDropdownControl();
				}
			}
		});
	}
	
	/**
	 * Implementations must assign dropdownShell and dropdownTable, since this class dereferences
	 * both. The method is package-private, so subclasses must live in this package.
	 */
	abstract void createDropdownControl(int style);
	
	public void showDropdownControl() {
		showDropdownControl(false);
	}
	
	/**
	 * A disposed dropdown is rebuilt from the original style. updateLayout runs after the shell
	 * has been opened, and with the flag set the text gets the focus and the caret goes to the end
	 * of its contents.
	 */
	public void showDropdownControl(boolean multiselectSelectAll) {
		if (dropdownShell.isDisposed()) {
			createDropdownControl(this.style);
		}
		dropdownShell.setVisible(true);
		dropdownShell.open();
		updateLayout();
		
		if (multiselectSelectAll) {
			text.forceFocus();
			text.setSelection(text.getText().length());
		}
	}
	
	/**
	 * Called on shell moves, on text moves or resizes, and each time the dropdown is shown.
	 */
	abstract void updateLayout();
	
	/**
	 * Only hides the dropdown; the shell and the table stay alive for the next
	 * showDropdownControl.
	 */
	public void hideDropdownControl() {
		if (!dropdownShell.isDisposed()) {
			dropdownShell.setVisible(false);
		}
	}
	
	protected int getVisibleItemCount() {
		return maxVisibleItems;
	}
	
	/**
	 * The listener goes to whichever of the text and table exist at call time; a table rebuilt
	 * later does not receive it.
	 */
	public void addKeyListener(KeyListener keyListener) {
		if (text != null && !text.isDisposed()) {
			text.addKeyListener(keyListener);
		}
		if (dropdownTable != null && !dropdownTable.isDisposed()) {
			dropdownTable.addKeyListener(keyListener);
		}
	}
	
	public void removeKeyListener(KeyListener keyListener) {
		if (text != null && !text.isDisposed()) {
			text.removeKeyListener(keyListener);
		}
		if (dropdownTable != null && !dropdownTable.isDisposed()) {
			dropdownTable.removeKeyListener(keyListener);
		}
	}
	
	public void addTraverseListener(TraverseListener traverseListener) {
		if (text != null && !text.isDisposed()) {
			text.addTraverseListener(traverseListener);
		}
		if (dropdownTable != null && !dropdownTable.isDisposed()) {
			dropdownTable.addTraverseListener(traverseListener);
		}
	}
	
	public void removeTraverseListener(TraverseListener traverseListener) {
		if (text != null && !text.isDisposed()) {
			text.removeTraverseListener(traverseListener);
		}
		if (dropdownTable != null && !dropdownTable.isDisposed()) {
			dropdownTable.removeTraverseListener(traverseListener);
		}
	}
	
	/**
	 * Overridden so mouse listeners attach only to the dropdown table, not to this composite or
	 * its text.
	 */
	public void addMouseListener(MouseListener mouseListener) {
		if (dropdownTable != null && !dropdownTable.isDisposed()) {
			dropdownTable.addMouseListener(mouseListener);
		}
	}
	
	public void removeMouseListener(MouseListener mouseListener) {
		if (dropdownTable != null && !dropdownTable.isDisposed()) {
			dropdownTable.removeMouseListener(mouseListener);
		}
	}
	
	/**
	 * Events are dispatched to the dropdown table, not to this composite.
	 */
	public void notifyListeners(int eventType, Event event) {
		if (dropdownTable != null && !dropdownTable.isDisposed()) {
			dropdownTable.notifyListeners(eventType, event);
		}
	}
	
	public void addShellListener(ShellListener shellListener) {
		if (dropdownShell != null && !dropdownShell.isDisposed()) {
			dropdownShell.addShellListener(shellListener);
		}
	}
	
	public void removeShellListener(ShellListener shellListener) {
		if (dropdownShell != null && !dropdownShell.isDisposed()) {
			dropdownShell.removeShellListener(shellListener);
		}
	}
	
	public void addTextControlListener(ControlListener controlListener) {
		if (text != null && !text.isDisposed()) {
			text.addControlListener(controlListener);
		}
	}
	
	public void removeTextControlListener(ControlListener controlListener) {
		if (text != null && !text.isDisposed()) {
			text.removeControlListener(controlListener);
		}
	}
	
	@Override
	public boolean isFocusControl() {
		// True when the text control holds the focus.
		return focused || (text != null && !text.isDisposed() && text.isFocusControl());
	}
	
	/**
	 * Focus requests go to the text control.
	 */
	public boolean forceFocus() {
		return text.forceFocus();
	}

}
