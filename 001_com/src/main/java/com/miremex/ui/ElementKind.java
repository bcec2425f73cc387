/*
 * Lists three element kinds: simple agent, database table and template.
 */
package com.miremex.ui;

public enum ElementKind {
    SIMPLE_AGENT,
    DATABASE_TABLE,
    TEMPLATE;
}
