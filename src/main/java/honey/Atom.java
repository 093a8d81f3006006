/*
 * A point in the plane with an integer type, a level counter, a neighbour list and two flags that
 * can only be switched on, never off.
 */
package honey;

import java.util.ArrayList;

public class Atom
{
	private double x,y;
	private int level, type;
      private ArrayList<Atom> neighbors;
	private boolean active, complete;


	public Atom(double x, double y, int type)
	{
		level = 0;
		neighbors = new ArrayList<>();
		active = false;
		complete = false;
		this.x = x;
		this.y = y;
		this.type = type;
	}

	public double x (){ return x;}

	public double y (){ return y;}

	/**
	 * Returns the level advanced by increment_level. It starts at 0.
	 */
	public int level() { return level; }

   public void increment_level() {level++;}

	public int type() { return type; }

	public int neighbors() { return neighbors.size(); }

	public Atom neighbor(int j) { return neighbors.get(j); }

	/**
	 * One-way; the other atom's list is unchanged and duplicates are not checked.
	 */
	public void add_neighbor(Atom o) {neighbors.add(o);}

	public double distance(Atom o)
	{
		double dx = x - o.x;
		double dy = y - o.y;
		return Math.sqrt(dx*dx + dy*dy);
	}

	public boolean active() { return active; }

	public void set_active() { active = true; }

	public boolean complete() { return complete; }

	public void set_complete() { complete = true; }

        /**
         * Linear scan comparing references, so a different Atom at the same position does not
         * match.
         */
        public boolean neighbor(Atom trial)
        {
           for(int i = 0; i < neighbors.size(); i++)
              if(neighbors.get(i) == trial) return true;

           return false;
        }

        /**
         * Links both ways; calling it twice for one pair adds duplicate entries that each count in
         * neighbors().
         */
        public void bond(Atom another) {
            add_neighbor (another);
            another.add_neighbor (this);
            
        }
}
