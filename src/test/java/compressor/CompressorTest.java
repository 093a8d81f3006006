/*
 * Checks Compressor on a noisy triangular lattice and on a small periodic grid. One test writes
 * the lattice to a file, runs Compressor.main with no arguments and reads its printed lines; the
 * last line's fitted peak must fall on a real maximum of the data. The other checks that eliminate
 * marks with -1 a plateau joined across both periodic edges and diagonally, and leaves a separate
 * cell untouched.
 */
package compressor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Writer;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testing.Scratch;

public class CompressorTest {
	private Scratch scratch = new Scratch();

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	@Test
	public void fitsThePeak() throws Exception {
		// triangular lattice, periodic in 512, with small noise and its first peak off the edges
		double[][] data = new double[512][512];
		// Wave numbers 82, 41 and 71 are whole multiples of this base frequency, so the field
		// repeats exactly every 512 pixels.
		double c = 2*Math.PI/512;
		Random random = new Random(5);
		Writer writer = scratch.writer("/Users/user/Desktop/GPFC/test.dat");
		for (int j = 0; j < 512; j++)
			for (int i = 0; i < 512; i++) {
				data[j][i] = 0.5*(Math.cos(c*82*(i - 10.3)) + Math.cos(c*(-41*(i - 10.3) + 71*(j - 1.8))) + Math.cos(c*(-41*(i - 10.3) - 71*(j - 1.8))))
					+ 0.01*(random.nextDouble() - 0.5);
				writer.write(data[j][i] + "\n");
			}
		writer.close();
		scratch.capture();
		Compressor.main(new String[0]);
		String[] lines = scratch.printed().split("\n");
		assertEquals(100, lines.length);
		String[] last = lines[99].split(" ");
		double psi0 = Double.parseDouble(last[0]), A = Double.parseDouble(last[1]);
		// Columns 4 and 5 of the last line are rounded to pixel indices; data is indexed [y][x].
		int x = (int) Math.rint(Double.parseDouble(last[4])), y = (int) Math.rint(Double.parseDouble(last[5]));
		// Three cosines of amplitude 0.5 peak at 1.5, so a value above 1.4 means a true maximum
		// despite noise and an off-grid phase.
		assertTrue(data[y][x] > 1.4);
		assertEquals(data[y][x], psi0 + A, 0.05);
	}

	@Test
	public void eliminateMarksThePlateauAcrossTheEdges() {
		double[][] data = new double[4][5];
		// one plateau through both periodic edges and a diagonal step, and a separate cell
		data[0][0] = data[0][4] = data[3][0] = data[1][1] = 2;
		data[2][3] = 2;
		int[][] logic = new int[4][5];
		// Cell (3,0) reaches (0,0) by wrapping rows and (0,4) by wrapping columns, while (2,3) has
		// no neighbour equal to 2.
		Compressor.eliminate(0, 0, 5, 4, data, logic);
		for (int j = 0; j < 4; j++)
			for (int i = 0; i < 5; i++)
				assertEquals(data[j][i] == 2 && !(j == 2 && i == 3) ? -1 : 0, logic[j][i]);
	}
}
