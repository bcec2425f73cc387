/*
 * Holds the identity data of a map markup item (id, name, address, class and type), set once in
 * the constructor and read through getters. Subclasses such as the point descriptor add the
 * geometry.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

@MireMexInternalAPI
public abstract class GISMarkupDescriptor implements Serializable
{

   private static final long	serialVersionUID	= 4407406274293913504L;
   private final Long		   id;
   private final String			name;
   private final String			address;
   private final String			clazz;
   private final String			type;

   /**
    * No argument is checked, so any field may be null.
    */
   public GISMarkupDescriptor(Long id, String name, String address, String clazz, String type)
   {
      super();
      this.id = id;
      this.name = name;
      this.address = address;
      this.clazz = clazz;
      this.type = type;
   }

   public Long getId()
   {
      return id;
   }

   public String getName()
   {
      return name;
   }

   public String getAddress()
   {
      return address;
   }

   public String getClazz()
   {
      return clazz;
   }

   public String getType()
   {
      return type;
   }

}
