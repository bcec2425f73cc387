package peltevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Engine;

/**
 * The scheduling model started behind the licence gate: raw materials added to the production model find
 * the model and its Main.
 */
class MainTest {

	@Test
	void rawMaterialsFindTheirModelAndMain() {
		Engine engine = new Engine();
		Main root = new Main(engine, null, null);
		engine.setStopTime(10);
		engine.start(root);

		RawMaterial material = root.model.add_rawMaterials(RawMaterialType.Type1, RawMaterialType.P, 3);
		assertSame(root.model, material.model);
		assertSame(root, material.main);
		assertEquals(1, root.model.rawMaterials.size());
		assertEquals(3, material.RawMaterialInt);
		engine.finish();
	}
}
