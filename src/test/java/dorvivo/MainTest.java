package dorvivo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Engine;

/**
 * The UI example model run: its buttons change the currency of the sliders' formatter, exhibit test
 * agents and pan the table.
 */
class MainTest {

	@Test
	void buttonsActOnTheUiElements() {
		Engine engine = new Engine();
		Main root = new Main(engine, null, null);
		engine.start(root);

		root.slider.setValue(1250);
		root.executeShapeControlAction(Main._button10, 0);
		assertEquals("\u20ac1.25k", root.slider.v_ValueText);

		root.executeShapeControlAction(Main._button2, 0);
		assertEquals("some sliding snackbar that is custom and should show a button", root.snackbar_Sliding.v_Text);

		root.executeShapeControlAction(Main._button, 0);
		assertEquals(3, root.exhibition.col_Animations.size());
		assertEquals(root.rec_Slot1.getX() + root.rec_Slot1.getWidth() / 2, root.exhibition.col_Animations.get(0).getX());

		root.executeShapeControlAction(Main._button19, 0);
		root.table.panRight();
		assertEquals(0, root.table.v_FirstColumn);
		assertEquals("1.23457", root.valueFormatterAuto.formatValue(1.2345678));
		engine.finish();
	}
}
