// Part of the back-end stand-in (see Backend): members, their logins and social identities.
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Backend.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class Accounts {
	static final int MAX_FAILURES = 5;
	static final long LOCK_MILLIS = 30 * 60 * 1000L;

	private final Backend backend;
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

	/** The member as the app's Bean_User reads it: everything but the password. */
	static JsonObject loginInfo(JsonObject member) {
		JsonObject bean = member.deepCopy();
		bean.remove("pwd");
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

	private JsonObject checkSNSID(JsonObject p) {
		for (JsonElement e : backend.list("sns")) {
			JsonObject s = e.getAsJsonObject();
			if (str(s, "snsType").equals(str(p, "snsType")) && str(s, "userId").equals(str(p, "userId"))) {
				JsonObject info = loginInfo(memberByNo(str(s, "cstmNo")));
				info.addProperty("mergeFl", "Y");
				return ok(info);
			}
		}
		JsonObject info = new JsonObject();
		info.addProperty("mergeFl", "N");
		return ok(info);
	}
}
