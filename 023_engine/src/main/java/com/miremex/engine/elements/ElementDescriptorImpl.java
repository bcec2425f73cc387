/*
 * Keeps descriptor properties by name in a HashMap, so setting a name again replaces its value and
 * reading a name never set yields null.
 */
package com.miremex.engine.elements;

import com.miremex.engine.MireMexInternalAPI;

import java.util.HashMap;
import java.util.Map;

@MireMexInternalAPI
public class ElementDescriptorImpl implements IElementDescriptor {

    private static final long serialVersionUID = 5403371177186470365L;
    
    private final Map<String, Object> map = new HashMap<String, Object>();

    @Override
    public Object getProperty(final String name) {
        return this.map.get(name);
    }

    @Override
    public void setProperty(final String name, final Object value) {
        this.map.put(name, value);
    }
}
