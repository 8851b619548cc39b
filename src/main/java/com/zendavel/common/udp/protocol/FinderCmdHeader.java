/*
 * Converts a 16-byte command header between wire bytes and fields: an 8-byte preamble, then
 * sequence number, command, result and padding, each a little-endian short. The byte-array
 * constructor decodes the fields in that order and ObjectToByte writes them in the same order, so
 * for a full buffer one undoes the other.
 */
package com.zendavel.common.udp.protocol;

import com.zendavel.common.debug.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FinderCmdHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	public byte[] preamble = new byte[8];
	public short seqNum = 0;
	public short cmd = 0;
	public short result = 0;
	public short pad = 0;

	public FinderCmdHeader() {

	}

	public FinderCmdHeader(byte[] buf) {

		this();
		ByteArrayInputStream bi = new ByteArrayInputStream(buf);
		bi.read(this.preamble, 0, this.preamble.length);

		byte[] tmpByte = new byte[2];
		bi.read(tmpByte, 0, 2);
		seqNum = ByteBuffer.wrap(tmpByte).order(ByteOrder.LITTLE_ENDIAN).getShort();
		// Zeroing before each read makes a field past the end of a short buffer decode as 0,
		// because a read that gets no bytes leaves the array unchanged.
		tmpByte[1] = tmpByte[0] = 0;
		bi.read(tmpByte, 0, 2);
		cmd = ByteBuffer.wrap(tmpByte).order(ByteOrder.LITTLE_ENDIAN).getShort();
		tmpByte[1] = tmpByte[0] = 0;
		bi.read(tmpByte, 0, 2);
		result = ByteBuffer.wrap(tmpByte).order(ByteOrder.LITTLE_ENDIAN).getShort();
		tmpByte[1] = tmpByte[0] = 0;
		bi.read(tmpByte, 0, 2);
		pad = ByteBuffer.wrap(tmpByte).order(ByteOrder.LITTLE_ENDIAN).getShort();
	}

	public int getLength() {
		// 8 preamble bytes plus four 2-byte shorts gives 16.
		return (8+8/*(sizeof(short)*4)*/);
	}

	public byte[] ObjectToByte() {

		byte[] writeBuf = null;

		try {

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream objOutStream = new DataOutputStream(byteArrayOutputStream);
			objOutStream.write(this.preamble);
			// writeShort emits the high byte first, so reversing puts the low byte first; seqNum
			// 0x0102 is written as 02 01.
			objOutStream.writeShort(Short.reverseBytes(this.seqNum));
			objOutStream.writeShort(Short.reverseBytes(this.cmd));
			objOutStream.writeShort(Short.reverseBytes(this.result));
			objOutStream.writeShort(Short.reverseBytes(this.pad));

			objOutStream.flush();
			objOutStream.close();
			byteArrayOutputStream.close();
			writeBuf = byteArrayOutputStream.toByteArray();
		} catch (Exception e) {

			System.err.println("translation: " + e.getMessage());
			DebugLog.log(e);
		}

		// Null if writing threw.
		return writeBuf;
	}	
}
