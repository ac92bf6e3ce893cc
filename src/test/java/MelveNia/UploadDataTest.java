/*
 * Uploads a temporary folder of DICOM files to the PACS and checks the stored copies, then checks
 * that an uploader pointed at port 1 reports failure.
 */
package MelveNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.ProgressMonitor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import DicomDataStucture.AC_DcmStructure;

import DicomIO.TestDicom;

import JalsaLia.JalsaLia_UpLoader;

import mainFX.AiCRO_WEB;

class UploadDataTest {
	@TempDir
	Path m_Dir;

	@Test
	void uploadSendsEachSeriesAnonymizedToThePacsAndReportsIt() throws IOException {
		// The time suffix keeps the series UIDs unique per run, so copies left in the PACS by
		// earlier runs cannot inflate the exact copy count checked below.
		String sSeries = "1.2.826.0.1." + System.currentTimeMillis();
		File sub = m_Dir.resolve("sub").toFile();
		sub.mkdir();
		TestDicom.write(m_Dir.resolve("a1.dcm").toFile(), true, sSeries + ".1", 1, 16, false);
		TestDicom.write(m_Dir.resolve("a2.dcm").toFile(), true, sSeries + ".1", 2, 16, false);
		TestDicom.write(new File(sub, "b1.dcm"), false, sSeries + ".2", 1, 8, false);
		Files.writeString(m_Dir.resolve("readme.txt"), "stray file");
		AiCRO_WEB.m_RMSSeverURL = "127.0.0.1:8080";

		// The expected 2 counts the series (.1 and .2), not the three files, and the stray
		// readme.txt adds nothing to it.
		assertEquals(2, UploadData.startUpload("IK1|SITE|SUBJ7|V1|MR|D|0|PRJ7|false", m_Dir.toFile(), false));
		List<AC_DcmStructure> copies = TestDicom.pacsCopies(sSeries + ".1");
		copies.addAll(TestDicom.pacsCopies(sSeries + ".2"));
		assertEquals(3, copies.size());
		for (AC_DcmStructure copy : copies) {
			// Tag 0x00100020 is the DICOM Patient ID, which each copy gets from the key's project
			// and subject joined by an underscore: PRJ7 and SUBJ7 give PRJ7_SUBJ7.
			assertEquals("PRJ7_SUBJ7", copy.getTagValue(0x00100020));
		}
	}

	@Test
	void uploaderReportsAnUnreachablePacs() throws IOException {
		TestDicom.write(m_Dir.resolve("a1.dcm").toFile(), true, "1.2.3", 1, 8, false);
		JalsaLia_UpLoader uploader = new JalsaLia_UpLoader();
		uploader.setPort("1");
		uploader.setProgressMonitor(new ProgressMonitor(null, "", "", 0, 1));
		assertFalse(uploader.upload(m_Dir.toFile()));
		assertFalse(uploader.isConnect());
	}
}
