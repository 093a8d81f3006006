/*
 * Forms one node of a singly linked FIFO queue holding a pixel position and the cell claiming it.
 * next links the nodes, and diff stores an extra value through its accessors.
 */
package old_orientation;

public class Queuer
{
    private Queuer next;
    private Cell cell;
    private double diff;

    private int x;
    private int y;

    public Queuer(int x,int y,Cell cell)
    {
	this.x = x;
	this.y = y;

	this.cell = cell;
    }

    public Queuer next()
    {
	return next;
    }

    public void next(Queuer queue)
    {
	next = queue;
    }

    public double diff()
    {
	return diff;
    }

    public void diff(double diff)
    {
	this.diff = diff;
    }

    public int x()
    {
	return x;
    }

    public int y()
    {
	return y;
    }

    public Cell cell()
    {
	return cell;
    }
}
