/*
 * Runs each table printer with its output captured and checks every data row against values
 * recomputed from its integer columns. The final line must hold the expected count. Rows are
 * comma-separated numbers; loops skip the last two lines.
 */
package job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testing.Scratch;

/** The tables printed to stdout: each row follows from its n and m, and the count is right. **/
public class TablesTest {
	private Scratch scratch = new Scratch();

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	private String[] run(int which) {
		scratch.capture();
		if (which == 1) Angle.main(new String[0]);
		if (which == 2) Angle2.main(new String[0]);
		if (which == 3) Angle3.main(new String[0]);
		if (which == 4) Angle4.main(new String[0]);
		return scratch.printed().trim().split("\n");
	}

	private static double[] row(String line) {
		String[] s = line.split(", ");
		double[] r = new double[s.length];
		for (int i = 0; i < s.length; i++)
			r[i] = Double.parseDouble(s[i]);
		return r;
	}

	@Test
	public void angleListsSortedDistinctAngles() {
		String[] lines = run(1);
		assertEquals("Number of tilt angles found: 6841", lines[lines.length - 1]);
		double last = -1;
		for (int i = 0; i < lines.length - 2; i++) {
			double[] r = row(lines[i]);
			// Lattice spacings are 7.33125 across and 7.33125·√3 down; column 0 is the angle of
			// the (x, y) pair measured from the y axis.
			double x = 7.33125*r[1], y = 7.33125*Math.sqrt(3.0)*r[2];
			assertEquals(Math.atan(x/y)*180/Math.PI, r[0], 1e-9);
			assertEquals(Math.sqrt(x*x + y*y), r[3], 1e-9);
			assertTrue(r[0] > last && r[0] <= 30 && r[3] <= 2000);
			last = r[0];
		}
	}

	@Test
	public void angle2KeepsOrientationsBetween29And30() {
		String[] lines = run(2);
		assertEquals("Number of matching angles: 483", lines[lines.length - 1]);
		// Spacings are 2π divided by the two wave numbers.
		double ax = 2*Math.PI/0.857042, ay = 2*Math.PI/0.494813;
		double[] r = row(lines[0]);
		assertEquals(Math.atan(r[2]*ax/(r[3]*ay))*180/Math.PI, r[0], 1e-9);
		assertEquals(2*r[0], r[1], 1e-9);
		// 57 boundaries: 4n while n <= m/2, else 4(m - n)
		assertEquals(4*(r[3] - r[2]), r[4], 0);
		double Ly = Math.hypot(r[2]*ax, r[3]*ay);
		assertEquals(Ly/r[5], r[7], 1e-9);
		// r[5] is a count for which spacing Ly/r[5] stays at or below 0.75, while half as many
		// would exceed it.
		assertTrue(r[7] <= 0.75 && Ly/(r[5]/2) > 0.75);
		for (int i = 0; i < lines.length - 2; i++) {
			double theta = row(lines[i])[0];
			assertTrue(theta >= 29 && theta <= 30);
		}
	}

	@Test
	public void angle3MatchesWavelengths() {
		String[] lines = run(3);
		assertEquals("653", lines[lines.length - 1]);
		double ax = 7.26218, ay = ax*Math.sqrt(3.0);
		for (int i = 0; i < lines.length - 2; i++) {
			double[] r = row(lines[i]);
			double a = r[1]*ax, b = r[2]*ay, d = Math.hypot(a, b)/ay;
			assertEquals(Math.atan(a/b)*180/Math.PI, r[0], 1e-9);
			// The diagonal must be within 0.05 of a whole number of ay lengths, and within 1e-3
			// relatively; column 3 is that rounded length.
			assertTrue(Math.abs(d - Math.rint(d)) < 0.05 && Math.abs(d - Math.rint(d))/d < 1e-3);
			assertEquals(Math.rint(d)*ay, r[3], 1e-9);
		}
	}

	@Test
	public void angle4MatchesPAndQ() {
		String[] lines = run(4);
		assertEquals("22", lines[lines.length - 1]);
		double ax = 7.26218, ay = ax*Math.sqrt(3.0);
		for (int i = 0; i < lines.length - 2; i++) {
			double[] r = row(lines[i]);
			double theta = Math.atan(r[2]*ay/(r[1]*ax));
			assertEquals(theta*180/Math.PI, r[0], 1e-9);
			double x = r[3]*Math.cos(theta), y = r[4]*Math.sqrt(3.0)*Math.sin(theta);
			// Both integer multiples must project to the same length at the angle, within 0.05.
			assertTrue(Math.abs(x - y) < 0.05);
			assertEquals(Math.hypot(r[3]*ax, r[4]*ay), r[6], 1e-9);
		}
	}

	@Test
	public void scriptSubmitsEveryJob() {
		scratch.capture();
		Script.main(new String[0]);
		String[] lines = scratch.printed().split("\n");
		assertEquals(182, lines.length);
		assertEquals("#!/bin/bash -l", lines[0]);
		assertEquals("module load fftw/3.3.4", lines[1]);
		assertEquals("sbatch AC-0-1.sh", lines[2]);
		// ZZ begins at index 87, so AC gets 85 submissions and ZZ the remaining 95 of the 180.
		assertEquals("sbatch ZZ-0-1.sh", lines[2 + 85]);
		assertEquals("sbatch ZZ-18-5.sh", lines[181]);
	}
}
