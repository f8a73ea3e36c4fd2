/*
 * Writes the packed bytes as hexadecimal AVR assembler data. The output is a comment header, a
 * label built from the file name, and then one .db directive whose lines continue with a
 * backslash.
 */
package imagewriter;

import guicomponents.ColorPalette;

import java.io.IOException;
import java.io.OutputStream;

public class ASMWriter extends CSVWriter
{
	@Override
	public String getName() {
		return "AVR Studio ASM";
	}

	public ASMWriter()
	{
		super(RADIX.HEX);
	}
	
	
	@Override
	public String getPreferedExtension() {
		return "inc.asm";
	}

	@Override
	public boolean canWriteImage() {
		return false;
	}
	
	@Override
	protected void writeNewline(OutputStream out) throws IOException
	{
		print("\\", out);
		super.writeNewline(out);
	}
	
	@Override
	protected void writeStart(OutputStream out, String filename, int w,
			int h) throws IOException 
	{
		println("/*\n\tDatei: "+filename, out);
		println("\tgröße: "+w+"x"+h+"\n*/", out);
		// Wie im HeaderWriter wird alles außer Buchstaben, Ziffern und _ zu _.
		println("data_"+filename.replaceAll("[^a-zA-Z0-9_]","_")+":", out);
		print(".db ", out);
	}

	@Override
	protected void writeEnd(OutputStream out, int byteswritten)
			throws IOException {
		// Pads an odd byte count with one zero byte, so 5 bytes become 6 and the .db data stays an
		// even length.
		if((byteswritten % 2)!=0)
		{
			print(", /*padding*/ 0", out);
		}
	}
	
	@Override
	protected void writeColorPalette(OutputStream out, ColorPalette p)
			throws IOException {
		// The palette text is wrapped in an assembler block comment.
		println("/*\nFarbpalette ", out);
		super.writeColorPalette(out, p);
		println("*/", out);
	}
	
}
