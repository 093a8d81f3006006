/*
 * Runs the two POV-Ray scene writers on small hand-made inputs and searches the written scene
 * text. Width 10 and height 8 set the frame. Sphere and cylinder radii come from the arguments, so
 * the expected strings can hold them literally.
 */
package coordinator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testing.Scratch;

/** The POV-Ray scene writers of coordinator and misc. **/
public class POVGeneratorTest {
	private Scratch scratch = new Scratch();

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	private static int count(String text, String part) {
		// The part is a regex, so callers escape braces; limit -1 keeps trailing empty pieces, so
		// a match at the very end still counts.
		return text.split(part, -1).length - 1;
	}

	@Test
	public void networkSceneWrapsBondsAndColoursRings() throws Exception {
		String path = Files.createTempDirectory("pov").toString() + "/";
		scratch.file(path);
		scratch.write(path + "bonds", "1.0 1.0 2.0 1.0 1.5 2.0\n9.5 5.0 0.5 5.0\n3.0 3.0\n4.0 4.0 5.0 4.0 4.5 5.0 3.5 5.0 7\n");
		scratch.write(path + "rings", "5 0 0 1 0 1 1 0.5 1.5 0 1\n6 0 0 1 0 1 1 0 1 0 2 1 2\n3 9.5 5 0.5 5 0 6\n");
		POVGenerator.main(new String[] {path + "bonds", path + "rings", path + "scene.pov", "90", "0.2", "0.1", "10", "8"});
		String pov = new String(Files.readAllBytes(new File(path + "scene.pov").toPath()));
		assertEquals(6, count(pov, "cylinder\\{"));
		assertEquals(6, count(pov, "sphere\\{"));
		// The bond from x 9.5 to 0.5 crosses the width-10 edge, so its far end is written at 0.5 +
		// 10 = 10.5.
		assertTrue(pov.contains("\t<9.5, 0.0, 5.0>, <10.5, 0.0, 5.0>, 0.1\n"));
		assertTrue(pov.contains("sphere{\n\t<10.5, 0.0, 5.0>, 0.2\n"));
		Color pentagon = new Color(Color.HSBtoRGB(0.25f, 0.333f, 1f));
		assertTrue(pov.contains("polygon{\n\t5, <0.000, 0.0, 0.000>, <1.000, 0.0, 0.000>"));
		assertTrue(pov.contains("pigment{color rgb<" + String.format("%.3f, %.3f, %.3f", pentagon.getRed()/255.0, pentagon.getGreen()/255.0, pentagon.getBlue()/255.0) + ">}"));
		assertTrue(pov.contains("polygon{\n\t6, "));
		// Besides the pentagon's tinted pigment, exactly two white pigments are expected.
		assertEquals(2, count(pov, "pigment\\{color rgb<1.000, 1.000, 1.000>\\}"));
		// the ring across the edge is drawn round its centre at x = 0
		assertTrue(pov.contains("\t3, <-0.500, 0.0, 5.000>, <0.500, 0.0, 5.000>, <0.000, 0.0, 6.000>\n"));
		// Camera height is half the width over the tangent of half the view angle: 0.5·10/tan(45°)
		// = 5. x and z are centred at 5 and 4.
		assertTrue(pov.contains("\tlocation <5.0, " + 0.5*10/Math.tan(0.25*Math.PI) + ", 4.0>\n"));
		assertTrue(pov.contains("\tangle 90.0\n"));
	}

	@Test
	public void atomSceneDrawsHalfBonds() throws Exception {
		String path = Files.createTempDirectory("pov").toString() + "/";
		scratch.file(path);
		scratch.write(path + "atoms.xyz", "atoms 5\ncomment\n"
			+ "0 C 0 0 1.0 1.0 0.0\n1 C 0 0 2.0 1.0 0.0\n2 C 0 0 1.5 1.8 0.0\n3 C 0 0 9.0 1.0 0.5\n4 C 0 0 12.0 1.0 0.0\n");
		scratch.write(path + "neighbors", "1 2 3\n0 2 3\n0 1 3\n0 1 2\n0 1 2\n");
		misc.POVGenerator2.main(new String[] {path + "atoms.xyz", path + "neighbors", "60", "0.3", "0.1", "10", "8", path + "atoms.pov"});
		String pov = new String(Files.readAllBytes(new File(path + "atoms.pov").toPath()));
		// the fifth atom lies outside the frame, bonds longer than 2 are left out
		assertEquals(4, count(pov, "sphere\\{"));
		// Atoms 0, 1 and 2 lie 1, 0.94 and 0.94 apart, giving three bonds; each is drawn as two
		// half cylinders, six in all.
		assertEquals(6, count(pov, "cylinder\\{"));
		// Atom 3 at (9.0, 1.0, 0.5) is written as <9.0, 0.5, 1.0>, so the atom's z goes into the
		// scene's second slot.
		assertTrue(pov.contains("sphere{\n\t<9.0, 0.5, 1.0>, 0.3\n"));
		// The half bond runs from atom 0 at (1, 1) to the midpoint (1.5, 1) toward atom 1.
		assertTrue(pov.contains("cylinder{\n\t<1.0, 0.0, 1.0>, <1.5, 0.0, 1.0>, 0.1\n"));
		assertTrue(pov.contains("\tlocation <5.0, " + 0.5*10/Math.tan(0.5*60/180d*Math.PI) + ", 4.0>\n"));
	}
}
