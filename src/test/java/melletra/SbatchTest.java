/*
 * Checks that Sbatch appends one sbatch line per unfinished run to melletra.sh, keeping the
 * existing header. A run whose first-stage output exists gets its pfc3 script, and a run with both
 * outputs gets no line.
 */
package melletra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testing.Scratch;

public class SbatchTest {
	private Scratch scratch = new Scratch();

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	@Test
	public void queuesRunsNotYetDone() throws Exception {
		String path = "/Users/alex/Desktop/taito/melletra/";
		scratch.write(path + "melletra.sh", "#!/bin/bash\n");
		// first stage done; both stages done
		scratch.write(path + "AC-a-01-1-0.dat", "");
		scratch.write(path + "ZZ-d-04-5-0.dat", "");
		scratch.write(path + "pfc3-ZZ-d-04-5-0.dat", "");
		Sbatch.main(new String[0]);
		List<String> lines = Files.readAllLines(new File(path + "melletra.sh").toPath());
		assertEquals("#!/bin/bash", lines.get(0));
		// 89·5 = 445 runs less the fully finished one leaves 444 lines, plus the header.
		assertEquals(1 + 89*5 - 2 + 1, lines.size());
		// AC-a-01-1 has its first-stage file, so its second stage is queued instead.
		assertEquals("sbatch pfc3-AC-a-01-1.sh", lines.get(1));
		assertEquals("sbatch AC-a-01-2.sh", lines.get(2));
		assertFalse(lines.contains("sbatch AC-a-01-1.sh"));
		assertFalse(lines.contains("sbatch ZZ-d-04-5.sh"));
		assertFalse(lines.contains("sbatch pfc3-ZZ-d-04-5.sh"));
		assertTrue(lines.contains("sbatch ZZ-d-04-4.sh"));
	}
}
