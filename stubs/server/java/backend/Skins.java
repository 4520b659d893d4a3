// Part of the back-end stand-in (see Backend): the skin test results members upload after the
// survey, and their pictures, kept per member.
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class Skins {
	/** The six indicators, each a level 0 to 2. */
	private static final String[] LEVELS = { "moisture", "serum", "sensitive", "wrinkle", "tone", "pore" };
	/** The pictures the app sends: picture0 the photo, picture1-3 the melanin, erythema and pore overlays. */
	private static final String[] PICTURES = { "picture0", "picture1", "picture2", "picture3" };

	private final Backend backend;

	private Skins(Backend backend) {
		this.backend = backend;
	}

	static void register(Backend backend) {
		Skins s = new Skins(backend);
		backend.onUpload("CommonController/uploadSkinFile2.do", s::uploadSkinFile2);
	}

	/** Keeps the result for the member, newest last, with the pictures sent (Base64, by field name). */
	private JsonObject uploadSkinFile2(JsonObject p, Map<String, byte[]> files) {
		String no = str(p, "cstmNo");
		boolean known = false;
		for (JsonElement e : backend.list("members")) {
			known |= !no.isEmpty() && no.equals(str(e.getAsJsonObject(), "cstmNo"));
		}
		if (!known) {
			return fail("会员不存在");
		}
		if (!str(p, "skinId").matches("\\d+") || str(p, "skinName").isEmpty()) {
			return fail("肤质参数错误");
		}
		for (String level : LEVELS) {
			if (!str(p, level).matches("[012]")) {
				return fail("肤质参数错误");
			}
		}
		JsonObject result = p.deepCopy();
		JsonObject pictures = new JsonObject();
		for (String name : PICTURES) {
			if (files.containsKey(name)) {
				pictures.addProperty(name, Base64.getEncoder().encodeToString(files.get(name)));
			}
		}
		result.add("pictures", pictures);
		stored(no).add(result);
		JsonObject info = new JsonObject();
		info.addProperty("analysisDate", str(p, "analysisDate"));
		info.addProperty("pictureCount", pictures.size());
		return ok(info);
	}

	/** The results the member uploaded, oldest first; the state is made on first use. */
	private JsonArray stored(String cstmNo) {
		if (!backend.data.has("skinResults")) {
			backend.data.add("skinResults", new JsonObject());
		}
		JsonObject all = backend.data.getAsJsonObject("skinResults");
		if (!all.has(cstmNo)) {
			all.add(cstmNo, new JsonArray());
		}
		return all.getAsJsonArray(cstmNo);
	}

	/** The results that member uploaded, oldest first, each as JSON text with its pictures in Base64. */
	public static List<String> results(Backend backend, String cstmNo) {
		List<String> list = new ArrayList<String>();
		synchronized (backend) {
			JsonObject all = backend.data.getAsJsonObject("skinResults");
			if (all != null && all.has(cstmNo)) {
				for (JsonElement e : all.getAsJsonArray(cstmNo)) {
					list.add(e.toString());
				}
			}
		}
		return list;
	}
}
