/*
 * Holds a point in a periodic W x H box and the connectivity around it: up to seven neighbor atoms
 * and at most one triad per neighbor. Callers add neighbors first. They then call common to find a
 * neighbor shared with another atom whose triad is not yet stored, and record triads with
 * add(Triad) until done reports that the counts match. Distances ignore z.
 */
package misc;

import java.util.ArrayList;

public class Atom {
	private double x;
	private double y;
	private double z;
	private double W;
	private double H;
	private ArrayList<Atom> neighbors = new ArrayList<Atom>(7);
	private ArrayList<Triad> triads = new ArrayList<Triad>(7);

	/**
	 * With this constructor z stays 0.
	 */
	public Atom(double x, double y, double w, double h) {
		this.x = x;
		this.y = y;
		W = w;
		H = h;
	}

	public Atom(double x, double y, double z, double w, double h) {
		this.x = x;
		this.y = y;
		this.z = z;
		W = w;
		H = h;
	}

	public double x() {
		return x;
	}

	public double y() {
		return y;
	}

	public double z() {
		return z;
	}

	public void update(double a, double b) {
		x = a;
		y = b;
	}

	// minimum-image distance in a periodic W x H box
	public double distance(Atom another) {
		double x2 = another.x;
		double y2 = another.y;
		// Example with W = 10: x = 1 and x2 = 9 give dx = -8, which is below -5, so dx becomes 2.
		double dx = x - x2;
		if (dx < -0.5*W) {
			dx += W;
		}
		else {
			if (dx > 0.5*W) {
				dx -= W;
			}
		}
		double dy = y - y2;
		if (dy < -0.5*H) {
			dy += H;
		}
		else {
			if (dy > 0.5*H) {
				dy -= H;
			}
		}
		return Math.sqrt(dx*dx + dy*dy);
	}

	// same as above, with the components scaled by ux and uy
	public double distance(Atom another, double ux, double uy) {
		double x2 = another.x;
		double y2 = another.y;
		double dx = x - x2;
		if (dx < -0.5*W) {
			dx += W;
		}
		else {
			if (dx > 0.5*W) {
				dx -= W;
			}
		}
		double dy = y - y2;
		if (dy < -0.5*H) {
			dy += H;
		}
		else {
			if (dy > 0.5*H) {
				dy -= H;
			}
		}
		// ux and uy multiply the differences after wrapping, so the wrap itself still uses the
		// unscaled W and H.
		return Math.sqrt(dx*dx*ux*ux + dy*dy*uy*uy);
	}

	/**
	 * Returns 0 when the atom is stored and 1 once seven are held; the same atom can be added
	 * twice.
	 */
	public int add(Atom neighbor) {
		if (neighbors.size() < 7) {
			neighbors.add(neighbor);
			return 0;
		}
		else {
			return 1;
		}
	}

	public Atom neighbor(int i) {
		if (i < neighbors.size()) {
			return neighbors.get(i);
		}
		else {
			return null;
		}
	}

	public boolean is_neighbor(Atom another) {
		// Atom does not override equals, so contains matches the same instance, not equal
		// coordinates.
		if (neighbors.contains(another)) {
			return true;
		}
		else {
			return false;
		}
	}

	public int neighbors() {
		return neighbors.size();
	}

	/**
	 * This is also true for an atom with no neighbors and no triads.
	 */
	public boolean done() {
		if (triads.size() == neighbors.size()) {
			return true;
		}
		else {
			return false;
		}
	}

	// returns a neighbor shared with another whose triad is not yet recorded
	public Atom common(Atom another) {
		if (neighbors.size() < 2) {
			throw new RuntimeException("There are only " + neighbors.size() + " neighbors! Bye-bye!");
		}
		// Returns the first neighbor, in insertion order, that another also lists and whose trial
		// triad matches no stored one; returns null if none qualifies.
		for (int i = 0; i < neighbors.size(); i++) {
			if (another.is_neighbor(neighbors.get(i))) {
				Triad trial = new Triad(this, another, neighbors.get(i), true);
				boolean missing = true;
				for (int n = 0; n < triads.size(); n++) {
					if (triads.get(n).identical(trial)) {
						missing = false;
					}
				}
				if (missing) {
					return neighbors.get(i);
				}
			}
		}
		return null;
	}

	public int add(Triad triad) {
		if (triads.size() < neighbors.size()) {
			triads.add(triad);
			return 0;
		}
		else {
			return 1;
		}
	}

	public int triads() {
		return triads.size();
	}

	public Triad triad(int i) {
		if (i < triads.size()) {
			return triads.get(i);
		}
		else {
			return null;
		}
	}

	public ArrayList<Triad> common_triad(Atom another) {
		ArrayList<Triad> list = new ArrayList<Triad>(2);
		for (int i = 0; i < triads.size(); i++) {
			for (int j = 0; j < another.triads(); j++) {
				// Triads are compared by reference, so one counts only if both atoms store the
				// same object.
				if (triad(i) == another.triad(j)) {
					list.add(triad(i));
				}
			}
		}
		return list;
	}
}
