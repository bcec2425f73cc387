package com.miremex.cloud.service.miremex_8_3_0.api.project.data;

/**
 * A colour of a dashboard item: red, green, blue and alpha, each 0-255.
 */
public class Color {
	public int r;
	public int g;
	public int b;
	public int a;

	public Color(int r, int g, int b) {
		this(r, g, b, 255);
	}

	public Color(int r, int g, int b, int a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
}
