/*
 * Runs the two grain-map programs of this package on a synthetic three-grain sample written to a
 * fresh temporary folder. Grains.check then tests that each grain comes out in one colour whose
 * hue matches its orientation. input() writes new inputs before each test, and clean() deletes
 * every file and restores standard output afterwards. Each program takes eleven strings, ending in
 * the three input paths and the output path.
 */
package old_orientation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testing.Grains;
import testing.Scratch;

/** Both grain-map pipelines, started from their mains. **/
public class SampleTest {
	private Scratch scratch = new Scratch();
	private String path;

	@BeforeEach
	public void input() throws Exception {
		// The trailing slash lets the file names below be appended directly, and registering the
		// folder means clean() removes it together with whatever the program writes there.
		path = Files.createTempDirectory("old_orientation").toString() + "/";
		scratch.file(path);
		// On this 256-wide grid, Grains splits the grains where 3*x/256 changes, at x = 86 and x =
		// 171.
		Grains.write(scratch, path + "a.phi", path + "a.chi", path + "a.png", 256, 256);
	}

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	private String[] args(String out) {
		// Zone counts default to 5 by 5; the other overload puts N and M at positions 4 and 5 of
		// the argument array.
		return args("5", "5", out);
	}

	private String[] args(String N, String M, String out) {
		return new String[] {"256", "256", "0.7", "0.7", N, M, "5.0", path + "a.phi", path + "a.chi", path + "a.png", path + out};
	}

	@Test
	public void sampleGivesEachGrainOneColour() throws Exception {
		Sample.main(args("sample.png"));
		Grains.check(path + "sample.png", 256, 256);
	}

	@Test
	public void sampleTakesEvenAndUnequalZoneCounts() throws Exception {
		Sample.main(args("4", "4", "even.png"));
		Grains.check(path + "even.png", 256, 256);
		// A count that differs between the two axes must still give one colour per grain.
		Sample.main(args("7", "3", "wide.png"));
		Grains.check(path + "wide.png", 256, 256);
	}

	@Test
	public void newSampleGivesEachGrainOneColour() throws Exception {
		NewSample.main(args("new.png"));
		Grains.check(path + "new.png", 256, 256);
	}

	@Test
	public void wrongArgumentCountIsRefused() throws Exception {
		// capture() must come first so that both refusal lines land in the buffer; each program is
		// expected to print once and return rather than throw.
		scratch.capture();
		Sample.main(new String[] {"256"});
		NewSample.main(new String[0]);
		assertEquals("Invalid syntax!\nInvalid syntax!\n", scratch.printed());
	}

	@Test
	public void zoneDistanceIsPhysical() throws Exception {
		// 256 pixels of 1.5 in 15 zones: a zone is 25.6 wide
		Sample sample = new Sample(256, 256, 1.5, 1.5, 15, 15, 5.0, path + "a.phi", path + "a.chi", path + "a.png");
		double zone = 256*1.5/15;
		// With z = 25.6, the expected results are 0, (2z)^2 and (2z)^2 + z^2, whole zones squared
		// in physical units.
		assertEquals(0.0, sample.dist2(1, -1), 0.0);
		assertEquals(4*zone*zone, sample.dist2(-3, 0), 1e-9);
		assertEquals(4*zone*zone + zone*zone, sample.dist2(2, 3), 1e-9);
	}
}
