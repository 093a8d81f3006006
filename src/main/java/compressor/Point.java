/*
 * Pair of doubles fixed at construction, read through x() and y().
 */
package compressor;

public class Point {
	
	private double x, y;
	public Point(double a, double b) {
		x=a; y=b;
	}
	public double x() { return x; }
	public double y() { return y; }
}
