package DicomHandler;

import java.util.LinkedHashMap;

import DicomDataStucture.AC_DcmStructure;

/**
* 해당 Class : 하나의 Series에 속한 Slice.
*/

public class DcmFileSortSeries {
	private final LinkedHashMap<String, AC_DcmStructure> m_Slices = new LinkedHashMap<>();    // file path -> DICOM

	public void addSlice(AC_DcmStructure dcmS, String sPath) {
		m_Slices.put(sPath, dcmS);
	}

	public LinkedHashMap<String, AC_DcmStructure> getSlices() {
		return m_Slices;
	}
}
