/*
 * Groups three Atom corners; the three-argument constructor also registers the triad with each
 * atom through add, while the four-argument one leaves the atoms untouched.
 */
package misc;

import java.util.ArrayList;

public class Triad
{
    private ArrayList<Atom> corners = new ArrayList<Atom>(3);

    public Triad(Atom a, Atom b, Atom c, boolean trial)
    {
	corners.add(a);
	corners.add(b);
	corners.add(c);
    }

    public Triad(Atom a, Atom b, Atom c)
    {
	corners.add(a);
	corners.add(b);
	corners.add(c);

	a.add(this);
	b.add(this);
	c.add(this);
    }

    /**
     * Corner order is ignored, so any permutation of the same three corners matches.
     */
    public boolean identical(Triad t)
    {
	if(
	   t.corners.contains(corners.get(0)) &&
	   t.corners.contains(corners.get(1)) &&
	   t.corners.contains(corners.get(2))
	   )
	{
	    return true;
	}
	return false;
    }

    /**
     * Returns the first corner in insertion order that is neither a nor b by reference, or null
     * when all three match.
     */
    public Atom not(Atom a, Atom b)
    {
	Atom c;
	for(int n = 0;n < 3;n++)
	{
	    c = corners.get(n);
	    if(c == a || c == b)
	    {

	    }
	    else
	    {
		return c;
	    }
	}
	return null;
    }
}
