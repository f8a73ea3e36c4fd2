/*
 * Writes each packed byte as one raw binary byte, with no header, separators or line breaks.
 */
package imagewriter;

import java.io.IOException;
import java.io.OutputStream;

public class RAWWriter extends AbstractImageWriter
{
	public RAWWriter()
	{}
	
	@Override
	public String getName() {
		return "RAW Binary";
	}

	@Override
	public String getPreferedExtension() {
		return "bin";
	}

	@Override
	public boolean canWriteImage() {
		return false;
	}

	/**
	 * Integer.reverse mirrors all 32 bits, so the low byte lands in the top 8 and >>>24 brings it
	 * back down; for example 0x01 becomes 0x80.
	 */
	@Override
	protected void writeByte(OutputStream out, int b) throws IOException {
		// Um von MSB first auf LSB first zu wechseln, wie im CSVWriter
		if(!isMSBFirst()) b=Integer.reverse(b)>>>24;
		b&=0xFF;
		out.write(b);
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
		return false;
	}

	@Override
	public boolean supportPreserveByteBorder() {
		return true;
	}
}
