package com.miremex.cloud.service.miremex_8_3_0.api.resources;

/**
 * Where to upload the file with the given hash.
 */
public class PresignedURL {
	public String hash;
	public String url;
}
