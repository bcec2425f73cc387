/*
 * Pairs an embedded object with the full name it is known by, and gives access to the active
 * object class that its reference points to.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;

public class EmbeddedObjectInfo  {
   private final String fullName;
   private final EmbeddedObject embeddedObject;

   public EmbeddedObjectInfo(EmbeddedObject embeddedObject, String fullname) {
     this.fullName = fullname;
     this.embeddedObject = embeddedObject;
     }

   public  String toString() {
     return new StringBuilder("SD[EO=").append(this.embeddedObject.getName()).append(", fullName=").append(this.fullName).append("]").toString();
   }
   public EmbeddedObject getEmbeddedObject() { return this.embeddedObject; }
   public String getFullName() { return this.fullName; }

   /**
    * Casts the element of the object's class reference, so an element of another type raises
    * ClassCastException.
    */
   public ActiveObjectClass getActiveObjectClass() { 
     ActiveObjectClass aoc;
     aoc = (ActiveObjectClass)this.embeddedObject.getAocReference().getElement();
     
     return aoc;  }
}
