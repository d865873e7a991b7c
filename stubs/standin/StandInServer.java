// Stand-in for the services the app reaches over HTTP and that can't be had here: the account
// SDK's start servers (host-a/b/c.example, /MainServerInfo on port 80), the account server they
// name (account.example:18080, /UserAuth and /Secrecy, as com/cyverel/sdk's net/ and controller/
// use them) and the game server's purchase check (/PurchaseCheck, posted by AsynHttpPost).
// It runs on the JDK's HttpServer on loopback, keeps everything in memory, and keeps the mail it
// would send in mails (and prints it). stubs/hosts maps those names to loopback.
package standin;

import com.cyverel.sdk.util.MD5Encrypt;
import com.cyverel.sdk.util.RC4_java;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;

public class StandInServer implements HttpHandler {

	public static final String HOST = "account.example";
	public static final int PORT = 18080;
	public static final long CODE_LIFE = 10 * 60 * 1000L;
	public static final long LOGIN_LIFE = 30L * 24 * 3600 * 1000;

	private static final String STARTED = "standin.started";
	private static final String DEFAULT_PLATFORM = "ilgp";
	private static final String NAME_KEY = "cyverel";
	private static final String SECRET_KEY = "<RC4_KEY>";
	private static final String EMAIL_KEY = "<RC4_EMAIL_KEY>";
	// AuthLogicController.Register 取 10 位 RC4 密钥的字符池
	private static final String RC_POOL = "SJ4E9HO0FXDIK3PU9YJAKW5LRQMJNDA3S8M3XC4JMH9CT5LKY82130AQGZENWPUI7BFR6UAVQ8C76H2EY50DZ3LSOGTFKBXPJA19UINWM4R78NZGPWIRLVKY6TDQ12B5Q69Z2SEHPOVT1DBVHWFNE0GQLTR52OZ7CA41M6JI8MBYC43FTKU6Z9GCORXVL4178IW0HSEF";
	// RSAEncrypt 公钥对应的私钥 (PKCS8)
	private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBALvTF5IH02aOh/y8sdlVvSzHLyJZ8OORRxvivepiHkSTHyna"
			+ "vvxuGvXbfJbt1qvk0PWMFfsgjfXSAk/z3ELKR6nRW7OJC8ZRQbjryi2H17EgCEC3Hq4TwiTHcJqmYQaAxaFHba69NGwChbEt"
			+ "TlSH7jF5rF4IkMVQWcscw1SfulWjAgMBAAECgYB7KpHqUPdv6UeDlLmLq43CL1vZSuGMWVgoESg46t6uWUu2Rpu3LPzA/I1W"
			+ "6+A6GHJuks5XP6HX8T9S7rchlUQoGCA2DnABoeM/9NAnVU4siPnVxY56PqCU5MwckQOZJr+/v5m0LLFg+AYG921+4c4OZZqZ"
			+ "s7fpCJLB+mhe1mA+AQJBAOVlm/0M/A19ik6ApsmCJygUejQ+0uhFofHTN1LVnR3UFXsKmiPjuO9/bbGH+DmvD5a/vyr7a4qy"
			+ "703pWP50EOkCQQDRm0X4a7pWOinlb3t26jXEo1eTPgXKTU/oShRtd7erOuUzvbJkeyA+D/27go7rPSEyjI2f6KuLWQYL+m2g"
			+ "hHqrAkEAzQOZfHe9UCUxlWU/KnqKmjRq3wSCo5mP2TsGh55ns7/Wjsdz6L1di5XcKDy3qH3/NaAarsRSYXv3iS8SHR8H+QJA"
			+ "ZZp22Gyf7pxTIrxfhM0TMzZahS1TcTT4vwjpzgZyKbZq1CHoD3z/rBXkULiAvtbq+K3ZGOKYBPwqSjQiX+TX8QJBAKgiTcN1"
			+ "zij+3Mege7RcJvZ6BnBOnO0DJvQwxUxExGqHMrYEvL7wimRqHRq0LmPxzR1KR+aAr1XK1FaYlWas+cQ=";
	// google_rsakey: Google Play 的公钥 (GoogleInApp.BASE64_PUBLIC_KEY)
	private static final String GOOGLE_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqgjqIGX36McAchyf5NDRXrTY3No+2gxOPaDf7ZBUhr1F5ZBX6rgLW/o6zfE8pCz1UliZOgMCPq8HgHGmVMmu5XStAt1IXXwsJIA3TTltfBFQ7c80UHfIK3OyqSDg/QyetAkoN3jGe1O+0bzSu7Yyag6zeNNqejEE0c6PcPuj0L+f+80EoDqS/WltM6ef9mpXoFMEqe3NqznoqbIkz7EWpHP4drDvclymiBpQBvsKyPtp9NmbgMXTxb9qH/EcwpcTBfX5py1/Nw0ASyAJaOLp3yE3fNFXEoBWq4jEwyssZLtPfTiPxgEhoNjW18E5jvBlMJimncvl2nBkdwpkcSr92wIDAQAB";

	// 每种语言 (SecretLogicController 的 languageType) 的密保问题
	public static final Map<String, List<String>> QUESTIONS = new HashMap<String, List<String>>();
	static {
		QUESTIONS.put("English", Arrays.asList("What is the name of the city where you were born?",
				"What was the name of your first school?", "What was the name of your first pet?",
				"What is the name of your best childhood friend?"));
		QUESTIONS.put("China", Arrays.asList("您出生的城市是？", "您就读的第一所学校的名称是？",
				"您的第一只宠物叫什么名字？", "您童年最好的朋友叫什么名字？"));
		QUESTIONS.put("Arab", Arrays.asList("ما اسم المدينة التي ولدت فيها؟", "ما اسم أول مدرسة التحقت بها؟",
				"ما اسم أول حيوان أليف لديك؟", "ما اسم أفضل صديق لك في الطفولة؟"));
		QUESTIONS.put("Turkey", Arrays.asList("Doğduğunuz şehrin adı nedir?", "İlk okulunuzun adı nedir?",
				"İlk evcil hayvanınızın adı nedir?", "Çocukluk arkadaşınızın adı nedir?"));
	}

	public static class Account {
		public String name, password, platform, uuid, email;
		public String question1, answer1, question2, answer2;
		public int openID, id;
		public String session; // S, null when logged out
		public long lastLogin;
		public boolean checked; // identity checked (answers or code) for changing what is bound

		public boolean isGuest() {
			return name.startsWith("guest");
		}
	}

	public static class Code {
		public Account account;
		public String code;
		public long expires;
	}

	public static class QuestionCheck {
		public Account account;
		public Set<String> passed = new HashSet<String>();
		public String random;
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, Map<String, Long>> devices = new HashMap<String, Map<String, Long>>();
	public final Map<String, Code> codes = new HashMap<String, Code>(); // by uuid
	public final Map<String, QuestionCheck> quuids = new HashMap<String, QuestionCheck>();
	public final List<String[]> mails = new ArrayList<String[]>(); // {to, subject, text}
	public final List<String[]> firstOpens = new ArrayList<String[]>(); // {pkgname_channel, device id}
	public final List<String[]> purchases = new ArrayList<String[]>(); // {code, order, signature, answer}
	public int failedStartReplies; // 启动服务器接下来这么多次回复失败 (errortype 1)

	private static StandInServer instance;
	private final SecureRandom random = new SecureRandom();
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private int lastId;

	private StandInServer() {
	}

	/**
	 * Starts the servers once in the JVM. Robolectric's sandboxes each load this class: the ports
	 * open once, and requests go to the copy whose start() ran last.
	 */
	public static synchronized StandInServer start() {
		if (instance == null) {
			instance = new StandInServer();
		}
		Properties system = System.getProperties();
		synchronized (system) {
			system.put(StandInServer.class.getName(), instance);
			if (system.getProperty(STARTED) == null) {
				HttpHandler current = new HttpHandler() {
					@Override
					public void handle(HttpExchange exchange) throws IOException {
						((HttpHandler) System.getProperties().get(StandInServer.class.getName())).handle(exchange);
					}
				};
				try {
					InetAddress loopback = InetAddress.getLoopbackAddress();
					HttpServer start = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
					start.createContext("/MainServerInfo", current);
					HttpServer account = HttpServer.create(new InetSocketAddress(loopback, PORT), 0);
					account.createContext("/UserAuth", current);
					account.createContext("/Secrecy", current);
					account.createContext("/PurchaseCheck", current);
					start.start();
					account.start();
				} catch (IOException e) {
					throw new IllegalStateException("stand-in server cannot start", e);
				}
				system.setProperty(STARTED, "true");
			}
		}
		return instance;
	}

	public synchronized void reset() {
		accounts.clear();
		devices.clear();
		codes.clear();
		quuids.clear();
		mails.clear();
		firstOpens.clear();
		purchases.clear();
		failedStartReplies = 0;
	}

	public synchronized Account account(String name) {
		return accounts.get(name);
	}

	public synchronized Map<String, Long> deviceAccounts(String equipmentId) {
		return new LinkedHashMap<String, Long>(device(equipmentId));
	}

	/** The text of the last mail sent to email, or null. */
	public synchronized String lastMailTo(String email) {
		for (int i = mails.size() - 1; i >= 0; i--) {
			if (mails.get(i)[0].equalsIgnoreCase(email)) {
				return mails.get(i)[2];
			}
		}
		return null;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getHttpContext().getPath();
		// /UserAuth 的 URL 未做 URL 编码 (值为十六进制或 Base64)
		Map<String, String> p = params(exchange.getRequestURI().getRawQuery(), !path.equals("/UserAuth"));
		String answer;
		synchronized (this) {
			try {
				if (path.equals("/MainServerInfo")) {
					Map<String, Object> server = new LinkedHashMap<String, Object>();
					server.put("server_address", HOST);
					server.put("server_port", PORT);
					Map<String, Object> reply = new LinkedHashMap<String, Object>();
					reply.put("cmd", 4101);
					reply.put("errortype", failedStartReplies > 0 ? 1 : 0);
					reply.put("servers", Arrays.asList(server));
					failedStartReplies--;
					answer = json(reply) + "\n";
				} else if (path.equals("/PurchaseCheck")) {
					// AsynHttpPost 比较整个响应体，不加换行
					answer = purchaseCheck(params(new String(exchange.getRequestBody().readAllBytes(),
							StandardCharsets.UTF_8), true));
				} else if (path.equals("/UserAuth")) {
					answer = json(userAuth(p)) + "\n";
				} else {
					answer = json(secrecy(p)) + "\n";
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				answer = json(fail(reply(number(p.get("cmd")), number(p.get("action"))), 1)) + "\n";
			}
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private Map<String, Object> userAuth(Map<String, String> p) {
		int cmd = number(p.get("cmd")), action = number(p.get("action"));
		Map<String, Object> reply = reply(cmd, action);
		String name = decrypt(p.get("username"), NAME_KEY);
		Account a = accounts.get(name);
		if (cmd == 4128 && action == 1) {// 第一次打开应用
			firstOpens.add(new String[] { base64(p.get("pkgname")), base64(p.get("epid")) });
		} else if (cmd == 4100 && action == 3) {// 设备的账号列表
			Map<String, Object> list = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Long> e : device(p.get("equipmentid")).entrySet()) {
				list.put(e.getKey(), timeFormat.format(new Date(e.getValue())));
			}
			reply.put("newusernamelist", list);
		} else if (cmd == 4100 && action == 1) {// 账号保存到设备
			if (a == null) {
				return fail(reply, 33);
			}
			device(p.get("equipmentid")).put(a.name, System.currentTimeMillis());
		} else if (cmd == 4097 && action == 1) {// 注册
			int rc = number(p.get("rc_random"));
			String rc4Password = rsa(p.get("password"));
			if (name.isEmpty() || rc4Password == null || rc < 0 || rc + 10 > RC_POOL.length()) {
				return fail(reply, 1);
			}
			String password = RC4_java.decry_RC4(rc4Password, RC_POOL.substring(rc, rc + 10));
			if (!isMd5(password) || (a != null && !a.isGuest()) || (a != null && name.length() <= 11)) {
				return fail(reply, a != null ? 32 : 1);
			}
			// 游客名已被占用时另起一个，前 11 位 (旧版本游客的密码) 不变
			while (accounts.containsKey(name)) {
				name = name.substring(0, 11) + hex(name.length() - 11);
			}
			newAccount(name, password, DEFAULT_PLATFORM);
			reply.put("username", name);
		} else if (cmd == 4098 && action == 1) {// 请求登录: 下发 enc(S)
			String platform = p.get("platform");
			if (a == null && !name.isEmpty() && platform != null && !platform.equals(DEFAULT_PLATFORM)) {
				a = newAccount(name, MD5Encrypt.MD5(name), platform);// 第三方平台的账号
			}
			if (a == null) {
				return fail(reply, 33);
			}
			a.session = hex(16);
			reply.put("sessionkey", sessionkey(a));
		} else if (cmd == 4098 && action == 3) {// 登录校验
			if (a == null) {
				return fail(reply, 33);
			}
			if (a.session == null) {
				return fail(reply, 16);
			}
			if (!proof(a).equals(p.get("proofinfo"))) {
				return fail(reply, 48);
			}
			login(a, reply);
		} else if (cmd == 4098 && action == 5) {// 自动登录
			if (a == null || a.session == null || !MD5Encrypt.MD5(sessionkey(a)).equals(p.get("sessionkey"))) {
				return fail(reply, 16);
			}
			if (System.currentTimeMillis() - a.lastLogin > LOGIN_LIFE) {
				return fail(reply, 18);
			}
			if (!proof(a).equals(p.get("proofinfo"))) {
				return fail(reply, 48);
			}
			login(a, reply);
		} else if (cmd == 4098 && action == 7) {// 注销
			if (a == null) {
				return fail(reply, 33);
			}
			a.session = null;
		} else if (cmd == 4097 && action == 3) {// 改密码
			if (a == null) {
				return fail(reply, 33);
			}
			if (a.session == null || !MD5Encrypt.MD5(a.session).equals(p.get("sessionkey"))) {
				return fail(reply, 16);
			}
			String[] pw = decrypt(p.get("proofinfo"), a.session).split(",");
			if (pw.length != 2 || !pw[0].equals(a.password)) {
				return fail(reply, 48);
			}
			if (!isMd5(pw[1])) {
				return fail(reply, 1);
			}
			a.password = pw[1];
			reply.put("sessionkey", sessionkey(a));
		} else if ((cmd == 4097 && action == 5) || (cmd == 4097 && action == 9)) {// 改账号 / 游客转正
			String[] info = decrypt(p.get("proofinfo"), NAME_KEY).split(",");
			a = accounts.get(info[0]);
			if (a == null) {
				return fail(reply, 33);
			}
			if (a.session == null || !MD5Encrypt.MD5(a.session).equals(p.get("sessionkey"))) {
				return fail(reply, 16);
			}
			if (info.length != (action == 5 ? 2 : 3) || info[1].isEmpty() || (action == 9 && (!a.isGuest() || !isMd5(info[2])))) {
				return fail(reply, 1);
			}
			if (accounts.containsKey(info[1])) {
				return fail(reply, 32);
			}
			rename(a, info[1]);
			if (action == 9) {
				a.password = info[2];
			} else {
				reply.put("sessionkey", sessionkey(a));
			}
		} else if (cmd == 4097 && action == 7) {// 用户信息
			for (Account each : accounts.values()) {
				if (String.valueOf(each.openID).equals(p.get("openID"))) {
					reply.put("username", each.name);
					return reply;
				}
			}
			return fail(reply, 33);
		} else {
			return fail(reply, 1);
		}
		return reply;
	}

	private Map<String, Object> secrecy(Map<String, String> p) {
		int cmd = number(p.get("cmd")), action = number(p.get("action"));
		Map<String, Object> reply = reply(cmd, action);
		Account a = accounts.get(decrypt(p.get("username"), SECRET_KEY));
		String email = decrypt(p.get("email"), EMAIL_KEY);
		if (cmd == 4097 && action == 1) {// 登录安全中心
			if (a == null || a.session == null || !proof(a).equals(p.get("proofinfo"))) {
				return fail(reply, 1);
			}
			List<String> list = QUESTIONS.containsKey(p.get("language")) ? QUESTIONS.get(p.get("language")) : QUESTIONS.get("English");
			Map<String, Object> questions = new LinkedHashMap<String, Object>();
			for (int i = 0; i < list.size(); i++) {
				questions.put("question" + (i + 1), list.get(i));
			}
			reply.put("isBind", a.email != null ? 1 : 0);
			reply.put("isSet", a.question1 != null ? 1 : 0);
			reply.put("sessionkey", sessionkey(a));
			reply.put("questions", questions);
			if (a.question1 != null) {
				reply.put("question1", a.question1);
				reply.put("question2", a.question2);
			}
			if (a.email != null) {
				reply.put("email", a.email);
			}
		} else if (cmd == 4099 && action == 1) {// 绑定邮箱
			if (!keyed(a, p) || !isEmail(email) || !mayChange(a)) {
				return fail(reply, 1);
			}
			a.email = email;
			a.checked = false;
			reply.put("sessionkey", sessionkey(a));
		} else if (cmd == 4098 && action == 1) {// 设置密保
			String q1 = decrypt(p.get("question1"), SECRET_KEY), q2 = decrypt(p.get("question2"), SECRET_KEY);
			String a1 = rsa(p.get("answer1")), a2 = rsa(p.get("answer2"));
			if (!keyed(a, p) || !isQuestion(q1) || !isQuestion(q2) || q1.equals(q2) || !isMd5(a1) || !isMd5(a2) || !mayChange(a)) {
				return fail(reply, 1);
			}
			a.question1 = q1;
			a.answer1 = a1;
			a.question2 = q2;
			a.answer2 = a2;
			a.checked = false;
			reply.put("sessionkey", sessionkey(a));
		} else if (cmd == 4098 && action == 3) {// 用两个答案验证身份
			String q1 = decrypt(p.get("question1"), SECRET_KEY), q2 = decrypt(p.get("question2"), SECRET_KEY);
			if (!keyed(a, p) || q1.equals(q2) || !answers(a, q1, rsa(p.get("answer1"))) || !answers(a, q2, rsa(p.get("answer2")))) {
				return fail(reply, 1);
			}
			a.checked = true;
			reply.put("sessionkey", sessionkey(a));
		} else if (cmd == 4099 && action == 7) {// 向绑定的邮箱发验证码
			if (!keyed(a, p) || a.email == null || !a.email.equalsIgnoreCase(email)) {
				return fail(reply, 1);
			}
			Code code = new Code();
			code.account = a;
			code.code = String.valueOf(100000 + random.nextInt(900000));
			code.expires = System.currentTimeMillis() + CODE_LIFE;
			String uuid = UUID.randomUUID().toString();
			codes.put(uuid, code);
			mail(a.email, "Verification code", "Your verification code for " + a.name + " is " + code.code + ".");
			reply.put("sessionkey", sessionkey(a));
			reply.put("uuid", uuid);
		} else if (cmd == 4099 && action == 9) {// 提交验证码
			Code code = codes.get(p.get("uuid"));
			if (code == null) {
				return fail(reply, 13);
			}
			if (!keyed(code.account, p)) {
				return fail(reply, 1);
			}
			if (System.currentTimeMillis() > code.expires) {
				codes.remove(p.get("uuid"));
				return fail(reply, 14);
			}
			if (!code.code.equals(p.get("icode"))) {
				return fail(reply, 13);
			}
			codes.remove(p.get("uuid"));
			code.account.checked = true;
			reply.put("sessionkey", sessionkey(code.account));
		} else if (cmd == 4099 && action == 3) {// 邮件告知该邮箱的账号
			StringBuilder names = new StringBuilder();
			for (Account each : accounts.values()) {
				if (email.equalsIgnoreCase(each.email)) {
					names.append(names.length() > 0 ? ", " : "").append(each.name);
				}
			}
			if (names.length() == 0) {
				return fail(reply, 15);
			}
			mail(email, "Your accounts", "The accounts bound to this email: " + names + ".");
		} else if (cmd == 4099 && action == 5) {// 邮件重置密码
			if (a == null) {
				return fail(reply, 3);
			}
			if (!isEmail(email)) {
				return fail(reply, 5);
			}
			if (!email.equalsIgnoreCase(a.email)) {
				for (Account each : accounts.values()) {
					if (email.equalsIgnoreCase(each.email)) {
						return fail(reply, 16);
					}
				}
				return fail(reply, 15);
			}
			String password = hex(8);
			a.password = MD5Encrypt.MD5(password);
			a.session = null;
			mail(a.email, "Password reset", "The password of " + a.name + " has been reset to " + password + ".");
		} else if (cmd == 4097 && action == 5) {// 是否绑定了邮箱
			if (a == null) {
				return fail(reply, 3);
			}
			if (a.email == null) {
				return fail(reply, 17);
			}
		} else if (cmd == 4097 && action == 3) {// 是否设置了密保: 下发问题和 quuid
			if (a == null) {
				return fail(reply, 3);
			}
			if (a.question1 == null) {
				return fail(reply, 18);
			}
			QuestionCheck check = new QuestionCheck();
			check.account = a;
			String quuid = UUID.randomUUID().toString();
			quuids.put(quuid, check);
			reply.put("question1", a.question1);
			reply.put("question2", a.question2);
			reply.put("quuid", quuid);
		} else if (cmd == 4098 && action == 5) {// 回答一个密保问题
			QuestionCheck check = quuids.get(p.get("quuid"));
			if (check == null || check.account != a) {
				return fail(reply, 1);
			}
			String question = decrypt(p.get("question"), SECRET_KEY);
			String[] proof = String.valueOf(rsa(p.get("proof"))).split(",");
			if (proof.length != 2 || !answers(a, question, proof[0])) {
				return fail(reply, 11);
			}
			check.passed.add(question);
			check.random = proof[1];
			reply.put("isend", check.passed.size() >= 2 ? "1" : "0");
		} else if (cmd == 4097 && action == 7) {// 重置密码
			QuestionCheck check = quuids.get(p.get("quuid"));
			String[] proof = String.valueOf(rsa(p.get("proof"))).split(",");
			if (check == null || check.account != a || check.passed.size() < 2 || proof.length != 2
					|| !proof[0].equals(check.random) || !isMd5(proof[1])) {
				return fail(reply, 1);
			}
			quuids.remove(p.get("quuid"));
			a.password = proof[1];
			a.session = null;
		} else {
			return fail(reply, 1);
		}
		return reply;
	}

	private String purchaseCheck(Map<String, String> p) {
		boolean valid;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(GOOGLE_KEY)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			signature.update(p.get("order").getBytes(StandardCharsets.UTF_8));
			valid = signature.verify(Base64.getDecoder().decode(p.get("signature")));
		} catch (Exception e) {
			valid = false;
		}
		String answer = valid ? "androidpurchasesuccess!" : "androidpurchasefailed!";
		purchases.add(new String[] { p.get("code"), p.get("order"), p.get("signature"), answer });
		return answer;
	}

	private Account newAccount(String name, String password, String platform) {
		Account a = new Account();
		lastId++;
		a.name = name;
		a.password = password;
		a.platform = platform;
		a.id = lastId;
		a.openID = 100000 + lastId;
		a.uuid = UUID.randomUUID().toString();
		accounts.put(name, a);
		return a;
	}

	private void rename(Account a, String name) {
		accounts.remove(a.name);
		for (Map<String, Long> list : devices.values()) {
			Long time = list.remove(a.name);
			if (time != null) {
				list.put(name, time);
			}
		}
		a.name = name;
		accounts.put(name, a);
	}

	private void login(Account a, Map<String, Object> reply) {
		a.lastLogin = System.currentTimeMillis();
		a.checked = false;
		reply.put("openID", a.openID);
		reply.put("sessionkey", sessionkey(a));
		reply.put("proof", MD5Encrypt.MD5(a.openID + a.session));
		reply.put("uuid", a.uuid);
		reply.put("uuidProof", MD5Encrypt.MD5(a.uuid + a.session));
		reply.put("isBind", a.email != null ? 1 : 0);
		reply.put("isSet", a.question1 != null ? 1 : 0);
		reply.put("id", RC4_java.encry_RC4(String.valueOf(a.id), a.session));
	}

	/** enc(S) = RC4(S, pw), what the client keeps as its sessionkey. */
	private static String sessionkey(Account a) {
		return RC4_java.encry_RC4(a.session, a.password);
	}

	/** proof(S) = MD5(RC4(S, pw1) + pw2). */
	private static String proof(Account a) {
		return MD5Encrypt.MD5(RC4_java.encry_RC4(a.session, a.password.substring(0, 16)) + a.password.substring(16));
	}

	/** The md5 of the client's sessionkey and the account id, as /Secrecy sends them. */
	private static boolean keyed(Account a, Map<String, String> p) {
		return a != null && a.session != null && MD5Encrypt.MD5(sessionkey(a)).equals(p.get("sessionkey"))
				&& String.valueOf(a.id).equals(decrypt(p.get("id"), SECRET_KEY));
	}

	/** What is bound changes only after an identity check. */
	private static boolean mayChange(Account a) {
		return (a.email == null && a.question1 == null) || a.checked;
	}

	private static boolean answers(Account a, String question, String answer) {
		return answer != null && ((question.equals(a.question1) && answer.equals(a.answer1))
				|| (question.equals(a.question2) && answer.equals(a.answer2)));
	}

	private static boolean isQuestion(String question) {
		for (List<String> list : QUESTIONS.values()) {
			if (list.contains(question)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isMd5(String s) {
		return s != null && s.matches("[0-9a-f]{32}");
	}

	private static boolean isEmail(String s) {
		return s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	private void mail(String to, String subject, String text) {
		mails.add(new String[] { to, subject, text });
		System.out.println("[stand-in mail] to " + to + ": " + subject + ": " + text);
	}

	private Map<String, Long> device(String equipmentId) {
		Map<String, Long> list = devices.get(String.valueOf(equipmentId));
		if (list == null) {
			list = new LinkedHashMap<String, Long>();
			devices.put(String.valueOf(equipmentId), list);
		}
		return list;
	}

	private String hex(int length) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < length) {
			sb.append(Integer.toHexString(random.nextInt(16)));
		}
		return sb.toString();
	}

	private static Map<String, Object> reply(int cmd, int action) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("cmd", cmd);
		reply.put("action", action + 1);
		reply.put("errortype", 0);
		return reply;
	}

	private static Map<String, Object> fail(Map<String, Object> reply, int errortype) {
		reply.put("errortype", errortype);
		return reply;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String decrypt(String hex, String key) {
		return hex == null || !hex.matches("([0-9a-fA-F]{2})+") ? "" : RC4_java.decry_RC4(hex, key);
	}

	private static String base64(String s) {
		try {
			return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			return s;
		}
	}

	/** RSA/ECB/PKCS1Padding with the private key; the client sends hex. Null if it does not decrypt. */
	private static String rsa(String hex) {
		try {
			byte[] in = new byte[hex.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Map<String, String> params(String query, boolean decode) {
		Map<String, String> p = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				String value = kv.length > 1 ? kv[1] : "";
				try {
					p.put(kv[0], decode ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
				} catch (IllegalArgumentException e) {
					p.put(kv[0], value);
				}
			}
		}
		return p;
	}

	/** One JSON line; everything past ASCII is sent as \\u escapes, whatever charset the client reads with. */
	private static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.append('}').toString();
		}
		if (o instanceof List) {
			sb.append('[');
			for (Object each : (List<?>) o) {
				sb.append(sb.length() > 1 ? "," : "").append(json(each));
			}
			return sb.append(']').toString();
		}
		if (o instanceof Number) {
			return o.toString();
		}
		sb.append('"');
		for (char c : String.valueOf(o).toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
