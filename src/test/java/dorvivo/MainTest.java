package dorvivo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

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

	@Test
	void thePresentationDrawsTheModelsShapesAsTheWindowsFrameDoes() {
		Engine engine = new Engine();
		Main root = new Main(engine, null, null);
		engine.start(root);
		BufferedImage image = new BufferedImage(1000, 700, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 1000, 700);
		root.drawPresentation(null, g, false); // what the Java2D panel draws each frame, before the model elements
		g.dispose();

		assertEquals(Color.cyan.getRGB(), image.getRGB(500, 400)); // rec_Slot1's dashed outline, from its corner
		assertEquals(Color.white.getRGB(), image.getRGB(505, 400)); // a gap of the dashes
		assertEquals(Color.black.getRGB(), image.getRGB(475, 430)); // oval_Left: black outline around a white fill
		assertEquals(Color.white.getRGB(), image.getRGB(480, 430));
		int textPixels = 0;
		for (int x = 140; x < 170; x++) {
			for (int y = 530; y < 550; y++) {
				textPixels += image.getRGB(x, y) == Color.white.getRGB() ? 0 : 1;
			}
		}
		assertEquals(true, textPixels > 20, "text4 drawn at 140,535");
		engine.finish();
	}
}
