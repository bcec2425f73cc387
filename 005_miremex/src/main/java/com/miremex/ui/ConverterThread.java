package com.miremex.ui;

/**
 * A worker thread of the 3D file conversion, holding its own ColladaConverter, made on first use.
 */
class ConverterThread extends Thread {
	private ColladaConverter converter;

	ConverterThread(Runnable task) {
		super(task, "X3D to COLLADA converter");
		setDaemon(true);
	}

	ColladaConverter getConverter() {
		if (converter == null) {
			converter = new ColladaConverter();
		}
		return converter;
	}
}
