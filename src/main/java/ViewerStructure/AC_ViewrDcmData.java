/*
 * Keeps the viewer's patient, study, series and slice tree. Each new slice is matched by
 * PatientID, then StudyInstanceUID, then SeriesInstanceUID, and any missing node is created along
 * the way.
 */
package ViewerStructure;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Predicate;
import java.util.function.Supplier;

import DicomDataStucture.AC_DcmStructure;

/**
* 해당 Class : Patient -> Study -> Series -> Slice.
*/

public class AC_ViewrDcmData {
	private final ArrayList<AC_PatientInfo> m_Patients = new ArrayList<AC_PatientInfo>();

	public ArrayList<AC_PatientInfo> getPatients() {
		return m_Patients;
	}

	// adds the slice by InstanceNumber to its series, returned
	public AC_SeriesInfo addSlice(File file, AC_DcmStructure dcmS) {
		String sPatientID = dcmS.getTagValue(0x00100020);
		String sStudyUID = dcmS.getTagValue(0x0020000D);
		String sSeriesUID = dcmS.getTagValue(0x0020000E);
		AC_PatientInfo patient = find(m_Patients, p -> p.m_sID.equals(sPatientID), () -> new AC_PatientInfo(sPatientID));
		AC_StudyInfo study = find(patient.getStudies(), s -> s.m_sID.equals(sStudyUID), () -> new AC_StudyInfo(sStudyUID));
		AC_SeriesInfo series = find(study.getSeries(), s -> s.m_sID.equals(sSeriesUID), () -> new AC_SeriesInfo(sSeriesUID, dcmS.getTagValue(0x0008103E)));
		series.getSliceList().add(new AC_SliceInfo(file, dcmS));
		// Re-sorted after each insert; the sort is stable, so equal InstanceNumbers keep their
		// arrival order.
		series.getSliceList().sort(Comparator.comparingInt(s -> s.m_iInstance));
		return series;
	}

	/**
	 * Linear search; with no match, the supplier's node is appended and returned, so an ID appears
	 * once per list, while the same series UID under two studies gives two nodes.
	 */
	private static <T> T find(ArrayList<T> list, Predicate<T> match, Supplier<T> make) {
		for (T item : list) {
			if (match.test(item)) {
				return item;
			}
		}
		T item = make.get();
		list.add(item);
		return item;
	}
}
