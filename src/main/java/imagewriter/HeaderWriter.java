/*
 * Writes the packed bytes as a hexadecimal C array for one of several embedded C compilers. The
 * output is a comment header, a compiler-specific include and storage qualifier, the array
 * opening, tab-indented data lines and a closing brace.
 */
package imagewriter;

import guicomponents.ColorPalette;

import java.io.IOException;
import java.io.OutputStream;

public class HeaderWriter extends CSVWriter
{
	public enum COMPILERS
	{ 
		WinAVR,AVR_GCC,Keil,Microchip_C18,SDCC; 	
		
		/**
		 * Shows the name with spaces, so AVR_GCC reads "AVR GCC"; getName uses this text.
		 */
		public String toString()
		{
			return super.toString().replace("_", " ");
		}
	}
	
	COMPILERS type;
	
	@Override
	public String getName() {
		return type.toString();
	}

	public HeaderWriter(COMPILERS t)
	{
		super(RADIX.HEX);
		type=t;
	}	
	
	@Override
	public String getPreferedExtension() {
		return "c";
	}

	@Override
	public boolean canWriteImage() {
		return false;
	}
	
	@Override
	protected void writeNewline(OutputStream out) throws IOException
	{
		super.writeNewline(out);
		print("\t", out);
	}
	
	@Override
	protected void writeStart(OutputStream out, String filename, int w,
			int h) throws IOException 
	{
		println("//Datei: "+filename, out);
		println("//größe: "+w+"x"+h, out);
		
		// SDCC has no case of its own and gets the plain const qualifier.
		switch(type)
		{
		case Keil: print("const unsigned char code ", out); break; 
		case WinAVR: println("#include <avr/pgmspace.h>", out); print("prog_uchar ", out); break; 
		case AVR_GCC: println("#include <progmem.h>", out); print("prog_uchar ", out); break; 
		case Microchip_C18: print("const rom unsigned char ", out); break; 
		default: print("const unsigned char ", out);
		}
		// Characters other than letters, digits and _ become _; e.g. "logo.png" gives
		// data_logo_png.
		print("data_"+filename.replaceAll("[^a-zA-Z0-9_]","_")+"[] = {\n\t", out);
	}

	/**
	 * Overrides the one-argument form, which the base class reaches from writeEnd(out, count).
	 */
	@Override
	protected void writeEnd(OutputStream out) throws  IOException
	{	
		print("\n};", out);
	}
	
	@Override
	protected void writeColorPalette(OutputStream out, ColorPalette p)
			throws IOException {
		println("/*\nFarbpalette ", out);
		super.writeColorPalette(out, p);
		println("*/", out);
	}
}
