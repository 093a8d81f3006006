/*
 * Turns a periodic W×H grid of scalar values into a point mesh. Grid cells that are local minima
 * become points, touching minima are merged into one, and each survivor is refined to sub-cell
 * precision with a parabola fit. Points closer than a fixed cutoff are then linked. Linked triples
 * that are mutual neighbours become triangles, whose edges are drawn in green onto a loaded image
 * that is then written out. The static W, H, ux and uy set in main define the periodic box that
 * every helper wraps against, so main must assign them before any helper runs.
 */
package misc;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class PFC1Coordinator {


    /**
     * Grid size in cells; one cell is ux by uy in physical units, so the periodic box is W*ux by
     * H*uy.
     */
    public static int W, H;
    public static double ux, uy;


    /**
     * Wraps an index into [0, W) by repeated addition or subtraction; with W = 8, -1 becomes 7 and
     * 9 becomes 1, never a negative result as plain % could give.
     */
    public static int wW (int w) {

        while (w < 0) w += W;
        while (w >= W) w -= W;
        return w;

    }

    public static int wH (int h) {

        while (h < 0) h += H;
        while (h >= H) h -= H;
        return h;

    }

    /**
     * Same wrapping for fractional grid positions, used on the sub-cell results of the parabola
     * fit.
     */
    public static double wW (double w) {

        while (w < 0d) w += W;
        while (w >= W) w -= W;
        return w;

    }

    public static double wH (double h) {

        while (h < 0d) h += H;
        while (h >= H) h -= H;
        return h;

    }

    public static double map (double x, double min, double max) {

        return (x / (max-min)) + min / (min-max);

    }

    /**
     * Minimum-image distance: a coordinate difference longer than half the box is shifted by one
     * box length, so with a box width of 10, points at x = 1 and x = 9 are 2 apart, not 8.
     */
    public static double distance (NewAtom a, NewAtom b) {

        double dx = a.x() - b.x();
        if (dx < -0.5 * W * ux) dx += W * ux;
        else if (dx > 0.5 * W * ux) dx -= W * ux;

        double dy = a.y() - b.y();
        if (dy < -0.5 * H * uy) dy += H * uy;
        else if (dy > 0.5 * H * uy) dy -= H * uy;

        return Math.sqrt(dx * dx + dy * dy);

    }

    /**
     * Depth-first collection of the 8-connected cluster of non-null grid entries that contains (i,
     * j), wrapping across the edges; the contains check marks entries as visited and stops the
     * recursion from cycling.
     */
    public static void replicas (int i, int j, ArrayList <NewAtom> replicas,
            NewAtom [][] map) {

        if (replicas.contains(map[j][i])) return;
        replicas.add(map[j][i]);

        for (int v = -1; v < 2; v++) {

            int y = wH(j+v);
            for (int u = -1; u < 2; u++) {

                int x = wW(i+u);
                if (x != i || y != j) {

                    if (map[y][x] == null) continue;
                    replicas(x, y, replicas, map);

                }

            }

        }

    }


    public static void main (String [] args) throws IOException {

        // Expects input, output, W, H, dx, dy and a scale c.
        if (args.length != 7) {

            System.out.println("Invalid syntax!");
            return;

        }

        String input = args[0];
        String output = args[1];
        W = Integer.parseInt(args[2]);
        H = Integer.parseInt(args[3]);
        double dx = Double.parseDouble(args[4]);
        double dy = Double.parseDouble(args[5]);
        double c = Double.parseDouble(args[6]);
        // ux and uy convert grid indices to physical coordinates: a point in column i sits at x =
        // i * ux.
        ux = dx * c;
        uy = dy * c;

        // The zone side aims at 2.46·√3 ≈ 4.26 physical units; nz is the whole number of such
        // zones that fit across, and Wz is then widened so nz zones tile the width exactly, e.g.
        // width 204.8 gives nz = 48 and Wz ≈ 4.267.
        double Wz = 2.46 * Math.sqrt(3.0);
        int nz = (int) (W * ux / Wz);
        Wz = W * ux / nz;
        double Hz = 2.46 * Math.sqrt(3.0);
        int mz = (int) (H * uy / Hz);
        Hz = H * uy / mz;

        Zone [][] zones = new Zone[mz][nz];
        for (int j = 0; j < mz; j++) for (int i = 0; i < nz; i++)
            zones[j][i] = new Zone();

        BufferedImage image = ImageIO.read(new File(
                "/home/user/Desktop/test-2048-16-a-o-0-a.png"));

        File f = new File(input);
        if (!f.exists()) {

            System.out.println("File " + input + " not found!");
            return;

        }

        // The input holds one value per line, row by row, W·H lines in all.
        double [][] data = new double[H][W];
        BufferedReader reader = new BufferedReader(new FileReader(input));
        for (int j = 0; j < H; j++) for (int i = 0; i < W; i++)
            data[j][i] = Double.parseDouble(reader.readLine());
        reader.close();

        // Keep only the points that are minima of their 3x3 neighbourhood
        ArrayList <NewAtom> minima = new ArrayList <NewAtom> ();
        NewAtom [][] map = new NewAtom[H][W];
        // A cell is kept unless some cell in its wrapped 3×3 block is strictly lower, so a flat
        // plateau keeps every tied cell; the merge pass below collapses these.
        for (int j = 0; j < H; j++) cells: for (int i = 0; i < W; i++) {

            for (int v = -1; v < 2; v++) {

                int j2 = wH(j+v);
                for (int u = -1; u < 2; u++) {

                    int i2 = wW(i+u);
                    if (data[j2][i2] < data[j][i]) continue cells;

                }

            }

            NewAtom atom = new NewAtom(i * ux, j * uy, 0d);
            minima.add(atom);
            map[j][i] = atom;

        }

        // Merge adjacent minima into a single one at their centre
        for (int k = 0; k < minima.size(); k++) {

            NewAtom kth = minima.get(k);

            // Recovers the grid cell from the stored physical position.
            int i = (int) Math.rint(kth.x() / ux);
            int j = (int) Math.rint(kth.y() / uy);

            ArrayList <NewAtom> replicas = new ArrayList <NewAtom> ();
            replicas(i, j, replicas, map);
            // Only clusters of two or more are merged; a lone minimum is left as it is.
            if (replicas.size() > 1) {

                double xc = 0;
                double yc = 0;
                for (int l = 0; l < replicas.size(); l++) {

                    NewAtom lth = replicas.get(l);
                    double x = lth.x();
                    double y = lth.y();

                    // A replica more than half a box away from kth is shifted by one box length,
                    // so a cluster split across the periodic edge averages to its true centre
                    // rather than to the middle of the box.
                    if (x - kth.x() > 0.5 * W * ux) x -= W * ux;
                    else if (x - kth.x() < - 0.5 * W * ux) x += W * ux;
                    if (y - kth.y() > 0.5 * H * uy) y -= H * uy;
                    else if (y - kth.y() < - 0.5 * H * uy) y += H * uy;

                    xc += x;
                    yc += y;

                }

                xc /= replicas.size();
                yc /= replicas.size();

                i = wW((int) (xc / ux));
                j = wH((int) (yc / uy));

                // The survivor is whichever cluster member sits in the cell holding the mean; if
                // that cell is empty, a new point is created there and inserted at index k.
                NewAtom survivor = map[j][i];
                if (survivor == null) {

                    survivor = new NewAtom(wW(xc / ux) * ux, wH(yc / uy) * uy, 0);
                    minima.add(k, survivor);
                    map[j][i] = survivor;

                }

                for (int l = 0; l < replicas.size(); l++) {

                    NewAtom lth = replicas.get(l);

                    // All other cluster members are dropped from both the list and the grid, so
                    // later iterations cannot reach them again.
                    if (lth != survivor) {

                        minima.remove(replicas.get(l));
                        map[(int) (lth.y() / uy)][(int) (lth.x() / ux)] = null;

                    }

                }

            }

        }

        // Refine each minimum with a parabola through three neighbouring points per axis
        for (int k = 0; k < minima.size(); k++) {

            NewAtom kth = minima.get(k);

            int i = (int) (kth.x() / ux);
            int j = (int) (kth.y() / uy);

            // The positions i-1, i and i+1 are used unwrapped so the vertex lands near i; only the
            // sampled values wrap.
            double x0 = i-1;
            double x1 = i;
            double x2 = i+1;

            double x02 = x0 * x0;
            double x12 = x1 * x1;
            double x22 = x2 * x2;

            double p0 = data[j][wW(i-1)];
            double p1 = data[j][i];
            double p2 = data[j][wW(i+1)];

            // A and B are the quadratic and linear coefficients, up to a common factor, of the
            // parabola through the three samples, whose vertex is at -B/(2A); e.g. i = 5 with
            // values 2, 1, 2 gives A = -2, B = 20 and a vertex at 5.
            double A = x2 * (p1-p0) + x1 * (p0-p2) + x0 * (p2-p1);
            double B = x22 * (p0-p1) + x12 * (p2-p0) + x02 * (p1-p2);

            double x = i;
            // An A near zero means the three values are collinear and have no vertex, so the cell
            // position is kept.
            if (Math.abs(A) >= 1e-14) x = wW(-B / (2d * A));
            x *= ux;

            x0 = j - 1;
            x1 = j;
            x2 = j + 1;

            x02 = x0 * x0;
            x12 = x1 * x1;
            x22 = x2 * x2;

            p0 = data[wH(j-1)][i];
            p1 = data[j][i];
            p2 = data[wH(j+1)][i];

            A = x2 * (p1-p0) + x1 * (p0-p2) + x0 * (p2-p1);
            B = x22 * (p0-p1) + x12 * (p2-p0) + x02 * (p1-p2);

            double y = j;
            if (Math.abs(A) >= 1e-14) y = wH(-B / (2d * A));
            y *= uy;

            kth.update(x, y);

            // Each refined point is filed in the zone that contains it; the neighbour search below
            // needs every point filed first.
            zones[(int) (y / Hz)][(int) (x / Wz)].add(kth);

        }

        // The cutoff ≈ 3.36 is smaller than the zone size, so any pair within it lies in the same
        // or adjacent zones, and a 3×3 zone scan finds every candidate.
        double threshold = 1.23 + 1.23 * Math.sqrt(3d);
        for (int k = 0; k < minima.size(); k++) {

            NewAtom kth = minima.get(k);

            for (int v = -1; v < 2; v++) {

                int jz = (int) (kth.y() / Hz) + v;
                // Zone indices wrap by a single step, which is enough because the offset is at
                // most one.
                if (jz == -1) jz = mz-1; else if (jz == mz) jz = 0;
                for (int u = -1; u < 2; u++) {

                    int iz = (int) (kth.x() / Wz) + u;
                    if (iz == -1) iz = nz-1; else if (iz == nz) iz = 0;
                    Zone zone = zones[jz][iz];

                    for (int l = 0; l < zone.atoms(); l++) {

                        NewAtom lth = zone.atom(l);
                        // The neighbour check keeps a pair from being added twice: each pair is
                        // met from both ends, and with fewer than three zones per axis the same
                        // zone can be scanned more than once.
                        if (kth != lth && !kth.neighbor(lth))
                            if (distance(kth, lth) < threshold) {

                                // Links are made in both directions; add refuses a link beyond
                                // seven neighbours, and its status is not checked here.
                                kth.add(lth);
                                lth.add(kth);

                            }

                    }

                }

            }

        }

        zones = new Zone[mz][nz];
        for (int j = 0; j < mz; j++)
            for (int i = 0; i < nz; i++) zones[j][i] = new Zone();

        ArrayList <Triangle> triangles = new ArrayList <Triangle> ();
        for (int k = 0; k < minima.size(); k++) {

            NewAtom kth = minima.get(k);

            for (int l = 0; l < kth.neighbors(); l++) {

                // Walks k → l → m; if m is also a neighbour of k, the three are mutually linked,
                // and m cannot be k because no point is ever linked to itself.
                NewAtom lth = kth.neighbor(l);
                for (int m = 0; m < lth.neighbors(); m++) {

                    NewAtom mth = lth.neighbor(m);

                    // The triangle check on kth keeps a triangle from being recorded again when it
                    // is reached from another corner or in another order.
                    if (kth.neighbor(mth) && !kth.triangle(lth, mth)) {

                        Triangle triangle = new Triangle(kth, lth, mth);

                        kth.add(triangle);
                        lth.add(triangle);
                        mth.add(triangle);

                        triangles.add(triangle);

                        // Each edge is sampled in steps of 0.05 and plotted green, with rows
                        // flipped (H - row - 1) so that y grows upward; an edge spanning more than
                        // half the box crosses the periodic edge and is not drawn.
                        double t = 0;
                        while (t <= 1 && !(Math.abs(kth.x() - lth.x()) > 0.5 * W * ux) &&   // PBC
                                !(Math.abs(kth.y() - lth.y()) > 0.5 * H * uy)) {   // PBC

                            image.setRGB((int) ((t * kth.x() + (1d-t) * lth.x()) / ux),
                                    H-(int) ((t * kth.y() + (1d-t) * lth.y()) / uy)-1, 0x00FF00);
                            t += 0.05d;

                        }

                        t = 0;
                        while (t <= 1 && !(Math.abs(kth.x() - mth.x()) > 0.5 * W * ux) &&   // PBC
                                !(Math.abs(kth.y() - mth.y()) > 0.5 * H * uy)) {   // PBC

                            image.setRGB((int) ((t * kth.x() + (1d-t) * mth.x()) / ux),
                                    H-(int) ((t * kth.y() + (1d-t) * mth.y()) / uy)-1, 0x00FF00);
                            t += 0.05d;

                        }

                        t = 0;
                        while (t <= 1 && !(Math.abs(mth.x() - lth.x()) > 0.5 * W * ux) &&   // PBC
                                !(Math.abs(mth.y() - lth.y()) > 0.5 * H * uy)) {   // PBC

                            image.setRGB((int) ((t * mth.x() + (1d-t) * lth.x()) / ux),
                                    H-(int) ((t * mth.y() + (1d-t) * lth.y()) / uy)-1, 0x00FF00);
                            t += 0.05d;

                        }

                    }

                }

            }

        }

        ImageIO.write(image, "png", new File(output));

        for (int k = 0; k < triangles.size(); k++) {

            Triangle triangle = triangles.get(k);

            for (int l = 0; l < 2; l++) {

                NewAtom lth = triangle.atom(l);
                for (int m = l+1; m < 3; m++) {

                    NewAtom mth = triangle.atom(m);
                    lth.triangles(mth);

                }

            }

        }

    }


}
