package com.miremex.engine.presentation;

/** What the browser last got of a stock: whether it is negative and its first values as texts. */
final class StockState {
	boolean negative;
	String[] values;
}
