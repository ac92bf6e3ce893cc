package JalsaLia;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.ProgressMonitor;

import mainFX.AiCRO_WEB;
import mainFX.config;

/**
* 해당 Class : DownLoad 데이터에 대해 폴더내 데이터를 초기화하는 class.
*/

public class JalsaLia_DownLoader{
	private final String m_sBatFilePath = config.g_sBatFilePath+"getscu.bat";    // get scu Bat 실행 파일 Path
	private final String m_sDownLoadPath = config.g_sDownLoadPath;    // DownLoad Folder Path
	
	private String port="11112"; // Download 시 사용할 PACS의 Port

	private ProgressMonitor m_proGM = null;    // Progress Monitor

	
	// PACS의 Port 입력
	public void setPort(String inPort) {
		this.port = inPort;
	}

	// Progress Monitor 설정
	public void setProgressMonitor(ProgressMonitor input) {
		this.m_proGM = input;


		this.m_proGM.setMillisToDecideToPopup(0);
		this.m_proGM.setMillisToPopup(0);
		this.m_proGM.setProgress(0);
		
	}

    /**
     *DicomIMGSeverURL을 통해서 DICOM 데이터를 Download한다.
     * @param sSeriesList Series UID 목록.
     * @return 항상 0.
     */
	public int download(String[] sSeriesList) {
		/** DownLoad Path 하위에 폴더가 존재하면 혈재 폴더 내부를 전부 지운다*/
		File[] chkFolder = (new File(m_sDownLoadPath)).listFiles();
		if(chkFolder != null && chkFolder.length != 0) {
			for(File tmp  : chkFolder) {
				deleteDirectory(tmp);
			}
		}
		/** DownLoad한다*/
		for(String tmpSeries : sSeriesList) {
			download(tmpSeries);
		}
			
		return 0;
	}

    /**
     *전달받은 폴더 혹은 파일을 삭제한다.
     * @param path 삭제할 File PATH
     * @return 삭제 성공여부.
     */
	public static boolean deleteDirectory(File path) {
        if(!path.exists()) {
            return false;
        }
 
        File[] files = path.listFiles();
        // 파일인 경우 listFiles()는 null을 반환함
        if(files != null) {
            for(File file : files) {
               if(file.isDirectory()) {
            	   deleteDirectory(file);
               } else {
                   file.delete();
               }
            }
        }
 
        return path.delete();
    }

    /**
     *Series ID를 통한 DICOM 데이터를 Download한다.
     * @param sSeriesUID Series ID.
     * @return 항상 0.
     */
	public int download(String sSeriesUID) {		 
		Process p = null;
		BufferedReader reader = null;
        try {
        	// "getscu.bat -c DCM4CHEE@<server>:11112 -L SERIES -m 0020000E=xxxxx(Series UID) --directory D:\\DicomSave\"
        	if(sSeriesUID == null || !sSeriesUID.matches("[0-9.]+")) {
        		throw new IllegalArgumentException("Invalid Series UID : "+sSeriesUID);
        	}
        	if(port == null || !port.matches("[0-9]+")) {
        		throw new IllegalArgumentException("Invalid Port : "+port);
        	}
        	String[] cmd = {
        			m_sBatFilePath,
        			"-c", "DCM4CHEE@"+AiCRO_WEB.m_DicomIMGSeverURL+":"+port,
        			"-L", "SERIES",
        			"-m", "0020000E="+sSeriesUID,
        			"--directory", m_sDownLoadPath+File.separator+sSeriesUID
        	};
        	p = Runtime.getRuntime().exec(cmd);
        	System.out.println(String.join(" ", cmd));
        	reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
             
            int iProgressNum = 0;
            this.m_proGM.setProgress(iProgressNum);
            
            int iIdx = 0;
            String line = "";
            while ((line = reader.readLine()) != null) {
            	System.out.println(line);
            	if(line.contains("PresentationContext[id:")) {
            		iIdx++;
            		this.m_proGM.setMaximum(iIdx);
            	}
            	if(line.contains("DEBUG - Command:")) {
            		this.m_proGM.setProgress(iProgressNum++);
            	}
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	 if(reader != null) {
                 try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	 }
        	 if(p != null) {
        		 p.destroy();
        	 }
        }
        
        this.m_proGM.close();
        System.out.println("Down Load Complite");
		return 0;
	}
	
}
