/*
 * Renders a numbered series of .dat field dumps, indices 0 to 10000 in steps of 1, into 257 x 512
 * PNG images and skips missing indices. It follows the same read, range-scan and colouring steps
 * as Field: grey by value for real data, and hue from phase with brightness from amplitude for
 * complex data, optionally on a log scale. Here the one configured case is complex data on a log
 * scale.
 */
package misc;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.imageio.ImageIO;

public class FieldOld {
	/**
	 * Algebraically equal to (x - min)/(max - min): x = 3 with min 1 and max 5 gives 3/4 - 1/4 =
	 * 0.5.
	 */
	public static double map(double x, double min, double max) {
		return x/(max - min) + min/(min - max);
	}

	public static void main(String[] args) throws IOException {
		int[] Lxs = {257};
		int[] Lys = {512};
		String[] files = {"/Users/user/Desktop/XPFC/test-c"};
		boolean[] reals = {false};
		boolean[] logs = {true};

		for (int ca = 0; ca <= 0; ca++) {
			int Lx = Lxs[ca];
			int Ly = Lys[ca];
			boolean real = reals[ca];
			boolean log = logs[ca];
			// Every index is tried, so each run makes up to 10001 file checks.
			for (int o = 0; o <= 10000; o++) {
				String source = files[0] + "-" + o + ".dat";
				String target = files[0] + "-" + o + ".png";
				File f = new File(source);
				if (!f.exists()) {
					System.out.println("File " + source + " not found!");
				}
				else {
					BufferedReader reader = new BufferedReader(new FileReader(source));
					double[][][] data = new double[Lx][Ly][2];
					double min = 1E100;
					double max = -1E100;
					if (real) {
						// Values come one per line with j outer and i inner, so Lx*Ly lines are
						// read.
						for (int j = 0, k = 0; j < Ly; j++) {
							for (int i = 0; i < Lx; i++, k++) {
								double p = Double.parseDouble(reader.readLine());
								data[i][j][0] = p;
								if (p < min) {
									min = p;
								}
								if (p > max) {
									max = p;
								}
							}
						}
					}
					else {
						// Amplitude has a lower bound of 0, and max becomes the largest amplitude.
						min = 0;
						for (int j = 0; j < Ly; j++) {
							for (int i = 0; i < Lx; i++) {
								String[] temp = reader.readLine().split(" ");
								double p = Double.parseDouble(temp[0]);
								data[i][j][0] = p;
								double q = Double.parseDouble(temp[1]);
								data[i][j][1] = q;
								double A = Math.sqrt(p*p+q*q);
								if (A > max) {
									max = A;
								}
							}
						}
					}
					reader.close();
					BufferedImage image = new BufferedImage(Lx, Ly, BufferedImage.TYPE_INT_RGB);
					if (real) {
						if (log) {
							for (int i = 0; i < Lx; i++) {
								for (int j = 0; j < Ly; j++) {
									double p = data[i][j][0];
									image.setRGB(i, Ly - j - 1, Color.HSBtoRGB(0f, 0f, (float)(map(Math.log(p - min + 1), 0, Math.log(max - min + 1)))));
								}
							}
						}
						else {
							for (int i = 0; i < Lx; i++) {
								for (int j = 0; j < Ly; j++) {
									// Ly - j - 1 puts j = 0 on the bottom row of the image.
									image.setRGB(i, Ly - j - 1, Color.HSBtoRGB(0f, 0f, (float)(map(data[i][j][0], min, max))));
								}
							}
						}
					}
					else {
						if (log) {
							double div2pi = 1/(2*Math.PI);
							for (int i = 0; i < Lx; i++) {
								for (int j = 0; j < Ly; j++) {
									double p = data[i][j][0];
									double q = data[i][j][1];
									double A = Math.sqrt(p*p + q*q);
									// The phase goes once around the hue circle, mapping [-pi, pi]
									// onto [0, 1].
									float arg = (float)(div2pi*Math.atan2(q, p) + 0.5);
									// Log brightness: A = 0 gives 0 and A = max gives 1.
									image.setRGB(i, Ly - j - 1, Color.HSBtoRGB(arg, 1f, (float)map(Math.log(A + 1), 0, Math.log(max + 1))));
								}
							}
						}
						else {
							double div2pi = 1/(2*Math.PI);
							for (int i = 0; i < Lx; i++) {
								for (int j = 0; j < Ly; j++) {
									double p = data[i][j][0];
									double q = data[i][j][1];
									double A = Math.sqrt(p*p + q*q);
									float arg = (float)(div2pi*Math.atan2(q, p) + 0.5);
									image.setRGB(i, Ly - j - 1, Color.HSBtoRGB(arg, 1f, (float)map(A, 0, max)));
								}
							}
						}
					}
					ImageIO.write(image, "png", new File(target));
				}
			}
		}
	}
}
