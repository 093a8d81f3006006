package old_orientation;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import orientation.V;

public class Sample {
   // Grid dimensions in pixel of orientation bitmap
   // and number of zones to divide the system into.
   private int W, H, N, M;
   // Pixel sizes.
   private double dx, dy;
   // System size.
   private double w, h;
   // Bound for joining neighboring cells into one grain.
   private double threshold;

   // For determining grain structures.
   private ArrayList<ArrayList<ArrayList<Cell>>> zones;
   private ArrayList<Cell> cells;
   private ArrayList<Grain> grains;
   private int[][] map;
   // Zone offsets sorted by distance, with their squared distances.
   private int[][] list;
   private double[] d2;
   
   // Data.
   private double[][][] phi;
   private double[][] chi;
   
   // Neighbor offset table (see method minima.)
   private static int[] offsetX = new int [] {1,1,0,-1,-1,-1,0,1};
   private static int[] offsetY = new int [] {0,1,1,1,0,-1,-1,-1};

   // Bitmap of free energy contour for comparison.
   private int[][] example;

   public Sample(int W, int H, double dx, double dy, int N, int M, double threshold, String input1, String input2, String input3) 
      throws IOException {
      cells = new ArrayList<Cell>();
      grains = new ArrayList<Grain>();
      this.W = W;
      this.H = H;
      this.dx = dx;
      this.dy = dy;
      this.N = N;
      this.M = M;
      this.threshold = threshold;
      w = W*dx;
      h = H*dy;
      // Row index is the grid y coordinate h and column index is x coordinate w; the last
      // dimension of phi holds the two orientation components.
      phi = new double[H][W][2];
      chi = new double[H][W];
      map = new int[H][W];
      list = new int[N*M][2];
      d2 = new double[N*M];
      // list() reads w, h, N and M through dist2, so it must run after those fields are set.
      list();
      // One cell bucket per pixel is allocated, although minima() indexes zones only up to M by N.
      zones = new ArrayList<ArrayList<ArrayList<Cell>>>(H);
      for(int h = 0; h < H; h++) {
         zones.add(new ArrayList<ArrayList<Cell>>(W));
         for(int w = 0; w < W; w++)
            zones.get(h).add(new ArrayList<Cell>());
      }
      // Reading the data needs phi and chi to be allocated first.
      load(input1,input2);
      File file = new File(input3);
      if(file.exists()) {
         example = new int[H][W];
         BufferedImage image = ImageIO.read(file);
         // Image rows are flipped so that row 0 of example is the bottom of the picture, matching
         // the y-up layout of phi and chi.
         for(int j = 0; j < H; j++)
            for(int i = 0; i < W; i++)
               example[H-j-1][i] = image.getRGB(i,j);
      }
   }
   /** Load free energy components. **/
   public void load(String input1, String input2) throws IOException {
      BufferedReader reader1 = new BufferedReader(new FileReader(input1));
      BufferedReader reader2 = new BufferedReader(new FileReader(input2));
      // Each file holds H*W lines in row-major order, x varying fastest. The first file has two
      // space-separated numbers per line and the second has one.
      for(int h = 0; h < H; h++)
         for(int w = 0; w < W; w++) {
            String[] parts = reader1.readLine().split(" ");
            phi[h][w][0] = Double.parseDouble(parts[0]);
            phi[h][w][1] = Double.parseDouble(parts[1]);
            chi[h][w] = Double.parseDouble(reader2.readLine());
         }
      reader1.close();
      reader2.close();
   }
   /** Squared distance (physical) between zones zi, zj. **/
   public double dist2(int zi, int zj) {
      if(zi < 0)
         zi = -zi;
      if(zj < 0)
         zj = -zj;
      if(zj > zi) {
         int temp = zi;
         zi = zj;
         zj = temp;
      }
      // The squared distance is symmetric in sign and order, so both indices are folded to
      // non-negative and sorted with zi >= zj.
      if(zi == 0)
         return 0.0;
      else if(zj == 0) {
         // One zone is subtracted, giving the gap to the nearest edge of a zone that is zi zones
         // away. Adjacent zones (zi=1) are at distance 0.
         double dx = (zi-1)*w/N;
         return dx*dx;
      }
      else {
         double dx = (zi-1)*w/N;
         double dy = (zj-1)*h/M;
         return dx*dx + dy*dy;
      }
   }
   /** Generate a list of zone deltas sorted by distance from the origin. **/
   public void list() {
      list[0] = new int[] {0,0};
      // Nearest zones first.
      int imin = -1;
      int jmin = -1;
      double dist2 = -1.0;
      // Care need only be taken w/ a 1/8th sector, as wide as the longer side.
      int[][] slice = new int[Math.max(N,M)/2+1][Math.max(N,M)/2+1];
      slice[0][0] = 1;
      // Zones already listed; with an even N, -N/2 is the same zone as N/2.
      boolean[][] listed = new boolean[N][M];
      listed[0][0] = true;
      // One zone at a time.
      for(int k = 1; k < list.length; ) {
         // Search this sector for the closest zone.
         double min = 1e+100;
         for(int i = 0; i < slice.length; i++)
            for(int j = 0; j <= i; j++)
               if(slice[i][j] == 0)
                  if((dist2 = dist2(i,j)) < min) {
                     min = dist2;
                     imin = i;
                     jmin = j;
                  }
         // Save all symmetric copies of the zone that are new zones.
         if(jmin == 0) {
            k = put(k,imin,0,min,listed);
            k = put(k,0,imin,min,listed);
            k = put(k,-imin,0,min,listed);
            k = put(k,0,-imin,min,listed);
         } else if(imin == jmin) {
            k = put(k,imin,imin,min,listed);
            k = put(k,-imin,imin,min,listed);
            k = put(k,-imin,-imin,min,listed);
            k = put(k,imin,-imin,min,listed);
         } else {
            k = put(k,imin,jmin,min,listed);
            k = put(k,jmin,imin,min,listed);
            k = put(k,-jmin,imin,min,listed);
            k = put(k,-imin,jmin,min,listed);
            k = put(k,-imin,-jmin,min,listed);
            k = put(k,-jmin,-imin,min,listed);
            k = put(k,jmin,-imin,min,listed);
            k = put(k,imin,-jmin,min,listed);
         }
         // Mark this zone, and try again.
         slice[imin][jmin] = 1;
      }
   }
   /** Store zone delta (u,v) at k unless its zone is listed already; returns the next k. **/
   private int put(int k, int u, int v, double min, boolean[][] listed) {
      int i = (u%N+N)%N;
      int j = (v%M+M)%M;
      if(listed[i][j])
         return k;
      listed[i][j] = true;
      d2[k] = min;
      list[k] = new int[] {u,v};
      return k+1;
   }
   /** Draw example grain map. **/
   public void plot(String output) throws IOException {
      BufferedImage image = new BufferedImage(W,H,BufferedImage.TYPE_INT_RGB);
      double div2pi = 1.0/(2*Math.PI);
      // Plot recreated figure from Cell structures.
      for(int h = 0; h < H; h++)
         for(int w = 0; w < W; w++) {
            double[] phi = cells.get(map[h][w]).get_grain().phi();
            double arg = V.arg(phi); 
            image.setRGB(w,H-h-1,
               Color.HSBtoRGB((float) (arg*div2pi+0.5),1f,1f));
         }
      // Mark the detected cell positions.
      for(int n = 0; n < cells.size(); n++) {
         double[] r = cells.get(n).r();
         // The cell position is rounded back to the nearest pixel index.
         int x = (int) Math.rint(r[0]/dx); 
         int y = (int) Math.rint(r[1]/dy);
         // Contrast grain centers.
         image.setRGB(x,H-y-1,0);
         image.setRGB(wx(x+1),H-y-1,0);
         image.setRGB(wx(x-1),H-y-1,0);
         image.setRGB(x,H-wy(y+1)-1,0);
         image.setRGB(x,H-wy(y-1)-1,0);
      }
      ImageIO.write(image,"png",new File(output));
   }

   /** Wrapping periodic boundary conditions. **/
   public int wx(int i) {
      if(i < 0)
         return i+W;
      else if(i >= W)
         return i-W;
      else
         return i;
   }
   public int wy(int j) {
      if(j < 0)
         return j+H;
      else if(j >= H)
         return j-H;
      else
         return j;
   }
   public int wzi(int zi) {
      if(zi < 0)
         return zi+N;
      else if(zi >= N)
         return zi-N;
      else
         return zi;
   }
   public int wzj(int zj) {
      if(zj < 0)
         return zj+M;
      else if(zj >= M)
         return zj-M;
      else
         return zj;
   }

   /** Locate all cell positions. **/
   public void minima() {
      // Zone widths in physical units: zone column = x/zw and zone row = y/zh.
      double zw = w/N;
      double zh = h/M;
      // Find all local minima of free energy density.
      for(int h = 0; h < H; h++)
         for(int w = 0; w < W; w++) {
            // Check chi.
            double g2 = chi[h][w];
            double h2;
            boolean isK = true;
            // The pixel is kept only if none of its 8 wrapped neighbours has lower chi. Equal
            // values count as minima, so a plateau can yield several cells.
            for(int n = 0; n < offsetX.length; n++) {
               h2 = chi[wy(h+offsetY[n])][wx(w+offsetX[n])];  
               if(h2 < g2) {
                  isK = false;
                  break;
               }
            }
            if(!isK)
               continue;
            // Only prospective grain centers:
            double[] p = phi[h][w]; 
            double abs = V.abs(p);
            // Add anything with |phi| > 2/3.
            if(abs > 2.0/3.0) {
               // Normalize phi.
               p = V.div(p,abs);
               double x = w*dx;
               double y = h*dy;
               // Found a new Cell!
               Cell cell = new Cell(new double[] {w*dx,h*dy},p,cells.size());
               cells.add(cell);
               zones.get((int) (y/zh)).get((int) (x/zw)).add(cell);
            }
         }
   }

   /** Difference between b and a with periodic BC. **/
   public double[] diff(double[] b, double[] a) {
      double[] ab = V.sub(b,a);
      // Minimum-image convention: each component is shifted into [-w/2, w/2] and [-h/2, h/2].
      if(ab[0] > 0.5*w)
         ab[0] -= w;
      else if(ab[0] < -0.5*w)
         ab[0] += w;
      if(ab[1] > 0.5*h)
         ab[1] -= h;
      else if(ab[1] < -0.5*h)
         ab[1] += h;
      return ab;
   }

   /** Find n closest Cell to location (x,y). **/
   public Cell[] neighbors(double x, double y, int n) {
      double[] r = new double[] {x,y};
      Cell[] result = new Cell[n];
      double[] s2 = new double[n];
      int zi = (int) (x/(w/N));
      int zj = (int) (y/(h/M));
      // Zones are scanned nearest first. The scan stops once n cells are held and the next zone's
      // minimum distance d2 exceeds the current n-th best distance.
      for(int k = 0; k < list.length && !(result[n-1] != null && d2[k] > s2[n-1]); k++) {
         int u = list[k][0];
         int v = list[k][1];
         ArrayList<Cell> zone = zones.get(wzj(zj+v)).get(wzi(zi+u));
         for(int i = 0; i < zone.size(); i++) {
            Cell ith = zone.get(i);
            double r2 = V.abs2(diff(ith.r(),r));
            // result stays sorted by s2. A closer cell is swapped in, and the displaced cell moves
            // on to compete for the later slots, like insertion sort.
            for(int j = 0; j < n; j++) {
               Cell jth = result[j];
               if(jth == null) {
                  result[j] = ith;
                  s2[j] = r2;
                  break;
               }
               if(r2 < s2[j]) {
                  // Swap.
                  double t2 = s2[j];
                  result[j] = ith;
                  s2[j] = r2;
                  ith = jth;
                  r2 = t2;
               }
            }
         }
      }
      // Link up neighboring cells.
      for(int i = 0; i < n; i++)
         for(int j = i+1; j < n; j++)
            if(!result[i].is_neighbor(result[j])) {
               result[i].add_neighbor(result[j]);
               result[j].add_neighbor(result[i]);
            }
      return result;
   }

   /** Partition map. **/
   public void partition() {
      // Only check the n=3 nearest cells.
      int n = 3;
      for(int h = 0; h < H; h++)
         for(int w = 0; w < W; w++) {
            Cell[] neighbors = neighbors(w*dx,h*dy,n);
            int min = -1;
            double dmin = 1e+100;
            for(int i = 0; i < n; i++) {
               // The score mixes orientation difference with spatial distance. The product is zero
               // when either term is zero.
               double d = V.abs2(V.sub(neighbors[i].phi(),phi[h][w]))*
                          V.abs2(diff(neighbors[i].r(),new double[] {w*dx,h*dy}));
               if(d < dmin) {
                  dmin = d;
                  min = i;
               }
            }
            // Map point to nearest cell.
            map[h][w] = neighbors[min].k();
            neighbors[min].N(neighbors[min].N()+1);
         }
   }

   /** Connect cell to a grain. **/
   public void connect(Cell cell) {
      // Compare neighboring cells to extend grain outward.
      for(int n = 0; n < cell.count_neighbors(); n++) {
         Cell neighbor = cell.get_neighbor(n);
         // Check if found.
         if(neighbor.get_grain() != null)
            continue;
         // Check bound for grain stability:
         if(V.abs2(V.sub(cell.phi(),neighbor.phi()))*V.abs2(diff(cell.r(),neighbor.r())) < threshold) {
            // Satisfied.
            neighbor.set_grain(cell.get_grain());
            // Recurse outward.
            connect(neighbor);
         }
      }
   }
   /** Assign grains to Cell objects. **/
   public void grains() {
      // Test for stability condition for each possible grain:
      for(int n = 0; n < cells.size(); n++) {
         // A Grain is created on every iteration, but it is only kept for cells that have none
         // yet.
         Grain grain = new Grain(); 
         Cell cell = cells.get(n);
         if(cell.get_grain() != null)
            continue;
         // Found a new Grain!
         cell.set_grain(grain);
         connect(cell);
         grains.add(grain);
      }
   }
   /** Arguments: W H dx dy N M threshold phi chi example output. **/
   public static void main(String[] args) throws IOException {
      if(args.length != 11) {
         System.out.println("Invalid syntax!");
         return;
      }
      Sample sample = new Sample(Integer.parseInt(args[0]),Integer.parseInt(args[1]),
         Double.parseDouble(args[2]),Double.parseDouble(args[3]),
         Integer.parseInt(args[4]),Integer.parseInt(args[5]),
         Double.parseDouble(args[6]),args[7],args[8],args[9]);
      sample.minima();
      sample.partition();
      sample.grains();
      sample.plot(args[10]);
   }
}
