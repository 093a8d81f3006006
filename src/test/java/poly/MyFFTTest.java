/*
 * Checks MyFFT on arrays of Z. IFFT after FFT must return the data times its length, with no
 * normalisation, and FFT2D must gather a plane wave into one bin.
 */
package poly;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testing.Scratch;

public class MyFFTTest {
	private Scratch scratch = new Scratch();

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	@Test
	public void inverseReturnsNTimesTheData() {
		Random random = new Random(3);
		Z[] data = new Z[16];
		Z[] copy = new Z[16];
		for (int i = 0; i < 16; i++) {
			data[i] = new Z(random.nextDouble(), random.nextDouble());
			copy[i] = data[i].copy();
		}
		MyFFT.FFT(data);
		MyFFT.IFFT(data);
		for (int i = 0; i < 16; i++) {
			assertEquals(16*copy[i].re(), data[i].re(), 1e-12);
			assertEquals(16*copy[i].im(), data[i].im(), 1e-12);
		}
	}

	@Test
	public void planeWaveFallsInOneBin() {
		int N = 8, P = 4;
		Z[] d = new Z[N*P];
		// 3 periods along the rows, 1 down the columns
		for (int j = 0; j < P; j++)
			for (int i = 0; i < N; i++)
				d[N*j + i] = Z.polar(1.0, 2*Math.PI*(3.0*i/N + 1.0*j/P));
		scratch.capture();
		MyFFT.FFT2D(d, N, P);
		// With 3 cycles along a row of N = 8 and 1 cycle down P = 4 rows, all N*P = 32 of
		// magnitude lands at index N*1 + 3 = 11, and every other bin must be zero.
		for (int k = 0; k < N*P; k++)
			assertEquals(k == N*1 + 3 ? N*P : 0.0, d[k].abs(), 1e-9);
	}
}
