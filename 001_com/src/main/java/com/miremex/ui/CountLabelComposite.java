package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Provides a single label
 * The text can be changed with setCount method
 */

public class CountLabelComposite extends Composite {
    private Label label;

    public CountLabelComposite(Composite parent) {
        super(parent, SWT.NONE);
        initLayout();
    }

    private void initLayout() {
        setLayout(new GridLayout(1, false));
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        label = new Label(this, SWT.WRAP);
        label.setLayoutData(gridData);
    }

    /**
     * Sets the label's text from pattern
     * @param count - the value for putting in to the label's pattern
     */
    public void setCount(int count){
        String text = String.format(UiStrings.countLabelFormat, count);
        label.setText(text);

    }
}
