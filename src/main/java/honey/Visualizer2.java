/*
 * Reads periodic density-field snapshots from text files, renders each as a grayscale PNG and,
 * when requested, turns the field peaks into atoms, bonds them into a honeycomb network, finds the
 * rings that are not hexagons and draws them. main runs the whole pipeline, looping over
 * configurations and snapshot indices. Atoms sit in spatial zones and pass through three shared
 * collections: the inactive list, per-level active lists and the complete list; activate and
 * finish move them between these. fill and number paint ring colours and ring sizes onto the
 * network image after bonds and atoms are drawn. Every distance, walk and pixel wraps periodically
 * on both axes.
 */
package honey;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;

public class Visualizer2 {
    /**
     * Scales x linearly so that min maps to 0 and max to 1, because the two terms add up to (x -
     * min) / (max - min). Example: min 2, max 6, x 4 gives 4/4 + 2/(-4) = 0.5. The grayscale
     * brightness and the atom threshold both use it, so a field whose min equals its max divides
     * by zero in every call.
     */
    public static double map(double x, double min, double max) {
        return x / (max - min) + min / (min - max);
    }

    /**
     * Marks the atom active, adds it to level 0, the first and strictest of the per-level lists,
     * and drops it from inactive. The growth loop depends on every newly reached atom starting at
     * level 0. ArrayList.remove(Object) leaves the list unchanged if the atom is not in it.
     */
    public static void activate(Atom atom, ArrayList<ArrayList<Atom>> active, ArrayList<Atom> inactive) {
        atom.set_active();
        active.get(0).add(atom);
        inactive.remove(atom);
    }

    /**
     * Marks the atom complete, appends it to complete and removes it from the list given as the
     * third argument. Callers pass the active level list that holds the atom, not the inactive
     * list. Complete atoms are skipped as bond candidates, and they are the only atoms that are
     * drawn or written out.
     */
    public static void finish(Atom atom, ArrayList<Atom> complete, ArrayList<Atom> inactive) {
        atom.set_complete();
        complete.add(atom);
        inactive.remove(atom);
    }

    /**
     * Recursive four-neighbour flood fill with periodic wrap. x and y are grid coordinates with y
     * counted upward, and the row is flipped to Ly-1-y. The fill spreads only through pixels that
     * are exactly white, so bond lines, atoms and areas already coloured bound it, and a seed on a
     * non-white pixel paints nothing. Recursion depth grows with the number of pixels painted.
     */
    public static void fill(int x, int y, int Lx, int Ly, int c, BufferedImage image) {
        if(image.getRGB(x, Ly - 1 - y) == Color.WHITE.getRGB()) {
            image.setRGB(x, Ly - 1 - y, c);

            fill((x + 1) % Lx, y, Lx, Ly, c, image);
            fill(x, (y + 1) % Ly, Lx, Ly, c, image);
            // Adding Lx or Ly before % keeps the left and lower neighbours non-negative, because
            // Java's % of a negative int is negative.
            fill((x + Lx - 1) % Lx, y, Lx, Ly, c, image);
            fill(x, (y + Ly - 1) % Ly, Lx, Ly, c, image);
        }
    }
    
    /**
     * Uses the same upward y and periodic wrap as fill. Only 4, 5, 7, 8 and 9 have cases; any
     * other value, including 6 or a two-digit size, draws nothing.
     */
    public static void number(int n, int x, int y, int Lx, int Ly, int c, BufferedImage image){
        // After the flip y is an image row, so y - 2 is the top row of the glyph and y + 2 its
        // bottom, which keeps the digits upright.
        y = Ly - 1 - y;
        
        // draws the digit n as a 3x5 glyph centred on (x, y)
       
        switch(n){
            case 4:
                // Glyph 4: the left column on the top three rows, the centre pixel on the middle
                // row for the crossbar, and the full right column.
                image.setRGB((x - 1 + Lx) % Lx, (y - 2 + Ly) % Ly, c);
                image.setRGB((x - 1 + Lx) % Lx, (y - 1 + Ly) % Ly, c);
                image.setRGB((x - 1 + Lx) % Lx, (y + Ly) % Ly, c);
                image.setRGB(x, (y + Ly) % Ly, c);
                image.setRGB((x + 1) % Lx, (y - 2 + Ly) % Ly, c);
                image.setRGB((x + 1) % Lx, (y - 1 + Ly) % Ly, c);
                // Some coordinates have no modulo because x + 1 is already wrapped and the flipped
                // y is already in range.
                image.setRGB((x + 1) % Lx, y, c);
                image.setRGB((x + 1) % Lx, (y + 1) % Ly, c);
                image.setRGB((x + 1) % Lx, (y + 2) % Ly, c);
                break;
                
            case 5:
                image.setRGB((x - 1 + Lx) % Lx, (y - 2 + Ly) % Ly, c);
                image.setRGB(x, (y - 2 + Ly) % Ly, c);
                image.setRGB((x + 1) % Lx, (y - 2 + Ly) % Ly, c);
                image.setRGB((x - 1 + Lx) % Lx, (y - 1 + Ly) % Ly, c);
                image.setRGB((x - 1 + Lx) % Lx, y, c);
                image.setRGB(x, y, c);
                image.setRGB((x + 1) % Lx, y, c);
                image.setRGB((x + 1) % Lx, (y + 1) % Ly, c);
                image.setRGB((x - 1 + Lx) % Lx, (y + 2) % Ly, c);
                image.setRGB(x, (y + 2) % Ly, c);
                image.setRGB((x + 1) % Lx, (y + 2) % Ly, c);
                break;
                
            case 7:
                // Glyph 7: the top bar, the right pixel one row down, then a stroke down the
                // centre column.
                image.setRGB((x - 1 + Lx) % Lx, (y - 2 + Ly) % Ly, c);
                image.setRGB(x, (y - 2 + Ly) % Ly, c);
                image.setRGB((x + 1) % Lx, (y - 2 + Ly) % Ly, c);
                image.setRGB((x + 1) % Lx, (y - 1 + Ly) % Ly, c);
                image.setRGB(x, y, c);
                image.setRGB(x, (y + 1) % Ly, c);
                image.setRGB(x, (y + 2) % Ly, c);               
                break;
                
            case 8:
                image.setRGB((x - 1 + Lx) % Lx, (y - 2 + Ly) % Ly, c);
                image.setRGB(x, (y - 2 + Ly) % Ly, c);
                image.setRGB((x + 1) % Lx, (y - 2 + Ly) % Ly, c);
                image.setRGB((x - 1 + Lx) % Lx, (y - 1 + Ly) % Ly, c);
                image.setRGB((x + 1) % Lx, (y - 1 + Ly) % Ly, c);
                image.setRGB((x - 1 + Lx) % Lx, y, c);
                image.setRGB(x, y, c);
                image.setRGB((x + 1) % Lx, y, c);
                image.setRGB((x - 1 + Lx) % Lx, (y + 1) % Ly, c);
                image.setRGB((x + 1) % Lx, (y + 1) % Ly, c);
                image.setRGB((x - 1 + Lx) % Lx, (y + 2) % Ly, c);
                image.setRGB(x, (y + 2) % Ly, c);
                image.setRGB((x + 1) % Lx, (y + 2) % Ly, c);               
                break;
                
             case 9:
                // Glyph 9 is glyph 8 without the lower-left pixel at row y + 1.
                image.setRGB((x - 1 + Lx) % Lx, (y - 2 + Ly) % Ly, c);
                image.setRGB(x, (y - 2 + Ly) % Ly, c);
                image.setRGB((x + 1) % Lx, (y - 2 + Ly) % Ly, c);
                image.setRGB((x - 1 + Lx) % Lx, (y - 1 + Ly) % Ly, c);
                image.setRGB((x + 1) % Lx, (y - 1 + Ly) % Ly, c);
                image.setRGB((x - 1 + Lx) % Lx, y, c);
                image.setRGB(x, y, c);
                image.setRGB((x + 1) % Lx, y, c);
                image.setRGB((x + 1) % Lx, (y + 1) % Ly, c);
                image.setRGB((x - 1 + Lx) % Lx, (y + 2) % Ly, c);
                image.setRGB(x, (y + 2) % Ly, c);
                break;
        }
    }

    public static void main(String args[]) throws IOException {
        
        // Grid sizes per configuration, indexed by ca together with dxs, dys and files. The loop
        // bound of ca means only index 0, a grid of 256 by 512, is processed.
        int Lxs[] = {256, 5760, 1024, 1024, 1024, 1024, 1024, 1024, 1024};
        int Lys[] = {512, 3840, 1024, 1024, 1024, 1024, 1024, 1024, 1024};

        // Grid spacing in the simulation's length units. It turns lattice periods into grid steps.
        double dxs[] = {0.7, 0.7, 0.7, 0.7, 0.7, 0.7, 0.7, 0.7};
        double dys[] = {0.7, 0.7, 0.7, 0.7, 0.7, 0.7, 0.7, 0.7};

        // Each entry is a path prefix: snapshots are read from prefix-o.dat and written to
        // prefix-o.png and prefix-o-b.png.
        String[] files = {
        		"/Users/jdoe/Desktop/apfc-dislocation",
        		"/Users/jdoe/Desktop/AC-5-5",            
                "/Users/jdoe/Desktop/poly/poly-1024-2-o",
                "/Users/jdoe/Desktop/poly/poly-1024-3-o",
                "/Users/jdoe/Desktop/poly/poly-1024-4-o",
                "/Users/jdoe/Desktop/poly/poly-1024-5-o",
                "/Users/jdoe/Desktop/poly/poly-1024-6-o",
                "/Users/jdoe/Desktop/poly/poly-1024-7-o",
                "/Users/jdoe/Desktop/poly/poly-1024-8-o"
        };

        // Output switches. field writes the grayscale image. bonds and coords enable atom
        // detection and bonding, and save the network image or the coordinate list. fill and nums
        // add ring colours and size digits to the network image. bi limits which zone columns the
        // ring search uses.
        boolean field = true;
        boolean bonds = false;
        boolean fill = true;
        boolean coords = false;
        boolean nums = false;
        boolean bi = false;        
        
        for (int ca = 0; ca < 1; ca++) {
            int Lx = Lxs[ca];
            int Ly = Lys[ca];

            double dx = dxs[ca];
            double dy = dys[ca];

            // A local maximum must have a normalised field value above this to count as an atom.
            double threshold = 0.5;

            // Largest accepted bond-fit error, as a fraction of the bond length a; it is scaled by
            // a further down.
            double limit = 0.75;

            // Wave-vector components of the density pattern; 2π divided by each gives the lattice
            // period along that axis.
            double qx = 0.857042;
            double qy = 0.494813;

            // Number of zone columns kept at each edge and on each side of the middle when bi is
            // set.
            int nzones = 4;
            
            // Number of tolerance levels in the bond-growth loop; each level has its own active
            // list.
            int niter = 10;
            int color_atoms = 0x000000;
            int color_bonds = 0x999999;
            // Ring fill colours by ring size. color_x covers sizes that have no case of their own.
            int color_4 = 0xffff00, color_5 = 0xccffcc, color_7 = 0xccccff, color_8 = 0xffbbbb, color_9 = 0xffccff, color_x = 0xdddddd;
            
            // With these inputs ax is about 7.33 and ay about 12.70, in the same units as dx and
            // dy.
            double ax = 2 * Math.PI / qx;
            double ay = 2 * Math.PI / qy;

            // half of the grid size, used for periodic wrapping
            int Lx_2 = Lx / 2;
            int Ly_2 = Ly / 2;
            
            // Zone size in grid steps is one lattice period, truncated, plus one:
            // (int)(7.33/0.7)+1 = 11 and (int)(12.70/0.7)+1 = 19.
            int azx = (int) (ax / dx) + 1;
            int azy = (int) (ay / dy) + 1;

            // Zone counts round up so a last partial zone still gets a slot. For 256 by 512:
            // 256/11 leaves 3, giving 24 columns, and 512/19 leaves 18, giving 27 rows.
            int nzx = Lx % azx != 0 ? Lx / azx + 1 : Lx / azx;
            int nzy = Ly % azy != 0 ? Ly / azy + 1 : Ly / azy;

            // size of one grid step in units of the lattice constant 2.46
            double ux = 2.46 / ax * dx;
            // Along y one period ay corresponds to 2.46·√3 instead of 2.46. With these inputs ux
            // and uy both come out near 0.235.
            double uy = 2.46 * Math.sqrt(3) / ay * dy;
            
            // Target bond length, the lattice constant divided by √3, about 1.42.
            double a = 2.46 / Math.sqrt(3);

            // Periodic box size in atom-coordinate units, about 60.1 by 120.3 for 256 by 512. Its
            // halves are the cut-offs for the minimum-image shifts below.
            double Lxa = Lx * ux;
            double Lya = Ly * uy;

            double Lxa_2 = Lxa * 0.5;
            double Lya_2 = Lya * 0.5;

            // limit becomes 0.75 · 1.42 ≈ 1.07. Level iter accepts errors below
            // limit/niter·(iter+1), which runs from about 0.107 at level 0 to 1.07 at level 9.
            limit *= a;

            // Snapshot indices 0, 1000, … 100000, so up to 101 files per configuration. A missing
            // file is reported and skipped.
            for (int o = 0; o <= 100000; o += 1000) {

                System.out.println(o);

                String source = files[ca] + "-" + o + ".dat";                
                String dest_f = files[ca] + "-" + o + ".png";
                String dest_b = files[ca] + "-" + o + "-b.png";
                // The coordinate path does not use files[ca], so every configuration writes to the
                // same test-o.xy names.
                String dest_coords = "/home/asmith/Documents/codes/test-" + o + ".xy";
                File f = new File(source);

                if (f.exists()) {
                    // Expects Lx·Ly lines with x varying fastest; the field value is the eighth
                    // column, splitting on single spaces. A shorter file makes readLine return
                    // null and the split throw, and extra lines are ignored.
                    BufferedReader reader = new BufferedReader(new FileReader(source));

                    // Indexed as data[x][y]. min and max are tracked during the read so map can
                    // normalise afterwards.
                    double[][] data = new double[Lx][Ly];
                    double min = 1e100;
                    double max = -1e100;

                    for (int j = 0; j < Ly; j++) {
                        for (int i = 0; i < Lx; i++) {
                            String temp = reader.readLine();
                            double p = Double.parseDouble(temp.split(" ")[7]);
                            data[i][j] = p;

                            if (p > max) {
                                max = p;
                            }
                            if (p < min) {
                                min = p;
                            }
                        }
                    }

                    reader.close();


                    if (field) {
                        // Saturation 0 makes the hue irrelevant, and the brightness is the
                        // normalised value. Rows are flipped so that y = 0 is the bottom of the
                        // picture.
                        BufferedImage image = new BufferedImage(Lx, Ly, BufferedImage.TYPE_INT_RGB);

                        for (int i = 0; i < Lx; i++) {
                            for (int j = 0; j < Ly; j++) {
                                double p = data[i][j];
                                image.setRGB(i, Ly - j - 1, Color.HSBtoRGB(1.0f, 0.0f, (float) map(p, min, max)));
                            }
                        }
                        ImageIO.write(image, "png", new File(dest_f));
                    }



                    // Atom detection, bonding, ring search and all network output run only when a
                    // network image or a coordinate list is requested.
                    if(bonds || coords){
                        
                    // Atoms move from inactive to an active level list and then to complete. Atoms
                    // never reached stay inactive and are neither drawn nor written.
                    ArrayList<Atom> inactive = new ArrayList<Atom>();
                    // active.get(k) holds the atoms waiting at tolerance level k.
                    ArrayList<ArrayList<Atom>> active = new ArrayList<ArrayList<Atom>>();

                    for (int i = 0; i < niter; i++) {
                        active.add(new ArrayList<Atom>());
                    }

                    ArrayList<Atom> complete = new ArrayList<Atom>();
                    // Spatial buckets, nzx by nzy zones, each azx by azy grid steps, so the bond
                    // search only scans nearby atoms.
                    ArrayList<ArrayList<ArrayList<Atom>>> zones = new ArrayList<ArrayList<ArrayList<Atom>>>();

                    for (int i = 0; i < nzx; i++) {
                        zones.add(new ArrayList<ArrayList<Atom>>());
                        for (int j = 0; j < nzy; j++) {
                            zones.get(i).add(new ArrayList<Atom>());
                        }
                    }

                    // receiving atoms
                    

                    int atom_grid[][] = new int[Lx][Ly];


                    // atom_grid marks grid points already taken as atoms, so adjacent tied maxima
                    // yield only one atom.
                    for (int i = 0; i < Lx; i++) {
                        for (int j = 0; j < Ly; j++) {

                            // find maxima
                            boolean maximum = true;
                            // A point counts as a maximum when no wrapped 3 by 3 neighbour is
                            // strictly larger, so a plateau of equal values gives several
                            // candidates.
                            for (int k = -1; k < 2 && maximum; k++) {
                                for (int l = -1; l < 2 && maximum; l++) {
                                    int x = (i + k + Lx) % Lx;
                                    int y = (j + l + Ly) % Ly;

                                    if (data[x][y] > data[i][j]) {
                                        maximum = false;
                                    }
                                }
                            }

                            // if maxima
                            if(maximum){
                                boolean fail = false;

                                // A candidate is rejected if a neighbour was already marked
                                // earlier in the scan, which runs x outer and y inner; of two
                                // adjacent tied maxima only the first one reached is kept.
                                for(int k = -1; k < 2 && !fail; k++){
                                    for(int l = -1; l < 2 && !fail; l++){
                                        int x = (i + k + Lx) % Lx;
                                        int y = (j + l + Ly) % Ly;

                                        if((x != i || y != j) && atom_grid[x][y] != 0){
                                            fail = true;
                                        }
                                    }
                                }

                                // if really single maximum
                                if(!fail && map(data[i][j], min, max) > threshold){
                                    atom_grid[i][j] = 1;
                                    
                                    // sub-grid position from a parabola through three neighbouring points
                                    double x0 = i - 1;
                                    double x1 = i;
                                    double x2 = i + 1;
                                    
                                    double x02 = x0 * x0;
                                    double x12 = x1 * x1;
                                    double x22 = x2 * x2;
                                    
                                    double p0 = data[(i - 1 + Lx) % Lx][j];
                                    double p1 = data[i][j];
                                    double p2 = data[(i + 1) % Lx][j];
                                    
                                    double A = x2 * (p1 - p0) + x1 * (p0 - p2) + x0 * (p2 - p1);
                                    double B = x22 * (p0 - p1) + x12 * (p2 - p0) + x02 * (p1 - p2);                                    
                                   
                                    // Adding Lx before % Lx wraps a vertex just left of 0, which
                                    // can happen at i = 0, to the far edge: -0.2 becomes Lx - 0.2.
                                    // The modulo folds one just past Lx back to 0.
                                    double x = (Lx - B / (2 * A)) % Lx;
                        
                                    // The same three-point fit repeated along y, using the
                                    // neighbours above and below.
                                    x0 = j - 1;
                                    x1 = j;
                                    x2 = j + 1;
                                    
                                    x02 = x0 * x0;
                                    x12 = x1 * x1;
                                    x22 = x2 * x2;
                                                                
                                    p0 = data[i][(j - 1 + Ly) % Ly];
                                    p1 = data[i][j];
                                    p2 = data[i][(j + 1) % Ly];
                                    
                                    A = x2 * (p1 - p0) + x1 * (p0 - p2) + x0 * (p2 - p1);
                                    B = x22 * (p0 - p1) + x12 * (p2 - p0) + x02 * (p1 - p2);
                                    
                                    double y = (Ly - B / (2 * A)) % Ly;   
                                    
                                    // Positions are stored in physical units, grid step times ux
                                    // or uy: the units of a, Lxa and Lya.
                                    Atom atom = new Atom(x * ux, y * uy, 0);
                                
                                    inactive.add(atom);
                                    // Zone indices use grid coordinates, the truncated x divided
                                    // by azx. For example, x = 30.4 lands in column 2 when azx is
                                    // 11.
                                    zones.get((int)x / azx).get((int)y / azy).add(atom);
                                    
                                }                                                                
                            }
                        }
                    }

                    // Growth starts from two seeds, the first atom in the zone a quarter of the
                    // way across at mid height and the first in the zone three quarters across.
                    // For 24 by 27 zones these are (6, 13) and (18, 13). Both zones must be
                    // non-empty or get(0) throws. Only atoms reached from a seed through bonds
                    // ever become complete.
                    Atom pinky = zones.get(nzx / 4).get(nzy / 2).get(0);
                    activate(pinky, active, inactive);
                    
                    Atom brain = zones.get(3 * nzx / 4).get(nzy / 2).get(0);
                    activate(brain, active, inactive);

                    
                    // regular detecting of bonds
                    // main loop

                    for (int iter = 0; iter < niter; iter++) {
                        
                        // The generator is unseeded, so the order in which atoms grow, and with it
                        // the network, can differ between runs on the same input.
                        Random generator = new Random();
                        boolean stop = false;
                        // A level runs until its list is empty or a new atom is activated. stop
                        // then ends the level early so the restart below takes effect.
                        while (!stop && active.get(iter).size() > 0) {
                            Atom current = active.get(iter).get(generator.nextInt(active.get(iter).size()));
                            double rx = current.x();
                            double ry = current.y();

                            Atom best = null;
                            double best_err = 1e100;
                            // Converts the physical position of current back to grid steps to find
                            // its zone.
                            int zx = (int) (rx / ux) / azx;
                            int zy = (int) (ry / uy) / azy;                           
                            
                            // przejsc zonami 5x5 wokol j.w.
                            
                            for (int i = -2; i < 3; i++) {
                                for (int j = -2; j < 3; j++) {
                                       
                                    // Wrapping by nzx and nzy makes the 5 by 5 zone window
                                    // periodic. A zone is about 2.6 by 4.5 in atom units, so two
                                    // zones on each side cover well beyond the bond length of
                                    // 1.42.
                                    int zi = (zx + i + nzx) % nzx;
                                    int zj = (zy + j + nzy) % nzy;
                                    ArrayList<Atom> zone = zones.get(zi).get(zj);

                                    for (int k = 0; k < zone.size(); k++) {
                                        Atom another = zone.get(k);
                                        
                                        // Complete atoms have their bonds settled and are never
                                        // bonded again.
                                        if(another.complete()){
                                            continue;
                                        }
                                        
                                        
                                        // Nie ma jeszcze zadnych wiazan do wybranego klocka
                                        if (current.neighbors() == 0) {
                                            // With no bond yet, the only criterion is how close
                                            // the distance is to a. The first bond from a seed
                                            // therefore goes to the atom whose distance is nearest
                                            // 1.42.
                                            double err = Math.abs(current.distance(another) - a);

                                            if (err < best_err) {
                                                best = another;
                                                best_err = err;
                                            }
                                        } 
                                        
                                        // Wybrany klocek ma cos w sasiedztwie
                                        else {
                                            
                                            // najpierw x
                                            double sx = another.x();
                                            
                                            // Minimum image: shifts the candidate by one box
                                            // length when it lies more than half a box away, so a
                                            // bond across the edge is measured as short.
                                            if (rx - sx > Lxa_2) {
                                                sx += Lxa;
                                            }
                                            if (rx - sx < -Lxa_2) {
                                                sx -= Lxa;
                                            }

                                            // to y
                                            double sy = another.y();
                                            
                                            if (ry - sy > Lya_2) {
                                                sy += Lya;
                                            }
                                            if (ry - sy < -Lya_2) {
                                                sy -= Lya;
                                            }
                                            
                                            // w drs teraz mam roznice miedzy atomem ze srodka, a atomem, dla ktorego
                                            // liczymy blad
                                            double drsx = sx - rx;
                                            double drsy = sy - ry;

                                            // drs is the distance from current to the candidate.
                                            double drs2 = drsx * drsx + drsy * drsy;
                                            double drs = Math.sqrt(drs2);
                                            double err= 0;
                                            int n = 0;

                                            // pierwszy atom
                                            for (int l = 0; l < current.neighbors(); l++) {
                                                Atom yet_another = current.neighbor(l);

                                                double tx = yet_another.x();

                                                if (rx - tx > Lxa_2) {
                                                    tx += Lxa;
                                                }
                                                if (rx - tx < -Lxa_2) {
                                                    tx -= Lxa;
                                                }

                                                double ty = yet_another.y();

                                                if (ry - ty > Lya_2) {
                                                    ty += Lya;
                                                }
                                                if (ry - ty < -Lya_2) {
                                                    ty -= Lya;
                                                }
                                                
                                                double dtrx = rx - tx;
                                                double dtry = ry - ty;

                                                double dtr = Math.sqrt(dtrx * dtrx + dtry * dtry);
                                                // Angle between an existing bond's direction (from
                                                // the neighbour to current) and the candidate's
                                                // direction (from current to the candidate), in the
                                                // range 0 to π. Because acos gives an unsigned
                                                // angle, left and right turns score alike.
                                                double angle = Math.acos((dtrx * drsx + dtry * drsy) / (drs * dtr));

                                                //  Imagine there is a triangle - sides: a, drs, and x (unknown)
                                                // angle opposite to x should be 60 degrees (being it graphene honeycomb)
                                                
                                                err += Math.sqrt(a * a + drs2 - 2 * a * drs * Math.cos(60 * Math.PI / 180 - angle));
                                                    
                                                    
                                                // Each term is the distance from the candidate to an
                                                // ideal site at distance a, turned 60° from the
                                                // straight continuation of the bond. A candidate
                                                // with drs = a and angle 60° scores 0, and one
                                                // straight ahead at drs = a scores a.
                                                n++;
                                                
                                            }

                                            //drugi atom
                                            for (int l = 0; l < another.neighbors(); l++) {
                                                Atom yet_another = another.neighbor(l);
                                                
                                                double tx = yet_another.x();
                                                
                                                if (sx - tx > Lxa_2) {
                                                    tx += Lxa;
                                                }
                                                if (sx - tx < -Lxa_2) {
                                                    tx -= Lxa;
                                                }

                                                double ty = yet_another.y();

                                                if (sy - ty > Lya_2) {
                                                    ty += Lya;
                                                }
                                                if (sy - ty < -Lya_2) {
                                                    ty -= Lya;
                                                }

                                                double dtsx = sx - tx;
                                                double dtsy = sy - ty;

                                                double dtr = Math.sqrt(dtsx * dtsx + dtsy * dtsy);

                                                // The same test from the candidate's side. Its own
                                                // bonds are compared with the direction back to
                                                // current, hence -drsx and -drsy, and its neighbours
                                                // are unwrapped around sx and sy.
                                                double angle = Math.acos((dtsx * (-drsx) + dtsy * (-drsy)) / (drs * dtr));

                                                err += Math.sqrt(a * a + drs2 - 2 * a * drs * Math.cos(60 * Math.PI / 180 - angle));

                                                n++;
                                            }

                                            // n is at least 1 because current has a bond. The
                                            // score is the mean over the bonds of both atoms.
                                            err /= n;

                                            if (err < best_err) {
                                                best = another;
                                                best_err = err;
                                            }
                                        }                               
                                    }
                                }
                            }                                    
                            
                            // umieszczenie pierwszego atomu
                            if (best_err < limit / niter * (iter + 1)) {
                                // Reached only when best_err is below the level's tolerance, so
                                // best is not null here. An atom with three bonds, the honeycomb
                                // coordination, is finished and leaves its level list.
                                current.bond(best);
                                if (current.neighbors() == 3) {
                                    finish(current, complete, active.get(iter));
                                }
                                // umieszczam drugi atom lub dokladam polaczenie
                                if (!best.active()) {
                                    // A newly reached atom joins level 0. Setting iter to -1 lets
                                    // the loop update bring it back to 0, so every level reruns
                                    // from the strictest tolerance before looser matches are
                                    // tried.
                                    activate(best, active, inactive);
                                    stop = true;
                                    iter = -1;
                                } else if (best.neighbors() == 3) {
                                    // best may sit in a higher level than iter; level() gives the
                                    // level whose list holds it.
                                    finish(best, complete, active.get(best.level()));
                                }
                            } 
                            
                            // nic nie pasuje (w tej grupie), zwiekszam liczbowe epsilon i lece dalej
                        else if (iter == niter - 1) {
                                // At the loosest level, an atom with no acceptable candidate is
                                // finished with fewer than three bonds, which removes it from the
                                // loop.
                                finish(current, complete, active.get(iter));
                            } else {                                        
                                // Otherwise the atom moves up one level; increment_level keeps
                                // level() equal to the list that holds it.
                                active.get(iter).remove(current);
                                current.increment_level();
                                active.get(iter + 1).add(current);
                            }
                        }
                    }

                    // znalezc pierscienie
                    // with bi set, only the zone columns at the edges and in the middle are searched
                    
                    ArrayList<Ring> rings = new ArrayList<Ring>();

                    for (int zi = 0; zi < nzx; zi++) {
                        // Each bond of each atom starts a walk, so the same ring is found from
                        // several starts and deduplicated below. With nzx = 24 and nzones = 4 the
                        // columns searched are 0–3, 8–15 and 20–23.
                        if (!bi || zi < nzones || (zi >= nzx / 2 - nzones && zi < nzx / 2 + nzones) || zi >= nzx - nzones) {
                            for (int zj = 0; zj < nzy; zj++) {
                                ArrayList<Atom> zone = zones.get(zi).get(zj);
                                for (int n = 0; n < zone.size(); n++) {
                                    Atom start = zone.get(n);
                                    for (int m = 0; m < start.neighbors(); m++) {

                                        Ring ring = new Ring(Lxa, Lya);
                                        ring.add_atom(start);
                                        Atom current = start.neighbor(m), next, previous = start;
                                        int l = 0;
                                        // A walk ends when it returns to start, after 12 steps, or
                                        // when an atom has no neighbour except the one it came
                                        // from, which leaves next null.
                                        while (current != start && l < 12 && current != null) {
                                            next = null;

                                            double a_x = current.x() - previous.x();

                                            if (a_x > Lxa_2) {
                                                a_x -= Lxa;
                                            }
                                            if (a_x < -Lxa_2) {
                                                a_x += Lxa;
                                            }

                                            // to y
                                            double a_y = current.y() - previous.y();

                                            if (a_y > Lya_2) {
                                                a_y -= Lya;
                                            }
                                            if (a_y < -Lya_2) {
                                                a_y += Lya;
                                            }

                                            // At each atom the walk takes the neighbour with the
                                            // largest signed turn, the sharpest counter-clockwise
                                            // turn. It therefore traces the face on the left of
                                            // the starting bond.
                                            double theta_max = -Math.PI;

                                            for (int i = 0; i < current.neighbors(); i++) {
                                                Atom neighbor = current.neighbor(i);

                                                if (neighbor != previous) {
                                                    double b_x = neighbor.x() - current.x();

                                                    if (b_x > Lxa_2) {
                                                        b_x -= Lxa;
                                                    }
                                                    if (b_x < -Lxa_2) {
                                                        b_x += Lxa;
                                                    }

                                                    // to y
                                                    double b_y = neighbor.y() - current.y();

                                                    if (b_y > Lya_2) {
                                                        b_y -= Lya;
                                                    }
                                                    if (b_y < -Lya_2) {
                                                        b_y += Lya;
                                                    }

                                                    double al = Math.sqrt(a_x * a_x + a_y * a_y);
                                                    double bl = Math.sqrt(b_x * b_x + b_y * b_y);

                                                    // The z component of the cross product a × b gives
                                                    // +1 for a left turn, -1 for a right turn and 0 for
                                                    // a straight line.
                                                    double sign = a_x * b_y - a_y * b_x;
                                                    if (sign != 0) {
                                                        sign /= Math.abs(sign);
                                                    }

                                                    // Unsigned angle between the incoming and outgoing
                                                    // bond; with the sign applied, theta ranges from -π
                                                    // to π.
                                                    double angle = Math.acos((a_x * b_x + a_y * b_y) / (al * bl));
                                                    double theta = sign * angle;

                                                    if (theta > theta_max) {
                                                        theta_max = theta;
                                                        next = neighbor;
                                                    }
                                                }
                                            }

                                            // A closed k-ring adds start plus k-1 more atoms
                                            // before current comes back to start, so size() is k.
                                            ring.add_atom(current);
                                            previous = current;
                                            current = next;

                                            l++;
                                        }
                                        // Keeps only closed rings with fewer than 10 atoms that
                                        // are not hexagons. A walk stopped by the 12-step cap
                                        // holds 13 atoms and fails the size test, and a dead end
                                        // leaves current null.
                                        if (ring.size() < 10 && current != null && ring.size() != 6) {
                                            boolean replica = false;
                                            // A ring counts as a duplicate when an existing ring
                                            // has the same size and holds every one of its atoms,
                                            // compared by reference. A pentagon can be walked from
                                            // each of its five atoms, and only the first copy is
                                            // kept.
                                            for (int i = 0; i < rings.size() && !replica; i++) {
                                                Ring another = rings.get(i);
                                                if (ring.size() == another.size()) {
                                                    boolean all_matched = true;
                                                    for (int j = 0; j < ring.size() && all_matched; j++) {
                                                        Atom first = ring.atom(j);
                                                        boolean matched = false;
                                                        for (int k = 0; k < ring.size() && !matched; k++) {
                                                            Atom second = another.atom(k);
                                                            if (first == second) {
                                                                matched = true;
                                                            }
                                                        }
                                                        if (!matched) {
                                                            all_matched = false;
                                                        }
                                                    }
                                                    if (all_matched) {
                                                        replica = true;
                                                    }
                                                }
                                            }
                                            
                                            if (!replica) {
                                                rings.add(ring);
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }

                    // The canvas starts white because fill spreads only through white pixels.
                    BufferedImage image = new BufferedImage(Lx, Ly, BufferedImage.TYPE_INT_RGB);
                    for (int i = 0; i < Lx; i++) {
                        for (int j = 0; j < Ly; j++) {
                            image.setRGB(i, j, 0xffffff);
                        }
                    }

                    for(int i = 0; i < complete.size(); i++){
                        Atom first = complete.get(i);

                        // Converts atom coordinates back to grid steps for drawing.
                        double x1 = first.x() / ux;
                        double y1 = first.y() / uy;

                        for(int j = 0; j < first.neighbors(); j++){
                            Atom second = first.neighbor(j);

                            double x2 = second.x() / ux;
                            // Minimum image in grid steps. A bond across the edge is drawn as a
                            // short segment that leaves one side and re-enters on the other, not
                            // as a line across the whole picture.
                            if(x1 - x2 > Lx_2) x2 +=Lx;
                            if(x1 - x2 < -Lx_2) x2 -= Lx;

                            double y2 = second.y() / uy;
                            if(y1 - y2 > Ly_2) y2 += Ly;
                            if(y1 - y2 < -Ly_2) y2 -= Ly;

                            double u = x2 - x1;
                            double v = y2 - y1;

                            double r = Math.sqrt(u*u + v*v);

                            // Steps a quarter pixel along the segment so no pixel on the line is
                            // skipped; each point wraps onto the grid.
                            for(double k = 0; k < r; k += 0.25){
                                int x = ((int)Math.rint(x1 + (k * u / r)) + Lx) % Lx;
                                int y = ((int)Math.rint(y1 + (k * v / r)) + Ly) % Ly;

                                image.setRGB(x, Ly - y - 1, color_bonds);
                            }

                        }
                    }

                    
                    // Atoms are drawn after the bonds, as five-pixel plus signs on top of the bond
                    // lines.
                    for (int i = 0; i < complete.size(); i++) {
                        Atom first = complete.get(i);
                        int x = ((int)Math.rint(first.x() / ux) % Lx);
                        int y = ((int)Math.rint(first.y() / uy) % Ly);

                        image.setRGB(x, Ly - y - 1, color_atoms);
                        image.setRGB((x + 1) % Lx, Ly - y - 1, color_atoms);
                        // (Ly - y - 2 + Ly) % Ly is the row above and wraps -1 to Ly - 1; (Ly - y)
                        // % Ly is the row below.
                        image.setRGB(x, (Ly - y - 2 + Ly) % Ly, color_atoms);
                        image.setRGB((x - 1 + Lx) % Lx, Ly - y - 1, color_atoms);
                        image.setRGB(x, (Ly - y) % Ly, color_atoms);
                    }
                    
                    
                    // Runs after bonds and atoms are drawn, so each fill stops at the ring's bond
                    // lines. A ring whose seed pixel was already painted by an earlier fill, or
                    // lies on a line, adds nothing.
                    if(fill){
                        for (int i = 0; i < rings.size(); i++) {
                            Ring ring = rings.get(i);

                            int c = color_x;

                            switch(ring.size()){
                                case 4:
                                    c = color_4;
                                    break;

                                case 5:
                                    c = color_5;
                                    break;

                                case 7:
                                    c = color_7;
                                    break;

                                case 8:
                                    c = color_8;
                                    break;

                                case 9:
                                    c = color_9;
                                    break;
                            }

                            // The seed is the ring position from x() and y(), converted to grid
                            // steps. Adding Lx keeps the column non-negative.
                            fill(((int)(ring.x() / ux) + Lx) % Lx, (int)(ring.y() / uy), Lx, Ly, c, image);
                        }
                    }
                    
                    // Digits are drawn after the fills so they sit on top of the ring colours.
                    if(nums){
                        
                        for(int i = 0; i < rings.size(); i++){
                            Ring ring = rings.get(i);
                            
                            int c = color_atoms;
                            
                            number(ring.size(), ((int)(ring.x() / ux) + Lx) % Lx, (int)(ring.y() / uy), Lx, Ly, c, image);
                        
                        }
                        
                    }
                    
                    if(bonds){
                        // The network image is saved only when bonds is set; with coords alone it
                        // is built but not written.
                        ImageIO.write(image, "png", new File(dest_b));
                    }
                    
                    // Writes one line per complete atom, x and y in physical units separated by a
                    // space, replacing any existing file.
                    if(coords){
                        File file = new File(dest_coords);
                        Writer output = new BufferedWriter(new FileWriter(file, false));
                        String out = "";

                        for(int i = 0; i < complete.size(); i++){
                            Atom atom = complete.get(i);
                            out = atom.x() + " " + atom.y() + "\n";
                            output.write(out);
                        }

                        output.close();
                    }
                    }
                } else {
                    System.out.println("File " + source + " not found!");
                }
            }
        }
    }

}
