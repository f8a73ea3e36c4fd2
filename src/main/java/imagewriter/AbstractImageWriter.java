/*
 * Base for every export format, plus one set of static Swing controls for the export options that
 * all writers share. writeImage either hands the image to writeImageData, for formats where
 * canWriteImage is true, or runs a fixed sequence of hooks: optional colour palette, writeStart,
 * one writeByte per packed byte with writeSeperator and writeNewline between them, then writeEnd
 * with the byte count. A PixelFilter turns the RGB pixels into a string of bits, which writeImage
 * packs into bytes according to the shared bit-order and byte-border options. Subclasses override
 * only the hooks they need, since the defaults write nothing.
 */
package imagewriter;

import guicomponents.ColorPalette;

import imagewriter.pixelfilter.PixelFilter;

import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public abstract class AbstractImageWriter
{
	/**
	 * These fields are static, so every writer reads the same option widgets; the getters below
	 * hand these components out for placement in the GUI.
	 */
	private static Box orientation,msb, numbytesperlinebox;
    private static JRadioButton jrb_msb=new JRadioButton("MSB first"),
	                			jrb_lsb=new JRadioButton("LSB first");
    
	private static JCheckBox cb_byte = new JCheckBox("Bytegrenzen bewahren"),
							 cb_color = new JCheckBox("Farbtabelle ausgeben");   
	private static final int defaultbreak = 10;
    private static JSpinner numbytesperline= new JSpinner(new SpinnerNumberModel(defaultbreak,1,9999,1));
    
    private static JComboBox jcb_pixelFilter = new JComboBox();
    
    /**
     * Kept in the same order as the entries of jcb_pixelFilter, because getSelectedPixelFilter
     * maps the combo index straight into this list.
     */
    private static ArrayList<PixelFilter> pixelFilter = new ArrayList<PixelFilter>();
	
	public AbstractImageWriter()
	{}
	
	/**
	 * Builds the filter list from the two built-in names plus any .class file found in
	 * imagewriter/pixelfilter relative to the working directory, skipping names already listed.
	 * Each name is loaded from the PixelFilter package through the system class loader. Interfaces
	 * and objects that are not PixelFilters are skipped, and any load or instantiation failure is
	 * printed and passed over, so one bad class does not stop the rest.
	 */
	static
	{
		orientation = new  Box(BoxLayout.X_AXIS);
		msb = new Box(BoxLayout.X_AXIS);
		numbytesperlinebox = new Box(BoxLayout.X_AXIS);
		
		orientation.add(jcb_pixelFilter);
		
		ArrayList<String> filter = new ArrayList<String>();
		
		filter.add("HorizontalFilter");
		filter.add("VerticalFilter");
		
		File pixelFilterDir = new File("imagewriter"+File.separator+"pixelfilter");
		if(pixelFilterDir.exists())
		{
			File possibleFilter[] = pixelFilterDir.listFiles(new FileFilter(){
				public boolean accept(File pathname)
				{
					if(pathname.isDirectory()) //Alles was ein directory ist, ist kein .class file.
					{
						return false;
					}
					return pathname.getName().endsWith(".class");
				}});
			for(int i=0;i<possibleFilter.length;i++)
			{
				String name = possibleFilter[i].getName().replace(".class", "");
				if(!filter.contains(name)) filter.add(name);
			}
		}
		for(String f:filter)
		{
			try{
        		Class<?> clazz;
        		clazz = ClassLoader.getSystemClassLoader().loadClass(PixelFilter.class.getPackage().getName()+"."+f);
        		if(!clazz.isInterface())
        		{
					Object object = clazz.newInstance();
					if(object instanceof PixelFilter)
					{
						PixelFilter pfilter=(PixelFilter) object;
						jcb_pixelFilter.addItem(pfilter.getFilterName());
						pixelFilter.add(pfilter);
					}
        		}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
		}
		numbytesperlinebox.add(new JLabel("Bytes pro Zeile"));
		numbytesperlinebox.add(numbytesperline);
		numbytesperlinebox.setToolTipText("Wieviele Bytes sollen geschrieben werden, bevor ein Zeilenumbruch gesendet wird.");
		
		ButtonGroup group = new ButtonGroup();
		
		// MSB first is the default bit order.
		jrb_msb.setSelected(true);
		group.add(jrb_msb);
		group.add(jrb_lsb);
		msb.add(jrb_msb);
		msb.add(jrb_lsb);
		
		cb_byte.setSelected(true);
		cb_byte.setToolTipText("Speichert die Pixel nicht als Strom von Bits, sondern Byteweise, d.h. eine 3bit Grafik enthält 2 Pixel / Byte");
		cb_color.setToolTipText("fügt am Anfang die Farbtabelle als Kommentar ein");
	}

	public abstract String getName();
	
	public abstract String getPreferedExtension();
	
	public abstract boolean canWriteImage();
	
	public abstract boolean supportVertikal();
	
	public abstract boolean supportLSBfirst();
	
	public abstract boolean supportColorOutput();
	
	public abstract boolean supportPreserveByteBorder();
	
	

	public static PixelFilter getSelectedPixelFilter() 
	{
		return pixelFilter.get(jcb_pixelFilter.getSelectedIndex());
	}
	
	
	public static void addActionListeners(ActionListener a)
	{
		jcb_pixelFilter.addActionListener(a);
		jrb_msb.addActionListener(a);
		jrb_lsb.addActionListener(a);
		cb_byte.addActionListener(a);
		cb_color.addActionListener(a);
	}
	
	public static JComponent getNumbersPerLineSpinner()
	{
		return numbytesperlinebox;
	}
	
	public static JComponent getPreserverByteBox()
	{
		return cb_byte;
	}
	
	public static JComponent getWriteColorTableBox()
	{
		return cb_color;
	}
	
	public static JComponent getOrientationPanel() {return orientation;}
	
	public static JComponent getByteAlignPanel() {return msb;}
	
	/**
	 * The spinner model has a minimum of 1, so the reset branch only guards against a non-positive
	 * value and then restores 10.
	 */
	public static int bytesPerLine()
	{
		int i = (Integer)numbytesperline.getValue();
		if(i<=0)
		{
			numbytesperline.setValue(defaultbreak);
			return defaultbreak;
		}
		else
			return i;
	}
	
	public static boolean isMSBFirst() {return jrb_msb.isSelected();}
	
	public static boolean outputColorTable() {return cb_color.isSelected();}
	
	public static boolean preserveBytes() {return cb_byte.isSelected();}
	
	public String toString()
	{
		return getName()+" (*."+getPreferedExtension()+")";
	}
	
	/**
	 * Joins with " & " each selected option this writer cannot honour, and returns null when there
	 * is none.
	 */
	public String dontSupports()
	{
		String s="";
		
		if(!isMSBFirst() & !supportLSBfirst())
		{
			if(!s.equals("")) s+=" & ";
			s+="LSB first Kodierung";
		}
		if(outputColorTable() & !supportColorOutput())
		{
			if(!s.equals("")) s+=" & ";
			s+="Ausgabe der Farbtabelle";
		}
		if(preserveBytes() & !supportPreserveByteBorder())
		{
			if(!s.equals("")) s+=" & ";
			s+="Beibehalten von Bytegrenzen";			
		}		
		
		if(s.equals("")) return null;
		else return s;
	}
	
	protected void writeImageData(BufferedImage image, File file) throws IOException
	{
		//Diese Methode wird immer überschreiben, wenn canWriteImage() einen wahrerwert zurückgibt
	}
	
	protected void writeStart(OutputStream out) throws IOException
	{		
	}
	
	/**
	 * The default ignores the file name and size and falls back to the one-argument hook, so a
	 * subclass may override either form; writeEnd pairs up the same way.
	 */
	protected void writeStart(OutputStream out, String filename, int w, int h) throws IOException
	{
		writeStart(out);
	}
		
	protected void writeByte(OutputStream out, int b) throws IOException
	{		
	}
	
	protected void writeSeperator(OutputStream out) throws IOException
	{				
	}
	
	protected void writeNewline(OutputStream out) throws IOException
	{			
	}
	
	protected void writeColorPalette(OutputStream out, ColorPalette p) throws IOException
	{
		if(supportColorOutput())
		writeColorAsText(out, p);
	}
	
	protected void writeEnd(OutputStream out) throws  IOException
	{
	}
	
	protected void writeEnd(OutputStream out,int byteswritten) throws  IOException
	{
		writeEnd(out);
	}
	
	/**
	 * Encodes with the platform default charset, which decides how umlauts in headers reach the
	 * file.
	 */
	protected void print(String s, OutputStream out) throws IOException
	{
		out.write(s.getBytes());
	}
	
	protected void println(String s, OutputStream out) throws IOException
	{
		print(s, out);
		print("\n", out);
	}
	
	/**
	 * Writes two lines per colour, one with its RGB values and one with its encoding; any index
	 * where getValidColor returns null is skipped.
	 */
	public void writeColorAsText(OutputStream out, ColorPalette p) throws IOException
	{
		int cnumb = p.getValidColorsCount();
		
		for(int i=0;i<cnumb;i++)
		{
			int c[] = p.getValidColor(i); 
			
			if(c!=null)
			{
				println("Farbe\t[R"+c[ColorPalette.RED]+"G"+c[ColorPalette.GREEN]+"B"+c[ColorPalette.BLUE]+"]",out);
				println("Encoding\t["+p.getColorEncoding(c)+"]",out);
			}
		}
	}
	
	public void writeImage(BufferedImage image, File file, File orginalFilename, ColorPalette p, PixelFilter filter) throws IOException
	{
		if(!canWriteImage()) //Sonst macht es ImageIO.write() der Methode in der Subklasse schon und diese muss dann die Daten schreiben
		{
			// The stream is closed in the finally block even when a hook or the filter throws.
			FileOutputStream out = new FileOutputStream(file);
			try {
			int bcount=0;
			int w = image.getWidth();
			int h = image.getHeight();
			// Pixels come in row-major order, with w values per row.
			int buffer[] = image.getRGB(0,0, w,h, null, 0, w);
			
			// The palette is written before writeStart, so it sits above the header and the data.
			if(outputColorTable()) writeColorPalette(out,p);
			
			writeStart(out,orginalFilename.getName(),w,h);
			
			StringBuffer sb = new StringBuffer();
			
			filter.filterBuffer(w,h,buffer, sb,p);

			int bitperbyte = 8;
			
			// With preserved byte borders each byte holds only whole pixels. 3-bit pixels use 6
			// bits, which is 2 per byte; 5 to 7 bits use one pixel per byte; 1, 2, 4 and 8 fill 8
			// bits; any other depth gives 1 bit per byte. Without this option the bit string is
			// cut into 8-bit bytes regardless of pixel boundaries.
			int bits = p.getBits();
			if(preserveBytes())
			{
				switch(bits)
				{
				case 1:
				case 2:
				case 4:
				case 8: bitperbyte = 8; break;
				case 3: bitperbyte = 6; break;
				case 5: 
				case 6: 
				case 7: bitperbyte = bits; break;
				default: bitperbyte = 1; break;
				}
			}
			
			//Aus dem String die bytes bauen
			StringBuffer b = new StringBuffer("00000000");
			// Each pass copies bitperbyte chars of sb into positions 0 onward of b, reading '0' as
			// 0 and any other char as 1. Positions past bitperbyte keep their '0', so a 6-bit
			// group 101011 becomes 10101100 = 172, and bits past the end of sb are 0. Both bit
			// orders fill the same positions and only walk them in opposite directions; writeByte
			// does the reversal for LSB first.
			for(int i=0; i < sb.length();i+=bitperbyte)
			{
				int j;
				
				if(isMSBFirst())
				j=0;
				else
				j=bitperbyte-1;
				
				do
				{					
					if(j+i<sb.length())
					{
						if(sb.charAt(i+j)=='0') 
							b.setCharAt(j,'0');
						else 
							b.setCharAt(j,'1');
					}
					else
					{
						b.setCharAt(j,'0');
					}
						
					if(isMSBFirst())
					{
						if(++j>=bitperbyte) break;
					}
					else
					{
						if(--j<0) break;
					}
				}
				while(true);
				
				bcount++;
				writeByte(out, Integer.parseInt(b.toString(),2));
				// True only when another group follows, so no separator trails the last byte. A
				// newline follows every bytesPerLine()-th byte, for example after bytes 10 and 20
				// with the default.
				if(i<(sb.length()-bitperbyte))
				{
					writeSeperator(out);
					if(bcount % bytesPerLine() == 0) writeNewline(out);					
				}
			}		
			// The count lets a format pad or close its data, as ASMWriter pads odd counts.
			writeEnd(out,bcount);
			out.flush();
			} finally { out.close(); }
		}
		else
		{
			// The filter, palette and bit options play no part on this path.
			writeImageData(image, file);
		}
	}	
}
