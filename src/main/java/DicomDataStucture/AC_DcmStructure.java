/*
 * Holds one DICOM file as its raw head bytes plus the raw bytes of each top-level element keyed by
 * tag, so an unchanged structure writes back byte for byte. A value is read by skipping its
 * element header, whose size depends on explicit VR and the VR itself. setValue rebuilds the
 * element with a new length field. Tags are compared unsigned, so write emits elements in
 * ascending tag order even for groups at 0x8000 and above.
 */
package DicomDataStucture;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
* 해당 Class : DICOM 파일의 File Meta와 Top-level Element (원래 Byte 그대로).
*/

public class AC_DcmStructure {
	/**
	 * In explicit VR, these VRs have two reserved bytes and a 4-byte length, giving a 12-byte
	 * header; other VRs have an 8-byte header with a 2-byte length.
	 */
	public static final List<String> LONG_VR = List.of("OB", "OD", "OF", "OL", "OV", "OW", "SQ", "SV", "UC", "UN", "UR", "UT", "UV");    // VRs with a 4-byte length
	/**
	 * Only used by getDicomHeaderList to decide which values print as text.
	 */
	private static final List<String> TEXT_VR = List.of("AE", "AS", "CS", "DA", "DS", "DT", "IS", "LO", "LT", "PN", "SH", "ST", "TM", "UC", "UI", "UR", "UT");

	private byte[] m_Head = new byte[0];    // preamble + file meta group
	/**
	 * False for Implicit VR Little Endian, where every header is 8 bytes: the tag and a 4-byte
	 * length.
	 */
	private boolean m_bExplicit = true;
	private final TreeMap<Integer, byte[]> m_Elements = new TreeMap<>(Integer::compareUnsigned);    // tag -> header + value

	public void setHead(byte[] head, boolean bExplicit) {
		this.m_Head = head;
		this.m_bExplicit = bExplicit;
	}

	public void putElement(int iTag, byte[] raw) {
		m_Elements.put(iTag, raw);
	}

	private int headLength(byte[] raw) {
		// Reads the VR at bytes 4–5 of the element: explicit OW gives 12, PN gives 8, and implicit
		// always gives 8.
		return m_bExplicit && LONG_VR.contains(new String(raw, 4, 2, StandardCharsets.US_ASCII)) ? 12 : 8;
	}

	// the value, empty when absent
	public byte[] getValue(int iTag) {
		byte[] raw = m_Elements.get(iTag);
		// For undefined-length sequences, the value contains the items and delimiters exactly as
		// stored.
		return raw == null ? new byte[0] : Arrays.copyOfRange(raw, headLength(raw), raw.length);
	}

	// the value as trimmed text, "" when absent
	public String getTagValue(int iTag) {
		return new String(getValue(iTag), StandardCharsets.ISO_8859_1).trim();
	}

	// one line per element: "(gggg,eeee) VR value", binary values as their length
	public String getDicomHeaderList() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, byte[]> element : m_Elements.entrySet()) {
			byte[] value = getValue(element.getKey());
			String sValue = new String(value, StandardCharsets.ISO_8859_1);
			String sVR = m_bExplicit ? new String(element.getValue(), 4, 2, StandardCharsets.US_ASCII) : "--";
			// Without a VR, a value counts as text only if every char is NUL or printable ASCII,
			// so a US value {8,0} prints as "[2 bytes]".
			boolean bText = m_bExplicit ? TEXT_VR.contains(sVR) : sValue.chars().allMatch(c -> c == 0 || c >= 0x20 && c < 0x7F);
			sValue = bText ? sValue.trim() : "[" + value.length + " bytes]";
			// The tag is split into group and element, e.g. 0x00100010 becomes (0010,0010).
			sb.append(String.format("(%04X,%04X) %s %s\n", element.getKey() >>> 16, element.getKey() & 0xFFFF, sVR, sValue));
		}
		return sb.toString();
	}

	// replaces the value of a present element, padded to even length
	public void setValue(int iTag, byte[] value) {
		byte[] raw = m_Elements.get(iTag);
		if (raw == null) {
			return;
		}
		int iHead = headLength(raw);
		// Only explicit short VRs use a 2-byte length; implicit and long-VR elements use 4 bytes.
		int iLenSize = m_bExplicit && iHead == 8 ? 2 : 4;
		// An odd length is padded by one byte, so a 5-byte value is stored as 6 bytes with a
		// trailing space.
		int iLen = value.length + value.length % 2;
		// Copies the header minus its length field: 6 bytes (tag and VR) for an explicit short VR,
		// 8 bytes (tag, VR, reserved) for a long VR, and 4 bytes (tag) for implicit.
		ByteBuffer buf = ByteBuffer.allocate(iHead + iLen).order(ByteOrder.LITTLE_ENDIAN).put(raw, 0, iHead - iLenSize);
		if (iLenSize == 2) {
			// Lengths above 65535 do not fit the 2-byte field and wrap when cast.
			buf.putShort((short) iLen);
		} else {
			buf.putInt(iLen);
		}
		buf.put(value);
		if (value.length % 2 == 1) {
			buf.put((byte) ' ');
		}
		m_Elements.put(iTag, buf.array());
	}

	public void write(File file) throws IOException {
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			// The head goes first, then the elements in tag order, so a file whose elements were
			// already ascending is reproduced exactly.
			out.write(m_Head);
			for (byte[] raw : m_Elements.values()) {
				out.write(raw);
			}
		}
	}
}
