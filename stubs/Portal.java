/*
 * Stand-in for the AiCRO portal web site and its RMS API (not the real portal). Run: java Portal.java <port>
 *  GET /  : the start page; its buttons call the program's InterfaceJS (upload, label and upload, show images)
 *  POST /api/aicro/imaging/afterupload : records the series that UploadData.sendReturn reports
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Portal {
	private static final List<Map<String, String>> m_SeriesList = new CopyOnWriteArrayList<>();    // recorded afterupload posts

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", Portal::page);
		server.createContext("/api/aicro/imaging/afterupload", Portal::afterUpload);
		server.start();
	}

	// records the form fields; success when imageKey and seriesUID are given
	private static void afterUpload(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String sPair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] keyValue = sPair.split("=", 2);
			if (keyValue.length == 2) {
				form.put(URLDecoder.decode(keyValue[0], UTF_8), URLDecoder.decode(keyValue[1], UTF_8));
			}
		}
		boolean bSuccess = !form.getOrDefault("imageKey", "").isEmpty() && !form.getOrDefault("seriesUID", "").isEmpty();
		if (bSuccess) {
			m_SeriesList.add(form);
		}
		answer(ex, "application/json", "{\"result\":\"" + (bSuccess ? "success" : "fail") + "\"}");
	}

	// the start page with the recorded series
	private static void page(HttpExchange ex) throws IOException {
		String sQuery = ex.getRequestURI().getQuery();
		StringBuilder sbKeys = new StringBuilder(), sbUIDs = new StringBuilder(), sbList = new StringBuilder();
		for (Map<String, String> series : m_SeriesList) {
			sbKeys.append(js(series.get("imageKey"))).append(',');
			sbUIDs.append(js(series.get("seriesUID"))).append(',');
			sbList.append("<li>").append(html(series.get("seriesUID") + " | " + series.get("protocolName") + " | "
					+ series.get("studyDescription") + " | " + series.get("folderName")))
					.append("<details><pre>").append(html(series.get("dicomHeader"))).append("</pre></details></li>");
		}
		answer(ex, "text/html", "<html><body><h3>AiCRO portal (stand-in)</h3>"
				+ "<input id=key size=70 value='IK0001|SITE01|SUBJ01|V1|MR|20261218|0|PRJ01|false'> "
				+ "<button onclick='send(false)'>Upload</button> <button onclick='send(true)'>Label and upload</button>"
				+ "<p id=sent>" + (sQuery != null && sQuery.matches("sent=-?[0-9]+") ? "Series sent: " + sQuery.substring(5) : "") + "</p>"
				+ "<button onclick='show()'>Show images</button><ol>" + sbList + "</ol><script>"
				+ "var keys = [" + sbKeys + "], uids = [" + sbUIDs + "];"
				+ "function send(label) { var key = document.getElementById('key').value.replace(/\\|(true|false)$/, '|' + label);"
				+ " location.replace('/?sent=' + InterfaceJS.AMC_dicomSend(key, ['T1', 'T2'])); }"
				+ "function show() { InterfaceJS.showImage(keys, [], uids, 'user01', location.href, false, true, [], '', ''); }"
				+ "</script></body></html>");
	}

	private static String js(String s) {
		return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void answer(HttpExchange ex, String sType, String sBody) throws IOException {
		byte[] body = sBody.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", sType + "; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
