/*
 * Copies an xyz file line by line into a second file, prefixing each line with "C" and four
 * spaces; the output file is overwritten on each run.
 */
package misc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Dummy {
	public static void main(String[] args) throws IOException {
		String input = "/Users/user/Dropbox/Duuni/poly/xyz_to_sam/63/input.xyz";
		String output = "/Users/user/Dropbox/Duuni/poly/xyz_to_sam/63/data.xyz";
		BufferedReader reader = new BufferedReader(new FileReader(input));
		BufferedWriter writer = new BufferedWriter(new FileWriter(output));
		String line;
		while ((line = reader.readLine()) != null) {
			// readLine drops line terminators, so the "\n" restores one per line.
			writer.write("C    " + line + "\n");
		}
		reader.close();
		writer.close();
	}
}
