/*
 * Tests two steps of rendering a model. The first collects the resources that 3D objects reference
 * across a model and its dependencies, reached through reflection on a private static method. The
 * second unpacks a render's usdz package into the stage folder that OmniverseHelper computes for a
 * resource path.
 */
package com.miremex.actions.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.engine.omniverse_connector.OmniverseHelper;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.resources.Resource;

/** Render Model: the 3D objects' resources a render goes through, and where the stages it writes go. */
class RenderModelActionTest {

	/**
	 * truck is used from both models, yet the Set holds it once; reflection is needed because
	 * collectResources is not public, and invoke with null works because it is static.
	 */
	@Test
	void eachResourceOfTheModelAndOfItsDependenciesIsRenderedOnce() throws Exception {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		Model plant = new Model();
		Model parts = new Model();
		// truck is added to parts, not plant, so plant reaches it both through its own 3D object
		// and through the dependency.
		Resource truck = resource(parts, "3d/truck.dae");
		Resource crate = resource(plant, "3d/crate.obj");
		object3D(plant, truck);
		object3D(plant, crate);
		object3D(parts, truck);
		plant.getDependencies().add(new PackageReference(parts));

		Set<OMResource> resources = new HashSet<>();
		Method collect = RenderModelAction.class.getDeclaredMethod("collectResources", com.miremex.objectmodel.elements.OMModel.class, Set.class);
		collect.setAccessible(true);
		collect.invoke(null, plant, resources);
		assertEquals(Set.of(truck, crate), resources);
	}

	@Test
	void aRendersPackageBecomesTheStageInItsFolder(@TempDir Path dir) throws Exception {
		Path usdz = dir.resolve("render.usdz");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(usdz))) {
			zip.putNextEntry(new ZipEntry("scene.usdc"));
			zip.write("stage".getBytes());
			zip.putNextEntry(new ZipEntry("textures/wood.png"));
			zip.write("png".getBytes());
		}
		// The stage path is the output folder plus the resource path, with the slash turned into
		// an underscore and the extension dropped: models/crate.obj gives out/models_crate.
		String stage = OmniverseHelper.getResourceUsdPath(dir.resolve("out").toString(), "models/crate.obj");
		assertEquals(dir.resolve("out/models_crate").toString(), stage);
		Files.createDirectories(Path.of(stage));
		Files.writeString(Path.of(stage, "scene.usdc"), "kept");

		// With false, the existing scene.usdc keeps its content while the missing texture is still
		// unpacked; with true, the package's file overwrites it.
		OmniverseHelper.exportStage(usdz.toString(), stage, false);
		assertEquals("kept", Files.readString(Path.of(stage, "scene.usdc")));
		assertEquals("png", Files.readString(Path.of(stage, "textures/wood.png")));
		OmniverseHelper.exportStage(usdz.toString(), stage, true);
		assertEquals("stage", Files.readString(Path.of(stage, "scene.usdc")));
	}

	private static Resource resource(Model model, String path) {
		Resource resource = new Resource();
		// The name is taken from the file name with dots turned into underscores: 3d/truck.dae
		// gives truck_dae.
		resource.setName(path.substring(path.lastIndexOf('/') + 1).replace('.', '_'));
		resource.setPath(path);
		model.addModelElement(resource);
		return resource;
	}

	private static void object3D(Model model, Resource resource) {
		ActiveObjectClass agent = new ActiveObjectClass();
		// Each 3D object sits in a new agent type's current level; the type's name is a free name
		// derived from Agent.
		agent.setName(model.getFreeElementName("Agent"));
		model.addModelElement(agent);
		Object3D object = new Object3D();
		object.setResourceReference(new ResourceReference(resource));
		agent.getCurrentLevel().addModelElement(object);
	}
}
