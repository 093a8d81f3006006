/*
 * Renders a rectangle list into a PNG: each line of a .col file gives a cell's corners, a hue and
 * a brightness, and the cell is filled with that fully saturated colour. The size arrays and base
 * names are paired by index, and each base name with suffix -o gets a .col input and a .png
 * output.
 */
package misc;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Partitioned {


    public static void main (String args[]) throws IOException {

        int Lxs[] = {
                4096
        };

        int Lys[] = {
                4096,
        };

        String files [] = {
                "/Users/user/Dropbox/Duuni/poly-4096-1-o"
        };

        for (int ca = 0; ca <= 0; ca++) {

            int Lx = Lxs[ca];
            int Ly = Lys[ca];

            for (int o = 0; o <= 0; o++) {

                // Input and output share a name stem, so the image is written beside its data
                // file.
                String source = files[ca] + "-" + o + ".col";
                String target = files[ca] + "-" + o + ".png";

                File f = new File(source);
                if (f.exists()) {

                    BufferedReader reader = new BufferedReader(new FileReader(source));
                    BufferedImage image = new BufferedImage(Lx, Ly,
                            BufferedImage.TYPE_INT_RGB);

                    String line; int n = 0;
                    while ((line = reader.readLine()) != null) {

                        String [] s = line.split(" ");
                        // Each line reads i0 j0 i1 j1 hue brightness; the fill covers columns i0
                        // to i1-1 and rows j0 to j1-1.
                        int i0 = Integer.parseInt(s[0]);
                        int j0 = Integer.parseInt(s[1]);
                        int i1 = Integer.parseInt(s[2]);
                        int j1 = Integer.parseInt(s[3]);
                        float H = (float) Double.parseDouble(s[4]);
                        float B = (float) Double.parseDouble(s[5]);
                        // Brightness is clamped to [0, 1] before colour conversion.
                        if (B > 1.0f) B = 1.0f;
                        if (B < 0.0f) B = 0.0f;

                        // Rows are flipped (Ly - j - 1) so that j = 0 is the bottom of the image;
                        // Color.HSBtoRGB uses only the fractional part of the hue, so a hue of
                        // 1.25 gives the same colour as 0.25.
                        for (int j = j0; j < j1; j++)
                            for (int i = i0; i < i1; i++)
                                image.setRGB(i, Ly-j-1, Color.HSBtoRGB(H, 1.0f, B));
                        n++;

                    }

                    reader.close();
                    ImageIO.write(image, "png", new File(target));

                } else System.out.println("File " + source + " not found!");

            }

        }

    }


}
