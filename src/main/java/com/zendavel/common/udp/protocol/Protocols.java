package com.zendavel.common.udp.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the finder's UDP packets: a FinderCmdHeader (16 bytes; its preamble starts with the sender's
 * MAC address), then tags one after another. A tag is a DataTag (id 0-254, one length byte, data) or,
 * after one byte 0xFF, an ExtDataTag (four-byte little-endian id, one length byte, data).
 * Numbers are little-endian in as many bytes as the tag's length (at most 4); text is UTF-8.
 */
public class Protocols {

    public static final int EXT_TAG_MARK = 0xFF;
    /** Text: the firmware version, e.g. "4.3.6". */
    public static final int TAG_VERSION = 3;
    /** The MAC addresses of all ports, six bytes each. */
    public static final int TAG_MAC_LIST = 4;

    public static short getCmdHeaderCommandId(byte[] buf) {
        return new FinderCmdHeader(buf).cmd;
    }

    /** The first six preamble bytes as "00-11-22-AA-BB-CC". */
    public static String getCmdHeaderMacAddress(byte[] buf) {
        byte[] p = new FinderCmdHeader(buf).preamble;
        // %X prints a negative byte unsigned, so 0xAB gives "AB", with no sign.
        return String.format("%02X-%02X-%02X-%02X-%02X-%02X", p[0], p[1], p[2], p[3], p[4], p[5]);
    }

    /**
     * Copies the data of the first tag with this id into out (at most outLen bytes) and returns the number
     * of bytes copied; 0 when the packet has no such tag.
     */
    public static int getTagData(byte[] buf, int bufLen, int tagId, byte[] out, int outLen) {
        // Tags start right after the header. A fresh header is made here only for its length.
        int pos = new FinderCmdHeader().getLength();
        // At least two bytes, an id and a length, must remain for another tag.
        while (pos + 2 <= bufLen) {
            int id, len;
            byte[] data;
            // A first byte of 0xFF marks an extended tag, which is why plain ids stop at 254.
            if ((buf[pos] & 0xFF) == EXT_TAG_MARK) {
                ExtDataTag tag = new ExtDataTag(Arrays.copyOfRange(buf, pos + 1, bufLen));
                id = tag.getTag();
                len = tag.getLen();
                data = tag.getTagData();
                // The mark, four id bytes and one length byte, then the data: 3 data bytes advance
                // pos by 9.
                pos += 6 + len;
            } else {
                DataTag tag = new DataTag(Arrays.copyOfRange(buf, pos, bufLen));
                id = tag.getTag();
                len = tag.getLen();
                data = tag.getTagData();
                // The id byte and the length byte, then the data: 5 data bytes advance pos by 7.
                pos += 2 + len;
            }
            if (id == tagId) {
                // Copies no more than the tag's stated length, the bytes present, or the room in
                // out.
                int count = Math.min(Math.min(len, data.length), outLen);
                System.arraycopy(data, 0, out, 0, count);
                return count;
            }
        }
        return 0;
    }

    /** The tag's number; 0 when the packet has no such tag. */
    public static int getTagDataInt(byte[] buf, int bufLen, int tagId) {
        byte[] data = new byte[4];
        getTagData(buf, bufLen, tagId, data, data.length);
        // Bytes the tag did not fill stay 0, so a two-byte tag 0x34 0x12 reads as 0x1234, 4660.
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /** The firmware version text; "" when the packet has none. */
    public static String getVersionNumber(byte[] buf, int bufLen) {
        byte[] data = new byte[128];
        int count = getTagData(buf, bufLen, TAG_VERSION, data, data.length);
        // trim also drops trailing NUL padding, since it removes every character up to a space.
        return new String(data, 0, count).trim();
    }

    /** The MAC addresses of the TAG_MAC_LIST tag, six bytes each. */
    public static ArrayList<byte[]> getMacAddressListInBytes(byte[] buf) {
        byte[] data = new byte[128];
        int count = getTagData(buf, buf.length, TAG_MAC_LIST, data, data.length);
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        // Leftover bytes short of six are dropped: 14 bytes give two addresses. The 128-byte
        // buffer holds at most 21.
        for (int i = 0; i + 6 <= count; i += 6) {
            list.add(Arrays.copyOfRange(data, i, i + 6));
        }
        return list;
    }
}
