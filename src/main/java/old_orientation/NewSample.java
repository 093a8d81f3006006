/*
 * Labels each pixel of a periodic W×H grid with a seed cell, merges cells into grains, then writes
 * a PNG. minima seeds a Cell at each local minimum of chi whose phi passes a length test.
 * partition floods labels outward from the seeds, adjusts them with refine and absorb, and gathers
 * pixel counts, adjacency and TJ records. grains joins neighbouring cells with connect, and plot
 * colours pixels by grain phi. All of these share map, cells and the wrap helpers, and must run in
 * the order main uses.
 */
package old_orientation;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import orientation.V;

public class NewSample
{
    private int W;
    private int H;

    private double dx;
    private double dy;
    private double w;
    private double h;

    private double threshold;

    /**
     * Cell index per pixel, -1 until partition assigns it; each index equals the position in cells
     * because a Cell's k is the list size when it is created.
     */
    private int[][] map;
    /**
     * Set to 1 for pixels reached from their own cell's seed through same-label 4-connected steps;
     * pixels left at 0 are the ones absorb reassigns.
     */
    private int[][] exclaves;
    private int[][] example;

    private double[][][] phi;
    private double[][] chi;

    private Queuer queue;

    private ArrayList<Cell> cells = new ArrayList<Cell>();
    private ArrayList<Grain> grains = new ArrayList<Grain>();

    /**
     * Offsets of the eight neighbours, counter-clockwise from east: pair n is (u[n], v[n]), so n=1
     * is (1,1) and n=6 is (0,-1).
     */
    private static int[] u = {1,1,0,-1,-1,-1,0,1};
    private static int[] v = {0,1,1,1,0,-1,-1,-1};

    public NewSample(int W,int H,double dx,double dy,int N,int M,double threshold,String input1,String input2,String input3) throws IOException
    {
	this.W = W;
	this.H = H;
        
        this.dx = dx;
        this.dy = dy;

	this.threshold = threshold;
	
	this.w = W*dx;
	this.h = H*dy;

	this.phi = new double[H][W][2];
	this.chi = new double[H][W];

	this.map = new int[H][W];
	this.exclaves = new int[H][W];

	load(input1,input2);

	File file = new File(input3);
	if(file.exists())
	{
	    BufferedImage example_image;
	    example = new int[H][W];

	    example_image = ImageIO.read(file);
	    for(int j = 0;j < H;j++)
	    {
		for(int i = 0;i < W;i++)
		{
		    // Image row 0 is the top, so rows are flipped to put array row 0 at the bottom, as
		    // plot also does.
		    example[H - j - 1][i] = example_image.getRGB(i,j);
		}
	    }
	}
    }

    public void load(String input1,String input2) throws IOException
    {
        int h,w;

	String line;

	String[] parts;

	BufferedReader input_buffer_phi;

	input_buffer_phi = new BufferedReader(new FileReader(input1));

	BufferedReader input_buffer_chi;

	input_buffer_chi = new BufferedReader(new FileReader(input2));

	// Both files are read row by row, one pixel per line; each needs at least W*H lines, or
	// readLine returns null and the split or parse throws.
	for(h = 0;h < H;h++)
	{
	    for(w = 0;w < W;w++)
	    {
		map[h][w] = -1;

		line = input_buffer_phi.readLine();

		parts = line.split(" ");

		phi[h][w][0] = Double.parseDouble(parts[0]);
		phi[h][w][1] = Double.parseDouble(parts[1]);

		line = input_buffer_chi.readLine();

		chi[h][w] = Double.parseDouble(line);
	    }
	}
	input_buffer_phi.close();
	input_buffer_chi.close();
    }

    public void plot(String output) throws IOException
    {
	BufferedImage image = new BufferedImage(W,H,BufferedImage.TYPE_INT_RGB);

	double[] phi;

	double arg;
	double div2pi = (1.0)/(2*Math.PI);

	for(int h = 0;h < H;h++)
	{
	    for(int w = 0;w < W;w++)
	    {
		// Needs partition and grains to have run, since every pixel must hold a cell index and
		// every cell a grain.
		phi = cells.get(map[h][w]).get_grain().phi();
		arg = V.arg(phi);
		// The hue is arg/2π + 0.5, so an arg of 0 gives hue 0.5; the row is flipped so that y
		// grows upward.
		image.setRGB(w,H - h - 1,Color.HSBtoRGB((float)(arg * div2pi + 0.5),1.0f,1.0f));
	    }
	}

	for(int n = 0;n < cells.size();n++)
	{
	    double[] r = cells.get(n).r();
	    int x = (int)Math.rint(r[0]/dx);
	    int y = (int)Math.rint(r[1]/dy);
	    image.setRGB(x,H - y - 1,0);
	    image.setRGB(wx(x + 1),H - y - 1,0);
	    image.setRGB(wx(x - 1),H - y - 1,0);
	    image.setRGB(x,H - wy(y + 1) - 1,0);
	    image.setRGB(x,H - wy(y - 1) - 1,0);
	}

	ImageIO.write(image,"png",new File(output));
    }

    /**
     * Wraps by one period only, so input must lie in [-W, 2W); with W=100, -1 becomes 99 and 100
     * becomes 0.
     */
    public int wx(int x)
    {
	if(x < 0)
	{
	    return x + W;
	}
	else if(x >= W)
	{
	    return x - W;
	}
	return x;
    }

    public int wy(int y)
    {
	if(y < 0)
	{
	    return y + H;
	}
	else if(y >= H)
	{
	    return y - H;
	}
	return y;
    }

    public void minima()
    {
	for(int h = 0;h < H;h++)
	{
	    columns:
	    for(int w = 0;w < W;)
	    {
		// No wrapped neighbour may have a strictly smaller chi, so equal values on a flat patch
		// can yield several seeds.
		double g2 = chi[h][w];

		double h2;

		for(int n = 0;n < 8;n++)
		{
		    h2 = chi[wy(h + v[n])][wx(w + u[n])];
		    if(h2 < g2)
		    {
			// not a local minimum, move on to the next column
			w++;
			continue columns;
		    }
		}

		double[] p = phi[h][w];

		double p_abs = V.abs(p);

		// A phi whose V.abs is 2/3 or less seeds nothing; a kept one is divided by that length.
		if(p_abs > 2.0/3.0)
		{
		    p = V.div(p,p_abs);

		    Cell cell = new Cell(new double[]{w * dx,h * dy},p,cells.size());

		    cells.add(cell);
		}

		w++;
	    }
	}
    }

    /**
     * Moves pixel (x,y) to the neighbouring label whose cell has strictly lower cost than its
     * current one, then re-checks all eight neighbours. The cost is V.abs2 of the phi gap times
     * V.abs2 of the periodic offset from the seed, and recursion stops past depth max(W,H).
     */
    public void refine(int x,int y,int N)
    {
	if(N > Math.max(W,H))
	{
	    return;
	}

	int d_x;
	int d_y;
	double d;

	Cell cell;

	cell = cells.get(map[y][x]);

	double d0 = V.abs2(V.sub(cell.phi(),phi[y][x])) * V.abs2(diff(cell.r(),new double[]{x * dx,y * dy}));

	double dmin = d0;

	int min = -1;

	for(int n = 0;n < 8;n++)
	{
		d_x = wx(x + u[n]);
		d_y = wy(y + v[n]);

		cell = cells.get(map[d_y][d_x]);

		if(map[y][x] == map[d_y][d_x])
		{
			continue;
		}

		d = V.abs2(V.sub(cell.phi(),phi[y][x])) * V.abs2(diff(cell.r(),new double[]{x * dx,y * dy}));

		if(d < dmin)
		{
			dmin = d;
			min = n;
		}
	}

	if(min != -1)
	{
	    d_x = wx(x + u[min]);
	    d_y = wy(y + v[min]);

	    map[y][x] = map[d_y][d_x];

	    for(int n = 0;n < 8;n++)
	    {
		d_x = wx(x + u[n]);
		d_y = wy(y + v[n]);

		refine(d_x,d_y,N + 1);
	    }
	}
	else
	{
	    return;
	}
    }

    /**
     * Reassigns a label-k pixel with exclaves 0 to its lowest-cost differing neighbour, then
     * spreads into neighbours still labelled k; dmin starts huge, so any differing neighbour wins.
     */
    public void absorb(int x,int y,int k,int N)
    {
	if(
	   map[y][x] != k ||
	   exclaves[y][x] != 0 ||
	   N > Math.max(W,H))
	{
	    return;
	}

	int d_x;
	int d_y;
	double d;

	double dmin;

	Cell cell;

	cell = cells.get(map[y][x]);

	dmin = (1.0e100);

	int min = -1;

	for(int n = 0;n < 8;n++)
	{
		d_x = wx(x + u[n]);
		d_y = wy(y + v[n]);

		cell = cells.get(map[d_y][d_x]);

		if(map[y][x] == map[d_y][d_x])
		{
			continue;
		}

		d = V.abs2(V.sub(cell.phi(),phi[y][x])) * V.abs2(diff(cell.r(),new double[]{x * dx,y * dy}));

		if(d < dmin)
		{
		    dmin = d;
		    min = n;
		}
	}

	if(min != -1)
	{
	    d_x = wx(x + u[min]);
	    d_y = wy(y + v[min]);

	    map[y][x] = map[d_y][d_x];

	    for(int n = 0;n < 8;n++)
	    {
		d_x = wx(x + u[n]);
		d_y = wy(y + v[n]);

		absorb(d_x,d_y,k,N + 1);
	    }
	}
	else
	{
	    return;
	}
    }

    public void partition()
    {
	// Queues one node per cell at its seed pixel; queue starts null, so the first node becomes the
	// head.
	Queuer last = queue;
	Queuer q = queue;

	Cell cell;

	for(int i = 0;i < cells.size();i++)
	{
	    cell = cells.get(i);

	    q = new Queuer((int)Math.rint(cell.r()[0]/dx),(int)Math.rint(cell.r()[1]/dy),cells.get(i));

	    if(queue == null)
	    {
		queue = q;
	    }
	    else
	    {
		last.next(q);
	    }

	    last = q;
	}

	int x;
	int y;

	// This breadth-first fill runs from all seeds at once: the first cell to reach a pixel claims
	// it and enqueues its four wrapped neighbours, so regions grow at equal speed.
	while(queue != null)
        {
	    x = queue.x();
	    y = queue.y();

	    if(map[y][x] == -1)
	    {
		map[y][x] = queue.cell().k();

		last.next(new Queuer(wx(x + 1),y,queue.cell()));

		last = last.next();

		last.next(new Queuer(x,wy(y + 1),queue.cell()));

		last = last.next();

		last.next(new Queuer(wx(x - 1),y,queue.cell()));

		last = last.next();

		last.next(new Queuer(x,wy(y - 1),queue.cell()));

		last = last.next();
	    }

	    queue = queue.next();
	}

	int w;
	int h;

	for(h = 0;h < H;h++)
	{
	    for(w = 0;w < W;w++)
	    {
		refine(w,h,0);
	    }
	}

	// The first queue was drained to null, so last starts null and the head is rebuilt as before.
	last = queue;
	q = queue;

	for(int i = 0;i < cells.size();i++)
	{
	    cell = cells.get(i);

	    q = new Queuer((int)Math.rint(cell.r()[0]/dx),(int)Math.rint(cell.r()[1]/dy),cells.get(i));

	    if(queue == null)
	    {
		queue = q;
	    }
	    else
	    {
		last.next(q);
	    }

	    last = q;
	}

	// Marks the 4-connected area each seed still holds; pixels of a label that its seed cannot
	// reach stay 0.
	while(queue != null)
        {
	    x = queue.x();
	    y = queue.y();

	    if(exclaves[y][x] == 0 && map[y][x] == queue.cell().k())
	    {
		exclaves[y][x] = 1;

		last.next(new Queuer(wx(x + 1),y,queue.cell()));

		last = last.next();

		last.next(new Queuer(x,wy(y + 1),queue.cell()));

		last = last.next();

		last.next(new Queuer(wx(x - 1),y,queue.cell()));

		last = last.next();

		last.next(new Queuer(x,wy(y - 1),queue.cell()));

		last = last.next();
	    }

	    queue = queue.next();
	}

	for(h = 0;h < H;h++)
	{
	    for(w = 0;w < W;w++)
	    {
		absorb(w,h,map[h][w],0);
	    }
	}

	Cell c1;
	Cell c2;

	TJ t;

	// Counts pixels per cell and records mutual 8-neighbour adjacency. It gives each pixel a TJ
	// holding every distinct cell in its 3×3 block.
	for(int j = 0;j < H;j++)
	{
	    for(int i = 0;i < W;i++)
	    {
		c1 = cells.get(map[j][i]);

		t = new TJ(i * dx,j * dy);

		c1.N(c1.N() + 1);
		t.add_cell(c1);

		for(int n = 0;n < 8;n++)
		{
		    x = wx(i + u[n]);
		    y = wy(j + v[n]);

		    if(map[j][i] == map[y][x])
		    {
			continue;
		    }

		    c1 = cells.get(map[j][i]);
		    c2 = cells.get(map[y][x]);

		    if(!c1.is_neighbor(c2))
		    {
			c1.add_neighbor(c2);
			c2.add_neighbor(c1);
		    }

		    if(!t.contains(c2))
		    {
			t.add_cell(c2);
		    }

		}

		// The size test guards each step, so a TJ with two or fewer cells is added to no cell.
		for(int m = 0;t.size() > 2 && m < t.size();m++)
		{
		    t.get_cell(m).add_TJ(t);
		}
	    }
	}
    }

    /**
     * Takes V.sub(r1, r0) and folds each component into [-w/2, w/2] by one period; with w=10, a
     * component of 8 becomes -2.
     */
    public double[] diff(double[] r1,double[] r0)
    {
	double[] r10 = V.sub(r1,r0);
	if(r10[0] > 0.5 * w)
	{
	    r10[0] -= w;
	}
	else if(r10[0] < -0.5 * w)
	{
	    r10[0] += w;
	}
	if(r10[1] > 0.5 * h)
	{
	    r10[1] -= h;
	}
	else if(r10[1] < -0.5 * h)
	{
	    r10[1] += h;
	}
	return r10;
    }

    /**
     * Grows the cell's grain depth-first: an ungrouped neighbour joins when V.abs of the phi gap
     * times V.abs of the periodic offset is below threshold. That neighbour is then expanded in
     * turn, and each comparison uses the cells' own phi.
     */
    public void connect(Cell cell)
    {
	Cell neighbor;
	for(int n = 0;n < cell.count_neighbors();n++)
	{
	    neighbor = cell.get_neighbor(n);
	    if(
	       neighbor.get_grain() == null
	       &&
	       V.abs(V.sub(cell.phi(),neighbor.phi())) * V.abs(diff(cell.r(),neighbor.r())) < threshold
	       )
	    {
		neighbor.set_grain(cell.get_grain());
		connect(neighbor);
	    }
	    else
	    {
		continue;
	    }
	}
    }

    /**
     * Returns the largest V.abs of diff between the r() of two of c1's TJs that both contain c2,
     * or 0 when fewer than two do.
     */
    public double s(Cell c1,Cell c2)
    {
	double s;
	double smax = 0;
	for(int n = 0;n < c1.count_TJs();n++)
	{
	    if(c1.get_TJ(n).contains(c2))
	    {
		for(int m = n + 1;m < c1.count_TJs();m++)
		{
		    if(c1.get_TJ(m).contains(c2))
		    {
			s = V.abs(diff(c1.get_TJ(n).r(),c1.get_TJ(m).r()));
			if(s > smax)
			{
			    smax = s;
			}
		    }
		    else
		    {
			continue;
		    }
		}
	    }
	    else
	    {
		continue;
	    }
	}
	return smax;
    }

    public void grains()
    {
	Grain grain;
	Cell cell;
	for(int n = 0;n < cells.size();n++)
	{
	    grain = new Grain();
	    // Cells already pulled into a grain by an earlier connect are skipped, so each cell gets
	    // exactly one grain.
	    if((cell = cells.get(n)).get_grain() == null)
	    {
		cell.set_grain(grain);
		connect(cell);
		grains.add(grain);
	    }
	    else
	    {
		// This cell was connected to a previous grain, pass
		continue;
	    }
	}
    }

    /**
     * Arguments: W H dx dy N M threshold phi chi example output; N and M are not used.
     */
    public static void main(String[] args) throws IOException
    {
	if(args.length != 11)
	{
	    System.out.println("Invalid syntax!");
	    return;
	}
	NewSample sample = new NewSample(Integer.parseInt(args[0]),Integer.parseInt(args[1]),
					 Double.parseDouble(args[2]),Double.parseDouble(args[3]),
					 Integer.parseInt(args[4]),Integer.parseInt(args[5]),
					 Double.parseDouble(args[6]),args[7],args[8],args[9]);
	sample.minima();
	sample.partition();
	sample.grains();
	sample.plot(args[10]);
    }
}
