/*
 * Checks the generators that write one file per stripe job, or per cluster size and temperature,
 * into fixed folders. Each test first registers the files it expects so they are removed
 * afterward, then runs the generator and reads back selected files.
 */
package job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testing.Scratch;

/** The generators that write one file per job. **/
public class FilesTest {
	private Scratch scratch = new Scratch();

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	private void register(String folder, String suffix) {
		// 13 names times 5 size variants make 65 jobs.
		String[] names = { "stripe-02", "stripe-05", "stripe-08", "stripe-10", "stripe-12", "stripe-15", "stripe-19", "stripe-22", "stripe-25", "stripe-29", "stripe-32", "stripe-35", "stripe-40" };
		// Each pair is a size and a multiplier; their product sets the job's scale, for example
		// 512·4 = 2048.
		int[][] var = { { 512, 4 }, { 1024, 4 }, { 1536, 4 }, { 1024, 2 }, { 1024, 6 } };
		for (int i = 0; i < names.length; i++)
			for (int v = 0; v < var.length; v++)
				scratch.file(folder + names[i] + "-" + var[v][1] + "-" + var[v][0] + suffix);
	}

	@Test
	public void batchTimeLimitFollowsWidth() throws Exception {
		String folder = "/Users/user/Desktop/stripes/";
		register(folder, ".sh");
		scratch.capture();
		Batch.main(new String[0]);
		// One ***-separated block is printed per job, 65 in all.
		assertEquals(65, scratch.printed().split("\\*\\*\\*\n").length);
		String sh = read(folder + "stripe-02-4-512.sh");
		assertTrue(sh.startsWith("#!/bin/bash -l\n#SBATCH --job-name=stripe-02-4-512\n"));
		// The product decides the limit: 2048 gives 2 hours, 4096 gives 4 and 6144 gives 8,
		// whether it comes from 1024·2 and 512·4 or from 1536·4 and 1024·6.
		assertTrue(sh.contains("#SBATCH -t 0-02:00:00\n"));
		assertTrue(sh.endsWith("srun --mpi=openmpi pfc_mpi stripe-02-4-512.in"));
		assertTrue(read(folder + "stripe-40-2-1024.sh").contains("#SBATCH -t 0-02:00:00\n"));
		assertTrue(read(folder + "stripe-10-4-1024.sh").contains("#SBATCH -t 0-04:00:00\n"));
		assertTrue(read(folder + "stripe-10-4-1536.sh").contains("#SBATCH -t 0-08:00:00\n"));
		assertTrue(read(folder + "stripe-25-6-1024.sh").contains("#SBATCH -t 0-08:00:00\n"));
	}

	@Test
	public void inputWritesSizesAndSpacings() throws Exception {
		String folder = "/Users/user/Desktop/stripes/";
		register(folder, ".in");
		scratch.capture();
		Input.main(new String[0]);
		// The first size on the last line is the same product, here 512·4 = 2048.
		assertEquals("stripe-02-4-512\n2 4 1 1\n10000 1000 10000\n2048 1024 0.722062822 0.735744291 1.0 0.5513114016 0.0\n",
			read(folder + "stripe-02-4-512.in"));
		assertEquals("stripe-32-6-1024\n2 6 1 1\n10000 1000 10000\n6144 1120 0.7276058646 0.6841357972 1.0 23.4132063156 0.0\n",
			read(folder + "stripe-32-6-1024.in"));
	}

	@Test
	public void input2NamesAndDumpsByDiameter() throws Exception {
		String folder = "/Users/user/Desktop/inputs/";
		// Radii 5 to 25 in steps of 5 and temperatures 100 to 2000 in steps of 100 give 5·20 = 100
		// files, named by diameter.
		for (int radius = 5; radius < 30; radius += 5)
			for (int temperature = 100; temperature < 2100; temperature += 100)
				scratch.file(folder + "in." + (2*radius) + "_" + temperature + "_melt");
		scratch.capture();
		Input2.main(new String[0]);
		assertEquals(100, new File(folder).list().length);
		String in = read(folder + "in.30_1700_melt");
		assertTrue(in.contains("variable temperature equal 1700    #desired temperature\n"));
		// The file named 30 holds a sphere of radius 15.
		assertTrue(in.contains("region          our_cluster sphere 0 0 0 15 units box"));
		assertTrue(in.contains("dump our_movie all custom 1000 dump.30_${temperature}_K id type x y z\n"));
	}
}
