package com.miremex.python.dto.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Encodes some general properties of an element type specific 
 * to the library.
 * 
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ElementBrief {

	// The name of the library of the element.
	@JsonProperty("library_name")
	private String libraryName;
	
	/**
	 * Written as required_parent. Under the class-level NON_EMPTY rule, a null or empty string is
	 * omitted.
	 */
	@JsonProperty("required_parent")
	private String requiredParent;
	
	// True if the element has extra points. 
	@JsonProperty("has_extra_points")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	private boolean hasExtraPoints;

	// The supported types of objects
	@JsonIgnore
	private List<String> supportedTypes;

	// Types that may reference the given element type
	@JsonProperty("may_be_used_by")
	private List<String> mayBeUsedBy;

	public String getLibraryName() {
		return libraryName;
	}

	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}

	public String getRequiredParent() {
		return requiredParent;
	}

	public void setRequiredParent(String requiredParent) {
		this.requiredParent = requiredParent;
	}
	
	/**
	 * NON_DEFAULT on the field means false is never written, and a missing key reads back as
	 * false.
	 */
	public boolean isHasExtraPoints() {
		return hasExtraPoints;
	}

	public void setHasExtraPoints(boolean hasExtraPoints) {
		this.hasExtraPoints = hasExtraPoints;
	}

	public List<String> getSupportedTypes() {
		return supportedTypes;
	}
	
	public void setSupportedTypes(List<String> supportedTypes) {
		this.supportedTypes = supportedTypes;
	}
	
	public List<String> getMayBeUsedBy() {
		return mayBeUsedBy;
	}
	
	public void setMayBeUsedBy(List<String> mayBeUsedBy) {
		this.mayBeUsedBy = mayBeUsedBy;
	}
	
}
