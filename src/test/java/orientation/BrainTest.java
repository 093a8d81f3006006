/*
 * Tests the networks Brain and OldBrain only through their calls: set_x, think and get_y for a
 * forward pass, and train(inputs, targets, rate), whose result the tests read as the error. Each
 * test first seeds the class's static rng, so that weights and data repeat from run to run.
 */
package orientation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

/** The two networks learn, OldBrain steps along the true gradient, and Brain's copy computes what the original does. **/
public class BrainTest {

	@Test
	public void brainLearnsTheSum() {
		Brain.rng = new Random(1);
		double[][] xs = new double[200][2], ys = new double[200][1];
		for (int n = 0; n < 200; n++) {
			xs[n][0] = Brain.rng.nextDouble() - 0.5;
			xs[n][1] = Brain.rng.nextDouble() - 0.5;
			ys[n][0] = xs[n][0] + xs[n][1];
		}
		Brain b = new Brain(new int[] {2, 1});
		// The rate-0 result is overwritten; only the error after 20 passes at rate 0.1 is tested,
		// against 0.005, for the target y = x0 + x1.
		double error = b.train(xs, ys, 0.0);
		for (int t = 0; t < 20; t++)
			error = b.train(xs, ys, 0.1);
		assertTrue(error < 0.005, "error " + error);
	}

	@Test
	public void copyKeepsWeightsAndBiases() {
		Brain.rng = new Random(2);
		Brain b = new Brain(new int[] {4, 3, 1});
		Brain c = b.copy();
		double[] x = {0.3, -0.2, 0.9, 0.1};
		b.set_x(x);
		b.think();
		c.set_x(x);
		c.think();
		assertEquals(b.get_y()[0], c.get_y()[0], 0.0);
	}

	@Test
	public void oldBrainLowersItsError() {
		OldBrain.rng = new Random(108532417L);
		// A teacher net with seeded weights makes the targets, so a student of another shape fits
		// a network's output and not noise. After 300 passes at 0.01 its error must fall below
		// half the starting value.
		OldBrain teacher = new OldBrain(new int[] {8, 4, 1});
		double[][] xs = new double[50][8], ys = new double[50][1];
		for (int n = 0; n < 50; n++) {
			for (int j = 0; j < 8; j++)
				xs[n][j] = 2.0*OldBrain.rng.nextDouble() - 1.0;
			teacher.set_x(xs[n]);
			teacher.think();
			ys[n] = teacher.get_y();
		}
		OldBrain student = new OldBrain(new int[] {8, 6, 3, 1});
		double before = student.train(xs, ys, 0.0);
		for (int t = 0; t < 300; t++)
			student.train(xs, ys, 0.01);
		double after = student.train(xs, ys, 0.0);
		assertTrue(after < 0.5*before, before + " -> " + after);
	}

	@Test
	public void oldBrainStepsDownTheTrueGradient() {
		OldBrain.rng = new Random(3);
		OldBrain b = new OldBrain(new int[] {1, 1});
		double[] x = {0.7}, target = {0.9};
		double rate = 0.01;
		b.set_x(x);
		b.think();
		double y = b.get_y()[0];
		b.train(new double[][] {x}, new double[][] {target}, rate);
		b.think();
		// The expected value assumes y = tanh(w*x + b) and a gradient step on (y - t)^2/2. Undoing
		// tanh gives the change in w*x + b: w moves by -rate*(y - t)*(1 - y^2)*x and b by the same
		// without x. That makes the total change that term times x^2 + 1.
		double step = atanh(b.get_y()[0]) - atanh(y);
		assertEquals(-rate*(y - target[0])*(1.0 - y*y)*(x[0]*x[0] + 1.0), step, 1e-9);
	}

	/**
	 * Inverse of tanh, defined for |y| < 1.
	 */
	private static double atanh(double y) {
		return 0.5*Math.log((1.0 + y)/(1.0 - y));
	}
}
