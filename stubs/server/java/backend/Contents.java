// Part of the back-end stand-in (see Backend): what the app shows, from the data file.
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Contents {
	private final Backend backend;
	/** The page token of each member's web session, by member number. */
	private final Map<String, String> tokens = new HashMap<String, String>();

	private Contents(Backend backend) {
		this.backend = backend;
	}

	static Contents register(Backend backend) {
		Contents c = new Contents(backend);
		backend.on("CommonController/getSplashList.do", c::getSplashList);
		backend.on("MainBannerListController/mainBannerList.do", c::mainBannerList);
		backend.on("MbestSellerController/mbestSeller.do", c::mbestSeller);
		backend.on("CommonController/getNewImg.do", c::getNewImg);
		backend.on("CommonController/getVideoList.do", c::getVideoList);
		backend.on("CommonController/weatherInfo.do", c::weatherInfo);
		backend.on("CommonController/getSkinProductRecom.do", c::getSkinProductRecom);
		backend.on("CommonController/getSkinProductGuessAndroid.do", c::getSkinProductGuess);
		backend.on("CommonController/sendSkinCoupon.do", c::sendSkinCoupon);
		backend.on("CommonController/appJumpWeb2.do", c::appJumpWeb2);
		backend.on("CommonController/getImgList.do", c::getImgList);
		backend.on("CommonController/productMenu.do", c::productMenu);
		backend.on("CommonController/productSearch.do", c::productSearch);
		backend.on("CommonController/productSearchByCode.do", c::productSearchByCode);
		backend.on("MyHomePageController/getNearStore.do", c::getNearStore);
		backend.on("MyHomePageController/getAddr.do", c::getAddr);
		backend.on("MyHomePageController/getSrchArea.do", c::getSrchArea);
		return c;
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

	/** A product as the app's Bean_CTRG reads it. */
	JsonObject product(String id) {
		for (JsonElement e : backend.list("products")) {
			JsonObject p = e.getAsJsonObject();
			if (id.equals(str(p, "id"))) {
				JsonObject bean = new JsonObject();
				bean.addProperty("seq", id);
				bean.addProperty("prdNm", str(p, "prdNm"));
				bean.addProperty("salPrc", str(p, "salPrc"));
				bean.addProperty("imgUrl", backend.url() + "img/" + str(p, "img"));
				bean.addProperty("productUrl", backend.url() + "product/" + id);
				bean.addProperty("bestFl", contains(backend.list("bestSellers"), id) ? "Y" : "N");
				bean.addProperty("newFl", contains(latestNew().getAsJsonArray("items"), id) ? "Y" : "N");
				bean.addProperty("freegiftFl", "N");
				bean.addProperty("cpnFl", "N");
				return bean;
			}
		}
		return null;
	}

	private static boolean contains(JsonArray ids, String id) {
		for (JsonElement e : ids) {
			if (id.equals(e.getAsString())) {
				return true;
			}
		}
		return false;
	}

	/** Products two to a row, in the order given; an odd last one stands alone. */
	JsonArray pairs(List<String> ids) {
		JsonArray rows = new JsonArray();
		for (int i = 0; i < ids.size(); i += 2) {
			JsonArray row = new JsonArray();
			row.add(product(ids.get(i)));
			if (i + 1 < ids.size()) {
				row.add(product(ids.get(i + 1)));
			}
			rows.add(row);
		}
		return rows;
	}

	private static List<String> ids(JsonArray array) {
		List<String> ids = new ArrayList<String>();
		for (JsonElement e : array) {
			ids.add(e.getAsString());
		}
		return ids;
	}

	private JsonObject mainBannerList(JsonObject p) {
		JsonArray list = new JsonArray();
		for (JsonElement e : backend.list("banners")) {
			JsonObject banner = new JsonObject();
			banner.addProperty("bannerImgUrl", backend.url() + "img/" + str(e.getAsJsonObject(), "img"));
			banner.addProperty("htmlMap", backend.url() + str(e.getAsJsonObject(), "page"));
			list.add(banner);
		}
		JsonObject info = new JsonObject();
		info.add("approlling", list);
		return ok(info);
	}

	/** The best sellers in rank order, two to a row. */
	private JsonObject mbestSeller(JsonObject p) {
		JsonObject info = new JsonObject();
		info.add("clist", pairs(ids(backend.list("bestSellers"))));
		return ok(info);
	}

	/** The newest month's new products that has begun. */
	private JsonObject latestNew() {
		String now = new SimpleDateFormat("yyyyMM").format(new Date());
		JsonObject latest = null;
		for (JsonElement e : backend.list("newImgs")) {
			JsonObject m = e.getAsJsonObject();
			if (str(m, "month").compareTo(now) <= 0 && (latest == null || str(m, "month").compareTo(str(latest, "month")) > 0)) {
				latest = m;
			}
		}
		return latest;
	}

	private JsonObject getNewImg(JsonObject p) {
		JsonObject month = latestNew();
		JsonObject img = new JsonObject();
		img.addProperty("cover_path", backend.url() + "img/" + str(month, "cover"));
		img.addProperty("cover_link", backend.url() + "new/" + str(month, "month"));
		JsonArray items = month.getAsJsonArray("items");
		for (int i = 0; i < items.size(); i++) {
			JsonObject product = product(items.get(i).getAsString());
			img.addProperty("img_" + (i + 1) + "_path", str(product, "imgUrl"));
			img.addProperty("img_" + (i + 1) + "_link", str(product, "productUrl"));
		}
		JsonObject info = new JsonObject();
		info.add("newImg", img);
		return ok(info);
	}

	/** Page pageNo (from 1) of listScale videos. */
	private JsonObject getVideoList(JsonObject p) {
		JsonArray page = new JsonArray();
		for (JsonElement e : Backend.page(Backend.elements(backend.list("videos")), p)) {
			JsonObject v = e.getAsJsonObject(), video = new JsonObject();
			video.addProperty("video_titl", str(v, "video_titl"));
			video.addProperty("video_cont", str(v, "video_cont"));
			video.addProperty("video_img", backend.url() + "img/" + str(v, "img"));
			video.addProperty("video_link", backend.url() + str(v, "link"));
			page.add(video);
		}
		JsonObject info = new JsonObject();
		info.add("VideoList", page);
		return ok(info);
	}

	/** The weather of the known place nearest to the position given. */
	private JsonObject weatherInfo(JsonObject p) {
		double lon = Double.parseDouble(str(p, "longitude")), lat = Double.parseDouble(str(p, "latitude"));
		JsonObject nearest = null;
		double best = Double.MAX_VALUE;
		for (JsonElement e : backend.list("weather")) {
			JsonObject w = e.getAsJsonObject();
			double d = Math.pow(w.get("latitude").getAsDouble() - lat, 2) + Math.pow(w.get("longitude").getAsDouble() - lon, 2);
			if (d < best) {
				best = d;
				nearest = w;
			}
		}
		JsonObject info = nearest.deepCopy();
		info.remove("latitude");
		info.remove("longitude");
		return ok(info);
	}

	private List<String> coupons(String cstmNo) {
		JsonObject all = backend.data.getAsJsonObject("coupons");
		List<String> taken = new ArrayList<String>();
		if (all.has(cstmNo)) {
			for (JsonElement e : all.getAsJsonArray(cstmNo)) {
				taken.add(str(e.getAsJsonObject(), "seq"));
			}
		}
		return taken;
	}

	/** The products for the skin type, each offering its coupon while the member has not taken it. */
	private JsonObject getSkinProductRecom(JsonObject p) {
		JsonArray list = new JsonArray();
		JsonObject couponsByProduct = backend.data.getAsJsonObject("skinCoupons");
		List<String> taken = coupons(str(p, "cstmNo"));
		for (String id : ids(skinProducts(str(p, "skinId")))) {
			JsonObject product = product(id);
			boolean offered = couponsByProduct.has(id) && !taken.contains(id);
			product.addProperty("cpnFl", offered ? "Y" : "N");
			product.addProperty("skncpnseq", couponsByProduct.has(id) ? "SC-" + id : "");
			list.add(product);
		}
		JsonObject info = new JsonObject();
		info.add("productList", list);
		return ok(info);
	}

	private JsonArray skinProducts(String skinId) {
		JsonObject all = backend.data.getAsJsonObject("skinProducts");
		return all.has(skinId) ? all.getAsJsonArray(skinId) : new JsonArray();
	}

	/** The other products, two to a row: those not already recommended for the skin type. */
	private JsonObject getSkinProductGuess(JsonObject p) {
		List<String> recommended = ids(skinProducts(str(p, "skinId"))), guess = new ArrayList<String>();
		for (JsonElement e : backend.list("products")) {
			String id = str(e.getAsJsonObject(), "id");
			if (!recommended.contains(id)) {
				guess.add(id);
			}
		}
		JsonObject info = new JsonObject();
		info.add("productList", pairs(guess));
		return ok(info);
	}

	/** Gives the member the product's skin coupon, once. */
	private JsonObject sendSkinCoupon(JsonObject p) {
		String cstmNo = str(p, "cstmNo"), seq = str(p, "seq");
		JsonObject coupon = backend.data.getAsJsonObject("skinCoupons").getAsJsonObject(seq);
		if (coupon == null || !("SC-" + seq).equals(str(p, "skncpnseq"))) {
			return fail("该商品没有优惠券");
		}
		if (coupons(cstmNo).contains(seq)) {
			return fail("已领取过该优惠券");
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
		JsonObject c = coupon.deepCopy();
		c.addProperty("seq", seq);
		c.addProperty("cpnNo", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
		c.addProperty("regDate", day.format(new Date()));
		c.addProperty("useStDate", day.format(new Date()));
		c.addProperty("useEndDate", day.format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
		JsonObject all = backend.data.getAsJsonObject("coupons");
		if (!all.has(cstmNo)) {
			all.add(cstmNo, new JsonArray());
		}
		all.getAsJsonArray(cstmNo).add(c);
		return ok(new JsonObject());
	}

	/** The address a logged-in member opens a page at: the page with the member's web session. */
	private JsonObject appJumpWeb2(JsonObject p) {
		String cstmNo = str(p, "cstmNo"), url = str(p, "URLstr");
		if (cstmNo.isEmpty() || url.isEmpty()) {
			return fail("参数错误");
		}
		String token = tokens.computeIfAbsent(cstmNo, k -> UUID.randomUUID().toString().replace("-", ""));
		JsonObject info = new JsonObject();
		info.addProperty("applyType", url + (url.contains("?") ? "&" : "?") + "cstmNo=" + cstmNo + "&token=" + token);
		return ok(info);
	}

	/** The web page of a product, event, video or month of new products. */
	static String page(Backend backend, String path) {
		String id = path.substring(path.indexOf('/') + 1);
		for (JsonElement e : backend.list("products")) {
			if (path.startsWith("product/") && id.equals(str(e.getAsJsonObject(), "id"))) {
				return "<html><head><meta charset=\"utf-8\"><title>" + str(e.getAsJsonObject(), "prdNm") + "</title></head><body><h3>"
						+ str(e.getAsJsonObject(), "prdNm") + "</h3><p>￥" + str(e.getAsJsonObject(), "salPrc") + "</p></body></html>";
			}
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h3>" + path + "</h3></body></html>";
	}

	/** Page pageNo of the months of new products that have begun, newest first, two to a row. */
	private JsonObject getImgList(JsonObject p) {
		String now = new SimpleDateFormat("yyyyMM").format(new Date());
		List<JsonObject> months = new ArrayList<JsonObject>();
		for (JsonElement e : backend.list("newImgs")) {
			if (str(e.getAsJsonObject(), "month").compareTo(now) <= 0) {
				months.add(e.getAsJsonObject());
			}
		}
		months.sort((a, b) -> str(b, "month").compareTo(str(a, "month")));
		JsonArray rows = new JsonArray();
		List<JsonObject> page = Backend.page(months, p);
		for (int i = 0; i < page.size(); i++) {
			if (i % 2 == 0) {
				rows.add(new JsonArray());
			}
			JsonObject month = new JsonObject();
			month.addProperty("cover_path", backend.url() + "img/" + str(page.get(i), "cover"));
			month.addProperty("cover_link", backend.url() + "new/" + str(page.get(i), "month"));
			rows.get(rows.size() - 1).getAsJsonArray().add(month);
		}
		JsonObject info = new JsonObject();
		info.add("tImgList", rows);
		return ok(info);
	}

	/** The categories of list tp (1: kinds with sub-categories, 2: lines), or the sub-categories of catCd01. */
	private JsonObject productMenu(JsonObject p) {
		JsonArray list = new JsonArray();
		JsonObject all = backend.data.getAsJsonObject("categories");
		JsonArray cats = all.has(str(p, "tp")) ? all.getAsJsonArray(str(p, "tp")) : new JsonArray();
		for (JsonElement e : cats) {
			JsonObject cat = e.getAsJsonObject();
			if (str(p, "catCd01").isEmpty()) {
				JsonObject item = new JsonObject();
				item.addProperty("catCd", str(cat, "catCd"));
				item.addProperty("catNm", str(cat, "catNm"));
				list.add(item);
			} else if (str(p, "catCd01").equals(str(cat, "catCd")) && cat.has("subs")) {
				list.addAll(cat.getAsJsonArray("subs"));
			}
		}
		JsonObject info = new JsonObject();
		info.add("CateList", list);
		return ok(info);
	}

	/** Page pageNo of the products of a category (tp, catCd01, catCd02) or whose name holds keyword, two to a row. */
	private JsonObject productSearch(JsonObject p) {
		String keyword = str(p, "keyword"), cat01 = str(p, "catCd01"), cat02 = str(p, "catCd02");
		List<String> found = new ArrayList<String>();
		for (JsonElement e : backend.list("products")) {
			JsonObject pr = e.getAsJsonObject();
			boolean match = p.has("keyword") ? !keyword.isEmpty() && str(pr, "prdNm").contains(keyword)
					: "2".equals(str(p, "tp")) ? cat01.equals(str(pr, "line"))
							: cat01.equals(str(pr, "cat01")) && (cat02.isEmpty() || cat02.equals(str(pr, "cat02")));
			if (match) {
				found.add(str(pr, "id"));
			}
		}
		JsonObject info = new JsonObject();
		info.addProperty("totalCount", found.size());
		info.add("productList", pairs(Backend.page(found, p)));
		return ok(info);
	}

	/** The product with this barcode. */
	private JsonObject productSearchByCode(JsonObject p) {
		for (JsonElement e : backend.list("products")) {
			if (str(p, "barcode").equals(str(e.getAsJsonObject(), "barcode"))) {
				JsonObject info = new JsonObject();
				info.addProperty("productUrl", str(product(str(e.getAsJsonObject(), "id")), "productUrl"));
				return ok(info);
			}
		}
		return fail("未找到该商品");
	}

	/** Page pageNo of a list of stores. */
	private static JsonArray page(List<JsonObject> stores, JsonObject p) {
		JsonArray page = new JsonArray();
		Backend.page(stores, p).forEach(page::add);
		return page;
	}

	private List<JsonObject> stores() {
		List<JsonObject> stores = new ArrayList<JsonObject>();
		for (JsonElement e : backend.list("stores")) {
			stores.add(e.getAsJsonObject());
		}
		return stores;
	}

	/** Kilometres between two positions on the earth. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The stores nearest to latitude/longitude first. */
	private JsonObject getNearStore(JsonObject p) {
		double lat = Double.parseDouble(str(p, "latitude")), lon = Double.parseDouble(str(p, "longitude"));
		List<JsonObject> stores = stores();
		stores.sort((a, b) -> Double.compare(
				distance(lat, lon, Double.parseDouble(str(a, "latitude")), Double.parseDouble(str(a, "longitude"))),
				distance(lat, lon, Double.parseDouble(str(b, "latitude")), Double.parseDouble(str(b, "longitude")))));
		JsonObject info = new JsonObject();
		info.add("nlist", page(stores, p));
		return ok(info);
	}

	/** The areas under uppCd: provinces under "0", then cities, then districts. */
	private JsonObject getAddr(JsonObject p) {
		JsonArray list = new JsonArray();
		for (JsonElement e : backend.list("areas")) {
			if (str(p, "uppCd").equals(str(e.getAsJsonObject(), "upp"))) {
				JsonObject area = new JsonObject();
				area.addProperty("areaCd", str(e.getAsJsonObject(), "areaCd"));
				area.addProperty("dlvArea", str(e.getAsJsonObject(), "dlvArea"));
				list.add(area);
			}
		}
		JsonObject info = new JsonObject();
		info.add("glist", list);
		return ok(info);
	}

	/**
	 * The stores in the chosen areas whose name or address holds the keyword; a search with
	 * neither, or that finds none, is answered as failed, which the app shows as its empty view.
	 */
	private JsonObject getSrchArea(JsonObject p) {
		String key = str(p, "key");
		List<JsonObject> found = new ArrayList<JsonObject>();
		boolean any = !key.isEmpty();
		for (String area : new String[] { "dlvArea", "dlvAddr1st", "dlvAddr2nd" }) {
			any |= !str(p, area).isEmpty();
		}
		for (JsonObject store : any ? stores() : new ArrayList<JsonObject>()) {
			boolean match = str(store, "shopNm").contains(key) || str(store, "address").contains(key);
			for (String area : new String[] { "dlvArea", "dlvAddr1st", "dlvAddr2nd" }) {
				match &= str(p, area).isEmpty() || str(p, area).equals(str(store, area));
			}
			if (match) {
				found.add(store);
			}
		}
		if (found.isEmpty()) {
			return fail("没有找到相关门店");
		}
		JsonObject info = new JsonObject();
		info.add("addr", page(found, p));
		return ok(info);
	}
}
