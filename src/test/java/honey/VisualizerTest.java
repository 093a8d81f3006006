/*
 * Checks that both visualizers draw grey density images whose grey level does not depend on how
 * the frame's values are offset and scaled. Two frames are written for each visualizer, and their
 * images must match the same grey pattern. Each visualizer runs until a frame file is missing and
 * prints a message when that happens.
 */
package honey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Writer;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testing.Scratch;

/** The grey density images of Visualizer and Visualizer2. **/
public class VisualizerTest {
	private Scratch scratch = new Scratch();

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	private static int grey(int i, int j) {
		// Over a 1024 by 1024 frame this pattern takes every level from 0 to 255.
		return (7*i + 13*j)%256;
	}

	/** Frame o holds grey(i, j)/255 scaled into [-o/1000, 1]; prefix goes before each value. **/
	private void frame(String path, int Lx, int Ly, int o, String prefix) throws Exception {
		Writer writer = scratch.writer(path);
		for (int j = 0; j < Ly; j++)
			for (int i = 0; i < Lx; i++)
				writer.write(prefix + (grey(i, j)/255.0*(1 + o/1000) - o/1000) + "\n");
		writer.close();
	}

	private static void check(String png, int Lx, int Ly) throws Exception {
		BufferedImage image = ImageIO.read(new File(png));
		for (int j = 0; j < Ly; j += 5)
			for (int i = 0; i < Lx; i += 3)
				assertEquals(0x10101*grey(i, j), image.getRGB(i, Ly - 1 - j) & 0xffffff);
	}

	@Test
	public void visualizerDrawsRhoFrames() throws Exception {
		String name = "/Users/user/Dropbox/Duuni/apfc-color";
		for (int o = 0; o <= 1000; o += 1000) {
			frame(name + "-" + o + ".rho", 1024, 1024, o, "");
			scratch.file(name + "-rho-" + o + ".png");
		}
		scratch.capture();
		Visualizer.main(new String[0]);
		// Visualizer prints 2000 before reporting the missing third frame.
		assertTrue(scratch.printed().contains("2000\nFile " + name + "-2000.rho not found!\n"));
		check(name + "-rho-0.png", 1024, 1024);
		check(name + "-rho-1000.png", 1024, 1024);
	}

	@Test
	public void visualizer2ReadsTheEighthField() throws Exception {
		String name = "/Users/jdoe/Desktop/apfc-dislocation";
		for (int o = 0; o <= 1000; o += 1000) {
			frame(name + "-" + o + ".dat", 256, 512, o, "1 2 3 4 5 6 7 ");
			scratch.file(name + "-" + o + ".png");
		}
		scratch.capture();
		Visualizer2.main(new String[0]);
		assertTrue(scratch.printed().contains("File " + name + "-100000.dat not found!\n"));
		check(name + "-0.png", 256, 512);
		check(name + "-1000.png", 256, 512);
	}
}
