/*
 * Checks that anonymized copies carry the new ID as PatientName and PatientID and have the four
 * listed identifiers emptied. Other values such as StudyDescription must be kept, and replacement
 * PixelData must go only to the mapped slice. The source files must stay byte-identical.
 */
package AC_DCMAnonymization;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import AC_DCMSort.DicomSorter;

import DicomDataStucture.AC_DcmStructure;

import DicomIO.AC_DicomReader;
import DicomIO.TestDicom;

class DicomAnonymizationTest {
	@TempDir
	Path m_Dir;

	@Test
	void copiesGetTheNewIDEmptiedIdentifiersAndGivenPixelDataWhileSourcesStay() throws IOException {
		// One explicit and one implicit file in the same series, so setValue is exercised in both
		// layouts.
		File slice1 = TestDicom.write(m_Dir.resolve("s1.dcm").toFile(), true, "1.2.9", 1, 8, false);
		File slice2 = TestDicom.write(m_Dir.resolve("s2.dcm").toFile(), false, "1.2.9", 2, 8, false);
		byte[] source1 = Files.readAllBytes(slice1.toPath());
		byte[] pixelData = new byte[64];
		HashMap<String, byte[]> pixelDataList = new HashMap<String, byte[]>();
		// The key must be the absolute path, matching the sorter's keys.
		pixelDataList.put(slice1.getAbsolutePath(), pixelData);
		DicomAnonymization.setPatientID("PRJ_SUBJ");
		// Sorting the temp directory puts both slices under series 1.2.9.
		String sUpload = DicomAnonymization.startMinimumAnonymi(DicomSorter.startSorting(m_Dir.toFile(), 1), m_Dir.toFile(), pixelDataList);

		for (File slice : new File[] {slice1, slice2}) {
			AC_DcmStructure copy = new AC_DicomReader(new File(sUpload, "1.2.9/" + slice.getName())).getAttirbutes();
			assertEquals("PRJ_SUBJ", copy.getTagValue(0x00100010));
			assertEquals("PRJ_SUBJ", copy.getTagValue(0x00100020));
			for (int iTag : new int[] {0x00080050, 0x00080080, 0x00080090, 0x00100030}) {
				assertEquals("", copy.getTagValue(iTag));
			}
			assertEquals("Brain study", copy.getTagValue(0x00081030));
			// Only slice1 was mapped, so only its copy has the all-zero pixels, and slice2 keeps
			// i*3.
			assertEquals(slice == slice1, java.util.Arrays.equals(pixelData, copy.getValue(0x7FE00010)));
		}
		// Copies go to the upload folder, so the source file keeps its original bytes.
		assertArrayEquals(source1, Files.readAllBytes(slice1.toPath()));
	}
}
