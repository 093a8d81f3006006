/*
 * Writes complex fields as real and imaginary pairs, runs each field painter and compares sampled
 * pixels with the HSB colour expected from phase and amplitude, within one level per channel.
 * Field wraps the hue six times per phase turn with linear brightness. FieldOld wraps it once with
 * log brightness. A last test checks Partitioned's rectangles.
 */
package misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Writer;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testing.Scratch;

/** Complex fields drawn with hue from the phase and brightness from the amplitude; Partitioned. **/
public class FieldTest {
	private Scratch scratch = new Scratch();

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	private static double amplitude(int i, int j) {
		// Amplitudes run from 0.1 to 1.0 and never reach 0.
		return ((i + 2*j)%10 + 1)/10.0;
	}

	private static double phase(int i, int j) {
		return 0.01*(3*i - 5*j);
	}

	private void frame(String path, int Lx, int Ly) throws Exception {
		Writer writer = scratch.writer(path);
		for (int j = 0; j < Ly; j++)
			for (int i = 0; i < Lx; i++)
				writer.write(amplitude(i, j)*Math.cos(phase(i, j)) + " " + amplitude(i, j)*Math.sin(phase(i, j)) + "\n");
		writer.close();
	}

	/** Compares with the colour of hue turns*phase/(2 pi) + 0.5 and the given brightness. **/
	private static void check(String png, int Lx, int Ly, int turns, boolean log) throws Exception {
		BufferedImage image = ImageIO.read(new File(png));
		for (int j = 0; j < Ly; j += 7)
			for (int i = 0; i < Lx; i += 5) {
				double A = amplitude(i, j);
				// log2(A + 1) maps amplitude 1 to brightness 1, and 0.1 to about 0.14.
				double B = log ? Math.log(A + 1)/Math.log(2) : A;
				// atan2 folds the phase into −π..π, so without turns the hue spans 0..1 around the
				// 0.5 midpoint.
				int expected = Color.HSBtoRGB((float) (turns*Math.atan2(Math.sin(phase(i, j)), Math.cos(phase(i, j)))/(2*Math.PI) + 0.5), 1f, (float) B);
				Color c = new Color(image.getRGB(i, Ly - 1 - j)), e = new Color(expected);
				assertEquals(e.getRed(), c.getRed(), 1);
				assertEquals(e.getGreen(), c.getGreen(), 1);
				assertEquals(e.getBlue(), c.getBlue(), 1);
			}
	}

	@Test
	public void fieldWrapsTheHueSixTimes() throws Exception {
		String name = "/Users/user/Dropbox/Duuni/apfc-color";
		frame(name + "-10000.col", 512, 512);
		scratch.file(name + "-col-10000.png");
		scratch.capture();
		Field.main(new String[0]);
		// Field starts at frame 0, which is absent, and carries on to frame 10000.
		assertTrue(scratch.printed().startsWith("File " + name + "-0.col not found!\n"));
		check(name + "-col-10000.png", 512, 512, 6, false);
	}

	@Test
	public void fieldOldHasLogBrightness() throws Exception {
		String name = "/Users/user/Desktop/XPFC/test-c";
		// An odd width of 257 checks that rows are not assumed to have an even length.
		frame(name + "-3.dat", 257, 512);
		scratch.file(name + "-3.png");
		scratch.capture();
		FieldOld.main(new String[0]);
		check(name + "-3.png", 257, 512, 1, true);
	}

	@Test
	public void partitionedPaintsRectangles() throws Exception {
		String name = "/Users/user/Dropbox/Duuni/poly-4096-1-o-0";
		// Each line is i0 j0 i1 j1 followed by two values; the expected colours are red, black and
		// cyan in that order.
		scratch.write(name + ".col", "0 0 100 50 0.0 1.0\n100 0 4096 50 0.625 -0.4\n10 50 20 4096 0.5 1.5\n");
		scratch.file(name + ".png");
		Partitioned.main(new String[0]);
		BufferedImage image = ImageIO.read(new File(name + ".png"));
		// rows count from the bottom, j1 and i1 exclusive
		assertEquals(0xff0000, image.getRGB(0, 4095) & 0xffffff);
		assertEquals(0xff0000, image.getRGB(99, 4096 - 50) & 0xffffff);
		// Pixel (100, 0) belongs to the second rectangle, which is expected black.
		assertEquals(0, image.getRGB(100, 4095) & 0xffffff);
		assertEquals(0, image.getRGB(4095, 4096 - 50) & 0xffffff);
		// Row 50 is the third rectangle's first row, since its j0 is inclusive.
		assertEquals(0x00ffff, image.getRGB(10, 4096 - 51) & 0xffffff);
		assertEquals(0x00ffff, image.getRGB(19, 0) & 0xffffff);
		// Column 20 lies just outside the third rectangle, whose i1 of 20 is exclusive.
		assertEquals(0, image.getRGB(20, 0) & 0xffffff);
	}
}
