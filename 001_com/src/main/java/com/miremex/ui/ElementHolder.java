package com.miremex.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * A wizard page holding part of the wizard's element: on finish the wizard has each page write
 * its values into the element; a cancelled wizard has each page drop its changes.
 */
public interface ElementHolder<T> {

    /**
     * Writes the page's values into the element; by default the page's changes are saved when it
     * has any.
     */
    default void applyChanges() {
        if (isModified()) {
            saveChanges();
        }
    }

    /**
     * @return the element the page edits; by default the page's model
     */
    @SuppressWarnings("unchecked")
    default T getElement() {
        return (T) getPageModel();
    }

    /**
     * @return the model of the page's values; none by default
     */
    default ConfigurableElement getPageModel() {
        return null;
    }

    /** Whether the page has values not yet written into the element. */
    default boolean isModified() {
        return false;
    }

    default void saveChanges() {
    }

    default void discardChanges() {
    }

    /** Whether the page takes part for the wizard's element as it now is. */
    default boolean isApplicable() {
        return true;
    }

    /** Called as the wizard turns to the page. */
    default void onEnter() {
    }

    /** Called as the wizard turns away from the page. */
    default void onLeave() {
    }

    /** The wizard of the page (a wizard page's own). */
    IWizard getWizard();

    /** The page of the given class in this page's wizard, null if it has none. */
    default <P extends IWizardPage> P getPage(Class<P> pageClass) {
        return pageOf(getWizard(), pageClass);
    }

    /** The page of the given class in the wizard, null if it has none (or there is no wizard). */
    static <P extends IWizardPage> P pageOf(IWizard wizard, Class<P> pageClass) {
        if (wizard != null) {
            for (IWizardPage page : wizard.getPages()) {
                if (pageClass.isInstance(page)) {
                    return pageClass.cast(page);
                }
            }
        }
        return null;
    }

    default <P extends IWizardPage> P findPage(Class<P> pageClass) {
        return getPage(pageClass);
    }
}
