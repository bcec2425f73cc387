package com.miremex.cloud.service.miremex_8_3_0.api.resources;

/**
 * A file of an uploaded model: its SHA-1 hash and its path in the model folder.
 */
public class FileResource {
	public String hash;
	public String localPath;
}
