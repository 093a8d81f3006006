/*
 * Writes one small parameter file for each pair of a stripe entry (13) and a size variant (5), 65
 * files in all, and echoes each file's text to standard output. Each file's name and first line
 * carry the same tag, built from the stripe name, N and the base width.
 */
package job;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class Input {
	public static void main(String[] args) throws IOException {
		// Lys, thetas, dxs, dys and names are parallel arrays: entry i of each belongs to the same
		// file set, so they must all stay the same length.
		int[] Lys = {1024, 1024, 1024, 1152, 1024, 1280, 1024, 1120, 1024, 1152, 1120, 960, 1024};
		double[] thetas = {0.5513114016, 2.204225593, 4.7149998806, 6.5867698878, 9.3669909319, 10.8933854218, 13.8978746548, 16.1021005026, 18.2584542103, 21.0517077667, 23.4132063156, 26.8020403894, 29.5205734379};
		double[] dxs = {0.722062822, 0.7215619584, 0.7196526051, 0.7313951863, 0.7264378441, 0.7229880799, 0.7284456816, 0.7209742584, 0.7260784975, 0.7267561019, 0.7276058646, 0.7203473103, 0.7269180204};
		double[] dys = {0.735744291, 0.736255, 0.6889945118, 0.6583099778, 0.6959425314, 0.599368502, 0.7073709233, 0.6534412688, 0.723067276, 0.6306606694, 0.6841357972, 0.7033693071, 0.732740962};
		String[] names = {"stripe-02", "stripe-05", "stripe-08", "stripe-10", "stripe-12", "stripe-15", "stripe-19", "stripe-22", "stripe-25", "stripe-29", "stripe-32", "stripe-35", "stripe-40"};

		for (int i = 0; i < Lys.length; i++) {
			int Ly = Lys[i];
			// each variant is {base width, N}; the system width is base width * N
			int[][] variants = {{512, 4}, {1024, 4}, {1536, 4}, {1024, 2}, {1024, 6}};
			for (int v = 0; v < 5; v++) {
				int N = variants[v][1];
				// Example: variant {1536, 4} gives N = 4 and Lx = 6144, and the tag ends in
				// "-4-1536".
				int Lx = variants[v][0]*N;
				String output = names[i] + "-" + N + "-" + variants[v][0] + "\n" +
				"2 " + N + " 1 1\n" +
				"10000 1000 10000\n" +
				Lx + " " + Ly + " " + dxs[i] + " " + dys[i] + " 1.0 " + thetas[i] + " 0.0\n";
				File file = new File("/Users/user/Desktop/stripes/" + names[i] + "-" + N + "-" + variants[v][0] + ".in");
				// Opening with append false replaces any file left by an earlier run.
				Writer writer = new BufferedWriter(new FileWriter(file, false));
				writer.write(output);
				writer.close();
				System.out.println(output);
			}
		}
	}
}
