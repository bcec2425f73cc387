/*
 * Plain enum of five source kinds, with no fields or methods.
 */
package com.miremex.ui;

public enum ValueSourceType
{
    NONE,
    EXPRESSION,
    OPTION_LIST,
    CUSTOM_DISTRIBUTION,
    SINGLE_AGENT;
}
