/*
 * Generates molecular-dynamics input scripts for a cluster-melting scan, one for each pair of
 * radius and temperature, writing each to its own file and echoing it to standard output. The
 * script text is a fixed template in which only the temperature, the sphere radius and the dump
 * name change. Everything written as ${...} stays literal text for the script's own variable
 * expansion.
 */
package job;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class Input2 {
	public static void main(String[] args) throws IOException {
		// Radius takes 5, 10, 15, 20 and 25, and is read in simulation box units once placed in
		// the sphere region.
		for (int radius = 5; radius < 30; radius += 5) {
			// Temperature runs from 100 to 2000 in steps of 100, which is 20 values, so 5 x 20 =
			// 100 files in all.
			for (int temperature = 100; temperature < 2100; temperature += 100) {
				// ${temperature} and ${double_temp} are plain Java text, not concatenation. The
				// target program expands them, so velocities are created at twice the set
				// temperature, e.g. 400 for temperature 200.
				String output = "# Au-Cluster melt eam\n" +
				"\n" +
				"variable temperature equal " + temperature + "    #desired temperature\n" +
				"variable random_int  equal 569821 #put a random integer here to make your results unique\n" +
				"variable double_temp equal ${temperature}*2\n" +
				"\n" +
				"\n" +
				"units           metal     #define units; energy - eV, distance - Ang, time - ps\n" +
				"atom_style\tatomic    #no charges, no bonds, simplest case\n" +
				"\n" +
				"\n" +
				"lattice         fcc 4.079                       #define a lattice for Au\n" +
				"region          our_box block -15 15 -15 15 -15 15 #geometry is defined in lattice units (default behavior)\n" +
				"boundary p p p                                  #all directions are periodic\n" +
				"create_box\t1 our_box                       #create simulation box\n" +
				"\n" +
				"region          our_cluster sphere 0 0 0 " + radius + " units box #geometry is defined in simulation box units (see \"units          metal\" command)\n" +
				"create_atoms    1 region                our_cluster #create atoms inside a sphere\n" +
				"\n" +
				"pair_style\team                             #Set up type of potential\n" +
				"pair_coeff\t* * Au_u3.eam                   #Set up potential\n" +
				"\n" +
				"\n" +
				"neighbor        0.3 bin                         #neighbor-list skin distance\n" +
				"neigh_modify    every 20 delay 0 check no\t#how often we update our list\n" +
				"\n" +
				"velocity        all create ${double_temp} ${random_int} mom yes rot yes #this command uses variables, which we defined at the beginning\n" +
				"fix             our_ensemble all nve     #says it is NVE ensemble\n" +
				"\n" +
				"dump our_movie all custom 1000 dump." + (2*radius) + "_${temperature}_K id type x y z\n" +
				"\n" +
				"\n" +
				"#Let's calculate average temperature\n" + 
				"compute myTemp all temp\n" +
				"fix ave_temp all ave/time 50 100 5000  c_myTemp file temp.dat\n" +
				"\n" +
				"timestep        0.0025\t   #integration time step in ps - should effect on energy conservation\n" +
				"thermo_style custom step temp pe ke etotal #choose which parameters you want to see in output\n" +
				"thermo          50                      #print parameters every 50 steps\n" +
				"run             10000                  #run simulations for 2500 steps\n";

				// Names use the diameter 2*radius, as the dump name does. Example: radius 15 at
				// temperature 300 gives in.30_300_melt, and the script dumps to dump.30_300_K once
				// expanded.
				File file = new File("/Users/user/Desktop/inputs/in." + (2*radius) + "_" + temperature + "_melt");
				// Append false overwrites a file from an earlier run.
				Writer writer = new BufferedWriter(new FileWriter(file, false));
				writer.write(output);
				writer.close();
				System.out.println(output);
			}
		}
	}
}
