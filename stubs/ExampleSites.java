//Stand-in for the sites the program opens (videos.example, app-site.example, social.example),
//which cannot be reached here. Answers http on port 80 and https on port 443 (with a self-signed
//key made at start with keytool) with a small page that names the host and path asked for.
//Map the three names to 127.0.0.1 in /etc/hosts, then start it as root: java stubs/ExampleSites.java
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ExampleSites
{
	public static void main(String[] args) throws Exception
	{
		HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
		http.createContext("/", ExampleSites::answer);
		http.start();

		//make a self-signed key for https
		File keyFile = File.createTempFile("examplesites", ".p12");
		keyFile.delete();
		char[] password = "changeit".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "site",
				"-keyalg", "RSA", "-dname", "CN=videos.example", "-ext", "SAN=dns:videos.example,dns:app-site.example,dns:social.example",
				"-validity", "365", "-storetype", "PKCS12", "-keystore", keyFile.getPath(), "-storepass", "changeit").inheritIO().start();
		if(keytool.waitFor() != 0)
		{
			throw new IllegalStateException("keytool failed");
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream(keyFile), password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", ExampleSites::answer);
		https.start();
		System.out.println("ExampleSites answering on ports 80 and 443");
	}

	private static void answer(HttpExchange exchange) throws java.io.IOException
	{
		String page = "<html><head><title>" + exchange.getRequestHeaders().getFirst("Host") + "</title></head><body><h1>Stand-in for "
				+ exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI() + "</h1></body></html>";
		byte[] body = page.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
