package com.miremex.objectmodel.elements.util;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMPolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.OMRectangleNode;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

import java.util.Collection;
import java.util.function.Consumer;

public class ModelUtilitiesCore {

    /**
     * Performs given action on every embedded object in given activeObjectClass in the entire hierarchy.
     * I.e. embedded objects, and those contained in markup aggregators, recursively.
     * If {@code excludeFromBuild} is true, elements excluded from build are skipped
     * together with their sub-children.
     *
     * @param activeObjectClass the active object class
     * @param action            the action
     * @param excludeFromBuild  true - remove from traverse excluded from build enabled elements
     */
    public static void forEachEmbeddedObjectIn(OMActiveObjectClass activeObjectClass, Consumer<? super OMEmbeddedObject> action, boolean excludeFromBuild) {
        if (excludeFromBuild) {
            // Top-level embedded objects are filtered with notIgnored, while aggregators and
            // nested elements are checked with isExcludeFromBuild.
            activeObjectClass.getEmbeddedObjects().stream().filter(ModelUtilities::notIgnored).forEach(action);
        } else {
            activeObjectClass.getEmbeddedObjects().forEach(action);
        }
        // Only markup aggregators are descended into. When excludeFromBuild is true, an excluded
        // aggregator is skipped together with everything inside it.
        for (OMAbstractModelElement obj : activeObjectClass.getAnimationLayerElements()) {
            if ((!excludeFromBuild || !obj.isExcludeFromBuild()) && obj instanceof OMAbstractMarkupAggregator) {
                forEachEmbeddedObjectInCollection(((OMAbstractMarkupAggregator) obj).getChildren(), action, excludeFromBuild);
            }
        }
    }

    /**
     * Traverses a collection of objects.
     *
     * @param obj              the elements to traverse
     * @param action           the action
     * @param excludeFromBuild true - skip elements excluded from build
     */
    private static void forEachEmbeddedObjectInCollection(
            Collection<? extends OMAbstractModelElement> obj,
            Consumer<? super OMEmbeddedObject> action, boolean excludeFromBuild) {

        for (OMAbstractModelElement elem : obj) {
            // An excluded element is dropped along with its whole subtree, so nothing below it
            // reaches the action.
            if ((excludeFromBuild && elem.isExcludeFromBuild())) {
                continue;
            } else {
                // Embedded objects are passed to the action but never descended into, even if they
                // hold children.
                if (elem instanceof OMEmbeddedObject) {
                    action.accept((OMEmbeddedObject) elem);
                } else {
                    if (elem instanceof IReadContainer) {
                        // With excludeFromBuild false, every container is traversed. Otherwise a
                        // library controlled container is traversed only if its controller counts
                        // as generated.
                        if (!excludeFromBuild || !(elem instanceof ILibraryControlledElement) || isLibraryControllerGenerated((ILibraryControlledElement) elem)) {
                            forEachEmbeddedObjectInCollection(
                                    ((IReadContainer<? extends OMAbstractModelElement>) elem).getChildren(),
                                    action,
                                    excludeFromBuild
                            );
                        }
                    }
                }
            }
        }
    }

    /**
     * Whether the library controlled element is generated: true for elements other than rectangle and
     * polygon nodes, otherwise true if the speed or access restriction parameter holds non-default code
     * @param libraryControllerElement the element
     * @return true if the element is generated
     */
    public static boolean isLibraryControllerGenerated(ILibraryControlledElement libraryControllerElement) {
        // Any element other than a rectangle or polygon node always counts as generated.
        if (!(libraryControllerElement instanceof OMRectangleNode || libraryControllerElement instanceof OMPolygonNode)) {
            return true;
        }
        // Only parameters named exactly speedRestricted or accessRestricted are checked. If
        // neither is present, or both hold no code or the default "false", the node is not
        // generated.
        return libraryControllerElement.getLibraryController().getParamValues()
                .stream().filter(param -> param.getName().equals("speedRestricted") || param.getName().equals("accessRestricted")).anyMatch(param ->
                        StringUtilities.containsCode(param.getValue()) && !StringUtilities.isCodeValueDefault(param.getValue(), "false"));
    }

    /**
     * Returns the library controller of the element, if there is one, otherwise the element itself.
     *
     * @param element an element to query.
     * @return the library controller or the element.
     */
    public static OMAbstractModelElement getElementForPRS(OMAbstractModelElement element) {
        OMLibraryElementController controller = getLibraryControllerForElement(element);
        // A null element yields null, because the controller lookup returns null for it.
        return controller != null ? controller : element;
    }

    /**
     * Returns the library controller of the specified library controlled element,
     * if the specified element implements the <code>ILibraryControlledElement</code> interface,
     * otherwise returns null.
     * @param element an element for which library controller should be got
     * @return the library controller of the specified element,
     *         or null, if the element is null or it does not implement the
     *         <code>ILibraryControlledElement</code> interface
     */
    public static OMLibraryElementController getLibraryControllerForElement(OMAbstractModelElement element) {
        // instanceof is false for null, so a null element gives null rather than an exception.
        return (element instanceof ILibraryControlledElement) ? ((ILibraryControlledElement) element).getLibraryController() : null;
    }

    /**
     * Checks if is arrayed expression.
     *
     * @param param the param
     * @param expr  the expr
     * @return true, if is arrayed expression
     */
    public static boolean isArrayedExpression(OMParameter param, ICodeValue expr) {
        // A null expression or a non-array parameter is never treated as an arrayed expression.
        if (expr != null && ModelUtilities.isArray(param)) {
            return CommonCodegenUtils.isConstantArraySimplifiedInitializer(expr);
        }
        return false;
    }
}
