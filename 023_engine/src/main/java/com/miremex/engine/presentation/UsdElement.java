package com.miremex.engine.presentation;

/**
 * An element of the model that has a prim in the omniverse (USD) stage, under an id of its own.
 */
public interface UsdElement
{
  /** The element's USD id, made on the first call. */
  long getOrGenerateUSDId();
}
