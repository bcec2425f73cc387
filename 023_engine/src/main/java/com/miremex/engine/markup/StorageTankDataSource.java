/*
 * Supplies a tank's contents: a batch count, each batch's size and color, and the total capacity.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

import java.awt.Color;

public interface StorageTankDataSource {

	int numberOfBatches();

	@MireMexInternalAPI
	double getBatchSize(int batchIndex);

	@MireMexInternalAPI
	Color getBatchColor(int batchIndex);

	@MireMexInternalAPI
	double getCapacity();

}
