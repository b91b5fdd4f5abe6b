/*
 * Stand-in for a vCenter/ESX server, which is not rebuilt here. It answers the SOAP calls of the
 * VMware walk over HTTPS (a self-signed certificate for the addresses, made at start with the
 * JDK's keytool and also written to a trust store file for the walk to trust) at
 * POST /sdk on port 443 of the addresses given: RetrieveServiceContent, Login (checked against
 * the user and password given at start) and RetrieveProperties, for a small inventory read from
 * a text file.
 *
 * Start: java -cp stubs/target/stubs-1.0.jar standin.VCenter <inventory file> <user> <password> [<address> ...]
 *
 * Inventory file, one entry a line ('#' starts a comment):
 *   <Type> <id> <name> <parent id or ->      an entity, e.g. HostSystem host-10 esx1 group-h4
 *   = <id> <path> <type> <value ...>          a property of an entity:
 *       xsd:string, xsd:int, xsd:long, xsd:boolean   a plain value
 *       ManagedObjectReference <id>                  a reference to another entity
 *       ArrayOfManagedObjectReference <id> ...       references
 *       <DataType> <field>=<value> ...               a data object with those fields (a value
 *                                                    that is an entity id is a reference)
 *       <EnumType> <value>                           an enumeration value
 * An entity's name and parent, and a folder's childEntity, come from its entity line.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class VCenter {
	private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"
			+ " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>";
	private static final String ENVELOPE_END = "</soapenv:Body></soapenv:Envelope>";

	/** An inventory entity: its type, id, name, parent and properties (path to type and value). */
	static final class Entity {
		String type, id, name, parent;
		LinkedHashMap<String, String[]> properties = new LinkedHashMap<String, String[]>();
	}

	final LinkedHashMap<String, Entity> entities = new LinkedHashMap<String, Entity>();
	final String user;
	final String password;
	final List<HttpsServer> servers = new ArrayList<HttpsServer>();
	String rootFolder;
	/** PKCS12 trust store (password "standin") holding the certificate, once started. */
	public File trustStore;

	public VCenter(File inventory, String user, String password) throws IOException {
		this.user = user;
		this.password = password;
		for (String line : Files.readAllLines(inventory.toPath())) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] t = line.split("\\s+");
			if (t[0].equals("=")) {
				Entity e = entities.get(t[1]);
				if (e == null)
					throw new IOException("Unknown entity in: " + line);
				e.properties.put(t[2], java.util.Arrays.copyOfRange(t, 3, t.length));
			} else {
				Entity e = new Entity();
				e.type = t[0];
				e.id = t[1];
				e.name = t[2];
				e.parent = t.length > 3 && !t[3].equals("-") ? t[3] : null;
				if (rootFolder == null)
					rootFolder = e.id;
				entities.put(e.id, e);
			}
		}
	}

	/** Listens with TLS on port 443 of each address. */
	public void start(String... addresses) throws Exception {
		SSLContext ssl = selfSigned(addresses);
		for (String address : addresses) {
			HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.createContext("/sdk", exchange -> {
				try {
					handle(exchange);
				} finally {
					exchange.close();
				}
			});
			server.start();
			servers.add(server);
		}
	}

	public void stop() {
		for (HttpsServer server : servers)
			server.stop(0);
	}

	/**
	 * A TLS context with a key pair and self-signed certificate for the addresses made by the JDK's
	 * keytool; the certificate also goes into trustStore.
	 */
	private SSLContext selfSigned(String... addresses) throws Exception {
		File dir = Files.createTempDirectory("vcenter").toFile();
		File store = new File(dir, "vcenter.p12");
		String names = "dns:localhost";
		for (String address : addresses)
			names += (address.matches("[0-9.]+|.*:.*") ? ",ip:" : ",dns:") + address;
		String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "vcenter", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=localhost", "-ext", "SAN=" + names, "-validity", "3650", "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(store.toPath())) {
			ks.load(in, "standin".toCharArray());
		}
		store.delete();
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("vcenter", ks.getCertificate("vcenter"));
		trustStore = new File(dir, "trust.p12");
		try (OutputStream out = Files.newOutputStream(trustStore.toPath())) {
			trust.store(out, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "standin".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element envelope = f.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element call = first(first(envelope, "Body"), null);
			String method = local(call);
			if (method.equals("RetrieveServiceContent")) {
				body = serviceContent();
			} else if (method.equals("Login")) {
				if (user.equals(text(call, "userName")) && password.equals(text(call, "password"))) {
					body = "<LoginResponse xmlns=\"urn:vim25\"><returnval><key>session-" + System.nanoTime()
							+ "</key><userName>" + xml(user) + "</userName><fullName>" + xml(user)
							+ "</fullName><locale>en</locale><messageLocale>en</messageLocale></returnval></LoginResponse>";
				} else {
					status = 500;
					body = "<soapenv:Fault><faultcode>ServerFaultCode</faultcode><faultstring>Cannot complete login due"
							+ " to an incorrect user name or password.</faultstring><detail><InvalidLoginFault"
							+ " xmlns=\"urn:vim25\" xsi:type=\"InvalidLogin\"/></detail></soapenv:Fault>";
				}
			} else if (method.equals("Logout")) {
				body = "<LogoutResponse xmlns=\"urn:vim25\"/>";
			} else if (method.equals("RetrieveProperties")) {
				body = "<RetrievePropertiesResponse xmlns=\"urn:vim25\">" + retrieveProperties(first(call, "specSet"))
						+ "</RetrievePropertiesResponse>";
			} else {
				status = 500;
				body = "<soapenv:Fault><faultcode>ServerFaultCode</faultcode><faultstring>Not implemented: "
						+ xml(method) + "</faultstring></soapenv:Fault>";
			}
		} catch (Exception e) {
			status = 500;
			body = "<soapenv:Fault><faultcode>ServerFaultCode</faultcode><faultstring>" + xml(String.valueOf(e))
					+ "</faultstring></soapenv:Fault>";
		}
		byte[] bytes = (ENVELOPE + body + ENVELOPE_END).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String serviceContent() {
		return "<RetrieveServiceContentResponse xmlns=\"urn:vim25\"><returnval>"
				+ "<rootFolder type=\"Folder\">" + xml(rootFolder) + "</rootFolder>"
				+ "<propertyCollector type=\"PropertyCollector\">propertyCollector</propertyCollector>"
				+ "<sessionManager type=\"SessionManager\">SessionManager</sessionManager>"
				+ "<about><name>vCenter stand-in</name><fullName>vCenter stand-in 5.1</fullName>"
				+ "<vendor>stand-in</vendor><version>5.1.0</version><build>1</build><osType>linux-x64</osType>"
				+ "<apiType>VirtualCenter</apiType><apiVersion>5.1</apiVersion></about>"
				+ "</returnval></RetrieveServiceContentResponse>";
	}

	/**
	 * With a traversal (a type search from the root) every entity of the property spec's type; else
	 * the object asked for. Each with the paths asked for that it has; a path it lacks is left out.
	 */
	private String retrieveProperties(Element specSet) {
		Element propSet = first(specSet, "propSet");
		Element objectSet = first(specSet, "objectSet");
		String type = text(propSet, "type");
		List<String> paths = new ArrayList<String>();
		for (Element e : children(propSet, "pathSet"))
			paths.add(e.getTextContent().trim());
		List<Entity> found = new ArrayList<Entity>();
		if (!children(objectSet, "selectSet").isEmpty()) {
			for (Entity e : entities.values())
				if (e.type.equals(type))
					found.add(e);
		} else {
			Entity e = entities.get(text(objectSet, "obj"));
			if (e != null)
				found.add(e);
		}
		StringBuilder b = new StringBuilder();
		for (Entity e : found) {
			StringBuilder props = new StringBuilder();
			for (String path : paths) {
				String val = value(e, path);
				if (val != null)
					props.append("<propSet><name>").append(xml(path)).append("</name>").append(val).append("</propSet>");
			}
			if (paths.isEmpty() || props.length() > 0)
				b.append("<returnval><obj type=\"").append(e.type).append("\">").append(xml(e.id)).append("</obj>")
						.append(props).append("</returnval>");
		}
		return b.toString();
	}

	/** The <val> of an entity's property, or null when it has none. */
	private String value(Entity e, String path) {
		if (path.equals("name"))
			return "<val xsi:type=\"xsd:string\">" + xml(e.name) + "</val>";
		if (path.equals("parent") && e.parent != null)
			return "<val " + reference(e.parent) + "</val>";
		if (path.equals("childEntity") && e.type.equals("Folder")) {
			StringBuilder b = new StringBuilder("<val xsi:type=\"ArrayOfManagedObjectReference\">");
			for (Entity child : entities.values())
				if (e.id.equals(child.parent))
					b.append("<ManagedObjectReference ").append(reference(child.id)).append("</ManagedObjectReference>");
			return b.append("</val>").toString();
		}
		String[] p = e.properties.get(path);
		if (p == null || p.length == 0)
			return null;
		String type = p[0];
		if (type.equals("ManagedObjectReference"))
			return "<val " + reference(p[1]) + "</val>";
		StringBuilder b = new StringBuilder("<val xsi:type=\"").append(xml(type)).append("\">");
		if (type.equals("ArrayOfManagedObjectReference")) {
			for (int i = 1; i < p.length; i++)
				b.append("<ManagedObjectReference ").append(reference(p[i])).append("</ManagedObjectReference>");
		} else if (type.startsWith("xsd:") || p.length < 2 || !p[1].contains("=")) {
			b.append(xml(String.join(" ", java.util.Arrays.copyOfRange(p, 1, p.length))));
		} else {
			for (int i = 1; i < p.length; i++) {
				int eq = p[i].indexOf('=');
				String field = p[i].substring(0, eq);
				String v = p[i].substring(eq + 1);
				// a field naming an entity is a reference to it
				b.append('<').append(field).append(entities.containsKey(v) ? " " + reference(v) : ">" + xml(v))
						.append("</").append(field).append('>');
			}
		}
		return b.append("</val>").toString();
	}

	/**
	 * type="T" xsi:type="ManagedObjectReference">id of a reference to an entity (the element's
	 * tag and end are the caller's). The client reads the first attribute named type, so the
	 * entity type comes first.
	 */
	private String reference(String id) {
		Entity target = entities.get(id);
		return "type=\"" + (target == null ? "ManagedEntity" : target.type) + "\" xsi:type=\"ManagedObjectReference\">"
				+ xml(id);
	}

	private static String local(Node n) {
		String name = n.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		if (parent == null)
			return list;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || local(n).equals(name)))
				list.add((Element) n);
		return list;
	}

	private static Element first(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	private static String text(Element parent, String name) {
		Element e = first(parent, name);
		return e == null ? null : e.getTextContent().trim();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: VCenter <inventory file> <user> <password> [<address> ...]");
			System.exit(2);
		}
		VCenter vc = new VCenter(new File(args[0]), args[1], args[2]);
		String[] addresses = args.length > 3 ? java.util.Arrays.copyOfRange(args, 3, args.length) : new String[] { "127.0.0.1" };
		vc.start(addresses);
		System.out.println("vCenter stand-in listening on port 443 of " + String.join(", ", addresses));
		System.out.println("Its certificate is in the trust store " + vc.trustStore + " (password standin)");
	}
}
