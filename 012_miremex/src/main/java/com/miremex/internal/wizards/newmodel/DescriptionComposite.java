/*
 * Collects a free-text model description below an AI status panel and keeps the wizard page's
 * completion in step with both. The page counts as complete only when the text is non-blank and
 * the panel reports the assistant as configured. The panel pushes its status through the callback
 * given here, and every text edit asks for it again through isConfigured. The text field gets
 * focus when it is created and whenever the composite becomes visible.
 */
package com.miremex.internal.wizards.newmodel;

import com.miremex.ui.DialogMessages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DescriptionComposite extends Composite {


    private final WizardPage page;

    private Text t;

    private AIStatusPanel aiPanel;

    public DescriptionComposite(Composite parent, WizardPage page, String text, int style) {
        super(parent, style);
        this.page = page;
        setLayout(new GridLayout(1, true));
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // The panel can call updatePageComplete inside its own constructor, before the text field
        // exists; the null check there then reports the page as incomplete.
        aiPanel = new AIStatusPanel(this, this::updatePageComplete);

        final Group group = new Group(this, SWT.NONE);
        group.setText(DialogMessages.MODEL_DESCRIPTION_GROUP);
        final GridLayout gl = new GridLayout(1, false);
        group.setLayout(gl);
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final GridData hintData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        hintData.verticalIndent = 2;
        final Label hint = new Label(group, SWT.WRAP);
        hint.setText(DialogMessages.MODEL_DESCRIPTION_HINT);
        hint.setLayoutData(hintData);

        final Label separator = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_IN);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        t = new Text(group, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        final GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Asks for a height of four text lines; the field can still grow with the group because it
        // grabs vertical space.
        textData.heightHint = t.getLineHeight() * 4;
        textData.verticalIndent = 4;
        t.setLayoutData(textData);
        t.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                updatePageComplete(aiPanel.isConfigured());
            }
        });
        // setText fires the modify listener, so a prefilled description updates completion
        // straight away.
        if (text != null) {
            t.setText(text);
        }
        t.forceFocus();

    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible && t != null) {
            t.forceFocus();
        }
    }


    private void updatePageComplete(Boolean aiConfigured) {
        if (page != null) {
            // For example, the text "bank queue" with the panel reporting false gives an
            // incomplete page, and so does blank text with the panel reporting true.
            page.setPageComplete(t != null && t.getText() != null && !t.getText().isBlank() && aiConfigured);
        }
    }

    public String getDescription() {
        return t.getText();
    }
}
