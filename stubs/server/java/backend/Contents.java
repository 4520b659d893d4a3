// Part of the back-end stand-in (see Backend): what the app shows, from the data file.
package backend;

import static backend.Backend.ok;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Contents {
	private final Backend backend;

	private Contents(Backend backend) {
		this.backend = backend;
	}

	static void register(Backend backend) {
		Contents c = new Contents(backend);
		backend.on("CommonController/getSplashList.do", c::getSplashList);
	}

	/** The splash images, each with the address the server serves it at. */
	private JsonObject getSplashList(JsonObject p) {
		JsonArray list = new JsonArray();
		for (JsonElement e : backend.list("splash")) {
			JsonObject img = new JsonObject();
			img.addProperty("id", str(e.getAsJsonObject(), "id"));
			img.addProperty("imgpath", backend.url() + "img/" + str(e.getAsJsonObject(), "img"));
			list.add(img);
		}
		JsonObject info = new JsonObject();
		info.add("splashList", list);
		return ok(info);
	}

	/** The page of getWebView.do?webViewType=N: its title and text from the data file. */
	static String webView(Backend backend, String query) {
		String type = query == null ? "" : query.replaceAll(".*webViewType=(\\w+).*", "$1");
		JsonObject page = backend.data.getAsJsonObject("webViews").getAsJsonObject(type);
		if (page == null) {
			return "<html><head><title>404</title></head><body>页面不存在</body></html>";
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + str(page, "title") + "</title></head><body><h3>" + str(page, "title")
				+ "</h3><p>" + str(page, "text") + "</p><button onclick=\"amore_js.finishWebView()\">返回</button></body></html>";
	}
}
