/*
 * Collects NewAtom members in a growable list that allows duplicates, with size, indexed access,
 * append and membership by equals.
 */
package misc;

import java.util.ArrayList;

public class Zone
{
    private ArrayList<NewAtom> atoms = new ArrayList<NewAtom>();

    public int atoms()
    {
	return atoms.size();
    }

    public NewAtom atom(int k)
    {
	return atoms.get(k);
    }
    
    public void add(NewAtom a)
    {
	atoms.add(a);
    }

    public boolean contains(NewAtom a)
    {
	if(atoms.contains(a))
	{
	    return true;
	}
	return false;
    }
}
