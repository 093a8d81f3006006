/*
 * Holds a grain's total size in grid points and an orientation vector, both starting at zero,
 * which Cell.grain(Grain) builds up from member cells.
 */
package orientation;

public class Grain {
   // Size.
   private int N;
   // Orientation
   private double[] phi;

   public Grain() {
      N = 0;
      phi = new double[] {0,0};
   }
   /** Size accessor. **/
   public int N() {
      return N;
   }
   public void N(int i) {
      N = i;
   }
   /** Orientation accessor. **/
   public double[] phi() {
      return phi;
   }
   public void phi(double[] v) {
      phi = v;
   }
}
