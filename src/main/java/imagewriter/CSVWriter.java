/*
 * Writes each packed byte as text in binary, hex or decimal, separated by ", " with a plain
 * newline at each line break. The radix chosen at construction also names the writer, for example
 * "CSV [HEX]".
 */
package imagewriter;

import java.io.IOException;
import java.io.OutputStream;

public class CSVWriter extends AbstractImageWriter
{
	private RADIX format;
	
	
	private StringBuffer sb = new StringBuffer();
	
	public enum RADIX
	{
		BIN(2),HEX(16),DEC(10);
		
		int radix;
		private RADIX(int rad){radix=rad;} 
		
		public int getRadix(){return radix;}
	}
	
	public CSVWriter(RADIX r)
	{
		format=r;
	}
	
	@Override
	public String getName() {
		return "CSV ["+format+"]";
	}

	@Override
	public String getPreferedExtension() {
		return "txt";
	}

	@Override
	public boolean canWriteImage() {
		return false;
	}

	@Override
	protected void writeByte(OutputStream out, int b) throws IOException 
	{
		int nb;
		
		//Um von LSB first auf MSB first zu wechseln und umgekehrt
		if(!isMSBFirst())
		{
			// Mirrors the byte bit by bit, so bit 7 goes to bit 0 and so on; for example
			// 0b1100_0000 becomes 0b0000_0011.
			nb = 0;
			for(int i=0;i<8;i++)
			{
				if((b&0b1000_0000)!=0) nb|=(1<<i);
				b<<=1;
			}
			b=nb;
		}
		
		b&=0xFF;
		
		// For example, 5 prints as 0b00000101, 0x05 or 5.
		switch(format)
		{			
		case BIN:print("0b"+expand(Integer.toString(b,format.getRadix()),8), out);break;
		case HEX: 
		{ 
			String s = Integer.toString(b,format.getRadix()).toUpperCase();
			print("0x", out); 
			if(s.length()<2) print("0", out);
			print(s, out);break;
		}
		default: print(Integer.toString(b,format.getRadix()).toUpperCase(), out);
		}
	}
	
	/**
	 * Left-pads with zeros to stellen digits, reusing the sb field rather than a new buffer; a
	 * string of exactly that length is returned as it is.
	 */
	private final String expand(String s, int stellen)
	{
		
		if(s.length()==stellen) return s;
		
		sb.delete(0, sb.length());
		sb.append(s);
		
		while(sb.length()<stellen) sb.insert(0, '0');
		
		return sb.toString();
	}
	
	@Override
	protected void writeSeperator(OutputStream out) throws IOException 
	{
		print(", ", out);
	}
	
	@Override
	protected void writeNewline(OutputStream out) throws IOException {
		print("\n", out);
	}

	@Override
	public boolean supportVertikal() {
		return true;
	}

	@Override
	public boolean supportLSBfirst() {
		return true;
	}

	@Override
	public boolean supportColorOutput() {
		return true;
	}

	@Override
	public boolean supportPreserveByteBorder() {
		return true;
	}

}
