/*
 * End-to-end labeling test. It runs UploadData.startUpload on its own thread, finds the viewer it
 * opens, paints the first slice and presses Upload. It then checks the copies found by
 * TestDicom.pacsCopies and expects a result of 1. A second run closes the viewer instead and
 * expects 0.
 */
package AC_Viewer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;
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

	// starts the upload and returns its viewer once the slices are in
	private static ViewerMain labeler(FutureTask<Integer> upload) throws InterruptedException {
		// Polls every 100 ms, up to 300 times, for a displayable ViewerMain whose tree already has
		// a patient; it returns null if none appears.
		new Thread(upload).start();
		ViewerMain viewer = null;
		for (int i = 0; i < 300 && (viewer == null || viewer.getDCMdata().getPatients().isEmpty()); i++) {
			Thread.sleep(100);
			viewer = (ViewerMain) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof ViewerMain && f.isDisplayable()).findFirst().orElse(null);
		}
		return viewer;
	}

	@Test
	void labelingUploadsThePaintedSlice() throws Exception {
		// A time-based series UID keeps this run's copies apart from files left by earlier runs.
		String sSeries = "1.2.826.0.3." + System.currentTimeMillis();
		TestDicom.write(m_Dir.resolve("1.dcm").toFile(), true, sSeries, 1, 16, false);
		TestDicom.write(m_Dir.resolve("2.dcm").toFile(), true, sSeries, 2, 16, false);
		// The upload talks to a server on this machine.
		AiCRO_WEB.m_RMSSeverURL = "127.0.0.1:8080";
		Callable<Integer> job = () -> UploadData.startUpload("IK3|SITE|SUBJ3|V1|MR|D|0|PRJ3|true", m_Dir.toFile(), true);
		FutureTask<Integer> upload = new FutureTask<Integer>(job);
		ViewerMain labeler = labeler(upload);
		SwingUtilities.invokeAndWait(() -> {
			// Pressing near the top-left paints the first slice so that pixel 1, stored at bytes
			// 2–3, is marked.
			labeler.m_ImagePanel.dispatchEvent(new MouseEvent(labeler.m_ImagePanel, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false));
			labeler.m_SeriesList.clearSelection();
			labeler.m_LinkBtn.doClick();
		});
		assertEquals(1, upload.get());

		for (AC_DcmStructure copy : TestDicom.pacsCopies(sSeries)) {
			byte[] pixelData = copy.getValue(0x7FE00010);
			boolean bPainted = copy.getTagValue(0x00200013).equals("1");
			// A painted unsigned 16-bit pixel becomes FF FF, while an unpainted pixel 1 keeps 1*3
			// = 3, stored as {3, 0}.
			assertArrayEquals(bPainted ? new byte[] {-1, -1} : new byte[] {3, 0}, Arrays.copyOfRange(pixelData, 2, 4));
			assertEquals("PRJ3_SUBJ3", copy.getTagValue(0x00100020));
		}
		// Exactly one copy per slice.
		assertEquals(2, TestDicom.pacsCopies(sSeries).size());

		// closed without pressing Upload: nothing sent
		FutureTask<Integer> closed = new FutureTask<Integer>(job);
		ViewerMain closing = labeler(closed);
		// WINDOW_CLOSING runs close(), which resumes the upload thread without any Upload press.
		SwingUtilities.invokeAndWait(() -> closing.dispatchEvent(new WindowEvent(closing, WindowEvent.WINDOW_CLOSING)));
		assertEquals(0, closed.get());
	}
}
