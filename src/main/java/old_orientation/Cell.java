/*
 * Holds one seed of the pixel partition: position r, vector phi, index k into the sample's cell
 * list, pixel count N, adjacent cells, TJ records and its grain. The lists allow duplicates, so
 * callers test is_neighbor before add_neighbor. set_grain also calls grain.add, which reads N, so
 * N must be final before grains are assigned.
 */
package old_orientation;

import java.util.ArrayList;

public class Cell
{
    private int k;

    private int N = 0;

    private double[] r;
    private double[] phi;

    private ArrayList<Cell> neighbors = new ArrayList<Cell>();
    private ArrayList<TJ> tripleJunctions = new ArrayList<TJ>();

    private Grain grain;

    public Cell(double[] r,double[] phi,int k)
    {
	this.r = r;
	this.phi = phi;

	this.k = k;
    }

    public Grain get_grain()
    {
	return grain;
    }

    public void set_grain(Grain grain)
    {
	this.grain = grain;
	grain.add(this);
    }

    public int count_TJs()
    {
	return tripleJunctions.size();
    }

    public TJ get_TJ(int n)
    {
	return tripleJunctions.get(n);
    }

    public void add_TJ(TJ tripleJunction)
    {
	tripleJunctions.add(tripleJunction);
    }

    public double[] r()
    {
	return r;
    }

    public double[] phi()
    {
	return phi;
    }

    public int k()
    {
	return k;
    }

    public int N()
    {
	return N;
    }

    public void N(int N)
    {
	this.N = N;
    }

    public int count_neighbors()
    {
	return neighbors.size();
    }

    public void add_neighbor(Cell neighbor)
    {
	neighbors.add(neighbor);
    }

    public Cell get_neighbor(int n)
    {
	return neighbors.get(n);
    }

    public boolean is_neighbor(Cell cell)
    {
	if(neighbors.contains(cell))
	{
	    return true;
	}
	return false;
    }
}
