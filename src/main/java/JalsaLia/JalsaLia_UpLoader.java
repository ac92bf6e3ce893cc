package JalsaLia;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.ProgressMonitor;

import mainFX.config;

/**
* 해당 Class : Upload 데이터에 대한 DCM4CHEE의 명령어를 실행.
*/

public class JalsaLia_UpLoader {
	private final String m_sBatFilePath = config.g_sBatFilePath+"storescu.bat";
	private boolean sokectChk = false;
	private String uploadURL = "";
	private String port="11112";
	
	private ProgressMonitor m_proGM = null;
	private final String[] ERROR_CMD = {"Failed to scan file","errorComment"};
	public JalsaLia_UpLoader() {
		this.uploadURL = "dicom-store.example";
	}
	// The socket connection was successful.
	public boolean isConnect() {
		return sokectChk;
	}
	// Upload 시 사용할 PACS의 Port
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
     * [기능] 전달받은 시리즈 폴터에 대해 StorSCU 명령어를 실행하는 함수
     * @param sSeriesList Upload하고자 하는 시리즈 폴더 (상위 폴더 이름은 사용하지 않고, 상위 폴더의 모든 하위 폴더를 Uplaod하고자 하는 경우 사용)
     * @return Upload된 폴더 개수
     */
	public int upload(File[] sSeriesList) {
		int idx = 0;
		for(File tmpSeries : sSeriesList) {
			if(upload(tmpSeries)) {
				idx++;
			}
		}
		return idx;
	}

    /**
     * [기능] 전달받은 시리즈 폴터에 대해 StorSCU 명령어를 실행하는 함수
     * @param sUploadPath Upload하고자 하는 시리즈 폴더
     * @return Upload 성공 여부
     */
	public boolean upload(File sUploadPath) {
		Process p = null;
		sokectChk = false;
		BufferedReader reader = null;
		System.out.println("m_sBatFilePath : "+this.m_sBatFilePath);
		try {
        	// "storescu.bat -c DCM4CHEE@<server>:11112 "C:/00000005"
			String cmd = this.m_sBatFilePath+" -c DCM4CHEE@"+this.uploadURL+":"+this.port+" \""+sUploadPath+"\"";
        	config.logger.info("storescu cmd Line : "+cmd);
        	p = Runtime.getRuntime().exec(cmd);
        	
        	reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
             
            if(reader == null) {
            	config.logger.error("DCM4CHE Upload Fail(null)");
				return false;
            }
            int iProgressNum = 0;
            this.m_proGM.setProgress(iProgressNum);
            
            String line = "";
            while ((line = reader.readLine()) != null) {
            	if(line.contains("INFO  - Established connection Socket")) {
            		sokectChk = true;
            	}
            	if(!chkError(line)) {
            		return false;
            	}else {
            		config.logger.info(line);
            		if(line.contains("DEBUG - Command:")) {
            			iProgressNum++;
            			if(iProgressNum % 2 == 0) {  // 요청/응답 command가 쌍으로 출력되므로 2로 나눔
            				this.m_proGM.setProgress(iProgressNum/2);
                		}
            		}
            	}
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            return false;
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
        if(sokectChk == false) return false;
        return true;
	}

    /**
     * [기능] storescu를 통해서 나온 로그가 에러인지 아닌지 체크하는 함수
     * @param input 로그 String
     * @return 에러가 없으면 true
     */
	public boolean chkError(String input) {
		for(String sTmp : ERROR_CMD) {
			if(input.contains(sTmp)) {
				config.logger.error(input);
				config.logger.error("DCM4CHE Upload Fail : "+input);
				return false;
			}
		}
		return true;
	}
	
}
