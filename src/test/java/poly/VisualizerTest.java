/*
 * Builds a density field of two triangular lattices, turned opposite ways and meeting at the
 * periodic boundaries, and writes it as integer text. It then runs Visualizer without arguments
 * and reads back the atoms from .xy. The test counts each atom's neighbours within 14/sqrt(3)
 * pixels itself, using 16-pixel buckets with wrap-around. Its tallies of atoms above and below
 * three must match the last printed line.
 */
package poly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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
	public void runsThroughGrainBoundaries() throws Exception {
		String name = "/Users/jdoe/Desktop/stripes/stripe-32-6-1024-0";
		int Lx = 6144, Ly = 1120;
		// case 64
		double dx = 0.727708777882, dy = 0.684490667834;
		// Two grains tilted by +-16.1 degrees, each periodic in y: 29 lattice vectors of length
		// l0*sqrt(13) span the height. Sites of the right grain closer than 12 pixels to one of
		// the left grain are left out, and the density dips at every site.
		double phi = Math.atan(1/(2*Math.sqrt(3)));
		// l0 is chosen so that 29 steps of l0*sqrt(13) fill Ly*dy: 1120*0.6845/(29*3.6056) is
		// about 7.33.
		double l0 = Ly*dy/(29*Math.sqrt(13));
		ArrayList<double[]> left = new ArrayList<double[]>(), sites = new ArrayList<double[]>();
		// sign is 1 and then -1, so the left half gets the lattice turned by +phi and the right
		// half by -phi.
		for (int sign = 1; sign > -2; sign -= 2) {
			double c = Math.cos(phi), s = sign*Math.sin(phi);
			for (int n = -500; n < 500; n++)
				for (int m = -500; m < 500; m++) {
					double xl = l0*(n + 0.5*m), yl = l0*Math.sqrt(3)/2*m;
					double x = (c*xl - s*yl)/dx, y = (s*xl + c*yl)/dy;
					// x and y are now in pixels; only sites inside the grid and on their own half
					// are kept.
					if (y < 0 || y >= Ly || (sign == 1 ? x < 0 || x >= Lx/2 : x < Lx/2 || x >= Lx))
						continue;
					boolean near = false;
					for (int k = 0; sign == -1 && k < left.size() && !near; k++) {
						double ex = Math.abs(left.get(k)[0] - x), ey = Math.abs(left.get(k)[1] - y);
						// Distances wrap at both edges because the field is periodic.
						ex = Math.min(ex, Lx - ex);
						ey = Math.min(ey, Ly - ey);
						near = ex*ex + ey*ey < 144;
					}
					// Only left sites within 12 pixels of either edge of their half are stored,
					// since only they can lie within 12 pixels (144 squared) of a right-half site.
					if (sign == 1 && (x < 12 || x >= Lx/2 - 12))
						left.add(new double[] {x, y});
					if (!near)
						sites.add(new double[] {x, y});
				}
		}
		// a crowded core by the boundary: one more site inside a triangle, so that four minima lie
		// within 14 pixels of each other
		double co = Math.cos(phi), si = Math.sin(phi);
		double X = (Lx/2 - 25)*dx, Y = 560*dy;
		// This finds the lattice row nearest the point 25 pixels left of the middle at mid-height.
		// The next line takes that row's site, shifted half a step along and l0/(2*sqrt(3)) up,
		// which is the centroid of a site triangle.
		int row = (int) Math.rint((-si*X + co*Y)/(l0*Math.sqrt(3)/2));
		double xl = l0*(Math.rint((co*X + si*Y)/l0 - 0.5*row) + 0.5*row + 0.5), yl = l0*Math.sqrt(3)/2*row + l0/(2*Math.sqrt(3));
		sites.add(new double[] {(co*xl - si*yl)/dx, (si*xl + co*yl)/dy});
		double[][] data = new double[Ly][Lx];
		for (int k = 0; k < sites.size(); k++)
			for (int v = -11; v <= 11; v++)
				for (int u = -11; u <= 11; u++) {
					// Each site subtracts exp(-r^2/8) over a 23 x 23 patch, with indices wrapped
					// modulo the grid.
					int i = (int) sites.get(k)[0] + u, j = (int) sites.get(k)[1] + v;
					double ex = i - sites.get(k)[0], ey = j - sites.get(k)[1];
					data[(j + Ly)%Ly][(i + Lx)%Lx] -= Math.exp(-(ex*ex + ey*ey)/8);
				}
		Writer writer = scratch.writer(name + ".dat");
		for (int j = 0; j < Ly; j++)
			for (int i = 0; i < Lx; i++)
				writer.write((long) Math.rint(1e8*data[j][i]) + "\n");
		writer.close();
		scratch.file(name + "-a.png");
		scratch.file(name + ".xy");
		scratch.capture();
		Visualizer.main(new String[0]);
		String[] printed = scratch.printed().trim().split("\n");

		// the atoms in .xy, back in pixels, and their neighbours within 14/sqrt(3)
		double ux = dx*2.46/7.26218, uy = dy*2.46/7.26218, d = 14/Math.sqrt(3);
		List<String> xy = Files.readAllLines(new File(name + ".xy").toPath());
		// Expected to be twice the number of sites, with slack of 1% of the site count.
		assertEquals(2*sites.size(), xy.size(), 0.01*sites.size());
		ArrayList<ArrayList<double[]>> zones = new ArrayList<ArrayList<double[]>>();
		for (int k = 0; k < Lx/16*Ly/16; k++)
			zones.add(new ArrayList<double[]>());
		for (int n = 0; n < xy.size(); n++) {
			String[] s = xy.get(n).split(" ");
			// Back to pixels with each axis's own factor, dx or dy times 2.46/7.26218.
			double[] atom = {Double.parseDouble(s[0])/ux, Double.parseDouble(s[1])/uy};
			// 16-pixel buckets: Lx/16 = 384 per row and Ly/16 = 70 rows.
			zones.get((int) atom[1]/16*(Lx/16) + (int) atom[0]/16).add(atom);
		}
		int more = 0, less = 0;
		for (int k = 0; k < zones.size(); k++)
			for (int n = 0; n < zones.get(k).size(); n++) {
				double[] a = zones.get(k).get(n);
				int neighbors = 0;
				for (int v = -1; v < 2; v++)
					for (int u = -1; u < 2; u++) {
						// The 3 x 3 buckets around bucket k, with row and column wrapped. A bucket
						// is 16 pixels, wider than d of about 8.08, so no neighbour is missed.
						ArrayList<double[]> zone = zones.get((k/(Lx/16) + v + Ly/16)%(Ly/16)*(Lx/16) + (k%(Lx/16) + u + Lx/16)%(Lx/16));
						for (int m = 0; m < zone.size(); m++) {
							double ex = Math.abs(zone.get(m)[0] - a[0]), ey = Math.abs(zone.get(m)[1] - a[1]);
							ex = Math.min(ex, Lx - ex);
							ey = Math.min(ey, Ly - ey);
							// The identity test leaves the atom itself out.
							if (zone.get(m) != a && ex*ex + ey*ey < d*d)
								neighbors++;
						}
					}
				if (neighbors > 3) more++;
				if (neighbors < 3) less++;
			}
		assertTrue(less > 0);
		assertEquals(more + " atoms with more and " + less + " atoms with less than three neighbors were found!",
			printed[printed.length - 1]);
	}
}
