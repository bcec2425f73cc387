/*
 * Supplies property sheet pages to the workbench. Adapting a PropertySheet creates a new
 * PropertySheetPage and keeps it in a holder keyed by that sheet. Adapting any other object
 * returns the page of the first holder that has not yet tracked that object, and marks it as
 * tracked there. A part listener registered in the constructor drops a sheet's holder when that
 * sheet closes, so the constructor needs an active workbench window.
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

public class PropertySheetAdapterFactory implements IAdapterFactory
{
    /**
     * HashMap iteration order is unspecified, so when several sheets are open, which holder serves
     * an object first is not fixed.
     */
    private final Map<PropertySheet, PropertySheetPageHolder> holders = new HashMap<PropertySheet, PropertySheetPageHolder>();

    public PropertySheetAdapterFactory()
    {
        registerPartListener();
    }

    /**
     * adapterType is not consulted. Example: with sheets A and B open, object X gets one sheet's
     * page on its first request, the other's on the second, and null from then on.
     */
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
    {
        if (adaptableObject instanceof PropertySheet)
            return (T) createPage((PropertySheet)adaptableObject);
        // Hand out the page of the first holder that has not yet seen this object
        for (PropertySheetPageHolder holder : holders.values())
        {
            if (!holder.isTracked(adaptableObject))
            {
                holder.track(adaptableObject);
                return (T) holder.getPage();
            }
        }
        return null;
    }

    public Class[] getAdapterList()
    {
        return new Class[] { IPropertySheetPage.class };
    }

    private PropertySheetPage createPage(PropertySheet propertySheet)
    {
        PropertySheetPage page = new PropertySheetPage();
        // Adapting the same sheet again replaces its holder, which drops every object tracked for
        // it.
        holders.put(propertySheet, new PropertySheetPageHolder(page));
        return page;
    }

    private void registerPartListener()
    {
        // The listener is added only to the window active at construction, so sheets closed in
        // other windows keep their holders.
        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        workbenchWindow.getPartService().addPartListener(new PartAdapter2()
        {
            @Override
            public void partClosed(IWorkbenchPartReference partRef)
            {
                // Passing false does not restore the part, so a reference whose part was never
                // created yields null and nothing is removed.
                IWorkbenchPart part = partRef.getPart(false);
                if (part instanceof PropertySheet)
                    holders.remove(part);
            }
        });
    }

    private static class PropertySheetPageHolder
    {
        private final PropertySheetPage page;
        /**
         * Objects are only ever added; they are released together with the holder when its sheet
         * closes or is adapted again.
         */
        private final Set<Object> trackedObjects = new HashSet<Object>();

        private PropertySheetPageHolder(PropertySheetPage page)
        {
            this.page = page;
        }

        private boolean isTracked(Object object)
        {
            return trackedObjects.contains(object);
        }

        private void track(Object object)
        {
            trackedObjects.add(object);
        }

        private PropertySheetPage getPage()
        {
            return page;
        }
    }
}
