package misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testing.Scratch;

/**
 * The atom finders on a density whose minima form a triangular lattice of constant 8: 8 sites a
 * row on 64 pixels of 1, 8 rows on 56 pixels of 8 sqrt(3)/14.
 */
public class CoordinatorTest {
	private static final double DY = 8*Math.sqrt(3)/14;
	private Scratch scratch = new Scratch();
	private String path;

	@BeforeEach
	public void input() throws Exception {
		path = Files.createTempDirectory("coordinator").toString() + "/";
		scratch.file(path);
		double q = 2*Math.PI/8;
		Writer writer = scratch.writer(path + "density");
		for (int j = 0; j < 56; j++)
			for (int i = 0; i < 64; i++) {
				double x = i, y = j*DY;
				writer.write(-(Math.cos(q*(x - y/Math.sqrt(3))) + Math.cos(q*2*y/Math.sqrt(3)) + Math.cos(q*(x + y/Math.sqrt(3)))) + "\n");
			}
		writer.close();
		scratch.capture();
	}

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	@Test
	public void oldCoordinatorPutsTwoAtomsAMinimum() throws Exception {
		OldCoordinator.main(new String[] {path + "density", path + "atoms", path + "hillocks", "64", "56", "1", "" + DY, "8"});
		assertEquals("", scratch.printed());
		assertEquals(0, new File(path + "hillocks").length());
		List<String> atoms = Files.readAllLines(new File(path + "atoms").toPath());
		assertEquals(128, atoms.size());
		// each atom is a triangle centre, 8/sqrt(3) from its nearest sites, in units of 2.46/8
		double u = 2.46/8;
		for (int n = 0; n < atoms.size(); n++) {
			double x = Double.parseDouble(atoms.get(n).split(" ")[0])/u, y = Double.parseDouble(atoms.get(n).split(" ")[1])/u;
			int row = (int) Math.rint((y - 8/Math.sqrt(3)/2)/(4*Math.sqrt(3)));
			double dmin = 100;
			for (int r = row - 1; r <= row + 1; r++)
				for (int a = -1; a <= 8; a++) {
					double ex = x - (8*a + 4*(((r%2) + 2)%2)), ey = y - r*4*Math.sqrt(3);
					dmin = Math.min(dmin, Math.sqrt(ex*ex + ey*ey));
				}
			assertEquals(8/Math.sqrt(3), dmin, 0.01);
			assertEquals(n, atoms.indexOf(atoms.get(n)));
		}
	}

	@Test
	public void pfc1CoordinatorDrawsTriangles() throws Exception {
		String image = "/home/user/Desktop/test-2048-16-a-o-0-a.png";
		ImageIO.write(new BufferedImage(64, 56, BufferedImage.TYPE_INT_RGB), "png", scratch.file(image));
		scratch.file("/home/user/Desktop/test.png");
		PFC1Coordinator.main(new String[] {path + "density", path + "unused", "64", "56", "1", "" + DY, "" + 2.46/8});
		BufferedImage out = ImageIO.read(new File("/home/user/Desktop/test.png"));
		// an edge between the sites (16, 14) and (24, 14), none at the centre of their triangle with (20, 21)
		boolean edge = false;
		for (int j = 13; j <= 15; j++)
			edge |= out.getRGB(20, 55 - j) == 0xff00ff00;
		assertTrue(edge);
		assertEquals(0xff000000, out.getRGB(20, 55 - 16));
		assertEquals(0xff000000, out.getRGB(20, 55 - 17));
	}

	@Test
	public void wrongArgumentCountsAreRefused() throws Exception {
		OldCoordinator.main(new String[] {path + "density"});
		PFC1Coordinator.main(new String[] {path + "density"});
		assertEquals("Wrong syntax! Use (String, String, String, int, int, double, double, double) or (String, String, String, int, int, double, double, double, String)!\nInvalid syntax!\n",
			scratch.printed());
	}
}
