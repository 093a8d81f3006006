package job;

import java.util.ArrayList;

/*
 * For a 6/6 geometry, this class finds all the suitable interface orientations
 * and the lengths of the interfaces.
 */

public class Angle
{
	/*
	 * main
	 */

	public static void main(String[] args)
	{
		// Maximum and minimum tilt angles in degrees.

		double a = 0.0;
		// Only the upper bound limits the search; with a = 0 no candidate is excluded from below,
		// because n and m are both at least 1 and so theta is always positive.
		double b = 30.0;

		// Maximum and minimum tilt angles in radians.

		double amin = Math.PI/180.0*a;
		// Both bounds are converted once, outside the loops, so the comparisons inside stay in
		// radians.
		double amax = Math.PI/180.0*b;

		// Maximum supercell height.

		int Ly_max = 2000;

		// Main data structure.

		ArrayList<double[]> data = new ArrayList<double[]>();

		// Lattice parameter.

		double l0 = 7.33125;

		// Component cycles.

		for (int m = 1; m < 1000; m++)
		{
			// The bounds differ: m stops at 999 while n reaches 1000. Most pairs are discarded
			// anyway by the Ly_max test.
			for (int n = 1; n <= 1000; n++)
			{
				// x.

				double x = l0*n;

				// y.

				double y = l0*Math.sqrt(3.0)*m;

				// Tilt angle (radians).

				double theta = Math.atan(x/y);

				// Simulation supercell dimension (length).

				double Ly = Math.sqrt(x*x + y*y);

				// Append to the data structure, if suitable.

				if ( (theta >= amin) && (theta <= amax) && (Ly <= Ly_max) ) {
					// The raw data is as follows.
					// "theta(degree), n, m, Ly"

					double[] angle = { 180.0*theta/Math.PI, n, m, Ly };

					// Append.

					data.add(angle);
				}
			}
		}

		// Impose ascending ordering in "theta", at least.
		// Conform to a zero-length special case, at least.

		if (data.size() > 0) {
			// Sorted data structure.

			ArrayList<double[]> sorted = new ArrayList<>();

			// Put the first element in.

			sorted.add(data.remove(0));

			// Until all the data has been processed.

			while (data.size() > 0) {
				// First element.

				double[] angle = data.remove(0);

				// Insertion sort by theta in degrees. It costs O(N^2) over the accepted records,
				// which is fine for the few that pass.
				int i = 0;

				// Find the insertion point.

				while ( (i < sorted.size()) && (sorted.get(i)[0] < angle[0] - 1e-9) ) {
					// Stops at the first entry whose angle is equal, to within 1e-9 degrees, or
					// larger, so an equal angle is found at i.
					i++;
				}

				// Skip angles that already exist.

				if (i < sorted.size()) {

					// Pairs with the same n/m ratio may differ in the last bits of atan, so angles
					// within 1e-9 degrees are duplicates; the smallest-index pair, found first, is
					// kept.
					if (sorted.get(i)[0] - angle[0] > 1e-9) {
						// Insert the "angle" at "i".

						sorted.add(i, angle);
					}
				} else {

					// Here i equals sorted.size(), which is at least 1, so i - 1 is a valid index.
					if (angle[0] != sorted.get(i - 1)[0]) {
						// Append.

						sorted.add(angle);
					}
				}
			}

			// See the data.

			for (int i = 0; i < sorted.size(); i++) {
				// One record.

				double[] angle = sorted.get(i);

				// Print the record.
				// The parsed data is as follows.
				// "theta(degree), n, m, Ly"

				System.out.println(angle[0] + ", " + angle[1] + ", " + angle[2] + ", " + angle[3]);
			}

			// Print the number of tilt angles found.

			System.out.println("\nNumber of tilt angles found: " + sorted.size());
		}
	}
}
