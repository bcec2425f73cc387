package com.miremex.engine.presentation;

import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.ObjectDescriptions;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.GISMarkupElement;
import com.miremex.engine.markup.MarkupShape;

public class UtilitiesZOrder {

    /**
     * Holds only static helpers and cannot be instantiated.
     */
    private UtilitiesZOrder() {
        throw new UnsupportedOperationException();
    }

    /**
     * Moves Shape/AbstractMarkup to the top or to the bottom of the container.
     *
     * @param object  object to move. It could be Shape, ReplicatedShape or Pure3DObject or AbstractMarkup
     * @param cntainr The container where the object is located. Could be null for AbstractMarkup
     * @param atTop   If true the object to be moved to the end of the ArrayList (top)
     */
    public static void moveShapeToBorderInternal(Object object,
                                                 ShapeGroup cntainr, boolean atTop) {
        // Type and group checks throw before the container is touched. The element is removed
        // before being re-added, so it appears only once; the end of the list is the top.
        checkMovable(object);
        if (cntainr != null && cntainr.removeElement(object)) {
            if (atTop) {
                cntainr.addElement(object);
            } else {
                cntainr.insertElement(0, object);
            }
        } else {
            ObjectDescriptions.report(Messages.shapeNotInContainer, new Object[]{getObjectName(object)});
        }
    }

    /**
     * Moves markup element to the top or to the bottom of the container.
     *
     * @param markup  markup to move
     * @param cntainr markupcontainer
     * @param atTop   if {@code true} the markup will be moved to the end of the container, otherwise to the beginning.
     */
    public static void moveMarkupToBorderInternal(MarkupShape markup, ShapeTopLevelPresentationGroup cntainr,
                                                  boolean atTop) {
        // No checkMovable call here; a markup missing from the container is only reported.
        if (cntainr != null && cntainr.remove(markup)) {
            if (atTop) {
                cntainr.add(markup);
            } else {
                cntainr.insert(0, markup);
            }
        } else {
            ObjectDescriptions.report(Messages.shapeNotInContainer, new Object[]{getObjectName(markup)});
        }
    }

    /**
     * Moves GIS-markup element to the top or to the bottom of the container.
     * @param markup GIS markup
     * @param map container the markup was added to.
     * @param atTop If <b>true</b> the markup will be moved to the end of the container, otherwise to the beginning.
     */
    public static void moveGISMarkupToBorderInternal(GISMarkupElement markup, ShapeGISMap map, boolean atTop) {
        if (map != null && map.remove(markup)) {
            // The owner is set back to the same map before the markup is re-added, as in
            // moveShapeInternal.
            markup.setOwner(map);
            if (atTop) {
                map.add(markup);
            } else {
                map.insert(0, markup);
            }
        } else {
            ObjectDescriptions.report(Messages.shapeNotInContainer, new Object[]{getObjectName(markup)});
        }
    }

    /**
     * Move object1 before or after other object
     *
     * @param shape1  object #1
     * @param shape2  object #2 (before or after which object#1 should be moved)
     * @param cntainr the container object1 and object2 belongs to
     * @param after   if true object1 should be inserted after object2, else before
     */
    public static void moveShapeInternal(Object shape1, Object shape2,
                                         ShapeGroup cntainr, final boolean after) {
        checkMovable(shape1);
        checkMovable(shape2);
        // A null or empty container is reported against shape1 only.
        if (cntainr == null || cntainr.getShapes() == null || cntainr.getShapes().isEmpty()) {
            ObjectDescriptions.report(Messages.shapeNotInContainer, new Object[]{getObjectName(shape1)});
            return;
        }
        // Moving a shape relative to itself is a silent no-op. This happens before the membership
        // check, so it applies even when the shape is not in the container.
        if (shape1 == shape2) {
            return;
        }
        if (!cntainr.getShapes().contains(shape1) || !cntainr.getShapes().contains(shape2)) {
            ObjectDescriptions.report(Messages.shapesNotInSameContainer,
                    new Object[]{getObjectName(shape1), getObjectName(shape2)});
            return;
        }
        // Shape, ReplicatedShape and Pure3DObject are removed by removeElement. Other types, or a
        // failed removal, fall through to the markup-specific branches below.
        if ((!(shape1 instanceof Shape || shape1 instanceof ReplicatedShape || shape1 instanceof Pure3DObject)) ||
                (!(cntainr.removeElement(shape1)))) {
            if (shape1 instanceof MarkupShape) {
                MarkupShape rasshape = (MarkupShape) shape1;
                if (cntainr instanceof ShapeTopLevelPresentationGroup) {
                    ShapeTopLevelPresentationGroup rascntr = (ShapeTopLevelPresentationGroup) cntainr;
                    if (rascntr.remove(rasshape)) {
                        // The index of shape2 is taken after shape1 was removed, so it reflects
                        // the shortened list; "after" inserts one past it.
                        int idx = rascntr.getShapes().indexOf(shape2);
                        rascntr.insertElement((after) ? idx + 1 : idx, shape1);
                        return;
                    }
                }
            }
            if (shape1 instanceof GISMarkupElement) {
                GISMarkupElement arasshape = (GISMarkupElement) shape1;
                if (cntainr instanceof ShapeGISMap) {
                    ShapeGISMap arascntr = (ShapeGISMap) cntainr;
                    if (arascntr.remove(arasshape)) {
                        arasshape.setOwner(arascntr);
                        int idx = arascntr.getShapes().indexOf(shape2);
                        arascntr.insertElement((after) ? idx + 1 : idx, shape1);
                        return;
                    }
                }
            }
            // Reached only when no branch could remove shape1.
            ObjectDescriptions.report(Messages.shapeNotInContainer, new Object[]{getObjectName(shape1)});
        } else {
            int idx = cntainr.getShapes().indexOf(shape2);
            cntainr.insertElement((after) ? idx + 1 : idx, shape1);
        }
    }

    private static void checkMovable(Object obj) {
        // Only these four kinds of object can be reordered; anything else, including null, throws.
        if (!(obj instanceof Shape || obj instanceof AbstractMarkup) && !(obj instanceof ReplicatedShape) && !(obj instanceof Pure3DObject)) {
            throw new UnsupportedOperationException(String.format(Messages.unsupportedShapeType, ObjectDescriptions.describe(obj)));
        }
        if (obj instanceof Shape) {
            Shape rastemp = (Shape) obj;
            // A Shape whose group does not list it is rejected, since its position cannot be
            // changed there.
            if (rastemp.getGroup() != null && !rastemp.getGroup().getShapes().contains(obj)) {
                throw new UnsupportedOperationException(String.format(Messages.shapeNotInOwnGroup, rastemp.getName()));
            }
        }
    }

    /**
     * Returns the name of a shape or markup, or the class description for other objects.
     */
    private static String getObjectName(Object obj) {
        String name;
        if (obj instanceof Shape) {
            Shape rastemp = (Shape) obj;
            name = rastemp.getName();
        } else if (obj instanceof AbstractMarkup) {
            AbstractMarkup rasmarkup = (AbstractMarkup) obj;
            name = rasmarkup.getName();
        } else {
            // Fallback for other objects is Class.toString(), for example "class " followed by the
            // full class name.
            name = obj.getClass().toString();
        }
        return name;
    }

}
