/*
 * Reads a periodic grid of values, picks its local maxima and fits a cosine peak around the first
 * one. The logic array is shared by main and eliminate: 0 means unvisited, 1 means chosen and -1
 * means consumed. Each accepted cell is flood-filled at once, so the rest of its plateau is
 * skipped later in the scan.
 */
package compressor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class Compressor {


	/**
	 * Expects one number per line, Lx*Ly lines in row-major order, so line k fills
	 * data[k/Lx][k%Lx]. A short file yields a null line, which Double.parseDouble rejects with an
	 * exception.
	 */
	public static double[][] read(String input, int Lx, int Ly) throws IOException {
		BufferedReader reader;
		reader = new BufferedReader(new FileReader(input));
		double data[][] = new double[Ly][Lx];
		for (int j = 0; j < Ly; ++j) {
			for (int i = 0; i < Lx; ++i) {
				String temp = reader.readLine();
				double d = Double.parseDouble(temp);
				data[j][i] = d;
			}
		}
		reader.close();
		return data;
	}
	
	// Flood-fills the periodic plateau of equal values around (i, j), marking it as consumed.
	public static void eliminate(int i, int j, int Lx, int Ly, double[][] data, int[][] logic) {
		for (int v = -1; v < 2; ++v) {
			int j2 = (j+v+Ly)%Ly;
			for (int u = -1; u < 2; ++u) {
				int i2 = (i+u+Lx)%Lx;
				// The plateau is defined by exact double equality, and indices wrap so a plateau
				// can cross the edges. The start cell is already 1 or -1, so it is never
				// revisited.
				if ((data[j2][i2] == data[j][i]) && (logic[j2][i2]==0)) {
					logic[j2][i2] = -1;
					eliminate(i2, j2, Lx, Ly, data, logic);
				}
			}
		}
	}

	public static void main(String[] args) throws IOException {
		String input = "/Users/user/Desktop/GPFC/test.dat";
		String output = "/Users/user/Desktop/GPFC/test.png";
		int Lx = 512, Ly = 512;
		double[][] data = read(input, Lx, Ly);
		int[][] logic = new int[Ly][Lx];
		ArrayList<Point> points = new ArrayList<Point>();
		for (int j = 0; j < Ly; ++j) {
			for (int i = 0; i < Lx; ++i) {
				// Consumed plateau cells are skipped as candidates, and they never block a
				// neighbour, since only 1 blocks in the test below.
				if (logic[j][i]==-1) continue;
				boolean ok;
				// A point is kept when no neighbour is higher or already chosen.
				top: {
					for (int v = -1; v < 2; ++v) {
						int j2 = (j+v+Ly)%Ly;
						for (int u = -1; u < 2; ++u) {
							int i2 = (i+u+Lx)%Lx;
							if ((logic[j2][i2]==1)||(data[j2][i2]>data[j][i])) {
								ok = false;
								break top;
							}
						}
					}
					ok = true;
				}
				if (ok) {
					logic[j][i] = 1;
					points.add(new Point(i, j));
					eliminate(i, j, Lx, Ly, data, logic);
				}
			}
		}
		for (int n = 0; n < 1; ++n) {
			Point p= points.get(n);
			int i = (int)p.x(), j = (int)p.y();
			double psi0 = 0; double A = 1; double dx = 1; double dy = 1;
			// The jitter of at most 0.001 keeps x0 and y0 off the integer cells, so r is not zero
			// where the dx and dy derivatives divide by it. x0 and y0 are not updated afterwards.
			double x0 = p.x()+0.002*(Math.random()-0.5);
			double y0 = p.y()+0.002*(Math.random()-0.5);
			for (int k = 0; k < 100; ++k) {
				double dSdpsi0 = 0; double d2Sdpsi02 = 0;
				double dSdA = 0; double d2SdA2 = 0;
				double dSddx = 0; double d2Sddx2 = 0;
				double dSddy = 0; double d2Sddy2 = 0;
				double dSdx0 = 0; double d2Sdx02 = 0;
				double dSdy0 = 0; double d2Sdy02 = 0;
				for (int v = -1; v < 2; ++v) {
					int y = (j+v+Ly)%Ly;
					for (int u = -1; u < 2; ++u) {
						int x = (i+u+Lx)%Lx;
						double r = Math.sqrt(dx*dx*(x-x0)*(x-x0)+dy*dy*(y-y0)*(y-y0));
						// Sums derivatives of S, the squared error between psi0+A*cos(r) and the
						// data over the 3x3 window. For example, dS/dpsi0 gains 2*(psi0-data+A*cos
						// r) per cell.
						dSdpsi0 += 2*psi0-2*data[y][x]+2*A*Math.cos(r);
						d2Sdpsi02 += 2;
						dSdA += 2*Math.cos(r)*(psi0-data[y][x]+A*Math.cos(r));
						d2SdA2 += 2*Math.pow(Math.cos(r), 2);
						dSddx += -2*A*dx*Math.sin(r)*(x-x0)*(x-x0)*(psi0-data[y][x]+A*Math.cos(r))/r;
						d2Sddx2 += 2*A*A*dx*dx*Math.pow(Math.sin(r), 2)*Math.pow((x-x0), 4)/r/r-2*A*Math.sin(r)*(x-x0)*(x-x0)*(psi0-data[y][x]+A*Math.cos(r))/r-2*A*dx*dx*Math.cos(r)*Math.pow((x-x0),4)*(psi0-data[y][x]+A*Math.cos(r))/r/r+2*A*dx*dx*Math.sin(r)*Math.pow((x-x0),4)*(psi0-data[y][x]+A*Math.cos(r))/Math.pow(r*r,1.5);
						dSddy += -2*A*dy*Math.sin(r)*(y-y0)*(y-y0)*(psi0-data[y][x]+A*Math.cos(r))/r;
						d2Sddy2 += 2*A*A*dy*dy*Math.pow(Math.sin(r), 2)*Math.pow((y-y0), 4)/r/r-2*A*Math.sin(r)*(y-y0)*(y-y0)*(psi0-data[y][x]+A*Math.cos(r))/r-2*A*dy*dy*Math.cos(r)*Math.pow((y-y0),4)*(psi0-data[y][x]+A*Math.cos(r))/r/r+2*A*dy*dy*Math.sin(r)*Math.pow((y-y0),4)*(psi0-data[y][x]+A*Math.cos(r))/Math.pow(r*r,1.5);
						// Steps of a tenth of gradient over curvature are applied inside the cell
						// loop, so each later cell is summed with parameters already updated.
						psi0 -= 0.1*dSdpsi0/d2Sdpsi02;
						A -= 0.1*dSdA/d2SdA2;
						dx -= 0.1*dSddx/d2Sddx2;
						dy -= 0.1*dSddy/d2Sddy2;
					}
				}
				System.out.println(""+psi0+" "+A+" "+dx+" "+dy+" "+x0+" "+y0);
			}
		}
	}

}
