package com.miremex.components.factory;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Makes the plain widgets of the editor's composite controls (the toolbars of tables).
 */
public class WidgetFactory {

    public Composite createComposite(Composite parent, int style) {
        return new Composite(parent, style);
    }

    public Button createButton(Composite parent, String text, int style) {
        Button button = new Button(parent, style);
        button.setText(text);
        return button;
    }
}
