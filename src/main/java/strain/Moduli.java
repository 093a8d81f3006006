/*
 * Fits five parameters to 121 strain-energy points read from a space-separated file, taking the x
 * and y strains from columns 0 and 1 and the energy from column 4. The model is F = 0.5*x0*(u²+v²)
 * + x1*u*v + x4, with shifted strains u = ex+x2 and v = ey+x3. The fit runs fixed-step gradient
 * descent on the squared residuals. The loop never ends and prints the parameters and the summed
 * absolute residual every million steps.
 */
package strain;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Moduli {
	
	/**
	 * Returns the derivative of the sum of squared residuals with respect to each of x0[0..4],
	 * using the first N points. Each term is 2*residual times the derivative of the negated model.
	 * The offset component x[4] uses 2e-5 instead of 2.0, so its step is 1e-5 of the exact
	 * derivative step.
	 */
	public static double[] gradient(double[] x0, int N, double[] ex, double[] ey, double[] F) {
		
		double[] x = new double[5];
		
		for (int i = 0; i < N; i++) {
			
			x[0] += 2.0*(F[i] - 0.5*x0[0]*((ex[i]+x0[2])*(ex[i]+x0[2]) + (ey[i]+x0[3])*(ey[i]+x0[3])) - x0[1]*(ex[i]+x0[2])*(ey[i]+x0[3]) - x0[4])*(-0.5*((ex[i]+x0[2])*(ex[i]+x0[2]) + (ey[i]+x0[3])*(ey[i]+x0[3])));
			x[1] += 2.0*(F[i] - 0.5*x0[0]*((ex[i]+x0[2])*(ex[i]+x0[2]) + (ey[i]+x0[3])*(ey[i]+x0[3])) - x0[1]*(ex[i]+x0[2])*(ey[i]+x0[3]) - x0[4])*(-(ex[i]+x0[2])*(ey[i]+x0[3]));
			x[2] += 2.0*(F[i] - 0.5*x0[0]*((ex[i]+x0[2])*(ex[i]+x0[2]) + (ey[i]+x0[3])*(ey[i]+x0[3])) - x0[1]*(ex[i]+x0[2])*(ey[i]+x0[3]) - x0[4])*(-x0[0]*(ex[i]+x0[2]) - x0[1]*(ey[i]+x0[3]));
			x[3] += 2.0*(F[i] - 0.5*x0[0]*((ex[i]+x0[2])*(ex[i]+x0[2]) + (ey[i]+x0[3])*(ey[i]+x0[3])) - x0[1]*(ex[i]+x0[2])*(ey[i]+x0[3]) - x0[4])*(-x0[0]*(ey[i]+x0[3]) - x0[1]*(ex[i]+x0[2]));
			x[4] += 2e-5*(F[i] - 0.5*x0[0]*((ex[i]+x0[2])*(ex[i]+x0[2]) + (ey[i]+x0[3])*(ey[i]+x0[3])) - x0[1]*(ex[i]+x0[2])*(ey[i]+x0[3]) - x0[4])*(-1);
			
		}
		
		return x;
		
	}
	
	/**
	 * Sums absolute residuals over the first N points, which is a different measure from the
	 * squared sum that gradient() descends.
	 */
	public static double residual(double[] x0, int N, double[] ex, double[] ey, double[] F) {
		
		double result = 0;
		
		for (int i = 0; i < N; i++)
			result += Math.abs(F[i] - 0.5*x0[0]*((ex[i]+x0[2])*(ex[i]+x0[2]) + (ey[i]+x0[3])*(ey[i]+x0[3])) - x0[1]*(ex[i]+x0[2])*(ey[i]+x0[3]) - x0[4]);
		
		return result;
		
	}
	
	/**
	 * Works only on the first five entries; any shorter array throws.
	 */
	public static double[] subtract(double[] a, double[] b) {
		return new double[]{a[0]-b[0], a[1]-b[1], a[2]-b[2], a[3]-b[3], a[4]-b[4]};
	}
	
	public static double[] multiply(double[] a, double b) {
		return new double[]{a[0]*b, a[1]*b, a[2]*b, a[3]*b, a[4]*b};
	}
	
	public static void main(String[] args) throws IOException {
		
		int N = 11*11;
		
		double[] ex = new double[N];
		double[] ey = new double[N];
		double[] F = new double[N];
		
		String source = "/Users/alex/Desktop/pfc1.dat";
		
		String line = "";
		
		BufferedReader reader = new BufferedReader(new FileReader(source));
		
		for (int i = 0; i < N; i++) {
			
			line = reader.readLine();
			
			ex[i] = Double.parseDouble(line.split(" ")[0]);
			ey[i] = Double.parseDouble(line.split(" ")[1]);
			F[i] = Double.parseDouble(line.split(" ")[4]);
			
		}
		
		reader.close();
		
		double gamma = 100;
		
		// The starting point has zero moduli and zero shifts, with the offset set at -0.015.
		double[] x = new double[]{0, 0, 0, 0, -0.015};
		
		double R = residual(x, N, ex, ey, F);
		
		System.out.println(0 + " " + x[0] + " " + x[1] + " " + x[2] + " " + x[3] + " " + x[4] + " " + R);
		
		// gradient descent without a stopping criterion, progress printed every million steps
		for (int i = 1;;i++) {
			
			// Each step is x minus gamma times the gradient, with gamma fixed at 100 and no line
			// search.
			x = subtract(x, multiply(gradient(x, N, ex, ey, F), gamma));
			
			if (i % 1000000 == 0)
				System.out.println(i + " " + x[0] + " " + x[1] + " " + x[2] + " " + x[3] + " " + x[4] + " " + residual(x, N, ex, ey, F));
			
		}
		
	}
	
}
