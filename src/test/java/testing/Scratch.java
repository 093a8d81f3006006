package testing;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Puts test inputs at the paths the programs read, and removes them again together with the
 * program's outputs and any folder made for them. Also catches what a program prints.
 */
public class Scratch {
	private ArrayList<File> made = new ArrayList<File>();
	private PrintStream out;
	private ByteArrayOutputStream buffer;

	/** Registers a path for removal, making its folders. **/
	public File file(String path) {
		File file = new File(path);
		ArrayList<File> folders = new ArrayList<File>();
		// Walk up to the first existing folder. Inserting at the front makes the outermost missing
		// folder come first.
		for (File f = file.getAbsoluteFile().getParentFile(); f != null && !f.exists(); f = f.getParentFile())
			folders.add(0, f);
		for (int i = 0; i < folders.size(); i++) {
			folders.get(i).mkdir();
			// Only folders created here are registered, so clean() leaves folders that already
			// existed.
			made.add(folders.get(i));
		}
		// The path is registered even if nothing is written yet, so outputs a program writes there
		// are removed too.
		made.add(file);
		return file;
	}

	public Writer writer(String path) throws IOException {
		return new BufferedWriter(new FileWriter(file(path)));
	}

	public File write(String path, String text) throws IOException {
		Writer writer = writer(path);
		writer.write(text);
		writer.close();
		return new File(path);
	}

	/** Starts catching standard output. **/
	public void capture() {
		out = System.out;
		buffer = new ByteArrayOutputStream();
		// Autoflush lets printed() see each println at once, also when another thread prints.
		System.setOut(new PrintStream(buffer, true));
	}

	/** What was printed since capture(). **/
	public String printed() {
		// This is only valid after capture(), since buffer is null before it.
		return buffer.toString();
	}

	/** Restores standard output and removes every registered file and folder, newest first. **/
	public void clean() {
		if (out != null) {
			System.setOut(out);
			out = null;
		}
		// Newest first means files go before the folders made for them.
		for (int i = made.size() - 1; i >= 0; i--)
			remove(made.get(i));
		made.clear();
	}

	private static void remove(File file) {
		// listFiles is null for a plain or missing file, so the recursion only descends into
		// folders. It also removes whatever a program left in a registered folder.
		File[] inside = file.listFiles();
		if (inside != null)
			for (int i = 0; i < inside.length; i++)
				remove(inside[i]);
		file.delete();
	}
}
