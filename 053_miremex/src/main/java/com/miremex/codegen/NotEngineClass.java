package com.miremex.codegen;

/**
 * Marks object-model types that have no engine class of their own.
 */
public interface NotEngineClass {
}
