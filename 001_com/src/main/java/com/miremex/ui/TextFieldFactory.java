package com.miremex.ui;

/**
 * Makes the validated text fields of the editor's panels (the model name and environment settings panels call it;
 * the database export panel only holds one). Smallest form, written for the export panel's field.
 */
public class TextFieldFactory {
}
