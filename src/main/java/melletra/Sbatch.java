/*
 * Builds a list of sbatch commands for a fixed set of names, each with runs 1 to 5, by checking
 * which result files exist in one fixed directory. For each name and run, a missing first-stage
 * file queues the first-stage job. A present first-stage file with a missing pfc3 file queues the
 * second-stage job. Lines go into melletra.sh in append mode, so text from earlier executions
 * stays and running the program again adds the same commands again.
 */
package melletra;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends sbatch lines to melletra.sh for runs whose first output file is absent, then for
 * second-stage runs whose first stage finished.
 */
public class Sbatch {

	public static void main(String[] args) throws IOException {
		
		String[] names = new String[] {
				
				"AC-a-01",
				"AC-a-02",
				"AC-a-03",
				"AC-b-01",
				"AC-b-02",
				"AC-b-03",
				"AC-b-04",
				"AC-b-05",
				"AC-b-06",
				"AC-b-07",
				"AC-b-08",
				"AC-b-09",
				"AC-b-10",
				"AC-b-11",
				"AC-b-12",
				"AC-b-13",
				"AC-b-14",
				"AC-b-15",
				"AC-b-16",
				"AC-b-17",
				"AC-b-18",
				"AC-b-19",
				"AC-b-20",
				"AC-b-21",
				"AC-b-22",
				"AC-b-23",
				"AC-b-24",
				"AC-b-25",
				"AC-b-26",
				"AC-c-01",
				"AC-c-02",
				"AC-c-03",
				"AC-c-04",
				"AC-c-05",
				"AC-c-06",
				"AC-c-07",
				"AC-c-08",
				"AC-d-01",
				"AC-d-02",
				"AC-d-03",
				"AC-d-04",
				"ZZ-a-01",
				"ZZ-a-02",
				"ZZ-a-03",
				"ZZ-a-04",
				"ZZ-a-05",
				"ZZ-a-06",
				"ZZ-a-07",
				"ZZ-b-01",
				"ZZ-b-02",
				"ZZ-b-03",
				"ZZ-b-04",
				"ZZ-b-05",
				"ZZ-b-06",
				"ZZ-b-07",
				"ZZ-b-08",
				"ZZ-b-09",
				"ZZ-b-10",
				"ZZ-b-11",
				"ZZ-b-12",
				"ZZ-b-13",
				"ZZ-b-14",
				"ZZ-b-15",
				"ZZ-b-16",
				"ZZ-b-17",
				"ZZ-b-18",
				"ZZ-b-19",
				"ZZ-b-20",
				"ZZ-b-21",
				"ZZ-b-22",
				"ZZ-b-23",
				"ZZ-b-24",
				"ZZ-b-25",
				"ZZ-b-26",
				"ZZ-b-27",
				"ZZ-b-28",
				"ZZ-b-29",
				"ZZ-c-01",
				"ZZ-c-02",
				"ZZ-c-03",
				"ZZ-c-04",
				"ZZ-c-05",
				"ZZ-c-06",
				"ZZ-c-07",
				"ZZ-c-08",
				"ZZ-d-01",
				"ZZ-d-02",
				"ZZ-d-03",
				"ZZ-d-04",
				
		};
		
		String path = "/Users/alex/Desktop/taito/melletra/";
		
		File file = new File(path+"melletra.sh");
		
		// m covers runs 1 to 5 for each name.
		for (int i = 0; i < names.length; i++)
		for (int m = 1; m <= 5; m++) {
			
			// The first-stage output is named from the name and run with a "-0.dat" suffix; for
			// example, "AC-a-01" with m = 2 gives AC-a-01-2-0.dat.
			File pfc1 = new File(path+names[i]+"-"+m+"-0.dat");
			
			if (!pfc1.exists()) {
				
				// The script is reopened with append set to true and closed after the single
				// write, so each line reaches the file before the next check.
				Writer writer = new BufferedWriter(new FileWriter(file, true));
				
				writer.write("sbatch "+names[i]+"-"+m+".sh\n");
				
				writer.close();
				
			}
			
			// For example, "AC-a-01" with m = 2 gives pfc3-AC-a-01-2-0.dat.
			File pfc3 = new File(path+"pfc3-"+names[i]+"-"+m+"-0.dat");
			
			// Requiring pfc1 to exist means a run with neither file gets only its first-stage line
			// on this pass, and its second-stage line is queued on a later pass.
			if (!pfc3.exists() && pfc1.exists()) {
				
				Writer writer = new BufferedWriter(new FileWriter(file, true));
				
				writer.write("sbatch pfc3-"+names[i]+"-"+m+".sh\n");
				
				writer.close();
				
			}
			
		}
		
	}
	
}
