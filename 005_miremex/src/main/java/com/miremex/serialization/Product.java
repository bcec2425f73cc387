package com.miremex.serialization;

/**
 * The edition the editor runs as; a model file records the edition that saved it.
 */
public enum Product {
	Personal, Professional, Advanced, University
}
