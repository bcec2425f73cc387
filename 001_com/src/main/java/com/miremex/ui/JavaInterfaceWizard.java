/*
 * Collects an interface name on a single page and, on finish, builds a model Java class of
 * interface type whose text is an empty interface declaration. The name field starts as a free
 * element name of the model. Each edit trims it into the shared name field, validates it against
 * the model's element names and sets the page's error message and completeness. performFinish
 * reads only that shared name, and getJavaClass returns null until the wizard has finished.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.JavaTypeEnum;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Creates a Java interface of a model from its name.
 */
public class JavaInterfaceWizard extends Wizard {

	private final Model model;
	/**
	 * Shared between the page's modify listener and performFinish; it starts as the free name, so
	 * finishing without an edit uses that.
	 */
	private String name;
	private JavaClass javaClass;

	public JavaInterfaceWizard(Model model) {
		this.model = model;
		this.name = model.getFreeElementName("MyInterface"); //$NON-NLS-1$
		setWindowTitle(UiStrings.javaInterfacePageTitle);
	}

	@Override
	public void addPages() {
		addPage(new WizardPage("page1") { //$NON-NLS-1$
			@Override
			public void createControl(Composite parent) {
				Composite container = new Composite(parent, SWT.NONE);
				container.setLayout(new GridLayout(2, false));
				new Label(container, SWT.NONE).setText(UiStrings.newClassNameLabel);
				Text text = new Text(container, SWT.BORDER);
				text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				text.setText(name);
				// Selecting the whole proposed name lets the first keystroke replace it.
				text.selectAll();
				text.addModifyListener(e -> {
					name = text.getText().trim();
					// The check runs on the trimmed name, so surrounding spaces never cause an
					// error; a failing status blocks Finish through setPageComplete(false).
					IStatus status = ElementNameValidation.elementNameValidation(JavaClass.class, name, model);
					setErrorMessage(status.isOK() ? null : status.getMessage());
					setPageComplete(status.isOK());
				});
				setTitle(UiStrings.javaInterfacePageTitle);
				setDescription(UiStrings.javaInterfacePageDescription);
				setControl(container);
			}
		});
	}

	@Override
	public boolean performFinish() {
		javaClass = createJavaInterface(name);
		return true;
	}

	/** The interface made on finish, not yet added to the model. */
	public JavaClass getJavaClass() {
		return javaClass;
	}

	/**
	 * For name Foo the text is "public interface Foo {" followed by "}" on the next line; the name
	 * is not checked here, so callers pass one already validated.
	 */
	static JavaClass createJavaInterface(String name) {
		JavaClass javaInterface = new JavaClass(name);
		javaInterface.setType(JavaTypeEnum.JAVA_INTERFACE);
		javaInterface.setText("public interface " + name + " {\n}\n"); //$NON-NLS-1$ //$NON-NLS-2$
		return javaInterface;
	}
}
