// A small working replacement of the app's server, which cannot be had: the account requests
// (register, login, third-party login, logout, push-id binding, device info).
package crafterserver;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** m=Mob_member (register, login, OAuth, loginOut, bindAndroid) and m=Mob_index&a=saveInfo. */
class AccountApi {

	/** The e-mail check ActivityRegist does itself. */
	private static final Pattern EMAIL = Pattern.compile(
			"^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");

	private final Store store;

	AccountApi(Store store) {
		this.store = store;
	}

	void register(CrafterServer server) {
		server.route("Mob_member", "register", this::register);
		server.route("Mob_member", "login", this::login);
		server.route("Mob_member", "OAuth", this::oauth);
		server.route("Mob_member", "loginOut", this::logout);
		server.route("Mob_member", "bindAndroid", this::bindAndroid);
		server.route("Mob_index", "saveInfo", this::saveInfo);
	}

	private String decrypt(Request req, String field) {
		String v = Aes.decrypt(req.param(field), req.param("key"));
		return v == null ? null : v.trim();
	}

	/** POST email, nickname, password, repassword (AES), key, sex, token?: creates the account and logs the session in. */
	private Object register(Request req) {
		String email = decrypt(req, "email");
		String nickname = decrypt(req, "nickname");
		String password = decrypt(req, "password");
		String repassword = decrypt(req, "repassword");
		if (email == null || nickname == null || password == null || repassword == null) {
			return Replies.fail("信息不完善,请完善个人信息");
		}
		if (!EMAIL.matcher(email).matches()) {
			return Replies.fail("邮箱格式不合法，请重新输入");
		}
		if (nickname.length() < 3 || nickname.length() > 25) {
			return Replies.fail("昵称在3~25字符之间");
		}
		if (password.length() < 5 || password.length() > 25) {
			return Replies.fail("密码长度为5-25");
		}
		if (!password.equals(repassword)) {
			return Replies.fail("两次密码不一致，请重新输入");
		}
		for (Store.User u : store.users.values()) {
			if (email.equalsIgnoreCase(u.email)) {
				return Replies.fail("该邮箱已被注册");
			}
			if (nickname.equals(u.nickname)) {
				return Replies.fail("该昵称已被使用");
			}
		}
		Store.User u = store.addUser(nickname);
		u.email = email;
		u.password = password;
		u.sex = req.text("sex");
		bindToken(u, req);
		req.session.uid = u.uid;
		return Replies.user(u, "注册成功");
	}

	/** POST username (e-mail or nickname) and password (AES), key, token?: the User bean. */
	private Object login(Request req) {
		String name = decrypt(req, "username");
		String password = decrypt(req, "password");
		if (name == null || password == null || name.isEmpty()) {
			return Replies.fail("请输入用户名和密码");
		}
		Store.User u = store.findByName(name);
		if (u == null) {
			return Replies.fail("用户不存在");
		}
		if (u.password == null || !u.password.equals(password)) {
			return Replies.fail("密码错误");
		}
		bindToken(u, req);
		req.session.uid = u.uid;
		return Replies.user(u, "登录成功");
	}

	/** POST open_uid (AES), open_type, user_name, sex, email, key, token?: finds or creates that account. */
	private Object oauth(Request req) {
		String openUid = decrypt(req, "open_uid");
		String openType = req.text("open_type");
		String userName = req.text("user_name");
		if (openUid == null || openUid.isEmpty() || openType.isEmpty()) {
			return Replies.fail("授权信息不完整");
		}
		Store.User u = store.findByOpenId(openType, openUid);
		if (u == null) {
			String nickname = userName.isEmpty() ? openType + "_" + openUid : userName;
			String unique = nickname;
			for (int i = 2; store.findByName(unique) != null; i++) {
				unique = nickname + "_" + i;
			}
			u = store.addUser(unique);
			u.openUid = openUid;
			u.openType = openType;
			u.email = req.text("email");
			u.sex = req.text("sex");
		}
		bindToken(u, req);
		req.session.uid = u.uid;
		return Replies.user(u, "登录成功");
	}

	/** GET: ends the session's login. */
	private Object logout(Request req) {
		req.session.uid = null;
		return Replies.ok("退出成功");
	}

	/** POST token: the push client id of the session's user. */
	private Object bindAndroid(Request req) {
		Store.User u = store.user(req.session);
		if (u == null) {
			return Replies.notLoggedIn();
		}
		u.token = req.text("token");
		return Replies.ok("绑定成功");
	}

	/** POST system, device, version, app_name, app_type, unique, network: kept as one device info. */
	private Object saveInfo(Request req) {
		Map<String, String> info = new HashMap<String, String>(req.form);
		info.put("session", req.session.id);
		store.deviceInfos.add(info);
		return Replies.ok("");
	}

	private static void bindToken(Store.User u, Request req) {
		String token = req.text("token");
		if (!token.isEmpty()) {
			u.token = token;
		}
	}
}
