/*
 * Represents a point on a periodic Lx by Ly plane that collects at most seven neighbor points and
 * at most as many triangles as it has neighbors. Distances use the nearest periodic image.
 * Neighbors must be added before triangles, because add(Triangle) refuses once the triangle count
 * reaches the neighbor count. common looks for a shared neighbor whose triangle is not yet stored
 * here.
 */
package poly;

import java.util.ArrayList;

public class Minimum {
  private double x, y;
  private int Lx, Ly;
  private ArrayList<Minimum> neighbors;
  private ArrayList<Triangle> triangles;
  
  public Minimum(double x_new, double y_new, int Lx_new, int Ly_new) {
    neighbors = new ArrayList<Minimum>(7);
    triangles = new ArrayList<Triangle>(7);
    x = x_new;
    y = y_new;
    Lx = Lx_new;
    Ly = Ly_new;
  }
  
  public double x() {
    return x;
  }
  
  public double y() {
    return y;
  }
  
  public void update(double x_new, double y_new) {
    x = x_new;
    y = y_new;
  }
  
  // distance under periodic boundary conditions
  public double distance(Minimum m) {
    double xm = m.x, ym = m.y, dx = x-xm, dy = y-ym;
    // Nearest-image wrap, applied at most once per axis: with Lx = 1024, dx = -1000 is below -512
    // and becomes 24.
    if (dx < -0.5*Lx) dx += Lx; else if (dx > 0.5*Lx) dx -= Lx;
    if (dy < -0.5*Ly) dy += Ly; else if (dy > 0.5*Ly) dy -= Ly;
    return Math.sqrt(dx*dx+dy*dy);
  }
  
  public void add(Minimum m) {
    // No duplicate check here, so callers test is_neighbor first. An eighth neighbor throws.
    if (neighbors.size() < 7)
      neighbors.add(m);
    else
      throw new RuntimeException("Added an extra neighbor! Bye-bye!");
  }
  
  public Minimum neighbor(int i) {
    if (i < neighbors.size())
      return neighbors.get(i);
    else
      throw new RuntimeException("There are only "+neighbors.size()+" neighbors! Bye-bye!");
  }
  
  public boolean is_neighbor(Minimum m) {
    if (neighbors.contains(m)) return true;
    return false;
  }
  
  public int neighbors() {
    return neighbors.size();
  }
  
  /**
   * True when every neighbor slot has a triangle, including the case of no neighbors and no
   * triangles.
   */
  public boolean done() {
    if (triangles.size() == neighbors.size())
      return true;
    else
      return false;
  }
  
  // returns a common neighbor of this and m whose triangle is not yet registered, or null
  public Minimum common(Minimum m) {
    if (neighbors.size() < 2)
      throw new RuntimeException("There are only "+neighbors.size()+" neighbors! Bye-bye!");
    for (int i = 0; i < neighbors.size(); i++)
      if (m.is_neighbor(neighbors.get(i))) {
        // The trial constructor keeps temp off every vertex's list. identical compares corners
        // regardless of order.
        Triangle temp = new Triangle(this, m, neighbors.get(i), true);
        boolean xnew = true;
        for (int j = 0; j < triangles.size(); j++) {
          if (triangles.get(j).identical(temp))
            xnew = false;
        }
        if (xnew)
          return neighbors.get(i);
      }
    return null;
  }
  
  public void add(Triangle t) {
    // Keeps the triangle count at or below the neighbor count.
    if (triangles.size() < neighbors.size()) 
      triangles.add(t);
    else
       throw new RuntimeException("Added an extra triangle! Bye-bye!");
  }
  
  public Triangle triangle(int i) {
    if (i < triangles.size())
      return triangles.get(i);
    else
      throw new RuntimeException("There are only "+triangles.size()+" triangles! Bye-bye!");
  }
  
  
}
