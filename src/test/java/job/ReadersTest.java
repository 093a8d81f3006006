/*
 * Reads Extrictor's printed energy table and Converter's text dump of an image. Extrictor must
 * print a balanced brace block that leaves out one of the three .ene files. Converter must write
 * one value per pixel, built from the blue channel.
 */
package job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testing.Scratch;

/** Extrictor's energy list and Converter's image dump. **/
public class ReadersTest {
	private Scratch scratch = new Scratch();

	@AfterEach
	public void clean() {
		scratch.clean();
	}

	@Test
	public void extrictorPrintsLengthAndEnergy() throws Exception {
		String folder = "/Users/user/Desktop/melletra/";
		scratch.write(folder + "AC-a-01-1.ene", "# energies\n0.5 0.6 -0.01\n1 2 3\n");
		scratch.write(folder + "ZZ-d-04-3.ene", "0.25 0.75 -0.02\n");
		scratch.write(folder + "AC-c-05-1.ene", "0.5 0.6 -0.01\n");
		scratch.capture();
		Extrictor.main(new String[0]);
		String out = scratch.printed();
		String[] lines = out.split("\n");
		assertEquals("data = {", lines[0]);
		// Counting opening and closing braces by removal checks that the printed block is
		// balanced.
		assertEquals(out.length() - out.replace("{", "").length(), out.length() - out.replace("}", "").length());
		assertFalse(out.contains("AC-c-05-1"));

		// For the AC file the first two columns are scaled by 8192 and 4096.
		double w = 8192*0.5, h = 4096*0.6;
		String[] a = lines[3].split(" ");
		assertEquals("'AC-a-01-1'", a[0]);
		assertEquals("13.1735511073", a[1]);
		// The length is the height plus the diagonal, doubled, divided by 7.26218 and scaled by
		// 0.246.
		assertEquals(2.0*(h + Math.sqrt(w*w + h*h))/7.26218*0.246, Double.parseDouble(a[2]), 1e-9);
		// The energy is shifted by 0.015138688401097 and multiplied by the area and a constant.
		assertEquals((-0.01 + 0.015138688401097)*w*h*6.5756912718, Double.parseDouble(a[3]), 1e-6);

		w = 16384*3*0.25;
		h = 8192*3*0.75;
		String[] z = out.substring(out.indexOf("'ZZ-d-04-3'")).split("\n")[0].split(" ");
		assertEquals(2.0*(h + Math.sqrt(w*w + h*h))/7.26218*0.246, Double.parseDouble(z[2]), 1e-9);
		// w·h is about 2.3e8 here, so the tolerance is looser than for the AC row.
		assertEquals((-0.02 + 0.015138688401097)*w*h*6.5756912718, Double.parseDouble(z[3]), 1e-3);
	}

	@Test
	public void converterFlipsRowsAndShiftsColumns() throws Exception {
		int w = 512, h = 2;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++)
				image.setRGB(i, j, (7 << 16) + ((i + 100*j)%256));
		ImageIO.write(image, "png", scratch.file("/localwrk/user/work/fse3/dummy-512.png"));
		scratch.file("/localwrk/user/work/fse3/dummy-512.so");
		Converter.main(new String[0]);
		List<String> values = Files.readAllLines(new File("/localwrk/user/work/fse3/dummy-512.so").toPath());
		assertEquals(w*h, values.size());
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++) {
				// row j of the dump is image row h - 1 - j, column i is image column i + 384
				int blue = ((i + 384)%w + 100*(h - 1 - j))%256;
				double v = Double.parseDouble(values.get(j*w + i));
				// Blue scaled to [0, 1] and shifted by −0.5, so blue 0 gives −0.5 and 255 gives
				// 0.5.
				assertEquals(blue/255.0 - 0.5, v, 1e-12);
				assertTrue(v >= -0.5 && v <= 0.5);
			}
	}
}
