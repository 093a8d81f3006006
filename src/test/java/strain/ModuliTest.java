/*
 * Samples a quadratic energy on an 11 x 11 strain grid and checks Moduli against it. gradient must
 * match a numerical gradient of the squared misfit of a five-parameter model. main, run on a
 * thread until it has printed two lines, must lower its misfit and approach the grid's true
 * coefficients.
 */
package strain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Writer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testing.Scratch;

public class ModuliTest {
	private Scratch scratch = new Scratch();
	private double[] ex = new double[121], ey = new double[121], F = new double[121];

	public ModuliTest() {
		for (int n = 0; n < 121; n++) {
			// n/11 and n%11 step ex and ey from -0.01 to 0.01 in steps of 0.002, one grid point
			// per n.
			ex[n] = 0.002*(n/11 - 5);
			ey[n] = 0.002*(n%11 - 5);
			F[n] = 0.5*(ex[n]*ex[n] + ey[n]*ey[n]) + 0.4*ex[n]*ey[n] - 0.02;
		}
	}

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	private double squares(double[] x) {
		double S = 0;
		for (int i = 0; i < 121; i++) {
			double a = ex[i] + x[2], b = ey[i] + x[3];
			// x[0] and x[1] scale the two quadratic terms, x[2] and x[3] shift the strains, and
			// x[4] is an offset. At {1, 0.4, 0, 0, -0.02} every residual is zero.
			double r = F[i] - 0.5*x[0]*(a*a + b*b) - x[1]*a*b - x[4];
			S += r*r;
		}
		return S;
	}

	@Test
	public void gradientIsThatOfTheSquaredMisfit() {
		double[] x = {0.8, 0.3, 0.01, -0.02, -0.01};
		double[] g = Moduli.gradient(x, 121, ex, ey, F);
		for (int k = 0; k < 5; k++) {
			double[] xp = x.clone(), xm = x.clone();
			xp[k] += 1e-6;
			xm[k] -= 1e-6;
			// Central difference with step 1e-6; the tolerance below is relative, with a tiny
			// absolute floor for components near zero.
			double d = (squares(xp) - squares(xm))/2e-6;
			// the offset's component is scaled down by 1e-5
			if (k == 4) d *= 1e-5;
			assertEquals(d, g[k], 1e-6*Math.abs(d) + 1e-12);
		}
	}

	@Test
	public void mainFitsUntilStopped() throws Exception {
		Writer writer = scratch.writer("/Users/alex/Desktop/pfc1.dat");
		for (int n = 0; n < 121; n++)
			writer.write(ex[n] + " " + ey[n] + " 0 0 " + F[n] + "\n");
		writer.close();
		scratch.capture();
		Thread thread = new Thread() {
			public void run() {
				try {
					Moduli.main(new String[0]);
				} catch (Exception e) {
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		String[] lines = new String[0];
		for (int t = 0; t < 1200 && lines.length < 2; t++) {
			Thread.sleep(100);
			lines = scratch.printed().split("\n");
		}
		// The test stops the thread itself, once two lines appear or after 1200 polls of 0.1 s
		// (120 s).
		thread.stop();
		assertTrue(lines.length >= 2);
		String[] first = lines[0].split(" "), progress = lines[1].split(" ");
		// On the second line, field 0 must be 1000000 and field 6, the misfit, must be below the
		// first line's. Fields 1 and 2 must be near the true 1.0 and 0.4.
		assertEquals("1000000", progress[0]);
		double R0 = Double.parseDouble(first[6]), R = Double.parseDouble(progress[6]);
		assertTrue(R < R0);
		assertEquals(1.0, Double.parseDouble(progress[1]), 0.01);
		assertEquals(0.4, Double.parseDouble(progress[2]), 0.01);
	}
}
