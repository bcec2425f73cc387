package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.miremex.database.DatabaseManager;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.DatabaseTable;

/**
 * Create New Database View's wizard, opened on two tables selected in a group: the query starts as a
 * select of both, the group as the selected one; the name typed and Finish give what the view is made of.
 */
class DatabaseViewWizardTest {

	private static void inDialog(Control control, java.util.function.Consumer<Control> each) {
		each.accept(control);
		if (control instanceof Composite composite) {
			Arrays.stream(composite.getChildren()).forEach(c -> inDialog(c, each));
		}
	}

	@Test
	void theViewGetsTheTypedNameTheTablesQueryAndTheGroup() throws Exception {
		Display display = TestDisplay.get();
		Model model = new Model();
		DatabaseGroup group = new DatabaseGroup();
		group.setName("sales");
		model.getDatabase().addModelElement(group);
		DatabaseTable orders = new DatabaseTable();
		orders.setName("orders");
		DatabaseTable customers = new DatabaseTable();
		customers.setName("customers");
		DatabaseViewWizard wizard = new DatabaseViewWizard(new Shell(display), model, group, Set.of(orders, customers));

		display.asyncExec(() -> {
			Shell dialog = Arrays.stream(display.getShells()).filter(s -> s.getData() instanceof WizardDialog).findFirst().get();
			Text[] name = new Text[1];
			inDialog(dialog, c -> {
				if (c instanceof Text text && (text.getStyle() & SWT.SINGLE) != 0 && name[0] == null) {
					name[0] = text;
				}
			});
			name[0].setText("orderView");
			inDialog(dialog, c -> {
				if (c instanceof Button b && Integer.valueOf(IDialogConstants.FINISH_ID).equals(b.getData())) {
					b.notifyListeners(SWT.Selection, null);
				}
			});
		});
		assertEquals(0, wizard.open());
		assertEquals("orderView", wizard.getViewName());
		assertEquals("SELECT * FROM customers, orders", wizard.getQuery());
		assertSame(group, wizard.getGroup());
		assertEquals("SELECT * FROM customers, orders", DatabaseManager.createSQLViewDefinition(wizard.getQuery() + " ;"));
	}
}
