/*
 * Prints a batch-submission shell script to standard output rather than to a file: a bash header,
 * a module load line, then one Slurm sbatch command per job name in array order. The names are 85
 * AC entries (groups 0 to 16, five each) and 95 ZZ entries (groups 0 to 18, five each), 180
 * commands in all.
 */
package job;

public class Script {
	public static void main(String[] args) {
		// The shebang has to be the first printed line for the output to run as a bash login-shell
		// script.
		System.out.println("#!/bin/bash -l");
		System.out.println("module load fftw/3.3.4");

		// Each name must match a .sh file in the directory where the printed script runs, since
		// sbatch is given the name plus ".sh".
		String[] names = {"AC-0-1", "AC-0-2", "AC-0-3", "AC-0-4", "AC-0-5", "AC-1-1", "AC-1-2", "AC-1-3", "AC-1-4", "AC-1-5", "AC-2-1", "AC-2-2", "AC-2-3", "AC-2-4", "AC-2-5", "AC-3-1", "AC-3-2", "AC-3-3", "AC-3-4", "AC-3-5", "AC-4-1", "AC-4-2", "AC-4-3", "AC-4-4", "AC-4-5", "AC-5-1", "AC-5-2", "AC-5-3", "AC-5-4", "AC-5-5", "AC-6-1", "AC-6-2", "AC-6-3", "AC-6-4", "AC-6-5", "AC-7-1", "AC-7-2", "AC-7-3", "AC-7-4", "AC-7-5", "AC-8-1", "AC-8-2", "AC-8-3", "AC-8-4", "AC-8-5", "AC-9-1", "AC-9-2", "AC-9-3", "AC-9-4", "AC-9-5", "AC-10-1", "AC-10-2", "AC-10-3", "AC-10-4", "AC-10-5", "AC-11-1", "AC-11-2", "AC-11-3", "AC-11-4", "AC-11-5", "AC-12-1", "AC-12-2", "AC-12-3", "AC-12-4", "AC-12-5", "AC-13-1", "AC-13-2", "AC-13-3", "AC-13-4", "AC-13-5", "AC-14-1", "AC-14-2", "AC-14-3", "AC-14-4", "AC-14-5", "AC-15-1", "AC-15-2", "AC-15-3", "AC-15-4", "AC-15-5", "AC-16-1", "AC-16-2", "AC-16-3", "AC-16-4", "AC-16-5", "ZZ-0-1", "ZZ-0-2", "ZZ-0-3", "ZZ-0-4", "ZZ-0-5", "ZZ-1-1", "ZZ-1-2", "ZZ-1-3", "ZZ-1-4", "ZZ-1-5", "ZZ-2-1", "ZZ-2-2", "ZZ-2-3", "ZZ-2-4", "ZZ-2-5", "ZZ-3-1", "ZZ-3-2", "ZZ-3-3", "ZZ-3-4", "ZZ-3-5", "ZZ-4-1", "ZZ-4-2", "ZZ-4-3", "ZZ-4-4", "ZZ-4-5", "ZZ-5-1", "ZZ-5-2", "ZZ-5-3", "ZZ-5-4", "ZZ-5-5", "ZZ-6-1", "ZZ-6-2", "ZZ-6-3", "ZZ-6-4", "ZZ-6-5", "ZZ-7-1", "ZZ-7-2", "ZZ-7-3", "ZZ-7-4", "ZZ-7-5", "ZZ-8-1", "ZZ-8-2", "ZZ-8-3", "ZZ-8-4", "ZZ-8-5", "ZZ-9-1", "ZZ-9-2", "ZZ-9-3", "ZZ-9-4", "ZZ-9-5", "ZZ-10-1", "ZZ-10-2", "ZZ-10-3", "ZZ-10-4", "ZZ-10-5", "ZZ-11-1", "ZZ-11-2", "ZZ-11-3", "ZZ-11-4", "ZZ-11-5", "ZZ-12-1", "ZZ-12-2", "ZZ-12-3", "ZZ-12-4", "ZZ-12-5", "ZZ-13-1", "ZZ-13-2", "ZZ-13-3", "ZZ-13-4", "ZZ-13-5", "ZZ-14-1", "ZZ-14-2", "ZZ-14-3", "ZZ-14-4", "ZZ-14-5", "ZZ-15-1", "ZZ-15-2", "ZZ-15-3", "ZZ-15-4", "ZZ-15-5", "ZZ-16-1", "ZZ-16-2", "ZZ-16-3", "ZZ-16-4", "ZZ-16-5", "ZZ-17-1", "ZZ-17-2", "ZZ-17-3", "ZZ-17-4", "ZZ-17-5", "ZZ-18-1", "ZZ-18-2", "ZZ-18-3", "ZZ-18-4", "ZZ-18-5"};

		for (int i = 0; i < names.length; i++) {
			// Example: "AC-3-2" prints "sbatch AC-3-2.sh".
			System.out.println("sbatch " + names[i] + ".sh");
		}
	}
}
