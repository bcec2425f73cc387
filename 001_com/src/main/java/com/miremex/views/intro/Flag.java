/*
 * Holds a boolean that with sets to a given value while an action runs, then sets to the inverse;
 * close clears it.
 */
package com.miremex.views.intro;

import java.util.function.Consumer;

public class Flag implements AutoCloseable  {
  private boolean state;
  public Flag(boolean initial) {
    state = initial;
  }

  public boolean isSet(){
    return state;
  }

  public void with(boolean t, Consumer<Void> action){
    state = t;
    try {
      action.accept(null);
    } finally {
      state = !t;
    }
  }

  @Override
  public void close() {
    state = false;
  }
}
