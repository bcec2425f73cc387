/*
 * Builds the popup shown for the RUN/PAUSE toolbar button, whose labels and rows depend on whether
 * RUN was enabled when it was created. The constructor reads TimeoutSpec into lazily created
 * components; apply() writes their contents back, and commitRunPause() passes either a target time
 * or date or an interval to the experiment and then hides the popup. TimeInputField and
 * NumericInputField check the two input rows on each key and focus change and commit on ENTER or
 * their button. The RUN/PAUSE button instead stores the entries and turns the timed settings off.
 * While visible, the popup follows status bar changes to show the current model time and date.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.LocaleSupport;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LoopingSpinnerModel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/*
 * Ensures coordinated visual state and semantics of the popup window that appears
 * after RUN/PAUSE button is pressed.
 *
 */
class RunPausePopup extends JPopupMenu {
	
	private static final long serialVersionUID = -213854097616228149L;
	
	/**
	 * Passed in by the creator. Its values are read into the fields on creation, written back by
	 * apply(), and enabled or disabled on each commit.
	 */
	private final TimeoutSpec settings;
	
	private final Presentation presentation;
	
	/**
	 * Refreshed after the RUN/PAUSE button is used, and given the focus when a commit leaves one
	 * of the popup's input fields focused.
	 */
	private final ToolBar toolBar;
	
	// Fixed for the popup's lifetime; commitRunPause() does nothing once the RUN/PAUSE availability has changed.
	private final boolean runEnabled;
	
	/**
	 * Top-level panel in the popup.
	 */
	private JPanel mainPanel = null;
	
	/**
	 * Each component below is created on first use by its getter, so code must go through the
	 * getters rather than read these fields directly.
	 */
	private JButton runPauseButton = null;
	private JPanel centerPanel = null;
	private JPanel fieldPanel = null;
	private JTextField valueField = null;
	private JButton toggleButton = null;
	private DateTimePanel datePicker = null;
	
	private JButton modeButton = null;
	private JPanel timePanel = null;
	private JTextField timeField = null;
	private JSpinner spinner = null;
	private JButton cancelButton = null;
	
	/**
	 * The popup's own row of time and date labels. It is separate from the presentation's status
	 * bar, whose changes trigger refreshTimes().
	 */
	private JToolBar statusBar;
	private StatusBar.ValueLabel timeLabel;
	private StatusBar.ValueLabel dateLabel;
	

	/**
	 * Listens to updates of engine status to update the time in the toolbar
	 * while the popup is visible.
	 *
	 */
	class StatusRefreshListener implements ChangeListener, PopupMenuListener {
		
		/**
		 * The listener is registered only while the popup is shown, so refreshTimes() runs on
		 * status bar changes just during that time. Both the invisible and the canceled callbacks
		 * remove it.
		 */
		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			presentation.getStatusBar().addChangeListener(this);
		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			presentation.getStatusBar().removeChangeListener(this);
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent e) {
			presentation.getStatusBar().removeChangeListener(this);
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			refreshTimes();
		}
	}
	

	/**
	 * Builds the grid once: the RUN/PAUSE button, the target row (mode button plus value field or
	 * date picker), the interval row when RUN is enabled, and the status bar spanning both
	 * columns. Each add gets a clone of the constraints because the same object is changed row by
	 * row.
	 */
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel(new GridBagLayout());
			mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.BOTH;
			
			// First row: RUN/PAUSE
			
			constraints.gridy = 0;
			
			constraints.gridx = 0;
			mainPanel.add(getRunPauseButton(), constraints.clone());
			
			// Second row: target time or date
			
			constraints.gridy++;
			// insets.top stays 2 for all later rows and is also reused as the left gap between the
			// two columns.
			constraints.insets.top = 2;
			
			mainPanel.add(getModeButton(), constraints.clone());
			
			constraints.insets.left = constraints.insets.top;
			constraints.gridx = 1;
			constraints.weightx = 1.0;
			mainPanel.add(getCenterPanel(), constraints.clone());
			// The TimeInputField registers itself as a listener on the value field and the mode
			// button, so no reference to it needs to be kept.
			new TimeInputField(getValueField(), getDatePicker(), getModeButton());
			
			// Next row: interval with unit. Only when run is enabled
			
			if (runEnabled) {
				// The interval row (cancelButton with the time field and the unit spinner) is
				// added only for a RUN popup. NumericInputField commits it through cancelButton.
				constraints.gridy++;
				constraints.insets.left = 0;
				constraints.gridx = 0;
				constraints.weightx = 0.0;
				mainPanel.add(getCancelButton(), constraints.clone());
				
				constraints.insets.left = constraints.insets.top;
				constraints.gridx = 1;
				constraints.weightx = 1.0;
				mainPanel.add(getTimePanel(), constraints.clone());
				new NumericInputField(getTimeField(), getCancelButton());
			}
			
			// Last row: current model time and date
			constraints.gridy++;
			constraints.insets.left = 0;
			// gridwidth 2 lets the status bar span both the button column and the input column.
			constraints.gridwidth = 2;
			constraints.gridx = 0;
			constraints.weightx = 0.0;
			mainPanel.add(getStatusBar(), constraints.clone());
			
			// Focus
			
			if (settings.isEnabled()) { // the interval button gets the focus
				getCancelButton().requestFocus();
			} else {
				getValueField().selectAll();
				getValueField().requestFocus();
			}
			
			// Dimensions
			
			// The size of the popup is preset to the maximum of the sizes of both modes,
			// so that toggling between value field and date picker does not clip the contents.
			
			Dimension presetSize = null;
			// Measures the current mode first. Only if the calendar is used, which is the only
			// case where the toggle button is enabled, it measures the other mode and toggles
			// back, keeping the larger width and the larger height. Example: 180x60 in field mode
			// and 230x90 in date mode gives 230x90.
			Dimension size = mainPanel.getPreferredSize();
			if (size != null) {
				presetSize = new Dimension(size);
				
				if (settings.isCalendarUsed()) {
					toggleMode();
					size = mainPanel.getPreferredSize();
					if (size != null) {
						presetSize.width = Math.max(presetSize.width, size.width);
						presetSize.height = Math.max(presetSize.height, size.height);
					}
					toggleMode();
				}
				
				// Once a preferred size is set, the toggle button's listener skips pack().
				mainPanel.setPreferredSize(presetSize);
			}
		}
		return mainPanel;
	}

	/**
	 * The field panel and the date picker share one horizontal box, with the toggle button to the
	 * east. Their initial visibilities are opposite, and toggleMode() keeps exactly one of them
	 * shown.
	 */
	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel(new BorderLayout(2, 2));
			JPanel richPanel = new JPanel();
			richPanel.setLayout(new BoxLayout(richPanel, BoxLayout.X_AXIS));
			richPanel.add(getFieldPanel());
			richPanel.add(getDatePicker());
			centerPanel.add(richPanel, BorderLayout.CENTER);
			centerPanel.add(getToggleButton(), BorderLayout.EAST);
		}
		return centerPanel;
	}

	private JPanel getFieldPanel() {
		if (fieldPanel == null) {
			fieldPanel = new JPanel(new BorderLayout());
			fieldPanel.add(getValueField(), BorderLayout.CENTER);
			// The border starts in the valid state. TimeInputField.isValid() changes it to flag a
			// time that lies in the past.
			ComponentStyles.setComponentBorderState(fieldPanel, true);
			fieldPanel.setVisible(settings.isAutomatic());
		}
		return fieldPanel;
	}

	private JTextField getValueField() {
		if (valueField == null) {
			valueField = new JTextField(7);
			valueField.setText(settings.getValueText());
		}
		return valueField;
	}

	private JButton getToggleButton() {
		if (toggleButton == null) {
			// The button is selected while the date picker is shown, and enabled only when the
			// calendar is used.
			toggleButton = new JButton(presentation.resources.dateTimeIcon);
			toggleButton.setMargin(Presentation.BUTTON_MARGIN);
			toggleButton.setSelected(!settings.isAutomatic());
			toggleButton.setEnabled(settings.isCalendarUsed());
			toggleButton.setToolTipText(settings.isCalendarUsed()
					? UiMessages.toggleTipCalendar
					: UiMessages.toggleTipPlain);
			toggleButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					toggleMode();
					if (!getMainPanel().isPreferredSizeSet()) {
						// repack only when no size was preset
						pack();
					}
				}
			});			
		}
		return toggleButton;
	}

	/**
	 * Swaps visibility between the field panel and the date picker. isFieldPanelVisible() is read
	 * before the change, so when the field panel was visible the date picker is shown and the
	 * button becomes selected. Calling it twice restores the original mode, which getMainPanel()
	 * relies on when measuring.
	 */
	private void toggleMode() {
		boolean dateShown = isFieldPanelVisible();
		
		JComponent hide = !dateShown ? getDatePicker() : getFieldPanel();
		JComponent show = dateShown ? getDatePicker() : getFieldPanel();
		
		hide.setVisible(false);
		show.setVisible(true);
		
		getToggleButton().setSelected(dateShown);
		// invalidate() marks the center panel so the next layout pass accounts for the swapped
		// component.
		getCenterPanel().invalidate();
	}
	
	private DateTimePanel getDatePicker() {
		if (datePicker == null) {
			// The second date given to DateTimePanel is the current model date while the engine is
			// RUNNING or PAUSED, and the engine start date otherwise. getSelectedDate() below uses
			// the same rule as its lower bound.
			Engine engine = presentation.getExperiment().getEngine();
			Date rerun = engine.getState() == Engine.RUNNING || engine.getState() == Engine.PAUSED 
					? engine.date()
					: engine.getStartDate();

			datePicker = new DateTimePanel(LocaleSupport.getLocale(), settings.getDate(), rerun) {
				private static final long serialVersionUID = -7123391979879071707L;
				
				@Override
				public Date getSelectedDate() {
					// Example: with the model date at 10:00, a selected 09:00 gives null and makes
					// the fields non-editable, while a selected 11:00 is returned as is. With no
					// selection, result.before throws; the catch turns that into null while
					// hasDate stays false, so the fields stay editable.
					Date result = super.getSelectedDate();
					boolean hasDate = result != null;
					
					// A date before the current model date cannot be used
					
					try {
						Engine engine = presentation.getExperiment().getEngine();
						Date minAllowed = engine.getState() == Engine.RUNNING || engine.getState() == Engine.PAUSED 
								? engine.date()
								: engine.getStartDate();

						if (result.before(minAllowed)) {
							result = null;
						}
					} catch (Exception e) {
						// no date selected or engine not available
						result = null;
					}
					
					// Fields stay editable unless a selected date lies in the past
					
					setFieldsEditable(!hasDate || result != null);
					
					return result;
				}
			};			
			datePicker.setVisible(!settings.isAutomatic());
		}
		return datePicker;
	}
	
	private JButton getModeButton() {
		if (modeButton == null) {
			// TimeInputField commits with this button, so clicking it commits the target time or
			// date.
			modeButton = new JButton(runEnabled ? UiMessages.runUntilLabel :  UiMessages.pauseAtLabel);
			modeButton.setIcon(runEnabled ? presentation.resources.runUntilIcon :  presentation.resources.pauseAtIcon);
			modeButton.setHorizontalAlignment(SwingConstants.LEFT);
			modeButton.setToolTipText(UiMessages.modeTip);
		}
		return modeButton;
	}

	private JPanel getTimePanel() {
		if (timePanel == null) {
			timePanel = new JPanel(new BorderLayout(0, 0));
			timePanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			timePanel.add(getTimeField(), BorderLayout.CENTER);
			timePanel.add(getSpinner(), BorderLayout.EAST);
		}
		return timePanel;
	}
	
	private JTextField getTimeField() {
		if (timeField == null) {
			timeField = new JTextField(7);
			timeField.setText(settings.getAmountText());
		}
		return timeField;
	}
	
	/**
	 * This is the interval row's commit button: NumericInputField listens to it and calls
	 * commitRunPause(false).
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(runEnabled ? UiMessages.runForLabel : UiMessages.pauseInLabel);
			cancelButton.setIcon(runEnabled ? presentation.resources.runForIcon :  presentation.resources.pauseInIcon);
			cancelButton.setHorizontalAlignment(SwingConstants.LEFT);
			cancelButton.setToolTipText(UiMessages.inModeTip);
		}
		return cancelButton;
	}
	
	/**
	 * The unit labels cycle through LoopingSpinnerModel, and the editor text is read-only, so a
	 * unit can only be chosen by spinning. A stored unit index at or past the label count falls
	 * back to the first label.
	 */
	private JSpinner getSpinner() {
		if (spinner == null) {
			String[] labels = TimeoutSpec.unitLabels;
			LoopingSpinnerModel model = new LoopingSpinnerModel(labels); 
			spinner = new JSpinner(model);
			JComponent ed = spinner.getEditor();
			if (ed instanceof JSpinner.DefaultEditor) {
				JTextField tf = ((JSpinner.DefaultEditor) ed).getTextField();
				tf.setEditable(false);
				tf.setHorizontalAlignment(SwingConstants.LEFT);
			}
			
			// Spinner adapts its size to the displayed value; fix it to the largest
			// size among all values so it does not jump while spinning.
			Dimension prefSize = new Dimension();
			for (String next : labels) {
				spinner.setValue(next);
				Dimension s = spinner.getPreferredSize();
				if (s != null) {
					prefSize.width = Math.max(prefSize.width, s.width);
					prefSize.height = Math.max(prefSize.height, s.height);
				}
			}
			if (prefSize.width > 0 && prefSize.height > 0) {
				spinner.setPreferredSize(prefSize);
			}
			
			// restore stored unit
			spinner.setValue(settings.getUnitIndex() < labels.length ? labels[settings.getUnitIndex()] : labels[0]);
		}
		return spinner;
	}
	
	private JButton getRunPauseButton() {
		if (runPauseButton == null) {
			runPauseButton = new JButton(runEnabled ? UiMessages.runLabel : UiMessages.pauseLabel);
			runPauseButton.setIcon(runEnabled ? presentation.resources.runIcon :  presentation.resources.pauseIcon);
			runPauseButton.setHorizontalAlignment(SwingConstants.LEFT);
			
			// The action command is what the presentation, added as an ActionListener on the next
			// lines, receives with the event.
			String itemName = runEnabled ? "Run" : "Pause";
			runPauseButton.setActionCommand(itemName);
			runPauseButton.addActionListener(presentation);
			
			// Store the entered values, disable the timed settings and refresh the toolbar
			
			runPauseButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Stores the current entries in settings, then turns timed run/pause off and
					// refreshes the toolbar.
					apply();
					settings.setEnabled(false);
					toolBar.refresh(true);
				}
			});
		}
		return runPauseButton;
	}
	
	/**
	 * Fills the labels with sample values (a time of at least 10000 and today's date) before
	 * measuring. That size is then fixed as the preferred and minimum size, so later texts do not
	 * resize the popup. refreshTimes() then writes the real values.
	 */
	private JToolBar getStatusBar() {
		if (statusBar == null) {
			statusBar = new JToolBar();
			boolean oneLaf = EngineUtils.getVendorCode() != EngineUtils.vendorCodeC;
			
			// oneLaf is true for any vendor code other than vendorCodeC. Only otherwise are items placed
			// with GridBagLayout constraints.
			if (!oneLaf) {
				statusBar.setLayout(new GridBagLayout());
			}
			
			statusBar.setFloatable(false);
			Dimension separatorSize = new Dimension(16, 22);
			statusBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
			
			StatusBar.BoldLabel timeTitle = new StatusBar.BoldLabel(UiMessages.timeCaption);
			StatusBar.BoldLabel dateTitle = new StatusBar.BoldLabel(UiMessages.dateCaption);
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.weightx = 0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.gridy = 0;
			// With oneLaf the constraints argument is null, so the toolbar's own layout places
			// items in order. gridx is still advanced for the GridBag case.
			gbc.gridx = 0; statusBar.add(timeTitle, oneLaf ? null : gbc.clone());
			gbc.gridx++; statusBar.add(getTimeLabel(), oneLaf ? null : gbc.clone());
			gbc.gridx++;
			
			// The date is shown only when the calendar is used
			
			if (settings.isCalendarUsed()) {
				statusBar.add(new JToolBar.Separator(separatorSize), oneLaf ? null : gbc.clone());
				gbc.gridx++; statusBar.add(dateTitle, oneLaf ? null : gbc.clone());
				gbc.gridx++; statusBar.add(getDateLabel(), oneLaf ? null : gbc.clone());
				gbc.gridx++;
			}
			
			getTimeLabel().setText(StatusBar.timeFormat.format(Math.max(presentation.getExperiment().time(), 10000.0)));
			if (settings.isCalendarUsed()) {
				getDateLabel().setText(Utilities.format(new Date()));
			}
			Dimension prefSize = statusBar.getPreferredSize();
			
			if (prefSize != null) {
				// Keep this preferred size constant
				statusBar.setPreferredSize(new Dimension(prefSize));
				statusBar.setMinimumSize(new Dimension(prefSize));
			}
			
			refreshTimes();
		}
		return statusBar;
	}
	
	/**
	 * The model counts as launched when the engine has a root. Before that, the start time and
	 * start date are shown instead of the current ones.
	 */
	private void refreshTimes() {
		Engine engine = presentation.getExperiment().getEngine();
		boolean launched = engine.getRoot() != null;
		
		getTimeLabel().setText(StatusBar.timeFormat.format(launched ? engine.time() : engine.getStartTime()));
		if (settings.isCalendarUsed()) {
			getDateLabel().setText(Utilities.format(launched ? engine.date() : engine.getStartDate()));
		}
	}
	
	private StatusBar.ValueLabel getDateLabel() {
		if (dateLabel == null) {
			dateLabel = new StatusBar.ValueLabel(null, UiMessages.dateDefault);
		}
		return dateLabel;
	}
	
	private StatusBar.ValueLabel getTimeLabel() {
		if (timeLabel == null) {
			timeLabel = new StatusBar.ValueLabel(null, UiMessages.timeDefault);
		}
		return timeLabel;
	}

	/**
	 * settings.initDefaults runs before any getter reads settings. All final fields are assigned
	 * before getMainPanel(), because the lazy getters read runEnabled, presentation, toolBar and
	 * settings.
	 */
	RunPausePopup(Presentation presentation, ToolBar toolBar, TimeoutSpec settings) {
		EngineUtils.disableLightweightPopup(this);

		ExperimentSimulation exp = (ExperimentSimulation) presentation.getExperiment();
		settings.initDefaults(exp.getEngine());
		
		// Captures whether RUN is available at creation; commitRunPause() compares the
		// experiment's state against this value later.
		this.runEnabled = exp.isCommandEnabled(Experiment.RUN);
		this.presentation = presentation;
		this.toolBar = toolBar;
		this.settings = settings;
		
		setLayout(new BorderLayout());
		add(getMainPanel(), BorderLayout.CENTER);
		
		// Listen until the popup disappears; register when popup appears
		addPopupMenuListener(new StatusRefreshListener());
	}
	
	/**
	 * Writes the whole form to settings in one call: which mode is shown, the value text, the
	 * selected date, the interval text and the unit's position in TimeoutSpec.unitLabels. The date
	 * comes from the picker override, which is null when missing or before the model date, and
	 * that call also updates the picker's editability.
	 */
	void apply() {
		settings.setState(isFieldPanelVisible(), 
						getValueField().getText(), 
						getDatePicker().getSelectedDate(),
						getTimeField().getText(),
						UtilitiesArray.indexOf(TimeoutSpec.unitLabels, getSpinner().getValue()));
	}
	
	private boolean isFieldPanelVisible() {
		return getFieldPanel().isVisible();
	}
	
	/**
	 * With targetTime true, the target value is sent and the timed settings are turned off. With
	 * false, the interval is sent and the settings stay enabled only for a RUN popup. The popup is
	 * hidden in finally, also when the state check returns early.
	 */
	void commitRunPause(boolean targetTime) {
		try {
			ExperimentSimulation exp = (ExperimentSimulation) presentation.getExperiment(); 
			
			// we may arrive in a new state in the meanwhile, e.g. while sitting in a modal JOptionPane dialog
			boolean proceed = runEnabled == exp.isCommandEnabled(Experiment.RUN) &&
							  !runEnabled == exp.isCommandEnabled(Experiment.PAUSE);
			if (!proceed) {
				return;
			} else if (targetTime) {
				exp.customRunPause_xjal(true, settings.getTimeValue(exp));
				settings.setEnabled(false);
			} else {
				exp.customRunPause_xjal(false, settings.getTimeout(exp));
				settings.setEnabled(runEnabled);
			}
			
			presentation.refresh();
		} finally {
			setVisible(false);
		}
		
		// Move the focus away from the popup's input components, after presentation#refresh was invoked
		
		if (getValueField().isFocusOwner() || getTimeField().isFocusOwner() || getDatePicker().isFocusOwner()) {
			// The toolbar takes the focus only if the value field, the time field or the date
			// picker still owns it.
			toolBar.requestFocus();
		}
	}
	
	/**
	 * Specialized text field with date picker readiness and proper logic for handling entered text.
	 *
	 */
	private class TimeInputField extends NumericInputField {

		/** Picker panel for commit policy */
		private final DateTimePanel datePicker;
		
		/**
		 * Adds ENTER handling on the date picker too, because only the value field gets the key
		 * listener from NumericInputField.
		 */
		public TimeInputField(JTextField textField, DateTimePanel datePicker, JButton button) {
			super(textField, button);
			this.datePicker = datePicker;

			// allow ENTER press on DateTimePanel to trigger commit
			datePicker.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						button.doClick();
					}
				}
			});
		}

		@Override
		boolean isValid() {
			// Unlike the base rule (above 0), the value must be a number not earlier than the
			// model time: the current time while RUNNING or PAUSED, the start time otherwise.
			// Example: at model time 50, entry 40 marks the panel border but not the text, while
			// entry abc marks the text but leaves the border valid. Both return false.
			double timeouts = parseNumber(textField.getText());
			boolean fieldValid = !Double.isNaN(timeouts);
			
			// Only marks the contents of the input field
			ComponentStyles.setTextFieldState(textField, fieldValid);
			
			Engine engine = presentation.getExperiment().getEngine();
			double time = (engine.getState() == Engine.RUNNING || engine.getState() == Engine.PAUSED) ? engine.time() : engine.getStartTime();
			
			boolean timeValid = timeouts >= time;

			// Indicate a time in the past on the panel border
			ComponentStyles.setComponentBorderState(getFieldPanel(), !fieldValid || timeValid);
			
			return timeValid;
		}
		
		@Override
		void commit(AWTEvent event) {
			// busy makes a nested call during a running commit return at once. finally clears it,
			// so an exception does not block later commits.
			if (busy) return;
			
			busy = true;
			try {
				// Validity depends on the shown mode: the parsed time, or a non-null date from the
				// picker override, which is null for a past or missing date.
				boolean fieldsValid = isFieldPanelVisible()
						? isValid()
						: datePicker.getSelectedDate() != null;
				
				if (!fieldsValid) {
					if (isFieldPanelVisible())
						{textField.selectAll();
						textField.requestFocus();}
					else
						{datePicker.requestFocus();}
					return;					
				} 
				
				// Value is correct and not in the past
				apply();
				commitRunPause(true);
			} finally {
				busy = false;
			}
		}
	}
	
	/**
	 * Makes automatic checks of numeric values and permits approved entry of values to
	 * model RUN/PAUSE commands.
	 *
	 */
	private class NumericInputField implements ActionListener, FocusListener, KeyListener {
		boolean busy = false;
		final JTextField textField;
		final JButton button;
		
		/**
		 * Registers itself on the field for focus and key events and on the button for actions, so
		 * checking and committing need no further wiring.
		 */
		public NumericInputField(JTextField textField, JButton button) {
			this.textField = textField;
			this.button = button;
			textField.addFocusListener(this);
			textField.addKeyListener(this);
			button.addActionListener(this);
		}
		
		@Override
		@MireMexInternalAPI
		public void actionPerformed(ActionEvent e) {
			commit(e);			
		}

		/**
		 * A valid interval is stored and the settings enabled before commitRunPause(false), which
		 * then sets enabled to runEnabled. An invalid entry is selected and focused for retyping.
		 */
		void commit(AWTEvent event) {
			if (busy) return;
			
			busy = true;
			try {
				if (isValid()) {
					apply();
					settings.setEnabled(true);
					commitRunPause(false);
				} else {
					textField.selectAll();
					textField.requestFocus();
				}
			} finally {
				busy = false;
			}
		}
		
		@Override
		@MireMexInternalAPI
		public void focusGained(FocusEvent e) {
			/* do not respond */
		}
	
		@Override
		@MireMexInternalAPI
		public void focusLost(FocusEvent e) {
			// Only the visual marking is updated here; the result is ignored.
			isValid();
		}
		
		@Override
		@MireMexInternalAPI
		public void keyPressed(KeyEvent e) {
			// unused
		}
	
		@Override
		@MireMexInternalAPI
		public void keyReleased(KeyEvent e) {
			/* visual hints: mark the field if the content has become invalid */
			
			isValid();
			
			// ENTER triggers the button
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				button.doClick();
			}
		}
		
		
		@Override
		@MireMexInternalAPI
		public void keyTyped(KeyEvent e) {
			// revalidate because value may already be invalid
			isValid();
		}
		
		/**
		 * Intervals must be strictly positive. NaN from parseNumber compares false, so blank or
		 * non-numeric text is invalid. Example: 0 and -3 are invalid, 2.5 is valid.
		 */
		boolean isValid() {
			double i = parseNumber(textField.getText());
			boolean valid = i > 0;
			ComponentStyles.setTextFieldState(textField, valid);
			return valid;
		}
		
		/**
		 * Surrounding spaces are trimmed. Text that fails to parse, or parses to an infinite value
		 * such as 1e400, gives NaN, which makes every comparison in the isValid methods false.
		 */
		final double parseNumber(String text) {
			try {
				double result = Double.parseDouble(text.trim());
				return !Double.isInfinite(result) ? result : Double.NaN;
			} catch (Exception ex) {
				return Double.NaN;
			}
		}
	}
}
