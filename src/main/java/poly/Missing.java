/*
 * Reads a PNG for each case and treats strongly blue, low red and green pixels as atoms. It writes
 * their scaled coordinates to a .miss file, then loads further points from a .xy file and divides
 * them back into pixel units. Every point is binned into 16-pixel zones that wrap at the edges.
 * Each point is then linked to every point closer than 8 in its own zone and the eight zones
 * around it. Finally it prints how many points do not have exactly three neighbors.
 */
package poly;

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

import javax.imageio.ImageIO;

public class Missing {
  public static void main(String[] args) throws IOException {
    // this routine locates atoms in the pattern, stores their coordinates,
    // finds their neighbors and counts the atoms
    // without exactly three neighbors
    
    // provide parameters
    int[] Lxs = {1024};
    int[] Lys = {1024};
    double[] dxs = {0.7};
    double[] dys = {0.7};
    String[] files = {"/home/user/data/poly/test-1024-4-b-o-0"};
    for (int ca = 0; ca < files.length; ca++) {
      int Lx, Ly;
      Lx = Lxs[ca];
      Ly = Lys[ca];
      double dx, dy, ux, uy;
      dx = dxs[ca];      dy = dys[ca];
      // With dx = 0.7, ux is about 0.237. Output coordinates are pixel indices times this factor,
      // and .xy values are divided by the same factor.
      ux = dx * 2.46/7.26218; uy = dy * 2.46/7.26218;
      double d = 8.0;
      
      String im_fle = files[ca]+"-a.png", fle = files[ca]+".miss", xy_fle = files[ca]+".xy";
      BufferedImage image = ImageIO.read(new File(im_fle));
      Writer output = new BufferedWriter(new FileWriter(fle, false));
      String out = "";
      //Locate single atoms, save coordinates and associate them with zones
      ArrayList<Minimum> ms = new ArrayList<Minimum>();
      ArrayList<ArrayList<ArrayList<Minimum>>> zs = new ArrayList<ArrayList<ArrayList<Minimum>>>();
      // For Lx = 1024 this gives Zx = 64 zones. If Lx is not a multiple of 16, the leftover pixels
      // reach index Zx, and the modulo folds them into zone 0.
      int Z = 16, Zx = Lx/Z, Zy = Ly/Z;
      for (int j = 0; j < Zy; j++) {
        zs.add(new ArrayList<ArrayList<Minimum>>());
        for (int i = 0; i < Zx; i++)
          zs.get(j).add(new ArrayList<Minimum>());
      }
      for (int j = 0; j < Ly; j++)
        for (int i = 0; i < Lx; i++) {
          // The row is flipped so j grows upward: j = 0 reads image row Ly-1.
          Color c = new Color(image.getRGB(i,Ly-j-1));
          if (c.getBlue() > 220 && c.getRed() < 50 && c.getGreen() < 50) {
            out = i*ux +" "+j*uy+"\n";
            output.write(out);
            Minimum m = new Minimum(i, j, Lx, Ly);
            ms.add(m);
            zs.get((j/Z+Zy)%Zy).get((i/Z+Zx)%Zx).add(m);
          }
        }
      output.close();
      //load saved defects and also associate them with zones
      BufferedReader reader = new BufferedReader(new FileReader(xy_fle));
      for (String temp; (temp = reader.readLine()) != null;) {  
        double x = Double.parseDouble(temp.split(" ")[0])/ux;
        double y = Double.parseDouble(temp.split(" ")[1])/uy;
        Minimum m = new Minimum(x, y, Lx, Ly);
        ms.add(m);
        zs.get(((int)m.y()/Z+Zy)%Zy).get(((int)m.x()/Z+Zx)%Zx).add(m);
      }
      reader.close();
      //For all atoms in the list, find neighbors
      for (int j = 0; j < ms.size(); j++) {
        Minimum m = ms.get(j), l;
        for (int v = -1; v < 2; v++) {
          int yi = ((int)m.y()/Z+v+Zy)%Zy;
          for (int u = -1; u < 2; u++) {
            // At zone 0 with u = -1, (0 - 1 + 64) % 64 = 63, which wraps to the far edge just as
            // distance does.
            int xi = ((int)m.x()/Z+u+Zx)%Zx;
            ArrayList<Minimum> lst = zs.get(yi).get(xi);
            for (int i = 0; i < lst.size(); i++) {
              l = lst.get(i);
              // Because d = 8 is below Z = 16, the 3x3 zone block covers every point in range.
              // Linking both points at once, together with the is_neighbor test, stops the pair
              // from being added again when l is visited later. A point with more than seven links
              // throws and ends the run.
              if (m != l && m.distance(l) < d && !m.is_neighbor(l)) {
                m.add(l);
                l.add(m);
              }
            }
          }
        }
      }
      int miss = 0;
      for (int j = 0; j < ms.size(); j++) {
        Minimum m = ms.get(j);
        if (m.neighbors() != 3)
          miss++;
      }
      System.out.println(miss+" atoms with less or more than three neighbors were found!");
    }
  }
}
