/*
 * Writes a 2048-square three-grain sample at the fixed names the trained mapper reads, runs it
 * without arguments and checks one colour per grain.
 */
package orientation;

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
		String name = "/home/user/orientation/poly-2048-a_t:400000";
		Grains.write(scratch, name + ".phi", name + ".chi", name + "-example.png", 2048, 2048);
		scratch.file(name + "-out.png");
		scratch.capture();
		// Brain's rng is static, so seeding it makes the run repeat.
		Brain.rng = new Random(4);
		Sample.main(new String[0]);
		Grains.check(name + "-out.png", 2048, 2048);
	}
}
