package job;

import java.util.ArrayList;

/*
 * For a 6/6 geometry, this class finds all the suitable interface orientations
 * and the lengths of the interfaces.
 */

public class Angle2
{
	/*
	 * main
	 */

	public static void main(String[] args)
	{
		// The simulation x-resolution.

		int Lx = 512;

		// The minimum simulation y-resolution.

		int Ly0 = 64;

		// The number of periods along x axis.

		int n0 = (int) 1e3;

		// An integer that should cover all.

		int nmmax = 200;

		// Maximum and minimum tilt angles in degrees.

		double alpha = 29.0;
		// Only orientations between 29 and 30 degrees are kept. Widening this range changes which
		// (n, m) pairs survive deduplication.
		double beta = 30.0;

		// Wave numbers along x and y.

		double qx = 0.857042;
		// ax = 2*pi/qx and ay = 2*pi/qy below, so these values set the lattice periods, e.g. ax is
		// about 7.33 and ay about 12.70.
		double qy = 0.494813;

		// The maximum allowed box dimension of a pixel (length).

		double di_max = 0.75;

		// Maximum and minimum tilt angles in radians.

		double theta_min = alpha/180.0*Math.PI;
		// Note the order alpha/180*pi, the reverse of Angle, but the value is the same.
		double theta_max = beta/180.0*Math.PI;

		// Main data structure.

		ArrayList<double[]> data = new ArrayList<double[]>();

		// Lattice periods along each direction.

		double ax = 2.0*Math.PI/qx;
		// The loop below shrinks n0 until dx <= di_max, so n0 only ends positive while ax*2/Lx <=
		// di_max. With Lx = 512 and ax about 7.33 it stops near n0 = 26.
		double ay = 2.0*Math.PI/qy;

		// The box dimension of a pixel along x (length).

		double dx = ax*n0/Lx*2.0;

		// Until the pixel dimension is eligible, decrease the number of periods.

		while (dx > di_max) {
			// Decrease the number of periods.

			n0--;

			// The box dimension of a pixel (length).

			dx = ax*n0/Lx*2.0;
		}

		// Component cycles.

		for (int n = 1; n <= nmmax; n++) {

			// m starts above n, so x/y = n*ax/(m*ay) stays below ax/ay. That caps theta at about
			// 30 degrees for these periods.
			for (int m = n + 1; m <= nmmax; m++) {
				// x.

				double x = n*ax;

				// y.

				double y = m*ay;

				// Tilt angle (radians).

				double theta = Math.atan(x/y);

				// Simulation supercell dimension (length).

				double Ly = Math.sqrt(x*x + y*y);

				// The recommended simulation y-resolution.

				int Ly0_rec = Ly0;

				// The box dimension of a pixel along y (length).

				double Ly_rec = Ly/Ly0_rec;

				// Until the pixel dimension is eligible, increase the total number of pixels.

				while (Ly_rec > di_max) {
					// Increase other dimensions.

					Ly0_rec = 2*Ly0_rec;

					// The box dimension of a pixel (length).

					Ly_rec = Ly/Ly0_rec;
				}

				// The box dimension of a pixel along x (length).

				dx = ax*Math.cos(theta)*n0*2.0/Lx;

				// See if the orientation is eligible.

				if ( (theta < theta_min) || (theta > theta_max) ) {
					// Move on.

					continue;
				}

				// Tilt angle (degrees).

				theta *= 180.0/Math.PI;

				// See if the orientation has been found before.

				boolean match = false;

				// Check the data structure.

				for (int i = 0; i < data.size(); i++) {
					// Not yet found, yet.

					if (Math.abs(data.get(i)[0] - theta) < 1e-12) {
						// Found.

						match = true;

						// Break from this loop.

						break;
					}
				}

				// Matching one not yet found.

				if (match == false) {
					// Define the number of 57 degree boundaries in a 6/6 interface.

					int n_57 = (n <= 0.5*m) ? (4*n) : (4*(m - n));

					// Append to the data structure.
					// The included data is as follows.
					// "theta (degree), 2.0*theta (degree), n, m, n_57, Ly0_rec, dx, Ly_rec"

					double[] element = { theta, 2.0*theta , n, m, n_57, Ly0_rec, dx, Ly_rec };

					// Append.

					data.add(element);
				}
			}
		}

		// Print, if the first part was successful.

		if (data.size() > 0) {
			// Sorted data structure.

			ArrayList<double[]> sorted = new ArrayList<>();

			// Put the first element in.

			sorted.add(data.remove(0));

			// Until all the data has been processed.

			while (data.size() > 0) {
				// First element.

				double[] element = data.remove(0);

				// This is an insertion sort without a duplicate check. Duplicates were already
				// removed with a 1e-12 tolerance when the data was collected.
				int i = 0;

				// Find the insertion point.

				while ( (i < sorted.size()) && (sorted.get(i)[0] < element[0]) ) {
					i++;
				}

				// Equal keys are inserted before the existing entry, because the scan above stops
				// at the first entry that is not smaller.
				if (i < sorted.size()) {
					// Insert the "element" at "i".

					sorted.add(i, element);
				} else {
					// Append.

					sorted.add(element);
				}
			}

			// See the data.

			for (int i = 0; i < sorted.size(); i++) {
				// One record.

				double[] element = sorted.get(i);

				// Print the record.

				System.out.println(element[0] + ", " + element[1] + ", " + (int) element[2] + ", " + (int) element[3] + ", " + (int) element[4] + ", " + (int) element[5] + ", " + element[6] + ", " + element[7]);
			}

			// Print the number of tilt angles found.

			System.out.println("\nNumber of matching angles: " + sorted.size());
		}
	}
}
