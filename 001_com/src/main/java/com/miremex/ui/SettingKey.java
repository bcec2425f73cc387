package com.miremex.ui;

/**
 * The name under which a licence checker keeps its licence in its preference node.
 */
interface SettingKey {

	String name();
}
