/*
 * One study node, identified by StudyInstanceUID, holding its series in the order they were first
 * seen.
 */
package ViewerStructure;

import java.util.ArrayList;

/**
* 해당 Class : Study.
*/

public class AC_StudyInfo {
	final String m_sID;
	private final ArrayList<AC_SeriesInfo> m_Series = new ArrayList<AC_SeriesInfo>();

	AC_StudyInfo(String sID) {
		this.m_sID = sID;
	}

	public ArrayList<AC_SeriesInfo> getSeries() {
		return m_Series;
	}
}
