/*
 * Prints a table of strain pairs and energies. For each of 11 by 11 strain factors it opens one
 * energy file, keeps its 101st line, and prints both strains and the sixth tab-separated field.
 */
package strain;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Strain {
	
	public static void main(String[] args) throws IOException {
		
		String[] es = new String[]{"0.9995","0.9996","0.9997","0.9998","0.9999","1.0000","1.0001","1.0002","1.0003","1.0004","1.0005"};
		// Each es2 entry equals the es entry at the same index minus one.
		String[] es2 = new String[]{"-0.0005","-0.0004","-0.0003","-0.0002","-0.0001","0.0000","0.0001","0.0002","0.0003","0.0004","0.0005"};
		
		for (int i = 0; i <= 10; i++) {
			
			for (int j = 0; j <= 10; j++) {
				
				BufferedReader reader = new BufferedReader(new FileReader("/Users/alex/Desktop/strained/strained-xpfc-6.0-0.3-0.4-"+es[i]+"-"+es[j]+".ene"));
				
				String temp = "";
				
				// After 101 reads, temp holds the 101st line.
				for (int r = 0; r < 101; r++)
					temp = reader.readLine();
				
				String[] elements = temp.split("\t");
				
				System.out.println(es2[i] + " " +es2[j] + " " + elements[5]);
				
				reader.close();
				
			}
			
		}
		
		System.out.println();
		
	}
	
}
