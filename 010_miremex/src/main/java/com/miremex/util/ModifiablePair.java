/*
 * Holds two values of independent types that can both be replaced after construction. Equality
 * compares each field with Objects.equals, so two null entries match.
 */
package com.miremex.util;

import java.util.Objects;

public class ModifiablePair<T, U> {
  private T first;
  private U second;
  
  public ModifiablePair(T first, U second) {
    this.first = first;
    this.second = second;
  }
  
  public T getFirst() {
    return first;
  }
  
  public U getSecond() {
    return second;
  }
  
  public void setFirst(T first) {
    this.first = first;
  }
  
  public void setSecond(U second) {
    this.second = second;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof ModifiablePair) || !(Objects.equals(this.first, ((ModifiablePair) o).first) && Objects.equals(this.second, ((ModifiablePair) o).second))) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("Pair(");
    // Null entries print as the word null; for example, first 3 and second null give Pair(3,null).
    sb.append(this.first == null ? "null" : this.first.toString()).append(",").append(this.second == null ? "null" : this.second.toString()).append(")");
    return sb.toString();
  }

  @Override
  public int hashCode() {
    // Every instance returns the same hash. Equal pairs therefore always agree, and a pair's hash
    // stays the same after setFirst or setSecond changes it.
    return ModifiablePair.class.hashCode();
  }
}
