/*
 * Drives the downloader's Swing window and a headless Chrome session end to end against a small
 * HTTP server started on a free loopback port in the same JVM. Tests put pages and PNGs into the
 * shared files map. The server answers each request from that map and logs it into requests. A
 * daemon thread presses a button in each showing dialog and records its message. Each test gets a
 * new browser and a new window, linked through the downloader's static driver field. The tests
 * then assert on logged requests, dialog texts, files written to the working directory and the
 * browser's current URL.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

import com.sun.net.httpserver.HttpServer;

public class MassImageDownloaderTest
{
	static String host;	//127.0.0.1:port of the test's own server
	static String site;	//http://127.0.0.1:port
	/**
	 * Keyed by request path only, so the same content is served under any Host header, including
	 * localhost in the gallery test.
	 */
	static Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Nothing ever clears this list, so entries from earlier tests stay; counts either compare
	 * before and after an action or match paths that only one test serves.
	 */
	static List<String> requests = new CopyOnWriteArrayList<String>();	//"host path user-agent"
	static List<String> messages = new CopyOnWriteArrayList<String>();	//every dialog shown
	/**
	 * The answerer thread reads this on every pass, and volatile makes a change from the test
	 * thread visible there; open resets it to Yes.
	 */
	static volatile String reply;	//the button a user presses where the dialog has it, else OK
	static ChromeDriver driver;
	MassImageDownloader app;

	@BeforeClass
	public static void serve() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back once the server has started.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			requests.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
			byte[] body = files.get(exchange.getRequestURI().getPath());
			// A missing path gets 404 with length -1, meaning no body; a known path gets its exact
			// byte length.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if(body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		host = "127.0.0.1:" + server.getAddress().getPort();
		site = "http://" + host;
		// Copies Donate.html from the directory named by the basedir property into the working
		// directory, replacing any earlier copy.
		Files.copy(Paths.get(System.getProperty("basedir"), "Donate.html"), Paths.get("Donate.html"), StandardCopyOption.REPLACE_EXISTING);

		// Every 100 ms, each showing dialog's message is recorded, and then the reply button is
		// pressed, or OK when the dialog has no such button.
		Thread answerer = new Thread(() ->
		{
			try
			{
				while(true)
				{
					for(Window window : Window.getWindows())
					{
						if(window instanceof JDialog && window.isShowing())
						{
							JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
							messages.add(pane.getMessage().toString());
							if(!press(pane, reply))
								press(pane, "OK");
						}
					}
					Thread.sleep(100);
				}
			}
			catch(Exception e)
			{
				// The catch is outside the loop, so any exception stops the answering for the rest
				// of the run.
				e.printStackTrace();
			}
		});
		// Daemon, so the endless loop does not keep the JVM running after the tests end.
		answerer.setDaemon(true);
		answerer.start();
	}

	/**
	 * Searches the component tree depth first for a JButton whose label equals text; a null text
	 * matches nothing. invokeAndWait means the click's handlers have run on the event thread
	 * before true is returned.
	 */
	static boolean press(Container container, String text) throws Exception
	{
		for(Component c : container.getComponents())
		{
			if(c instanceof JButton && ((JButton) c).getText().equals(text))
			{
				SwingUtilities.invokeAndWait(((JButton) c)::doClick);
				return true;
			}
			if(c instanceof Container && press((Container) c, text))
				return true;
		}
		return false;
	}

	@Before
	public void open()
	{
		ChromeOptions options = new ChromeOptions();
		options.addArguments("--headless=new", "--no-sandbox");
		// Uses a fixed chromedriver path; headless and no-sandbox let Chrome start without a
		// display.
		driver = new ChromeDriver(new ChromeDriverService.Builder().usingDriverExecutable(new File("/usr/bin/chromedriver")).build(), options);
		// Set before the window is built, so the downloader and the test share one browser
		// session.
		MassImageDownloader.driver = driver;
		app = new MassImageDownloader();
		// Clearing messages makes index 0 the first dialog of this test.
		messages.clear();
		reply = "Yes";
	}

	@After
	public void close()
	{
		driver.quit();
	}

	static void page(String path, String html)
	{
		files.put(path, html.replace("SITE", site).getBytes());
	}

	static void image(String path, int width, int height) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An all-black PNG; only its size matters, because sizes reads the width and height back.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		files.put(path, out.toByteArray());
	}

	static void click(JComponent label)
	{
		// dispatchEvent delivers these on the calling thread before returning. No MOUSE_CLICKED is
		// sent, so only press or release listeners react.
		label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	void go(String url, String base)
	{
		app.urlTextField.setText(url);
		app.siteTextField.setText(base);
		click(app.goLabel);
	}

	//the sizes of the pictures in DownloadedPics/N/folder, sorted
	List<String> sizes(String folder) throws Exception
	{
		List<String> sizes = new ArrayList<String>();
		// The isFile filter skips subfolders such as TooSmall and Gallery, so each folder is
		// measured on its own.
		for(File f : new File("DownloadedPics/" + app.folderNum + "/" + folder).listFiles(File::isFile))
		{
			BufferedImage i = ImageIO.read(f);
			sizes.add(i.getWidth() + "x" + i.getHeight());
		}
		// Sorted as strings, e.g. 200x200 before 210x210 before 400x300, and the expected lists
		// follow that order.
		Collections.sort(sizes);
		return sizes;
	}

	void download() throws Exception
	{
		click(app.downloadLabel);
		awaitVideo();
	}

	//Download runs away from the window's thread and ends on a video page
	void awaitVideo() throws Exception
	{
		// Polls at most 600 times, 100 ms apart, or about 60 s, then returns quietly; the next
		// assertion reports a timeout.
		for(int i = 0; i < 600 && !driver.getCurrentUrl().startsWith("https://videos.example/"); i++)
			Thread.sleep(100);
	}

	static long count(String request)
	{
		// Prefix match on "host path user-agent", so host + " /b.html" counts only loads of that
		// path under that host.
		return requests.stream().filter(r -> r.startsWith(request)).count();
	}

	@Test
	public void navigateWithGoBackForwardAndRefresh()
	{
		page("/a.html", "<html><body>a</body></html>");
		page("/b.html", "<html><body>b</body></html>");
		go(host + "/a.html", site);
		assertTrue(messages.get(0).contains("Please Ensure All URLs Start With"));
		assertEquals(site + "/a.html", app.urlTextField.getText());
		assertEquals(site + "/a.html", driver.getCurrentUrl());

		go(site + "/b.html", site);
		click(app.backLabel);
		assertEquals(site + "/a.html", driver.getCurrentUrl());
		click(app.forwardLabel);
		assertEquals(site + "/b.html", driver.getCurrentUrl());
		// Counted relative to the current total because requests keeps loads from the earlier
		// navigation.
		long loads = count(host + " /b.html");
		click(app.refreshLabel);
		assertEquals(loads + 1, count(host + " /b.html"));
	}

	@Test
	public void downloadSavesEveryImageOfThePage() throws Exception
	{
		page("/", "<html><head><style>\nbody { background: url(pics/css.png) }\n</style></head><body>\n"
				+ "<img src=\"pics/big.png\">\n<img src=\"/pics/small.png\">\n<img src=\"pics/missing.png\">\n<img src=\"pics/noext\">\n"
				+ "<a href=\"pics/full.jpg\"><img src=\"pics/big.png\"></a>\n"
				+ "<script>\nvar s = \"pics/script.png\";\n</script>\n</body></html>");
		image("/pics/big.png", 400, 300);
		image("/pics/small.png", 50, 50);
		image("/pics/noext", 40, 40);
		image("/pics/full.jpg", 600, 400);
		image("/pics/css.png", 200, 200);
		image("/pics/script.png", 210, 210);
		go(site, site);

		//URL and Site are the same: the program asks whether this is the base address
		reply = "No";
		// A plain click rather than download, which would wait up to 60 s for a video page that a
		// No answer never reaches.
		click(app.downloadLabel);
		assertTrue(messages.get(0).contains("The Base Website Adress?"));
		assertTrue(app.images.isEmpty());

		reply = "Yes";
		download();
		// big.png is referenced twice but appears once; css.png and script.png show that style and
		// script text are scanned too.
		assertEquals(Arrays.asList("200x200", "210x210", "400x300", "600x400"), sizes(""));
		assertEquals(Arrays.asList("40x40", "50x50"), sizes("TooSmall"));	//an img src of no known format is measured too
		// missing.png is answered with 404, so it is listed as a failed download.
		assertTrue(Files.readString(Paths.get("failedDownloads.txt")).contains("Can't Download: " + site + "/pics/missing.png"));
		assertTrue(app.textArea.getText().contains("Downloaded: " + site + "/pics/script.png"));
		assertTrue(app.textArea.getText().startsWith("Downloaded: "));	//the status area lists in order, the total last
		assertTrue(Files.readString(Paths.get("imageLinks.txt")).contains(site + "/pics/css.png"));
		assertTrue(driver.getCurrentUrl().startsWith("https://videos.example/watch?v=video"));
	}

	@Test
	public void galleryDetectionStrictAndLenient() throws Exception
	{
		String big = "";
		for(int i = 0; i < 10; i++)
		{
			// Ten 320x320 images give big.html exactly 10 images, which is not fewer than 10.
			big += "<img src=\"b" + i + ".png\">";
			image("/gal/b" + i + ".png", 320, 320);
		}
		page("/gal/big.html", "<html><body>" + big + "</body></html>");
		page("/gal/small.html", "<html><body><img src=\"g1.png\"><img src=\"g2.png\"></body></html>");
		// The third link points at the same server under the name localhost; the count check below
		// expects strict mode never to request it.
		page("/gal/", "<html><body><a href=\"small.html\"><img src=\"t.png\"></a><a href=\"big.html\"><img src=\"t.png\"></a>"
				+ "<a href=\"http://" + host.replace("127.0.0.1", "localhost") + "/gal/small.html\"><img src=\"t.png\"></a></body></html>");
		image("/gal/t.png", 150, 150);
		image("/gal/g1.png", 500, 500);
		image("/gal/g2.png", 100, 100);

		//Strict: only a same-site page with fewer than 10 images is a gallery
		app.galleryComboBox.setSelectedItem("Strict");
		go(site + "/gal/", site);
		download();
		assertEquals(Arrays.asList("500x500"), sizes("Gallery"));
		// small.html holds g1 at 500x500, which goes to Gallery, and g2 at 100x100, which goes to
		// TooSmall.
		assertEquals(Arrays.asList("100x100"), sizes("TooSmall"));
		assertEquals(0, count("localhost:"));

		//Lenient: a same-site page with more images is one too
		app.galleryComboBox.setSelectedItem("Lenient");
		go(site + "/gal/", site);
		download();
		// big.html's 10 images plus g1 make 11.
		assertEquals(11, sizes("Gallery").size());
	}

	@Test
	public void skipThumbnailsLeavesOutTheThumbnailOfALinkedImage() throws Exception
	{
		page("/t/", "<html><body><a href=\"full.jpg\"><img src=\"thumb.jpg\"></a></body></html>");
		image("/t/full.jpg", 600, 400);
		image("/t/thumb.jpg", 60, 40);
		app.thumbCheckBox.doClick();
		go(site + "/t/", site);
		download();
		assertEquals(Arrays.asList("600x400"), sizes(""));
		// The 60x40 thumbnail is left out entirely rather than moved into TooSmall.
		assertEquals(Collections.emptyList(), sizes("TooSmall"));
	}

	@Test
	public void anImageThatWillNotDecodeIsRetriedInTheBrowser() throws Exception
	{
		page("/r/", "<html><body><a href=\"bad.png\"><img src=\"ok.png\"></a></body></html>");
		image("/r/ok.png", 200, 200);
		// Bytes that ImageIO cannot decode, so the first download attempt fails.
		files.put("/r/bad.png", "not a picture".getBytes());
		go(site + "/r/", site);
		click(app.downloadLabel);
		assertEquals(0, requests.stream().filter(r -> r.contains("/r/bad.png") && r.contains("Chrome")).count());	//the button is free long before the retry's 10 s wait ends
		awaitVideo();
		assertTrue(messages.stream().anyMatch(m -> m.contains("Encountered Some Errors")));
		// Exactly one request for bad.png carries Chrome's user agent: the single retry made
		// through the browser.
		assertEquals(1, requests.stream().filter(r -> r.contains("/r/bad.png") && r.contains("Chrome")).count());
	}

	@Test
	public void viewPageSourceWritesTheBrowsersSource() throws Exception
	{
		page("/v.html", "<html><body><p>source</p></body></html>");
		go(site + "/v.html", site);
		click(app.viewSourceLabel);
		// Compared after trim, so leading or trailing whitespace in the written file is ignored.
		assertEquals(driver.getPageSource(), Files.readString(Paths.get("pageSource.txt")).trim());
	}

	@Test(timeout = 60000)	//a call such as $location.url() must not hold the scan in a loop
	public void viewImageLinksFindsEachFormOfLink() throws Exception
	{
		page("/l/", "<html><body><div style=\"background:url(css.png)\">x</div>\n<script>\nvar a = \"SITE/l/abs.png\";\n"
				+ "var b = \"//" + host + "/l/proto.png\";\nvar c = \"rel.png\";\nvar d = \"SITE/l/query.png?size=2\";\nvar e = $location.url();\n</script></body></html>");
		go(site + "/l/", site);
		click(app.imageLinksLabel);
		List<String> links = Files.readAllLines(Paths.get("imageLinks.txt"));
		// The link is passed as the assertion message, so a failure names the link that was not
		// found.
		for(String link : new String[] {"css.png", "abs.png", "proto.png", "rel.png", "query.png?size=2"})
			assertTrue(link, links.contains(site + "/l/" + link));
	}

	@Test
	public void donateFacebookAndContactOpenTheirSites()
	{
		click(app.donateLabel);
		assertEquals("http://app-site.example/#donate", driver.getCurrentUrl());
		click(app.facebookLabel);
		assertEquals("https://social.example/pages/app-page", driver.getCurrentUrl());
		click(app.contactLabel);
		assertEquals("http://app-site.example/index.html#contact", driver.getCurrentUrl());
	}

	@Test
	public void closingTheWindowQuitsTheBrowser()
	{
		Window frame = SwingUtilities.getWindowAncestor(app.urlTextField);
		// Calls each listener's windowClosing directly; a null session id afterwards shows that
		// the browser has quit.
		for(WindowListener l : frame.getWindowListeners())
			l.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		assertNull(driver.getSessionId());
	}

	@Test
	public void addToImagesResolvesLinksAndKeepsOneOfEach()
	{
		// Gives addToImages an output stream to print to, since no page or download has set one up
		// in this test.
		app.ps = new PrintStream(new ByteArrayOutputStream());
		app.urlTextField.setText("http://pics.example/dir");
		app.siteTextField.setText("http://pics.example");
		app.addToImages("/p/1.png", false, false);
		app.addToImages("//cdn.example/2.jpg", false, false);
		app.addToImages("3.gif", false, false);
		app.addToImages("page.html", false, false);	//not an image
		app.addToImages("frame.php", true, false);	//an img src is kept whatever it ends in
		app.addToImages("/p/1.png", true, true);	//again, now found in a gallery
		app.addToImages("/p/1.png", true, false);
		List<String> urls = new ArrayList<String>();
		for(ImageData id : app.images)
			urls.add(id.url);
		assertEquals(Arrays.asList("http://pics.example/p/1.png", "http://cdn.example/2.jpg", "http://pics.example/dir/3.gif",
				"http://pics.example/dir/frame.php"), urls);
		// The gallery repeat marks the first entry instead of adding a new one, and the later
		// non-gallery repeat leaves that mark in place.
		assertTrue(app.images.get(0).gallery);
	}
}
