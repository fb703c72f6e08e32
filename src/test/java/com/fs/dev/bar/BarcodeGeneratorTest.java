/*
 * Tests a barcode generator through its command-line entry point, file and stream output,
 * in-memory drawing and type selection. Each output is written into a JUnit temporary folder or a
 * byte stream, then read back with ImageIO and checked by assertBarcode for both near-black and
 * near-white pixels. The command-line test swaps System.in and System.out and restores them in a
 * finally block, so later tests see the real streams.
 */
package com.fs.dev.bar;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import net.sourceforge.barbecue.Barcode;
import net.sourceforge.barbecue.BarcodeException;
import net.sourceforge.barbecue.linear.codabar.CodabarBarcode;
import net.sourceforge.barbecue.linear.code128.Code128Barcode;
import net.sourceforge.barbecue.linear.code39.Code39Barcode;
import net.sourceforge.barbecue.linear.ean.UCCEAN128Barcode;
import net.sourceforge.barbecue.twod.pdf417.PDF417Barcode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BarcodeGeneratorTest
{
	/**
	 * Each test gets a fresh empty directory, so the file counts asserted later cover only the
	 * files that test wrote.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// A barcode holds both dark bars and light spaces.
	private static void assertBarcode(BufferedImage image)
	{
		boolean dark = false, light = false;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
			{
				int rgb = image.getRGB(x, y);
				// Grey is the mean of the red, green and blue channels: black 0x000000 gives 0
				// (dark), white 0xFFFFFF gives 255 (light), and a mid grey of 128 counts as
				// neither.
				int grey = ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3;
				dark |= grey < 64;
				light |= grey > 192;
			}
		// A blank image or a solid fill of any colour fails here.
		assertTrue(dark && light);
	}

	private String path(String name)
	{
		return new File(tmp.getRoot(), name).getPath();
	}

	private BufferedImage read(String name) throws Exception
	{
		// A file that is missing or not a decodable image makes this line or the next one fail.
		BufferedImage image = ImageIO.read(new File(path(name)));
		assertBarcode(image);
		return image;
	}

	@Test
	public void commandLine() throws Exception
	{
		// The -f name has no extension, and the test then reads hello.jpg, so the generator is
		// expected to append ".jpg".
		BarcodeGenerator.main(new String[] { "-msg", "HELLO123", "-t", "128", "-f", path("hello") });
		// -t is used: the file is as wide as the Code 128 barcode, not the default Code 39 one.
		assertEquals(new BarcodeGenerator("128").draw("HELLO123").getWidth(), read("hello.jpg").getWidth());
		// The real streams are kept so the finally block can put them back even when an assertion
		// fails.
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try
		{
			// Without -msg the typed data is used, and names the file.
			System.setIn(new ByteArrayInputStream((path("typed") + "\n").getBytes()));
			BarcodeGenerator.main(new String[] { "-t", "128" });
			read("typed.jpg");
			// Output is captured only for the empty-input run, so the USAGE check sees only what
			// that run printed.
			System.setOut(new PrintStream(printed));
			System.setIn(new ByteArrayInputStream("\n".getBytes()));
			BarcodeGenerator.main(new String[] { "-f", path("empty") });
		} finally
		{
			System.setIn(stdin);
			System.setOut(stdout);
		}
		assertTrue(printed.toString().contains("USAGE"));
		assertEquals(2, tmp.getRoot().list().length);
	}

	@Test
	public void fileOutput() throws Exception
	{
		BarcodeGenerator gen = new BarcodeGenerator(BarcodeGenerator.TYPE_128);
		assertTrue(gen.create("A1", path("label.png")));
		assertTrue(gen.create("A1", path("label.JPG")));
		assertTrue(gen.create("A1", path("plain")));
		// With a null file name, the data itself names the file, as with typed input.
		assertTrue(gen.create(path("named"), (String) null));
		gen.setEncoder(path("encoder"));
		assertTrue(gen.create());
		// Blank data returns false and writes no file, which the count of 5 confirms.
		assertFalse(gen.create(" ", path("blank")));
		for (String name : new String[] { "label.png.jpg", "label.JPG", "plain.jpg", "named.jpg", "encoder.jpg" })
			read(name);
		assertEquals(5, tmp.getRoot().list().length);
		// No handle is left open on a written file (Linux lists them in /proc/self/fd).
		File[] fds = new File("/proc/self/fd").listFiles();
		// listFiles returns null where /proc does not exist, so the loop is skipped there.
		for (int i = 0; fds != null && i < fds.length; i++)
			assertFalse(fds[i].getCanonicalPath().startsWith(tmp.getRoot().getCanonicalPath()));
	}

	@Test
	public void streamOutput() throws Exception
	{
		BarcodeGenerator gen = new BarcodeGenerator();
		gen.setEncoder("ABC123");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(gen.create(out));
		byte[] bytes = out.toByteArray();
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertEquals((byte) 0xFF, bytes[0]);
		assertEquals((byte) 0xD8, bytes[1]);
		assertBarcode(ImageIO.read(new ByteArrayInputStream(bytes)));
		assertFalse(gen.create(null, out));
		assertFalse(gen.create("ABC123", (OutputStream) null));
		assertEquals(bytes.length, out.size());
	}

	@Test
	public void drawImage() throws Exception
	{
		BarcodeGenerator gen = new BarcodeGenerator();
		BufferedImage image = gen.draw("ABC123");
		Barcode barcode = gen.createBarcode("ABC123");
		// The drawn image matches the barcode's own size, so draw adds no margin or scaling.
		assertEquals(barcode.getWidth(), image.getWidth());
		assertEquals(barcode.getHeight(), image.getHeight());
		assertBarcode(image);
		assertNull(gen.draw(" "));
	}

	@Test
	public void drawOntoGraphics() throws Exception
	{
		BarcodeGenerator gen = new BarcodeGenerator();
		BufferedImage canvas = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		gen.setEncoder("ABC123");
		// A TYPE_INT_RGB canvas starts all black, so passing assertBarcode proves that light
		// pixels were drawn onto it.
		assertNotNull(gen.draw(canvas.createGraphics()));
		assertBarcode(canvas);
		// A null Graphics returns null instead of drawing.
		assertNull(gen.draw(null, "ABC123"));
	}

	@Test
	public void types() throws Exception
	{
		// type, data it accepts, barbecue class, Code 128 character set where it is fixed
		Object[][] cases = { { BarcodeGenerator.TYPE_2OF7, "A1234B", CodabarBarcode.class, null },
				{ BarcodeGenerator.TYPE_3OF9, "ABC123", Code39Barcode.class, null },
				{ BarcodeGenerator.TYPE_128, "Hello1", Code128Barcode.class, null },
				{ BarcodeGenerator.TYPE_128A, "ABC123", Code128Barcode.class, Code128Barcode.A },
				{ BarcodeGenerator.TYPE_128B, "abc123", Code128Barcode.class, Code128Barcode.B },
				{ BarcodeGenerator.TYPE_128C, "123456", Code128Barcode.class, Code128Barcode.C },
				{ BarcodeGenerator.TYPE_39, "ABC123", Code39Barcode.class, null },
				{ BarcodeGenerator.TYPE_EAN128, "0112345678901231", UCCEAN128Barcode.class, null },
				{ BarcodeGenerator.TYPE_NW7, "A1234B", CodabarBarcode.class, null },
				{ BarcodeGenerator.TYPE_PDF417, "hello", PDF417Barcode.class, null },
				{ BarcodeGenerator.TYPE_SSCC18, "00123456789012345675", UCCEAN128Barcode.class, null },
				{ BarcodeGenerator.TYPE_USD3, "ABC", Code39Barcode.class, null },
				{ BarcodeGenerator.TYPE_USD4, "A1234B", CodabarBarcode.class, null },
				{ BarcodeGenerator.TYPE_USPS, "123456789", UCCEAN128Barcode.class, null } };
		for (Object[] c : cases)
		{
			Barcode barcode = new BarcodeGenerator((String) c[0]).createBarcode((String) c[1]);
			assertEquals((String) c[0], c[2], barcode.getClass());
			// Only the fixed Code 128 variants carry a character set to compare.
			if (c[3] != null)
				assertEquals((String) c[0], c[3], ((Code128Barcode) barcode).getCharacterSet());
		}
		// Type names are case-sensitive: an unknown one falls back to Code 128.
		BarcodeGenerator gen = new BarcodeGenerator();
		gen.setBartype("128a");
		assertEquals(Code128Barcode.class, gen.createBarcode("Hello1").getClass());
		// The barbecue exception for data the Codabar type rejects is expected to propagate out of
		// createBarcode.
		assertThrows(BarcodeException.class, () -> new BarcodeGenerator(BarcodeGenerator.TYPE_2OF7).createBarcode("ABC"));
	}
}
