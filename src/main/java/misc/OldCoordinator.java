/*
 * Finds atom positions in a periodic intensity map of Lx by Ly values and writes them to two text
 * files, plus an optional PNG image for debugging. First it finds the local minima and merges
 * adjacent ones into one. It refines each minimum to sub-pixel precision and links minima that lie
 * close together. It then writes the centroid of each accepted triangle of linked minima as an
 * atom, links those atoms and fills gaps where atoms have only two links. Finally it reports
 * minima whose count of nearby atoms is not 6. Each stage uses a wrapped grid of zones so that
 * neighbour searches only scan the 3x3 block of zones around a point, and every difference in
 * coordinates is unwrapped across the periodic edges before use.
 */
package misc;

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

import javax.imageio.ImageIO;

public class OldCoordinator {
	
	/**
	 * Equals (x - min)/(max - min), so min maps to 0 and max to 1; with max replaced by 2*max the
	 * result covers only part of the range.
	 */
	static public double map (double x, double min, double max) {
		return x / (max - min) + min / (min - max);
	}
	
	
	
	/**
	 * Flood fill over the 8 wrapped neighbours that collects the whole connected cluster of grid
	 * minima reachable from (i, j) into replicas. The contains check stops the fill from
	 * revisiting cells, and it only recurses into non-null cells.
	 */
	static public void replicas (int i, int j, int Lx, int Ly, ArrayList<Atom> replicas, Atom[][] minima_grid) {
		if (replicas.contains(minima_grid[j][i])) return;
		replicas.add(minima_grid[j][i]);
		
		for (int v = -1; v < 2; v++) {
			int y = (j + v + Ly) % Ly;
			for (int u = -1; u < 2; u++) {
				int x = (i + u + Lx) % Lx;
				if (x != i || y != j) if (minima_grid[y][x] != null) replicas(x, y, Lx, Ly, replicas, minima_grid);
			}
		}
	}
	
	
	
	static public void main (String[] args) throws IOException {
		// This is the midpoint between 2.46 and 2.46*sqrt(3), about 3.36, so nearest neighbours
		// are linked and the next shell is not.
		double threshold = 0.5*(2.46 + 2.46*Math.sqrt(3));		// 2.46 is the optimal distance between atoms. For the Grid coarseness to work, the threshold must be set high enough.
		String output3 = null;
		
		// Eight arguments are required, and a ninth, non-empty argument turns on the debug image.
		if (args.length < 8 || args.length > 9) {
			System.out.println("Wrong syntax! Use (String, String, String, int, int, double, double, double) or (String, String, String, int, int, double, double, double, String)!");
			return;
		}
		
		String input = args[0];												// Name of input file, one value per line
		String output1 = args[1];											// Name of output file #1 (coordinates)
		String output2 = args[2];											// Name of output file #2 (hillock coordinates)
		
		int Lx = Integer.parseInt(args[3]);									// Width of input image
		int Ly = Integer.parseInt(args[4]);									// Height of input image
		double dx = Double.parseDouble(args[5]);							// Pixel dx
		double dy = Double.parseDouble(args[6]);							// Pixel dy
		double l0 = Double.parseDouble(args[7]);							// Lattice Constant
		// Converts pixels to scaled units in which the lattice constant measures 2.46; for
		// example, dx = 0.1 with l0 = 2.46 gives ux = 0.1.
		double ux = dx*2.46/l0;												// Pixel size for zone usage
		double uy = dy*2.46/l0;												// Pixel size for zone usage

		
		// Check if the input file, as given by the first parameter, actually exists.
		File f = new File(input);
		if (!f.exists()) {
			System.out.println("File " + input + " not found!");
			return;
		}
		boolean debug = false;	// debug mode
		
		
		// Add debug output file and debug mode
		if (args.length == 9 && !args[8].isEmpty()) {
			debug = true;
			output3 = args[8];												// Debug mode output image
		}
		BufferedReader reader;												// Reader
		reader = new BufferedReader(new FileReader(input));
		double[][] data = new double[Ly][Lx];								// Array containing all intensities
		double min = 1e100;
		double max = -1e100;
		// Values are read row by row, with i varying fastest, so the file must hold at least Lx*Ly
		// parseable lines.
		for (int j = 0; j < Ly; j++) for (int i = 0; i < Lx; i++) {
			String temp = reader.readLine();
			double d = Double.parseDouble(temp);
			data[j][i] = d;
			if (d > max) max = d;
			if (d < min) min = d;
		}
		reader.close();
		
		
		BufferedImage image = null;
		if (debug) {
			image = new BufferedImage(Lx, Ly, BufferedImage.TYPE_INT_RGB);
			// Grey level is the normalised intensity; rows are flipped so that j = 0 is drawn at
			// the bottom of the image.
			for (int j = 0; j < Ly; j++) for (int i = 0; i < Lx; i++) image.setRGB(i, Ly - j - 1, Color.HSBtoRGB(1f, 0f, (float) map(data[j][i], min, max)));
		}
		
		
		ArrayList<Atom> minima = new ArrayList<Atom>();
		Atom[][] minima_grid = new Atom[Ly][Lx];
		boolean minimum;													// Localized minimum
		// A pixel counts as a minimum when none of its 3x3 wrapped neighbours is strictly lower,
		// so a flat plateau yields several adjacent minima that the next stage merges.
		for (int j = 0; j < Ly; j++) for (int i = 0; i < Lx; i++) {
			minimum = true;
			for (int v = -1; v < 2 && minimum; v++) {
				int y = (j + v + Ly) % Ly;
				for (int u = -1; u < 2 && minimum; u++) {
					int x = (i + u + Lx) % Lx;
					if (data[y][x] < data[j][i]) minimum = false;
				}
			}
			
			if (minimum) {
				Atom fresh = new Atom(i, j, Lx, Ly);
				minima.add(fresh);
				minima_grid[j][i] = fresh;
			}
		}
		
		
		// Merge clusters of adjacent minima into a single minimum at their center
		for (int n = 0; n < minima.size(); n++) {
			Atom nth = minima.get(n);
			int i = (int) Math.rint(nth.x());
			int j = (int) Math.rint(nth.y());
			ArrayList<Atom> replicas = new ArrayList<Atom>(); 
			replicas(i, j, Lx, Ly, replicas, minima_grid);
			// Only clusters of two or more minima are merged; they are averaged after unwrapping
			// each member relative to nth, so that Lx = 100 with x at 0 and 99 gives a mean of
			// -0.5, which wraps back to cell 0.
			if (replicas.size() > 1) {
				double xc = 0, yc = 0; 
				for (int m = 0; m < replicas.size(); m++) {
					Atom mth = replicas.get(m);
					double x = mth.x();
					double y = mth.y();
					if (x - nth.x() > 0.5*Lx) x -= Lx;
					else if (x - nth.x() < -0.5*Lx) x += Lx;
					if (y - nth.y() > 0.5*Ly) y -= Ly;
					else if (y - nth.y() < -0.5*Ly) y += Ly;
					xc += x;
					yc += y;
				}
				xc /= replicas.size();
				yc /= replicas.size();
				// If the rounded centroid already holds a minimum, that minimum survives; for
				// example, (3,5) and (4,5) average to 3.5, rint gives 4, and (4,5) is kept.
				i = (((int) Math.rint(xc)) + Lx) % Lx;
				j = (((int) Math.rint(yc)) + Ly) % Ly;
				Atom survivor = minima_grid[j][i];
				if (survivor == null) {
					survivor = new Atom((xc + Lx)%Lx, (yc + Ly)%Ly, Lx, Ly);
					// A new survivor keeps its fractional centroid and is inserted at index n, in
					// front of the cluster members that are about to be removed.
					minima.add(n, survivor);
					minima_grid[j][i] = survivor;
				}
				// Removes every other member from both the list and the grid; members still have
				// integer coordinates here, so the casts address their own cells.
				for (int m = 0; m < replicas.size(); m++) if (replicas.get(m) != survivor) {
					minima.remove(replicas.get(m));
					minima_grid[(int) replicas.get(m).y()][(int) replicas.get(m).x()] = null;
				}
			}
		}
		
		
		// Zones of size 2.46 * sqrt(3) in scaled units, so that neighbors within the threshold lie in adjacent zones.
		double dzx = 2.46*Math.sqrt(3)*l0/2.46/dx;
		// Zones are sqrt(3)*l0/dx pixels wide, which is 2.46*sqrt(3) in scaled units; Zx is
		// floored and dzx widened to Lx/Zx, so the zones tile the image exactly and are never
		// smaller than requested. The image must span at least one zone in each direction.
		int Zx = (int) (Lx/dzx);
		dzx = ((double) Lx)/Zx;
		double dzy = 2.46*Math.sqrt(3)*l0/2.46/dy;
		int Zy = (int) (Ly/dzy);
		dzy = ((double) Ly)/Zy;
		ArrayList<ArrayList<ArrayList<Atom>>> zones = new ArrayList<ArrayList<ArrayList<Atom>>>();
		for (int j = 0; j < Zy; j++) {
			zones.add(new ArrayList<ArrayList<Atom>>());
			for (int i = 0; i < Zx; i++) zones.get(j).add(new ArrayList<Atom>());
		}
		
		
		// Refines each minimum by fitting a parabola through its value and the values of its two
		// wrapped neighbours, separately along x and along y.
		for (int n = 0; n < minima.size(); n++) {
			int i = (int) minima.get(n).x();
			int j = (int) minima.get(n).y();
			
			double x0 = i-1;
			double x1 = i;
			double x2 = i+1;
			double x02 = x0*x0;
			double x12 = x1*x1;
			double x22 = x2*x2;
			
			double p0 = data[j][(i-1 + Lx)%Lx];
			double p1 = data[j][i];
			double p2 = data[j][(i+1)%Lx];
			
			// A and B are the quadratic and linear coefficients times a shared denominator, so
			// -B/(2A) is the vertex; p0=3, p1=1, p2=2 at i=10 give A=-3, B=61 and x of about
			// 10.17, which moves towards the lower side.
			double A = x2*(p1-p0) + x1*(p0-p2) + x0*(p2-p1);
			double B = x22*(p0-p1) + x12*(p2-p0) + x02*(p1-p2);
			
			double x = (-B/(2*A) + Lx)%Lx;
			// A near zero means the three values lie on a line, so the integer position is kept
			// instead of the infinite or NaN vertex.
			if (Math.abs(A) < 1e-14) x = i;
			
			x0 = j-1;
			x1 = j;
			x2 = j+1;
			x02 = x0*x0;
			x12 = x1*x1;
			x22 = x2*x2;
			
			p0 = data[(j-1+Ly)%Ly][i];
			p1 = data[j][i];
			p2 = data[(j+1)%Ly][i];
			
			A = x2*(p1-p0) + x1*(p0-p2) + x0*(p2-p1);
			B = x22*(p0-p1) + x12*(p2-p0) + x02*(p1-p2);

			double y = (-B/(2*A) + Ly)%Ly;
			if (Math.abs(A) < 1e-14) y = j;
			
			minima.get(n).update(x, y);
			
			// Minima are binned by their refined position; since x is below Lx, the zone index
			// stays below Zx.
			zones.get((int) (y/dzy)).get((int) (x/dzx)).add(minima.get(n));
		}
		
		
		// If two minima are sufficiently close to each other, they will be assumed to have an edge, which means one is added to the other's neighbors list and vice versa.
		for (int n = 0; n < minima.size(); n++) {
			Atom nth = minima.get(n);
			for (int v = -1; v < 2; v++) {
				int j = ((int) (nth.y()/dzy) + v + Zy)%Zy;
				for (int u = -1; u < 2; u++) {
					int i = ((int) (nth.x()/dzx) + u + Zx)%Zx;
					ArrayList<Atom> zone = zones.get(j).get(i);
					for (int m = 0; m < zone.size(); m++) {
						Atom mth = zone.get(m);
						// The is_neighbor check keeps each pair from being linked twice, including
						// when fewer than three zones per axis make the 3x3 block visit the same
						// zone more than once.
						if (nth != mth && nth.distance(mth, ux, uy) < threshold && !nth.is_neighbor(mth)) {
							nth.add(mth);
							mth.add(nth);
						}
					}
				}
			}
		}
		
		
		ArrayList<Atom> atoms = new ArrayList<Atom>();
		Triad prev = null;
		// The zones are emptied so that they hold only the atoms built next; the hole repair and
		// the hillock search below look up those atoms, not minima.
		for (int j = 0; j < Zy; j++) for (int i = 0; i < Zx; i++) zones.get(j).set(i, new ArrayList<Atom>());
		{
			File file = new File(output1);
			Writer writer = new BufferedWriter(new FileWriter(file, false));
			
			
			String out = "";
			
			
			// Each linked pair nth, mth and their common neighbour form a candidate triangle, and
			// its three edges are checked in turn against triads already returned by common_triad.
			for (int n = 0; n < minima.size(); n++) {
				Atom nth = minima.get(n);
				if (nth.done()) continue;
				for (int m = 0; m < nth.neighbors(); m++) {
					Atom mth = nth.neighbor(m);
					if (mth.done()) continue;
					Atom common = nth.common(mth);
					if (common == null) continue;
					if (common.done()) continue;
					boolean fail = false;
					
					Atom m1, m2, m3, m4;
					double x1, y1, x2, y2, x3, y3, x4, y4;
					double dx12, dy12, dx13, dy13, dx14, dy14;
					double z1, z2;
					ArrayList<Triad> list;
					
					
					m1 = nth;
					m2 = mth;
					m3 = common;
					list = m1.common_triad(m2);
					// An edge that already belongs to more than one triad cannot take another;
					// with exactly one, its third vertex m4 is compared against m3.
					if (list.size() > 1) fail = true;
					else if (list.size() == 1) prev = list.get(0);
					else prev = null;
					if (!fail && prev != null) {
						m4 = prev.not(m1, m2);
						x1 = m1.x();
						y1 = m1.y();
						x2 = m2.x();
						y2 = m2.y();
						x3 = m3.x();
						y3 = m3.y();
						x4 = m4.x();
						y4 = m4.y();
						
						dx12 = x2 - x1;
						if (dx12 > 0.5*Lx) dx12 -= Lx;
						else if (dx12 < -0.5*Lx) dx12 += Lx;
						dy12 = y2 - y1;
						if (dy12 > 0.5*Ly) dy12 -= Ly;
						else if (dy12 < -0.5*Ly) dy12 += Ly;
						
						dx13 = x3 - x1;
						if (dx13 > 0.5*Lx) dx13 -= Lx;
						else if (dx13 < -0.5*Lx) dx13 += Lx;
						dy13 = y3 - y1;
						if (dy13 > 0.5*Ly) dy13 -= Ly;
						else if (dy13 < -0.5*Ly) dy13 += Ly;
						
						dx14 = x4 - x1;
						if (dx14 > 0.5*Lx) dx14 -= Lx;
						else if (dx14 < -0.5*Lx) dx14 += Lx;
						dy14 = y4 - y1;
						if (dy14 > 0.5*Ly) dy14 -= Ly;
						else if (dy14 < -0.5*Ly) dy14 += Ly;
						
						// z1 and z2 are cross products of m1m3 and m1m4 with m1m2. Equal signs put
						// both on the same side of the edge, so the triangles overlap; m1=(0,0),
						// m2=(1,0), m3=(0.5,1) and m4=(0.5,-1) give -1 and 1, which passes. When
						// the recorded triad is this same triangle, m4 equals m3, so z1*z2 = z1² >
						// 0 and the candidate is rejected.
						z1 = dx13*dy12 - dx12*dy13;
						z2 = dx14*dy12 - dx12*dy14;
						if (z1*z2 > 0) fail = true;
					}
					
					// The same test is applied to the edge nth-common, with mth as the opposite
					// vertex.
					m1 = nth;
					m2 = common;
					m3 = mth;
					list = m1.common_triad(m2);
					if (list.size() > 1) fail = true;
					else if (list.size() == 1) prev = list.get(0);
					else prev = null;
					if (!fail && prev != null) {
						m4 = prev.not(m1, m2);
						x1 = m1.x();
						y1 = m1.y();
						x2 = m2.x();
						y2 = m2.y();
						x3 = m3.x();
						y3 = m3.y();
						x4 = m4.x();
						y4 = m4.y();
						
						dx12 = x2 - x1;
						if (dx12 > 0.5*Lx) dx12 -= Lx;
						else if (dx12 < -0.5*Lx) dx12 += Lx;
						dy12 = y2 - y1;
						if (dy12 > 0.5*Ly) dy12 -= Ly;
						else if (dy12 < -0.5*Ly) dy12 += Ly;
						
						dx13 = x3 - x1;
						if (dx13 > 0.5*Lx) dx13 -= Lx;
						else if (dx13 < -0.5*Lx) dx13 += Lx;
						dy13 = y3 - y1;
						if (dy13 > 0.5*Ly) dy13 -= Ly;
						else if (dy13 < -0.5*Ly) dy13 += Ly;
						
						dx14 = x4 - x1;
						if (dx14 > 0.5*Lx) dx14 -= Lx;
						else if (dx14 < -0.5*Lx) dx14 += Lx;
						dy14 = y4 - y1;
						if (dy14 > 0.5*Ly) dy14 -= Ly;
						else if (dy14 < -0.5*Ly) dy14 += Ly;
						
						z1 = dx13*dy12 - dx12*dy13;
						z2 = dx14*dy12 - dx12*dy14;
						if (z1*z2 > 0) fail = true;
					}
					
					// The same test is applied to the edge mth-common, with nth as the opposite
					// vertex.
					m1 = mth;
					m2 = common;
					m3 = nth;
					list = m1.common_triad(m2);
					if (list.size() > 1) fail = true;
					else if (list.size() == 1) prev = list.get(0);
					else prev = null;
					if (!fail && prev != null) {
						m4 = prev.not(m1, m2);
						x1 = m1.x();
						y1 = m1.y();
						x2 = m2.x();
						y2 = m2.y();
						x3 = m3.x();
						y3 = m3.y();
						x4 = m4.x();
						y4 = m4.y();
						
						dx12 = x2 - x1;
						if (dx12 > 0.5*Lx) dx12 -= Lx;
						else if (dx12 < -0.5*Lx) dx12 += Lx;
						dy12 = y2 - y1;
						if (dy12 > 0.5*Ly) dy12 -= Ly;
						else if (dy12 < -0.5*Ly) dy12 += Ly;
						
						dx13 = x3 - x1;
						if (dx13 > 0.5*Lx) dx13 -= Lx;
						else if (dx13 < -0.5*Lx) dx13 += Lx;
						dy13 = y3 - y1;
						if (dy13 > 0.5*Ly) dy13 -= Ly;
						else if (dy13 < -0.5*Ly) dy13 += Ly;
						
						dx14 = x4 - x1;
						if (dx14 > 0.5*Lx) dx14 -= Lx;
						else if (dx14 < -0.5*Lx) dx14 += Lx;
						dy14 = y4 - y1;
						if (dy14 > 0.5*Ly) dy14 -= Ly;
						else if (dy14 < -0.5*Ly) dy14 += Ly;
						
						z1 = dx13*dy12 - dx12*dy13;
						z2 = dx14*dy12 - dx12*dy14;
						if (z1*z2 > 0) fail = true;
					}
					
					if (!(fail)) {
						Triad triangle = new Triad(nth, mth, common);
						x1 = nth.x();
						x2 = mth.x();
						if (x2-x1 < -0.5*Lx) x2 += Lx;
						else if (x2-x1 > 0.5*Lx) x2 -= Lx;
						x3 = common.x();
						if (x3-x1 < -0.5*Lx) x3 += Lx;
						else if (x3-x1 > 0.5*Lx) x3 -= Lx;
						
						// The centroid is taken after unwrapping the other two vertices relative
						// to nth, then wrapped back into [0, Lx).
						double x = (x1 + x2 + x3)/3;
						x = (x + Lx)%Lx;
						y1 = nth.y();
						y2 = mth.y();
						if (y2-y1 < -0.5*Ly) y2 += Ly;
						else if (y2-y1 > 0.5*Ly) y2 -= Ly;
						y3 = common.y();
						if (y3-y1 < -0.5*Ly) y3 += Ly;
						else if (y3-y1 > 0.5*Ly) y3 -= Ly;
						
						double y = (y1 + y2 + y3)/3;
						y = (y + Ly)%Ly;
						
						if (debug) image.setRGB(((int) Math.rint(x) + Lx)%Lx, Ly - (((int) Math.rint(y) + Ly)%Ly) - 1, 0x0000ff);
						{
							// Written coordinates are scaled by ux and uy to three decimals; the
							// same format is used for every atom written below.
							String sx = String.format("%.3f", x*ux);
							String sy = String.format("%.3f", y*uy);
							out = sx + " " + sy + "\n";
							writer.write(out);
						}
						
						Atom atom = new Atom(x, y, Lx, Ly);
						atoms.add(atom);
						zones.get((((int) (y/dzy)) + Zy)%Zy).get((((int) (x/dzx)) + Zx)%Zx).add(atom);
					}
				}
			}
			
			// The threshold becomes the midpoint between 2.46/sqrt(3), about 1.42, and 2.46, about
			// 1.94, which separates the first and second neighbour shells of the triangle centres.
			threshold /= Math.sqrt(3);
			
			for (int n = 0; n < atoms.size(); n++) {
				Atom nth = atoms.get(n);
				for (int v = -1; v < 2; v++) {
					int j = ((int) (nth.y()/dzy) + v + Zy)%Zy;
					for (int u = -1; u < 2; u++) {
						int i = ((int) (nth.x()/dzx) + u + Zx)%Zx;
						ArrayList<Atom> zone = zones.get(j).get(i);
						for (int m = 0; m < zone.size(); m++) {
							Atom mth = zone.get(m);
							if (nth != mth && nth.distance(mth, ux, uy) < threshold && !nth.is_neighbor(mth)) {
								nth.add(mth);
								mth.add(nth);
							}
						}
					}
				}
			}
			
			
			ArrayList<Atom> hole = new ArrayList<Atom>(4);
			for (int n = 0; n < atoms.size(); n++) {
				Atom a = atoms.get(n);
				
				// An atom with exactly two links starts a repair; atoms appended during repair are
				// reached later by this same loop, because atoms.size() grows.
				if (a.neighbors() == 2) {
					hole.clear();
					hole.add(a);
					boolean fail = false;
					for (int v = -1; !fail && v < 2; v++) {
						int j = ((int) (a.y()/dzy) + v + Zy)%Zy;
						for (int u = -1; !fail && u < 2; u++) {
							int i = ((int) (a.x()/dzx) + u + Zx)%Zx;
							ArrayList<Atom> zone = zones.get(j).get(i);
							for (int m = 0; m < zone.size(); m++) {
								Atom b = zone.get(m);
								// A repair is abandoned if any atom in the 3x3 zone block has
								// fewer than 2 or more than 3 links.
								if (b.neighbors() < 2 || b.neighbors() > 3) {
									fail = true;
									break;
								}
								if (b == a) continue;
								// The hole gathers a and every other atom with two links lying
								// within 2*2.46 of a.
								if (b.neighbors() == 2 && a.distance(b, ux, uy) < 2*2.46) hole.add(b);
							}
						}
					}
					
					if (!fail && hole.size() == 5) {
						Atom a1, a2, a3, a4, a5, a6;
						boolean missing = true;
						// With five such atoms, look for two of them, a1 and a2, joined by the
						// path a1-a3-a5-a4-a2, and add a single atom a6 between them.
						for (int i1 = 0; missing && i1 < 4; i1++) {
							a1 = hole.get(i1);
							for (int i2 = i1 + 1; missing && i2 < 5; i2++) {
								a2 = hole.get(i2);
								for (int i3 = 0; missing && i3 < a1.neighbors(); i3++) {
									a3 = a1.neighbor(i3);
									for (int i4 = 0; missing && i4 < a2.neighbors(); i4++) {
										a4 = a2.neighbor(i4);
										for (int i5 = 0; missing && i5 < a3.neighbors(); i5++) {
											a5 = a3.neighbor(i5);
											if (a5 == a1) continue;
											if (a4.is_neighbor(a5)) {
												double x1 = a1.x();
												double y1 = a1.y();
												double x2 = a2.x();
												double y2 = a2.y();
												double x5 = a5.x();
												double y5 = a5.y();
												// Unwrapped relative to a1, like the triangle centres.
												if (x2-x1 < -0.5*Lx) x2 += Lx;
												else if (x2-x1 > 0.5*Lx) x2 -= Lx;
												if (y2-y1 < -0.5*Ly) y2 += Ly;
												else if (y2-y1 > 0.5*Ly) y2 -= Ly;
												if (x5-x1 < -0.5*Lx) x5 += Lx;
												else if (x5-x1 > 0.5*Lx) x5 -= Lx;
												if (y5-y1 < -0.5*Ly) y5 += Ly;
												else if (y5-y1 > 0.5*Ly) y5 -= Ly;
												
												// This simplifies to a6 = m + (m - a5)/3, where m is
												// the midpoint of a1 and a2; a5=(0,0), a1=(-1,3) and
												// a2=(1,3) give a6=(0,4).
												double x6 = x1 + 0.5*(x5 - x1 + (x2 - x5)) + 1./6*(x1 - x5 + (x2 - x5));
												double y6 = y1 + 0.5*(y5 - y1 + (y2 - y5)) + 1./6*(y1 - y5 + (y2 - y5));
												x6 = (x6 + Lx)%Lx;
												y6 = (y6 + Ly)%Ly;
												a6 = new Atom(x6, y6, Lx, Ly);
												
												if (debug) image.setRGB(((int) Math.rint(x6) + Lx)%Lx, Ly - (((int) Math.rint(y6) + Ly)%Ly) - 1, 0xff0000);
												atoms.add(a6);
												zones.get(((int) (y6/dzy) + Zy)%Zy).get(((int) (x6/dzx) + Zx)%Zx).add(a6);
												a6.add(a1);
												a6.add(a2);
												a1.add(a6);
												a2.add(a6);
												
												{
													String sx = String.format("%.3f", x6*ux);
													String sy = String.format("%.3f", y6*uy);
													out = sx + " " + sy + "\n";
													writer.write(out);
												}
												hole.add(a6);
												// Swapping a1 and a2 for a6 leaves four atoms, so a
												// successful fill falls straight through into the
												// four-atom case below.
												hole.remove(a1);
												hole.remove(a2);
												missing = false;
											}
										}
									}
								}
							}
						}
					}
					
					
					if (!fail && hole.size() == 4) {
						int i1 = 0, i2 = 1;
						// Picks the closest pair as a1, a2; the comparison is strict, so ties keep
						// the earlier pair, starting from 0 and 1.
						for (int i = 0; i < 3; i++) for (int j = i+1; j < 4; j++) if (hole.get(i).distance(hole.get(j), ux, uy) < hole.get(i1).distance(hole.get(i2), ux, uy)) {
							i1 = i;
							i2 = j;
						}
						
						// Pick the two remaining indices
						int i3 = 0, i4 = 0;
						// Each loop stops at the lowest index not yet used, so i1, i2, i3 and i4
						// cover 0 to 3 once each.
						for (i3 = 0; i3 == i1 || i3 == i2; i3++) {}
						for (i4 = 0; i4 == i1 || i4 == i2 || i4 == i3; i4++) {}
						
						Atom a1, a2, a3, a4, a5, a6;
						a1 = hole.get(i1);
						a2 = hole.get(i2);
						a3 = hole.get(i3);
						a4 = hole.get(i4);
						
						// a2, a3 and a4 are unwrapped relative to a1, and the new atoms wrapped back.
						double[] x = {a1.x(), a2.x(), a3.x(), a4.x()};
						double[] y = {a1.y(), a2.y(), a3.y(), a4.y()};
						for (int i = 1; i < 4; i++) {
							if (x[i]-x[0] < -0.5*Lx) x[i] += Lx;
							else if (x[i]-x[0] > 0.5*Lx) x[i] -= Lx;
							if (y[i]-y[0] < -0.5*Ly) y[i] += Ly;
							else if (y[i]-y[0] > 0.5*Ly) y[i] -= Ly;
						}
						double x12 = 0.5*(x[0] + x[1]);
						double y12 = 0.5*(y[0] + y[1]);
						double x34 = 0.5*(x[2] + x[3]);
						double y34 = 0.5*(y[2] + y[3]);
						
						// a5 and a6 sit at one quarter and three quarters of the way from the
						// midpoint of a1 and a2 to the midpoint of a3 and a4; midpoints at (0,0)
						// and (4,0) give (1,0) and (3,0).
						double x5 = (x12 + 0.25*(x34 - x12) + Lx)%Lx;
						double y5 = (y12 + 0.25*(y34 - y12) + Ly)%Ly;
						
						double x6 = (x12 + 0.75*(x34 - x12) + Lx)%Lx;
						double y6 = (y12 + 0.75*(y34 - y12) + Ly)%Ly;
						
						
						a5 = new Atom(x5, y5, Lx, Ly);
						a6 = new Atom(x6, y6, Lx, Ly);
						
						if (debug) {
							image.setRGB(((int) Math.rint(x5) + Lx)%Lx, Ly - (((int) Math.rint(y5) + Ly)%Ly) - 1, 0xff0000);
							image.setRGB(((int) Math.rint(x6) + Lx)%Lx, Ly - (((int) Math.rint(y6) + Ly)%Ly) - 1, 0xff0000);
						}
						atoms.add(a5);
						atoms.add(a6);
						zones.get(((int) (y5/dzy) + Zy)%Zy).get(((int) (x5/dzx) + Zx)%Zx).add(a5);
						zones.get(((int) (y6/dzy) + Zy)%Zy).get(((int) (x6/dzx) + Zx)%Zx).add(a6);
						// a5 is linked to a6, a1 and a2, and a6 to a5, a3 and a4, so every atom
						// involved ends with three links.
						a5.add(a6);
						a5.add(a1);
						a5.add(a2);
						a6.add(a5);
						a6.add(a3);
						a6.add(a4);
						a1.add(a5);
						a2.add(a5);
						a3.add(a6);
						a4.add(a6);
						{
							String sx = String.format("%.3f", x5*ux);
							String sy = String.format("%.3f", y5*uy);
							out = sx + " " + sy + "\n";
							writer.write(out);
							sx = String.format("%.3f", x6*ux);
							sy = String.format("%.3f", y6*uy);
							out = sx + " " + sy + "\n";
							writer.write(out);
						}
						
						hole.add(a5);
						hole.add(a6);
						// A filled hole skips the failure warning below.
						continue;
					}
					
					
					
					// Marks the unresolved area with cyan tinted by intensity, within the current
					// threshold and at most 25 pixels out. Only pixels whose red equals blue are
					// recoloured, which keeps the blue and red markers.
					if (debug) {
						int i = ((int) Math.rint(a.x()) + Lx)%Lx;
						int j = ((int) Math.rint(a.y()) + Ly)%Ly;
						for (int v = -25; v <= 25; v++) for (int u = -25; u <= 25; u++) if (Math.sqrt(u*ux*u*ux + v*uy*v*uy) < threshold) {
							int u1 = (u + i + Lx)%Lx;
							int v1 = ((v + j + Ly)%Ly);
							Color c = new Color(image.getRGB(u1, Ly - v1 - 1));
							if (c.getRed() == c.getBlue()) image.setRGB(u1, Ly - v1 - 1, Color.HSBtoRGB(0.5f, 1f, (float) map(data[v1][u1], min, 2*max)));
						}
					}
					// Reached when the block failed, the hole was not of size 4 or 5, or the
					// five-atom search found no path.
					System.out.println("Warning: Failed to determine some coordinates! ");
				}
				else if (a.neighbors() != 3) {
					// Atoms with neither two nor three links are marked and reported the same way.
					if (debug) {
						int i = ((int) Math.rint(a.x()) + Lx)%Lx;
						int j = ((int) Math.rint(a.y()) + Ly)%Ly;
						for (int v = -25; v <= 25; v++) for (int u = -25; u <= 25; u++) if (Math.sqrt(u*ux*u*ux + v*uy*v*uy) < threshold) {
							int u1 = (u + i + Lx)%Lx;
							int v1 = ((v + j + Ly)%Ly);
							Color c = new Color(image.getRGB(u1, Ly - v1 - 1));
							if (c.getRed() == c.getBlue()) image.setRGB(u1, Ly - v1 - 1, Color.HSBtoRGB(0.5f, 1f, (float) map(data[v1][u1], min, 2*max)));
						}
					}
					System.out.println("Warning: Failed to determine some coordinates!");
				}
			}
			
			
			writer.close();
		}
		
		
		// Hillock finding: minima whose coordination differs from 6 are written out together with their coordination.
		{
			// For each minimum, the atoms within 2.46 are counted; only counts of 5 or more are
			// judged, and counts other than 6 are written with the count.
			File file = new File(output2);
			Writer writer = new BufferedWriter(new FileWriter(file, false));
			String out = "";
			int c = 0;
			ArrayList<Double> ds = new ArrayList<Double>();
			for (int n = 0; n < minima.size(); n++) {
				Atom center = minima.get(n);
				ds.clear();
				boolean nh = false;
				for (int v = -1; v < 2; v++) {
					int j = ((int) (center.y()/dzy) + v + Zy)%Zy;
					for (int u = -1; u < 2; u++) {
						int i = ((int) (center.x()/dzx) + u + Zx)%Zx;
						ArrayList<Atom> zone = zones.get(j).get(i);
						for (int m = 0; m < zone.size(); m++) {
							Atom atom = zone.get(m);
							double d = center.distance(atom, ux, uy);
							if (d < 2.46) {
								int k;
								// Insertion into a sorted list: d goes before the first larger
								// value or, failing that, at the end, so ds stays in ascending
								// order.
								for (k = 0; k < ds.size(); k++) if (d < ds.get(k)) {
									ds.add(k, d);
									break;
								}
								if (k == ds.size()) ds.add(new Double(d));
							}
						}
					}
				}
				if (ds.size() == 5) {
					nh = true;
					c = 5;
				}
				else if (ds.size() > 5) {
					int k;
					// Scanning from the fifth distance, the first jump of more than 1.5 times ends
					// the shell; for example, six values near 1.42 followed by 2.40 stop at k=5,
					// which gives 6 and writes nothing. With no such jump, the count is every
					// distance.
					for (k = 4; k < ds.size() - 1; k++) if (ds.get(k+1)/ds.get(k) > 1.5) {
						break;
					}
					if (k+1 != 6) {
						nh = true;
						c = k + 1;
					}
				}
				if (nh) {
					{
						String sx = String.format("%.3f", center.x()*ux);
						String sy = String.format("%.3f", center.y()*uy);
						out = sx + " " + sy + " " + c + "\n";
						writer.write(out);
					}
					if (debug) image.setRGB(((int) Math.rint(center.x()) + Lx)%Lx, Ly - (((int) Math.rint(center.y()) + Ly)%Ly) - 1, 0x00ff00);
				}
			}
			writer.close();
		}
		
		// The image is written last so that it carries the markers from every stage.
		if (debug) ImageIO.write(image, "png", new File(output3));
		return;
	}
}
