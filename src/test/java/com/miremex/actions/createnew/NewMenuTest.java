package com.miremex.actions.createnew;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.TestDisplay;

/** File > New (the editor's New action with its entries): a new model first, then each new element kind. */
class NewMenuTest {

	@Test
	void theNewMenuOffersAModelThenEachElementKind() throws Exception {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		TestDisplay.get(); // the menu hooks the model tree on the display's thread
		IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkbenchWindow.class }, (proxy, method, args) -> null);
		NewModelAction newAction = new NewModelAction(true, window);

		MenuManager menu = newAction.getMenuManager();

		List<IContributionItem> items = Arrays.asList(menu.getItems());
		assertEquals("AL.File.New", menu.getId());
		assertInstanceOf(Separator.class, items.get(1));
		assertEquals(List.of(NewModelAction.class, NewAOCAction.class, NewOptionsListAction.class, NewDimensionAction.class,
				NewExperimentAction.class, NewJavaClassAction.class, NewJavaInterfaceAction.class, NewLibraryAction.class,
				NewDatabaseTableAction.class),
				items.stream().filter(ActionContributionItem.class::isInstance)
						.map(item -> ((ActionContributionItem) item).getAction().getClass()).toList());
		// only New Model works without a selection in the model tree
		assertTrue(newAction.getActions()[0].isEnabled());
		assertFalse(newAction.getActions()[4].isEnabled());
	}
}
