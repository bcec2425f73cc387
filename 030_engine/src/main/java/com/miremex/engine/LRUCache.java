package com.miremex.engine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The LRUCache is based on LinkedHashMap with access order set to true.
 * The idea is to use LRU algorithm to discard the least recently used items
 * first.
 * 
 *
 * @param <K> key type
 * @param <V> value type
 * 
 * @see LinkedHashMap
 * 
 */
@MireMexInternalAPI
public class LRUCache<K, V> extends LinkedHashMap<K, V>
{

  private static final long serialVersionUID = -9034931629652579411L;
  
  /**
   * Default initial capacity
   * @see HashMap
   */
  public static final int DEFAULT_INITITAL_CAPACITY = 16;
  
  /**
   * Default load factor
   * @see HashMap
   */
  public static final float DEFAULT_LOAD_FACTOR = 0.75f;
  
  /**
   * Default access order
   */
  public static final boolean DEFAULT_ACCESS_ORDER = true;
  
  /**
   * the maximum number of entries this cache will keep  
   */
  private final int capacity;
  
  
  /**
   * Create new instance of LRUCache with the given maximum number of entries. 
   * 
   * @param capacity maximum number of entries this cache will keep
   */
  public LRUCache( int capacity )
  {
    super( DEFAULT_INITITAL_CAPACITY, DEFAULT_LOAD_FACTOR, DEFAULT_ACCESS_ORDER );
    this.capacity = capacity;
  }
  
  
  /**
   * Create new instance of LRUCache with the given maximum number of entries. 
   * 
   * @param capacity maximum number of entries this cache will keep
   * @param loadFactor load factor
   * @param accessOrder access order
   * 
   * @see LinkedHashMap
   */
  public LRUCache( int capacity, float loadFactor, boolean accessOrder )
  {
    // Initial capacity is always the default, whatever the maximum size is.
    super( DEFAULT_INITITAL_CAPACITY, loadFactor, accessOrder );
    this.capacity = capacity;
  }
  

  // javadoc from LinkedHashMap
  @Override
  protected boolean removeEldestEntry( Map.Entry<K, V> p_eldest )
  {
      // LinkedHashMap calls this after each insertion, and returning true drops the eldest entry.
      // The map therefore never holds more than capacity entries, and with capacity 0 or less it
      // stays empty. With accessOrder false the eldest entry is the oldest inserted one rather
      // than the least recently used.
      if( super.size() > capacity )
      {
        return true;
      }
      
      return false;
  }
 
}
