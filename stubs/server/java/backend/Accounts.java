// Part of the back-end stand-in (see Backend): members, their logins and social identities.
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Accounts {
	static final int MAX_FAILURES = 5;
	static final long LOCK_MILLIS = 30 * 60 * 1000L;
	/** Points that are worth one yuan. */
	static final int POINTS_PER_RMB = 100;
	/** Spending this year from which the grades VIP (CA02) and VVIP (CA03) begin. */
	static final int VIP_SPENDING = 600, VVIP_SPENDING = 1200;
	/** How long a member's QR code stays valid. */
	static final long QR_MILLIS = 30 * 1000L;

	private final Backend backend;
	/** The last code sent to each phone number or email, by "mblNum:" or "email:" and the address. */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** The QR code last issued to each member and when, by member number. */
	private final Map<String, String> qrCodes = new HashMap<String, String>();
	private final Map<String, Long> qrIssued = new HashMap<String, Long>();
	/** Addresses whose code was checked, as "mblNum:" or "email:" and the address. */
	private final Set<String> verified = new HashSet<String>();
	private final Random random = new Random();
	/** Wrong passwords in a row, and when the lock began, by member number. */
	private final Map<String, Integer> failures = new HashMap<String, Integer>();
	private final Map<String, Long> lockedAt = new HashMap<String, Long>();

	private Accounts(Backend backend) {
		this.backend = backend;
	}

	static void register(Backend backend) {
		Accounts a = new Accounts(backend);
		backend.on("CustomerBeanController/login.do", a::login);
		backend.on("CommonController/checkSNSID.do", a::checkSNSID);
		backend.on("CustomerBeanController/register.do", a::register);
		backend.on("CustomerBeanController/mailChangePassword.do", a::mailChangePassword);
		backend.on("CustomerBeanController/resendAuthKey.do", a::resendAuthKey);
		backend.on("CustomerBeanController/pwdChange.do", a::pwdChange);
		backend.on("CustomerBeanController/changePwd.do", a::changePwd);
		backend.on("CommonController/pushAgreement.do", a::pushAgreement);
		backend.on("CommonController/registerBySNS.do", a::registerBySNS);
		backend.on("CommonController/bindSNSID.do", a::bindSNSID);
		backend.on("APIController/getAlipaySign.do", a::getAlipaySign);
		backend.on("CustomerBeanController/checkAuthKey.do", a::checkAuthKey);
		backend.on("CustomerBeanController/overlap_check.do", a::overlapCheck);
		backend.on("CustomerBeanController/checkAuthOther.do", a::checkAuthOther);
		backend.on("CustomerBeanController/getCustomerOffList.do", a::getCustomerOffList);
		backend.on("CustomerBeanController/updateOffCustomer.do", a::updateOffCustomer);
		backend.on("CommonController/dailySign.do", a::dailySign);
		backend.on("CommonController/getDailySign.do", a::getDailySign);
		backend.on("MyHomePageController/getMyCoupons.do", a::getMyCoupons);
		backend.on("MyHomePageController/getMyCouponsList.do", a::getMyCouponsList);
		backend.on("MyHomePageController/getMyPoints.do", a::getMyPoints);
		backend.on("MyHomePageController/getMyPointList.do", a::getMyPointList);
		backend.on("MyHomePageController/getCustomerVIPInfo.do", a::getCustomerVIPInfo);
		backend.on("MyHomePageController/getQRtext.do", a::getQRtext);
		backend.on("MyHomePageController/getMyWishList.do", a::getMyWishList);
	}

	/** The member whose email or phone is id, or null. */
	JsonObject member(String id) {
		for (JsonElement e : backend.list("members")) {
			JsonObject m = e.getAsJsonObject();
			if (!id.isEmpty() && (id.equalsIgnoreCase(str(m, "email")) || id.equals(str(m, "mbl")))) {
				return m;
			}
		}
		return null;
	}

	JsonObject memberByNo(String cstmNo) {
		for (JsonElement e : backend.list("members")) {
			if (cstmNo.equals(str(e.getAsJsonObject(), "cstmNo"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The member as the app's Bean_User reads it: everything but the password, with points and grade. */
	JsonObject loginInfo(JsonObject member) {
		JsonObject bean = member.deepCopy();
		bean.remove("pwd");
		bean.add("gradeCd", grade(member));
		int points = points(str(member, "cstmNo"));
		bean.addProperty("remainPt", String.valueOf(points));
		bean.addProperty("convertibleRMB", String.valueOf(points / POINTS_PER_RMB));
		JsonObject info = new JsonObject();
		info.add("testLoginBean", bean);
		return info;
	}

	private JsonObject login(JsonObject p) {
		JsonObject m = member(str(p, "email"));
		if (m == null) {
			return fail("账号不存在");
		}
		String no = str(m, "cstmNo");
		Long since = lockedAt.get(no);
		if (since != null && System.currentTimeMillis() - since < LOCK_MILLIS) {
			return fail("密码连续输入错误" + MAX_FAILURES + "次，账户已锁定，请30分钟后再试");
		}
		lockedAt.remove(no);
		if (!str(m, "pwd").equals(str(p, "pwd"))) {
			int n = failures.getOrDefault(no, 0) + 1;
			if (n >= MAX_FAILURES) {
				failures.remove(no);
				lockedAt.put(no, System.currentTimeMillis());
				return fail("密码连续输入错误" + MAX_FAILURES + "次，账户已锁定，请30分钟后再试");
			}
			failures.put(no, n);
			return fail("密码错误，还可输入" + (MAX_FAILURES - n) + "次");
		}
		failures.remove(no);
		return ok(loginInfo(m));
	}

	/** The member the identity (snsType, userId) is bound to, or null. */
	private JsonObject boundMember(JsonObject p) {
		for (JsonElement e : backend.list("sns")) {
			JsonObject s = e.getAsJsonObject();
			if (str(s, "snsType").equals(str(p, "snsType")) && str(s, "userId").equals(str(p, "userId"))) {
				return memberByNo(str(s, "cstmNo"));
			}
		}
		return null;
	}

	private void bind(JsonObject p, JsonObject member) {
		JsonObject s = new JsonObject();
		s.addProperty("snsType", str(p, "snsType"));
		s.addProperty("userId", str(p, "userId"));
		s.addProperty("cstmNo", str(member, "cstmNo"));
		backend.list("sns").add(s);
	}

	private JsonObject checkSNSID(JsonObject p) {
		JsonObject m = boundMember(p);
		JsonObject info = m == null ? new JsonObject() : loginInfo(m);
		info.addProperty("mergeFl", m == null ? "N" : "Y");
		return ok(info);
	}

	/**
	 * Registers a member bound to the identity. A taken email or phone is answered with checkCode
	 * 1 (email), 2 (phone) or 3 (both), so the app can offer to bind that member instead.
	 */
	private JsonObject registerBySNS(JsonObject p) {
		JsonObject info = new JsonObject();
		if (boundMember(p) != null) {
			info.addProperty("checkCode", 0);
			return fail("该账号已绑定会员", info);
		}
		int checkCode = (member(str(p, "email")) != null ? 1 : 0) + (member(str(p, "mbl")) != null ? 2 : 0);
		if (checkCode != 0) {
			info.addProperty("checkCode", checkCode);
			return fail("邮箱或手机号已被注册", info);
		}
		register(p);
		JsonObject m = member(str(p, "email"));
		m.addProperty("cstmNickNm", str(p, "cstmNickNm"));
		bind(p, m);
		return ok(loginInfo(m));
	}

	/** Binds the identity to the member whose email or phone and password are given. */
	private JsonObject bindSNSID(JsonObject p) {
		JsonObject m = member(str(p, "email"));
		if (m == null) {
			return fail("会员不存在");
		}
		if (!str(m, "pwd").equals(str(p, "pwd"))) {
			return fail("密码错误，绑定失败");
		}
		if (boundMember(p) == null) {
			bind(p, m);
		}
		return ok(loginInfo(m));
	}

	/** The signed request the Alipay sign-in takes. */
	private JsonObject getAlipaySign(JsonObject p) {
		String request = "apiname=com.alipay.account.auth&app_id=2017000000000000&method=alipay.open.auth.sdk.code.get&target_id="
				+ Long.toHexString(random.nextLong());
		JsonObject info = new JsonObject();
		info.addProperty("infoStr", request + "&sign=" + Integer.toHexString(request.hashCode()));
		return ok(info);
	}

	private JsonObject register(JsonObject p) {
		String email = str(p, "email"), mbl = str(p, "mbl");
		if (member(email) != null) {
			return fail("该邮箱已被注册");
		}
		if (member(mbl) != null) {
			return fail("该手机号已被注册");
		}
		JsonObject m = new JsonObject();
		m.addProperty("cstmNo", String.valueOf(100001 + backend.list("members").size()));
		m.addProperty("cstmNm", str(p, "cstmNm"));
		m.addProperty("cstmNickNm", "");
		m.addProperty("sex", "");
		m.addProperty("authEmail", "N");
		m.addProperty("authMblNum", "N");
		m.addProperty("authCstmNickNm", "N");
		m.addProperty("email", email);
		m.addProperty("mbl", mbl);
		m.addProperty("pwd", str(p, "pwd"));
		m.addProperty("brthdate", str(p, "brthdate"));
		m.addProperty("chcd", str(p, "chcd"));
		m.addProperty("totprc", "0");
		backend.list("members").add(m);
		JsonObject info = new JsonObject();
		info.addProperty("cstmNo", str(m, "cstmNo"));
		return ok(info);
	}

	private JsonObject mailChangePassword(JsonObject p) {
		JsonObject m = member(str(p, "email"));
		if (m == null || str(p, "email").isEmpty()) {
			return fail("该邮箱未注册");
		}
		backend.send(str(m, "email"), "重置密码链接: " + backend.url() + "reset?cstmNo=" + str(m, "cstmNo") + "&key=" + Integer.toHexString(random.nextInt()));
		return ok(new JsonObject());
	}

	/** Sends a six-digit code to the phone (authKeyType mblNum) or email given. */
	private JsonObject resendAuthKey(JsonObject p) {
		String type = str(p, "authKeyType");
		String to = "email".equals(type) ? str(p, "email") : str(p, "mbl");
		if (to.isEmpty()) {
			return fail("email".equals(type) ? "请输入邮箱" : "请输入手机号");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(type + ":" + to, code);
		backend.send(to, "验证码: " + code);
		return ok(new JsonObject());
	}

	/** Whether code is the last one sent to that address; a right code is used up. */
	boolean checkCode(String type, String to, String code) {
		if (!code.isEmpty() && code.equals(codes.get(type + ":" + to))) {
			codes.remove(type + ":" + to);
			return true;
		}
		return false;
	}

	/** A right code sets a new password and texts it to the member's phone. */
	private JsonObject pwdChange(JsonObject p) {
		JsonObject m = member(str(p, "mbl"));
		if (m == null) {
			return fail("该手机号未注册");
		}
		if (!checkCode("mblNum", str(p, "mbl"), str(p, "authKeyMblNum"))) {
			return fail("验证码错误");
		}
		String pwd = String.format("%08d", random.nextInt(100000000));
		m.addProperty("pwd", pwd);
		backend.send(str(m, "mbl"), "您的新密码: " + pwd);
		return ok(new JsonObject());
	}

	private JsonObject changePwd(JsonObject p) {
		JsonObject m = memberByNo(str(p, "cstmNo"));
		if (m == null) {
			return fail("会员不存在");
		}
		if (!str(m, "pwd").equals(str(p, "pwd"))) {
			return fail("原密码错误");
		}
		m.addProperty("pwd", str(p, "newPwd"));
		return ok(new JsonObject());
	}

	/** Stores whether the device (and member, when given) takes push messages. */
	private JsonObject pushAgreement(JsonObject p) {
		JsonObject agreement = new JsonObject();
		agreement.addProperty("agreefl", str(p, "agreefl"));
		agreement.addProperty("cstmno", str(p, "cstmno"));
		backend.data.getAsJsonObject("pushAgreements").add(str(p, "devicdid"), agreement);
		return ok(new JsonObject());
	}

	private JsonObject checkAuthKey(JsonObject p) {
		String type = str(p, "authKeyType");
		boolean email = "email".equals(type);
		String to = email ? str(p, "email") : str(p, "mbl");
		if (!checkCode(type, to, str(p, email ? "authKeyEmail" : "authKeyMblNum"))) {
			return fail("验证码错误");
		}
		verified.add(type + ":" + to);
		return ok(new JsonObject());
	}

	/** Whether the nickname is free: no other member has it. */
	private JsonObject overlapCheck(JsonObject p) {
		String nick = str(p, "cstmNickNm");
		if (nick.isEmpty()) {
			return fail("请输入昵称");
		}
		for (JsonElement e : backend.list("members")) {
			if (nick.equals(str(e.getAsJsonObject(), "cstmNickNm")) && !nick.equals(str(p, "old_cstmNickNm"))) {
				return fail("该昵称已被占用");
			}
		}
		return ok(new JsonObject());
	}

	/**
	 * Stores the member's checked contacts, nickname, sex and consents; an email or phone marked
	 * as checked must have had its code checked.
	 */
	private JsonObject checkAuthOther(JsonObject p) {
		JsonObject m = memberByNo(str(p, "cstmNo"));
		if (m == null) {
			return fail("会员不存在");
		}
		String error = updateContacts(m, p);
		if (error != null) {
			return fail(error);
		}
		for (String key : new String[] { "sex", "smsrcvfl", "mmsrcvfl", "emailrcvfl", "phonercvf", "dmrcvfl" }) {
			m.addProperty(key, str(p, key));
		}
		JsonObject reply = ok(loginInfo(m));
		reply.addProperty("resultMessage", "会员信息已更新");
		return reply;
	}

	/** Takes the email, phone and nickname with their checked flags; an error text when one was not checked. */
	private String updateContacts(JsonObject m, JsonObject p) {
		if ("Y".equals(str(p, "authEmail")) && !"Y".equals(str(m, "authEmail")) && !verified.contains("email:" + str(p, "email"))) {
			return "邮箱未验证";
		}
		boolean phoneChecked = "Y".equals(str(m, "authMblNum")) && str(p, "mbl").equals(str(m, "mbl"));
		if ("Y".equals(str(p, "authMblNum")) && !phoneChecked && !verified.contains("mblNum:" + str(p, "mbl"))) {
			return "手机号未验证";
		}
		JsonObject other = member(str(p, "mbl"));
		if (other != null && other != m) {
			return "该手机号已被注册";
		}
		for (String key : new String[] { "email", "mbl", "authEmail", "authMblNum", "authCstmNickNm", "cstmNickNm" }) {
			if (p.has(key)) {
				m.addProperty(key, str(p, key));
			}
		}
		return null;
	}

	/** The three tag lists and the member's choices in them. */
	private JsonObject getCustomerOffList(JsonObject p) {
		JsonObject m = memberByNo(str(p, "cstmNo"));
		if (m == null) {
			return fail("会员不存在");
		}
		JsonObject info = new JsonObject();
		for (String list : new String[] { "skinproblemsList", "careproductsList", "jobtypeList" }) {
			info.add(list, backend.data.get(list));
		}
		JsonObject select = new JsonObject();
		select.addProperty("skinbcd", str(m, "skinbcd"));
		select.addProperty("proditcd", str(m, "proditcd"));
		select.addProperty("jobcd", str(m, "jobcd"));
		info.add("selectList", select);
		return ok(info);
	}

	/** Stores the edited profile, the tag choices and, when given, a new password. */
	private JsonObject updateOffCustomer(JsonObject p) {
		JsonObject m = memberByNo(str(p, "cstmNo"));
		if (m == null) {
			return fail("会员不存在");
		}
		String error = updateContacts(m, p);
		if (error != null) {
			return fail(error);
		}
		m.addProperty("cstmNm", str(p, "cstmNm"));
		m.addProperty("sex", str(p, "sex"));
		m.addProperty("skinbcd", joined(p, "arr_skinpbcd"));
		m.addProperty("proditcd", joined(p, "arr_proditcd"));
		m.addProperty("jobcd", str(p, "jobcd"));
		if (!str(p, "newPwd").isEmpty()) {
			m.addProperty("pwd", str(p, "newPwd"));
		}
		return ok(loginInfo(m));
	}

	/** A list of codes as "a,b,c". */
	private static String joined(JsonObject p, String key) {
		StringBuilder sb = new StringBuilder();
		if (p.has(key) && p.get(key).isJsonArray()) {
			for (JsonElement e : p.getAsJsonArray(key)) {
				sb.append(sb.length() > 0 ? "," : "").append(e.getAsString());
			}
		}
		return sb.toString();
	}

	/** The days the member signed in, as yyyy-MM-dd. */
	private JsonArray signs(String cstmNo) {
		JsonObject all = backend.data.getAsJsonObject("signs");
		if (!all.has(cstmNo)) {
			all.add(cstmNo, new JsonArray());
		}
		return all.getAsJsonArray(cstmNo);
	}

	/** Signs the member in for today, once a day. */
	private JsonObject dailySign(JsonObject p) {
		if (memberByNo(str(p, "cstmNo")) == null) {
			return fail("会员不存在");
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JsonArray days = signs(str(p, "cstmNo"));
		for (JsonElement e : days) {
			if (today.equals(e.getAsString())) {
				return fail("今天已经签到过了");
			}
		}
		days.add(today);
		JsonObject reply = ok(new JsonObject());
		reply.addProperty("resultMessage", "签到成功，本月已签到" + signedIn(days, today.substring(0, 7)) + "天");
		return reply;
	}

	private static int signedIn(JsonArray days, String month) {
		int n = 0;
		for (JsonElement e : days) {
			n += e.getAsString().startsWith(month) ? 1 : 0;
		}
		return n;
	}

	/** The days of the month dsyear/dsmonth the member signed in. */
	private JsonObject getDailySign(JsonObject p) {
		String month = String.format("%04d-%02d", p.get("dsyear").getAsInt(), p.get("dsmonth").getAsInt());
		JsonArray list = new JsonArray();
		for (JsonElement e : signs(str(p, "cstmNo"))) {
			if (e.getAsString().startsWith(month)) {
				JsonObject day = new JsonObject();
				day.addProperty("signdate", e.getAsString());
				list.add(day);
			}
		}
		JsonObject info = new JsonObject();
		info.add("listDailySign", list);
		return ok(info);
	}

	/** The grade this year's spending gives: CA01 Welcome, CA02 VIP, CA03 VVIP. */
	static com.google.gson.JsonPrimitive grade(JsonObject member) {
		float spent = Float.parseFloat(str(member, "totprc").isEmpty() ? "0" : str(member, "totprc"));
		return new com.google.gson.JsonPrimitive(spent >= VVIP_SPENDING ? "CA03" : spent >= VIP_SPENDING ? "CA02" : "CA01");
	}

	/** The member's list kept in the state under name (coupons, points, wishLists); made empty on first use. */
	private JsonArray memberList(String name, String cstmNo) {
		JsonObject all = backend.data.getAsJsonObject(name);
		if (!all.has(cstmNo)) {
			all.add(cstmNo, new JsonArray());
		}
		return all.getAsJsonArray(cstmNo);
	}

	/** The points left: the sum of every change. */
	private int points(String cstmNo) {
		int sum = 0;
		for (JsonElement e : memberList("points", cstmNo)) {
			sum += Integer.parseInt(str(e.getAsJsonObject(), "chngPt").replace("+", ""));
		}
		return sum;
	}

	/** Page pageNo of the entries of list, newest first. */
	private static JsonArray newestFirst(JsonArray list, JsonObject p) {
		List<JsonElement> all = Backend.elements(list);
		Collections.reverse(all);
		JsonArray page = new JsonArray();
		Backend.page(all, p).forEach(page::add);
		return page;
	}

	private JsonObject getMyCoupons(JsonObject p) {
		JsonObject info = new JsonObject();
		info.addProperty("couponCnt", String.valueOf(memberList("coupons", str(p, "cstmNo")).size()));
		return ok(info);
	}

	private JsonObject getMyCouponsList(JsonObject p) {
		JsonObject info = new JsonObject();
		info.add("cplist", newestFirst(memberList("coupons", str(p, "cstmNo")), p));
		return ok(info);
	}

	private JsonObject getMyPoints(JsonObject p) {
		JsonObject m = memberByNo(str(p, "cstmNo"));
		if (m == null) {
			return fail("会员不存在");
		}
		JsonObject bean = loginInfo(m).getAsJsonObject("testLoginBean"), customer = new JsonObject();
		for (String key : new String[] { "remainPt", "convertibleRMB", "gradeCd" }) {
			customer.add(key, bean.get(key));
		}
		JsonObject info = new JsonObject();
		info.add("appCustomerBean", customer);
		return ok(info);
	}

	private JsonObject getMyPointList(JsonObject p) {
		JsonObject info = new JsonObject();
		info.add("pllist", newestFirst(memberList("points", str(p, "cstmNo")), p));
		return ok(info);
	}

	/** This year's spending and the grade it gives. */
	private JsonObject getCustomerVIPInfo(JsonObject p) {
		JsonObject m = memberByNo(str(p, "cstmNo"));
		if (m == null) {
			return fail("会员不存在");
		}
		JsonObject customer = new JsonObject();
		customer.addProperty("totprc", str(m, "totprc"));
		customer.add("gradeCd", grade(m));
		JsonObject info = new JsonObject();
		info.add("appCustomerBean", customer);
		return ok(info);
	}

	/** The member's QR code for the till: a new one once the last is 30 s old. */
	private JsonObject getQRtext(JsonObject p) {
		String no = str(p, "cstmNo");
		if (memberByNo(no) == null) {
			return fail("会员不存在");
		}
		Long issued = qrIssued.get(no);
		if (issued == null || System.currentTimeMillis() - issued >= QR_MILLIS) {
			qrCodes.put(no, "AM" + no + String.format("%08d", random.nextInt(100000000)));
			qrIssued.put(no, System.currentTimeMillis());
		}
		JsonObject info = new JsonObject();
		info.addProperty("QRtext", qrCodes.get(no));
		return ok(info);
	}

	/** Page pageNo of the member's wish list, two products to a row, with the total. */
	private JsonObject getMyWishList(JsonObject p) {
		JsonArray wishes = memberList("wishLists", str(p, "cstmNo"));
		List<String> ids = new ArrayList<String>();
		wishes.forEach(e -> ids.add(e.getAsString()));
		JsonArray rows = backend.contents.pairs(Backend.page(ids, p));
		JsonObject info = new JsonObject();
		info.addProperty("totalCount", String.valueOf(wishes.size()));
		info.add("wlist", rows);
		return ok(info);
	}
}
