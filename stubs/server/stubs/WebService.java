// Stand-in for the vendor's .NET web service (service1.asmx at www.vendor.example) and its image host, for tests and local runs.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Answers every SOAP 1.1 method that WebCommunication calls, computing each answer from
 * stubs/data/service.json (folder from the system property stubs.dir, default "stubs") and the
 * request. A success is "1" followed by a JSON array; a failure, bad input, or a query that
 * matches no rows is "0" (no rows is always "0", never "1[]"). Registered members live in memory.
 * A GET of any path ending in an image extension gets data/placeholder.png; anything else is 404.
 */
public final class WebService {

	static final String NS = "http://tempuri.org/";
	static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String SERVICE_PATH = "/beta/service1.asmx";
	static final DateTimeFormatter COUNT_DATE = new DateTimeFormatterBuilder().parseCaseInsensitive()
			.appendPattern("dd-MMMM-yyyy").toFormatter(Locale.ENGLISH);
	static final String[] REGISTER_FIELDS = { "companyName", "contactPerson", "designation", "phone",
			"country", "email", "address", "businessActivity", "userName", "Pasword", "rendonCode", "website" };
	static final String[] NEWS = { "news_title", "news_desc", "news_desc2", "news_img", "news_dt" };
	static final String[] DIRECTORY = { "company_name", "plot_no", "address", "telephone", "mobile", "contact_person", "email" };
	static final String[] SHIP = { "ID", "ship_name", "ship_img", "plot_no", "imo", "landed_date", "description", "exName", "pdffile" };
	static final String[] CLASSIFIED = { "prod_name", "prod_Img", "prod_from", "country", "description", "description2", "uploadDate" };

	private static HttpServer server;

	private final List<JSONObject> news, events, directory, ships, classifieds, tickers, members;
	private final byte[] placeholder;

	/**
	 * Starts the service once, on 127.0.0.1:443 over TLS (its key from the JVM's default key store,
	 * javax.net.ssl.keyStore) and on 127.0.0.1:80; returns quietly if a port is already taken.
	 */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			WebService service = new WebService(Paths.get(System.getProperty("stubs.dir", "stubs")));
			InetAddress local = InetAddress.getByName("127.0.0.1");
			HttpsServer secure = HttpsServer.create(new InetSocketAddress(local, 443), 0);
			secure.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			HttpServer created = HttpServer.create(new InetSocketAddress(local, 80), 0);
			for (HttpServer each : new HttpServer[] { secure, created }) {
				each.createContext("/", service::handle);
				each.setExecutor(Executors.newCachedThreadPool(task -> {
					Thread thread = new Thread(task, "stubs-web-service");
					thread.setDaemon(true);
					return thread;
				}));
				// The dispatcher thread inherits its daemon flag from the thread that starts the server.
				Thread starter = new Thread(each::start);
				starter.setDaemon(true);
				starter.start();
				starter.join();
			}
			server = created;
		} catch (BindException e) {
			// already served, by another class loader of this JVM or by another process
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private WebService(Path dir) throws IOException {
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(dir.resolve("data/service.json")), StandardCharsets.UTF_8));
			news = list(data.getJSONArray("news"));
			events = list(data.getJSONArray("events"));
			directory = list(data.getJSONArray("directory"));
			ships = list(data.getJSONArray("ships"));
			classifieds = list(data.getJSONArray("classifieds"));
			tickers = list(data.getJSONArray("tickers"));
			members = list(data.getJSONArray("members"));
		} catch (JSONException e) {
			throw new IOException("bad " + dir.resolve("data/service.json") + ": " + e.getMessage(), e);
		}
		// newest first; all uploadDate values have the same number of digits
		classifieds.sort((a, b) -> b.optString("uploadDate").compareTo(a.optString("uploadDate")));
		placeholder = Files.readAllBytes(dir.resolve("data/placeholder.png"));
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			// the service answers over TLS only; images are served on both
			if ("POST".equals(method) && SERVICE_PATH.equalsIgnoreCase(path) && exchange instanceof HttpsExchange) {
				soap(exchange);
			} else if ("GET".equals(method) && path.toLowerCase(Locale.ROOT).matches(".*\\.(jpg|jpeg|png|gif|bmp)")) {
				// Every image path gets the same bytes and the image/png type, .jpg and .gif
				// included; a real image host sends each file with its own type.
				send(exchange, 200, "image/png", placeholder);
			} else {
				send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	private void soap(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Element call = readCall(exchange.getRequestBody());
			String name = call.getLocalName();
			String action = exchange.getRequestHeaders().getFirst("SOAPAction");
			action = action == null ? "" : action.replace("\"", "");
			if (!NS.equals(call.getNamespaceURI()) || !action.equals(NS + name)) {
				throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + action + ".");
			}
			Map<String, String> params = new HashMap<String, String>();
			for (Node node = call.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					// Parameters are taken by local name in any namespace, and a repeated name
					// keeps its last value. A .NET service binds only elements in its own
					// namespace, so unqualified ones (an envelope written without dotNet) would
					// arrive there as null.
					params.put(node.getLocalName(), node.getTextContent());
				}
			}
			String result = answer(name, params);
			body = "<" + name + "Response xmlns=\"" + NS + "\"><" + name + "Result>" + escape(result) + "</"
					+ name + "Result></" + name + "Response>";
		} catch (Exception e) {
			status = 500;
			String code = e instanceof IllegalArgumentException ? "soap:Client" : "soap:Server";
			body = "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring><detail /></soap:Fault>";
		}
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP
				+ "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
		send(exchange, status, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
	}

	/** The method element: the first element child of soap:Body. A bad request is a client fault. */
	private static Element readCall(InputStream in) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler()); // throw on errors, print nothing
			envelope = builder.parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("Unreadable request: " + e.getMessage());
		}
		Element body = firstChild(envelope);
		Element call = body == null ? null : firstChild(body);
		if (call == null || !SOAP.equals(envelope.getNamespaceURI()) || !"Envelope".equals(envelope.getLocalName())
				|| !SOAP.equals(body.getNamespaceURI()) || !"Body".equals(body.getLocalName())) {
			throw new IllegalArgumentException("Not a SOAP 1.1 request");
		}
		return call;
	}

	private String answer(String method, Map<String, String> p) {
		switch (method) {
		case "News":
			return rows(news, row -> true, row -> pick(row, NEWS));
		case "Event":
			return rows(events, row -> true, row -> pick(row, NEWS));
		case "SearchNews":
			return rows(news, contains("news_title", p.get("news")), row -> pick(row, NEWS));
		case "SearchEvent":
			return rows(events, contains("news_title", p.get("news")), row -> pick(row, NEWS));
		case "Directory":
			String type = text(p.get("Type"));
			return rows(directory, row -> row.optString("category").equals(type), row -> pick(row, DIRECTORY));
		case "DirectorySearch":
			return rows(directory, contains("company_name", p.get("name")), row -> pick(row, DIRECTORY));
		case "ShipDetailAll":
			return rows(ships, row -> true, row -> pick(row, SHIP));
		case "ShipSearchbyShipName":
			return rows(ships, contains("ship_name", p.get("name")), row -> pick(row, SHIP));
		case "GetClassifiedByType":
			return rows(classifieds, ofType(p.get("Type")), row -> classifiedItem(row, "tbl_product.ID"));
		case "ProductSearchByName":
			return rows(classifieds, ofType(p.get("Type")).and(contains("prod_name", p.get("Id"))),
					row -> classifiedItem(row, "tbl_product.ID"));
		case "GetProductByProductID":
			return rows(classifieds, hasId(p.get("ProductID")), row -> classifiedItem(row, "ID"));
		case "GetProductByShipID":
			JSONObject ship = first(ships, hasId(p.get("ShipID")));
			String shipName = ship == null ? null : ship.optString("ship_name");
			return rows(classifieds, row -> row.optString("prod_from").equals(shipName),
					row -> pick(row, "ID", "prod_name", "prod_Img"));
		case "ProductImagesFromID":
			JSONObject product = first(classifieds, hasId(p.get("Id")));
			List<JSONObject> images = new ArrayList<JSONObject>();
			JSONArray urls = product == null ? new JSONArray() : product.optJSONArray("images");
			for (int i = 0; urls != null && i < urls.length(); i++) {
				images.add(put(new JSONObject(), "prod_img", urls.optString(i)));
			}
			return rows(images, row -> true, row -> row);
		case "SearchClassifiedCount":
			return classifiedCount(p.get("date"));
		case "SearchSteelTicker":
			return rows(tickers, hasId(p.get("ID")), row -> pick(row, "steel_ticker"));
		case "Regiester":
			return register(p);
		case "UserLogin":
			return login(text(p.get("Email")), text(p.get("Password")));
		default:
			throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + NS + method + ".");
		}
	}

	/** Count of classifieds uploaded on or after the given day (dd-MMMM-yyyy, English), by UTC day. */
	private String classifiedCount(String date) {
		LocalDate from;
		try {
			from = LocalDate.parse(text(date), COUNT_DATE);
		} catch (RuntimeException e) {
			return "0";
		}
		int count = 0;
		for (JSONObject row : classifieds) {
			if (!uploadDay(row).isBefore(from)) {
				count++;
			}
		}
		return "1" + new JSONArray().put(put(new JSONObject(), "Expr1000", count));
	}

	private synchronized String register(Map<String, String> p) {
		String userName = text(p.get("userName"));
		if (userName.isEmpty() || first(members, row -> row.optString("userName").equalsIgnoreCase(userName)) != null) {
			return "0";
		}
		JSONObject member = new JSONObject();
		for (String field : REGISTER_FIELDS) {
			put(member, field, text(p.get(field)));
		}
		members.add(member);
		return "1";
	}

	private synchronized String login(String userName, String password) {
		return rows(members, row -> row.optString("userName").equalsIgnoreCase(userName)
				&& row.optString("Pasword").equals(password), row -> put(new JSONObject(), "company_name", row.optString("companyName")));
	}

	/** A classified with its id under idKey; ship_name is the ship it comes from, or JSON null. */
	private JSONObject classifiedItem(JSONObject row, String idKey) {
		JSONObject item = put(new JSONObject(), idKey, row.opt("ID"));
		for (String key : CLASSIFIED) {
			put(item, key, row.opt(key));
		}
		JSONObject ship = shipOf(row);
		return put(item, "ship_name", ship == null ? null : ship.opt("ship_name"));
	}

	private JSONObject shipOf(JSONObject classified) {
		return first(ships, ship -> ship.optString("ship_name").equals(classified.optString("prod_from")));
	}

	/** All, Ship (products of ships), or a prod_from value such as Buyer or Seller. */
	private Predicate<JSONObject> ofType(String type) {
		String wanted = text(type);
		if (wanted.equalsIgnoreCase("All")) {
			return row -> true;
		}
		if (wanted.equalsIgnoreCase("Ship")) {
			return row -> shipOf(row) != null;
		}
		return row -> row.optString("prod_from").equalsIgnoreCase(wanted);
	}

	private static Predicate<JSONObject> contains(String key, String text) {
		String wanted = text(text).toLowerCase(Locale.ROOT);
		return row -> row.optString(key).toLowerCase(Locale.ROOT).contains(wanted);
	}

	private static Predicate<JSONObject> hasId(String id) {
		String wanted = text(id);
		return row -> row.optString("ID").equals(wanted);
	}

	private static LocalDate uploadDay(JSONObject row) {
		String date = row.optString("uploadDate");
		long millis = Long.parseLong(date.substring(date.indexOf('(') + 1, date.indexOf(')')));
		return Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate();
	}

	/** "1" and the JSON array of the matching rows, or "0" when none match. */
	private static String rows(List<JSONObject> list, Predicate<JSONObject> filter, Function<JSONObject, JSONObject> item) {
		JSONArray array = new JSONArray();
		for (JSONObject row : list) {
			if (filter.test(row)) {
				array.put(item.apply(row));
			}
		}
		return array.length() == 0 ? "0" : "1" + array;
	}

	private static JSONObject first(List<JSONObject> list, Predicate<JSONObject> filter) {
		return list.stream().filter(filter).findFirst().orElse(null);
	}

	private static JSONObject pick(JSONObject row, String... keys) {
		JSONObject item = new JSONObject();
		for (String key : keys) {
			put(item, key, row.opt(key));
		}
		return item;
	}

	/** Puts a value, keeping a missing or null one as JSON null. */
	private static JSONObject put(JSONObject object, String key, Object value) {
		try {
			return object.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static String text(String value) {
		return value == null ? "" : value.trim();
	}

	private static Element firstChild(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) node;
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}
}
