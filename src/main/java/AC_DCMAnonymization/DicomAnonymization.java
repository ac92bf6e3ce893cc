/*
 * Writes a minimally anonymized copy of every sorted slice into a freshly emptied upload folder,
 * with one sub-folder per series key. Each slice gets the ID set by setPatientID as both
 * PatientName and PatientID, and four identifying elements are emptied. PixelData is swapped only
 * where the map holds bytes for that slice's source path. The ID is shared static state, so
 * setPatientID must run before startMinimumAnonymi. The edits are made in place on the
 * AC_DcmStructure objects in hmList, so the caller's structures hold the anonymized values
 * afterwards.
 */
package AC_DCMAnonymization;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import AC_DCMSort.DicomSorter;

import DicomDataStucture.AC_DcmStructure;

import DicomHandler.DcmFileSortSeries;

import JalsaLia.JalsaLia_DownLoader;

import mainFX.config;

/**
* 해당 Class : 최소 익명화한 복사본을 Upload Folder에 만드는 class.
*/

public class DicomAnonymization {
	// emptied: AccessionNumber, InstitutionName, ReferringPhysicianName, PatientBirthDate
	private static final int[] EMPTY_TAGS = {0x00080050, 0x00080080, 0x00080090, 0x00100030};
	/**
	 * Shared by every later call until it is set again.
	 */
	private static String m_sPatientID = "";

	public static void setPatientID(String sPatientID) {
		m_sPatientID = sPatientID;
	}

	public static String startMinimumAnonymi(HashMap<String, DcmFileSortSeries> hmList, File rootpath) {
		// Without a replacement map, every copy keeps its own PixelData.
		return startMinimumAnonymi(hmList, rootpath, new HashMap<String, byte[]>());
	}

	// one sub-folder per series; pixelDataList: source path -> new PixelData. Returns the upload folder
	public static String startMinimumAnonymi(HashMap<String, DcmFileSortSeries> hmList, File rootpath, HashMap<String, byte[]> pixelDataList) {
		File fUpload = DicomSorter.chkFolder();
		// ISO-8859-1 matches how getTagValue decodes, so the ID reads back as written.
		byte[] patientID = m_sPatientID.getBytes(StandardCharsets.ISO_8859_1);
		for (Map.Entry<String, DcmFileSortSeries> series : hmList.entrySet()) {
			File fSeries = new File(fUpload, series.getKey());
			fSeries.mkdirs();
			for (Map.Entry<String, AC_DcmStructure> slice : series.getValue().getSlices().entrySet()) {
				AC_DcmStructure dcmS = slice.getValue();
				// setValue only replaces elements that are present, so a slice lacking PatientName
				// or PatientID gets none added.
				dcmS.setValue(0x00100010, patientID);
				dcmS.setValue(0x00100020, patientID);
				for (int iTag : EMPTY_TAGS) {
					dcmS.setValue(iTag, new byte[0]);
				}
				// The keys are absolute source paths, as DicomSorter stored them.
				byte[] pixelData = pixelDataList.get(slice.getKey());
				if (pixelData != null) {
					dcmS.setValue(0x7FE00010, pixelData);
				}
				try {
					dcmS.write(new File(fSeries, new File(slice.getKey()).getName()));
				} catch (IOException e) {
					config.logger.error("Anonymization Fail : " + slice.getKey());
					// A failed write deletes that whole series folder and skips its remaining
					// slices, while the other series continue.
					JalsaLia_DownLoader.deleteDirectory(fSeries);
					break;
				}
			}
		}
		return fUpload.getAbsolutePath();
	}
}
