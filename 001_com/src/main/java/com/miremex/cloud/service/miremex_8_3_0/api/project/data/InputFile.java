package com.miremex.cloud.service.miremex_8_3_0.api.project.data;

/**
 * The value of a file input: the uploaded file's hash and names.
 */
public class InputFile {
	public String hash;
	public String resourceName;
	public String fileName;
}
