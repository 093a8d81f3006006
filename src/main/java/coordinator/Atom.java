/*
 * Represents a point in a periodic Lx by Ly box that holds up to seven neighbouring atoms and as
 * many triads as it has neighbours. Distances use the nearest periodic image, and common and
 * common_triad find what two atoms share. Neighbours must be added before triads, because
 * add(Triad) is capped by the neighbour count.
 */
package coordinator;

import java.util.ArrayList;

public class Atom {
	
	private double x, y;
	private int Lx, Ly;
	private ArrayList<Atom> neighbors;
	private ArrayList<Triad> triads;
	public Atom(double x, double y, int Lx, int Ly) {
		neighbors = new ArrayList<Atom>(7);
		triads = new ArrayList<Triad>(7);
		this.x=x; this.y=y; this.Lx=Lx; this.Ly=Ly;
	}
	public double x() { return x; }
	public double y() { return y; }
	public void update(double a, double b) { x=a; y=b; }
	public double distance(Atom another) {
		double x2 = another.x;
		double y2 = another.y;
    	double dx = x-x2;
    	// Wraps to the nearest image: with Lx=10, x=1 and x2=9, dx=-8 becomes 2.
    	if (dx<-0.5*Lx) dx+=Lx; else if (dx>0.5*Lx) dx-=Lx;
    	double dy = y-y2;
    	if (dy<-0.5*Ly) dy+=Ly; else if (dy>0.5*Ly) dy-=Ly;
    	return Math.sqrt(dx*dx+dy*dy);
	}
	public double distance(Atom another, double ux, double uy) {
		double x2 = another.x;
		double y2 = another.y;
    	double dx = x-x2;
    	if (dx<-0.5*Lx) dx+=Lx; else if (dx>0.5*Lx) dx-=Lx;
    	double dy = y-y2;
    	if (dy<-0.5*Ly) dy+=Ly; else if (dy>0.5*Ly) dy-=Ly;
    	// Uses the same wrapping, with each component scaled by ux or uy before the length is
    	// taken.
    	return Math.sqrt(dx*dx*ux*ux+dy*dy*uy*uy);
	}
	public int add(Atom neighbor) {
		// Returns 0 when the neighbour is stored and 1 when seven are already held.
		if (neighbors.size()<7) { neighbors.add(neighbor); return 0; }
		else return 1;
	}
	public Atom neighbor(int i) {
		if (i<neighbors.size()) return neighbors.get(i);
		else return null;
	}
	public boolean is_neighbor(Atom another) {
		if (neighbors.contains(another)) return true;
		else return false;
	}
	public int neighbors() { return neighbors.size(); }
	public boolean done() {
		if (triads.size()==neighbors.size()) return true;
		else return false;
	}
	// Returns a shared neighbour whose triad with this atom and another is not yet recorded.
	public Atom common(Atom another) {
		if (neighbors.size()<2) throw new RuntimeException("There are only "+neighbors.size()+" neighbors! Bye-bye!");
		// Checks neighbours in insertion order and returns the first whose trial triad matches no
		// stored triad by identical. Returns null when every shared neighbour is already covered.
		for (int i = 0; i < neighbors.size(); ++i) {
			if (another.is_neighbor(neighbors.get(i))) {
				Triad trial = new Triad(this, another, neighbors.get(i), true);
				boolean missing=true;
				for (int n = 0; n < triads.size(); ++n) {
					if (triads.get(n).identical(trial)) {
						missing=false;
					}
				}
				if (missing) return neighbors.get(i);
			}
		}
		return null;
	}
	public int add(Triad triad) {
		if (triads.size()<neighbors.size()) {
			triads.add(triad);
			return 0;
		}
		else {
			return 1;
		}
	}
	public int triads() {
		return this.triads.size();
	}
	public Triad triad(int i) {
		if (i<triads.size()) return triads.get(i);
		else return null;
	}
	public ArrayList<Triad> common_triad(Atom another) {
		ArrayList<Triad> list = new ArrayList<Triad>(2);
		for (int i = 0; i < triads.size(); ++i) {
			for (int j = 0; j < another.triads(); ++j) {
				// Compares by reference, so only a Triad object stored in both atoms counts.
				if (triad(i)==another.triad(j)) list.add(triad(i));
			}
		}
		return list;
	}
}
