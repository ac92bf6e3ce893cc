/*
 * Builds files element by element into a byte stream. The meta group goes into a separate stream
 * first so its size can be written as the group length ahead of it. The file then gets the
 * preamble, marker, group length, meta and a dataset in ascending tag order, including an
 * undefined-length sequence. pacsCopies reads back every file under a fixed folder that belongs to
 * a given series.
 */
package DicomIO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import DicomDataStucture.AC_DcmStructure;

/**
* Test helper : writes small MR files (8x8 pixels, pixel i = i * 3) and finds the PACS stand-in's copies.
*/

public class TestDicom {
	/**
	 * Bytes written so far.
	 */
	private ByteArrayOutputStream m_Out = new ByteArrayOutputStream();
	/**
	 * Starts true because the meta group is always explicit.
	 */
	private boolean m_bExplicit = true;

	// Explicit or Implicit VR Little Endian, with a sequence before the patient's identifiers
	public static File write(File file, boolean bExplicit, String sSeriesUID, int iInstance, int iBits, boolean bSigned) throws IOException {
		// The instance UID extends the series UID, e.g. 1.2.9 and instance 1 give 1.2.9.1.
		String sInstanceUID = sSeriesUID + "." + iInstance;
		TestDicom meta = new TestDicom();
		meta.add(0x00020001, "OB", new byte[] {0, 1});
		meta.add(0x00020002, "UI", "1.2.840.10008.5.1.4.1.1.4");
		meta.add(0x00020003, "UI", sInstanceUID);
		meta.add(0x00020010, "UI", bExplicit ? "1.2.840.10008.1.2.1" : "1.2.840.10008.1.2");
		TestDicom dcm = new TestDicom();
		dcm.m_Out.write(new byte[128]);
		dcm.m_Out.write("DICM".getBytes(StandardCharsets.US_ASCII));
		// The group length is the byte count of the meta elements that follow it.
		dcm.add(0x00020000, "UL", ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(meta.m_Out.size()).array());
		dcm.m_Out.write(meta.m_Out.toByteArray());
		// Switched only after the meta, so implicit files still have an explicit meta group.
		dcm.m_bExplicit = bExplicit;
		dcm.add(0x00080016, "UI", "1.2.840.10008.5.1.4.1.1.4");
		dcm.add(0x00080018, "UI", sInstanceUID);
		dcm.add(0x00080050, "SH", "ACC123");
		dcm.add(0x00080060, "CS", "MR");
		dcm.add(0x00080080, "LO", "General Hospital");
		dcm.add(0x00080090, "PN", "Referrer^Rita");
		dcm.add(0x00081030, "LO", "Brain study");
		// A sequence with undefined length holds one undefined-length item with one element,
		// closed by an item delimiter and then a sequence delimiter.
		dcm.add(0x00081140, "SQ", null);
		dcm.add(0xFFFEE000, null, null);
		dcm.add(0x00081150, "UI", "1.2.840.10008.5.1.4.1.1.4");
		dcm.add(0xFFFEE00D, null, new byte[0]);
		dcm.add(0xFFFEE0DD, null, new byte[0]);
		dcm.add(0x00100010, "PN", "Doe^John");
		dcm.add(0x00100020, "LO", "PID001");
		dcm.add(0x00100030, "DA", "19700101");
		dcm.add(0x00181030, "LO", "T1 axial");
		dcm.add(0x0020000D, "UI", sSeriesUID + ".0");
		dcm.add(0x0020000E, "UI", sSeriesUID);
		dcm.add(0x00200013, "IS", Integer.toString(iInstance));
		int[] usTags = {0x00280002, 0x00280010, 0x00280011, 0x00280100, 0x00280101, 0x00280102, 0x00280103};
		// In tag order: 1 sample, 8 rows, 8 columns, allocated and stored bits of iBits, high bit
		// iBits-1, and PixelRepresentation 1 only when signed.
		int[] usValues = {1, 8, 8, iBits, iBits, iBits - 1, bSigned ? 1 : 0};
		for (int i = 0; i < usTags.length; i++) {
			dcm.add(usTags[i], "US", new byte[] {(byte) usValues[i], 0});
		}
		// 64 pixels at iBits/8 bytes each: 64 or 128 bytes.
		ByteBuffer pixelData = ByteBuffer.allocate(64 * iBits / 8).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 64; i++) {
			// i*3 goes up to 189, which fits one byte.
			pixelData = iBits == 8 ? pixelData.put((byte) (i * 3)) : pixelData.putShort((short) (i * 3));
		}
		dcm.add(0x7FE00010, iBits == 8 ? "OB" : "OW", pixelData.array());
		Files.write(file.toPath(), dcm.m_Out.toByteArray());
		return file;
	}

	// one element; a null value is an undefined length
	private void add(int iTag, String sVR, Object value) throws IOException {
		byte[] bytes = value instanceof String sValue ? (sValue.length() % 2 == 1 ? sValue + "\0" : sValue)
				.getBytes(StandardCharsets.US_ASCII) : (byte[]) value;
		// 12 bytes fits the largest header; group and element are written little-endian.
		ByteBuffer buf = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putShort((short) (iTag >>> 16)).putShort((short) iTag);
		// -1 is written as FFFFFFFF.
		int iLen = bytes == null ? -1 : bytes.length;
		// Items, delimiters and every implicit element get the tag and a 4-byte length.
		if (sVR == null || !m_bExplicit) {
			buf.putInt(iLen);
		} else if (AC_DcmStructure.LONG_VR.contains(sVR)) {
			// A long VR gets two zero reserved bytes and a 4-byte length.
			buf.put(sVR.getBytes(StandardCharsets.US_ASCII)).putShort((short) 0).putInt(iLen);
		} else {
			// A short VR gets a 2-byte length.
			buf.put(sVR.getBytes(StandardCharsets.US_ASCII)).putShort((short) iLen);
		}
		// Only the header bytes actually written (8 or 12) are copied.
		m_Out.write(buf.array(), 0, buf.position());
		m_Out.write(bytes == null ? new byte[0] : bytes);
	}

	// the copies that the PACS stand-in (cwd stubs/) holds of a series
	public static List<AC_DcmStructure> pacsCopies(String sSeriesUID) throws IOException {
		List<AC_DcmStructure> copies = new ArrayList<AC_DcmStructure>();
		// The path is relative, so it resolves against the working directory; if the folder is
		// missing, Files.walk throws.
		try (Stream<java.nio.file.Path> paths = Files.walk(new File("pacs/DCM4CHEE").toPath())) {
			for (java.nio.file.Path path : paths.filter(Files::isRegularFile).toList()) {
				AC_DicomReader reader = new AC_DicomReader(path.toFile());
				// Non-DICOM files are skipped, and copies are matched by SeriesInstanceUID.
				if (reader.isIni() && reader.getAttirbutes().getTagValue(0x0020000E).equals(sSeriesUID)) {
					copies.add(reader.getAttirbutes());
				}
			}
		}
		return copies;
	}
}
