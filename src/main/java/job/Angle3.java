package job;

/**
 * AC selects the 6/6 search. The 30/6 branch is the same search with ax and ay swapped, both in
 * the step lengths and in the divisor of d.
 */
public class Angle3
{
	/*
	 * main
	 */

	public static void main(String[] args)
	{
		// Accommodating configuration.

		boolean AC = true;


		// 6/6 boundaries.

		if (AC)
		{
			// Absolute error in wavelength.

			double err_abs = 0.05;

			// Relative error in wavelength.

			double err_rel = 1.0e-3;

			// Maximum l0 of the pair.

			double ax = 7.26218;

			// Maximum l1 of the pair.

			double ay = ax*Math.sqrt(3.0);

			// Maximum n and m to search for.

			int nm_max = 100;

			// Number of eligible oriantations found.

			int N = 0;

			/*
			 * Component cycles.
			 * In this loop, this class finds eligible tilt angles.
			 */

			for (int n = 1; n <= nm_max; n++)
			{
				// x.

				double a = n*ax;

				// n and m are not required to be coprime, so multiples of one direction repeat
				// theta with longer lengths and are each printed and counted.
				for (int m = 1; m <= nm_max; m++)
				{
					// y.

					double b = m*ay;

					// Tilt angle (radians).

					double theta = Math.atan(a/b);

					// Wavelength (length).

					double c = Math.sqrt(a*a + b*b);

					// Supercell y resolution.

					double d = c/ay;

					// Wavelength-eligibility check.

					if ((theta >= 0.0) && (theta <= Math.PI/6.0) && (Math.abs(d - Math.rint(d)) < err_abs) && ((Math.abs(d - Math.rint(d))/d) < err_rel))
					{
						// Print.

						System.out.println(theta/Math.PI*180.0 + ", " + n + ", " + m + ", " + Math.rint(d)*ay);

						// Increment eligible orientations found.

						N++;
					}
				}
			}

			// Print number of eligible orientations found.

			System.out.println("\n" + N);
		}

		// 30/6 boundaries.

		else
		{
			// Absolute error in wavelength.

			double err_abs = 0.05;

			// Relative error in wavelength.

			double err_rel = 1.0e-3;

			// Maximum l0 of the pair.

			double ax = 7.26218;

			// Maximum l1 of the pair.

			double ay = ax*Math.sqrt(3.0);

			// Maximum n and m to search for.

			int nm_max = 100;

			// Number of eligible oriantations found.

			int N = 0;

			/*
			 * Component cycles.
			 * In this loop, this class finds eligible tilt angles.
			 */

			for (int n = 1; n <= nm_max; n++)
			{
				// x.

				double a = n*ay;

				// As in the 6/6 branch, each multiple of (n, m) is a separate hit, so N counts
				// pairs, not distinct angles.
				for (int m = 1; m <= nm_max; m++)
				{
					// y.

					double b = m*ax;

					// Tilt angle (radians).

					double theta = Math.atan(a/b);

					// Wavelength (length).

					double c = Math.sqrt(a*a + b*b);

					// Supercell y resolution.

					double d = c/ax;

					// Wavelength-eligibility check.

					if ((theta >= 0.0) && (theta <= Math.PI/6.0) && (Math.abs(d - Math.rint(d)) < err_abs) && ((Math.abs(d - Math.rint(d))/d) < err_rel))
					{
						// Print.

						System.out.println(theta/Math.PI*180.0 + ", " + n + ", " + m + ", " + Math.rint(d)*ax);

						// Increment eligible orientations found.

						N++;
					}
				}
			}

			// Print number of eligible orientations found.

			System.out.println("\n" + N);
		}
	}
}
