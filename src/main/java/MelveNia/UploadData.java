package MelveNia;

import AC_DCMAnonymization.DicomAnonymization;

import AC_DCMSort.DicomSorter;

import AC_Viewer.ViewerMain;

import JalsaLia.JalsaLia_UpLoader;

import DicomDataStucture.AC_DcmStructure;

import DicomHandler.DcmFileSortSeries;

import DicomIO.AC_DicomReader;

import ViewerStructure.AC_PatientInfo;
import ViewerStructure.AC_SeriesInfo;
import ViewerStructure.AC_SliceInfo;
import ViewerStructure.AC_StudyInfo;
import ViewerStructure.AC_ViewrDcmData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

import mainFX.AiCRO_WEB;
import mainFX.config;

public class UploadData {
	private static String m_SeverURL = "https://dicom-store.example/";
	  
    /**
     * [기능] 업로드 실제 절차를 수행하는 함수
     * @param imageKey 이미지 Key ('|' 구분 문자열)
     * @param rootpath Upload시작 위치
     * @param flagViewer 뷰어를 통한 레이블링 이미지 Upload 여부
     * @return Upload된 시리즈 개수
     */
	public static int startUpload(String imageKey, File rootpath, boolean flagViewer) {
		File[] fSortPath = {null};
		DicomAnonymization.setPatientID(imageKey.split("\\|")[7]+"_"+imageKey.split("\\|")[2]);
		if(!flagViewer) {
			// 분류 기준에 따른 DICOM Sort 실행
	        HashMap<String,DcmFileSortSeries> hmList = null;
	        try {
	        	/** 분류기준에 따른 디렉토리 구조 생성과 파일 저장*/
		        hmList = DicomSorter.startSorting(rootpath, 1);
		        if(hmList == null) {
		        	return 0;
		        }
		        if(hmList.size() == 0) {
		        	return 0;
		        }
			} catch (IOException e) {
				e.printStackTrace();
				return 0;
			}
			
			// Minimum Anonymization + Move File
			fSortPath[0] = new File(DicomAnonymization.startMinimumAnonymi(hmList, rootpath));
		}else {
			// 분류 기준에 따른 DICOM Sort 실행
			DicomSorter.chkFolder();
	        Thread viewerTread = new Thread() {
		        public void run() {
		        	System.setProperty("sun.java2d.uiScale.enabled", "true");
		        	System.setProperty("awt.useSystemAAFontSettings", "on");
		        	System.setProperty("swing.aatext", "true");
		        	ViewerMain.initializeLookAndFeel();
		        	ViewerMain.applyFlatLafCustomProperties();
		        	ViewerMain DicomViewer = new ViewerMain(false, "", true);
		        	DicomViewer.setTread(this);
		        	ActionListener uploadListener = new ActionListener() {
		        	    @Override
		        	    public void actionPerformed(ActionEvent e) {
				        	// 뷰어에서 수정한 DICOM Class
				        	AC_ViewrDcmData dcm = DicomViewer.getDCMdata();
				        	
				        	// 분류 기준에 따른 DICOM Class 전송용 정보클래스
				        	HashMap<String,DcmFileSortSeries> hmList = new HashMap<String,DcmFileSortSeries>();
				        	HashMap<String,byte[]> pixelDataList = new HashMap<String,byte[]>();
				        	AC_DicomReader reader = new AC_DicomReader();
				        	AC_DcmStructure dcmS = new AC_DcmStructure();
				        	// 뷰어에서 수정한 DICOM Class => File 이름을 사용하기위해 File이름으로 Sort
				        	for(AC_PatientInfo tmpPat : dcm.getPatients()) {
				        		for(AC_StudyInfo tmpStudy : tmpPat.getStudies()) {
				        			for(AC_SeriesInfo tmpSeries : tmpStudy.getSeries()) {
				        				String keyVaule = "";
				        				DcmFileSortSeries sortSeries = new DcmFileSortSeries();
				        				for(AC_SliceInfo tmpSlice : tmpSeries.getSliceList()) {
				        					// 임시로 Matching되는 Header값을 가져온다.
				        					 reader.readDCMFile(tmpSlice.getFile());
			        					     try {
												dcmS = reader.getAttirbutes();
							        			 // 추가한 Dicom Header 정보를 가져옴
							        			 keyVaule = DicomSorter.getSortFolderName(dcmS);
							        			 sortSeries.addSlice(dcmS, tmpSlice.getFile().getAbsolutePath());
							        			 // 해당 Series의 PixelData를 가져온다.
							        			 pixelDataList.put(tmpSlice.getFile().getAbsolutePath(), tmpSlice.getDrawROIPixelData());
							        			 System.out.println();
											} catch (IOException ex) {
												ex.printStackTrace();
											}
				        				}
				        				hmList.put(keyVaule, sortSeries);
				        			}
				        		}
				        	}
				        	// Minimum Anonymization + Move File
					        fSortPath[0] = new File(DicomAnonymization.startMinimumAnonymi(hmList, rootpath, pixelDataList));
					        DicomViewer.close();
		        	    }
		        	};
		        	DicomViewer.setExtentLinkbtn(uploadListener);
		        	
		        	DicomViewer.inputDCMFiles(rootpath.listFiles());
		        	this.suspend();
		        }
			};
			viewerTread.start();
			try {
				viewerTread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(fSortPath[0] == null) {
			return 0;
		}
		return AnonyAndUpload(imageKey, fSortPath[0]);
	}
	
    /**
     * [기능] 전달받은 시리즈 폴터에 대해 0020000E(Series ID)를 뽑아서 StorSCU 명령어를 실행하는 함수, 전송 성공시 RMS에 Upload 상태를 전송함
     * @param fSortPath Anonymization된 시리즈 폴더
     * @return 전송에 성공한 시리즈 개수
     */
	public static int AnonyAndUpload(String imageKey, File fSortPath) {
		// Series_Uid의 수
		int iSendNum = 0;
		int iSeriresTotalNum = fSortPath.listFiles().length;
        // StorSCU 호출
        JalsaLia_UpLoader dcm4Uploader = new JalsaLia_UpLoader();
    	JDialog tmp = new JDialog();
    	tmp.setAlwaysOnTop(true);
    	ProgressMonitor progressMonitor = new ProgressMonitor(tmp, "DICOM Upload", "DICOM Uploading..... ( 1 / "+iSeriresTotalNum + " ) Series", 0, iSeriresTotalNum);
    	progressMonitor.setMillisToDecideToPopup(0);
    	progressMonitor.setMillisToPopup(0);
    	int iProgressIDX = 1;
        for(File tmpFile : fSortPath.listFiles()) {
        	/** 시리즈 폴더의 첫번째 파일을 불러옴 */
        	progressMonitor.setNote("Uploading..... ( " + iProgressIDX++ + " / "+iSeriresTotalNum+ " ) Series");
        	File dcmFile = chkFile(tmpFile);
        	
        	/** 파일이 null인 경우 건너뜀*/
        	if(dcmFile == null) continue;
        	
            AC_DicomReader dcmR = new AC_DicomReader(dcmFile);
            AC_DcmStructure dcmS = null;

            /** 읽어드린 DICOM File 의 상태가 에러가 없을 경우 진행 */
            if(dcmR.isIni()) {
            	/** 읽어드린 DICOM 의 attribute 정보 읽어옴*/
                try {
                	dcmS =  dcmR.getAttirbutes();
                } catch (IOException e) {
                    e.printStackTrace();
                    config.logger.error("get DCM Attirbutes Fail");
                    continue;
                }	
                /** Series UID, ProtocolName, StudyDescription 추출 */
                String sSeriesUID = dcmS.getTagValue(0x0020000E);
                String sProtocolName = dcmS.getTagValue(0x00181030);
                String sStudyDescription = dcmS.getTagValue(0x00081030);
                String sFolderName = tmpFile.getName();
                String sDicomHeader = dcmS.getDicomHeaderList();
                config.logger.info(tmpFile.getAbsolutePath());

                /** StorSCU 로 전송 후 전송 성공여부 체크 */
                dcm4Uploader.setProgressMonitor(progressMonitor);
                progressMonitor.setMaximum(tmpFile.listFiles().length);
                if(!dcm4Uploader.upload(tmpFile)) {
                	if(!dcm4Uploader.isConnect()) {
                		JFrame jf = new JFrame();
                		jf.setAlwaysOnTop(true);
                		JOptionPane.showMessageDialog(jf, "The sending was interrupted because the DICOM network could not be connected. ", "Error", JOptionPane.ERROR_MESSAGE);
                		jf.dispose();
                        break;
                	}else {
                		config.logger.error("DCM4CHE Fail"+tmpFile.getAbsolutePath());
                	}
                	
                /** RMS 에 DICOM 상태값 Update */	
                }else if(!sendReturn(imageKey, 1, 1, 1, sSeriesUID, sProtocolName, sStudyDescription, sFolderName, sDicomHeader)) {
                    config.logger.error("RMS Update Fail");
                }else {
                    iSendNum++;
                    dcmR.close();
                }
            }
        }
        progressMonitor.close();
        tmp.dispose();
        return iSendNum;
	}
	
	/**
     * [기능] 전달받은 시리즈 폴더에서 첫번째 파일을 추출하는 함수
     * @param directoryName DICOM 시리즈 폴더
     * @return 해당 시리즈 폴더의 첫번째 파일
     */
	private static File chkFile(File directoryName) {
		File[] listFile = directoryName.listFiles();
		for(File tmpFile : listFile) {
			if(tmpFile.isFile()) {
				return tmpFile;
			}
		}
		return null;
	}

    /**
     * [기능] StorSCU전송후 성공시 RMS DB에 DICMO 업데이트 정보 입력
     * @param imageKey 	RMS DB UNIQUE Key
     * @param qaStatus 	0. not checking / 1. checking
     * @param anonyStatus 0. not anonymization / 1. anonymization
     * @param uploadStatus 0. not upload / 1. upload
     * @param seriesUID DICOM Series Instance UID
     * @return RMS DB에서 Update 성공 여부
     */
    public static boolean sendReturn(String imageKey, int qaStatus, int anonyStatus, int uploadStatus, String seriesUID, String protocolName, String studyDescription, String folderName, String dicomHeader) {
        // 전송할 서버 URL 설정
        String serverUrl = "http://"+AiCRO_WEB.m_RMSSeverURL;
        String api = "/api/aicro/imaging/afterupload";
        config.logger.info("Send URL : "+ serverUrl);
        String url = serverUrl+api;
        config.logger.info("Send URL : "+ url);
        // 전송할 데이터 설정
        Map<String, String> params = new HashMap<>();
        params.put("imageKey"      , imageKey	    );
        params.put("qaStatus"      , Integer.toString(qaStatus)	    );
        params.put("anonyStatus"     , Integer.toString(anonyStatus)	    );
        params.put("uploadStatus"     , Integer.toString(uploadStatus)	    );
        params.put("protocolName"   , protocolName    );
        params.put("studyDescription", studyDescription);
        params.put("folderName"     , folderName     );
        params.put("dicomHeader"    , dicomHeader     );
        params.put("seriesUID"      , seriesUID	    );
        String result = HttpProxy.post(url, params);
        result = result.replaceAll("result", "");
        if(result.toUpperCase().contains("S")) {
            return true;
        }else {
            return false;
        }
    }
}
