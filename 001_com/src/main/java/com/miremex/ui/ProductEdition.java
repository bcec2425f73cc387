package com.miremex.ui;

/**
 * The edition the editor runs as, chosen at start from the product code: 1 Advanced,
 * 2 Professional, 4 University, 5 Personal; 0 before start chose one.
 */
public final class ProductEdition {

	private static volatile int edition;

	private ProductEdition() {
	}

	public static void setEdition(int value) {
		edition = value;
	}

	public static int getEdition() {
		return edition;
	}
}
