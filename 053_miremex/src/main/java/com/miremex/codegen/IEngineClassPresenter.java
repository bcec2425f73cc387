package com.miremex.codegen;

/**
 * Marks object-model types that stand for an engine class in generated code.
 */
public interface IEngineClassPresenter {
}
