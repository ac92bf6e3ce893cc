/*
 * Starts the JavaFX portal window and waits until its page exposes the InterfaceJS bridge, then
 * checks that the jar version is read from a manifest's Implementation-Version.
 */
package mainFX;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.web.WebView;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class AiCRO_WEBTest {
	@TempDir
	Path m_Dir;

	@Test
	@Timeout(60)
	void startShowsThePortalWithTheBridge() throws Exception {
		// Application.launch blocks until the application exits, so it runs on its own thread, and
		// its argument is the server address asserted at the end.
		new Thread(() -> Application.launch(AiCRO_WEB.class, "127.0.0.1:8080")).start();
		Object bridge = "";
		while (!bridge.equals("function function")) {
			Thread.sleep(200);
			// WebEngine may only be used on the JavaFX thread, so the script runs in a FutureTask
			// posted with runLater, and get() waits for it; the result is 'function function' once
			// both bridge methods exist.
			FutureTask<Object> check = new FutureTask<Object>(() -> ((WebView) Window.getWindows().get(0).getScene().getRoot()).getEngine()
					.executeScript("window.InterfaceJS ? typeof InterfaceJS.AMC_dicomSend + ' ' + typeof InterfaceJS.showImage : ''"));
			// The check is posted only once a window exists, and the 60-second timeout ends the
			// loop if the bridge never appears.
			if (!Window.getWindows().isEmpty()) {
				Platform.runLater(check);
				bridge = check.get();
			}
		}
		assertEquals("127.0.0.1:8080", AiCRO_WEB.m_RMSSeverURL);
	}

	@Test
	void jarVersionIsReadFromTheManifest() throws IOException {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "2.4.1");
		File jar = m_Dir.resolve("app.jar").toFile();
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		assertEquals("2.4.1", config.jarfileVersionChk(jar));
		// A file that is not a jar gives an empty version rather than an exception.
		assertEquals("", config.jarfileVersionChk(Files.writeString(m_Dir.resolve("no.jar"), "no jar").toFile()));
	}
}
