package poly;

import java.util.ArrayList;

public class Triangle {
  private ArrayList<Minimum> lst_cnrs;
  
  /**
   * Passing trial selects this constructor, which does not register the triangle on its vertices.
   */
  public Triangle(Minimum m1, Minimum m2, Minimum m3, boolean trial) {
    //this routine is invoked only for trial checks, and doesn't affect the triangles lists of vertices
    lst_cnrs = new ArrayList<Minimum>(3);
    lst_cnrs.add(m1);
    lst_cnrs.add(m2);
    lst_cnrs.add(m3);
  }
  
  public Triangle(Minimum m1, Minimum m2, Minimum m3) {
    lst_cnrs = new ArrayList<Minimum>(3);
    lst_cnrs.add(m1);
    lst_cnrs.add(m2);
    lst_cnrs.add(m3);
    // Registering throws if a vertex already holds as many triangles as neighbors.
    m1.add(this);
    m2.add(this);
    m3.add(this);
  }
  
  /**
   * Tests whether each corner of this triangle is in t, ignoring order.
   */
  public boolean identical(Triangle t) {
    if (t.lst_cnrs.contains(lst_cnrs.get(0)) && t.lst_cnrs.contains(lst_cnrs.get(1)) && t.lst_cnrs.contains(lst_cnrs.get(2)))
      return true;
    return false;
  }
  
}
