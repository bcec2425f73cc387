package com.miremex.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An update of the AI connector as the update address describes it, for one version of the
 * editor: where to download it, its size and SHA-256 hash, and what it changes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AIConnectorUpdate {
	public String url;
	public String hash;
	/** in bytes */
	public long size;
	public String updateDescription;
}
