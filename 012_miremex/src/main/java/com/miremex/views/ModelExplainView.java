/*
 * Hosts an AI chat panel and a status banner in a workbench view and ties the chat to the model
 * selected in the workbench. Selection changes and agent picks set a static model name. refresh
 * then posts a UI-thread update that sets the chat's enabled and visible state from the banner's
 * configuration flag and rebuilds four quoted quick-action prompts around that name. The chat
 * reads the name and its context through suppliers and calls back to stop generation, refresh or
 * store context.
 */
package com.miremex.views;

import com.miremex.ImageManager;
import com.miremex.actions.ActionUtilities;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.ViewUtils;
import com.miremex.internal.wizards.newmodel.AIChatComposite;
import com.miremex.internal.wizards.newmodel.AIStatusPanel;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.AiFeatureAccess;
import com.miremex.util.ErrorHandlingUtils;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class ModelExplainView extends ViewPart implements ISelectionListener {

    private Composite panel;
    private AIStatusPanel updateBanner;
    private AIChatComposite chat;

    private boolean generating;
    /**
     * Written by the chat through setChatContext and read back by it through a supplier; the view
     * itself only stores it.
     */
    private String chatContext;

    /**
     * Static, so every instance shares one value, and onAgentSelected can set it while no view is
     * open.
     */
    private static String selectedModelName;

    public void createPartControl(Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(1, true));

        updateBanner = new AIStatusPanel(panel, this::applyState);

        // The suppliers are read each time the chat needs them, so later changes to chatContext
        // and selectedModelName reach it; a null name becomes an empty string.
        chat = new AIChatComposite(false, () -> chatContext,
                () -> selectedModelName == null ? "" : selectedModelName,
                this::stopGeneration, this::refresh, this::setChatContext, panel, SWT.NONE);
        chat.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().addSelectionListener(this);
        // Seeds the model name from the current selection, because the listener registered above
        // only reports later changes.
        selectionChanged(null, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection());

        getViewSite().getActionBars().getToolBarManager().add(new SaveReportAction());

        refresh();
        chat.start();
        chat.requestLayout();

        if (!AiFeatureAccess.isAvailable()) {
            // Deferred with asyncExec, so the hide runs after createPartControl has returned
            // rather than while the part is still being built.
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                ViewUtils.hideView("com.miremex.views.ModelExplainView");
            });
        }
    }

    class SaveReportAction extends Action {
        public SaveReportAction() {
            setId("com.miremex.views.ModelExplainView.SaveReportAction");
            setText(ActionLabels.saveReport);
            setImageDescriptor(ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle())
                    .findImage("icons/etool16/Save_edit.gif"));
        }

        public void run() {
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            FileDialog dialog = new FileDialog(shell, SWT.SAVE | SWT.SINGLE);
            final String[] extensions = new String[] {String.format("*.html")};
            dialog.setFilterExtensions(extensions);
            dialog.setFileName("ai_report.html");
            // open returns null on cancel; the target path is joined from the chosen folder and
            // the file name.
            if (dialog.open() != null) {
                if (dialog.getFileName() != null) {
                    try {
                        chat.saveReport(Path.of(dialog.getFilterPath(), dialog.getFileName()));
                        refresh();
                    } catch (Exception e) {
                        ErrorHandlingUtils.log(e);
                    }
                }
            }
        }
    }

    public void openReport(String title, String html) {
        chat.openReport(title, html);
    }

    private void updateChatState(boolean isEnabled, boolean isVisible) {
        // refresh and stopGeneration act through UI-thread runnables, so the chat may already be
        // disposed; such calls then do nothing.
        if (chat == null || chat.isDisposed()) {
            return;
        }

        chat.setEnabled(isEnabled);
        chat.setVisible(isVisible);
    }

    @Override
    public void dispose() {
        // Notifies the command stack first, then disposes the chat and stops listening to
        // selection before the part itself is disposed.
        MireMexWorkspace.getCommandStack().notifyStackChanged();

        if (chat != null) {
            chat.dispose();
        }

        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().removeSelectionListener(this);

        super.dispose();
    }

    private void setChatContext(String name) {
        chatContext = name;
    }

    private void stopGeneration() {
        generating = false;
        chat.stop();

        // syncExec blocks the caller until the UI thread has re-enabled the chat and refreshed the
        // banner, so the stop is visible once this returns.
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            updateChatState(true, true);
            updateBanner.refresh();
        });
    }

    public void setFocus() {
        if (chat != null) {
            chat.setFocus();
        }
    }

    private void applyState(Boolean state) {
        // While generating, the chat stays visible but disabled; otherwise one flag drives both,
        // e.g. state false hides and disables it. A null state would fail on unboxing.
        if (generating) {
            updateChatState(false, true);
        } else {
            updateChatState(state, state);
        }
    }

    public static void onAgentSelected(OMActiveObjectClass agent, IWorkbenchPage page) {
        IViewPart view = page.findView("com.miremex.views.ModelExplainView");
        // An open view treats the agent as a selection of its model, and an empty selection clears
        // the name; otherwise only the static name is recorded.
        if (view instanceof ModelExplainView modelExplainView) {
            modelExplainView.selectionChanged(
                    page.getActivePart(),
                    agent == null ? new StructuredSelection() : new StructuredSelection(agent.getModel())
            );
            modelExplainView.refresh();
        } else {
            selectedModelName = agent == null ? null : agent.getModel().getName();
        }
    }

    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        List selectedModels = ActionUtilities.getSelectedModels(selection);
        // Only the first selected model counts; an empty selection clears the name.
        if (selectedModels.size() > 0) {
            selectedModelName = ((OMModel) selectedModels.get(0)).getName();
        } else {
            selectedModelName = null;
        }
        refresh();
    }

    private void refresh() {
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            // The runnable may run after the view is closed, so a disposed chat ends it.
            if (chat.isDisposed()) {
                return;
            }
            applyState(updateBanner.isConfigured());
            // The second prompt embeds the model name in single quotes, e.g. 'Traffic', or an
            // empty string when nothing is selected.
            chat.setQuickActions(
                    List.of(
                            quote(ActionLabels.firstQuickAction),
                            quote(String.format(ActionLabels.modelQuickActionFormat,
                                    selectedModelName == null ? "" : "'" + selectedModelName + "'")
                            ),
                            quote(ActionLabels.thirdQuickAction),
                            quote(ActionLabels.fourthQuickAction)
                    )
            );
        });
    }

    public void showUpdateLink() {
        updateBanner.updateVisibility();
    }

    private String quote(String text) {
        // Wraps text in double quotes with a space before the closing one: abc becomes "abc ".
        return "\"" + text + " \"";
    }

}
