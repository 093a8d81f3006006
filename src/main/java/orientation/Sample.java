/*
 * Splits a periodic pixel field into cells, then groups the cells into grains. Two text files
 * supply a phi vector and a chi value for each pixel. cells seeds at chi minima where |phi| is
 * large and floods outward through a Queuer list as a threshold rises. neighbors then links
 * adjacent cells. xs and ys turn each adjacent pair into features and a ±1 label. grains merges
 * pairs that the Brain scores positive, and plot colours pixels by their grain's phi angle.
 */
package orientation;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;

public class Sample {
  public static Random rng            = new Random();

  // offsets of the eight neighbouring pixels, counter-clockwise starting from +x
  private static int[] neighborDx     = { 1, 1, 0, -1, -1, -1, 0, 1 };
  private static int[] neighborDy     = { 0, 1, 1, 1, 0, -1, -1, -1 };

  private int          W, H;
  private double       dx, dy;
  /**
   * Domain size in length units; diff wraps separations with it.
   */
  private double       w, h;
  /**
   * Length scale set at the end of cells. xs and same_grain divide distances and radii by it, so
   * cells must run first.
   */
  private double       rave;
  /**
   * Index of the cell owning each pixel, or -1 until flooding reaches it.
   */
  private int[][]      map;
  private double[][][] phi;
  private double[][]   chi;
  /**
   * Head of the Queuer list: cells fills it, and neighbors walks whatever cells left in it.
   */
  private Queuer       first;

  private ArrayList<Cell> cells  = new ArrayList<Cell>();
  private ArrayList<Grain> grains = new ArrayList<Grain>();

  private Brain        brain;

  public Sample(int W, int H, double dx, double dy, String input1, String input2, Brain b) throws IOException {
    this.W = W;
    this.H = H;
    this.dx = dx;
    this.dy = dy;
    this.w = W * dx;
    this.h = H * dy;
    this.phi = new double[H][W][2];
    this.chi = new double[H][W];
    this.map = new int[H][W];
    load(input1, input2);
    this.brain = b;
  }

  /**
   * Reads one line per pixel from each file, rows outer and columns inner: two space-separated phi
   * components, and one chi value. chi is then scaled by 1/max so its largest value becomes 1, the
   * range the flood threshold in cells sweeps.
   */
  public void load(String input1, String input2) throws IOException {
    BufferedReader reader1 = new BufferedReader(new FileReader(input1));
    BufferedReader reader2 = new BufferedReader(new FileReader(input2));
    double max = 0.0;
    for (int h = 0; h < this.H; h++) {
      for (int w = 0; w < this.W; w++) {
        this.map[h][w] = -1;
        String[] parts = reader1.readLine().split(" ");
        this.phi[h][w][0] = Double.parseDouble(parts[0]);
        this.phi[h][w][1] = Double.parseDouble(parts[1]);
        this.chi[h][w] = Double.parseDouble(reader2.readLine());
        if (this.chi[h][w] > max) {
          max = this.chi[h][w];
        }
      }
    }
    reader1.close();
    reader2.close();
    double divmax = 1.0 / max;
    for (int j = 0; j < this.H; j++) {
      for (int i = 0; i < this.W; i++) {
        this.chi[j][i] *= divmax;

      }
    }
  }

  /**
   * Row H - h - 1 puts larger h higher in the image. Unassigned pixels are black. Others take hue
   * arg/(2π) + 0.5 from their grain's phi, so grains must have run.
   */
  public void plot(String output) throws IOException {
    BufferedImage image = new BufferedImage(this.W, this.H, BufferedImage.TYPE_INT_RGB);
    double div2pi = 1.0 / (2.0 * Math.PI);
    for (int h = 0; h < this.H; h++) {
      for (int w = 0; w < this.W; w++) {
        if (this.map[h][w] == -1) {
          image.setRGB(w, this.H - h - 1, 0);
        } else {
          double arg = V.arg(this.cells.get(this.map[h][w]).grain().phi());
          image.setRGB(w, this.H - h - 1, Color.HSBtoRGB((float) (arg * div2pi + 0.5), 1f, 1f));
        }
      }
    }
    ImageIO.write(image, "png", new File(output));
  }

  /**
   * Wraps by one period only, which covers i in [-W, 2W). Callers step at most one pixel outside
   * the grid. With W = 2048, -1 maps to 2047 and 2048 maps to 0.
   */
  public int wx(int i) {
    if (i < 0) {
      return i + this.W;
    }
    if (i >= this.W) {
      return i - this.W;
    }
    return i;
  }

  /**
   * Same single-period wrap as wx, along y with H.
   */
  public int wy(int j) {
    if (j < 0) {
      return j + this.H;
    }
    if (j >= this.H) {
      return j - this.H;
    }
    return j;
  }

  /**
   * Afterwards each cell's N counts its pixels, and rave = sqrt(mean N × dx × dy). Example: mean N
   * = 100 with dx = dy = 0.7 gives sqrt(49) = 7. An empty cell list gives NaN.
   */
  public void cells(double dt) {
    Queuer last = null;
    for (int j = 0; j < this.H; j++) {
      for (int i = 0; i < this.W; i++) {
        // Pixels with |phi| under 2/3 never seed a cell, though flooding can still claim them.
        if (V.abs(this.phi[j][i]) < 2.0/3.0) {
          continue;
        }
        double g = this.chi[j][i];
        int n;

        // seed a cell only at local minima of chi
        for (n = 0; n < 8; n++) {
          if (this.chi[wy(j + neighborDy[n])][wx(i + neighborDx[n])] < g) {
            break;
          }
        }
        // n reaches 8 only when no neighbour has strictly lower chi, so a flat plateau can seed
        // several cells.
        if (n != 8) {
          continue;
        }

        Cell cell = new Cell(this.cells.size());
        cell.r(new double[] { i * this.dx, j * this.dy });
        cell.phi(this.phi[j][i]);

        Queuer q = new Queuer(i, j, this.cells.size());

        this.cells.add(cell);

        // Seeds are appended in row-major order, with last tracking the tail.
        if (this.first == null) {
          this.first = q;
          last = q;
        } else {
          q.prev(last);
          last.next(q);
          last = q;
        }
      }
    }

    // flood the cells outward as the threshold t rises
    for (double t = 0.0; t - dt < 1.0; t += dt) {
      for (Queuer q = this.first; q != null; q = q.next()) {
        int x = q.x();
        int y = q.y();
        // Only an unclaimed pixel is taken. Where two floods meet, the node earlier in the list
        // wins.
        if ((this.map[y][x] == -1) && (this.chi[y][x] < t)) {
          this.map[y][x] = q.k();
          Cell cell = this.cells.get(q.k());
          cell.N(cell.N() + 1);
          // Each claimed pixel queues its four edge neighbours for the same cell. A node for an
          // already claimed pixel claims nothing, because of the map check above.
          last.next(new Queuer(wx(x + 1), y, q.k()));last.next().prev(last);last = last.next();
          last.next(new Queuer(x, wy(y + 1), q.k()));last.next().prev(last);last = last.next();
          last.next(new Queuer(wx(x - 1), y, q.k()));last.next().prev(last);last = last.next();
          last.next(new Queuer(x, wy(y - 1), q.k()));last.next().prev(last);last = last.next();
        }
        // A pixel whose four neighbours all share its cell can no longer grow anything and is
        // unlinked.
        if ((this.map[y][x] != -1) &&
            (this.map[y][x] == this.map[y][wx(x + 1)])
            && (this.map[y][x] == this.map[wy(y + 1)][x])
            && (this.map[y][x] == this.map[y][wx(x - 1)])
            && (this.map[y][x] == this.map[wy(y - 1)][x])) {

          // Unlinking leaves q's own next pointer intact, so the for loop still advances. The head
          // and tail cases also update first and last.
          if (q == this.first) {
            this.first = q.next();
            if (this.first != null)
              this.first.prev(null);
          } else if (q == last) {
            last = q.prev();
            last.next(null);
          } else {
            q.prev().next(q.next());
            q.next().prev(q.prev());
          }
        }
      }
    }

    double Nave = 0.0;
    for (int n = 0; n < this.cells.size(); n++) {
      Nave += this.cells.get(n).N();
    }
    this.rave = Math.sqrt(Nave / this.cells.size() * this.dx * this.dy);
  }

  /**
   * Checks each remaining list pixel against its four edge neighbours (even n: +x, +y, -x, -y).
   * Each new cell pair is linked both ways once, guarded by is_neighbor.
   */
  public void neighbors() {
    for (Queuer q = this.first; q != null; q = q.next()) {
      for (int n = 0; n < 8; n += 2) {
        int x = wx(q.x() + neighborDx[n]);
        int y = wy(q.y() + neighborDy[n]);
        int k1 = this.map[q.y()][q.x()];
        int k2 = this.map[y][x];
        if (k1 == k2) {
          continue;
        }
        Cell g1 = this.cells.get(k1);
        Cell g2 = this.cells.get(k2);
        if (g1.is_neighbor(g2)) {
          continue;
        }
        g1.add_neighbor(g2);
        g2.add_neighbor(g1);
      }
    }
  }

  /**
   * Uses the same four features as xs, in the same order, and returns true when the first brain
   * output is positive. Without a brain every pair differs, so each cell becomes its own grain.
   */
  public boolean same_grain(Cell c1, Cell c2) {
    if (this.brain == null) {
      return false;
    }
    double[] x = { V.abs(diff(c2.r(), c1.r())) / this.rave,
        V.abs(V.sub(c2.phi(), c1.phi())),
        Math.sqrt(c1.N() * this.dx * this.dy) / this.rave,
        Math.sqrt(c2.N() * this.dx * this.dy) / this.rave };
    this.brain.set_x(x);
    this.brain.think();
    if (this.brain.get_y()[0] > 0.0) {
      return true;
    }
    return false;
  }

  /**
   * Depth-first spread: each ungrouped neighbour the brain accepts takes nth's grain and spreads
   * further. A grain is therefore the set of cells reachable through accepted pairs.
   */
  public void grain(Cell nth) {
    for (int m = 0; m < nth.count_neighbors(); m++) {
      Cell mth = nth.get_neighbor(m);
      if (mth.grain() != null) {
        continue;
      }
      if (same_grain(nth, mth)) {
        mth.grain(nth.grain());
        grain(mth);
      }
    }
  }

  /**
   * Visits cells in index order and opens a new Grain for each cell still ungrouped. Afterwards
   * each grain's phi is divided by its N through V.div.
   */
  public void grains() {
    for (int n = 0; n < this.cells.size(); n++) {
      Cell nth = this.cells.get(n);
      if (nth.grain() != null) {
        continue;
      }
      nth.grain(new Grain());
      this.grains.add(nth.grain());
      grain(nth);
    }
    for (int m = 0; m < this.grains.size(); m++) {
      Grain mth = this.grains.get(m);
      mth.phi(V.div(mth.phi(), mth.N()));
    }
  }

  // difference vector with periodic boundaries
  public double[] diff(double[] to, double[] from) {
    // Shifts each component by one box length when it exceeds half the box. Example with w = 2048
    // × 0.7 = 1433.6: a raw x difference of 1000 exceeds 716.8 and becomes -433.6.
    double[] ab = V.sub(to, from);
    if (ab[0] > 0.5 * this.w) {
      ab[0] -= this.w;
    } else if (ab[0] < -(0.5 * this.w)) {
      ab[0] += this.w;
    }
    if (ab[1] > 0.5 * this.h) {
      ab[1] -= this.h;
    } else if (ab[1] < -(0.5 * this.h)) {
      ab[1] += this.h;
    }
    return ab;
  }

  public int count_cells() {
    return this.cells.size();
  }

  public Cell get_cell(int k) {
    return this.cells.get(k);
  }

  public int map(int x, int y) {
    return this.map[y][x];
  }

  /**
   * Covers each unordered neighbour pair once, from the lower-index cell. The count test (<) and
   * the fill test (>=) agree because a cell is never its own neighbour. Row order matches ys.
   */
  public double[][] xs() {
    int K = 0;

    for (int n = 0; n < this.cells.size(); n++) {
      Cell nth = this.cells.get(n);
      for (int m = 0; m < this.cells.get(n).count_neighbors(); m++) {
        Cell mth = nth.get_neighbor(m);
        if (nth.k() < mth.k()) {
          K++;
        }
      }
    }

    double[][] xs = new double[K][4];

    int k = 0;

    for (int n = 0; n < this.cells.size(); n++) {
      Cell nth = this.cells.get(n);
      for (int m = 0; m < this.cells.get(n).count_neighbors(); m++) {
        Cell mth = nth.get_neighbor(m);
        if (mth.k() >= nth.k()) {
          xs[k] = new double[] { V.abs(diff(mth.r(), nth.r())) / this.rave,
              V.abs(V.sub(mth.phi(), nth.phi())),
              Math.sqrt(nth.N() * this.dx * this.dy) / this.rave,
              Math.sqrt(mth.N() * this.dx * this.dy) / this.rave };
          k++;
        }
      }
    }

    return xs;
  }

  /**
   * Labels a pair +1 when the example image has the same colour at both cell centres, and -1
   * otherwise. Centres round to the nearest pixel, and rows flip as in plot.
   */
  public double[][] ys(String input) throws IOException {
    BufferedImage image = ImageIO.read(new File(input));

    int K = 0;

    for (int n = 0; n < this.cells.size(); n++) {
      Cell nth = this.cells.get(n);
      for (int m = 0; m < this.cells.get(n).count_neighbors(); m++) {
        Cell mth = nth.get_neighbor(m);
        if (nth.k() < mth.k()) {
          K++;
        }
      }
    }

    double[][] ys = new double[K][1];

    int k = 0;

    for (int n = 0; n < this.cells.size(); n++) {
      Cell nth = this.cells.get(n);
      int nx = (int) Math.rint(nth.r()[0] / this.dx);
      int ny = (int) Math.rint(nth.r()[1] / this.dy);

      for (int m = 0; m < this.cells.get(n).count_neighbors(); m++) {
        Cell mth = nth.get_neighbor(m);
        if (mth.k() < nth.k()) {
          continue;
        }

        int mx = (int) Math.rint(mth.r()[0] / this.dx);
        int my = (int) Math.rint(mth.r()[1] / this.dy);

        if (image.getRGB(nx, this.H - ny - 1) == image.getRGB(mx, this.H - my - 1))
          ys[k][0] = 1.0;
        else {
          ys[k][0] = -1.0;
        }
        k++;
      }
    }

    return ys;
  }

  /**
   * Loads the fields, then builds cells and neighbour pairs. It trains a 4-3-2-1 Brain full-batch
   * for 1000 epochs at rate 1e-3, keeping a copy from the epoch with the lowest reported error.
   * That copy then decides the grains before plotting.
   */
  public static void main(String[] argv) throws IOException {

    int W = 2048;
    int H = 2048;
    double dx = 0.7;
    double dy = 0.7;

    String path = "/home/user/orientation/";

    String input1 = path + "poly-2048-a_t:";
    String input2 = path + "poly-2048-a_t:";
    String example = path + "poly-2048-a_t:";

    double dt = 0.01;

    String output = path + "poly-2048-a_t:";

    for (int t = 400000; t <= 400000; t += 100000) {
      Brain brain = new Brain(new int[] { 4, 3, 2, 1 });
      Sample sample = new Sample(W, H, dx, dy, input1 + t + ".phi", input2 + t + ".chi", brain);
      sample.cells(dt);
      sample.neighbors();
      double[][] xs = sample.xs();
      double[][] ys = sample.ys(example + t + "-example.png");

      int N = xs.length;
      double min = 1e100;
      Brain optimal = null;
      for (int n = 0; n < 1000; n++) {
        double error = brain.train(xs, ys, 1e-3);
        if (error < min) {
          min = error;
          optimal = brain.copy();
        }
        System.out.println(error);
      }
      sample.brain = optimal;
      sample.grains();
      sample.plot(output + t + "-out.png");
    }
  }
}
