package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A panel making a new element of a model's database from a selection: what it makes, the new
 * element's name (offered free, and a Java identifier no other element of the database has), then
 * the selection's widgets. Each change tells the status to the panel's owner.
 */
public abstract class AbstractSelectionPanel extends Composite {

	protected final ImageManager images = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
	private final Model model;
	private final Consumer<IStatus> statusUpdateCallback;
	protected Text nameField;

	/**
	 * @param group the group of the database the new element goes in
	 */
	protected AbstractSelectionPanel(Composite parent, Model model, DatabaseGroup group, Consumer<IStatus> statusUpdateCallback) {
		super(parent, SWT.NONE);
		this.model = model;
		this.statusUpdateCallback = statusUpdateCallback;
	}

	public Model getModel() {
		return model;
	}

	/** What the panel makes, shown above its name. */
	abstract String getDescription();

	/** The name the new element is offered under. */
	abstract String getDefaultName();

	abstract void createWidgets(Composite parent);

	/** Lays the selection's widgets out below the given control. */
	abstract void layoutWidgets(Control previousLast);

	protected void createContents() {
		FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		setLayout(layout);
		Label description = new Label(this, SWT.WRAP);
		description.setText(getDescription());
		Label nameLabel = new Label(this, SWT.NONE);
		nameLabel.setText(ButtonStrings.nameLabel);
		nameField = new Text(this, SWT.SINGLE | SWT.BORDER);
		nameField.setText(getDefaultName());
		createWidgets(this);

		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(0);
		description.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(0);
		data.top = new FormAttachment(nameField, 0, SWT.CENTER);
		nameLabel.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(nameLabel, 10);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(description, 10);
		nameField.setLayoutData(data);
		layoutWidgets(nameField);

		nameField.addModifyListener(e -> updateStatus());
		nameField.selectAll();
		nameField.setFocus();
		updateStatus();
	}

	public IStatus getStatus() {
		return validate();
	}

	protected IStatus validate() {
		return ElementNameValidation.elementNameValidation(nameField.getText(), null, model.getDatabase());
	}

	protected void updateStatus() {
		statusUpdateCallback.accept(getStatus());
	}
}
