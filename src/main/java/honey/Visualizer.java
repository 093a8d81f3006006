/*
 * Renders a series of periodic scalar density grids, read from text files, as PNG images, and can
 * also turn them into a network of atoms and bonds. main reads each numbered file into a grid and
 * writes a grayscale image of it. When bond or coordinate output is on, it turns thresholded local
 * maxima into Atom objects binned into spatial zones, grows bonds between them level by level,
 * traces rings of sizes other than six through the bond graph, and draws bonds, atoms, ring fills
 * and digits using fill and number. Both axes wrap, so every neighbor lookup, distance and pixel
 * index is taken modulo the box size.
 */
package honey;

import java.awt.Color;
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

public class Visualizer {
	
	/**
	 * Rescales x linearly so that min maps to 0 and max to 1, because x/(max-min) + min/(min-max)
	 * equals (x-min)/(max-min). For example, min 2, max 6 and x 4 give 1 - 0.5 = 0.5. main uses
	 * the result both as grayscale brightness and for the atom threshold test.
	 */
	public static double map(double x, double min, double max) {
		return (x / (max - min)) + (min / (min - max));
	}
	
	/**
	 * Sets the atom's active flag and appends it to growth level 0, whatever its earlier state
	 * was. Removing an atom that is not in inactive leaves that list unchanged.
	 */
	public static void activate(Atom a, ArrayList<ArrayList<Atom>> active, ArrayList<Atom> inactive) {
		a.set_active();
		active.get(0).add(a);
		inactive.remove(a);
	}
	
	/**
	 * The third list is whichever list the atom should leave; main passes the active level list
	 * the atom sits in, so a finished atom is no longer picked for growth.
	 */
	public static void finish(Atom a, ArrayList<Atom> complete, ArrayList<Atom> inactive) {
		a.set_complete();
		complete.add(a);
		inactive.remove(a);
	}
	
	/**
	 * Recursive 4-connected flood fill that recolors only white pixels, so bond lines, atom dots
	 * and pixels already filled stop it. x and y wrap modulo the image size, and y counts up from
	 * the bottom row, matching the row flip used everywhere else.
	 */
	public static void fill(int x, int y, int Lx, int Ly, int c, BufferedImage image) {
		if (image.getRGB(x, Ly - 1 - y) == Color.WHITE.getRGB()) {
			image.setRGB(x, Ly - 1 - y, c);
			fill((x + 1) % Lx, y, Lx, Ly, c, image);
			fill(x, (y + 1) % Ly, Lx, Ly, c, image);
			fill((x + Lx - 1) % Lx, y, Lx, Ly, c, image);
			fill(x, (y + Ly - 1) % Ly, Lx, Ly, c, image);
		}
	}
	
	/**
	 * Draws digit n as a glyph 3 pixels wide and 5 tall centered on (x, y), wrapping at the edges;
	 * only 4, 5, 7, 8 and 9 have glyphs, and any other n draws nothing.
	 */
	public static void number(int n, int x, int y, int Lx, int Ly, int c, BufferedImage image) {
		// Flipped once into image rows, so y - 2 is the glyph's top row and y + 2 its bottom row.
		y = Ly - 1 - y;
		switch (n) {
			case 4:
				image.setRGB((x - 1 + Lx) % Lx, (y - 2 + Ly) % Ly, c);
				image.setRGB((x - 1 + Lx) % Lx, (y - 1 + Ly) % Ly, c);
				image.setRGB((x - 1 + Lx) % Lx, (y + Ly) % Ly, c);
				image.setRGB(x, (y + Ly) % Ly, c);
				image.setRGB((x + 1) % Lx, (y - 2 + Ly) % Ly, c);
				image.setRGB((x + 1) % Lx, (y - 1 + Ly) % Ly, c);
				image.setRGB((x + 1) % Lx, y, c);
				image.setRGB((x + 1) % Lx, (y + 1) % Ly, c);
				image.setRGB((x + 1) % Lx, (y + 2) % Ly, c);
				break;
			case 5:
				image.setRGB((x - 1 + Lx) % Lx, (y - 2 + Ly) % Ly, c);
				image.setRGB(x, (y - 2 + Ly) % Ly, c);
				image.setRGB((x + 1) % Lx, (y - 2 + Ly) % Ly, c);
				image.setRGB((x - 1 + Lx) % Lx, (y - 1 + Ly) % Ly, c);
				image.setRGB((x - 1 + Lx) % Lx, y, c);
				image.setRGB(x, y, c);
				image.setRGB((x + 1) % Lx, y, c);
				image.setRGB((x + 1) % Lx, (y + 1) % Ly, c);
				image.setRGB((x - 1 + Lx) % Lx, (y + 2) % Ly, c);
				image.setRGB(x, (y + 2) % Ly, c);
				image.setRGB((x + 1) % Lx, (y + 2) % Ly, c);
				break;
			case 7:
				image.setRGB((x - 1 + Lx) % Lx, (y - 2 + Ly) % Ly, c);
				image.setRGB(x, (y - 2 + Ly) % Ly, c);
				image.setRGB((x + 1) % Lx, (y - 2 + Ly) % Ly, c);
				image.setRGB((x + 1) % Lx, (y - 1 + Ly) % Ly, c);
				image.setRGB(x, y, c);
				image.setRGB(x, (y + 1) % Ly, c);
				image.setRGB(x, (y + 2) % Ly, c);
				break;
			case 8:
				image.setRGB((x - 1 + Lx) % Lx, (y - 2 + Ly) % Ly, c);
				image.setRGB(x, (y - 2 + Ly) % Ly, c);
				image.setRGB((x + 1) % Lx, (y - 2 + Ly) % Ly, c);
				image.setRGB((x - 1 + Lx) % Lx, (y - 1 + Ly) % Ly, c);
				image.setRGB((x + 1) % Lx, (y - 1 + Ly) % Ly, c);
				image.setRGB((x - 1 + Lx) % Lx, y, c);
				image.setRGB(x, y, c);
				image.setRGB((x + 1) % Lx, y, c);
				image.setRGB((x - 1 + Lx) % Lx, (y + 1) % Ly, c);
				image.setRGB((x + 1) % Lx, (y + 1) % Ly, c);
				image.setRGB((x - 1 + Lx) % Lx, (y + 2) % Ly, c);
				image.setRGB(x, (y + 2) % Ly, c);
				image.setRGB((x + 1) % Lx, (y + 2) % Ly, c);
				break;
			case 9:
				image.setRGB((x - 1 + Lx) % Lx, (y - 2 + Ly) % Ly, c);
				image.setRGB(x, (y - 2 + Ly) % Ly, c);
				image.setRGB((x + 1) % Lx, (y - 2 + Ly) % Ly, c);
				image.setRGB((x - 1 + Lx) % Lx, (y - 1 + Ly) % Ly, c);
				image.setRGB((x + 1) % Lx, (y - 1 + Ly) % Ly, c);
				image.setRGB((x - 1 + Lx) % Lx, y, c);
				image.setRGB(x, y, c);
				image.setRGB((x + 1) % Lx, y, c);
				image.setRGB((x + 1) % Lx, (y + 1) % Ly, c);
				image.setRGB((x - 1 + Lx) % Lx, (y + 2) % Ly, c);
				image.setRGB(x, (y + 2) % Ly, c);
				break;
		}
	}
	
	public static void main(String[] args) throws IOException {
		// Per-case settings indexed by ca; the loop below runs only ca = 0.
		final int[] Lxs = new int[] {1024, 2048, 512, 5760, 1024, 1024, 1024, 1024, 1024, 1024, 1024};
		final int[] Lys = new int[] {1024, 1024, 256, 3840, 1024, 1024, 1024, 1024, 1024, 1024, 1024};
		final double[] dxs = new double[] {0.7, 0.7, 0.7, 0.7, 0.7, 0.7, 0.7, 0.7};
		final double[] dys = new double[] {0.7, 0.7, 0.7, 0.7, 0.7, 0.7, 0.7, 0.7};
		final String[] files = new String[] {"/Users/user/Dropbox/Duuni/apfc-color", "/Users/user/Desktop/stripes/test",
			"/Users/user/Dropbox/Duuni/user/melletra/test", "/Users/user/Desktop/pfc1",
			"/Users/user/Desktop/AC-5-5", "/Users/user/Desktop/poly/poly-1024-2-o",
			"/Users/user/Desktop/poly/poly-1024-3-o", "/Users/user/Desktop/poly/poly-1024-4-o",
			"/Users/user/Desktop/poly/poly-1024-5-o", "/Users/user/Desktop/poly/poly-1024-6-o",
			"/Users/user/Desktop/poly/poly-1024-7-o", "/Users/user/Desktop/poly/poly-1024-8-o"};
		// Output switches: field writes the grayscale PNG, bonds the network PNG, coords the atom
		// coordinate file, fill and nums decorate rings, and bi limits the ring search to some
		// zone columns.
		final boolean field = true;
		final boolean bonds = false;
		final boolean fill = true;
		final boolean coords = false;
		final boolean nums = false;
		final boolean bi = false;
		for (int ca = 0; ca < 1; ca++) {
			int Lx = Lxs[ca];
			int Ly = Lys[ca];
			double dx = dxs[ca];
			double dy = dys[ca];
			// threshold is the normalized density a maximum must exceed to become an atom; limit
			// is the bond acceptance error as a fraction of a, scaled at the later limit *= a.
			double threshold = 0.5;
			double limit = 0.75;
			//hard-coded
			double qx = 0.857042;
			double qy = 0.494813;
			final int nzones = 4;
			final int niter = 10;
			
			final int color_atoms = 0x000000;
			final int color_bonds = 0x999999;
			final int color_4 = 0xffff00;
			final int color_5 = 0xccffcc;
			final int color_7 = 0xccccff;
			final int color_8 = 0xffbbbb;
			final int color_9 = 0xffccff;
			final int color_x = 0xdddddd;
			
			// Periods in grid units: 2π / 0.857042 ≈ 7.33 and 2π / 0.494813 ≈ 12.70.
			final double ax = 2 * Math.PI / qx;
			final double ay = 2 * Math.PI / qy;
			
			final int Lx_2 = Lx / 2;
			final int Ly_2 = Ly / 2;
			// Zone side in pixels, at least one period: 7.33 / 0.7 ≈ 10.47 gives azx = 11, and
			// 12.70 / 0.7 ≈ 18.14 gives azy = 19.
			final int azx = (int)(ax / dx) + 1;
			final int azy = (int)(ay / dy) + 1;
			// Number of zones across. For Lx = 1024: 1024 / 11 = 93, and 1024 % 11 = 1, so nzx = 94.
			final int nzx = Lx % azx == 0 ? Lx / azx : Lx / azx + 1;
			// For Ly = 1024, 1024 / 19 = 53 remainder 17, so nzy = 54.
			final int nzy = Ly % azy == 0 ? Ly / azy : Ly / azy + 1;
			
			// Pixel size in output length units, with one period spanning 2.46: ux = 2.46 · 0.7 /
			// 7.33 ≈ 0.235 and uy = 2.46 · √3 · 0.7 / 12.70 ≈ 0.235. a ≈ 1.420 is the target bond
			// length, and Lxa and Lya are the periodic box in the same units, with their halves
			// used for minimum-image tests.
			double ux = 2.46 / ax * dx;
			double uy = 2.46 * Math.sqrt(3) / ay * dy;
			final double a = 2.46 / Math.sqrt(3);
			final double Lxa = Lx * ux;
			final double Lya = Ly * uy;
			final double Lxa_2 = Lxa * 0.5;
			final double Lya_2 = Lya * 0.5;
			// limit becomes 0.75 · 1.420 ≈ 1.065, the largest error accepted at the last growth
			// level.
			limit *= a;
			
			// Tries snapshot numbers 0, 1000, …, 100000; a missing file is reported and skipped.
			for (int o = 0; o <= 100000; o+=1000) {
				System.out.println(o);
				String source = files[ca] + "-" + o + ".rho";
				String dest_f = files[ca] + "-rho-" + o + ".png";
				String dest_b = files[ca] + "-" + o + "-b.png";
				String dest_coords = "/home/user/Documents/codes/test-" + o + ".xy";
				File f = new File(source);
				if (f.exists()) {
					BufferedReader reader = new BufferedReader(new FileReader(source));
					double[][] data = new double[Lx][Ly];
					double min = 1e100;
					double max = -1e100;
					// The file holds one value per line, with x varying fastest. readLine returns
					// null past the end, which makes parseDouble throw, so a file with fewer than
					// Lx · Ly lines ends the run.
					for (int j = 0; j < Ly; j++) {
						for (int i = 0; i < Lx; i++) {
							String temp = reader.readLine();
							double p = Double.parseDouble(temp);
							data[i][j] = p;
							if (p > max)
								max = p;
							if (p < min)
								min = p;
						}
					}
					reader.close();
					if (field) {
						BufferedImage image = new BufferedImage(Lx, Ly, BufferedImage.TYPE_INT_RGB);
						for (int i = 0; i < Lx; i++) {
							for (int j = 0; j < Ly; j++) {
								double p = data[i][j];
								// Saturation 0 gives a gray whose brightness is the normalized
								// density; the row is flipped so that j = 0 is the bottom of the
								// image.
								image.setRGB(i, Ly - j - 1, Color.HSBtoRGB(1f, 0f, (float)map(p, min, max)));
							}
						}
						ImageIO.write(image, "png", new File(dest_f));
					}
					if (bonds || coords) {
						ArrayList<Atom> inactive = new ArrayList<Atom>();
						ArrayList<ArrayList<Atom>> active = new ArrayList<ArrayList<Atom>>();
						// One list per growth level; an atom moves up one list each time its best
						// candidate at its current level is rejected.
						for (int i = 0; i < niter; i++) {
							active.add(new ArrayList<Atom>());
						}
						ArrayList<Atom> complete = new ArrayList<Atom>();
						// Zones bucket atoms by pixel position into azx by azy cells, so a bond
						// search only scans nearby cells instead of every atom.
						ArrayList<ArrayList<ArrayList<Atom>>> zones = new ArrayList<ArrayList<ArrayList<Atom>>>();
						for (int i = 0; i < nzx; i++) {
							zones.add(new ArrayList<ArrayList<Atom>>());
							for (int j = 0; j < nzy; j++) {
								zones.get(i).add(new ArrayList<Atom>());
							}
						}
						// Nonzero marks a pixel already accepted as an atom.
						int[][] atom_grid = new int[Lx][Ly];
						for (int i = 0; i < Lx; i++) {
							for (int j = 0; j < Ly; j++) {
								// The test is not strict: a pixel equal to its largest neighbor
								// still counts, so a flat plateau gives several candidates.
								boolean maximum = true;
								for (int k = -1; k < 2 && maximum; k++) {
									for (int l = -1; l < 2 && maximum; l++) {
										int x = (i + k + Lx) % Lx;
										int y = (j + l + Ly) % Ly;
										if (data[x][y] > data[i][j])
											maximum = false;
									}
								}
								if (maximum) {
									boolean fail = false;
									// Rejects a maximum that touches an already accepted one, so
									// no two accepted atoms sit on adjacent pixels.
									for (int k = -1; k < 2 && !fail; k++) {
										for (int l = -1; l < 2 && !fail; l++) {
											int x = (i + k + Lx) % Lx;
											int y = (j + l + Ly) % Ly;
											if (x == i && y == j)
												continue;
											if (atom_grid[x][y] != 0)
												fail = true;
										}
									}
									if (!fail) {
										if (map(data[i][j], min, max) > threshold) {
											atom_grid[i][j] = 1;
											// sub-pixel position of the maximum from a parabola through three samples
											double x0 = i - 1;
											double x1 = i;
											double x2 = i + 1;
											double x02 = x0 * x0;
											double x12 = x1 * x1;
											double x22 = x2 * x2;
											double p0 = data[(i - 1 + Lx) % Lx][j];
											double p1 = data[i][j];
											double p2 = data[(i + 1) % Lx][j];
											// The parabola through the three samples peaks at -B /
											// (2A). Example: i = 5 with samples 1, 3, 2 gives A =
											// 3 and B = -31, so x = 31/6 ≈ 5.167, which leans
											// toward the higher neighbor. Adding Lx before % keeps
											// a peak just left of column 0 inside [0, Lx).
											double A = x2 * (p1 - p0) + x1 * (p0 - p2) + x0 * (p2 - p1);
											double B = x22 * (p0 - p1) + x12 * (p2 - p0) + x02 * (p1 - p2);
											double x = (Lx - B / (2 * A)) % Lx;
											
											x0 = j - 1;
											x1 = j;
											x2 = j + 1;
											x02 = x0 * x0;
											x12 = x1 * x1;
											x22 = x2 * x2;
											p0 = data[i][(j - 1 + Ly) % Ly];
											p1 = data[i][j];
											p2 = data[i][(j + 1) % Ly];
											A = x2 * (p1 - p0) + x1 * (p0 - p2) + x0 * (p2 - p1);
											B = x22 * (p0 - p1) + x12 * (p2 - p0) + x02 * (p1 - p2);
											double y = (Ly - B / (2 * A)) % Ly;
											// Atoms store positions in length units, not pixels;
											// zone lookups later divide by ux and uy to get back
											// to pixels.
											Atom atom = new Atom(x * ux, y * uy, 0);
											inactive.add(atom);
											zones.get((int)x / azx).get((int)y / azy).add(atom);
										}
									}
								}
							}
						}
						// Growth starts from two seeds: the first atom in the zones a quarter and
						// three quarters of the way across, at half height. get(0) throws if
						// either zone holds no atom.
						Atom pinky = zones.get(nzx / 4).get(nzy / 2).get(0);
						activate(pinky, active, inactive);
						Atom brain = zones.get(nzx * 3 / 4).get(nzy / 2).get(0);
						activate(brain, active, inactive);
						// The loop drains levels in order. Whenever a new atom is activated, iter
						// is reset so work resumes at level 0, and it ends only after every level
						// list is empty. Atoms never reached stay inactive and are neither drawn
						// nor written.
						for (int iter = 0; iter < niter; iter++) {
							// The generator is unseeded, so which atom is picked, and therefore
							// the bonds made, can differ between runs.
							Random generator = new Random();
							boolean stop = false;
							while (!stop && active.get(iter).size() > 0) {
								Atom current = active.get(iter).get(generator.nextInt(active.get(iter).size()));
								double rx = current.x();
								double ry = current.y();
								Atom best = null;
								double best_err = 1e100;
								// The current atom's zone, found from its pixel position; the 5×5
								// block of zones around it wraps at the edges.
								int zx = (int)(rx / ux) / azx;
								int zy = (int)(ry / uy) / azy;
								for (int i = -2; i < 3; i++) {
									for (int j = -2; j < 3; j++) {
										int zi = (zx + i + nzx) % nzx;
										int zj = (zy + j + nzy) % nzy;
										ArrayList<Atom> zone = zones.get(zi).get(zj);
										for (int k = 0; k < zone.size(); k++) {
											Atom another = zone.get(k);
											if (another.complete())
												continue;
											// For an atom with no bonds yet, the score is simply
											// how far the candidate's distance is from a.
											if (current.neighbors() == 0) {
												double err = Math.abs(current.distance(another) - a);
												if (err < best_err) {
													best = another;
													best_err = err;
												}
											} else {
												// Minimum image: the candidate is shifted by a box
												// length when it lies more than half a box away, so
												// drs is the short periodic vector.
												double sx = another.x();
												if (rx - sx > Lxa_2)
													sx += Lxa;
												if (rx - sx < -Lxa_2)
													sx -= Lxa;
												double sy = another.y();
												if (ry - sy > Lya_2)
													sy += Lya;
												if (ry - sy < -Lya_2)
													sy -= Lya;
												double drsx = sx - rx;
												double drsy = sy - ry;
												double drs2 = drsx * drsx + drsy * drsy;
												double drs = Math.sqrt(drs2);
												double err = 0;
												int n = 0;
												for (int l = 0; l < current.neighbors(); l++) {
													Atom yet_another = current.neighbor(l);
													double tx = yet_another.x();
													if (rx - tx > Lxa_2)
														tx += Lxa;
													if (rx - tx < -Lxa_2)
														tx -= Lxa;
													double ty = yet_another.y();
													if (ry - ty > Lya_2)
														ty += Lya;
													if (ry - ty < -Lya_2)
														ty -= Lya;
													double dtrx = rx - tx;
													double dtry = ry - ty;
													double dtr = Math.sqrt(dtrx * dtrx + dtry * dtry);
													// angle is the turn between the incoming bond t→r
													// and the proposed bond r→s. By the law of cosines,
													// each term is the distance from s to the point at
													// distance a turned π/3 from straight ahead. For
													// example, drs = a with angle π/3 gives 0, while a
													// straight continuation with drs = a gives a.
													double angle = Math.acos((dtrx * drsx + dtry * drsy) / (drs * dtr));
													err += Math.sqrt(a * a + drs2 - 2 * a * drs * Math.cos((Math.PI / 3) - angle));
													n++;
												}
												for (int l = 0; l < another.neighbors(); l++) {
													Atom yet_another = another.neighbor(l);
													double tx = yet_another.x();
													if (sx - tx > Lxa_2)
														tx += Lxa;
													if (sx - tx < -Lxa_2)
														tx -= Lxa;
													double ty = yet_another.y();
													if (sy - ty > Lya_2)
														ty += Lya;
													if (sy - ty < -Lya_2)
														ty -= Lya;
													double dtsx = sx - tx;
													double dtsy = sy - ty;
													double dtr = Math.sqrt(dtsx * dtsx + dtsy * dtsy);
													// The same score is taken from the candidate's side
													// with the bond reversed, so the candidate's
													// existing bonds must fit too; err is the mean over
													// all bonds checked.
													double angle = Math.acos((dtsx * -drsx + dtsy * -drsy) / (drs * dtr));
													err += Math.sqrt(a * a + drs2 - 2 * a * drs * Math.cos((Math.PI / 3) - angle));
													n++;
												}
												err /= n;
												if (err < best_err) {
													best = another;
													best_err = err;
												}
											}
										}
									}
								}
								// The tolerance rises linearly with level, from about 0.107 at
								// level 0 to 1.065 at level 9, so the best-fitting bonds form
								// first and poorer ones only after atoms have been demoted.
								if (best_err < (limit / niter) * (iter + 1)) {
									current.bond(best);
									// With three bonds the atom is complete and leaves its level
									// list.
									if (current.neighbors() == 3)
										finish(current, complete, active.get(iter));
									if (!best.active()) {
										activate(best, active, inactive);
										// The newly reached atom enters level 0; iter = -1
										// together with stop makes the for loop's increment resume
										// at level 0.
										iter = -1;
										stop = true;
									} else {
										if (best.neighbors() == 3)
											finish(best, complete, active.get(best.level()));
									}
								} else {
									// At the last level, an atom with no acceptable candidate is
									// completed with whatever bonds it already has.
									if (iter == niter - 1) {
										finish(current, complete, active.get(iter));
									} else {
										active.get(iter).remove(current);
										// Otherwise the atom is demoted to the next level, where
										// the tolerance is larger.
										current.increment_level();
										active.get(iter + 1).add(current);
									}
								}
							}
						}
						ArrayList<Ring> rings = new ArrayList<Ring>();
						for (int i = 0; i < nzx; i++) {
							// With bi set, only zone columns near both edges and around the middle
							// are scanned: nzx = 94 and nzones = 4 keep columns 0–3, 43–50 and
							// 90–93.
							if (bi && (i >= nzones && (i < nzx / 2 - nzones || i >= nzx / 2 + nzones) && i < nzx - nzones))
								continue;
							for (int j = 0; j < nzy; j++) {
								ArrayList<Atom> zone = zones.get(i).get(j);
								for (int n = 0; n < zone.size(); n++) {
									Atom start = zone.get(n);
									for (int m = 0; m < start.neighbors(); m++) {
										// Each bond out of each atom starts one walk, so the same
										// ring is found from several starts; duplicates are
										// removed below.
										Ring ring = new Ring(Lxa, Lya);
										ring.add_atom(start);
										Atom current = start.neighbor(m);
										double theta_max;
										double a_x, a_y, b_x, b_y, al, bl, z, sign, angle, theta;
										Atom next;
										Atom previous = start;
										int l = 0;
										// walk around the ring, always taking the neighbor with the largest signed turn
										while (current != start && l < 12 && current != null) {
											next = null;
											// Minimum-image vector of the bond just walked, from
											// previous to current.
											a_x = current.x() - previous.x();
											if (a_x > Lxa_2)
												a_x -= Lxa;
											if (a_x < -Lxa_2)
												a_x += Lxa;
											a_y = current.y() - previous.y();
											if (a_y > Lya_2)
												a_y -= Lya;
											if (a_y < -Lya_2)
												a_y += Lya;
											theta_max = -Math.PI;
											for (int i1 = 0; i1 < current.neighbors(); i1++) {
												Atom neighbor = current.neighbor(i1);
												if (neighbor == previous)
													continue;
												b_x = neighbor.x() - current.x();
												if (b_x > Lxa_2)
													b_x -= Lxa;
												if (b_x < -Lxa_2)
													b_x += Lxa;
												b_y = neighbor.y() - current.y();
												if (b_y > Lya_2)
													b_y -= Lya;
												if (b_y < -Lya_2)
													b_y += Lya;
												al = Math.sqrt(a_x * a_x + a_y * a_y);
												bl = Math.sqrt(b_x * b_x + b_y * b_y);
												// z is the cross product: positive for a
												// counterclockwise turn with y pointing up, negative
												// for clockwise. Taking the largest signed angle
												// picks the most counterclockwise exit, so the walk
												// follows the face to the left of each bond.
												z = a_x * b_y - a_y * b_x;
												sign = z;
												if (z != 0)
													sign /= Math.abs(z);
												angle = Math.acos((a_x * b_x + a_y * b_y) / (al * bl));
												theta = sign * angle;
												if (theta > theta_max) {
													theta_max = theta;
													next = neighbor;
												}
											}
											ring.add_atom(current);
											previous = current;
											current = next;
											l++;
										}
										// A walk cut off by the 12-step cap or stopped at a dead
										// end, where next stays null, is discarded, as is any ring
										// of 10 or more atoms.
										if (ring.size() >= 10 || current == null)
											continue;
										// Six-membered rings are skipped, so only rings of other
										// sizes are stored and colored.
										if (ring.size() == 6)
											continue;
										// A ring counts as a duplicate when an existing ring has
										// the same size and contains every one of its atoms,
										// regardless of start point or direction.
										boolean replica = false;
										for (int k = 0; k < rings.size() && !replica; k++) {
											Ring another = rings.get(k);
											if (ring.size() != another.size())
												continue;
											boolean all_matched = true;
											for (int q = 0; q < ring.size() && all_matched; q++) {
												Atom first = ring.atom(q);
												boolean matched = false;
												for (int w = 0; w < ring.size() && !matched; w++) {
													Atom second = another.atom(w);
													if (first == second) {
														matched = true;
													}
												}
												if (!matched)
													all_matched = false;
											}
											if (all_matched) {
												replica = true;
											}
										}
										if (!replica) {
											rings.add(ring);
										}
									}
								}
							}
						}
						// A white background is needed because fill only recolors white pixels.
						BufferedImage image = new BufferedImage(Lx, Ly, BufferedImage.TYPE_INT_RGB);
						for (int i = 0; i < Lx; i++) {
							for (int j = 0; j < Ly; j++) {
								image.setRGB(i, j, 0xffffff);
							}
						}
						for (int i = 0; i < complete.size(); i++) {
							Atom first = complete.get(i);
							double x1 = first.x() / ux;
							double y1 = first.y() / uy;
							for (int j = 0; j < first.neighbors(); j++) {
								Atom second = first.neighbor(j);
								double x2 = second.x() / ux;
								if (x1 - x2 > Lx_2)
									x2 += Lx;
								if (x1 - x2 < -Lx_2)
									x2 -= Lx;
								double y2 = second.y() / uy;
								if (y1 - y2 > Ly_2)
									y2 += Ly;
								if (y1 - y2 < -Ly_2)
									y2 -= Ly;
								double u = x2 - x1;
								double v = y2 - y1;
								double r = Math.sqrt(u * u + v * v);
								// Draws the bond as dots every quarter pixel from first toward the
								// minimum-image position of second, wrapping each dot and flipping
								// its row.
								for (double k = 0; k < r; k += 0.25) {
									int x = ((int)Math.rint(x1 + k * u / r) + Lx) % Lx;
									int y = ((int)Math.rint(y1 + k * v / r) + Ly) % Ly;
									image.setRGB(x, Ly - y - 1, color_bonds);
								}
							}
						}
						for (int i = 0; i < complete.size(); i++) {
							Atom first = complete.get(i);
							// Each atom is drawn as a 5-pixel plus; rint can give Lx, which % maps
							// to 0.
							int x = (int)Math.rint(first.x() / ux) % Lx;
							int y = (int)Math.rint(first.y() / uy) % Ly;
							image.setRGB(x, Ly - y - 1, color_atoms);
							image.setRGB((x + 1) % Lx, Ly - y - 1, color_atoms);
							image.setRGB(x, (Ly - y - 2 + Ly) % Ly, color_atoms);
							image.setRGB((x - 1 + Lx) % Lx, Ly - y - 1, color_atoms);
							image.setRGB(x, (Ly - y) % Ly, color_atoms);
						}
						// Filling runs after bonds and atoms are drawn so that they bound each
						// flood. Each ring is seeded at the pixel under its x() and y() and
						// colored by size, with color_x for sizes not listed.
						if (fill) {
							for (int i = 0; i < rings.size(); i++) {
								Ring ring = rings.get(i);
								int c = color_x;
								switch (ring.size()) {
									case 4:
										c = color_4;
										break;
									case 5:
										c = color_5;
										break;
									case 7:
										c = color_7;
										break;
									case 8:
										c = color_8;
										break;
									case 9:
										c = color_9;
										break;
								}
								fill(((int)(ring.x() / ux) + Lx) % Lx, (int)(ring.y() / uy), Lx, Ly, c, image);
							}
						}
						if (nums) {
							for (int i = 0; i < rings.size(); i++) {
								Ring ring = rings.get(i);
								// Digits are drawn in black after filling, so they sit on top of
								// the ring color.
								int c = 0;
								number(ring.size(), ((int)(ring.x() / ux) + Lx) % Lx, (int)(ring.y() / uy), Lx, Ly, c, image);
							}
						}
						// The network image is built whenever bonds or coords is set, but saved
						// only when bonds is set.
						if (bonds)
							ImageIO.write(image, "png", new File(dest_b));
						if (coords) {
							File file = new File(dest_coords);
							// Overwrites the file with one "x y" line per completed atom, in
							// length units rather than pixels.
							Writer output = new BufferedWriter(new FileWriter(file, false));
							String out = "";
							for (int i = 0; i < complete.size(); i++) {
								Atom atom = complete.get(i);
								out = atom.x() + " " + atom.y() + "\n";
								output.write(out);
							}
							output.close();
						}
					}
				} else {
					System.out.println("File " + source + " not found!");
				}
			}
		}
	}
}
