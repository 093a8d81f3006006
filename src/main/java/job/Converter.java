package job;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.imageio.ImageIO;

public class Converter
{
	/*
	 * Linearly maps "x" from [min0, max0] to [min, max].
	 */

	public static double map(double x, double min0, double max0, double min, double max)
	{
		// This is the two-point line form. It divides by min0 - max0, so equal source bounds give
		// Infinity or NaN. For example, 0 maps to -0.5 and 255 maps to 0.5.
		return ((min - max)*x + (max*min0 - max0*min))/(min0 - max0);
	}

	/*
	 * main
	 */

	public static void main(String[] args) throws IOException
	{
		// Load.

		int[] Lxs = { 512 };

		// png and system file names.

		String[] files = { "/localwrk/user/work/fse3/dummy-" };

		// Go through all files.

		for (int ca = 0; ca < Lxs.length; ca++)
		{
			// Load.

			int Lx = Lxs[ca];

			// Save in order.

			for (int o = 0; o <= 0; o += 100)
			{
				// File name.

				String name = files[0] + Lx + ".png";

				// Dump file name.

				String target = files[0] + Lx + ".so";

				// Minimum.

				double min = -0.5;

				// Maximum.

				double max = 0.5;

				// Operation handle.

				BufferedImage source = ImageIO.read(new File(name));

				// Get the width of the resource.

				int w = source.getWidth();

				// Get the height of the resource.

				int h = source.getHeight();

				// Row cycle.

				for (int j = 0; j < h; j++)
				{
					// Output array.

					String out = "";

					// Column cycle.

					for (int i = 0; i < w; i++)
					{
						// Put.
						// "0" and "255" refer to 8 bits.

						out += map(source.getRGB((i + Lx*3/4)%Lx, h - 1 - j)&0xff, 0.0, 255.0, min, max) + "\n";
					}

					// File handle.

					File file = new File(target);

					// Dump.

					Writer w1 = null;

					// Only the first row truncates the file and later rows append. Rows are
					// written in reverse image order, since y = h - 1 - j, and columns are shifted
					// by 3/4 of Lx modulo Lx.
					if (j == 0)
					{
						// Write for the first time.

						w1 = new FileWriter(file, false);
					}
					else
					{
						// Append.

						w1 = new FileWriter(file, true);
					}

					// Output stream.

					Writer writer = new BufferedWriter(w1);

					// Write.

					writer.write(out);

					// Close.

					writer.close();
				}
			}
		}
	}
}
