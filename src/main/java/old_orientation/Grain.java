/*
 * Keeps a pixel count and a phi combined from added cells, weighted by their counts.
 */
package old_orientation;

import orientation.V;

public class Grain
{
    private int N = 0;
    private double[] phi = {0.0,0.0};

    public double[] phi()
    {
	return phi;
    }

    public int N()
    {
	return N;
    }

    public void add(Cell cell)
    {
	// M is a double so N/M is not integer division; N=2 plus a cell with N=1 gives weights 2/3 and
	// 1/3.
	double M = N + cell.N();
	phi = V.sum(V.mul(N/M,phi),V.mul(cell.N()/M,cell.phi()));
	N = (int)M;
    }
}
