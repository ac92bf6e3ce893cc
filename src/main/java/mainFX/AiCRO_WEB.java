/*
 * JavaFX entry point that loads the portal page in a WebView and, after each successful load,
 * gives the page's JavaScript an InterfaceJS object as window.InterfaceJS. Hiding the stage exits
 * the JVM.
 */
package mainFX;

import java.io.File;
import java.util.List;

import javafx.application.Application;
import javafx.concurrent.Worker;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import netscape.javascript.JSObject;

/**
* 해당 Class : Portal WebView, Page의 window에 InterfaceJS를 넘긴다.
*/

public class AiCRO_WEB extends Application {
	/**
	 * Public and static, so other code can change the server; start replaces it with the first
	 * argument.
	 */
	public static String m_RMSSeverURL = config.m_sRMSSeverURL;
	public static String m_DicomIMGSeverURL = config.m_DicomIMGSeverURL;

	private final InterfaceJS m_InterfaceJS = new InterfaceJS();

	// the first argument "host:port" points at a portal on this machine
	@Override
	public void start(Stage stage) {
		// mkdirs does nothing when the folder already exists.
		new File(config.g_sDownLoadPath).mkdirs();
		String sStartPage = config.g_sStartPageURL + config.g_sVersionURL;
		List<String> args = getParameters().getRaw();
		if (!args.isEmpty()) {
			m_RMSSeverURL = args.get(0);
			sStartPage = "http://" + args.get(0) + "/" + config.g_sVersionURL;
		}
		WebView webView = new WebView();
		WebEngine engine = webView.getEngine();
		engine.getLoadWorker().stateProperty().addListener((obs, oldState, newState) -> {
			// Set again on every successful load, since each new page gets a fresh window object.
			if (newState == Worker.State.SUCCEEDED) {
				((JSObject) engine.executeScript("window")).setMember("InterfaceJS", m_InterfaceJS);
			}
		});
		engine.load(sStartPage);
		stage.setTitle("AiCRO");
		stage.getIcons().add(new Image(AiCRO_WEB.class.getResourceAsStream("/" + config.ICON_IMG_MAIN)));
		stage.setScene(new Scene(webView, 1280, 800));
		// System.exit also ends any open Swing viewers and worker threads.
		stage.setOnHidden(e -> System.exit(0));
		stage.show();
	}
}
