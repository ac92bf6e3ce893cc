/*
 * One patient node of the viewer's tree, identified by PatientID, holding its studies in the order
 * they were first seen.
 */
package ViewerStructure;

import java.util.ArrayList;

/**
* 해당 Class : Patient.
*/

public class AC_PatientInfo {
	final String m_sID;
	private final ArrayList<AC_StudyInfo> m_Studies = new ArrayList<AC_StudyInfo>();

	AC_PatientInfo(String sID) {
		this.m_sID = sID;
	}

	public ArrayList<AC_StudyInfo> getStudies() {
		return m_Studies;
	}
}
