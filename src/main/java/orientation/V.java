package orientation;

/** Two-component vectors held as double[]; each operation returns a new array. **/
public class V {
   /** Angle of a, -pi..pi. **/
   public static double arg(double[] a) {
      return Math.atan2(a[1],a[0]);
   }
   /**
    * Euclidean length; abs2 alone is enough for comparing lengths without the square root.
    */
   public static double abs(double[] a) {
      return Math.sqrt(abs2(a));
   }
   /** Squared length. **/
   public static double abs2(double[] a) {
      return a[0]*a[0]+a[1]*a[1];
   }
   public static double[] sum(double[] a, double[] b) {
      return new double[] {a[0]+b[0],a[1]+b[1]};
   }
   public static double[] sub(double[] a, double[] b) {
      return new double[] {a[0]-b[0],a[1]-b[1]};
   }
   public static double[] mul(double c, double[] a) {
      return new double[] {c*a[0],c*a[1]};
   }
   /**
    * A zero divisor gives infinite or NaN components, not an exception.
    */
   public static double[] div(double[] a, double c) {
      return new double[] {a[0]/c,a[1]/c};
   }
}
