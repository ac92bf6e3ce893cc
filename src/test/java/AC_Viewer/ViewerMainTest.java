package AC_Viewer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import DicomDataStucture.AC_DcmStructure;

import DicomIO.TestDicom;

import MelveNia.UploadData;

import mainFX.AiCRO_WEB;

class ViewerMainTest {
	@TempDir
	Path m_Dir;

	@Test
	void labelingUploadsThePaintedSlice() throws Exception {
		String sSeries = "1.2.826.0.3." + System.currentTimeMillis();
		TestDicom.write(m_Dir.resolve("1.dcm").toFile(), true, sSeries, 1, 16, false);
		TestDicom.write(m_Dir.resolve("2.dcm").toFile(), true, sSeries, 2, 16, false);
		AiCRO_WEB.m_RMSSeverURL = "127.0.0.1:8080";
		FutureTask<Integer> upload = new FutureTask<Integer>(() -> UploadData.startUpload("IK3|SITE|SUBJ3|V1|MR|D|0|PRJ3|true", m_Dir.toFile(), true));
		new Thread(upload).start();

		ViewerMain viewer = null;
		for (int i = 0; i < 300 && (viewer == null || viewer.getDCMdata().getPatients().isEmpty()); i++) {
			Thread.sleep(100);
			viewer = (ViewerMain) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof ViewerMain && f.isDisplayable()).findFirst().orElse(null);
		}
		ViewerMain labeler = viewer;
		SwingUtilities.invokeAndWait(() -> {
			labeler.m_ImagePanel.dispatchEvent(new MouseEvent(labeler.m_ImagePanel, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false));
			labeler.m_LinkBtn.doClick();
		});
		assertEquals(1, upload.get());

		for (AC_DcmStructure copy : TestDicom.pacsCopies(sSeries)) {
			byte[] pixelData = copy.getValue(0x7FE00010);
			boolean bPainted = copy.getTagValue(0x00200013).equals("1");
			assertArrayEquals(bPainted ? new byte[] {-1, -1} : new byte[] {3, 0}, Arrays.copyOfRange(pixelData, 2, 4));
			assertEquals("PRJ3_SUBJ3", copy.getTagValue(0x00100020));
		}
		assertEquals(2, TestDicom.pacsCopies(sSeries).size());
	}
}
