/*
 * Parses the extended tag layout: a four-byte little-endian id, one length byte, then up to 123
 * data bytes copied into a fixed buffer. Input under five bytes leaves all fields at their
 * defaults.
 */
package com.zendavel.common.udp.protocol;

/*
* ExtDataTag (UDP information)
* +------------+  ---------------
* |    id      |         4
* +------------+  ---------------
* |    len     |         1      
* +------------+  ---------------
* |    data    |       123
* +------------+  ---------------
*/

public class ExtDataTag {

	public int		tagId;
	public byte	len;
	public byte[] 	tagData = new byte[123];	

	public ExtDataTag(byte[] data) {
		dataTagParse(data);
	}

	private boolean dataTagParse(byte[] data) {
		if (data == null || data.length < 5) {
			return false;
		}
		tagId = byteArrayToInt(data, 0);
		len   = data[4];

		// Payload starts at offset five, so a 20-byte input copies 15 bytes and the rest of the
		// buffer stays zero.
		int count = Math.min(tagData.length, data.length - 5);
		System.arraycopy(data, 5, tagData, 0, count);
		return true;
	}

	public int getTag() {
		return tagId;
	}

	public int getLen() {
		return (int)len & 0xFF;
	}

	public byte[] getTagData() {
		return tagData;
	}

	// Little-endian 4-byte int starting at the given offset
	private static int byteArrayToInt(byte[] b, int start) 
	{
		int ret = 0;
		for (int i=0; i<4; i++) {
			// Byte i goes to bits 8i, so bytes 01 02 00 00 give 0x0201.
			int shifted = (b[i + start] & 0xFF) << (8 * i);
			ret += shifted;
		}			

		return ret;		
	}	
}
