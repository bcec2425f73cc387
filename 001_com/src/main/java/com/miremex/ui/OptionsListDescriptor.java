package com.miremex.ui;

import java.util.List;

/**
 * An options list a wizard is to make or reuse: its name and the names of its options in order.
 */
public class OptionsListDescriptor {

    private String name;
    private final List<String> items;

    public OptionsListDescriptor(String name, List<String> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getItems() {
        return items;
    }
}
