/*
 * Modal prompt showing a purchase message with Buy, Later and Cancel buttons. Each button's
 * listener records its Choice in result and then closes the dialog. Callers read getResult after
 * open returns. A dialog closed any other way keeps the initial CANCEL.
 */
package com.miremex.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PurchaseDialog extends Dialog {

    public enum Choice {
        PURCHASE,
        LATER,
        CANCEL
    }

    /**
     * CANCEL by default, so closing with the title-bar close box reports CANCEL.
     */
    private Choice result = Choice.CANCEL;

    public Choice getResult() {
        return result;
    }

    /** Constructor: create a new dialog instance.
     * @param parent the parent shell
     */
    public PurchaseDialog(Shell parent) {
        super(parent);
        // Modal for the whole application, with a title bar and close box but no resize, minimize
        // or maximize trim.
        int flags = SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE;
        setShellStyle(flags);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        final Label l = new Label(comp, 0);
        l.setText(Messages.purchaseMessage);
        return comp;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // Buy is the default button, so pressing Enter selects PURCHASE.
        createButton(parent, IDialogConstants.OK_ID,Messages.buyButton, true).addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The choice is recorded before close so it is already set when open returns to
                // the caller.
                result = Choice.PURCHASE;
                close();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

        });
        // Later uses CLOSE_ID rather than CANCEL_ID, so it stays distinct from the Cancel button
        // below.
        createButton(parent, IDialogConstants.CLOSE_ID, Messages.laterButton, false).addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                result = Choice.LATER;
                close();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

        });
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false).addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                result = Choice.CANCEL;
                close();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

        });
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.purchaseDialogTitle);
    }

}
