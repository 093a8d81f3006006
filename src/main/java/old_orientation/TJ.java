package old_orientation;

import java.util.ArrayList;

public class TJ {
   // Position.
   private double[] r;
   // Neighboring cells.
   private ArrayList<Cell> cells;

   public TJ(double x, double y) {
      r = new double[2];
      cells = new ArrayList<Cell>();
      r[0] = x;
      r[1] = y;
   }

   /** Number of neighboring cells. **/
   public int size() {
      return cells.size();
   }

   /** Position. **/
   public double[] r() {
      return r;
   }

   /** Whether cell c is a neighboring cell. **/
   public boolean contains(Cell c) {
      // Membership uses Cell.equals, which is identity unless it is overridden.
      if(cells.contains(c)) return true;
      return false;
   }
   public Cell get_cell(int n) {
      return cells.get(n);
   }
   public void add_cell(Cell c) {
      cells.add(c);
   }
}
