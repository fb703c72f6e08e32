/*
 * Builds barcodes with the Barbecue library from a content string and a type key, then either
 * writes them as JPEG to a file or stream or renders them into a BufferedImage. The overloads
 * without a content argument use the value stored by setEncoder, and every output path goes
 * through createBarcode, which picks a factory method by the type key. main reads -msg, -t and -f
 * flags, prompts on standard input when -msg is missing, and writes a file through create(content,
 * filepath).
 */
package com.fs.dev.bar;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;

import net.sourceforge.barbecue.Barcode;
import net.sourceforge.barbecue.BarcodeFactory;
import net.sourceforge.barbecue.BarcodeImageHandler;

public class BarcodeGenerator implements Serializable
{
	/**
	 * Type keys matched with equals in createBarcode; a key that matches none of them gets Code
	 * 128.
	 */
	public static String TYPE_2OF7 = "2OF7";
	public static String TYPE_3OF9 = "3OF9";
	public static String TYPE_128 = "128";
	public static String TYPE_128A = "128A";
	public static String TYPE_128B = "128B";
	public static String TYPE_128C = "128C";
	public static String TYPE_39 = "39";
	public static String TYPE_EAN128 = "EAN128";
	public static String TYPE_NW7 = "NW7";
	public static String TYPE_PDF417 = "PDF417";
	public static String TYPE_SSCC18 = "SSCC18";
	public static String TYPE_USD3 = "USD3";
	public static String TYPE_USD4 = "USD4";
	public static String TYPE_USPS = "USPS";
	private String codeNumber = null;
	/**
	 * Used whenever no type is passed to the constructor or setBartype.
	 */
	private String barType = TYPE_3OF9;

	public BarcodeGenerator()
	{
	}

	public BarcodeGenerator(String barType)
	{
		setBartype(barType);
	}

	/**
	 * The content stored by setEncoder also becomes the file path, so nothing set means false is
	 * returned.
	 */
	public boolean create() throws Exception
	{
		return create(getEncoder());
	}

	public boolean create(OutputStream out) throws Exception
	{
		return create(getEncoder(), out);
	}

	public boolean create(String content) throws Exception
	{
		// The content doubles as the file name, so "ABC123" is written to ABC123.jpg in the
		// working directory.
		return create(content, content);
	}

	/**
	 * Only null is rejected here; empty content still reaches createBarcode.
	 */
	public boolean create(String content, OutputStream out) throws Exception
	{
		if (content == null)
			return false;
		if (out == null)
			return false;
		Barcode barcode = this.createBarcode(content);
		BarcodeImageHandler.writeJPEG(barcode, out);
		return true;
	}

	public boolean create(String content, String filepath) throws Exception
	{
		if (content == null || content.trim().equals(""))
			return false;
		if (filepath == null)
			filepath = content;
		// For "label.png" the extension "png" is not jpg, giving "label.png.jpg"; "scan.JPG" is
		// kept because the check ignores case; ".jpg" has its dot at index 0, so it becomes
		// ".jpg.jpg".
		int idx = filepath.lastIndexOf(".");
		if (idx > 0)
		{
			String ext = filepath.substring(idx + 1);
			if (!ext.equalsIgnoreCase("jpg"))
				filepath += ".jpg";
		} else
		{
			filepath += ".jpg";
		}
		System.out.println("barcode create " + filepath);
		// The stream is closed even when writing the JPEG throws.
		try (FileOutputStream out = new FileOutputStream(filepath))
		{
			return create(content, out);
		}
	}

	protected Barcode createBarcode(String content) throws Exception
	{
		if (content == null)
			return null;
		Barcode barcode = null;
		// A null type key makes this first equals call throw NullPointerException.
		if (getBartype().equals(TYPE_2OF7))
		{
			barcode = BarcodeFactory.create2of7(content);
		} else if (getBartype().equals(TYPE_3OF9))
		{
			barcode = BarcodeFactory.create3of9(content, false);

		} else if (getBartype().equals(TYPE_128))
		{
			barcode = BarcodeFactory.createCode128(content);
		} else if (getBartype().equals(TYPE_128A))
		{
			barcode = BarcodeFactory.createCode128A(content);
		} else if (getBartype().equals(TYPE_128B))
		{
			barcode = BarcodeFactory.createCode128B(content);
		} else if (getBartype().equals(TYPE_128C))
		{
			barcode = BarcodeFactory.createCode128C(content);
		} else if (getBartype().equals(TYPE_39))
		{
			barcode = BarcodeFactory.createCode39(content, false);
		} else if (getBartype().equals(TYPE_EAN128))
		{
			barcode = BarcodeFactory.createEAN128(content);
		} else if (getBartype().equals(TYPE_NW7))
		{
			barcode = BarcodeFactory.createNW7(content);
		} else if (getBartype().equals(TYPE_PDF417))
		{
			barcode = BarcodeFactory.createPDF417(content);
		} else if (getBartype().equals(TYPE_SSCC18))
		{
			barcode = BarcodeFactory.createSSCC18(content);
		} else if (getBartype().equals(TYPE_USD3))
		{
			barcode = BarcodeFactory.createUSD3(content, false);
		} else if (getBartype().equals(TYPE_USD4))
		{
			barcode = BarcodeFactory.createUSD4(content);
		} else if (getBartype().equals(TYPE_USPS))
		{
			barcode = BarcodeFactory.createUSPS(content);
		} else
		{
			barcode = BarcodeFactory.createCode128(content);
		}
		// Applied after the type is chosen, so every barcode type gets bar width 1 and a 10-point
		// plain Dialog font.
		barcode.setBarWidth(1);
		barcode.setFont(new Font("Dialog", Font.PLAIN, 10));
		return barcode;
	}

	public BufferedImage draw(Graphics g) throws Exception
	{
		return draw(g, getEncoder());
	}

	public BufferedImage draw(Graphics g, String content) throws Exception
	{
		if (content == null || content.trim().equals(""))
			return null;
		if (g == null)
			return null;
		Barcode barcode = this.createBarcode(content);
		// The image takes the barcode's own width and height, so its size depends on content and
		// type.
		BufferedImage image = new BufferedImage(barcode.getWidth(),
				barcode.getHeight(), BufferedImage.TYPE_BYTE_INDEXED);
		// The barcode is painted onto g at its origin, and into the returned image. g must be a
		// Graphics2D or the cast throws ClassCastException.
		barcode.draw((java.awt.Graphics2D) g, 0, 0);
		barcode.draw(image.createGraphics(), 0, 0);
		image.flush();
		return image;
	}

	/**
	 * Same as draw(g, content) but without painting onto a caller's Graphics.
	 */
	public BufferedImage draw(String content) throws Exception
	{
		if (content == null || content.trim().equals(""))
			return null;
		Barcode barcode = createBarcode(content);
		BufferedImage image = new BufferedImage(barcode.getWidth(),
				barcode.getHeight(), BufferedImage.TYPE_BYTE_INDEXED);
		barcode.draw(image.createGraphics(), 0, 0);
		image.flush();
		return image;
	}

	public String getBartype()
	{
		return barType;
	}

	public String getEncoder()
	{
		return codeNumber;
	}

	public static void main(String[] args)
	{
		String msg = null;
		String file = null;
		String codetype = null;
		if (args.length > 0)
		{
			// Each flag takes the next argument; a flag at the end with no value is ignored, and a
			// repeated flag keeps its last value. For "-msg 123 -t 128" the file stays null, so
			// 123.jpg is written.
			for (int i = 0, len = args.length; i < len; i++)
			{
				String para = args[i];
				if (para.equalsIgnoreCase("-msg"))
				{
					if (args.length > i + 1)
						msg = args[i + 1];
				} else if (para.equalsIgnoreCase("-t"))
				{
					if (args.length > i + 1)
						codetype = args[i + 1];
				} else if (para.equalsIgnoreCase("-f"))
				{
					if (args.length > i + 1)
						file = args[i + 1];
				}
			}
		}
		if (msg == null)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			System.out.print("Enter bar code data : ");
			try
			{
				// readLine returns null at end of input, which leads to the usage text.
				msg = in.readLine();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (msg != null && !msg.trim().equals(""))
		{
			try
			{
				BarcodeGenerator bargen = new BarcodeGenerator();
				if (codetype != null)
				{
					bargen.setBartype(codetype);
				}
				// The boolean result is ignored; failures show only as printed stack traces.
				bargen.create(msg, file);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else
		{
			usage();
		}
	}

	public void setBartype(String type)
	{
		barType = type;
	}

	public void setEncoder(String encoder)
	{
		this.codeNumber = encoder;
	}

	public static void usage()
	{
		// Concatenating the Class object prints "class " followed by the full class name.
		System.out.println("USAGE : " + BarcodeGenerator.class);
		System.out.println("\t-msg message or data");
		System.out.println("\t-t barcode type ex. 128,128A,128B,128C,EAN128,PDF417,NW7,USD3,USPS");
		System.out.println("\t-f out put file name");
	}
}
