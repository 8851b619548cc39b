/*
 * Parses a tag record made of one id byte, one length byte, then up to 128 data bytes copied into
 * a fixed buffer; the getters widen the two header bytes to unsigned ints.
 */
package com.zendavel.common.udp.protocol;

/*
 * DataTag (UDP information)
 * +------------+  ---------------
 * |    id      |         1
 * +------------+  ---------------
 * |    len     |         1      
 * +------------+  ---------------
 * |    data    |       128
 * +------------+  ---------------
 */

public class DataTag {

	public byte	tagId;
	public byte	len;
	public byte[] 	tagData = new byte[128];

	public DataTag(byte[] data) {
		dataTagParse(data);
	}

	private boolean dataTagParse(byte[] data) {
		// For null input or input under two bytes, id and length stay zero and the buffer stays
		// all zeros.
		if (data == null || data.length < 2) {
			return false;
		}
		tagId = data[0];
		len	  = data[1];

		// The copy is limited by the buffer and input sizes, not by len; 200 input bytes copy 128,
		// and 5 bytes copy 3.
		int count = Math.min(tagData.length, data.length - 2);
		System.arraycopy(data, 2, tagData, 0, count);
		return true;
	}

	public int getTag() {
		return (int)tagId & 0xFF;
	}
	
	public int getLen() {
		return (int)len & 0xFF;
	}
	
	public byte[] getTagData() {
		return tagData;
	}
}
