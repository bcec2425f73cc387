/*
 * Builds a modal dialog with one check box for each toolbar section, each one showing or hiding
 * its section as soon as it is clicked; Close or the window's close button disposes the dialog.
 * open looks up an owner window for the presentation and shows the dialog.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.presentation.Presentation;
import com.miremex.engine.presentation.ToolBar;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Dialog in which the user chooses the sections the toolbar of a presentation shows; each change
 * applies at once.
 */
public final class CustomizeDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private CustomizeDialog(Window owner, ToolBar toolBar) {
        // Application-modal, so setVisible(true) in open blocks until dispose runs, and the
        // application's other windows take no input meanwhile.
        super(owner, "Customize Toolbar", ModalityType.APPLICATION_MODAL);
        JPanel sections = new JPanel(new GridLayout(0, 1));
        sections.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
        for (ToolBar.Section section : ToolBar.Section.values()) {
            // Every box starts selected; the listener reads the box's state after the click and
            // passes it to the toolbar.
            JCheckBox box = new JCheckBox(label(section), true);
            box.addActionListener(e -> toolBar.setSectionVisible(section, box.isSelected()));
            sections.add(box);
        }
        JButton close = new JButton("Close");
        close.addActionListener(e -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(close);
        getContentPane().add(sections, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(close);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
    }

    /** "TIME_SCALE" becomes "Time scale". */
    private static String label(ToolBar.Section section) {
        // Locale.ENGLISH keeps the lower-casing independent of the default locale, whose rules
        // could change letters.
        String name = section.name().replace('_', ' ').toLowerCase(Locale.ENGLISH);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /** Opens the dialog over the presentation's window and returns when it is closed. */
    public static void open(Presentation presentation) {
        Container container = presentation.getContainer();
        // When the container is neither a window nor inside one, owner is null and
        // setLocationRelativeTo centres the dialog on the screen.
        Window owner = container instanceof Window ? (Window) container
                : container != null ? SwingUtilities.getWindowAncestor(container) : null;
        new CustomizeDialog(owner, presentation.getToolBar()).setVisible(true);
    }
}
