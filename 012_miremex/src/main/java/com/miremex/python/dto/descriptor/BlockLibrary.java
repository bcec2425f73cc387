package com.miremex.python.dto.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class encodes information about a block library.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BlockLibrary {

	// Localizations, keyed by localization code.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonProperty("localizations")
	private Map<String, Localization> localizations = new HashMap<>();
	
	// Descriptions of units, keyed by name.
	private Map<String, Units> units;

	// Descriptions of elements, keyed by the name of the element type.
	@JsonProperty("element_briefs")
	private Map<String, ElementBrief> elementBriefs;
	
	// Brief descriptions of blocks, keyed by the names of the block types.
	@JsonProperty("block_briefs")
	private Map<String, BlockBrief> blockBriefs;

	// Descriptions of the parameters and actions of block types, keyed by block type name.
	private Map<String, Block> blocks;

	public Map<String, Units> getUnits() {
		return units;
	}
	
	public void setUnits(Map<String, Units> units) {
		this.units = units;
	}
	
	/**
	 * Returns the units stored under the name, or creates and stores an empty one. The lazily
	 * created map keeps insertion order.
	 */
	public Units getOrCreateUnits(String name) {
		if (units == null) {
			units = new LinkedHashMap<>();
		}
		Units result = units.get(name);
		if (result == null) {
			result = new Units();
			units.put(name, result);
		}
		return result;
	}
	
	public Map<String, ElementBrief> getElementBriefs() {
		return elementBriefs;
	}
	
	public void setElementBriefs(Map<String, ElementBrief> elementBriefs) {
		this.elementBriefs = elementBriefs;
	}
	
	/**
	 * Returns false both when no element map exists and when the name is absent. A key mapped to
	 * null still counts as present.
	 */
	public boolean hasElement(String name) {
		if (elementBriefs == null) {
			return false;
		}
		else if (elementBriefs.containsKey(name)) {
			return true;
		}
		return false;
	}

	public ElementBrief getOrCreateElementBrief(String name) {
		if (elementBriefs == null) {
			elementBriefs = new LinkedHashMap<>();
		}
		ElementBrief result = elementBriefs.get(name);
		if (result == null) {
			result = new ElementBrief();
			elementBriefs.put(name, result);
		}
		return result;
	}
	
	public Map<String, BlockBrief> getBlockBriefs() {
		return blockBriefs;
	}
	
	public void setBlockBriefs(Map<String, BlockBrief> blockBriefs) {
		this.blockBriefs = blockBriefs;
	}
	
	public BlockBrief getOrCreateBlockBrief(String name) {
		if (blockBriefs == null) {
			blockBriefs = new LinkedHashMap<>();
		}
		BlockBrief result = blockBriefs.get(name);
		if (result == null) {
			result = new BlockBrief();
			blockBriefs.put(name, result);
		}
		return result;
	}
	
	public Map<String, Block> getBlocks() {
		return blocks;
	}

	public void setBlocks(Map<String, Block> blocks) {
		this.blocks = blocks;
	}

	/**
	 * Overwrites any block already under the name. getOrCreateBlock keeps the existing one
	 * instead.
	 */
	public BlockLibrary addBlock(String name, Block block) {
		if (blocks == null) {
			blocks = new LinkedHashMap<>();
		}

		blocks.put(name, block);
		return this;
	}

	/**
	 * Same rule as hasElement, for blocks.
	 */
	public boolean hasBlock(String name) {
		if (blocks == null) {
			return false;
		}
		else if (blocks.containsKey(name)) {
			return true;
		}
		return false;
	}

	public Block getOrCreateBlock(String name) {
		if (blocks == null) {
			blocks = new LinkedHashMap<>();
		}

		Block result = blocks.get(name);
		if (result == null) {
			result = new Block();
			blocks.put(name, result);
		}
		return result;
	}

	/**
	 * Looks only at object-level entries for the language. Param entries sit inside each element
	 * and are not searched.
	 */
	public boolean hasLocalization(String into, String name) {
		Localization localizations = this.localizations.get(into);
		if (localizations != null && localizations.elements.containsKey(name)) {
			return true;
		}
		return false;
	}

	/**
	 * Adds a localization record for an object.
	 * The method creates all the necessary levels automatically.
	 * 
	 * @param into Target localization language
	 * @param objectName Full name of the object
	 * @param localizedName Localized name of the object
	 */
	public Localization.Element addLocalization(String into, String objectName, String localizedName) {
		// this creates an object even if the name remains null
		Localization.Element result = localizations
				.computeIfAbsent(into, x -> new Localization())
				.elements
				.computeIfAbsent(objectName, x -> new Localization.Element());

		// A null name leaves any existing localized name in place. This lets the overloads below
		// reach the element without erasing its name.
		if (localizedName != null) {
			result.localizedName = localizedName;
		}

		return result;
	}
	
	/**
	 * Adds a localization record for a param of an object.
	 * The method creates all the necessary levels automatically.
	 * 
	 * @param into Target localization language
	 * @param objectName Full name of the object
	 * @param paramName Name of the param in the object
	 * @param localizedName Localized name of the param
	 */
	public Localization.Element.Property addLocalization(String into, String objectName, String paramName, String localizedName) {
		// Passes null so the object entry is created if absent while its localized name is kept.
		Localization.Element.Property result = addLocalization(into, objectName, null).params
				.computeIfAbsent(paramName, x -> new Localization.Element.Property());

		// As above, a null name leaves an existing param name unchanged.
		if (localizedName != null) {
			result.localizedName = localizedName;
		}

		return result;
	}

	/**
	 * Adds a localization record to the param string values dictionary.
	 * The method creates all the necessary levels automatically.
	 * 
	 * @param into Target localization language
	 * @param objectName Full name of the object
	 * @param paramName Name of the param in the object
	 * @param from Original value of the string
	 * @param to Localized value of the string
	 */
	public void addLocalization(String into, String objectName, String paramName, String from, String to) {
		// Creates the object and param entries as needed without touching their names. A repeated
		// original value replaces the earlier translation.
		addLocalization(into, objectName, paramName, null).localizedValues.put(from, to);
	}

	/**
	 * Returns the live map, so changes made through it affect this library.
	 */
	public Map<String, Localization> getLocalizations() {
		return localizations;
	}

}
