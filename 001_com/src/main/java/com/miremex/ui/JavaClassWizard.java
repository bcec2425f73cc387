package com.miremex.ui;

import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.JavaTypeEnum;
import com.miremex.objectmodel.elements.Model;

import org.eclipse.jface.wizard.Wizard;

/**
 * Creates a Java class of a model: its name and the class it extends (one of the public classes of
 * the model and its libraries, or any class name typed). In new class mode the class gets a
 * default constructor, toString() and, being Serializable, a serialVersionUID, so model
 * snapshots can hold its objects.
 */
public class JavaClassWizard extends Wizard {

	private final Model model;
	private JavaClassSelectionPage page;
	private JavaClass javaClass;
	private JavaClass baseClass;

	public JavaClassWizard(Model model) {
		this.model = model;
		setWindowTitle(UiStrings.javaClassPageTitle);
	}

	@Override
	public void addPages() {
		page = new JavaClassSelectionPage(model, model.getFreeElementName("MyClass")); //$NON-NLS-1$
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		baseClass = page.getSelectedClass();
		javaClass = createJavaClass(page.getText().trim(), page.getSelectedClassName(), page.isNewClassMode());
		return true;
	}

	/** The class made on finish, not yet added to the model. */
	public JavaClass getJavaClass() {
		return javaClass;
	}

	/** The class chosen as the one extended; null when none was. */
	public JavaClass getBaseClass() {
		return baseClass;
	}

	/** The Java class of the given name extending the given class (none when empty). */
	static JavaClass createJavaClass(String name, String superClassName, boolean newClassMode) {
		String extendsClause = superClassName == null || superClassName.isEmpty() ? "" : " extends " + superClassName; //$NON-NLS-1$ //$NON-NLS-2$
		String text;
		if (newClassMode) {
			text = "/**\n * " + name + "\n */\npublic class " + name + extendsClause + " implements java.io.Serializable {\n\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ "\t/**\n\t * Default constructor\n\t */\n\tpublic " + name + "() {\n\t}\n\n" //$NON-NLS-1$ //$NON-NLS-2$
					+ "\t@Override\n\tpublic String toString() {\n\t\treturn super.toString();\n\t}\n\n" //$NON-NLS-1$
					+ "\t/**\n\t * This number is here for model snapshot storing purpose<br>\n" //$NON-NLS-1$
					+ "\t * It needs to be changed when this class gets changed\n\t */\n" //$NON-NLS-1$
					+ "\tprivate static final long serialVersionUID = 1L;\n}\n"; //$NON-NLS-1$
		} else {
			text = "public class " + name + extendsClause + " {\n}\n"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		JavaClass javaClass = new JavaClass(name);
		javaClass.setType(JavaTypeEnum.JAVA_CLASS);
		javaClass.setText(text);
		return javaClass;
	}
}
