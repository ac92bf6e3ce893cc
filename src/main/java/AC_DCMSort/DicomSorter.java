/*
 * Groups every readable DICOM file under a root into series keyed by SeriesInstanceUID. It also
 * provides the upload folder under the system temp directory, which chkFolder empties before each
 * anonymization run.
 */
package AC_DCMSort;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import DicomDataStucture.AC_DcmStructure;

import DicomHandler.DcmFileSortSeries;

import DicomIO.AC_DicomReader;

import JalsaLia.JalsaLia_DownLoader;

/**
* 해당 Class : DICOM 파일을 Series별로 나누는 class.
*/

public class DicomSorter {
	/**
	 * This fixed path is shared by every run, and chkFolder deletes whatever it holds.
	 */
	private static final String m_sUploadPath = System.getProperty("java.io.tmpdir") + File.separator + "Upload";

	// every DICOM file under root by getSortFolderName; iSortType 1 : Series
	public static HashMap<String, DcmFileSortSeries> startSorting(File root, int iSortType) throws IOException {
		HashMap<String, DcmFileSortSeries> hmList = new HashMap<String, DcmFileSortSeries>();
		List<Path> fileList;
		// Collecting into a list inside try-with-resources closes the directory stream before any
		// file is parsed.
		try (Stream<Path> paths = Files.walk(root.toPath())) {
			fileList = paths.filter(Files::isRegularFile).toList();
		}
		for (Path path : fileList) {
			AC_DicomReader reader = new AC_DicomReader(path.toFile());
			// Files without the DICM marker, or that fail to parse, are skipped.
			if (reader.isIni()) {
				AC_DcmStructure dcmS = reader.getAttirbutes();
				// Slices without a SeriesInstanceUID all share the key returned for an absent tag,
				// and slices are kept in walk order.
				hmList.computeIfAbsent(getSortFolderName(dcmS), k -> new DcmFileSortSeries()).addSlice(dcmS, path.toFile().getAbsolutePath());
			}
		}
		return hmList;
	}

	public static String getSortFolderName(AC_DcmStructure dcmS) {
		return dcmS.getTagValue(0x0020000E);
	}

	// an empty upload folder, so only this upload's series are sent
	public static File chkFolder() {
		File fUpload = new File(m_sUploadPath);
		JalsaLia_DownLoader.deleteDirectory(fUpload);
		fUpload.mkdirs();
		return fUpload;
	}
}
