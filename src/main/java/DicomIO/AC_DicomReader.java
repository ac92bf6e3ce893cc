/*
 * Parses a whole file in memory. It checks the DICM marker and walks the group 0002 file meta,
 * which is read as explicit VR. The transfer syntax found there decides explicit or implicit VR
 * for the rest, which is split into top-level elements stored raw in an AC_DcmStructure.
 * Undefined-length sequences are kept as one element by walking to their delimiter. Any read or
 * parse failure leaves no structure, so isIni is false and getAttirbutes throws.
 */
package DicomIO;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import DicomDataStucture.AC_DcmStructure;

import mainFX.config;

/**
* 해당 Class : DICOM 파일 (Explicit / Implicit VR Little Endian)을 읽는 class.
*/

public class AC_DicomReader {
	/**
	 * Only this UID switches to implicit VR; any other value, or none, is read as explicit.
	 */
	private static final String IMPLICIT_VR_LE = "1.2.840.10008.1.2";

	private byte[] m_Data = null;
	private boolean m_bExplicit = true;
	private AC_DcmStructure m_DcmS = null;    // null when the file is no DICOM

	public AC_DicomReader() {
	}

	public AC_DicomReader(File file) {
		readDCMFile(file);
	}

	// a DICOM file has "DICM" after the 128-byte preamble
	public void readDCMFile(File file) {
		// Cleared first, so a reused reader never reports the previous file after a failure.
		m_DcmS = null;
		try {
			m_Data = Files.readAllBytes(file.toPath());
			if (m_Data.length < 132 || !new String(m_Data, 128, 4, StandardCharsets.US_ASCII).equals("DICM")) {
				return;
			}
			AC_DcmStructure dcmS = new AC_DcmStructure();
			String sTransferSyntax = "";
			int iPos = 132;
			while (iPos < m_Data.length && u16(iPos) == 0x0002) {
				int[] element = readElement(iPos);
				if (element[0] == 0x00020010) {
					sTransferSyntax = new String(m_Data, element[1], element[2], StandardCharsets.US_ASCII).trim();
				}
				iPos = element[3];
			}
			// readElement forces explicit layout for group 0002 anyway, so a flag left over from
			// an earlier file cannot affect the meta.
			m_bExplicit = !sTransferSyntax.equals(IMPLICIT_VR_LE);
			// The head is the preamble, the marker and the meta bytes up to the first dataset
			// element.
			dcmS.setHead(Arrays.copyOf(m_Data, iPos), m_bExplicit);
			while (iPos < m_Data.length) {
				int[] element = readElement(iPos);
				dcmS.putElement(element[0], Arrays.copyOfRange(m_Data, iPos, element[3]));
				iPos = element[3];
			}
			m_DcmS = dcmS;
		} catch (IOException | RuntimeException e) {
			config.logger.error("DICOM Read Fail : " + file);
		}
	}

	// {tag, value offset, value length, end}; an undefined length is stepped over up to its delimiter
	private int[] readElement(int iPos) {
		// The group and element are each little-endian, e.g. bytes 10 00 20 00 give 0x00100020.
		int iTag = u16(iPos) << 16 | u16(iPos + 2);
		int iGroup = iTag >>> 16;
		int iOffset = iPos + 8;
		// The default is the implicit layout, with a 4-byte length at offset 4.
		int iLen = u16(iPos + 4) | u16(iPos + 6) << 16;
		// Item and delimiter tags (group FFFE) carry no VR, even in explicit files.
		if (iGroup != 0xFFFE && (m_bExplicit || iGroup == 0x0002)) {
			if (AC_DcmStructure.LONG_VR.contains(new String(m_Data, iPos + 4, 2, StandardCharsets.US_ASCII))) {
				iOffset = iPos + 12;
				iLen = u16(iPos + 8) | u16(iPos + 10) << 16;
			} else {
				// A short VR has its 2-byte length at offset 6.
				iLen = u16(iPos + 6);
			}
		}
		int iEnd = iOffset + iLen;
		// A length of FFFFFFFF reads as -1. Recursion walks the nested items, skipping their own
		// undefined lengths, until an item or sequence delimiter ends the loop. The
		// undefined-length sequence in the test files is walked this way.
		if (iLen == -1) {
			int[] element = {0, 0, 0, iOffset};
			do {
				element = readElement(element[3]);
			} while (element[0] != 0xFFFEE00D && element[0] != 0xFFFEE0DD);
			iEnd = element[3];
		}
		// The returned length stays -1 for undefined lengths; only the end is resolved.
		return new int[] {iTag, iOffset, iLen, iEnd};
	}

	private int u16(int iPos) {
		return (m_Data[iPos] & 0xFF) | (m_Data[iPos + 1] & 0xFF) << 8;
	}

	public boolean isIni() {
		return m_DcmS != null;
	}

	public AC_DcmStructure getAttirbutes() throws IOException {
		if (m_DcmS == null) {
			throw new IOException("Not a DICOM file");
		}
		return m_DcmS;
	}

	public void close() {
		// After close, isIni is false and getAttirbutes throws.
		m_Data = null;
		m_DcmS = null;
	}
}
