/*
 * Holds three NewAtom vertices in insertion order, with membership tested by equals and indexed
 * access for k from 0 to 2.
 */
package misc;

import java.util.ArrayList;

public class Triangle
{
    private ArrayList<NewAtom> atoms = new ArrayList<NewAtom>(3);

    public Triangle(NewAtom a, NewAtom b, NewAtom c)
    {
	atoms.add(a);
	atoms.add(b);
	atoms.add(c);
    }

    public boolean contains(NewAtom a)
    {
	if(atoms.contains(a))
	{
	    return true;
	}
	return false;
    }

    public NewAtom atom(int k)
    {
	return atoms.get(k);
    }
}
