/*
 * Reads the 3D palette descriptor from the classpath and checks its pictures and a category. It
 * then calls the exporter's private collectFigures by reflection on each picture's data. That
 * method appends the figure elements found under containers and groups to the list it is given.
 * The truck gives two figures with their model file names, and the worker's first figure carries
 * its animation pose.
 */
package com.miremex.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

import com.miremex.components.palletecomposites.GraphicsItemDescriptor;
import com.miremex.components.palletecomposites.ParsePicturesUtils;

/** The 3D palette descriptor as the assets exporter reads it (behind the licence dialog of its start). */
class AssetsExporterPaletteTest {

	@Test
	void theFiguresOfEachPictureAreFoundUnderItsContainersAndGroups() throws Exception {
		List<GraphicsItemDescriptor> items = ParsePicturesUtils.getItemDescriptors("/resources/3dobjects.xml", null);
		assertEquals(List.of("Worker", "Truck"), items.stream().map(GraphicsItemDescriptor::getPictureName).toList());
		assertEquals("Road Transport", items.get(1).getCategoryName());

		Method collectFigures = AssetsExporterApplication.class.getDeclaredMethod("collectFigures", Element.class, List.class);
		collectFigures.setAccessible(true);
		// collectFigures fills the caller's list instead of returning one, so the list is cleared
		// before the second picture.
		List<Element> figures = new ArrayList<>();
		collectFigures.invoke(new AssetsExporterApplication(), items.get(1).getPictureData(), figures);
		assertEquals(List.of("3d/truck.dae", "3d/trailer.dae"),
				figures.stream().map(f -> f.getChild("ResourceReference").getChildText("ClassName")).toList());
		figures.clear();
		collectFigures.invoke(new AssetsExporterApplication(), items.get(0).getPictureData(), figures);
		assertEquals("walk", figures.get(0).getChildText("AnimationPose"));
	}
}
