package orientation;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testing.Grains;
import testing.Scratch;

public class SampleTest {
	private Scratch scratch = new Scratch();

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	@Test
	public void trainedMapGivesEachGrainOneColour() throws Exception {
		String path = Files.createTempDirectory("orientation").toString() + "/";
		scratch.file(path);
		int W = 256, H = 256;
		Grains.write(scratch, path + "a.phi", path + "a.chi", path + "a-example.png", W, H);
		scratch.capture();
		// the steps of main
		Brain.rng = new Random(4);
		Brain brain = new Brain(new int[] { 4, 3, 2, 1 });
		Sample sample = new Sample(W, H, 0.7, 0.7, path + "a.phi", path + "a.chi", brain);
		sample.cells(0.01);
		sample.neighbors();
		double[][] xs = sample.xs();
		double[][] ys = sample.ys(path + "a-example.png");
		double min = 1.0E+100D;
		Brain optimal = null;
		for (int n = 0; n < 1000; n++) {
			double error = brain.train(xs, ys, 1.0E-003);
			if (error < min) {
				min = error;
				optimal = brain.copy();
			}
		}
		Field field = Sample.class.getDeclaredField("brain");
		field.setAccessible(true);
		field.set(sample, optimal);
		sample.grains();
		sample.plot(path + "a-out.png");
		Grains.check(path + "a-out.png", W, H);
	}
}
