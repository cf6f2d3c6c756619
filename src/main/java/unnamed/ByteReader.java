/*
 * Combines two bytes from BaseCanvas.readByte, low byte first, into a signed 16-bit short.
 */
package unnamed;

public final class ByteReader
{
	public static short readShort()
	{
		byte low = BaseCanvas.readByte();

		byte high = BaseCanvas.readByte();

		short i = (short) 0;
		i = (short) (i | (high & 0xFF) << 8);
		i = (short) (i | low & 0xFF);
		return i;
	}
}
