/*
 * Panel of a wizard page that lets the user pick a source class from a list and enter a name, both
 * kept in the page's AgentCreationModel. Selecting a list entry writes sourceClass into the model
 * and copies the model's className back into the text. Editing the text writes className and asks
 * the wizard container to refresh its buttons. The name is checked by ValidationUtils.validateName
 * against the model's parent class through the TextFieldFactory, whose error state isValid
 * reports. refresh re-reads creationMode and className after the model changes.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.support.indication.ValidationUtils;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ModelNamePanel extends Composite {

    private ModelKindWizardPage pageControl;

    private Text nameText;

    /**
     * An SWT list widget, not java.util.List. Entry positions match model.availableClasses, which
     * the selection listener indexes directly.
     */
    private List objectList;

    private TextFieldFactory controlFactory;

    private java.util.List<Control> controls = new ArrayList<>();

    /**
     * Runs on every Modify of nameText, including changes made by setText.
     */
    private Listener nameListener = new Listener() {
        @Override
        public void handleEvent(Event e) {
            if (isAvailable(nameText)) {
                pageControl.getModel().className.set(nameText.getText());
            }
            @SuppressWarnings("restriction")
            final IWizardContainer container = pageControl.getWizard().getContainer();
            // updateButtons is skipped while the container has no current page.
            if (container.getCurrentPage() != null) {
                container.updateButtons();
            }
        }
    };

    private Label descriptionLabel;

    private SelectionListener listSelectionListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            int index = ((List) e.widget).getSelectionIndex();
            pageControl.getModel().sourceClass.set(pageControl.getModel().availableClasses.get().get(index));
            if (nameText != null && !nameText.isDisposed()) {
                // setText fires Modify, so nameListener also runs, writes the same className back
                // and refreshes the buttons.
                nameText.setText(pageControl.getModel().className.get());
            }
            // Focusing and selecting all lets typing replace the suggested name at once.
            nameText.setFocus();
            nameText.selectAll();
        }
    };

    public ModelNamePanel(Composite parent, ModelKindWizardPage pageControl) {
        super(parent, SWT.NONE);
        this.pageControl = pageControl;
        this.controlFactory = new TextFieldFactory(true);
        buildLayout();
    }

    public void refresh() {
        // The label names a population or an agent according to the creation mode; every mode
        // other than POPULATION gets the agent label.
        ModelType mode = pageControl.getModel().creationMode.get();
        String title = mode == ModelType.POPULATION ? UiStrings.populationNameLabel
                : UiStrings.agentNameLabel;
        descriptionLabel.setText(title);

        // Once the listeners are attached, this also triggers nameListener.
        nameText.setText(pageControl.getModel().className.get());
        layout();
    }

    /**
     * @return true if the name field has no validation errors
     */
    public boolean isValid() {
        return !controlFactory.hasErrors();
    }

    private boolean isAvailable(Control control) {
        return control != null && !control.isDisposed();
    }

    private void buildLayout() {
        Composite composite = this;

        FormData formData = new FormData();
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        formData.top = new FormAttachment(0);
        formData.bottom = new FormAttachment(100);
        composite.setLayoutData(formData);

        FormLayout layout = new FormLayout();
        layout.marginWidth = 15;
        layout.marginHeight = 15;
        composite.setLayout(layout);



        final Label objectListLabel = new Label(composite, SWT.NONE);
        objectListLabel.setText(UiStrings.agentTypeListLabel);
        objectListLabel.setLayoutData(new FormData());



        objectList = new List(composite, SWT.V_SCROLL | SWT.BORDER | SWT.SINGLE
                | SWT.H_SCROLL);
        for (ActiveObjectClass aoc : pageControl.getModel().availableClasses.get()) {
            objectList.add(aoc.getName());
        }
        AgentCreationModel model = pageControl.getModel();
        objectList.setSelection(model.availableClasses.get().indexOf(model.sourceClass.get()));
        objectList.addSelectionListener(listSelectionListener);
        // The list spans from the left edge to 40% of the width, and from 20 pixels below its
        // label down to 70% of the height.
        FormData fd = new FormData();
        fd.left = new FormAttachment(0);
        fd.right = new FormAttachment(40, 0);
        fd.top = new FormAttachment(objectListLabel, 20);
        fd.bottom = new FormAttachment(70, 0);
        objectList.setLayoutData(fd);
        controls.add(objectList);

        descriptionLabel = new Label(composite, SWT.NONE);
        descriptionLabel.setText(UiStrings.populationNameLabel);
        fd = new FormData();
        fd.left = new FormAttachment(0);
        fd.top = new FormAttachment(objectList, 25);
        descriptionLabel.setLayoutData(fd);

        // The suggested name is the first available class's name, or "noname" when there is none,
        // lowercased and passed to the parent class's getFreeElementName.
        String nameBase = pageControl.getModel().availableClasses.get().size() > 0 ? pageControl.getModel().availableClasses.get().get(0).getName()
                : "noname";
        String baseName = pageControl.getModel().getParentClass().getFreeElementName(nameBase.toLowerCase());
        // The StatusProvider runs validateName on the current text; the factory records the
        // result, which isValid reads.
        nameText = controlFactory.createText(composite, SWT.BORDER, baseName,
                new StatusProvider() {

                    @Override
                    public IStatus getStatus() {
                        return ValidationUtils.validateName(pageControl.getModel().getParentClass(),
                                nameText.getText());
                    }
                });

        // The text sits 15 pixels to the right of its label, ends at the list's right edge and is
        // centred vertically on the label.
        fd = new FormData();
        fd.left = new FormAttachment(descriptionLabel, 15);
        fd.right = new FormAttachment(objectList, 0, SWT.RIGHT);
        fd.top = new FormAttachment(descriptionLabel, 0, SWT.CENTER);
        nameText.setLayoutData(fd);

        // Runs before attachListeners, so the initial text is never pushed into the model.
        // initSelection then selects the model's source class in the list, as set above.
        initSelection();
        attachListeners();
    }


    private void attachListeners() {
        nameText.addListener(SWT.Modify, nameListener);
    }

    private void initSelection() {
        if (isAvailable(objectList)) {
            objectList.select(pageControl.getModel().availableClasses.get().indexOf(pageControl.getModel().sourceClass.get()));
        }
        nameText.setFocus();
        nameText.selectAll();
    }
}
