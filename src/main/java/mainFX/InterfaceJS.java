/*
 * Bridges calls from a JavaScript page into Swing and DICOM code: one entry point uploads a key
 * after the user picks a directory, the other downloads series into the temp folder and feeds them
 * to a viewer. The upload path parses the key, reads the JS array, shows a modal directory chooser
 * and hands the choice to UploadData. The display path clears the download folder, prepares the
 * look and feel, then for each series UID checks the path, downloads it and passes its folder's
 * files to one ViewerMain instance.
 */
package mainFX;

import AC_Viewer.ViewerMain;

import JalsaLia.JalsaLia_DownLoader;

import MelveNia.UploadData;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.ProgressMonitor;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import netscape.javascript.JSObject;

public class InterfaceJS {
	
	/**
	 * Replaced with a new viewer on each showImage call.
	 */
	ViewerMain DicomViewer = null;
	
	public int AMC_dicomSend(String imageKey,  JSObject array_protocolName) {
		boolean chkViwer = false;
		// The key is split on "|" and its last part decides the flag: "abc|true" gives true, "abc"
		// gives false; the whole key is still passed on unchanged.
		String[] imageKeySplit =  imageKey.split("\\|");
		if(imageKeySplit[imageKeySplit.length - 1].equals("true")){
			chkViwer = true;	
		}
		int num_protocol = 0;
		Object len = array_protocolName.getMember("length");
		num_protocol = (Integer) len;
		String[] protocolName = new String[num_protocol];
		
		if (len instanceof Number && num_protocol > 0) {
			for (int ii = 0; ii < num_protocol; ii++) {
				// Each element is read by index through getSlot and stored as its string form.
				protocolName[ii] = array_protocolName.getSlot(ii).toString();
			}
		}
		 
		try {
			// If this look and feel cannot be set, the trace is printed and the chooser opens with
			// the current one.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		JFileChooser dirChoser = new JFileChooser() {
			// keep the chooser dialog modal
			@Override
			protected JDialog createDialog(Component parent) throws HeadlessException {
				JDialog dialog = super.createDialog(parent);
				dialog.setModal(true);
				return dialog;
			}
		};
		dirChoser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// The chooser opens over a temporary always-on-top modal dialog as its parent, disposed as
		// soon as the choice returns.
		JDialog tmp = new JDialog();
		tmp.setModal(true);
		tmp.setAlwaysOnTop(true);
		
		int iResult = dirChoser.showOpenDialog(tmp);
		tmp.dispose();
		
		File selectedFile = null;
		// Approve uses the chosen directory and cancel returns 0; any other result reaches the
		// upload with selectedFile still null.
		if (iResult == JFileChooser.APPROVE_OPTION) {
			selectedFile = dirChoser.getSelectedFile();
			System.out.println(selectedFile);
		} else if (iResult == JFileChooser.CANCEL_OPTION) {
			return 0;
		}
		
	    return UploadData.startUpload(imageKey, selectedFile, chkViwer); 
	}



	public void showImage(JSObject key_list, JSObject p_list,
			JSObject suid_list, String userIdx, String aicropageurl, boolean roi_, boolean complete_, JSObject num_instance, String arr, String aicroAppAddData) {
		
		config.logger.info("showimage");
		
		// Emptying the download folder first keeps series from earlier calls out of this viewer.
		JalsaLia_DownLoader.deleteDirectory(new File(config.g_sDownLoadPath));
		System.setProperty("sun.java2d.uiScale.enabled", "true");
		System.setProperty("awt.useSystemAAFontSettings", "on");
		System.setProperty("swing.aatext", "true");
        ViewerMain.initializeLookAndFeel();
		ViewerMain.applyFlatLafCustomProperties();
		conJSObj2StrArr(key_list);
		conJSObj2StrArr(p_list);
		// The series UIDs are the comma-split string form of the JS array and drive the loop
		// below.
		String[] sSeriesUIDArr = conJSObj2StrArr(suid_list);
		conJSObj2StrArr(num_instance);
		
		JalsaLia_DownLoader downloader = new JalsaLia_DownLoader();
		System.out.println("Down Load Complite11");
		DicomViewer = new ViewerMain(false,"",false);
		System.out.println("Down Load Complite");
		  
		int iSeriresTotalNum = sSeriesUIDArr.length;
		int iProgressIDX = 1;
		// The same monitor is handed to the downloader; only its note text is updated here, once
		// per series.
		ProgressMonitor progressMonitor = new ProgressMonitor(new JDialog(), "DICOM Read", "DICOM Reading..... ( 0 / " + iSeriresTotalNum + " ) Series", 0, 100);
		downloader.setProgressMonitor(progressMonitor);
		
		
		for(String sSeriesUID : sSeriesUIDArr ){
			progressMonitor.setNote("Reading..... ( " + (iProgressIDX++) + " / " + iSeriresTotalNum + " ) Series" );
			// A UID that does not name a direct child of the download folder is skipped but still
			// counts toward the progress note.
			if (!isInsideDownloadPath(sSeriesUID)) {
				config.logger.info("skipping series outside download folder: " + sSeriesUID);
				continue;
			}
			System.out.println("Down Load Start");
			downloader.download(sSeriesUID);
			System.out.println("ViewrINsert");
			// Each series is read from its own subfolder, named by its UID, under the download
			// path.
			DicomViewer.inputDCMFiles(new File(config.g_sDownLoadPath+File.separator+sSeriesUID).listFiles());
			System.out.println("Down Load Complite");
		}
		progressMonitor.close();
		
		System.out.println(key_list.toString());
		System.out.println(p_list.toString());
		System.out.println(suid_list.toString());
		System.out.println(num_instance.toString());
		
	}
	
	// checks that the series folder resolves to a direct location under the download folder
	private static boolean isInsideDownloadPath(String sSeriesUID) {
		try {
			// Both paths are made canonical, so ".." and links are resolved first: "1.2.3" gives a
			// parent equal to base and passes, while "../x", "a/b" and "" do not; an IOException
			// also returns false.
			File base = new File(config.g_sDownLoadPath).getCanonicalFile();
			File target = new File(base, sSeriesUID).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}
	
	// splits the JS array's string form on commas
	private String[] conJSObj2StrArr(JSObject input ) {
		// A value containing a comma is split into several elements, and an empty string yields
		// one empty element.
		return input.toString().split(",");
	}
}
