/*
 * Writes a POV-Ray scene of a point network. Atom positions come from one text file and three
 * neighbour indices per atom from another. Each atom becomes a black sphere with grey half-bonds
 * towards its neighbours. A camera straight above the centre of the w×h region is placed so that
 * its view spans width w at height zero, and the scene is lit from far above.
 */
package misc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class POVGenerator2 {


    public static double d (double x1, double y1, double x2, double y2)

    {

        return Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2));

    }


    public static void main (String [] args) throws IOException {

        // Inputs

        String input1 = args[0];
        String input2 = args[1];
        // Arguments in order: position file, neighbour file, camera view angle in degrees, sphere
        // radius, bond radius, region width and height, output scene file.
        double cama = Double.parseDouble(args[2]);
        // The light sits 1e12 units above the centre, so its rays arrive almost parallel and
        // vertical.
        double sunz = 1.0e12;
        double R = Double.parseDouble(args[3]);
        double r = Double.parseDouble(args[4]);
        double w = Double.parseDouble(args[5]);
        double h = Double.parseDouble(args[6]);
        String output = args[7];

        // Height at which the view angle cama spans width w: half the width over the tangent of
        // half the angle; a 90° angle gives camz = 0.5·w.
        double camz = 0.5 * w / Math.tan(0.5 * cama / 180d * Math.PI);

        // Read files

        File file = new File(input1);
        BufferedReader reader = new BufferedReader(new FileReader(file));
        file = new File(output);
        BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));

        String line = reader.readLine();
        String [] split = line.split(" +");
        // The second space-separated token of the first line is the atom count N; the next line is
        // skipped, and every remaining line gives x, y, z in its fifth to seventh tokens.
        int N = Integer.parseInt(split[1]);
        line = reader.readLine();

        ArrayList <Atom> atoms = new ArrayList <Atom> (N);
        while ((line = reader.readLine()) != null) {

            split = line.split(" +");
            atoms.add(new Atom(Double.parseDouble(split[4]),
                    Double.parseDouble(split[5]),
                    Double.parseDouble(split[6]),
                    0d, 0d));

        }

        reader.close();

        reader = new BufferedReader(new FileReader(input2));
        // Line n of the neighbour file lists three zero-based atom indices; a neighbour count
        // other than 3 is printed.
        for (int n = 0; n < N; n++) {

            Atom nth = atoms.get(n);

            String [] elements = reader.readLine().split(" ");
            nth.add(atoms.get(Integer.parseInt(elements[0])));
            nth.add(atoms.get(Integer.parseInt(elements[1])));
            nth.add(atoms.get(Integer.parseInt(elements[2])));
            if (nth.neighbors() != 3) System.out.println(nth.neighbors());

        }

        writer.write(
                "#version 3.7\n" +
                        "global_settings{assumed_gamma 1.0}\n" +
                        "#default{finish{ambient 0.1 diffuse 0.9}}\n" +
                        "\n" +
                        "#include \"colors.inc\"\n" +
                        "\n");

        for (int n = 0; n < N; n++) {

            Atom nth = atoms.get(n);
            double x1 = nth.x();
            double y1 = nth.y();
            // Atoms with x above w or y above h are left out of the scene.
            if (x1 > w || y1 > h) continue;
            double z1 = nth.z();

            writer.write(
                    "sphere{\n" +
                            "\t<" + x1 + ", " + z1 + ", " + y1 + ">, " + R + "\n" +
                            "\ttexture{\n" +
                            "\t\tpigment{color Black}\n" +
                            "\t\tfinish{ambient rgb 0.5 phong 0.8}\n" +
                            "\t}\n" +
                            "}\n" +
                            "\n");

            for (int m = 0; m < 3; m++) {

                Atom mth = nth.neighbor(m);
                // Bonds longer than 2.0 are not drawn; each bond runs only to its midpoint, so a
                // full bond appears once both ends have written their halves.
                if (nth.distance(mth) > 2.0d) continue;

                double x2 = mth.x();
                double y2 = mth.y();
                double z2 = mth.z();

                writer.write(
                        "cylinder{\n" +
                                "\t<" + x1 + ", " + z1 + ", " + y1 + ">, " +
                                "<" + (0.5 * (x1 + x2)) + ", " +
                                (0.5 * (z1 + z2)) + ", " +
                                (0.5 * (y1 + y2)) + ">, " + r + "\n" +
                                "\ttexture{\n" +
                                "\t\tpigment{color rgb<0.2 0.2 0.2>}\n" +
                                "\t\tfinish{metallic phong 0.9}\n" +
                                "\t}\n" +
                                "}\n" +
                                "\n");

            }

        }

        reader.close();

        writer.write(
                "camera{\n" +
                        "\tlocation <" + (0.5 * w) + ", " + camz + ", " + (0.5 * h) + ">\n" +
                        "\tlook_at <" + (0.5 * w) + ", -1.0, " + (0.5 * h) + ">\n" +
                        "\tright x*image_width/image_height\n" +
                        "\tangle " + (cama) + "\n" +
                        "}\n" +
                        "\n" +
                        "background{color White}\n" +
                        "\n" +
                        "light_source{<" + (0.5 * w) + ", " + sunz + ", " + (0.5 * h) + "> White}\n" +
                        "\n");

        writer.close();

    }


}
