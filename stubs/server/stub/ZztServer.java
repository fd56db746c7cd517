// 替身：掌中通的服务器（HTTP，路径在 /zzt 下）和推送消息的 Openfire XMPP 服务器，两者本机都取不到。
// 只做 app 用到的部分：登录、注销、注册页、消息回执、版本更新，以及 Smack 3.2.1 的非SASL登录和聊天消息推送。
// 启动：java -Dzzt.server=http://127.0.0.1:18080/zzt stubs/server/stub/ZztServer.java [-version=版本号 -apk=APK文件] 用户名:密码 ...
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZztServer {
	public static final int XMPP_PORT = 5222;
	private static final Pattern STANZA = Pattern.compile(
			"\\s*(<\\?.*?\\?>|<stream:stream[^>]*>|</stream:stream>|<(\\w+)[^>]*?/>|<(\\w+)[^>]*>.*?</\\3>)", Pattern.DOTALL);
	private static final String FORM = "<form method='post'>用户名 <input name='account'><br>密码 <input name='password' type='password'><br><button>注册</button></form>";

	public final Map<String, String> users = new ConcurrentHashMap<String, String>();
	//用户的角色；没有角色的用户登录时回答里没有 roleId
	public final Map<String, String> roles = new ConcurrentHashMap<String, String>();
	//每个用户上次登录的 IMEI、IMSI
	final Map<String, String[]> phones = new ConcurrentHashMap<String, String[]>();
	public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	public final List<String> receipts = Collections.synchronizedList(new ArrayList<String>());
	final Map<String, Writer> online = new ConcurrentHashMap<String, Writer>();
	final AtomicInteger ids = new AtomicInteger();
	public int versionCode = 1;
	public File apk;
	final String address, host, contextPath;
	HttpServer http;
	ServerSocket xmpp;

	public ZztServer(String address) {
		this.address = address;
		this.host = URI.create(address).getHost();
		this.contextPath = URI.create(address).getPath();
	}

	public ZztServer start(int xmppPort) throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, URI.create(address).getPort()), 0);
		http.createContext(contextPath, ex -> { try { handle(ex, ex.getRequestURI().getPath().substring(contextPath.length())); } finally { ex.close(); } });
		http.start();
		xmpp = new ServerSocket(xmppPort, 50, InetAddress.getByName(host));
		daemon(() -> {
			while (!xmpp.isClosed()) {
				try {
					Socket s = xmpp.accept();
					daemon(() -> stream(s));
				} catch (IOException e) {
					return;
				}
			}
		});
		return this;
	}

	public void stop() throws IOException {
		http.stop(0);
		xmpp.close();
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	void handle(HttpExchange ex, String path) throws IOException {
		boolean post = "POST".equals(ex.getRequestMethod());
		Map<String, String> form = form(post ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery());
		String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).replaceAll(".*ZZTSESSION=([\\w-]+).*", "$1");
		String type = "application/json; charset=UTF-8", body;
		int code = 200;
		switch (path) {
		case "/applogin":
			String account = form.get("account");
			String password = account == null ? null : users.get(account);
			if (password == null || !password.equals(form.get("password"))) {
				body = "{\"status\":\"error\",\"message\":\"用户名或密码错误\"}";
				break;
			}
			String[] sent = { form.get("imei"), form.get("imsi") };
			String[] last = phones.put(account, sent);
			last = last == null ? sent : last;
			String session = UUID.randomUUID().toString();
			sessions.put(session, account);
			ex.getResponseHeaders().add("Set-Cookie", "ZZTSESSION=" + session + "; Path=" + contextPath);
			body = "{\"status\":\"success\",\"message\":\"登录成功\",\"data\":{\"imei\":" + json(last[0]) + ",\"imsi\":" + json(last[1]) + (roles.containsKey(account) ? ",\"roleId\":" + json(roles.get(account)) : "") + "}}";
			System.out.println("登录：" + account);
			break;
		case "/applogout":
			System.out.println("注销：" + sessions.remove(cookie));
			body = "{\"status\":\"success\"}";
			break;
		case "/app/user/daxuereg":
			type = "text/html; charset=UTF-8";
			String name = form.get("account"), msg = "";
			if (post && (name == null || name.isEmpty() || form.get("password") == null || users.containsKey(name))) {
				msg = "<p>用户名为空或已存在</p>";
			} else if (post) {
				users.put(name, form.get("password"));
				body = page("注册成功", "<script>zztjs.mainPage()</script>");
				break;
			}
			body = page("注册用户", msg + FORM);
			break;
		case "/app/ofmessage/daxue/qianshou/shoudao":
			receipts.add(form.get("id"));
			System.out.println("消息已送达：" + form.get("id"));
			body = "{\"status\":\"success\"}";
			break;
		case "/updateapk/zzt":
			body = "{\"versionCode\":" + versionCode + ",\"versionName\":\"" + versionCode + ".0\",\"url\":" + json(address + "/updateapk/zzt.apk") + "}";
			break;
		case "/updateapk/zzt.apk":
			if (apk == null) {
				code = 404;
				body = "";
				break;
			}
			ex.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
			send(ex, 200, Files.readAllBytes(apk.toPath()));
			return;
		case "/push":
			//推送：POST to=用户名&message=内容，回答消息id
			Writer out = online.get(String.valueOf(form.get("to")));
			// A user with no live XMPP connection gets 404 and the message is dropped, whereas
			// Openfire stores chat for offline users and delivers it at their next login.
			body = out == null ? "" : "zzt-" + ids.incrementAndGet();
			code = out == null ? 404 : 200;
			if (out != null) {
				write(out, "<message to='" + esc(form.get("to")) + "@" + host + "/zzt_client' from='admin@" + host + "' type='chat' id='" + body + "'><body>" + esc(form.get("message")) + "</body></message>");
			}
			break;
		default:
			code = 404;
			body = "";
		}
		ex.getResponseHeaders().add("Content-Type", type);
		send(ex, code, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
	}

	static Map<String, String> form(String text) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? null : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return form;
	}

	static String json(String s) {
		return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
	}

	static String esc(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	static String text(String stanza, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(stanza);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&quot;", "\"").replace("&amp;", "&") : null;
	}

	static void write(Writer out, String xml) throws IOException {
		synchronized (out) {
			out.write(xml);
			out.flush();
		}
	}

	//一个XMPP连接：流头、非SASL登录（jabber:iq:auth）、空的花名册，出席状态照收
	void stream(Socket socket) {
		String user = null;
		Writer out = null;
		try (Socket s = socket) {
			Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
			out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			StringBuilder buf = new StringBuilder();
			char[] chars = new char[4096];
			for (int n; (n = in.read(chars)) > 0;) {
				buf.append(chars, 0, n);
				for (Matcher m; (m = STANZA.matcher(buf)).lookingAt(); buf.delete(0, m.end())) {
					String st = m.group(1), id = st.replaceAll("(?s)^<[^>]*?\\bid=[\"']([^\"']*).*", "$1");
					String result = "<iq type='result' id='" + id + "'>";
					// Only the stream header, stream end, auth IQs and roster IQs get an answer;
					// other IQs, presence and client messages get none and are not routed, whereas
					// an XMPP server answers unknown get or set IQs with an error and routes
					// messages.
					if (st.startsWith("<stream:stream")) {
						// The features element is empty, so neither TLS nor SASL is offered and
						// Smack falls back to jabber:iq:auth, whereas Openfire advertises both.
						write(out, "<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='zzt" + ids.incrementAndGet() + "' from='" + host + "' version='1.0'><stream:features></stream:features>");
					} else if (st.startsWith("</stream")) {
						write(out, "</stream:stream>");
						return;
					} else if (st.startsWith("<iq") && st.contains("jabber:iq:auth") && st.contains("type=\"get\"")) {
						write(out, result + "<query xmlns='jabber:iq:auth'><username/><password/><resource/></query></iq>");
					} else if (st.startsWith("<iq") && st.contains("jabber:iq:auth")) {
						String name = text(st, "username"), password = name == null ? null : users.get(name);
						if (password != null && password.equals(text(st, "password"))) {
							user = name;
							online.put(user, out);
							System.out.println("推送连接：" + user);
							write(out, result + "</iq>");
						} else {
							write(out, "<iq type='error' id='" + id + "'><error code='401' type='auth'><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
						}
					} else if (st.startsWith("<iq") && st.contains("jabber:iq:roster")) {
						write(out, result + "<query xmlns='jabber:iq:roster'/></iq>");
					}
				}
			}
		} catch (IOException e) {
			//连接断开
		} finally {
			if (user != null) {
				online.remove(user, out);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		ZztServer server = new ZztServer(System.getProperty("zzt.server", "http://127.0.0.1:18080/zzt"));
		for (String arg : args) {
			if (arg.startsWith("-version=")) {
				server.versionCode = Integer.parseInt(arg.substring(9));
			} else if (arg.startsWith("-apk=")) {
				server.apk = new File(arg.substring(5));
			} else {
				String[] user = arg.split(":", 2);
				server.users.put(user[0], user[1]);
			}
		}
		server.start(XMPP_PORT);
		System.out.println("服务器替身：" + server.address + "，XMPP 端口 " + XMPP_PORT + "，用户 " + server.users.keySet());
	}
}
