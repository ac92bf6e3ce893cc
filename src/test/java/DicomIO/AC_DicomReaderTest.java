/*
 * Reads a generated file in both VR layouts and checks tag values, an absent tag, the PixelData
 * length and the header listing with and without VRs. It also checks a byte-exact rewrite, then
 * that a plain text file is refused.
 */
package DicomIO;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import DicomDataStucture.AC_DcmStructure;

class AC_DicomReaderTest {
	@TempDir
	Path m_Dir;

	@Test
	void readsExplicitAndImplicitFilesPastTheSequenceAndWritesThemBackUnchanged() throws IOException {
		for (boolean bExplicit : new boolean[] {true, false}) {
			// At 16 bits the 64 pixels take 128 bytes, as checked below.
			File file = TestDicom.write(m_Dir.resolve("a" + bExplicit).toFile(), bExplicit, "1.2.3", 1, 16, false);
			AC_DicomReader reader = new AC_DicomReader(file);
			assertTrue(reader.isIni());
			AC_DcmStructure dcmS = reader.getAttirbutes();
			// PatientID comes after the undefined-length sequence, so reading it shows the
			// sequence was stepped over.
			assertEquals("PID001", dcmS.getTagValue(0x00100020));
			assertEquals("1.2.3", dcmS.getTagValue(0x0020000E));
			// Tag 0010,1010 is never written, so it reads as empty text.
			assertEquals("", dcmS.getTagValue(0x00101010));
			assertEquals(128, dcmS.getValue(0x7FE00010).length);
			String sHeader = dcmS.getDicomHeaderList();
			assertTrue(sHeader.contains("(0010,0010) " + (bExplicit ? "PN" : "--") + " Doe^John\n"), sHeader);
			// The value {8,0} holds a control byte, so in implicit mode it also prints as binary.
			assertTrue(sHeader.contains("(0028,0010) " + (bExplicit ? "US" : "--") + " [2 bytes]\n"), sHeader);
			File copy = m_Dir.resolve("copy").toFile();
			dcmS.write(copy);
			// Nothing was changed, so write must reproduce the input.
			assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));
		}
		File text = Files.writeString(m_Dir.resolve("note.txt"), "not a DICOM file").toFile();
		AC_DicomReader reader = new AC_DicomReader(text);
		// The text file fails the DICM check.
		assertFalse(reader.isIni());
		assertThrows(IOException.class, reader::getAttirbutes);
	}
}
