/*
 * Turns a numbered series of field dumps into PNG images, one per index from 0 to 1000000 in steps
 * of 10000, and skips indices with no file. Each file is read fully into data while its value
 * range is scanned. Every pixel is then coloured: real fields in grey by value, complex fields
 * with hue from phase and brightness from amplitude, either one optionally on a log scale.
 */
package misc;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Field {
	/**
	 * Linear rescale to [0, 1]: x = 3 with min 1 and max 5 gives 0.5.
	 */
	public static double map(double x, double min, double max) {
		return (x - min) / (max - min);
	}

	public static void main(String[] args) throws IOException {
		int[] Lxs = {512};
		int[] Lys = {512};
		String[] files = {"/Users/user/Dropbox/Duuni/apfc-color"};
		boolean[] reals = {false};
		boolean[] logs = {false};

		// The per-case arrays hold one entry each, so only ca = 0 runs.
		for (int ca = 0; ca <= 0; ca++) {
			int Lx = Lxs[ca];
			int Ly = Lys[ca];
			boolean real = reals[ca];
			boolean log = logs[ca];
			for (int o = 0; o <= 1000000; o += 10000) {
				String source = files[0] + "-" + o + ".col";
				String target = files[0] + "-col-" + o + ".png";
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
						// Values arrive one per line with j outer and i inner, so Lx*Ly lines are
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
						// complex field: each line holds the real and imaginary parts
						min = 0;
						// For complex data the range is the amplitude: the lower bound stays 0 and
						// max tracks the largest sqrt(p*p+q*q).
						for (int j = 0; j < Ly; j++) {
							for (int i = 0; i < Lx; i++) {
								// Each line must hold exactly the real and imaginary parts
								// separated by a single space.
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
									// Shifting by min makes the smallest value log(1) = 0, which
									// is black, while the largest maps to 1, which is white.
									image.setRGB(i, Ly - j - 1, Color.HSBtoRGB(0f, 0f, (float)(map(Math.log(p - min + 1), 0, Math.log(max - min + 1)))));
								}
							}
						}
						else {
							for (int i = 0; i < Lx; i++) {
								for (int j = 0; j < Ly; j++) {
									// Ly - j - 1 flips the rows, so j = 0 is drawn at the bottom
									// of the image.
									image.setRGB(i, Ly - j - 1, Color.HSBtoRGB(0f, 0f, (float)(map(data[i][j][0], min, max))));
								}
							}
						}
					}
					else {
						// hue from the phase, brightness from the amplitude
						if (log) {
							double div2pi = 1/(2*Math.PI);
							for (int i = 0; i < Lx; i++) {
								for (int j = 0; j < Ly; j++) {
									double p = data[i][j][0];
									double q = data[i][j][1];
									double A = Math.sqrt(p*p + q*q);
									// atan2 lies in [-pi, pi], so arg lies in [0, 1].
									float arg = (float)(div2pi*Math.atan2(q, p) + 0.5);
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
									// The factor 6 makes the hue cycle six times per phase turn,
									// and HSBtoRGB uses only the fractional part of the hue.
									// Example: phase pi/2 gives 2.0, which is hue 0.
									float arg = (float)(div2pi * 6.0 * Math.atan2(q, p) + 0.5);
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
