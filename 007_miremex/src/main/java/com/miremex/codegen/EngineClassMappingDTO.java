/*
 * Mutable holder of public fields, an om string with engine and exclusions string arrays, all null
 * until assigned.
 */
package com.miremex.codegen;

public class EngineClassMappingDTO {
	   public String om;
	   public String[] engine;
	   public String[] exclusions;
}
