/*
 * Hosts an AI chat in a resizable 700x700 dialog and, when the user confirms, saves the chat as an
 * HTML report and shows it. createDialogArea builds and starts an AIChatComposite, and that
 * composite's callback enables the OK button that createButtonBar disabled. okPressed finds the
 * workspace's own model with the same file name, writes ai.html into that model's folder, opens
 * the graphical editor, and reopens the explanation view with the report. close disposes the chat
 * composite before the dialog itself closes.
 */
package com.miremex.internal.wizards.newmodel;

import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.actions.view.ShowViewAction;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.DialogMessages;
import com.miremex.util.Logger;
import com.miremex.views.ModelExplainView;

import java.nio.file.Path;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class AIReportDialog extends Dialog {

    private final OMModel model;
    private final String chatSource;
    private AIChatComposite chatComposite;

    public AIReportDialog(Shell shell, OMModel model, String chatSource) {
        super(shell);
        this.model = model;
        this.chatSource = chatSource;
    }

    @Override
    public boolean close() {
        // The dialog owns the chat composite and disposes it here; the field is still null if the
        // dialog area was never created.
        if (chatComposite != null) chatComposite.dispose();
        return super.close();
    }

    @Override
    protected void okPressed() {

        // The workspace's model instance with a matching file name is used rather than the one
        // passed in. get() throws when none matches, and because this line sits before the try
        // block, that exception leaves okPressed.
        OMModel model = MireMexWorkspace.getGlobalContext().getModels().stream().filter(t -> t.getFileName().equals(this.model.getFileName())).findFirst().get();
        Path resultPath = Path.of(model.getModelFolder(), "ai.html");
        try {
            chatComposite.saveReport(resultPath);

            // get() throws when the model has no active object classes; the catch below logs it
            // and skips the view steps, but the dialog still closes.
            ShowInGEAction.openGraphicalEditor(model.getActiveObjectClasses().stream().findFirst().get(), null);

            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage page = window.getActivePage();
            if (page != null) {
                // An open view is hidden first, so ShowViewAction opens it again and the page is
                // searched a second time to get the instance that receives the report.
                IViewPart hasBeenOpened = page.findView("com.miremex.views.ModelExplainView");
                if (hasBeenOpened != null) {
                    page.hideView(hasBeenOpened);
                }
                new ShowViewAction("", "", "com.miremex.views.ModelExplainView", window).run();
                IViewPart part = page.findView("com.miremex.views.ModelExplainView");
                if (part instanceof ModelExplainView) {
                    ModelExplainView view = (ModelExplainView) part;
                    // The view gets the absolute report path, and its title comes from the
                    // dialog's own model name rather than from the workspace copy.
                    view.openReport(resultPath.toAbsolutePath().toString(), this.model.getName());
                }
            }

        } catch (Exception e) {
            Logger.log(e);
        }
        // Runs after both success and failure, so a failed save only shows up in the log.
        super.okPressed();
    }

    @Override
    protected void configureShell(Shell newShell) {
        newShell.setText(DialogMessages.AI_ASSISTANT);
        super.configureShell(newShell);
    }
    
    @Override
    protected Point getInitialSize() {
        return new Point(700, 700);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control control = super.createButtonBar(parent);
        // OK starts disabled and stays that way until the chat composite calls enableOkButton.
        getButton(Window.OK).setEnabled(false);
        return control;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The suppliers give the chat source and model name to the composite on demand, the method
        // reference enables OK, and the last two lambdas do nothing.
        this.chatComposite = new AIChatComposite(true, () -> chatSource, () -> this.model.getName(), this::enableOkButton, () -> {}, (text) -> {}, parent, SWT.NONE);
        this.chatComposite.start();
        return chatComposite;
    }

    private void enableOkButton() {
        // syncExec applies the change on the display thread, because the callback can arrive from
        // elsewhere. The null check covers a button bar that does not exist at that moment.
        this.getShell().getDisplay().syncExec(() -> {
            if (this.getButton(Window.OK) != null) {
                this.getButton(Window.OK).setEnabled(true);
            }
        });
    }
}
