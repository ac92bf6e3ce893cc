/*
 * Holds shared constants: the logger, local paths and several sets of host and page addresses,
 * plus a helper that reads a version string from a jar manifest. The download path is used by
 * InterfaceJS both to clear old data and to find each series folder.
 */
package mainFX;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class config {

	public static Logger logger = LoggerFactory.getLogger("Defult");
	/**
	 * A "PACS" folder under the JVM temp directory, computed once at class load.
	 */
	public static final String g_sDownLoadPath	= System.getProperty("java.io.tmpdir") + File.separator + "PACS";
	/**
	 * Resolved against the working directory at class load, ending with a separator so file names
	 * can be appended.
	 */
	public static final String g_sBatFilePath	= new File("").getAbsolutePath()+File.separator+"dcm4che"+File.separator+"bin"+File.separator;

	public static final String g_sStartPageURL	= "https://portal.example/";
	public static final String m_sRMSSeverURL	= "portal.example";
	public static final String m_DicomIMGSeverURL= "portal.example";
	public static final int mod = 1;
	
	/**
	 * Alternate sets of start page and server hosts, each with the same three-part shape as the
	 * default set above.
	 */
	public static final String CN_g_sStartPageURL	= "http://portal-cn.example/";
	public static final String CN_m_sRMSSeverURL	= "portal-cn.example";
	public static final String CN_m_DicomIMGSeverURL= "portal-cn.example";
	public static final String EU_g_sStartPageURL	= "http://portal-eu.example";
	public static final String EU_m_sRMSSeverURL	= "portal-eu.example";
	public static final String EU_m_DicomIMGSeverURL= "portal-eu.example";

	public static final String g_sVersionURL	= "?platform=aicro&aicroAppVersion=20180202";
	public static final String g_sAPIVerson	= "";
	private static final String ROOTPATH= "";
	
	public static final String ICON_IMG_MAIN = "ICN_MAIN.png";
	
	
	/**
	 * Returns "" when the jar cannot be opened, has no manifest, or has neither version key;
	 * errors are printed, not thrown.
	 */
	public static String jarfileVersionChk(File file) {
		JarFile jar = null;
		try {
			jar = new JarFile(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (jar == null) {
			return "";
		}
		Manifest manifest = null;
		try {
			manifest = jar.getManifest();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
		String versionNumber = "";
		Attributes attributes = manifest == null ? null : manifest.getMainAttributes();
		if (attributes != null) {
		    Iterator it = attributes.keySet().iterator();
		    while (it.hasNext()) {
		        Attributes.Name key = (Attributes.Name) it.next();
		        String keyword = key.toString();
		        // The first of the two keys met by the iterator wins, and the loop stops there.
		        if (keyword.equals("Implementation-Version") || keyword.equals("Bundle-Version")) {
		            versionNumber = (String) attributes.get(key);
		            break;
		        }
		    }
		}

		// The jar is closed even when reading the manifest failed; a close failure is printed and
		// the version is still returned.
		try {
			jar.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return versionNumber;
	}
	
}
