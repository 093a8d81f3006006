package misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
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
	/**
	 * Row spacing in pixels: 56 rows of DY span 8 lattice rows of 4 sqrt(3).
	 */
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
				// The sum is negated, so the sites are minima.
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
		// Arguments after the paths: grid 64 by 56, pixel sizes 1 and DY, lattice constant 8.
		OldCoordinator.main(new String[] {path + "density", path + "atoms", path + "hillocks", "64", "56", "1", "" + DY, "8"});
		assertEquals("", scratch.printed());
		assertEquals(0, new File(path + "hillocks").length());
		List<String> atoms = Files.readAllLines(new File(path + "atoms").toPath());
		// Two atoms per site: 64 sites give 128.
		assertEquals(128, atoms.size());
		// each atom is a triangle centre, 8/sqrt(3) from its nearest sites, in units of 2.46/8
		double u = 2.46/8;
		for (int n = 0; n < atoms.size(); n++) {
			double x = Double.parseDouble(atoms.get(n).split(" ")[0])/u, y = Double.parseDouble(atoms.get(n).split(" ")[1])/u;
			// Triangle centres sit 8/sqrt(3)/2 off the site rows, which are 4 sqrt(3) apart.
			int row = (int) Math.rint((y - 8/Math.sqrt(3)/2)/(4*Math.sqrt(3)));
			double dmin = 100;
			for (int r = row - 1; r <= row + 1; r++)
				for (int a = -1; a <= 8; a++) {
					// ((r%2) + 2)%2 keeps the odd-row offset right for r = -1, where r%2 is -1.
					double ex = x - (8*a + 4*(((r%2) + 2)%2)), ey = y - r*4*Math.sqrt(3);
					dmin = Math.min(dmin, Math.sqrt(ex*ex + ey*ey));
				}
			// The distance from a triangle centre to its corner sites is 8/sqrt(3), about 4.62.
			assertEquals(8/Math.sqrt(3), dmin, 0.01);
			// indexOf returns n only if no earlier line is equal, so all atoms are distinct.
			assertEquals(n, atoms.indexOf(atoms.get(n)));
		}
	}

	/**
	 * Runs OldCoordinator on Gaussian wells at the sites, site k of row r moved by (mx, my) for each
	 * {r, k, mx, my}, and returns the atoms it writes last, which fill the gap.
	 */
	private List<String> fill(double[][] moves, int added) throws Exception {
		Writer writer = scratch.writer(path + "wells");
		for (int j = 0; j < 56; j++)
			for (int i = 0; i < 64; i++) {
				double v = 0;
				for (int r = 0; r < 8; r++)
					for (int k = 0; k < 8; k++) {
						double sx = 8*k + 4*(r%2), sy = r*4*Math.sqrt(3);
						for (double[] m : moves)
							if (m[0] == r && m[1] == k) {
								sx += m[2];
								sy += m[3];
							}
						// The nearest periodic image is taken: i = 0, sx = 60 gives (36)%64 - 32 =
						// 4. The added 96 and 84 DY keep the remainders non-negative.
						double ex = (i - sx + 96)%64 - 32, ey = ((j*DY - sy)%(56*DY) + 84*DY)%(56*DY) - 28*DY;
						v -= Math.exp(-(ex*ex + ey*ey)/8);
					}
				writer.write(v + "\n");
			}
		writer.close();
		// Same grid arguments as for the cosine density.
		OldCoordinator.main(new String[] {path + "wells", path + "atoms", path + "hillocks", "64", "56", "1", "" + DY, "8"});
		List<String> atoms = Files.readAllLines(new File(path + "atoms").toPath());
		assertEquals(128, atoms.size());
		// The atoms that fill the gap are written last.
		return atoms.subList(128 - added, 128);
	}

	@Test
	public void oldCoordinatorFillsGapsAcrossTheEdge() throws Exception {
		// row 1 sites at x = 60 and 4 pulled apart leave two atoms out; row 2 at x = 0 pulled down
		// and row 3 at 60 and 4 up leave three out; both gaps are centred on x = 0
		List<String> atoms = new ArrayList<String>(fill(new double[][] {{1, 7, -1.7, 0}, {1, 0, 1.7, 0}}, 2));
		atoms.addAll(fill(new double[][] {{2, 0, 0, -1.8}, {3, 7, 0, 1.8}, {3, 0, 0, 1.8}}, 3));
		assertEquals("", scratch.printed());
		for (int n = 0; n < atoms.size(); n++) {
			double x = Double.parseDouble(atoms.get(n).split(" ")[0]);
			// x lies within 1 of either edge, 0 or 64*2.46/8.
			assertTrue(Math.min(x, 64*2.46/8 - x) < 1, atoms.get(n));
		}
	}

	@Test
	public void pfc1CoordinatorDrawsTriangles() throws Exception {
		String image = "/home/user/Desktop/test-2048-16-a-o-0-a.png";
		// A blank image of the grid size is placed at the fixed path this coordinator uses.
		ImageIO.write(new BufferedImage(64, 56, BufferedImage.TYPE_INT_RGB), "png", scratch.file(image));
		PFC1Coordinator.main(new String[] {path + "density", path + "triangles.png", "64", "56", "1", "" + DY, "" + 2.46/8});
		BufferedImage out = ImageIO.read(new File(path + "triangles.png"));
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
		// OldCoordinator gives the first message and PFC1Coordinator the second, in call order.
		assertEquals("Wrong syntax! Use (String, String, String, int, int, double, double, double) or (String, String, String, int, int, double, double, double, String)!\nInvalid syntax!\n",
			scratch.printed());
	}
}
