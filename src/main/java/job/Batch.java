package job;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Each name is combined with every (base, multiplier) pair, giving 13 x 5 = 65 scripts. Existing
 * files of the same name are overwritten.
 */
public class Batch
{
	/*
	 * main
	 */

	public static void main(String[] args) throws IOException
	{
		// Job names.

		String[] names = { "stripe-02", "stripe-05", "stripe-08", "stripe-10", "stripe-12", "stripe-15", "stripe-19", "stripe-22", "stripe-25", "stripe-29", "stripe-32", "stripe-35", "stripe-40" };

		// Run initializations.

		for (int i = 0; i < names.length; i++)
		{
			// Variations: { base "x" resolution, multiplier }.

			int[][] var = { { 512, 4 }, { 1024, 4 }, { 1536, 4 }, { 1024, 2 }, { 1024, 6 } };

			// Go through the variations list.

			for (int v = 0; v < var.length; v++)
			{
				// Multiplier.

				int N = var[v][1];

				// "x" resolution.

				int Lx = var[v][0]*N;

				// Time limit.

				String time = null;

				// Time limit adjustment.

				switch (Lx)
				{
					// Lx is base times multiplier, e.g. 512*4 = 2048 and 1024*4 = 4096. The 1024*2
					// variant also gives 2048, while 1536*4 = 6144 and 1024*6 = 6144 take the
					// default.
					case 2048:

						// The format is days-hours:minutes:seconds, as the scheduler expects.
						time = "0-02:00:00";

						// Without this break, execution would fall through and overwrite time with
						// the next case's value.
						break;

					case 4096:

						time = "0-04:00:00";

						break;

					// Lx values not listed above fall here, so any new size gets 8 hours unless a
					// case is added.
					default:

						// As the last label it needs no break.
						time = "0-08:00:00";
				}

				// Job script.

				String output = "#!/bin/bash -l\n" + "#SBATCH --job-name=" + names[i] + "-" + N + "-" + var[v][0] + "\n" + "#SBATCH --exclusive\n" + "#SBATCH --constraint=[hsw|wsm]\n" + "#SBATCH -n 24\n" + "#SBATCH -t " + time + "\n" + "#SBATCH --mem-per-cpu=200\n" + "#SBATCH -o " + names[i] + "-" + N + "-" + var[v][0] + ".out\n" + "#SBATCH -e " + names[i] + "-" + N + "-" + var[v][0] + ".err\n" + "\n" + "module load FFTW/3.3.4-gompi-2016a\n" + "module load OpenMPI/1.10.2-GCC-4.9.3-2.25\n" + "srun --mpi=openmpi pfc_mpi " + names[i] + "-" + N + "-" + var[v][0] + ".in";

				// See the job script.

				System.out.println(output);

				// See a separator.

				System.out.println("***");

				// Job script file handle.

				File file = new File("/Users/user/Desktop/stripes/" + names[i] + "-" + N + "-" + var[v][0] + ".sh");

				// Output stream.

				Writer writer = new BufferedWriter(new FileWriter(file, false));

				// Write.

				writer.write(output);

				// Close.

				writer.close();
			}
		}
	}
}
