/*
 * Builds a POV-Ray scene of a periodic two-dimensional network seen from above: links read from
 * the first input become grey cylinders with black spheres, rings from the second input become
 * polygons coloured by vertex count, and a camera and a distant light close the file. Plane
 * coordinates (x, y) are written as (x, 0, y), so the network lies in the plane y = 0. Each link
 * and ring is redrawn in minimum-image form against box width w and height h, so shapes crossing
 * the box edge stay whole instead of stretching across the picture.
 */
package coordinator;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class POVGenerator
{
    /**
     * Plain Euclidean distance with no periodic wrap; (0, 0) and (3, 4) give 5.
     */
    public static double d(double x1, double y1, double x2, double y2)
    {
        return Math.sqrt( (x1 - x2)*(x1 - x2) + (y1 - y2)*(y1 - y2) );
    }
    
    /**
     * Expects eight arguments in order: link file, ring file, output file, camera angle in
     * degrees, sphere radius R, cylinder radius r, box width w, box height h; too few throws
     * ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
     */
    public static void main(String args[]) throws IOException
    {
        String input1, input2, output;
        input1 = args[0];
        input2 = args[1];
        output = args[2];
        double cama = Double.parseDouble (args[3]);
        double sunz = 1.0e12;
        double R = Double.parseDouble (args[4]);
        double r = Double.parseDouble( args[5]);
        double w = Double.parseDouble (args[6]);
        double h = Double.parseDouble (args[7]);
        // Height at which the horizontal view angle spans exactly the box width: half the width
        // over the tangent of half the angle in radians, so cama = 90 gives tan(45°) = 1 and camz
        // = 0.5*w.
        double camz = 0.5*w/Math.tan (0.5*cama/180.0*Math.PI);

        File file = null;
        BufferedReader reader = null;
        String line;
        String[] xy=null;

        file = new File(input1);
        reader = new BufferedReader(new FileReader(file));
        file = new File(output);
        // Append is false, so an existing output file is overwritten; the header includes the
        // named colours Black and White used below.
        BufferedWriter writer = new BufferedWriter(new FileWriter(file,false));
        writer.write("#version 3.7" + "\n" +
                     "global_settings{assumed_gamma 1.0}" + "\n" +
                     "#default{finish{ambient 0.1 diffuse 0.9}}" + "\n" +
                     "\n"
                     + "#include \"colors.inc\"" + "\n" +
                     "\n");

        // Each line is a point x y followed by up to three neighbour pairs, split on a single
        // space, so a doubled space gives an empty token and parseDouble throws; a line with only
        // x y draws nothing and tokens after the eighth are ignored.
        while ((line = reader.readLine()) != null)
        {
            xy = line.split(" ");
            double x1 = Double.parseDouble (xy[0]);
            double y1 = Double.parseDouble (xy[1]);
            if (xy.length >= 4)
            {
                double x2 = Double.parseDouble (xy[2]);
                double y2 = Double.parseDouble (xy[3]);

                // Minimum-image shift: w = 10, x1 = 9, x2 = 1 gives -8 < -5, so x2 becomes 11 and
                // the cylinder runs from 9 to 11 across the edge.
                if (x2 - x1 < -0.5*w)
                  x2 += w;
                else if (x2 - x1 > 0.5*w)
                  x2 -= w;

                if (y2 - y1 < -0.5*h)
                  y2 += h;
                else if (y2 - y1 > 0.5*h)
                  y2 -= h;

                // Grey link of radius r from the point to the shifted neighbour.
                writer.write
                (
                    "cylinder{"       +  "\n" +
                    "\t<" + x1 + ", 0.0, " + y1 + ">, "
                    + "<" + x2 + ", 0.0, " + y2 + ">, "
                    + r                          + "\n"  +
                    "\t"  + "texture{"           + "\n" +
                    "\t\t"+ "pigment{color rgb<0.4 0.4 0.4>}" + "\n" +
                    "\t\t"+ "finish{phong 0.5}"  + "\n" +
                    "\t}"                        + "\n" +
                    "}"                          + "\n" +
                    "\n"
                );

                // The black sphere of radius R sits at the shifted neighbour end; the point of
                // this line gets no sphere from this line.
                writer.write
                (
                    "sphere{"         +  "\n" +
                    "\t<" + x2 + ", 0.0, " + y2 + ">, "
                    + R                          + "\n"  +
                    "\t"  + "texture{"           + "\n" +
                    "\t\t"+ "pigment{color Black}" + "\n" +
                    "\t\t"+ "finish{phong 1.0}"  + "\n" +
                    "\t}"                        + "\n" +
                    "}"                          + "\n" +
                    "\n"
                );
            }
            // Second neighbour pair, tokens 4 and 5, handled like the first.
            if (xy.length >= 6)
            {
                double x2 = Double.parseDouble (xy[4]);
                double y2 = Double.parseDouble (xy[5]);

                if (x2 - x1 < -0.5*w)
                  x2 += w;
                else if (x2 - x1 > 0.5*w)
                  x2 -= w;

                if (y2 - y1 < -0.5*h)
                  y2 += h;
                else if (y2 - y1 > 0.5*h)
                  y2 -= h;

                writer.write
                (
                    "cylinder{"       +  "\n" +
                    "\t<" + x1 + ", 0.0, " + y1 + ">, "
                    + "<" + x2 + ", 0.0, " + y2 + ">, "
                    + r                          + "\n"  +
                    "\t"  + "texture{"           + "\n" +
                    "\t\t"+ "pigment{color rgb<0.4 0.4 0.4>}" + "\n" +
                    "\t\t"+ "finish{phong 0.5}"  + "\n" +
                    "\t}"                        + "\n" +
                    "}"                          + "\n" +
                    "\n"
                );

                writer.write
                (
                    "sphere{"         +  "\n" +
                    "\t<" + x2 + ", 0.0, " + y2 + ">, "
                    + R                          + "\n"  +
                    "\t"  + "texture{"           + "\n" +
                    "\t\t"+ "pigment{color Black}" + "\n" +
                    "\t\t"+ "finish{phong 1.0}"  + "\n" +
                    "\t}"                        + "\n" +
                    "}"                          + "\n" +
                    "\n"
                );
            }
            // Third neighbour pair, tokens 6 and 7.
            if (xy.length >= 8)
            {
                double x2 = Double.parseDouble (xy[6]);
                double y2 = Double.parseDouble (xy[7]);

                if (x2 - x1 < -0.5*w)
                  x2 += w;
                else if (x2 - x1 > 0.5*w)
                  x2 -= w;

                if (y2 - y1 < -0.5*h)
                  y2 += h;
                else if (y2 - y1 > 0.5*h)
                  y2 -= h;

                writer.write
                (
                    "cylinder{"       +  "\n" +
                    "\t<" + x1 + ", 0.0, " + y1 + ">, "
                    + "<" + x2 + ", 0.0, " + y2 + ">, "
                    + r                          + "\n"  +
                    "\t"  + "texture{"           + "\n" +
                    "\t\t"+ "pigment{color rgb<0.4 0.4 0.4>}" + "\n" +
                    "\t\t"+ "finish{phong 0.5}"  + "\n" +
                    "\t}"                        + "\n" +
                    "}"                          + "\n" +
                    "\n"
                );

                writer.write
                (
                    "sphere{"         +  "\n" +
                    "\t<" + x2 + ", 0.0, " + y2 + ">, "
                    + R                          + "\n"  +
                    "\t"  + "texture{"           + "\n" +
                    "\t\t"+ "pigment{color Black}" + "\n" +
                    "\t\t"+ "finish{phong 1.0}"  + "\n" +
                    "\t}"                        + "\n" +
                    "}"                          + "\n" +
                    "\n"
                );
            }
        }
        reader.close();

        file = new File(input2);
        reader = new BufferedReader(new FileReader(file));

        double xc = 0, yc = 0;
        // Each line is N followed by N vertex pairs; fewer than 2N+1 tokens throws
        // ArrayIndexOutOfBoundsException.
        while ((line = reader.readLine()) != null)
        {
            xy = line.split(" ");
            int N = Integer.parseInt (xy[0]);
            double x0 = Double.parseDouble (xy[1]);
            double y0 = Double.parseDouble (xy[2]);
            // Ring centre, starting from the first vertex
            xc = x0;
            yc = y0;
            // Later vertices are shifted against the first before summing, so a ring split by the
            // box edge averages to its true centre.
            for (int i = 1; i < N; i++)
            {
                double x1 = Double.parseDouble (xy[2*i + 1]);
                if (x1 - x0 < -0.5*w)
                  x1 += w;
                else if (x1 - x0 > 0.5*w)
                  x1 -= w;
                xc += x1;

                double y1 = Double.parseDouble (xy[2*i + 2]);
                if (y1 - y0 < -0.5*h)
                  y1 += h;
                else if (y1 - y0 > 0.5*h)
                  y1 -= h;
                yc += y1;
            }
            // Mean, then folded into [0, w): with w = 10 a mean of -0.5 becomes 9.5; adding one
            // box first keeps the remainder non-negative for means above -w.
            xc /= N; xc = (xc + w)%w;
            yc /= N; yc = (yc + h)%h;

            // Assign color to ring
            float hue = 0.0F;
            float sat = 0.333F;
            // Five-, seven- and eight-sided rings get distinct pale hues; any other size gets
            // saturation 0, which HSBtoRGB turns into white at full brightness.
            if (N == 5) hue = 1.0F/4.0F;
            else if (N == 7) hue = 1.0F/2.0F;
            else if (N == 8) hue = 0.75F;
            else
               sat = 0.0F;

            // Channels are scaled from 0..255 to 0..1 for the rgb vector written below.
            double red = new Color (Color.HSBtoRGB(hue,sat,1.0F)).getRed()/255.0;
            double g = new Color (Color.HSBtoRGB(hue,sat,1.0F)).getGreen()/255.0;
            double b = new Color (Color.HSBtoRGB(hue,sat,1.0F)).getBlue()/255.0;

            String sr = String.format("%.3f", red);
            String sg = String.format("%.3f", g);
            String sb = String.format("%.3f", b);

            // Second pass re-reads all N vertices, the first included, and shifts each against the
            // folded centre, so the polygon is drawn in one piece around a centre inside the box.
            writer.write("polygon{\n" + "\t" + N + ", ");
            for (int i = 0; i < N; i++)
            {
              double x1 = Double.parseDouble (xy[ 2*i + 1]);
              if (x1 - xc < -0.5*w)
                x1 += w;
              else if (x1 - xc > 0.5*w)
                x1 -= w;

              double y1 = Double.parseDouble (xy[ 2*i + 2]);
              if (y1 - yc < -0.5*h)
                y1 += h;
              else if (y1 - yc > 0.5*h)
                y1 -= h;

              String sx = String.format("%.3f", x1);
              String sy = String.format("%.3f", y1);

              // No comma after the last vertex; exactly N points must follow the count N.
              writer.write ("<" + sx + ", 0.0, " + sy + ">");
              if (i < N-1)
                writer.write(", ");
            }
            writer.write
            (
                "\n" +
                "\ttexture{"    + "\n" +
                "\t\tpigment{color rgb<" + sr + ", " + sg + ", " + sb + ">}" + "\n" +
                "\t}"           + "\n" +
                "}"             + "\n" +
                "\n"
            );
        }
        reader.close();

        // Camera above the box centre at height camz looking straight down, with angle matching
        // the camz formula; the light sits at sunz over the same centre.
        writer.write
        (
            "camera{"          + "\n" +
            "\tlocation <" +0.5*w+", "+camz+", " + 0.5*h + ">" + "\n" +
            "\tlook_at <"  +0.5*w+", -1.0, "     + 0.5*h + ">" + "\n" +
            "\tright x*image_width/image_height"      + "\n" +
            "\tangle " + cama + "\n" +
            "}"                  + "\n" +
            "\n" +
            "background{color White}" + "\n" +
            "\n" +
            "light_source{<" +0.5*w+", "+sunz+", "+0.5*h+"> White}" + "\n" +
            "\n"
        );


        writer.close();
    }
}
