/*
 * Sends a form-encoded POST and returns the response body, logging any exception from building or
 * sending the request.
 */
package MelveNia;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringJoiner;

import mainFX.config;

/**
* 해당 Class : RMS API에 Form POST.
*/

public class HttpProxy {

	// the response body, "" on failure
	public static String post(String url, Map<String, String> params) {
		StringJoiner sjBody = new StringJoiner("&");
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Keys and values are UTF-8 percent-encoded and joined with &, e.g. {a: "x y"} becomes
			// a=x+y; a null key or value throws here, before the try.
			sjBody.add(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
		}
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(url))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(sjBody.toString())).build();
			// A new client is made per call, and the status code is not checked, so error bodies
			// are returned like successful ones.
			return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
		} catch (Exception e) {
			config.logger.error("HTTP POST Fail : " + url + " " + e);
			return "";
		}
	}
}
