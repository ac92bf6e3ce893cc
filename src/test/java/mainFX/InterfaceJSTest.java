/*
 * Uploads three slices of one series to the PACS, then checks that InterfaceJS.showImage loads
 * them into its viewer and that JalsaLia_DownLoader saves them into a folder named by the series
 * UID. The page's arrays are faked with JSObjects that carry only a string form.
 */
package mainFX;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import javax.swing.ProgressMonitor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import DicomIO.TestDicom;

import JalsaLia.JalsaLia_DownLoader;
import JalsaLia.JalsaLia_UpLoader;

import ViewerStructure.AC_SeriesInfo;

import netscape.javascript.JSObject;

class InterfaceJSTest {
	@TempDir
	Path m_Dir;

	// the page's JS array: its string form joins the values with commas
	private static JSObject jsArray(String sValues) {
		// Every member but toString returns null or does nothing, so code reading these arrays
		// gets values only through the joined string.
		return new JSObject() {
			public Object call(String sName, Object... args) { return null; }
			public Object eval(String s) { return null; }
			public Object getMember(String sName) { return null; }
			public void setMember(String sName, Object value) { }
			public void removeMember(String sName) { }
			public Object getSlot(int i) { return null; }
			public void setSlot(int i, Object value) { }
			public String toString() { return sValues; }
		};
	}

	@Test
	void showImageDownloadsTheSeriesFromThePacsIntoTheViewer() throws Exception {
		String sSeries = "1.2.826.0.4." + System.currentTimeMillis();
		for (int i = 1; i <= 3; i++) {
			TestDicom.write(m_Dir.resolve(i + ".dcm").toFile(), true, sSeries, i, 16, false);
		}
		JalsaLia_UpLoader uploader = new JalsaLia_UpLoader();
		uploader.setProgressMonitor(new ProgressMonitor(null, "", "", 0, 1));
		uploader.upload(m_Dir.toFile());
		new File(config.g_sDownLoadPath).mkdirs();

		InterfaceJS bridge = new InterfaceJS();
		// The series list also holds ../x, which names no uploaded series, yet the viewer is still
		// expected to end with one patient whose first series has all three slices.
		bridge.showImage(jsArray("IK1,IK2"), jsArray(""), jsArray(sSeries + ",../x"), "user01", "", false, true, jsArray("3,1"), "", "");
		AC_SeriesInfo series = bridge.DicomViewer.getDCMdata().getPatients().get(0).getStudies().get(0).getSeries().get(0);
		assertEquals(3, series.getSliceList().size());
		assertEquals(1, bridge.DicomViewer.getDCMdata().getPatients().size());
		bridge.DicomViewer.close();

		// The folder is emptied first so that the count below sees only files from this download,
		// one for each uploaded slice.
		JalsaLia_DownLoader.deleteDirectory(new File(config.g_sDownLoadPath));
		JalsaLia_DownLoader downloader = new JalsaLia_DownLoader();
		downloader.setProgressMonitor(new ProgressMonitor(null, "", "", 0, 1));
		downloader.download(new String[] {sSeries});
		assertEquals(3, new File(config.g_sDownLoadPath, sSeries).list().length);
	}
}
