/*
 * Converts a series of complex-field frames into PNG images. Frame numbers run from 0 to 100000 in
 * steps of 1000. Each existing .dat file holds Lx*Ly lines of real and imaginary parts, and is
 * written out as an image whose hue gives the phase and whose brightness gives the amplitude
 * relative to that frame's peak.
 */
package surface;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Visualizer {
	
	/**
	 * Linearly maps min to 0 and max to 1, since the sum equals (x-min)/(max-min); for example,
	 * min 2, max 6 and x 4 gives 0.5.
	 */
	public static double map(double x, double min, double max) {
		return x/(max-min) + min/(min-max);
	}
	
	public static void main(String[] args) throws IOException {
		
		int[] Lxs = new int[]{226};
		int[] Lys = new int[]{258};
		
		String[] files = new String[]{
		"/home/kmorgan/Documents/surface ordering/test_",
		};
		
		for (int ca = 0; ca <= 0; ca++) {
			
			int Lx = Lxs[ca];
			int Ly = Lys[ca];
			
			for (int o = 0; o <= 100000; o += 1000) {
				
				String source = files[0] + o + ".dat";
				String dest_f = files[0] + o + ".png";
				
				File f = new File(source);
				
				// A missing frame is reported and skipped, and the loop goes on to the next frame.
				if (f.exists()) {
					
					BufferedReader reader = new BufferedReader(new FileReader(source));
					
					double[][][] data = new double[Lx][Ly][2];
					
					double max = 0;
					
					// With the row index outer, the file is read with x varying fastest, one line
					// per cell.
					for (int j = 0; j < Ly; j++)
					for (int i = 0; i < Lx; i++) {
						
						String[] temp = reader.readLine().split(" ");
						
						double p = Double.parseDouble(temp[0]);
						double q = Double.parseDouble(temp[1]);
						
						data[i][j][0] = p;
						data[i][j][1] = q;
						
						double A = Math.sqrt(p*p + q*q);
						
						// The peak is found per frame, so brightness is not comparable across
						// images.
						if (A > max)
							max = A;
						
					}
					
					reader.close();
					
					BufferedImage image = new BufferedImage(Lx, Ly, BufferedImage.TYPE_INT_RGB);
					
					for (int i = 0; i < Lx; i++)
					for (int j = 0; j < Ly; j++) {
						
						double p = data[i][j][0];
						double q = data[i][j][1];
						
						// phase as hue, amplitude relative to the maximum as brightness
						image.setRGB(i, Ly-j-1, Color.HSBtoRGB((float)(1.0/(2.0*Math.PI)*Math.atan2(q, p)+0.5), 1f, (float)(Math.sqrt(p*p+q*q)/max)));
						
					}
					
					ImageIO.write(image, "png", new File(dest_f));
					
				} else
					System.out.println("File " + source + " not found!");
				
			}
			
		}
		
	}
	
}
