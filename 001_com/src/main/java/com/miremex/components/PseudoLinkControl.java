package com.miremex.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Makes a read-only styled text look and act as a link: link-coloured, underlined if asked, with a
 * hand cursor; a click runs the action.
 */
public class PseudoLinkControl {

    public static StyledText build(StyledText text, Runnable action, boolean underline) {
        StyleRange style = new StyleRange(0, text.getCharCount(),
                text.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND), null);
        style.underline = underline;
        text.setStyleRange(style);
        text.setEditable(false);
        text.setCursor(text.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        text.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                if (e.button == 1) {
                    action.run();
                }
            }
        });
        return text;
    }
}
