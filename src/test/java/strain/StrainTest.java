/*
 * Writes grids of .ene files at the fixed paths that Strain and DimModuli read, one file per pair
 * of strain factors, then checks what each program prints.
 */
package strain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.Writer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testing.Scratch;

/** The readers of strained energies: Strain's table and DimModuli's moduli. **/
public class StrainTest {
	/**
	 * Eleven factors 1 + 0.0001*(k - 5); index i names the x factor and j the y factor in each
	 * file name.
	 */
	private static final String[] ES = {"0.9995","0.9996","0.9997","0.9998","0.9999","1.0000","1.0001","1.0002","1.0003","1.0004","1.0005"};
	private Scratch scratch = new Scratch();

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	/** Writes an .ene file whose line n holds value in its tab field 5. **/
	private void ene(String path, int n, String value) throws Exception {
		Writer writer = scratch.writer(path);
		// The value sits on line n, after n - 1 filler lines, as tab field 5 counting from 0.
		for (int k = 1; k < n; k++)
			writer.write("step\t" + k + "\n");
		writer.write("0\t1\t2\t3\t4\t" + value + "\t6\n");
		writer.close();
	}

	@Test
	public void strainTablesField5OfLine101() throws Exception {
		for (int i = 0; i <= 10; i++)
			for (int j = 0; j <= 10; j++)
				ene("/Users/alex/Desktop/strained/strained-xpfc-6.0-0.3-0.4-" + ES[i] + "-" + ES[j] + ".ene", 101, "-0.06" + i + j);
		scratch.capture();
		Strain.main(new String[0]);
		String[] lines = scratch.printed().split("\n");
		assertEquals(121, lines.length);
		assertEquals("-0.0005 -0.0005 -0.0600", lines[0]);
		assertEquals("-0.0003 0.0004 -0.0629", lines[2*11 + 9]);
		assertEquals("0.0005 0.0005 -0.061010", lines[120]);
	}

	@Test
	public void dimModuliSolvesPairs() throws Exception {
		double c = 27184.2412436451, feq = -0.0608114859;
		double C11 = 2.0/0.1602177, C12 = 0.8/0.1602177;
		for (int i = 0; i < 11; i++)
			for (int j = 0; j < 11; j++) {
				double ex = 0.0001*(i - 5), ey = 0.0001*(j - 5);
				// Equilibrium energy plus the elastic energy with C11 and C12, divided by c; the
				// strains step by 0.0001, matching ES.
				double f = feq + (0.5*C11*(ex*ex + ey*ey) + C12*ex*ey)/c;
				ene("/Users/alex/Desktop/moduli/strained-pfc3-" + ES[i] + "-" + ES[j] + ".ene", 11, "" + f);
			}
		scratch.capture();
		DimModuli.main(new String[0]);
		String[] lines = scratch.printed().split("\n");
		// One line for each unordered pair of the 121 states: 121*120/2 = 7260.
		assertEquals(121*120/2, lines.length);
		// states 81 (0.0002, -0.0001) and 31 (-0.0003, 0.0004)
		String[] s = lines[81*80/2 + 31].split(" ");
		// Before the 1/0.1602177 factor, C11 = 2 and C12 = 0.8. These give B = (2 + 0.8)/2 = 1.4
		// and mu = (2 - 0.8)/2 = 0.6. Field 0 is then 4*1.4*0.6/2 = 1.68 and field 3 is 0.8/2 =
		// 0.4.
		double B = 1.4, mu = 0.6;
		assertEquals(4*B*mu/(B + mu), Double.parseDouble(s[0]), 1e-4);
		assertEquals(B, Double.parseDouble(s[1]), 1e-4);
		assertEquals(mu, Double.parseDouble(s[2]), 1e-4);
		assertEquals((B - mu)/(B + mu), Double.parseDouble(s[3]), 1e-4);
	}
}
