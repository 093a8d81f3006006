/*
 * Writes a 226 x 258 field of complex values, one "re im" pair per line, row by row. It runs
 * Visualizer without arguments and checks that the PNG takes its hue from the phase and its
 * brightness from the amplitude.
 */
package surface;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Writer;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testing.Scratch;

public class VisualizerTest {
	private Scratch scratch = new Scratch();

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	@Test
	public void drawsPhaseAndAmplitude() throws Exception {
		String name = "/home/kmorgan/Documents/surface ordering/test_";
		Writer writer = scratch.writer(name + "2000.dat");
		for (int j = 0; j < 258; j++)
			for (int i = 0; i < 226; i++)
				writer.write(2*(i%4 + 1)*Math.cos(0.1*j) + " " + 2*(i%4 + 1)*Math.sin(0.1*j) + "\n");
		writer.close();
		scratch.file(name + "2000.png");
		scratch.capture();
		Visualizer.main(new String[0]);
		BufferedImage image = ImageIO.read(new File(name + "2000.png"));
		for (int j = 0; j < 258; j += 3)
			for (int i = 0; i < 226; i++) {
				// atan2 folds the phase into -pi..pi, so the hue is phase/(2*pi) + 0.5. Row j is
				// read at image row 257 - j, and every third row is checked with one unit of
				// colour slack.
				Color e = new Color(Color.HSBtoRGB((float) (Math.atan2(Math.sin(0.1*j), Math.cos(0.1*j))/(2*Math.PI) + 0.5), 1f, (i%4 + 1)/4f));
				Color c = new Color(image.getRGB(i, 257 - j));
				assertEquals(e.getRed(), c.getRed(), 1);
				assertEquals(e.getGreen(), c.getGreen(), 1);
				assertEquals(e.getBlue(), c.getBlue(), 1);
			}
	}
}
