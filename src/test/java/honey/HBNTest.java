package honey;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Writer;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testing.Scratch;

public class HBNTest {
	private Scratch scratch = new Scratch();

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	/** Triangular density with its peaks on n (9.846, 0) + m (4.923, 8.533) + (x0, y0), periodic in 1024. **/
	private static double density(double x, double y) {
		// Wave numbers 104 and 120 in units of 2 pi/1024 keep the density periodic in 1024.
		double c = 2*Math.PI/1024;
		return Math.cos(c*(104*x - 60*y)) + Math.cos(c*120*y) + Math.cos(c*(104*x + 60*y));
	}

	// B on the lattice shifted by (3.3, 2.2), N one bond further on
	private static final double bx = 3.3, by = 2.2, nx = bx + 1024/104.0/2, ny = by + 1024/120.0/3;

	private static double[] site(int n, int m) {
		// Only x wraps; m below 110 keeps y under 1024.
		return new double[] {(bx + n*1024/104.0 + m*512/104.0)%1024, by + m*1024/120.0};
	}

	/** Runs HBN on the two densities, N flat at its lowest within 2 pixels of the given B sites. **/
	private BufferedImage run(double[][] flat) throws Exception {
		// HBN.main takes no arguments, so the data goes to the fixed path it reads. Each line
		// holds x and y scaled by 0.7445, then B and N densities times 1e6 as integers, with x in
		// the outer loop.
		Writer writer = scratch.writer("../../local docs/hbn/hbn-50000.dat");
		for (int i = 0; i < 1024; i++)
			for (int j = 0; j < 1024; j++) {
				long n = (long) Math.rint(1e6*density(i - nx, j - ny));
				for (int k = 0; k < flat.length; k++)
					if (Math.abs(i - Math.rint(flat[k][0])) <= 2 && Math.abs(j - Math.rint(flat[k][1])) <= 2)
						n = -1500000;
				writer.write(i*0.7445 + " " + j*0.7445 + " " + (long) Math.rint(1e6*density(i - bx, j - by)) + " " + n + "\n");
			}
		writer.close();
		scratch.file("../../local docs/hbn/hbn-50000-5.png");
		HBN.main(new String[0]);
		return ImageIO.read(new File("../../local docs/hbn/hbn-50000-5.png"));
	}

	@Test
	public void drawsTheHoneycomb() throws Exception {
		BufferedImage image = run(new double[0][]);
		// for each B site: its cross, its N neighbour's cross, and the bond between them, red half
		// by B and blue half by N
		int sites = 0, crosses = 0, bonds = 0;
		// Every third site, away from the edges, keeps the sample small and the crosses apart.
		for (int n = 10; n < 90; n += 3)
			for (int m = 10; m < 110; m += 3) {
				double x = site(n, m)[0], y = site(n, m)[1];
				double ux = nx - bx, uy = ny - by;
				sites++;
				if (near(image, x, y, 0, 0xff00ff) && near(image, x + ux, y + uy, 0, 0x00ffff))
					crosses++;
				// Red 0.35 of the way along the bond and blue 0.65 of the way, each within one
				// pixel.
				if (near(image, x + 0.35*ux, y + 0.35*uy, 1, 0xff0000) && near(image, x + 0.65*ux, y + 0.65*uy, 1, 0x0000ff))
					bonds++;
			}
		// A 95 percent threshold allows a few sites lost to rounding.
		assertTrue(crosses > 0.95*sites, crosses + " of " + sites);
		assertTrue(bonds > 0.95*sites, bonds + " of " + sites);
	}

	@Test
	public void boronKeepsItsTypeWhereNitrogenIsFlat() throws Exception {
		double[][] flat = new double[20][];
		for (int k = 0; k < flat.length; k++)
			flat[k] = site(11 + 3*(k%4), 11 + 15*(k/4));
		BufferedImage image = run(flat);
		for (int k = 0; k < flat.length; k++)
			assertTrue(near(image, flat[k][0], flat[k][1], 0, 0xff00ff), "B cross at " + flat[k][0] + ", " + flat[k][1]);
	}

	/** Whether a pixel within d of (x, y) has colour c. **/
	private static boolean near(BufferedImage image, double x, double y, int d, int c) {
		boolean found = false;
		for (int v = -d; v <= d; v++)
			for (int u = -d; u <= d; u++)
				found |= (image.getRGB(((int) Math.rint(x) + u)%1024, 1023 - ((int) Math.rint(y) + v)%1024) & 0xffffff) == c;
		return found;
	}
}
