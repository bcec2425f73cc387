package com.miremex.python.dto.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Encodes some general properties of a block type specific to the library.
 * 
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class BlockBrief {

	// The name of the library of the block.
	@JsonProperty("library_name")
	private String libraryName;	
	
	// Package of the library.
	@JsonIgnore
	private String libraryPackage;
	
	// Names of the block's input and output ports.
	@JsonProperty("in_ports")
	private List<String> inPorts;

	/**
	 * Written as out_ports. It follows the same omission rule as in_ports.
	 */
	@JsonProperty("out_ports")
	private List<String> outPorts;

	// Block types that may use this block.
	@JsonProperty("may_be_used_by")
	private List<String> mayBeUsedBy;
	
	// Inverse to may_be_used_by: block types that this block may use.
	@JsonProperty("may_use")
	private List<String> mayUse;
	
	// Description of the block type.
	private String description;
	
	// Whether the block may keep an input queue.
	@JsonProperty("has_input_queue")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	boolean hasInputQueue;

	// Names of block types that name this block as an input handling block.
	@JsonIgnore
	public final Set<String> inputHandlingBlockTypes = new HashSet<>();
	
	public String getLibraryName() {
		return libraryName;
	}

	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}

	public String getLibraryPackage() {
		return libraryPackage;
	}

	public void setLibraryPackage(String libraryPackage) {
		this.libraryPackage = libraryPackage;
	}

	/**
	 * Lists are stored and returned by reference. Under the class-level NON_EMPTY rule, null or
	 * empty lists and an empty description are left out of the JSON.
	 */
	public List<String> getInPorts() {
		return inPorts;
	}
	
	public void setInPorts(List<String> inPorts) {
		this.inPorts = inPorts;
	}
	
	public List<String> getOutPorts() {
		return outPorts;
	}
	
	public void setOutPorts(List<String> outPorts) {
		this.outPorts = outPorts;
	}
	
	/**
	 * Creates the list on first use. Ports are appended in call order, and a repeated name is
	 * added again.
	 */
	public BlockBrief addInPort(String port) {
		if (inPorts == null) {
			inPorts = new ArrayList<>();
		}

		inPorts.add(port);
		return this;
	}

	public BlockBrief addOutPort(String port) {
		if (outPorts == null) {
			outPorts = new ArrayList<>();
		}

		outPorts.add(port);
		return this;
	}

	public List<String> getMayBeUsedBy() {
		return mayBeUsedBy;
	}
	
	public void setMayBeUsedBy(List<String> mayBeUsedBy) {
		this.mayBeUsedBy = mayBeUsedBy;
	}
	
	public List<String> getMayUse() {
		return mayUse;
	}

	public void setMayUse(List<String> mayUse) {
		this.mayUse = mayUse;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * NON_DEFAULT on the field means false is never written, and a missing key reads back as
	 * false.
	 */
	public boolean isHasInputQueue() {
		return hasInputQueue;
	}

	public void setHasInputQueue(boolean hasInputQueue) {
		this.hasInputQueue = hasInputQueue;
	}

}
