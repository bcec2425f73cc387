package com.miremex.engine.internal;

/**
 * Java serialization writes enum constants by name, so renaming one breaks existing streams, while
 * reordering does not.
 */
public enum SerializationMarker {
  CUSTOM_CHILD_END,           // end of custom object list for current collection
  CUSTOM_CHILDREN_END_OF_ALL, // end of all custom objects lists
  CUSTOM_PRESENTABLE_END,     // end of custom object list for current Presentable
  CUSTOM_PRESENTABLES_END_OF_ALL, // end of all custom objects lists in Presentable.Children
  SPECIFIC_DATA_START, // end of non-custom fields and obj rerferences for current Presentable
  SPECIFIC_DATA_END_OF_ALL, // end of non-custom fields and obj rerferences for all instances in a collection
}
