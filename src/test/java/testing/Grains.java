package testing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Writer;

import javax.imageio.ImageIO;

/**
 * Three grains as vertical stripes of a W x H grid: phi = (cos a, sin a) with a within 0.02 of 6
 * theta of the stripe, chi lowest every 16 pixels, and an example image with one colour a grain.
 */
public class Grains {
	private static final double[] THETA = {0.05, 0.25, 0.45};

	private static int grain(int x, int W) {
		// The grain is 0, 1 or 2 by third of the width. With x < W the value stays below 3.
		return 3*x/W;
	}

	private static int colour(int g) {
		// The angles 6*theta are 0.3, 1.5 and 2.7, giving hues of about 0.548, 0.739 and 0.930.
		return Color.HSBtoRGB((float) (6*THETA[g]/(2*Math.PI) + 0.5), 1f, 1f);
	}

	public static void write(Scratch scratch, String phi, String chi, String example, int W, int H) throws Exception {
		Writer p = scratch.writer(phi), c = scratch.writer(chi);
		BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++) {
				int g = grain(x, W);
				// A ripple of at most 0.02 rad keeps phi from being uniform within a grain.
				double a = 6*THETA[g] + 0.02*Math.sin(0.37*x + 0.61*y);
				p.write(Math.cos(a) + " " + Math.sin(a) + "\n");
				// chi runs from 0 to 1 and is 0 where both x and y are multiples of 16.
				c.write((0.5 - 0.25*(Math.cos(2*Math.PI*x/16) + Math.cos(2*Math.PI*y/16))) + "\n");
				// y counts up from the bottom of the image.
				image.setRGB(x, H - y - 1, colour(g));
			}
		p.close();
		c.close();
		ImageIO.write(image, "png", scratch.file(example));
	}

	/**
	 * Fails unless the map paints each grain in one colour, away from the stripe edges and cell
	 * centres, whose hue is the grain's 6-fold orientation.
	 */
	public static void check(String map, int W, int H) throws Exception {
		BufferedImage image = ImageIO.read(new File(map));
		int[] seen = new int[3];
		// Samples fall at 8 + 16k, halfway between the chi minima.
		for (int y = 8; y < H; y += 16)
			for (int x = 8; x < W; x += 16) {
				int g = grain(x, W), rgb = image.getRGB(x, H - 1 - y);
				// 3*x%W over 3 is the distance in pixels to the nearest stripe edge. For W = 256
				// and x = 88 it is 8/3, or 2, so that point is skipped.
				if (Math.min(3*x%W, W - 3*x%W)/3 < 12)
					continue;
				// The first sample fixes the grain's colour, and its hue is checked once. Every
				// later sample must match it exactly.
				if (seen[g] == 0) {
					seen[g] = rgb;
					Color c = new Color(rgb);
					float hue = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null)[0];
					assertEquals(6*THETA[g]/(2*Math.PI) + 0.5, hue, 0.01);
				}
				assertEquals(seen[g], rgb, "at " + x + " " + y);
			}
	}
}
