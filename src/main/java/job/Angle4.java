package job;

/**
 * Here theta = atan(b/a), the inverse ratio of Angle3. Only pairs with b/a < tan(30 deg) remain,
 * which needs n > 3m because ay = ax*sqrt(3).
 */
public class Angle4
{
	/*
	 * main
	 */

	public static void main(String[] args)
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

		int max = 30;

		// Number of eligible oriantations found.

		int N = 0;

		/*
		 * Component cycles.
		 * In this loop, this class finds eligible tilt angles.
		 */

		for (int n = 1; n <= max; n++)
		{
			// x.

			double a = n*ax;

			// With max = 30 the inner p/q search runs up to 900 times for each accepted (n, m).
			for (int m = 1; m <= max; m++)
			{
				// y.

				double b = m*ay;

				// Candidate tilt angle (radians).

				double theta = Math.atan(b/a);

				// Out of domain.

				if (theta >= Math.PI/6.0)
				{
					// Move on.

					continue;
				}

				// Wavelength (length).

				double c = Math.sqrt(a*a + b*b)/ax;

				// Wavelength-eligibility check.

				if ((Math.abs(c - Math.rint(c)) < err_abs) && ((Math.abs(c - Math.rint(c))/c) < err_rel))
				{

					// Dividing by ax cancels the multiplication, so x = p*cos(theta) and y =
					// q*sqrt(3)*sin(theta). The test matches them within err_abs.
					for (int p = 1; p <= max; p++)
					{
						// x.

						double x = p*ax*Math.cos(theta)/ax;

						// d is the length of (p*ax, q*ay) and does not depend on theta. d/ax is
						// the length in units of ax used for the relative error.
						for (int q = 1; q <= max; q++)
						{
							// y.

							double y = q*ay*Math.sin(theta)/ax;

							// Supercell y resolution.

							double d = Math.sqrt(p*p*ax*ax + q*q*ay*ay);

							// Wavelength-eligibility check.

							if ((Math.abs(x - y) < err_abs) && ((Math.abs(x - y)/(d/ax)) < err_rel))
							{
								// Print.

								System.out.println(theta/Math.PI*180.0 + ", " + n + ", " + m + ", " + p + ", " + q + ", " + Math.rint(c)*ax + ", " + d);

								// Increment eligible orientations found.

								N++;
							}
						}
					}
				}
			}
		}

		// Print number of eligible orientations found.

		System.out.println("\n" + N);
	}
}
