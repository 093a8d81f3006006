/*
 * Checks that Dummy copies input.xyz to data.xyz with "C" and four spaces before every line, the
 * empty second line included.
 */
package misc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testing.Scratch;

public class DummyTest {
	private Scratch scratch = new Scratch();

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	@Test
	public void prefixesEveryLine() throws Exception {
		String folder = "/Users/user/Dropbox/Duuni/poly/xyz_to_sam/63/";
		scratch.write(folder + "input.xyz", "2\n\n1.0 2.0 0.0\n3.0 4.0 0.0\n");
		scratch.file(folder + "data.xyz");
		Dummy.main(new String[0]);
		assertEquals("C    2\nC    \nC    1.0 2.0 0.0\nC    3.0 4.0 0.0\n",
			new String(Files.readAllBytes(new File(folder + "data.xyz").toPath())));
	}
}
