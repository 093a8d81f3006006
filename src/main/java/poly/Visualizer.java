/*
 * Reads a periodic Lx by Ly grid of numbers from a text file, one value per line, and turns its
 * local minima into triangle-centre points that are written to a .xy file and drawn into PNG
 * images. main picks cases from parallel arrays of sizes, input paths and unit lengths. When both
 * sizes are powers of two, it first filters the field between MyFFT.FFT2D and MyFFT.IFFT2D and
 * draws a hue-and-brightness map. It then draws the data as grey levels and finds wrapped pixel
 * minima. Touching minima are merged through the recursive replicas fill, refined with a
 * three-point parabola per axis, and linked through 16-pixel zone buckets. Points at each
 * triangle's centroid are linked again, and those without exactly three links are marked with cyan
 * discs in the rewritten density image.
 */
package poly;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * Every member is static, and main keeps all working state in its own locals, so calls from
 * different cases share nothing.
 */
public class Visualizer
{
    /**
     * Rescales x linearly so that min maps to 0 and max to 1, because x/(max-min)+min/(min-max)
     * equals (x-min)/(max-min). For min=2, max=6 and x=4 this gives 4/4 + 2/(-4) = 0.5. Values
     * outside [min,max] fall outside [0,1]; callers use the result as a normalised amplitude, an
     * HSB hue or a brightness.
     */
    public static double map(double x,double min,double max)
    {
        return x/(max-min)+min/(min-max);
    }
    
    /**
     * Recursive flood fill that adds to replicas every minimum reachable from cell (i,j) through
     * chains of non-null minima_grid entries among the eight surrounding cells, wrapping across
     * all edges. The grid is indexed [row j][column i]. The caller passes an empty list and a
     * non-null start cell, and gets back the cluster of touching pixel minima to merge. Recursion
     * depth grows with the cluster size.
     */
    public static void replicas(int i,int j,int Lx,int Ly,ArrayList<Minimum> replicas,Minimum[][] minima_grid)
    {
        // The membership test, which relies on Minimum's equals over a linear list, stops
        // revisits, so the recursion ends even though neighbours point back at each other.
        if (replicas.contains(minima_grid[j][i]))
            return;
        
        replicas.add(minima_grid[j][i]);
        
        for (int v=-1;v<2;++v)
        {
            // Adding Ly before the modulo keeps the row non-negative: for j=0 and v=-1,
            // (0-1+Ly)%Ly is Ly-1, the last row.
            int y = (j+v+Ly)%Ly;
            for (int u=-1;u<2;++u)
            {
                int x = (i+u+Lx)%Lx;
                // The centre is skipped and empty cells end a chain, so only minima that touch
                // directly or through other minima join the cluster.
                if (x==i&&y==j||minima_grid[y][x]==null)
                    continue;
                Visualizer.replicas(x,y,Lx,Ly,replicas,minima_grid);
            }
        }
    }
    
    /**
     * Runs each case index of the ca loop: it reads the data, optionally draws the orientation map
     * (-c.png), and then runs the minima-to-atoms pipeline that writes -a.png and .xy. Any
     * IOException from reading or writing ends the whole run.
     */
    public static void main(String[] args) throws IOException
    {
        /*
         *	Variables
         */
        // Sizes
        final int[] Lxs = {2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,2048,4096,4096,4096,4096,4096,4096,4096,4096,4096,4096,4096,4096,4096,6144,6144,6144,6144,6144,6144,6144,6144,6144,6144,6144,6144,6144,6144,6144,6144,6144,6144,6144,6144,6144,6144,6144,6144,6144,6144};
        // Lxs, Lys, files, dxs and dys are parallel arrays indexed by the case number ca, so each
        // case needs an entry at the same position in all five.
        final int[] Lys = {1024,1024,1024,1024,1024,1024,1152,1152,1024,1024,1280,1280,1024,1024,1120,1120,1024,1024,1152,1152,1120,1120,960,960,1024,1024,1024,1152,1024,1024,1024,1024,1024,1152,1024,1280,1024,1120,1024,1152,1120,960,1024,1024,1024,1024,1024,1024,1024,1152,1152,1024,1024,1280,1280,1024,1024,1120,1120,1024,1024,1152,1152,1120,1120,960,960,1024,1024};
        // Names
        final String[] files = {"/l/poly/stripes/stripe-02-2-1024-0","/l/poly/stripes/stripe-02-4-512-0","/l/poly/stripes/stripe-05-2-1024-0","/l/poly/stripes/stripe-05-4-512-0","/l/poly/stripes/stripe-08-2-1024-0","/l/poly/stripes/stripe-08-4-512-0","/l/poly/stripes/stripe-10-2-1024-0","/l/poly/stripes/stripe-10-4-512-0","/l/poly/stripes/stripe-12-2-1024-0","/l/poly/stripes/stripe-12-4-512-0","/l/poly/stripes/stripe-15-2-1024-0","/l/poly/stripes/stripe-15-4-512-0","/l/poly/stripes/stripe-19-2-1024-0","/l/poly/stripes/stripe-19-4-512-0","/l/poly/stripes/stripe-22-2-1024-0","/l/poly/stripes/stripe-22-4-512-0","/l/poly/stripes/stripe-25-2-1024-0","/l/poly/stripes/stripe-25-4-512-0","/l/poly/stripes/stripe-29-2-1024-0","/l/poly/stripes/stripe-29-4-512-0","/l/poly/stripes/stripe-32-2-1024-0","/l/poly/stripes/stripe-32-4-512-0","/l/poly/stripes/stripe-35-2-1024-0","/l/poly/stripes/stripe-35-4-512-0","/l/poly/stripes/stripe-40-2-1024-0","/l/poly/stripes/stripe-40-4-512-0","/l/poly/stripes/second/stripe-05-4-512-0","/Users/jdoe/Desktop/stripes/stripe-29-4-512-0","/l/poly/stripes/second/stripe-40-2-1024-0","/l/poly/stripes/second/stripe-40-4-512-0","/Users/jdoe/Desktop/stripes/stripe-02-4-1024-0","/l/poly/stripes/second/stripe-05-4-1024-0","/l/poly/stripes/second/stripe-08-4-1024-0","/l/poly/stripes/second/stripe-10-4-1024-0","/l/poly/stripes/second/stripe-12-4-1024-0","/l/poly/stripes/second/stripe-15-4-1024-0","/l/poly/stripes/second/stripe-19-4-1024-0","/l/poly/stripes/second/stripe-22-4-1024-0","/l/poly/stripes/second/stripe-25-4-1024-0","/l/poly/stripes/second/stripe-29-4-1024-0","/Users/jdoe/Desktop/stripes/stripe-32-4-1024-0","/l/poly/stripes/second/stripe-35-4-1024-0","/l/poly/stripes/second/stripe-40-4-1024-0","/Users/jdoe/Desktop/stripes/stripe-02-4-1536-0","/Users/jdoe/Desktop/stripes/stripe-02-6-1024-0","/l/poly/stripes/second/stripe-05-4-1536-0","/l/poly/stripes/second/stripe-05-6-1024-0","/l/poly/stripes/second/stripe-08-4-1536-0","/l/poly/stripes/second/stripe-08-6-1024-0","/l/poly/stripes/second/stripe-10-4-1536-0","/l/poly/stripes/second/stripe-10-6-1024-0","/l/poly/stripes/second/stripe-12-4-1536-0","/l/poly/stripes/second/stripe-12-6-1024-0","/l/poly/stripes/second/stripe-15-4-1536-0","/l/poly/stripes/second/stripe-15-6-1024-0","/l/poly/stripes/second/stripe-19-4-1536-0","/l/poly/stripes/second/stripe-19-6-1024-0","/l/poly/stripes/second/stripe-22-4-1536-0","/l/poly/stripes/second/stripe-22-6-1024-0","/l/poly/stripes/second/stripe-25-4-1536-0","/l/poly/stripes/second/stripe-25-6-1024-0","/l/poly/stripes/second/stripe-29-4-1536-0","/l/poly/stripes/second/stripe-29-6-1024-0","/l/poly/stripes/second/stripe-32-4-1536-0","/Users/jdoe/Desktop/stripes/stripe-32-6-1024-0","/l/poly/stripes/second/stripe-35-4-1536-0","/l/poly/stripes/second/stripe-35-6-1024-0","/l/poly/stripes/second/stripe-40-4-1536-0","/l/poly/stripes/second/stripe-40-6-1024-0"};
        // Lattice unit vectors
        final double[] dxs = {0.722093080496,0.722062562211,0.721641436584,0.721674683384,0.719658290682,0.719694718436,0.731650509317,0.731443220507,0.72656821796,0.726527320416,0.723100614734,0.723044150132,0.72849317555,0.728586760624,0.721014817804,0.721035936095,0.726135377335,0.72612543678,0.726853802275,0.726821433623,0.72767121766,0.727717184492,0.720379991325,0.72037582626,0.726927429232,0.72692493763,0.721620451023,0.726842018432,0.726979693704,0.726950727189,0.722134547221,0.721657555361,0.719674045598,0.731521747928,0.726560218665,0.72334296611,0.72850806678,0.721073539504,0.726146172256,0.726768227451,0.727708742811,0.720457487478,0.726979686572,0.722133867379,0.722134646174,0.72168292195,0.721657560295,0.719765176072,0.719826516107,0.731432785704,0.731532593196,0.72651737391,0.726475214297,0.723084271969,0.723351249299,0.728591805235,0.728508077982,0.720921195637,0.721074002899,0.7261716024,0.726146197663,0.726868844082,0.726768141531,0.727765268777,0.727708777882,0.720412100028,0.720436806063,0.726961108636,0.726978579651};
        // dx and dy are the per-case unit lengths. Scaled into ux and uy below, they convert
        // pixels into the units written to the .xy file and set the frequency range of both
        // filters.
        final double[] dys = {0.736821184171,0.736629612574,0.73736046697,0.737384762647,0.68994247452,0.689225055283,0.659397939879,0.658468100449,0.696940149096,0.696946958785,0.600437288873,0.599497915801,0.708200631555,0.708391391467,0.653636141162,0.654115413214,0.723996639693,0.723809540331,0.631611452381,0.630903441256,0.685130482947,0.685291524977,0.703559450734,0.703561468304,0.733696406998,0.733314266402,0.736576510122,0.631012511655,0.733062328167,0.733066616743,0.73606309121,0.736587679292,0.689323875671,0.658662852845,0.696292084472,0.59972857928,0.707682496289,0.653770458005,0.723381480909,0.630980324017,0.684490664341,0.703698054464,0.733062326891,0.736064553591,0.736063093113,0.736591534526,0.736587674361,0.68934157502,0.689364309551,0.658632378241,0.658670094263,0.696275231369,0.696269247694,0.599721223248,0.5997300296,0.707721948821,0.707682591898,0.65371441081,0.653771904962,0.723388606972,0.723381417663,0.631019717931,0.630982867771,0.684502221906,0.684490667834,0.703709258897,0.703730710846,0.733051894319,0.733054676826};
        
        // With these bounds only case 64 runs; the tables give it Lx=6144 and Ly=1120.
        for (int ca=64;ca<65;++ca)
        {   
            int Lx = Lxs[ca];
            int Ly = Lys[ca];
            double dx = dxs[ca];
            double dy = dys[ca];
            boolean orientation = false;
            // A power of two has a single bit set, so L&(L-1) is zero. For example 2048&2047 is 0,
            // but 6144&6143 is 4096, so case 64 skips the orientation block, the only part that
            // calls MyFFT.
            if ((Lx&(Lx-1))==0&&(Ly&(Ly-1))==0)
                orientation = true;
            // smooth adds the low-pass pass to the orientation map. positions gates everything
            // after that map; since it is true here, the continue at its test is never taken.
            boolean smooth = true;
            boolean positions = true;
            
            double l0 = 7.26218;	
            // ux and uy are the size of one pixel in output units. They scale the coordinates
            // written to .xy and set kxmax = 0.5/ux below.
            double ux = dx*2.46/l0;
            double uy = dy*2.46/l0;
            
            // Distance limit in pixels for linking minima. It is divided by sqrt(3) before the
            // atom pass, which gives about 8.08.
            double threshold = 14.;
            
            // The body runs once with s=0, and s is not read inside it.
            for (int s=0;s<=0;s+=100)
            {
                /*
                 *	File names
                 */
                String source = files[ca]+".dat";
                // Every output shares the input's base name. -a.png is written twice, first as the
                // plain density image and later with centres and markings added.
                String target3 = files[ca]+"-c.png";
                String target = files[ca]+"-a.png";
                
                String target2 = files[ca]+".xy";
                File f = new File(source);
                // A missing input skips this case before any output file is opened.
                if (!f.exists())
                {
                    System.out.println("File "+source+" not found!");
                    continue;
                }

                /*
                 *	Reading input
                 */
                System.out.println(ca+": Reading data...");
                
                // The file must hold at least Lx*Ly lines, in row-major order with i varying
                // fastest. On a shorter file readLine returns null and Double.parseDouble throws;
                // extra lines are ignored.
                BufferedReader reader = new BufferedReader(new FileReader(source));
                double[][] data = new double[Ly][Lx];
                // min and max start far beyond any data value, so the first datum replaces both.
                // They become the global range for every later map call.
                double min = 1e100;
                double max = -1e100;
                
                for (int j=0;j<Ly;++j)
                {
                    for (int i=0;i<Lx;++i)
                    {
                        String temp = reader.readLine();
                        double d = Double.parseDouble(temp);
                        data[j][i] = d;
                        if (d>max)
                            max=d;
                        if (d<min)
                            min=d;
                    }
                }
                
                System.out.println(ca+": Completed!");
                reader.close();
                
                /*
                 *	Orientation
                 */
                BufferedImage image2;
                // Builds an image whose hue shows the phase and whose brightness shows the
                // magnitude of the filtered field. n is laid out as Lx*j+i, the order that the
                // MyFFT calls receive together with Lx and Ly.
                if (orientation)
                {
                    System.out.println(ca+": Drawing orientation...");
                    image2 = new BufferedImage(Lx,Ly,BufferedImage.TYPE_INT_RGB);
                    
                    /*
                     *	Preparing
                     */
                    Z[] n = new Z[Lx*Ly];
                    
                    System.out.println("Setting up n and m...");
                    for (int j=0;j<Ly;++j)
                    {
                        if (j%100==0)
                            System.out.println(j/(double)Ly+" %");
                        for (int i=0;i<Lx;++i)
                        {
                            // Each pixel starts as its normalised value in [0,1], so the filtered
                            // field does not depend on the data's offset or scale.
                            n[Lx*j+i] = new Z(map(data[j][i],min,max));
                        }
                    }
                    System.out.println("Done!");
                    
                    /*
                     *	Getting Fourier coefficients
                     */
                    System.out.println("Starting first FFT...");
                    MyFFT.FFT2D(n,Lx,Ly);
                    System.out.println("Done!");
                    
                    /*
                     *	Convoluting
                     */
                    double k0 = 1.0/(2.46/Math.sqrt(3.0));
                    // First filter: a Gaussian ring around |k|=k0, with div = 1/(sigma*k0^2). Each
                    // coefficient is multiplied in place by a Z.polar value built from this ring
                    // weight and the angle 6*phi.
                    double sigma = 0.125;
                    double div = 1.0/(sigma*k0*k0);
                    
                    // kxmax and kymax equal 0.5 divided by the pixel size, the largest frequency
                    // that the index mapping below reaches.
                    double kxmax = 0.5/ux;
                    double kymax = 0.5/uy;
                    
                    System.out.println("Convoluting...");
                    for (int j=0;j<Ly;++j)
                    {
                        double ky;
                        // Indices follow the usual FFT layout, with non-negative frequencies in
                        // the first half and negative ones in the second. For Ly=1024, j=1 gives
                        // kymax/512, j=512 gives -kymax and j=1023 gives -kymax/512. Ly/2 is
                        // integer division, which is exact for the even sizes in the tables.
                        if (j<Ly/2)
                            ky = kymax*j/(Ly/2);
                        else
                            ky = kymax*(j-Ly)/(Ly/2);
                        
                        double ky2 = ky*ky;
                        for (int i=0;i<Lx;++i)
                        {
                            double kx;
                            if (i<Lx/2)
                                kx = kxmax*i/(Lx/2);
                            else
                                kx = kxmax*(i-Lx)/(Lx/2);
                            
                            // phi is the direction of (kx,ky) and k the radial distance from the
                            // ring. The weight exp(-k*k*div) is therefore 1 on the ring and
                            // exp(-1/sigma) = exp(-8) one k0 away from it.
                            double phi = Math.atan2(ky,kx);
                            double k = Math.sqrt(kx*kx+ky2)-k0;
                            
                            n[Lx*j+i].set_prod(Z.polar(Math.exp(-k*k*div),6.0*phi),n[Lx*j+i]);
                        }
                    }
                    System.out.println("Done!");
                    
                    /*
                     *	Inverting back
                     */
                    System.out.println("Starting second FFT...");
                    MyFFT.IFFT2D(n,Lx,Ly);
                    System.out.println("Done!");
                    
                    System.out.println("Multiplying the the convoluted with square of the original...");
                    for (int j=0;j<Ly;++j)
                    {
                        for (int i=0;i<Lx;++i)
                        {
                            // Multiplying by the square of the original normalised datum dims the
                            // filtered values wherever the data is low.
                            double norm = map(data[j][i],min,max);
                            n[Lx*j+i].multiply(norm*norm);
                        }
                    }
                    
                    if (smooth)
                    {
                        /*
                         *	Smoothing
                         */
                        System.out.println("Done!");
                        System.out.println("Starting third FFT...");
                        MyFFT.FFT2D(n,Lx,Ly);
                        System.out.println("Done!");
                        
                        // Second filter: a plain Gaussian low-pass exp(-k^2*div) centred on zero
                        // frequency, with div = 1/(2*k0^2) from the reassigned k0 and sigma. It
                        // has no angular factor and reuses kxmax and kymax, so at |k|=k0 the
                        // weight is exp(-0.5).
                        k0 = 0.11614401858304298;
                        sigma = 2.0;
                        div = 1.0/(sigma*k0*k0);
                        
                        System.out.println("Frequency-filtering...");
                        for (int j=0;j<Ly;++j)
                        {
                            double ky;
                            if (j<Ly/2)
                                ky = kymax*j/(Ly/2);
                            else
                                ky = kymax*(j-Ly)/(Ly/2);
                            
                            double ky2 = ky*ky;
                            for (int i=0;i<Lx;++i)
                            {
                                double kx;
                                if (i<Lx/2)
                                    kx = kxmax*i/(Lx/2);
                                else
                                    kx = kxmax*(i-Lx)/(Lx/2);
                                
                                double k = Math.sqrt(kx*kx+ky2);
                                n[Lx*j+i].set_prod(new Z(Math.exp(-k*k*div)),n[Lx*j+i]);
                            }
                        }
                        System.out.println("Done!");
                        
                    /*
                     *	Inverting back
                     */
                        System.out.println("Starting fourth FFT...");
                        MyFFT.IFFT2D(n,Lx,Ly);
                        System.out.println("Done!");
                    }
                    /*
                     *	Drawing
                     */
                    System.out.println("Determining maximum...");
                    // max2 is the largest magnitude after filtering; dividing by it puts the
                    // brightness in [0,1].
                    double max2 = -1e100;
                    
                    for (int j=0;j<Ly;++j)
                    {
                        for (int i=0;i<Lx;++i)
                        {
                            if (n[Lx*j+i].abs()>max2)
                                max2=n[Lx*j+i].abs();
                        }
                    }
                    System.out.println("Done!");
                    
                    System.out.println("Writing output...");
                    for (int j=0;j<Ly;++j)
                    {
                        for (int i=0;i<Lx;++i)
                        {
                            // map from [-pi,pi] to [0,1] turns the phase into a hue. HSBtoRGB uses
                            // only the fractional part of the hue, so -pi and pi give the same
                            // colour.
                            float H = (float)map(n[Lx*j+i].arg(),-Math.PI,Math.PI);
                            float S = 1f;
                            float B = (float)map(n[Lx*j+i].abs(),0,max2);
                            
                            // Row j is drawn at Ly-j-1, so data row 0 is the bottom of the
                            // picture; every image write in main uses this flip.
                            image2.setRGB(i,Ly-j-1,Color.HSBtoRGB(H,S,B));
                        }
                    }
                    
                    ImageIO.write(image2,"png",new File(target3));
                    System.out.println("Done!");
                }
                
                if (!positions)
                    continue;
                
                /*
                 *  Image
                 */
                BufferedImage image = new BufferedImage(Lx,Ly,BufferedImage.TYPE_INT_RGB);
                
                /*
                 *	Draw density
                 */
                System.out.println(ca+": Drawing density...");
                for (int j=0;j<Ly;++j)
                {
                    for (int i=0;i<Lx;++i)
                    {
                        // Saturation 0 gives a grey whose brightness is the normalised datum. Such
                        // pixels have equal red and blue, which the final marking step relies on.
                        image.setRGB(i,Ly-j-1,Color.HSBtoRGB(1f,0f,(float)map(data[j][i],min,max)));
                    }
                }
                // Saves the plain density image now; the same file is overwritten at the end with
                // the triangle centres and markings.
                ImageIO.write(image,"png",new File(target));
                System.out.println(ca+": Completed!");
                
                /*
                 *	Find minima
                 */
                System.out.println(ca+": Finding minima...");
                ArrayList<Minimum> minima = new ArrayList<Minimum>();
                // minima_grid mirrors the list by pixel, so replicas can find touching minima; a
                // null cell means no minimum there.
                Minimum[][] minima_grid = new Minimum[Ly][Lx];
                for (int j=0;j<Ly;++j)
                {
                    for (int i=0;i<Lx;++i)
                    {
                        // A pixel is a minimum when no cell of its wrapped 3x3 block is strictly
                        // lower, so every pixel of a flat patch at the lowest value qualifies; the
                        // replica step merges such groups. Comparing a pixel with itself never
                        // fails the test.
                        boolean minimum = true;
                        for (int v=-1;v<2;++v)
                        {
                            int y = (j+v+Ly)%Ly;
                            for (int u=-1;u<2;++u)
                            {
                                int x = (i+u+Lx)%Lx;
                                
                                if (data[y][x]<data[j][i])
                                {
                                    minimum=false;
                                    break;
                                }
                            }
                            if (!minimum)
                                break;
                        }
                        
                        if (minimum)
                        {
                            Minimum fresh = new Minimum(i,j,Lx,Ly);
                            minima.add(fresh);
                            minima_grid[j][i]=fresh;
                        }
                    }
                }
                System.out.println(ca+": Completed!");
                
                /*
                 *	Remove replicas
                 */
                System.out.println(ca+": Eliminating replicas...");
                // Grows each listed minimum into its cluster and replaces clusters of more than
                // one member with a single survivor near their mean. The list is changed while
                // this loop walks it.
                for (int n=0;n<minima.size();++n)
                {
                    Minimum nth = minima.get(n);
                    // rint turns the stored position back into the grid indices of this pixel
                    // minimum.
                    int i = (int)Math.rint(nth.x());
                    int j = (int)Math.rint(nth.y());
                    
                    ArrayList<Minimum> replicas = new ArrayList<Minimum>();
                    
                    Visualizer.replicas(i,j,Lx,Ly,replicas,minima_grid);
                    
                    /**
                     *	If any replicas are found
                     */
                    if (replicas.size()>1)
                    {
                        // The mean is taken in unwrapped coordinates: a member more than half the
                        // grid away from nth on an axis is shifted by one period. With Lx=6144,
                        // nth at x=1 and a member at 6143, the difference 6142 exceeds 3072, so
                        // the member counts as -1 and the pair's mean is 0.
                        double xc = 0;
                        double yc = 0;
                        
                        for (int m=0;m<replicas.size();++m)
                        {
                            Minimum mth = replicas.get(m);
                            
                            double x = mth.x();
                            double y = mth.y();
                            if (x-nth.x()>0.5*Lx)
                                x-=Lx;
                            else
                            if (x-nth.x()<-0.5*Lx)
                                x+=Lx;
                            
                            if (y-nth.y()>0.5*Ly)
                                y-=Ly;
                            else
                            if (y-nth.y()<-0.5*Ly)
                                y+=Ly;
                            
                            xc+=x;
                            yc+=y;
                        }
                        
                        xc/=replicas.size();
                        yc/=replicas.size();
                        // Adding Lx before the modulo brings a negative rounded mean such as -1
                        // back to 6143.
                        i = ((int)Math.rint(xc)+Lx)%Lx;
                        j = ((int)Math.rint(yc)+Ly)%Ly;
                        
                        // A cluster member already on the rounded mean pixel is kept. Otherwise a
                        // new Minimum at the unrounded mean is inserted at index n and placed in
                        // the grid.
                        Minimum survivor = minima_grid[j][i];
                        if (survivor==null)
                        {
                            survivor = new Minimum(xc,yc,Lx,Ly);
                            minima.add(n,survivor);
                            minima_grid[j][i]=survivor;
                        }
                        
                        // Every other member leaves both the list and the grid; its grid cell is
                        // found by truncating its stored position.
                        for (int m=0;m<replicas.size();++m)
                        {
                            if (replicas.get(m)!=survivor)
                            {
                                minima.remove(replicas.get(m));
                                minima_grid[(int)replicas.get(m).y()][(int)replicas.get(m).x()]=null;
                            }
                        }
                    }
                }
                System.out.println(ca+": Completed!");
                System.out.println(ca+": Interpolating minima positions...");
                
                ArrayList<ArrayList<ArrayList<Minimum>>> zones = new ArrayList<ArrayList<ArrayList<Minimum>>>();
                
                // Z1 is the zone width in pixels, giving 384 by 70 zones for 6144 by 1120. Because
                // threshold 14 is below 16, two points less than 14 apart on each axis lie in the
                // same zone or in adjacent ones.
                int Z1 = 16;
                
                int zx = Lx/Z1;
                int zy = Ly/Z1;
                
                for (int j=0;j<zy;++j)
                {
                    zones.add(new ArrayList<ArrayList<Minimum>>());
                    for (int i=0;i<zx;++i)
                    {
                        zones.get(j).add(new ArrayList<Minimum>());
                    }
                }
                
                /*
                 *	Refine minima positions with a parabola through three points per axis
                 */
                for (int n=0;n<minima.size();++n)
                {
                    // Truncation gives the pixel holding this minimum. A parabola is fitted
                    // through that pixel and its two wrapped neighbours, first along x and then
                    // along y.
                    int i = (int)minima.get(n).x();
                    int j = (int)minima.get(n).y();
                    
                    double x0 = i-1;
                    double x1 = i;
                    double x2 = i+1;
                    double x02 = x0*x0;
                    double x12 = x1*x1;
                    double x22 = x2*x2;
                    
                    double p0 = data[j][(i-1+Lx)%Lx];
                    double p1 = data[j][i];
                    double p2 = data[j][(i+1)%Lx];
                    
                    // A and B are the quadratic and linear coefficients of the parabola through
                    // (x0,p0), (x1,p1), (x2,p2), both scaled by the same determinant, which
                    // cancels in the vertex -B/(2A). For i=10 with p0=3, p1=1 and p2=2: A=-3,
                    // B=61, and the vertex is at 61/6 = 10.1667.
                    double A = x2*(p1-p0)+x1*(p0-p2)+x0*(p2-p1);
                    double B = x22*(p0-p1)+x12*(p2-p0)+x02*(p1-p2);
                    
                    // Adding Lx before % wraps a vertex left of column 0 to the far edge, so -0.2
                    // becomes 6143.8. When A is nearly zero the three values lie on a line, and
                    // the pixel column is kept instead.
                    double x = (-B/(2*A)+Lx)%Lx;
                    if (Math.abs(A)<1.e-14)
                        x=i;
                    
                    x0 = j-1;
                    x1 = j;
                    x2 = j+1;
                    x02 = x0*x0;
                    x12 = x1*x1;
                    x22 = x2*x2;
                    
                    p0 = data[(j-1+Ly)%Ly][i];
                    p1 = data[j][i];
                    p2 = data[(j+1)%Ly][i];
                    
                    A = x2*(p1-p0)+x1*(p0-p2)+x0*(p2-p1);
                    B = x22*(p0-p1)+x12*(p2-p0)+x02*(p1-p2);
                    
                    double y = (-B/(2*A)+Ly)%Ly;
                    if (Math.abs(A)<1.e-14)
                        y=j;
                    
                    // The minimum is moved to its refined position and filed in the zone that
                    // holds it. (int)y applies before /Z1, so y=33.9 goes to zone row 2.
                    minima.get(n).update(x,y);
                    zones.get((int)y/Z1).get((int)x/Z1).add(minima.get(n));
                }
                System.out.println(ca+": Completed!");
                
                /*
                 *	Find 1st nearest neighbors
                 */
                System.out.println(ca+": Finding closest neighbors...");
                // Links each minimum to every other minimum in its wrapped 3x3 block of zones that
                // lies closer than threshold.
                for (int n=0;n<minima.size();++n)
                {
                    if (n%1000==0)
                    System.out.println(ca+": Finding closest neighbors..., n: "+n);
                    
                    Minimum nth = minima.get(n);
                    
                    for (int v=-1;v<2;++v)
                    {
                        int j = ((int)nth.y()/Z1+v+zy)%zy;
                        for (int u=-1;u<2;++u)
                        {
                            int i = ((int)nth.x()/Z1+u+zx)%zx;
                            
                            ArrayList<Minimum> zone = zones.get(j).get(i);
                            
                            for (int m=0;m<zone.size();++m)
                            {
                                Minimum mth = zone.get(m);
                                
                                if (nth==mth)
                                    continue;
                                
                                if (nth.distance(mth)>=threshold)
                                    continue;
                                
                                // Each pair is met from both ends, so is_neighbor prevents a
                                // second link. Adding the link to both minima keeps adjacency
                                // symmetric.
                                if (nth.is_neighbor(mth))
                                    continue;
                                
                                nth.add(mth);
                                mth.add(nth);
                            }
                        }
                    }
                }
                System.out.println(ca+": Completed!");
                
                ArrayList<Minimum> atoms = new ArrayList<Minimum>();
                
                // The zones are emptied and reused to bucket the atom points created below.
                for (int j=0;j<zy;++j)
                {
                    for (int i=0;i<zx;++i)
                    {
                        zones.get(j).set(i,new ArrayList<Minimum>());
                    }
                }
                
                /*
                 *	Make triangles
                 */
                System.out.println(ca+": Finding triangles and atom positions, writing output...");
                File file = new File(target2);
                // Replaces any earlier .xy file; each atom adds one "x y" line in output units.
                Writer output = new BufferedWriter(new FileWriter(file,false));
                String out = "";
                
                for (int n=0;n<minima.size();++n)
                {
                    if (n%1000==0)
                        System.out.println(ca+": Finding triangles and atom positions, writing output... n: "+n);
                    Minimum nth = minima.get(n);
                    if (nth.done())
                        continue;
                    
                    for (int m=0;m<nth.neighbors();++m)
                    {
                        Minimum mth = nth.neighbor(m);
                        if (mth.done())
                            continue;
                        
                        // For each linked pair, common supplies the third minimum of a triangle.
                        // The pair is skipped when there is none or when any of the three reports
                        // done, and nth.done() is tested again on every pass over its neighbours.
                        Minimum common = nth.common(mth);
                        if (common==null||common.done()||nth.done())
                            continue;
                        
                        // main does not keep the Triangle object.
                        new Triangle(nth,mth,common);
                        
                        /*
                         *	Draw triangles
                         */
                        double x1 = nth.x();
                        // Corners are unwrapped relative to nth before averaging, as in the
                        // replica merge. With Lx=6144, x1=1, x2=6143 and x3=0, x2 becomes -1, the
                        // mean is 0, and the modulo leaves 0.
                        double x2 = mth.x();
                        if (x2-x1<-0.5*Lx)
                            x2+=Lx;
                        else
                        if (x2-x1>0.5*Lx)
                            x2-=Lx;
                        double x3 = common.x();
                        if (x3-x1<-0.5*Lx)
                            x3+=Lx;
                        else
                        if (x3-x1>0.5*Lx)
                            x3-=Lx;
                        double x = ((x1+x2+x3)/3.+Lx)%Lx;
                        
                        double y1 = nth.y();
                        double y2 = mth.y();
                        if (y2-y1<-0.5*Ly)
                            y2+=Ly;
                        else
                        if (y2-y1>0.5*Ly)
                            y2-=Ly;
                        double y3 = common.y();
                        if (y3-y1<-0.5*Ly)
                            y3+=Ly;
                        else
                        if (y3-y1>0.5*Ly)
                            y3-=Ly;
                        
                        double y = ((y1+y2+y3)/3.+Ly)%Ly;
                        
                        // Marks the centre as a pure red pixel, with rounding, wrap and the
                        // vertical flip. Its red and blue differ, so the final marking step leaves
                        // it alone.
                        image.setRGB(((int)Math.rint(x)+Lx)%Lx,Ly-((int)Math.rint(y)+Ly)%Ly-1,0xff0000);
                        // Multiplying by ux and uy converts pixel coordinates into output units
                        // before writing.
                        out = x*ux+" "+y*uy+"\n";
                        output.write(out);
                        
                        // Each centre becomes an atom point, filed by zone for the second
                        // neighbour search; adding zy and zx keeps the zone indices in range.
                        Minimum atom = new Minimum(x,y,Lx,Ly);
                        
                        atoms.add(atom);
                        zones.get(((int)y/Z1+zy)%zy).get(((int)x/Z1+zx)%zx).add(atom);
                    }
                }
                
                output.close();
                System.out.println(ca+": Completed!");
                
                /*
                 *	Find nearest neighbors of the atoms
                 */
                System.out.println(ca+": Finding closest neighbors...");
                // Atom points are linked within 14/sqrt(3), about 8.08 pixels, using the same zone
                // search as for minima.
                threshold/=Math.sqrt(3.);
                
                for (int n=0;n<atoms.size();++n)
                {
                    if (n%1000==0)
                    System.out.println(ca+": Finding closest neighbors..., n: "+n);
                    Minimum nth = atoms.get(n);
                    
                    for (int v=-1;v<2;++v)
                    {
                        int j = ((int)nth.y()/Z1+v+zy)%zy;
                        for (int u=-1;u<2;++u)
                        {
                            int i = ((int)nth.x()/Z1+u+zx)%zx;
                            
                            ArrayList<Minimum> zone = zones.get(j).get(i);
                            
                            for (int m=0;m<zone.size();++m)
                            {
                                Minimum mth = zone.get(m);
                                
                                if (nth==mth)
                                    continue;
                                
                                if (nth.distance(mth)>=threshold)
                                    continue;
                                
                                if (nth.is_neighbor(mth))
                                    continue;
                                
                                nth.add(mth);
                                mth.add(nth);
                            }
                        }
                    }
                }
                System.out.println(ca+": Completed!");
                
                /*
                 *	Mark under- and over-coordinated atoms
                 */
                System.out.println(ca+": Identifying under- and over-coordinated atoms...");
                // m counts atoms with more than three links and l those with fewer; atoms with
                // exactly three are skipped.
                int m = 0;
                int l = 0;
                for (int n=0;n<atoms.size();++n)
                {
                    Minimum nth = atoms.get(n);
                    
                    if (nth.neighbors()==3)
                        continue;
                    
                    if (nth.neighbors()>3)
                        ++m;
                    else
                        ++l;
                    
                    int i = ((int)Math.rint(nth.x())+Lx)%Lx;
                    int j = ((int)Math.rint(nth.y())+Ly)%Ly;
                    
                    // Paints a disc of radius 25 pixels around each such atom, wrapping at the
                    // image edges; offsets with u*u+v*v>625 lie outside it.
                    for (int v=-25;v<=25;++v)
                    {
                        for (int u=-25;u<=25;++u)
                        {
                            if (u*u+v*v>25*25)
                                continue;
                            
                            int i2 = (u+i+Lx)%Lx;
                            int j2 = (v+j+Ly)%Ly;
                            
                            Color c = new Color(image.getRGB(i2,Ly-j2-1));
                            // Only pixels with equal red and blue, the grey density pixels, are
                            // repainted. Red centres stay, and cyan pixels already painted for a
                            // nearby atom have red 0 and positive blue, so overlapping discs do
                            // not repaint them. Brightness maps the datum against [min,2*max]: for
                            // min=0 and max=10, a datum of 10 gives 0.5.
                            if (c.getRed()==c.getBlue())
                                image.setRGB(i2,Ly-j2-1,Color.HSBtoRGB(0.5f,1f,(float)map(data[j2][i2],min,2*max)));
                        }
                    }
                }
                // Overwrites the density image saved earlier with the version that shows the
                // centres and the cyan markings.
                ImageIO.write(image,"png",new File(target));
                System.out.println(m+" atoms with more and "+l+" atoms with less than three neighbors were found!");
            }
        }
    }
}
