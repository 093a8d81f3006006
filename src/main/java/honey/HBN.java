/*
 * Reads a two-channel scalar field sampled on a periodic grid and renders it as a PNG, with the
 * type switch in main choosing the rendering. Each input line gives a position, which is scaled to
 * a pixel index, and two values; per-channel minima and maxima are gathered along the way for
 * normalisation. Mode 5 places atoms of two types at local maxima, buckets them into square zones,
 * grows bonds outward from two seed atoms with a tolerance that loosens per level, traces
 * non-hexagonal rings, and draws bonds, atoms and ring-size digits. Distances wrap periodically in
 * Lx and Ly, and image is indexed [x][row] with rows flipped so that data y runs upward.
 */
package honey;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;

public class HBN {

	/**
	 * Linearly maps x from [min, max] onto 0..255, since the sum equals (x - min) / (max - min);
	 * for example min 2, max 6 and x 4 give 0.5, then 127.5, which rint rounds to 128. Values
	 * outside the range land outside 0..255, and every shown caller masks the result with 255.
	 * When min equals max the double division by zero yields infinity or NaN rather than throwing.
	 */
	public static int map8(double x, double min, double max) {
		return (int) Math.rint(255.0 * (x / (max - min) + min / (min - max)));
	}

	/**
	 * Same normalisation as map8 without scaling or rounding, so min maps to 0.0 and max to 1.0.
	 */
	public static double mapd(double x, double min, double max) {
		return x / (max - min) + min / (min - max);
	}

	/**
	 * Returns the angle in radians, between 0 and pi, at vertex (x2, y2) between the directions to
	 * (x1, y1) and (x3, y3). Each difference is wrapped to its nearest periodic image using the
	 * integer halves of Lx and Ly. If either point coincides with the vertex, the length product
	 * is zero and the result is NaN.
	 */
	public static double angle(double x1, double y1, double x2, double y2, double x3, double y3, int Lx, int Ly) {
		double dxa = x1 - x2;
		if (dxa > Lx / 2)
			dxa -= Lx;
		if (dxa < -Lx / 2)
			dxa += Lx;
		double dya = y1 - y2;
		if (dya > Ly / 2)
			dya -= Ly;
		if (dya < -Ly / 2)
			dya += Ly;
		double dxb = x3 - x2;
		if (dxb > Lx / 2)
			dxb -= Lx;
		if (dxb < -Lx / 2)
			dxb += Lx;
		double dyb = y3 - y2;
		if (dyb > Ly / 2)
			dyb -= Ly;
		if (dyb < -Ly / 2)
			dyb += Ly;
		double ra = Math.sqrt(dxa * dxa + dya * dya);
		double rb = Math.sqrt(dxb * dxb + dyb * dyb);
		return Math.acos((dxa * dxb + dya * dyb) / (ra * rb));
	}

	/**
	 * Draws the digit n as a glyph 3 pixels wide and 5 tall in colour c, centred on (x, y) and
	 * wrapping across the edges; only 4, 5, 7, 8 and 9 have glyphs, and any other n leaves image
	 * unchanged.
	 */
	public static void number(int n, int x, int y, int Lx, int Ly, int c, int[][] image) {
		// Turns the upward data y into a downward image row, matching the flip used when the rest
		// of the image is filled.
		y = Ly - 1 - y;
		switch (n) {
		case 4:
			image[(x - 1 + Lx) % Lx][(y - 2 + Ly) % Ly] = c;
			image[(x - 1 + Lx) % Lx][(y - 1 + Ly) % Ly] = c;
			image[(x - 1 + Lx) % Lx][(y + Ly) % Ly] = c;
			image[x][(y + Ly) % Ly] = c;
			image[(x + 1) % Lx][(y - 2 + Ly) % Ly] = c;
			image[(x + 1) % Lx][(y - 1 + Ly) % Ly] = c;
			image[(x + 1) % Lx][y] = c;
			image[(x + 1) % Lx][(y + 1) % Ly] = c;
			image[(x + 1) % Lx][(y + 2) % Ly] = c;
			break;
		case 5:
			image[(x - 1 + Lx) % Lx][(y - 2 + Ly) % Ly] = c;
			image[x][(y - 2 + Ly) % Ly] = c;
			image[(x + 1) % Lx][(y - 2 + Ly) % Ly] = c;
			image[(x - 1 + Lx) % Lx][(y - 1 + Ly) % Ly] = c;
			image[(x - 1 + Lx) % Lx][y] = c;
			image[x][y] = c;
			image[(x + 1) % Lx][y] = c;
			image[(x + 1) % Lx][(y + 1) % Ly] = c;
			image[(x - 1 + Lx) % Lx][(y + 2) % Ly] = c;
			image[x][(y + 2) % Ly] = c;
			image[(x + 1) % Lx][(y + 2) % Ly] = c;
			break;
		case 7:
			image[(x - 1 + Lx) % Lx][(y - 2 + Ly) % Ly] = c;
			image[x][(y - 2 + Ly) % Ly] = c;
			image[(x + 1) % Lx][(y - 2 + Ly) % Ly] = c;
			image[(x + 1) % Lx][(y - 1 + Ly) % Ly] = c;
			image[x][y] = c;
			image[x][(y + 1) % Ly] = c;
			image[x][(y + 2) % Ly] = c;
			break;
		case 8:
			image[(x - 1 + Lx) % Lx][(y - 2 + Ly) % Ly] = c;
			image[x][(y - 2 + Ly) % Ly] = c;
			image[(x + 1) % Lx][(y - 2 + Ly) % Ly] = c;
			image[(x - 1 + Lx) % Lx][(y - 1 + Ly) % Ly] = c;
			image[(x + 1) % Lx][(y - 1 + Ly) % Ly] = c;
			image[(x - 1 + Lx) % Lx][y] = c;
			image[x][y] = c;
			image[(x + 1) % Lx][y] = c;
			image[(x - 1 + Lx) % Lx][(y + 1) % Ly] = c;
			image[(x + 1) % Lx][(y + 1) % Ly] = c;
			image[(x - 1 + Lx) % Lx][(y + 2) % Ly] = c;
			image[x][(y + 2) % Ly] = c;
			image[(x + 1) % Lx][(y + 2) % Ly] = c;
			break;
		case 9:
			image[(x - 1 + Lx) % Lx][(y - 2 + Ly) % Ly] = c;
			image[x][(y - 2 + Ly) % Ly] = c;
			image[(x + 1) % Lx][(y - 2 + Ly) % Ly] = c;
			image[(x - 1 + Lx) % Lx][(y - 1 + Ly) % Ly] = c;
			image[(x + 1) % Lx][(y - 1 + Ly) % Ly] = c;
			image[(x - 1 + Lx) % Lx][y] = c;
			image[x][y] = c;
			image[(x + 1) % Lx][y] = c;
			image[(x + 1) % Lx][(y + 1) % Ly] = c;
			image[(x - 1 + Lx) % Lx][(y + 2) % Ly] = c;
			image[x][(y + 2) % Ly] = c;
			break;
		}
	}

	/**
	 * Returns the atom nearest to (x, y) among the 3x3 block of zones around that point's own
	 * zone, wrapping zone indices at the grid edges, or null when all nine zones are empty. z must
	 * hold at least one column, because its first column sets the zone count in y.
	 */
	public static Atom find(int x, int y, int Lx, int Ly, int dz, ArrayList<ArrayList<ArrayList<Atom>>> z) {
		// As in number, y arrives as an image row and is turned back into a data coordinate before
		// the zone lookup.
		y = Ly - 1 - y;
		int Zx = z.size();
		int Zy = z.get(0).size();
		int zi = x / dz;
		int zj = y / dz;
		Atom best = null;
		double r = 1.0E100;
		for (int k = -1; k < 2; k++) {
			for (int l = -1; l < 2; l++) {
				ArrayList<Atom> zone = z.get((zi + k + Zx) % Zx).get((zj + l + Zy) % Zy);
				for (int i = 0; i < zone.size(); i++) {
					Atom current = zone.get(i);
					double u = current.x();
					double v = current.y();
					// Wrapping applies only past two zone widths, which suffices because
					// candidates come from adjacent zones; on a 1024-wide grid an atom at x 1010
					// seen from pixel 5 gives -1005, which becomes 19.
					double dx = x - u;
					if (dx > 2 * dz)
						dx -= Lx;
					if (dx < -2 * dz)
						dx += Lx;
					double dy = y - v;
					if (dy > 2 * dz)
						dy -= Ly;
					if (dy < -2 * dz)
						dy += Ly;
					double s = Math.sqrt(dx * dx + dy * dy);
					if (s < r) {
						best = current;
						r = s;
					}
				}
			}
		}
		return best;
	}

	/**
	 * Marks atom complete and moves it from inactive to complete; if the atom is absent, remove
	 * leaves inactive unchanged.
	 */
	public static void finish(Atom atom, ArrayList<Atom> complete, ArrayList<Atom> inactive) {
		atom.set_complete();
		complete.add(atom);
		inactive.remove(atom);
	}

	/**
	 * Puts atom on level 0, the list the growth loop in main drains first.
	 */
	public static void activate(Atom atom, ArrayList<ArrayList<Atom>> active, ArrayList<Atom> inactive) {
		atom.set_active();
		active.get(0).add(atom);
		inactive.remove(atom);
	}

	public static void main(String[] args) throws IOException {

		// system size (number of pixels)
		String filename = "hbn/hbn-50000";
		int Lx = 1024;
		int Ly = 1024;
		int Lx_2 = Lx / 2;
		int Ly_2 = Ly / 2;
		// Divisor that turns each coordinate read from the file into a pixel index.
		double dx = 0.7445;

		// zoning parameters
		int dz = 12; // zone size (number of pixels)

		// type = 0 -> boron
		// type = 1 -> nitrogen
		// type = 2 -> boron + nitrogen
		// type = 3 -> boron + nitrogen, different colors
		// type = 4 -> boron + nitrogen, different colors, non-linear transformation
		// type = 5 -> hexagonal boron-nitrogen nets
		String source = "../../local docs/" + filename + ".dat";
		String target = "../../local docs/" + filename + "-" + 5 + ".png";
		BufferedReader reader = new BufferedReader(new FileReader(source));

		// Holds packed 0xRRGGBB ints, indexed by x and then by image row.
		int[][] image = new int[Lx][Ly];
		int i = 0, j = 0;
		String line = null;

		int type = 5; // what to draw
		// Pixels absent from the file keep 0 in both channels, and these zeros still take part in
		// the local-maximum test and the colour mapping.
		double[][][] data = new double[Lx][Ly][2];
		// Sentinels, so the first value read replaces both bounds; with an empty file they keep
		// these extremes.
		double d1min = 1.0E100, d1max = -1.0E100;
		double d2min = 1.0E100, d2max = -1.0E100;

		// Each line needs at least four fields separated by single spaces; a doubled space makes
		// an empty field, and parseDouble throws on it. A coordinate that rounds outside the grid
		// throws ArrayIndexOutOfBoundsException, and a repeated position overwrites earlier
		// values, although both still count toward the bounds.
		while ((line = reader.readLine()) != null) {
			String[] elements = line.split(" ");
			i = (int) Math.rint(Double.parseDouble(elements[0]) / dx);
			j = (int) Math.rint(Double.parseDouble(elements[1]) / dx);
			double d1 = Double.parseDouble(elements[2]);
			double d2 = Double.parseDouble(elements[3]);
			data[i][j][0] = d1;
			data[i][j][1] = d2;
			if (d1 < d1min)
				d1min = d1;
			if (d1 > d1max)
				d1max = d1;
			if (d2 < d2min)
				d2min = d2;
			if (d2 > d2max)
				d2max = d2;
		}
		reader.close();

		switch (type) {
		// Modes 0 to 2 write one 8-bit level into red, green and blue, giving grey; mode 2
		// normalises the sum of the channels by the sums of their bounds.
		case 0:
			for (i = 0; i < Lx; i++) {
				for (j = 0; j < Ly; j++) {
					int c, rgb = 0;
					c = map8(data[i][j][0], d1min, d1max) & 255;
					rgb += c << 16;
					rgb += c << 8;
					rgb += c;
					// Row Ly - 1 - j puts data row 0 at the bottom of the picture.
					image[i][Ly - 1 - j] = rgb;
				}
			}
			break;
		case 1:
			for (i = 0; i < Lx; i++) {
				for (j = 0; j < Ly; j++) {
					int c, rgb = 0;
					c = map8(data[i][j][1], d2min, d2max) & 255;
					rgb += c << 16;
					rgb += c << 8;
					rgb += c;
					image[i][Ly - 1 - j] = rgb;
				}
			}
			break;
		case 2:
			for (i = 0; i < Lx; i++) {
				for (j = 0; j < Ly; j++) {
					int c, rgb = 0;
					c = map8(data[i][j][0] + data[i][j][1], d1min + d2min, d1max + d2max) & 255;
					rgb += c << 16;
					rgb += c << 8;
					rgb += c;
					image[i][Ly - 1 - j] = rgb;
				}
			}
			break;
		// Red carries channel 0, while green and blue both carry channel 1.
		case 3:
			for (i = 0; i < Lx; i++) {
				for (j = 0; j < Ly; j++) {
					int c, rgb = 0;
					c = map8(data[i][j][0], d1min, d1max) & 255;
					rgb += c << 16;
					c = map8(data[i][j][1], d2min, d2max) & 255;
					rgb += c << 8;
					rgb += c;
					image[i][Ly - 1 - j] = rgb;
				}
			}
			break;
		case 4:
			for (i = 0; i < Lx; i++) {
				for (j = 0; j < Ly; j++) {
					double c;
					int rgb = 0;
					c = mapd(data[i][j][0], d1min, d1max);
					// Squares the normalised value before scaling, which darkens low values: 0.5
					// gives 255 * 0.25 = 63.75, cast to 63.
					c *= 255.0 * c;
					rgb += ((int) c & 255) << 16;
					c = mapd(data[i][j][1], d2min, d2max);
					c *= 255.0 * c;
					rgb += ((int) c & 255) << 8;
					rgb += (int) c & 255;
					image[i][Ly - 1 - j] = rgb;
				}
			}
			break;
		case 5:
			for (i = 0; i < Lx; i++) {
				for (j = 0; j < Ly; j++) {
					// Starts from a white background, so the bonds, atoms and digits drawn later
					// stand out.
					image[i][Ly - 1 - j] = 255 + (255 << 8) + (255 << 16);
				}
			}
			ArrayList<Atom> inactive = new ArrayList<Atom>();
			ArrayList<ArrayList<Atom>> active = new ArrayList<ArrayList<Atom>>();
			double threshold = 0.5;
			double err_lim = 5.0;
			// active.get(n) holds atoms waiting at level n, where a bond is accepted only with
			// error below 1.0 + 0.1 * n; with err_lim 5 there are 40 lists, so level 0 needs under
			// 1.0 and level 39 under 4.9.
			for (i = 0; i < 10 * (err_lim - 1); i++)
				active.add(new ArrayList<Atom>());
			ArrayList<Atom> complete = new ArrayList<Atom>();
			// Zone counts round up so that the partial zones at the far edge exist: 1024 / 12 is
			// 85 with a remainder, giving 86.
			int Zx = Lx / dz;
			if ((Lx % dz) != 0)
				Zx++;
			int Zy = Ly / dz;
			if ((Ly % dz) != 0)
				Zy++;
			ArrayList<ArrayList<ArrayList<Atom>>> zones = new ArrayList<ArrayList<ArrayList<Atom>>>();
			for (i = 0; i < Zx; i++) {
				zones.add(new ArrayList<ArrayList<Atom>>());
				for (j = 0; j < Zy; j++)
					zones.get(i).add(new ArrayList<Atom>());
			}
			// An atom is placed at each pixel that is a 3x3 local maximum of either channel and
			// above half of that channel's normalised range; when both channels qualify, channel 1
			// wins and k selects it.
			for (i = 0; i < Lx; i++) {
				for (j = 0; j < Ly; j++) {
					boolean a = true, b = true;
					for (int k = -1; k < 2 && (a || b); k++) {
						for (int l = -1; l < 2 && (a || b); l++) {
							int u = (i + k + Lx) % Lx;
							int v = (j + l + Ly) % Ly;
							if (data[u][v][0] > data[i][j][0])
								a = false;
							if (data[u][v][1] > data[i][j][1])
								b = false;
						}
					}
					if ((a && (mapd(data[i][j][0], d1min, d1max) > threshold))
							|| (b && (mapd(data[i][j][1], d2min, d2max) > threshold))) {
						int k = 0;
						if (b && (mapd(data[i][j][1], d2min, d2max) > threshold))
							k = 1;
						// Fits a parabola through the samples at i - 1, i and i + 1 and takes its
						// vertex as a sub-pixel position; for samples 1, 3, 2 at i = 10, the
						// vertex lies at 10 + 0.5 / 3, about 10.17. The samples wrap but the
						// abscissae do not, so at i = 0 the fit uses -1, 0 and 1.
						double x0 = i - 1;
						double x1 = i;
						double x2 = i + 1;
						double x02 = x0 * x0;
						double x12 = x1 * x1;
						double x22 = x2 * x2;
						double v0 = data[(i - 1 + Lx) % Lx][j][k];
						double v1 = data[i][j][k];
						double v2 = data[(i + 1) % Lx][j][k];
						double denom = (x0 - x1) * (x0 - x2) * (x1 - x2);
						double coefA = (x2 * (v1 - v0) + x1 * (v0 - v2) + x0 * (v2 - v1)) / denom;
						double coefB = (x22 * (v0 - v1) + x12 * (v2 - v0) + x02 * (v1 - v2)) / denom;
						// Adding Lx before the double remainder keeps a vertex slightly below 0
						// inside [0, Lx), since Java's % keeps the sign of the dividend.
						double x = (-coefB / (2 * coefA) + Lx) % Lx;
						x0 = j - 1;
						x1 = j;
						x2 = j + 1;
						x02 = x0 * x0;
						x12 = x1 * x1;
						x22 = x2 * x2;
						v0 = data[i][(j - 1 + Ly) % Ly][k];
						v1 = data[i][j][k];
						v2 = data[i][(j + 1) % Ly][k];
						denom = (x0 - x1) * (x0 - x2) * (x1 - x2);
						coefA = (x2 * (v1 - v0) + x1 * (v0 - v2) + x0 * (v2 - v1)) / denom;
						coefB = (x22 * (v0 - v1) + x12 * (v2 - v0) + x02 * (v1 - v2)) / denom;
						double y = (-coefB / (2 * coefA) + Ly) % Ly;
						// k + 1 gives 1 for an atom from channel 0 and 2 for one from channel 1.
						Atom atom = new Atom(x, y, k + 1);
						inactive.add(atom);
						// The cast happens before the division, so the coordinate is floored to a
						// zone index.
						zones.get((int) x / dz).get((int) y / dz).add(atom);
					}
				}
			}
			// Seeds growth with the first atom listed in the zone a quarter of the way across and
			// halfway up, and with another three quarters of the way across; with 86 by 86 zones
			// these are (21, 43) and (64, 43), and get(0) throws if either zone is empty.
			Atom pinky = zones.get(Zx / 4).get(Zy / 2).get(0);
			activate(pinky, active, inactive);
			Atom brain = zones.get(3 * Zx / 4).get(Zy / 2).get(0);
			activate(brain, active, inactive);
			Random generator = new Random();
			// Target bond length in pixels; each error term below measures how far a candidate
			// strays from a bond of this length.
			double s = 5.688381464069845;
			// Levels are drained in order: an empty list lets the loop move up, and each newly
			// activated atom sends it back to level 0.
			for (int level = 0; level < 10 * (err_lim - 1); level++) {
				boolean stop = false;
				while (!stop && (active.get(level).size() > 0)) {
					// A random waiting atom is tried, so runs on the same input can build
					// different networks.
					Atom current = active.get(level).get(generator.nextInt(active.get(level).size()));
					double t1 = current.type();
					double rx = current.x();
					double ry = current.y();
					Atom best = null;
					double best_err = 1.0E100;
					// Candidates come from the 5x5 block of zones around current.
					int zx = (int) rx / dz;
					int zy = (int) ry / dz;
					for (i = -2; i < 3; i++) {
						for (j = -2; j < 3; j++) {
							int zi = (zx + i + Zx) % Zx;
							int zj = (zy + j + Zy) % Zy;
							ArrayList<Atom> zone = zones.get(zi).get(zj);
							for (int k = 0; k < zone.size(); k++) {
								Atom another = zone.get(k);
								double t2 = another.type();
								// Only atoms of the other type that are not yet complete qualify,
								// so every bond made here joins two different types.
								if ((t1 != t2) && !another.complete()) {
									// With existing bonds, the error averages, over each bond
									// already at current and at the candidate, the distance from
									// the candidate end to an ideal bond of length s turned 60
									// degrees from the straight continuation of that bond. A
									// candidate at distance s, exactly pi / 3 off, gives sqrt(s^2
									// + s^2 - 2 s^2 cos 0) = 0.
									if (current.neighbors() != 0) {
										double sx = another.x();
										// Shifts the candidate to its periodic image nearest
										// current, so the difference vectors stay short.
										if ((rx - sx) > Lx_2)
											sx += Lx;
										if ((rx - sx) < -Lx_2)
											sx -= Lx;
										double sy = another.y();
										if ((ry - sy) > Ly_2)
											sy += Ly;
										if ((ry - sy) < -Ly_2)
											sy -= Ly;
										double drsx = sx - rx;
										double drsy = sy - ry;
										double drs2 = drsx * drsx + drsy * drsy;
										double drs = Math.sqrt(drs2);
										double err = 0;
										int n = 0;
										for (int l = 0; l < current.neighbors(); l++) {
											Atom yet_another = current.neighbor(l);
											double tx = yet_another.x();
											if ((rx - tx) > Lx_2)
												tx += Lx;
											if ((rx - tx) < -Lx_2)
												tx -= Lx;
											double ty = yet_another.y();
											if ((ry - ty) > Ly_2)
												ty += Ly;
											if ((ry - ty) < -Ly_2)
												ty -= Ly;
											double dtrx = rx - tx;
											double dtry = ry - ty;
											double dtr = Math.sqrt(dtrx * dtrx + dtry * dtry);
											// Angle between the bond running from the neighbour
											// into current and the candidate bond leaving current.
											double angle = Math.acos((dtrx * drsx + dtry * drsy) / (drs * dtr));
											err += Math.sqrt(
													s * s + drs2 - 2 * s * drs * Math.cos(Math.PI / 3 - angle));
											n++;
										}
										for (int l = 0; l < another.neighbors(); l++) {
											Atom yet_another = another.neighbor(l);
											double tx = yet_another.x();
											if ((sx - tx) > Lx_2)
												tx += Lx;
											if ((sx - tx) < -Lx_2)
												tx -= Lx;
											double ty = yet_another.y();
											if ((sy - ty) > Ly_2)
												ty += Ly;
											if ((sy - ty) < -Ly_2)
												ty -= Ly;
											double dtsx = sx - tx;
											double dtsy = sy - ty;
											double dtr = Math.sqrt(dtsx * dtsx + dtsy * dtsy);
											// On the candidate side the same angle uses the
											// reversed candidate bond, leading back to current.
											double angle = Math.acos(
													(dtsx * (-drsx) + dtsy * (-drsy)) / (drs * dtr));
											err += Math.sqrt(
													s * s + drs2 - 2 * s * drs * Math.cos(Math.PI / 3 - angle));
											n++;
										}
										// n counts the terms from both atoms and is at least one,
										// because current already has a bond.
										err /= n;
										if (err < best_err) {
											best = another;
											best_err = err;
										}
									} else {
										// For an atom with no bonds only the length matters: a
										// candidate 6.2 pixels away scores |6.2 - s|, about 0.51.
										double err = Math.abs(current.distance(another) - s);
										if (err < best_err) {
											best = another;
											best_err = err;
										}
									}
								}
							}
						}
					}
					// When no candidate was found, best_err is still 1.0E100, so this branch is
					// skipped and a null best is never used.
					if (best_err < 1.0 + 0.1 * level) {
						current.bond(best);
						if (current.neighbors() == 3) {
							current.set_complete();
							complete.add(current);
							active.get(level).remove(current);
						}
						// A newly reached atom joins level 0, and the loop restarts there: level =
						// -1 becomes 0 after the for statement's increment, and stop leaves the
						// while loop so that the increment runs.
						if (!best.active()) {
							best.set_active();
							active.get(0).add(best);
							inactive.remove(best);
							level = -1;
							stop = true;
						} else if (best.neighbors() == 3) {
							best.set_complete();
							complete.add(best);
							// best.level() is used as the level list holding best, so increment_level
							// must stay in step with each move to level + 1.
							active.get(best.level()).remove(best);
						}
					} else {
						// At the last level, 39, a failed atom is given up and marked complete
						// with whatever bonds it has.
						if (level >= 10 * (err_lim - 1) - 1) {
							current.set_complete();
							complete.add(current);
							active.get(level).remove(current);
						} else {
							// Otherwise it moves up one level, where a larger error is tolerated
							// on its next try.
							active.get(level).remove(current);
							current.increment_level();
							active.get(level + 1).add(current);
						}
					}
				}
			}
			// Each complete atom draws half of each of its bonds, from itself toward the
			// neighbour, in red for type 1 and blue for type 2.
			for (i = 0; i < complete.size(); i++) {
				Atom first = complete.get(i);
				int c = 255 << 16;
				if (first.type() == 2)
					c = 255;
				for (int j1 = 0; j1 < first.neighbors(); j1++) {
					Atom second = first.neighbor(j1);
					double x1 = first.x();
					double y1 = first.y();
					double x2 = second.x();
					if ((x1 - x2) > Lx_2)
						x2 += Lx;
					if ((x1 - x2) < -Lx_2)
						x2 -= Lx;
					double y2 = second.y();
					if ((y1 - y2) > Ly_2)
						y2 += Ly;
					if ((y1 - y2) < -Ly_2)
						y2 -= Ly;
					double u = x2 - x1;
					double v = y2 - y1;
					double r = Math.sqrt(u * u + v * v);
					// Quarter-pixel steps along the unit direction leave no gaps, and stopping at
					// half of r keeps each atom to its own half.
					for (double k = 0; k < 0.5 * r; k += 0.25) {
						int x = ((int) Math.rint(x1 + k * u / r) + Lx) % Lx;
						int y = ((int) Math.rint(y1 + k * v / r) + Ly) % Ly;
						image[x][Ly - 1 - y] = c;
					}
				}
			}
			// Traces rings by walking from every atom along each of its bonds and, at each atom,
			// taking the neighbour with the largest signed turn, so the walk follows the border of
			// one face.
			ArrayList<Ring> rings = new ArrayList<Ring>();
			for (int zi = 0; zi < Zx; zi++) {
				for (int zj = 0; zj < Zy; zj++) {
					ArrayList<Atom> zone = zones.get(zi).get(zj);
					for (int n = 0; n < zone.size(); n++) {
						Atom start = zone.get(n);
						for (int m = 0; m < start.neighbors(); m++) {
							Ring ring = new Ring(Lx, Ly);
							ring.add_atom(start);
							Atom current = start.neighbor(m);
							Atom previous = start;
							int l = 0;
							// The walk stops on returning to start, after 12 steps, or at an atom
							// whose only neighbour is the one just left, where next stays null.
							while ((current != start) && (l < 12) && (current != null)) {
								Atom next = null;
								double ax = current.x() - previous.x();
								if (ax > Lx_2)
									ax -= Lx;
								if (ax < -Lx_2)
									ax += Lx;
								double ay = current.y() - previous.y();
								if (ay > Ly_2)
									ay -= Ly;
								if (ay < -Ly_2)
									ay += Ly;
								double theta_max = -Math.PI;
								for (i = 0; i < current.neighbors(); i++) {
									Atom neighbor = current.neighbor(i);
									if (neighbor != previous) {
										double bx = neighbor.x() - current.x();
										if (bx > Lx_2)
											bx -= Lx;
										if (bx < -Lx_2)
											bx += Lx;
										double by = neighbor.y() - current.y();
										if (by > Ly_2)
											by -= Ly;
										if (by < -Ly_2)
											by += Ly;
										double al = Math.sqrt(ax * ax + ay * ay);
										double bl = Math.sqrt(bx * bx + by * by);
										// z is the cross product of the incoming and outgoing
										// vectors; sign is +1, -1, or 0 when they are collinear.
										double z = ax * by - ay * bx;
										double sign = z;
										if (z != 0)
											sign /= Math.abs(z);
										double angle = Math.acos((ax * bx + ay * by) / (al * bl));
										double theta = sign * angle;
										if (theta > theta_max) {
											theta_max = theta;
											next = neighbor;
										}
									}
								}
								ring.add_atom(current);
								previous = current;
								current = next;
								l++;
							}
							// Keeps closed rings of fewer than 10 atoms that are not hexagons; a
							// walk cut off after 12 steps holds 13 atoms and fails the size test.
							if ((ring.size() < 10) && (current != null) && (ring.size() != 6)) {
								boolean replica = false;
								// The same ring can be traced from several starting atoms, so a
								// ring is dropped when an earlier one has the same size and
								// contains each of its atoms, compared by reference.
								for (i = 0; (i < rings.size()) && !replica; i++) {
									Ring another = rings.get(i);
									if (ring.size() == another.size()) {
										boolean all_matched = true;
										for (j = 0; (j < ring.size()) && all_matched; j++) {
											Atom first = ring.atom(j);
											boolean matched = false;
											for (int k = 0; (k < ring.size()) && !matched; k++) {
												Atom second = another.atom(k);
												if (first == second)
													matched = true;
											}
											if (!matched)
												all_matched = false;
										}
										if (all_matched)
											replica = true;
									}
								}
								if (!replica)
									rings.add(ring);
							}
						}
					}
				}
			}
			// Marks each complete atom with a five-pixel plus, magenta for type 1 and cyan for
			// type 2, drawn after the bonds so that it covers their ends.
			for (i = 0; i < complete.size(); i++) {
				Atom atom = complete.get(i);
				// A coordinate that rounds up to Lx wraps to 0 through the remainder.
				int x = (int) Math.rint(atom.x()) % Lx;
				int y = (int) Math.rint(atom.y()) % Ly;
				int c = (255 << 16) + 255;
				if (atom.type() == 2)
					c = (255 << 8) + 255;
				image[x][Ly - 1 - y] = c;
				image[(x + 1) % Lx][Ly - 1 - y] = c;
				// (Ly - y) % Ly is the row below the centre and (Ly - 2 - y + Ly) % Ly the row
				// above it, both wrapping at the edges.
				image[x][(Ly - y) % Ly] = c;
				image[(x - 1 + Lx) % Lx][Ly - 1 - y] = c;
				image[x][(Ly - 2 - y + Ly) % Ly] = c;
			}
			// Labels each kept ring with its size in black at the point given by ring.x() and
			// ring.y(); number draws only sizes 4, 5, 7, 8 and 9.
			for (i = 0; i < rings.size(); i++) {
				Ring ring = rings.get(i);
				int n = ring.size();
				int c = 0;
				number(n, (int) ring.x(), (int) ring.y(), Lx, Ly, c, image);
			}
			if (false) {
				File file = new File("../../local docs/ngb/" + filename + ".xy");
				Writer output = new BufferedWriter(new FileWriter(file, false));
				String out = "";
				for (i = 0; i < complete.size(); i++) {
					Atom atom = complete.get(i);
					out += (dx / 30) * atom.x() + " " + (dx / 30) * atom.y() + "\n";
				}
				output.write(out);
				output.close();
				file = new File("../../local docs/" + filename + ".nhg");
				output = new BufferedWriter(new FileWriter(file, false));
				out = "";
				int bin[] = new int[10];
				int N = 0;
				out += "Non-hexagonal carbon atom rings\n\n";
				for (i = 0; i < rings.size(); i++) {
					Ring ring = rings.get(i);
					int n = ring.size();
					bin[n]++;
					N++;
					out += "Ring " + i + ", size: " + n + ", center of mass x- and y-coordinates (nm): "
							+ (dx / 30 * ring.x()) + ", " + (dx / 30 * ring.y())
							+ "\nprinting coordinates (nm), bond lengths (nm) and angles (deg):\n";
					for (j = 0; j < n; j++) {
						Atom first = ring.atom((j - 1 + n) % n);
						double x1 = first.x();
						double y1 = first.y();
						Atom second = ring.atom(j);
						double x2 = second.x();
						double y2 = second.y();
						Atom third = ring.atom((j + 1) % n);
						double x3 = third.x();
						double y3 = third.y();
						double u = x3 - x2;
						if (u > Lx / 2)
							u -= Lx;
						if (u < -Lx / 2)
							u += Lx;
						double v = y3 - y2;
						if (v > Ly / 2)
							v -= Ly;
						if (v < -Ly / 2)
							v += Ly;
						double r = (dx / 30) * Math.sqrt(u * u + v * v);
						double a = (180.0 / Math.PI) * angle(x1, y1, x2, y2, x3, y3, Lx, Ly);
						out += (dx / 30) * x2 + ", " + (dx / 30) * y2 + ", " + r + ", " + a + "\n";
					}
					out += "\n";
				}
				out += "A summary:\n\n";
				out += "Ring size, number of such rings, relative abundance:\n";
				for (int n = 0; n < 10; n++) {
					if (bin[n] > 0) {
						out += n + ", " + bin[n] + ", " + ((double) (bin[n])) / N + "\n";
					}
				}
				output.write(out);
				output.close();
			}
			break;
		default:
			break;
		}
		// Copies image into a TYPE_INT_RGB buffer with i as the column and j as the row, so the
		// earlier row flip decides which way up the picture appears; ImageIO then writes it to
		// target as a PNG.
		BufferedImage image2 = new BufferedImage(Lx, Ly, BufferedImage.TYPE_INT_RGB);
		for (i = 0; i < Lx; i++)
			for (j = 0; j < Ly; j++)
				image2.setRGB(i, j, image[i][j]);
		ImageIO.write(image2, "png", new File(target));

	}

}
