/*
 * One series node holding its UID, the slices that AC_ViewrDcmData keeps sorted, and the name the
 * series list shows through toString.
 */
package ViewerStructure;

import java.util.ArrayList;

/**
* 해당 Class : Series.
*/

public class AC_SeriesInfo {
	final String m_sID;
	private final String m_sName;    // SeriesDescription, else the UID
	private final ArrayList<AC_SliceInfo> m_SliceList = new ArrayList<AC_SliceInfo>();

	AC_SeriesInfo(String sID, String sDescription) {
		this.m_sID = sID;
		// With no SeriesDescription, the list shows the UID, e.g. "1.2.9".
		this.m_sName = sDescription.isEmpty() ? sID : sDescription;
	}

	public ArrayList<AC_SliceInfo> getSliceList() {
		return m_SliceList;
	}

	@Override
	public String toString() {
		return m_sName;
	}
}
