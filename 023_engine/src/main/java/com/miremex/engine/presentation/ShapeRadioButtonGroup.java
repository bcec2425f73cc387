package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel of radio buttons, one per text. The selected button's index is kept in value, and each
 * button reports clicks through actionPerformed.
 */
public class ShapeRadioButtonGroup extends ShapeControl implements ActionListener {

	private static final long serialVersionUID = 810861226341955834L;
	
	/**
	 * Index of the selected button; -1 when a clicked button's action command is not a number.
	 */
	@MireMexInternalAPI
	public int value;
	
	private JPanel panel = new JPanel() {
		private static final long serialVersionUID = 1206736101331865405L;

		// Revalidating on every bounds change lays the buttons out again at the new size right
		// away.
		@Override
		public void setBounds(int x, int y, int w, int h) {
			super.setBounds(x, y, w, h);
			validate();
		}
		
		// A container does not pass its enabled state to its children, so each button is switched
		// explicitly.
		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			for(Component c : this.getComponents()) c.setEnabled(enabled);
		}
	};
	/**
	 * Keeps at most one button selected at a time.
	 */
	private ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Compared by reference in rebuildButtons, so passing the same array with edited contents does
	 * not rebuild the buttons.
	 */
	private String[] texts;
	
	
	/**
	 * @deprecated use version with double x, y, width, height
	 */
	@Deprecated
	public ShapeRadioButtonGroup(Presentable presentable, boolean visible, int x, int y, int width, int height,
			Color color, Color textColor, Font textFont, boolean isVertical, String[] texts)
	{
		this(presentable, visible, (double)x, (double)y, (double)width, (double)height,
				color, textColor, textFont, isVertical, texts);
	}
	
	/**
	 * Creates an enabled radio button group.
	 */
	public ShapeRadioButtonGroup(Presentable presentable, boolean visible, double x, double y, double width, double height,
			Color color, Color textColor, Font textFont, boolean isVertical, String[] texts)
	{
		this(presentable, visible, x, y, width, height, color, textColor, true, textFont, isVertical, texts);
	}
	
	/**
	 * Creates a radio button group with one button per text; the first button is selected.
	 */
	public ShapeRadioButtonGroup(Presentable presentable, boolean visible, double x, double y, double width, double height,
			Color color, Color textColor, boolean enabled, Font textFont, boolean isVertical, String[] texts)
	{
		super(presentable, visible, x, y, width, height);
		applyBackground(panel, color);
		panel.setLayout(new BoxLayout(panel, isVertical ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
		
		//builds new radio buttons
		rebuildButtons(texts, color, textColor, textFont, 0);
		setEnabled(enabled);
	}
	
	/**
	 * Executes the control action for the current value
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void action() {
		presentable.executeShapeControlAction(controlIndex, controlSubIndex, value);
	}
	
	@Override
	public JComponent getJComponent() {
		return panel;
	}
	
	/**
	 * Sets default value from presentation in the presentable
	 */
	@Override
	public void setValueToDefault() {
		setValue(presentable.getShapeControlDefaultValueInt(controlIndex, controlSubIndex));
	}
	
	/**
	 * Set a new state of the radio button group. Same as {@link #setValue(int, boolean)} with <code>false</code>.
	 * 
	 * @param value int, button index. Starts from 0
	 */
	public void setValue(int value){
		setValue(value, false);
	}
	
	/**
	 * Set a new state of the radio button group.
	 * 
	 * @param value int, button index. Starts from 0
	 * @param inhibitNotification boolean flag; the control's silent state is its inverse during this call
	 */
	public void setValue(int value, boolean inhibitNotification) {
		this.silent = !inhibitNotification;
		// value must be a valid button index. panel.getComponent throws for anything outside
		// 0..count-1, and by then this field already holds the bad index.
		this.value = value;
		this.immediate = true;
		
		((JRadioButton)panel.getComponent(value)).setSelected(true);
		notifyValueChanged();
			
		this.immediate = false;
		this.silent = false;
	}

	/**
	 * Return the current state of the button group as index of the active button,
	 * starting from 0.
	 * @return current state. Returns <code>-1</code> if the selected button's index could not be read
	 */
	public int getValue() {		
		return value;
	}
	
	
	
	
	
	
	
	//////////////////////////////////////
	// Private/special Engine functions //
	//////////////////////////////////////
	
	@MireMexInternalAPI
	ShapeRadioButtonGroup(Presentable p, int controlIndex, int controlSubIndex) 
	{
		super(p, controlIndex, controlSubIndex);
		Color bgColor = p.getShapeFillColor(controlIndex, controlSubIndex);
		applyBackground(panel, bgColor);
		boolean vertical = p.isShapeControlVertical(controlIndex, controlSubIndex);
		panel.setLayout(new BoxLayout(panel, vertical ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
		// Unlike the public constructors, this one does not call setEnabled.
		rebuildButtons(p.getShapeControlTexts(controlIndex, controlSubIndex), bgColor, 
				p.getShapeLineColor(controlIndex, controlSubIndex), p.getShapeFont(controlIndex, controlSubIndex),
				p.getShapeControlDefaultValueInt(controlIndex, controlSubIndex));
	}
	
	
	private void rebuildButtons(String[] buttonTexts, Color bgColor, Color textColor, Font textFont, int defaultValue)  {
		
		// The same array means the buttons already match. A null array on first use also returns
		// here, leaving the panel empty.
		if (buttonTexts == texts) return;
	
		// Old buttons leave the group before the panel, so the group holds no stale buttons.
		for(Component c : panel.getComponents()) 
			buttonGroup.remove((JRadioButton)c);
		
		panel.removeAll();
		texts = buttonTexts;
		
		// A null array leaves an empty panel.
		if (buttonTexts != null) {
			// Init radio buttons
			for (int i = 0; i < buttonTexts.length; i++) {
				String buttonText = SharedUtils.trimToLineBreak(buttonTexts[i]);
				JRadioButton button = new JRadioButton(buttonText);
				// The index is stored as the action command and parsed back in actionPerformed.
				button.setActionCommand(String.valueOf(i));
				applyBackground(button, bgColor);
				applyForeground(button, textColor);
				button.setFont(textFont);
				// A default outside 0..length-1 leaves no button selected.
				button.setSelected(i == defaultValue);
				button.addActionListener(this);
				panel.add(button);				
				buttonGroup.add(button);
			}
		}
		
		panel.validate();
	}
	
	
	
	
	
	
	
	
	
	////////////////////
	// Event handlers //
	////////////////////
	
	@Override
	@MireMexInternalAPI
	public void actionPerformed(ActionEvent e) {
		JRadioButton src = (JRadioButton) e.getSource();
		try {
			value = Integer.parseInt(src.getActionCommand());
		} catch (Exception ex) {
			value = -1;
		}
		// Listeners are notified even when the index is -1.
		notifyValueChanged();
	}
}
