/*
 * Holds one cell: its position, orientation vector, integer label, count of mapped grid points,
 * owning grain and list of neighbor cells. Assigning a grain folds this cell's orientation and
 * count into that grain's stored values.
 */
package orientation;

import java.util.ArrayList;

public class Cell {
   // Position.
   private double[] r;
   // Orientation vector.
   private double[] phi;
   // Label.
   private int k;
   // Number of mapped grid points.
   private int N;
   // Grain membership.
   private Grain grain;
   // Neighbors.
   private ArrayList<Cell> neighbors;

   public Cell(int k) {
      N = 0;
      phi = new double[] {0,0};
      neighbors = new ArrayList<Cell>();
      this.k = k;
   }
   /** Position accessor. **/
   public double[] r() {
      // Null until r(double[]) is called, because the constructor sets no position.
      return r;
   }
   public void r(double[] v) {
      r = v;
   }
   /** Orientation accessor. **/
   public double[] phi() {
      return phi;
   }
   public void phi(double[] p) {
      phi = p;
   }
   /** Label number. **/
   public int k() {
      return k;
   }
   /** Size in grid points (area). **/
   public int N() {
      return N;
   }
   public void N(int i) {
      N = i;
   }
   /** Neighbors accessors. **/
   public int count_neighbors() {
      return neighbors.size();
   }
   public void add_neighbor(Cell grain) {
      neighbors.add(grain);
   }
   public Cell get_neighbor(int n) {
      return neighbors.get(n);
   }
   public boolean is_neighbor(Cell grain) {
      if(neighbors.contains(grain)) return true;
      return false;
   }
   /** Grain accessor. **/
   public Grain grain() {
      return grain;
   }
   /**
    * Combines phi and N into the grain at the moment of the call, so N should already hold its
    * final count. Calling this twice adds them again, and nothing is taken back from an earlier
    * grain. A null g throws.
    */
   public void grain(Grain g) {
      grain = g;
      grain.phi(V.sum(grain.phi(),phi));
      grain.N(grain.N()+N);
   }
}
