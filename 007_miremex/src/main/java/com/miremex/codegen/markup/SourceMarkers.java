package com.miremex.codegen.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The code places of a generated Java file: which element's property each span of the file holds.
 */
public class SourceMarkers {

    private final List<ICodePlace> places = new ArrayList<>();

    public void add(ICodePlace place) {
        places.add(place);
    }

    /**
     * @return the shortest place holding the whole span, null if no place holds it
     */
    public ICodePlace find(int start, int length) {
        return find(start, length, false);
    }

    /**
     * @param touching whether a place that only overlaps the span (or, for an empty span, ends at
     *                 it) counts as well
     * @return the shortest place holding (or touching) the span, null if there is none
     */
    public ICodePlace find(int start, int length, boolean touching) {
        ICodePlace found = null;
        for (ICodePlace place : places) {
            int end = place.getOffset() + place.getLength();
            boolean holds = place.getOffset() <= start && start + length <= end;
            boolean touches = length == 0 ? place.getOffset() <= start && start <= end
                    : place.getOffset() < start + length && start < end;
            if ((holds || touching && touches) && (found == null || place.getLength() < found.getLength())) {
                found = place;
            }
        }
        return found;
    }

    /** The place of the element's property, null if there is none. */
    public ICodePlace find(OMAbstractModelElement element, String propertyName) {
        for (ICodePlace place : places) {
            if (place.getElement() == element && propertyName.equals(place.getPropertyName())) {
                return place;
            }
        }
        return null;
    }
}
