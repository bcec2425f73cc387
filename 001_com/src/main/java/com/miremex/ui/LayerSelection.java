/*
 * Holds a name and a list of item strings. copy gives a separate instance whose list can change
 * without touching the original.
 */
package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;

public class LayerSelection implements Cloneable {
    String name;
    List<String> items = new ArrayList<>();

    public LayerSelection(String name) {
        this.name = name;
    }
    
    /**
     * Keeps the given list object itself, so later changes the caller makes to it show here.
     */
    public LayerSelection(String name, List<String> itemss) {
        this.name = name;
        this.items = itemss;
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

    public void setItems(List<String> items) {
        this.items = items;
    }
    
    public void addItem(String item) {
        this.items.add(item);
    }
    
    public LayerSelection copy() {
        LayerSelection copy = new LayerSelection(this.getName());
        
        List<String> itemsCopy = new ArrayList<>();
        for (String str : this.getItems())
            itemsCopy.add(str);
        copy.setItems(itemsCopy);
      
        return copy;
    }
    
    @Override
    public Object clone() {
        // Delegates to copy instead of Object.clone, so the result gets a new list that shares the
        // same strings.
        return this.copy();
    }
}
