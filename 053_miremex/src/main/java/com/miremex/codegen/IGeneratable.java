package com.miremex.codegen;

/**
 * An element that is turned into code when the model is built.
 */
public interface IGeneratable {
}
