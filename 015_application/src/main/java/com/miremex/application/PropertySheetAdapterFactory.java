/*
 * Gives each PropertySheet view its own PropertySheetPage and returns those pages when other
 * objects are adapted. Pages are kept in a map keyed by sheet, and a part listener on the active
 * window drops a sheet's entry when that sheet closes. For any other object, the page returned is
 * from the first sheet that has not yet been given that object.
 */
package com.miremex.application;

import com.miremex.ui.PartAdapter2;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheet;

public class PropertySheetAdapterFactory implements IAdapterFactory {

	/**
	 * Pairs a page with the objects already handed that page.
	 */
	private static class SheetEntry {
		private final PropertySheetPage page;
		private final Set<Object> objects = new HashSet<>();
		private SheetEntry(PropertySheetPage page) {
			this.page = page;
		}
		private boolean contains(Object object) {
			return objects.contains(object);
		}
		private void add(Object object) {
			objects.add(object);
		}
		private PropertySheetPage getPage() {
			return page;
		}
	}

	private final Map<PropertySheet, SheetEntry> adapters;

	public PropertySheetAdapterFactory() {
		adapters = new HashMap<>();

		// Construction needs an active workbench window, because the listener is attached to it
		// here.
		addPartListener();
	}

	@Override
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		// adapterType is not checked; any requested type gets the same result.
		if (adaptableObject instanceof PropertySheet) {
			return createPage((PropertySheet) adaptableObject);
		}
		// hand the object to the first sheet that has not received it yet
		for (SheetEntry sheetEntry : adapters.values()) {
			if (!sheetEntry.contains(adaptableObject)) {
				sheetEntry.add(adaptableObject);
				return sheetEntry.getPage();
			}
		}

		return null;
	}

	@Override
	public Class[] getAdapterList() {
		return new Class[] { IPropertySheetPage.class };
	}

	private PropertySheetPage createPage(PropertySheet sheet) {
		final PropertySheetPage page = new PropertySheetPage();
		// A sheet adapted again gets a new page and an empty object set, replacing its old entry.
		adapters.put(sheet, new SheetEntry(page));
		return page;
	}

	private void addPartListener() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		window.getPartService().addPartListener(new PartAdapter2() {
			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
				// getPart(false) does not create the part, so a part never created gives null and
				// is skipped.
				IWorkbenchPart part = partRef.getPart(false);
				if (part instanceof PropertySheet) {
					adapters.remove(part);
				}
			}
		});
	}
}
