/*
 * Computes 2D elastic moduli from energies at 121 biaxial strain states laid out on an 11 by 11
 * grid. For each pair of grid points i < j, it takes the energy change at each point and solves
 * two linear equations for C11 and C12. It then scales them and prints Young's modulus, bulk
 * modulus, shear modulus and Poisson ratio, one line per pair.
 */
package strain;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DimModuli {

	public static void main(String[] args) throws IOException {
	
		
		String[] exys = new String[]{"0.9995","0.9996","0.9997","0.9998","0.9999","1.0000","1.0001","1.0002","1.0003","1.0004","1.0005"};
		double[][] exy = new double[11*11][2];
		String[][] dxy = new String[11*11][2];
		
		int n = 0;
		for (int i = 0; i < 11; i++)
		for (int j = 0; j < 11; j++) {
			
			// The strain is 0.0001*(index-5), matching the file-name factor minus one; index 0
			// gives -0.0005 and the name "0.9995".
			exy[n][0] = 0.0001*(i-5);
			exy[n][1] = 0.0001*(j-5);
			
			dxy[n][0] = exys[i];
			dxy[n][1] = exys[j];
			
			n++;
			
		}
		
		String model = "pfc3";
		
		double c = 27184.2412436451;
		double feq = -0.0608114859;
		
		int K = 11;
		
		String line = "";
		
		BufferedReader reader;
		
		for (int j = 0; j < 11*11; j++) {
			
			reader = new BufferedReader(new FileReader("/Users/alex/Desktop/moduli/strained-"+model+"-"+dxy[j][0]+"-"+dxy[j][1]+".ene"));
			
			// After K reads, line holds the eleventh line of the file.
			for (int k = 0; k < K; k++)
				line = reader.readLine();
			
			// The energy is the sixth tab-separated field (index 5), taken relative to feq.
			double dfj = Double.parseDouble(line.split("\t")[5]) - feq; reader.close();
			
			double exj = exy[j][0];
			double eyj = exy[j][1];
			
			for (int i = 0; i < j; i++) {
				
				reader = new BufferedReader(new FileReader("/Users/alex/Desktop/moduli/strained-"+model+"-"+dxy[i][0]+"-"+dxy[i][1]+".ene"));
				
				for (int k = 0; k < K; k++)
					line = reader.readLine();
				
				double dfi = Double.parseDouble(line.split("\t")[5]) - feq; reader.close();
				
				double exi = exy[i][0];
				double eyi = exy[i][1];
				
				// Eliminates C12 between the two equations c*df = 0.5*C11*(ex²+ey²) + C12*ex*ey,
				// written for points i and j.
				double C11 = 2*c*(dfj - exj*eyj/exi/eyi*dfi)/(exj*exj + eyj*eyj - exj*eyj/exi/eyi*(exi*exi + eyi*eyi));
				// Back-substitutes C11 into the equation for point i.
				double C12 = (c*dfi - 0.5*C11*(exi*exi + eyi*eyi))/exi/eyi;
				
				C11 *= 0.1602177;
				C12 *= 0.1602177;
				
				double C44 = 0.5*(C11 - C12);
				
				double B = 0.5*(C11 + C12);
				double mu = C44;
				
				// Uses Y = 4*B*mu/(B+mu) and nu = (B-mu)/(B+mu), with B = (C11+C12)/2 and mu =
				// (C11-C12)/2.
				double Y2D = 4*B*mu/(B + mu);
				double nu = (B - mu)/(B + mu);
				
				System.out.println(Y2D + " " + B + " " + mu + " " + nu);
				
			}
			
		}
		
	}
	
}
