/*
 * Draws atoms as pure-blue pixels in a 1024-square image and writes one extra position to .xy. It
 * then runs Missing without arguments and checks its printed count and its .miss file of atoms
 * lacking exactly three neighbours.
 */
package poly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testing.Scratch;

public class MissingTest {
	private Scratch scratch = new Scratch();

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	@Test
	public void countsAtomsWithoutThreeNeighbors() throws Exception {
		String name = "/home/user/data/poly/test-1024-4-b-o-0";
		// Pixel-to-output scale: each .miss line is expected as the pixel x and y, each times u.
		double u = 0.7*2.46/7.26218;
		BufferedImage image = new BufferedImage(1024, 1024, BufferedImage.TYPE_INT_RGB);
		// image rows run top down: pixel (x, y) is drawn at row 1023 - y
		int[][] atoms = {
			{100, 100}, {105, 100}, {97, 104}, {97, 96},	// a centre with three arms
			{500, 1003},									// a lone atom
			{305, 300}, {298, 305}, {298, 296}				// three arms round a saved atom
		};
		for (int n = 0; n < atoms.length; n++)
			image.setRGB(atoms[n][0], 1023 - atoms[n][1], 0x0000ff);
		// not pure blue enough
		image.setRGB(600, 600, 200);
		// Both stray pixels must not count as atoms, since .miss must hold exactly the eight
		// marked ones.
		image.setRGB(610, 610, (100 << 16) + 255);
		ImageIO.write(image, "png", scratch.file(name + "-a.png"));
		// The .xy entry lies at pixel (300.5, 300.5) in output units, inside the three arms drawn
		// around (300, 300).
		scratch.write(name + ".xy", 300.5*u + " " + 300.5*u + "\n");
		scratch.file(name + ".miss");
		scratch.capture();
		Missing.main(new String[0]);
		assertEquals("7 atoms with less or more than three neighbors were found!\n", scratch.printed());
		List<String> miss = Files.readAllLines(new File(name + ".miss").toPath());
		assertEquals(atoms.length, miss.size());
		for (int n = 0; n < atoms.length; n++)
			assertTrue(miss.contains(atoms[n][0]*u + " " + atoms[n][1]*u));
	}
}
