/*
 * A Swing window drives a Selenium WebDriver browser, collects image addresses from the loaded
 * page and downloads them into numbered folders. Button handlers first save driver.getPageSource()
 * to pageSource.txt and then call getLinks. getLinks gathers candidates from img and anchor
 * elements, can follow anchors into gallery pages, and scans the saved text through
 * getStrangeLinks and extractLink. Each candidate passes through addToImages, which cleans it,
 * resolves relative paths against the two address fields, drops duplicates and records it in the
 * images list and in imageLinks.txt through the shared ps stream. When downloading, getLinks
 * builds the folder tree and starts a thread running doInBackground, which fetches each entry with
 * downloadFile, moves undersized pictures to TooSmall and can retry blocked links by sending
 * keystrokes to the browser.
 */
import java.awt.Color;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Robot;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;
import javax.swing.text.DefaultCaret;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.safari.SafariDriver;

public class MassImageDownloader extends SwingWorker<Object, Object>
{

	/**
	 * Static so that createDriver, which runs before any instance exists, can pass it as the
	 * dialog parent; it is still null at that point.
	 */
	private static JFrame frmMassImageDownloader;
	JTextField urlTextField;
	/**
	 * Static and created once in main before the window opens. Every handler and the download
	 * thread share this one browser session, so navigation by one part (such as the gallery walk
	 * in getLinks) changes the page the others see.
	 */
	static WebDriver driver;
	JTextArea textArea;
	JLabel goLabel;
	JLabel backLabel;
	JLabel forwardLabel;
	JLabel refreshLabel;
	JLabel downloadLabel;
	JLabel viewSourceLabel;
	JLabel imageLinksLabel;
	JLabel donateLabel;
	JLabel facebookLabel;
	JLabel contactLabel;
	/**
	 * Relative to the working directory. Every handler rewrites pageSource.txt from the live page
	 * before calling getLinks, which reads the file back by name.
	 */
	File pageSource = new File("pageSource.txt");
	/**
	 * Truncated when getLinks opens ps on it, then filled by addToImages with one accepted URL per
	 * line.
	 */
	File imageLinks = new File("imageLinks.txt");
	BufferedReader br;
	/**
	 * Only getStrangeLinks iterates this set; addToImages keeps its own ordered list of
	 * extensions.
	 */
	HashSet<String> validImageFormats = 
			new HashSet<String>(Arrays.asList(".jpg", ".gif", ".png", ".jpeg", ".webp", ".bmp", ".ico"));

	/**
	 * Filled by doInBackground on 401/403 failures and on saved files that fail to decode, then
	 * replayed through the browser if the user agrees; getLinks clears it at the start of each
	 * run.
	 */
	ArrayList<String> errorDownloads = new ArrayList<String>();	//To store links that won't initially download

	ArrayList<WebElement> imgList = new ArrayList<WebElement>(); //To store img elements
	/**
	 * Each accepted link with its extension and gallery flag. getLinks fills it and doInBackground
	 * reads it by index, so collection must finish before the download thread starts, which
	 * getLinks does last.
	 */
	ArrayList<ImageData> images = new ArrayList<ImageData>();
	/**
	 * Number of the output folder under DownloadedPics; getLinks advances it to the first number
	 * with no existing folder, so it only grows.
	 */
	int folderNum = 0;
	/**
	 * Base address prepended to root-relative paths in addToImages; the download button compares
	 * it with the URL field.
	 */
	JTextField siteTextField;
	JProgressBar progressBar;
	/**
	 * Open only from the start of getLinks until its ps.close(); addToImages prints to it, so
	 * addToImages must run only inside that span.
	 */
	PrintStream ps;
	JCheckBox thumbCheckBox;
	/**
	 * Set by every addToImages call: true when the link was added, false when rejected. getLinks
	 * reads it right after the anchor calls to decide thumbnail skipping.
	 */
	boolean valid = true;
	ArrayList<WebElement> aList = new ArrayList<WebElement>();	
	/**
	 * Checked against each URL in doInBackground. getLinks clears the other lists but not this
	 * set, so thumbnails gathered in one run stay skipped in later runs.
	 */
	HashSet<String> dontDownload = new HashSet<String>();	//to store items to skip
	private ArrayList<WebElement> cssList;
	JLabel lblMinHeightpx;
	JLabel lblMinWidthpx;
	private JLabel lblMinGalleryWidth;
	private JLabel lblMinGalleryHeight;
	JComboBox galleryComboBox;
	/**
	 * Minimum pixel sizes: an ordinary download whose height or width falls below heightSlider or
	 * widthSlider, or a gallery download below the gallery pair, is moved to TooSmall.
	 */
	JSpinner heightSlider;
	JSpinner widthSlider;
	JSpinner galleryWidthSlider;
	JSpinner galleryHeightSlider;

	/**
	 * The browser choice and driver start run on the main thread before any window exists, so a
	 * cancelled choice exits before the GUI is built; the frame is then built and shown on the
	 * event dispatch thread.
	 */
	public static void main(String[] args) throws MalformedURLException, IOException, Exception
	{
		//Set driver system properties
		System.setProperty("webdriver.chrome.driver", "chromedriver.exe");
		System.setProperty("webdriver.ie.driver", "IEDriverServer.exe");
		createDriver();

		//Startup
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					// The constructor stores the frame in the static field, which is why it can be
					// shown on the next line without keeping the instance.
					new MassImageDownloader();
					frmMassImageDownloader.setVisible(true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	public MassImageDownloader()
	{
		initialize();
	}

	private void initialize() //initialise the GUI
	{
		frmMassImageDownloader = new JFrame();
		// Closing the window quits the browser session first; EXIT_ON_CLOSE then ends the process.
		frmMassImageDownloader.addWindowListener(new WindowAdapter()
		{	
			@Override
			public void windowClosing(WindowEvent arg0)
			{
				driver.quit();
			}
		});
		frmMassImageDownloader.setTitle("Mass Image Downloader");
		frmMassImageDownloader.setResizable(false);
		frmMassImageDownloader.setBackground(Color.WHITE);
		frmMassImageDownloader.getContentPane().setBackground(Color.BLACK);
		frmMassImageDownloader.setBounds(100, 100, 618, 570);
		frmMassImageDownloader.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frmMassImageDownloader.getContentPane().setLayout(null);

		JLabel urlLabel = new JLabel("");
		urlLabel.setIcon(new ImageIcon("ProgramPics/urlLabel.png"));
		urlLabel.setFont(new Font("Arial Black", Font.PLAIN, 22));
		urlLabel.setBounds(10, 11, 71, 37);
		frmMassImageDownloader.getContentPane().add(urlLabel);

		//URL bar
		urlTextField = new JTextField();
		// On input-method events, copies the trimmed URL into the base-address field, keeping the
		// two fields in step.
		urlTextField.addInputMethodListener(new InputMethodListener()
		{
			public void caretPositionChanged(InputMethodEvent arg0)
			{
				siteTextField.setText(urlTextField.getText().trim());
				System.out.println("hi");
			}

			public void inputMethodTextChanged(InputMethodEvent arg0)
			{
				System.out.println("hi");
				siteTextField.setText(urlTextField.getText().trim());
			}
		});
		urlTextField.setText("http://");
		urlTextField.setFont(new Font("Tahoma", Font.PLAIN, 14));
		urlTextField.setBounds(84, 11, 510, 31);
		frmMassImageDownloader.getContentPane().add(urlTextField);
		urlTextField.setColumns(10);

		//Go button
		goLabel = new JLabel("");
		goLabel.setToolTipText("");
		goLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent arg0)
			{
				goLabel.setIcon(new ImageIcon("ProgramPics/goButtonDown.jpg"));
			}

			@Override
			public void mouseReleased(MouseEvent arg0)
			{
				goLabel.setIcon(new ImageIcon("ProgramPics/goButton.jpg"));
				if(!(urlTextField.getText().trim().startsWith("http")))
				{
					JOptionPane.showMessageDialog(null, "Error: Please Ensure All URLs Start With Either \n \"HTTP\" Or \"HTTPS://\". We Will Fix This For You And Try \n To Navigate To http://" + urlTextField.getText().trim());
					urlTextField.setText("http://" + urlTextField.getText().trim());
				}
				driver.navigate().to(urlTextField.getText().trim());
			}
		});

		//Site text Field (base website address)
		siteTextField = new JTextField();
		siteTextField.setText("http://");
		siteTextField.setFont(new Font("Tahoma", Font.PLAIN, 14));
		siteTextField.setColumns(10);
		siteTextField.setBounds(84, 53, 286, 31);
		frmMassImageDownloader.getContentPane().add(siteTextField);
		goLabel.setIcon(new ImageIcon("ProgramPics/goButton.jpg"));
		goLabel.setBounds(380, 53, 46, 31);
		frmMassImageDownloader.getContentPane().add(goLabel);

		//Back button
		backLabel = new JLabel("");
		backLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent arg0)
			{
				backLabel.setIcon(new ImageIcon("ProgramPics/backButtonDown.jpg"));
			}

			@Override
			public void mouseReleased(MouseEvent arg0)
			{
				backLabel.setIcon(new ImageIcon("ProgramPics/backButton.jpg"));
				// Back, forward and refresh act on the shared driver's history, so they also move
				// away from any page the gallery walk left open.
				driver.navigate().back();
			}
		});	
		backLabel.setToolTipText("");
		backLabel.setIcon(new ImageIcon("ProgramPics/backButton.jpg"));
		backLabel.setBounds(436, 53, 46, 31);
		frmMassImageDownloader.getContentPane().add(backLabel);

		//Forward Button
		forwardLabel = new JLabel("");
		forwardLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent arg0)
			{
				forwardLabel.setIcon(new ImageIcon("ProgramPics/forwardButtonDown.jpg"));
			}

			@Override
			public void mouseReleased(MouseEvent arg0)
			{
				forwardLabel.setIcon(new ImageIcon("ProgramPics/forwardButton.jpg"));
				driver.navigate().forward();
			}
		});
		forwardLabel.setIcon(new ImageIcon("ProgramPics/forwardButton.jpg"));
		forwardLabel.setToolTipText("");
		forwardLabel.setBounds(492, 53, 46, 31);
		frmMassImageDownloader.getContentPane().add(forwardLabel);

		//Refresh Button
		refreshLabel = new JLabel("");
		refreshLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent arg0)
			{
				refreshLabel.setIcon(new ImageIcon("ProgramPics/refreshButtonDown.jpg"));
			}

			@Override
			public void mouseReleased(MouseEvent arg0)
			{
				refreshLabel.setIcon(new ImageIcon("ProgramPics/refreshButton.jpg"));
				driver.navigate().refresh();
			}
		});
		refreshLabel.setIcon(new ImageIcon("ProgramPics/refreshButton.jpg"));
		refreshLabel.setToolTipText("");
		refreshLabel.setBounds(548, 53, 46, 31);
		frmMassImageDownloader.getContentPane().add(refreshLabel);

		//Download Button
		downloadLabel = new JLabel("");
		downloadLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent arg0)
			{
				downloadLabel.setIcon(new ImageIcon("ProgramPics/downloadButton.jpg"));

				//prompt confirm dialog if current website and radix are the same
				if(urlTextField.getText().trim().equals(siteTextField.getText().trim()))
				{
					int reply = JOptionPane.showConfirmDialog(null, "Is "
							+ siteTextField.getText().trim() 
							+ " The Base Website Adress? \n "
							+ "For Example, The Following Would Be Valid Base Addresses: \n "
							+ "- http://imgur.com \n "
							+ "- http://goodfon.su \n "
							+ "- http://instagram.com + \n "
							+ "- http://mypage.tumblr.com/ \n \n "
							+ "Whereas The Following Would NOT: \n "
							+ "- http://imgur.com/gallery/aKaOqIh \n "
							+ "- http://goodfon.su/catalog/landscapes \n "
							+ "- http://instagram.com/myprofile + http://mypage.tumblr.com/page/2 + \n \n "
							+ "IMPORTANT: If The Site's Base Address Is Not Correct, It Is Likely Many Of Your Images Won't Download."
							+ " Select \"Yes\" If The Base Address Is Correct, Or \"No\" If It Isn't.", "Set Base Address",
							JOptionPane.YES_NO_OPTION);
					if(reply == JOptionPane.YES_OPTION)	//yes
					{
						File f = new File("pageSource.txt");
						PrintStream psf;

						try
						{
							// The source must be written before getLinks runs, because getLinks
							// and getStrangeLinks read pageSource.txt rather than the live page.
							psf = new PrintStream(f);
							psf.println(driver.getPageSource());
							psf.close();
						}
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						}

						try
						{
							// With download true and viewLinks false, getLinks opens neither text
							// file and starts the download thread at its end.
							getLinks(true, false);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				else	//do not prompt if current website and radix are not the same
				{
					// Same save-then-collect sequence as the confirmed branch, without the prompt.
					File f = new File("pageSource.txt");
					PrintStream psf;

					try
					{
						psf = new PrintStream(f);
						psf.println(driver.getPageSource());
						psf.close();
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}

					try
					{
						getLinks(true, false);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void mousePressed(MouseEvent arg0)
			{
				downloadLabel.setIcon(new ImageIcon("ProgramPics/downloadButtonDown.jpg"));
			}

		});	
		downloadLabel.setIcon(new ImageIcon("ProgramPics/downloadButton.jpg"));
		downloadLabel.setBounds(84, 95, 120, 100);
		frmMassImageDownloader.getContentPane().add(downloadLabel);

		//View Page Source Button
		viewSourceLabel = new JLabel("");
		viewSourceLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent arg0)
			{
				viewSourceLabel.setIcon(new ImageIcon("ProgramPics/viewSourceDown.jpg"));
			}

			@Override
			public void mouseReleased(MouseEvent arg0)
			{
				viewSourceLabel.setIcon(new ImageIcon("ProgramPics/viewSource.jpg"));
				// Rewrites the file from the current page and hands it to the desktop's default
				// opener for text files.
				pageSource = new File("pageSource.txt");
				PrintStream psf;
				try
				{
					psf = new PrintStream(pageSource);
					psf.println(driver.getPageSource());
					psf.close();
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}

				try
				{
					Desktop.getDesktop().open(pageSource);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		});
		viewSourceLabel.setIcon(new ImageIcon("ProgramPics/viewSource.jpg"));
		viewSourceLabel.setBounds(214, 95, 120, 100);
		frmMassImageDownloader.getContentPane().add(viewSourceLabel);

		//View Image Links Button
		imageLinksLabel = new JLabel("");
		imageLinksLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent arg0)
			{
				imageLinksLabel.setIcon(new ImageIcon("ProgramPics/imageLinks.jpg"));
			}

			@Override
			public void mousePressed(MouseEvent arg0)
			{
				imageLinksLabel.setIcon(new ImageIcon("ProgramPics/imageLinksDown.jpg"));
				// Unlike the other buttons, this one works on press rather than release.
				// getLinks(false, true) opens both imageLinks.txt and pageSource.txt and creates
				// no folders, so folderNum stays free for the next download.
				pageSource = new File("pageSource.txt");
				PrintStream psf;
				try
				{
					psf = new PrintStream(pageSource);
					psf.println(driver.getPageSource());
					psf.close();
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}

				try
				{
					getLinks(false, true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		imageLinksLabel.setIcon(new ImageIcon("ProgramPics/imageLinks.jpg"));
		imageLinksLabel.setBounds(344, 95, 120, 100);
		frmMassImageDownloader.getContentPane().add(imageLinksLabel);

		//Donate Button
		donateLabel = new JLabel("");
		donateLabel.addMouseListener(new MouseAdapter()
		{	
			@Override
			public void mousePressed(MouseEvent arg0)
			{
				donateLabel.setIcon(new ImageIcon("ProgramPics/donateDown.jpg"));
				// The browser navigates on press, and the local Donate.html opens on release.
				driver.navigate().to("http://app-site.example/#donate");
			}

			@Override
			public void mouseReleased(MouseEvent arg0)
			{
				donateLabel.setIcon(new ImageIcon("ProgramPics/donate.jpg"));
				try
				{
					Desktop.getDesktop().open(new File("Donate.html"));
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		});
		donateLabel.setIcon(new ImageIcon("ProgramPics/donate.jpg"));
		donateLabel.setBounds(474, 95, 120, 100);
		frmMassImageDownloader.getContentPane().add(donateLabel);

		//Status Text Area
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(84, 206, 510, 186);
		frmMassImageDownloader.getContentPane().add(scrollPane);
		textArea = new JTextArea();
		((DefaultCaret) textArea.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);	//the download thread writes here too, in order
		scrollPane.setViewportView(textArea);

		JLabel siteLabel = new JLabel("");
		siteLabel.setIcon(new ImageIcon("ProgramPics/siteLabel.png"));
		siteLabel.setFont(new Font("Arial Black", Font.PLAIN, 22));
		siteLabel.setBounds(10, 53, 71, 37);
		frmMassImageDownloader.getContentPane().add(siteLabel);

		//Download Progress Bar
		progressBar = new JProgressBar();
		progressBar.setForeground(Color.GREEN);
		progressBar.setBounds(84, 397, 510, 26);
		frmMassImageDownloader.getContentPane().add(progressBar);

		//Skip Thumbnail Checkbox
		thumbCheckBox = new JCheckBox("Skip Thumbnails");
		// mouseClicked fires after the box has toggled, so isSelected reflects the new state and
		// the notice shows only when the box is ticked.
		thumbCheckBox.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent arg0)
			{
				if(thumbCheckBox.isSelected())
				{
					JOptionPane.showMessageDialog(null, "To Save Bandwidth, Image Galleries Will Display Small (Thumbnail) Images That When Clicked Load The \n Full-Sized Image In A New Tab. Although The Full-Sized Images Will Be Downloaded Anyway, Selecting Thumbnail Detection \n Will Attempt To Detect And Skip Downloading The Thumbnail Images");
				}
			}
		});
		thumbCheckBox.setForeground(Color.WHITE);
		thumbCheckBox.setBackground(Color.BLACK);
		thumbCheckBox.setBounds(404, 460, 190, 23);
		frmMassImageDownloader.getContentPane().add(thumbCheckBox);

		lblMinWidthpx = new JLabel("Min Width");
		lblMinWidthpx.setForeground(Color.WHITE);
		lblMinWidthpx.setBounds(265, 434, 76, 23);
		frmMassImageDownloader.getContentPane().add(lblMinWidthpx);

		lblMinHeightpx = new JLabel("Min Height");
		lblMinHeightpx.setForeground(Color.WHITE);
		lblMinHeightpx.setBounds(265, 460, 87, 23);
		frmMassImageDownloader.getContentPane().add(lblMinHeightpx);

		lblMinGalleryWidth = new JLabel("Min Gallery Width");
		lblMinGalleryWidth.setForeground(Color.WHITE);
		lblMinGalleryWidth.setBounds(84, 434, 135, 23);
		frmMassImageDownloader.getContentPane().add(lblMinGalleryWidth);

		lblMinGalleryHeight = new JLabel("Min Gallery Height");
		lblMinGalleryHeight.setForeground(Color.WHITE);
		lblMinGalleryHeight.setBounds(84, 460, 120, 23);
		frmMassImageDownloader.getContentPane().add(lblMinGalleryHeight);

		//Gallery Setting Combo Box
		galleryComboBox = new JComboBox();
		// Index 0 is Off, 1 Strict, 2 Lenient. getLinks runs the gallery walk for indexes 1 and 2,
		// and only index 2 loosens the gallery test.
		galleryComboBox.setModel(new DefaultComboBoxModel(new String[] 
				{"Off", "Strict", "Lenient"}));

		galleryComboBox.setSelectedIndex(0);
		galleryComboBox.setBounds(522, 433, 71, 20);
		frmMassImageDownloader.getContentPane().add(galleryComboBox);

		//Gallery Detection Label
		JLabel lblGalleryDetection = new JLabel("Gallery Detection: ");
		lblGalleryDetection.setForeground(Color.WHITE);
		lblGalleryDetection.setBounds(405, 434, 120, 23);
		frmMassImageDownloader.getContentPane().add(lblGalleryDetection);

		//Min Heights and Widths Sliders
		widthSlider = new JSpinner();
		// Minimum 0, no upper bound, step 1; doInBackground casts the spinner's Integer value
		// straight to int.
		widthSlider.setModel(new SpinnerNumberModel(new Integer(100), new Integer(0), null, new Integer(1)));
		widthSlider.setBounds(344, 434, 51, 20);
		frmMassImageDownloader.getContentPane().add(widthSlider);

		heightSlider = new JSpinner();
		heightSlider.setModel(new SpinnerNumberModel(new Integer(100), new Integer(0), null, new Integer(1)));
		heightSlider.setBounds(344, 461, 51, 20);
		frmMassImageDownloader.getContentPane().add(heightSlider);

		galleryWidthSlider = new JSpinner();
		galleryWidthSlider.setModel(new SpinnerNumberModel(new Integer(300), new Integer(0), null, new Integer(1)));
		galleryWidthSlider.setBounds(201, 434, 51, 20);
		frmMassImageDownloader.getContentPane().add(galleryWidthSlider);

		galleryHeightSlider = new JSpinner();
		galleryHeightSlider.setModel(new SpinnerNumberModel(new Integer(300), new Integer(0), null, new Integer(1)));
		galleryHeightSlider.setBounds(201, 461, 51, 20);
		frmMassImageDownloader.getContentPane().add(galleryHeightSlider);

		facebookLabel = new JLabel("");
		facebookLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent arg0)
			{
				facebookLabel.setIcon(new ImageIcon("ProgramPics/facebookButtonDown.jpg"));
				// Navigates the shared browser on press; the release handler only restores the
				// icon.
				driver.navigate().to("https://social.example/pages/app-page");
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				facebookLabel.setIcon(new ImageIcon("ProgramPics/facebookButton.jpg"));
			}
		});
		facebookLabel.setIcon(new ImageIcon("ProgramPics/facebookButton.jpg"));
		facebookLabel.setBounds(84, 494, 250, 36);
		frmMassImageDownloader.getContentPane().add(facebookLabel);

		contactLabel = new JLabel("");
		contactLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent arg0)
			{
				contactLabel.setIcon(new ImageIcon("ProgramPics/contactDown.jpg"));
				driver.navigate().to("http://app-site.example/index.html#contact");
			}

			@Override
			public void mouseReleased(MouseEvent arg0)
			{
				contactLabel.setIcon(new ImageIcon("ProgramPics/contact.jpg"));
			}
		});
		contactLabel.setIcon(new ImageIcon("ProgramPics/contact.jpg"));
		contactLabel.setBounds(344, 494, 250, 36);
		frmMassImageDownloader.getContentPane().add(contactLabel);
	}

	/**
	 * @throws IOException 
	 * @throws MalformedURLException 
	 * Create the web driver for the browser the user selects
	 */
	public static void createDriver() throws MalformedURLException, IOException 
	{
		//list of web drivers mass image downloader can create
		String[] browsers = {"Firefox (Recommended)", "Chrome (Recommended)","Internet Explorer (Not Recommended)",
				"Safari (Not Recommended)"};

		//ask user what to use (promote firefox or chrome as best to use)
		String browser = (String)JOptionPane.showInputDialog(frmMassImageDownloader, 
				"Select A Browser To Use. If They Are Installed On Your System, We Recommend Chrome Or Firefox ", 
				"Choose Browser", JOptionPane.QUESTION_MESSAGE, null, browsers, browsers[0]);

		// browser is the chosen label, or null when the dialog is cancelled or closed; null fails
		// every equals test below and reaches the exit branch.
		System.out.print(browser);

		//create relevant driver
		if("Chrome (Recommended)".equals(browser)) 
		{
			driver = new ChromeDriver();

		}	
		else if ("Firefox (Recommended)".equals(browser))
		{
			driver = new FirefoxDriver();
		}
		else if("Internet Explorer (Not Recommended)".equals(browser))
		{
			driver = new InternetExplorerDriver();
		}
		else if ("Safari (Not Recommended)".equals(browser))
		{
			driver = new SafariDriver();
		}
		else
		{
			// System.exit runs before the navigation below, so driver is never used unassigned.
			JOptionPane.showMessageDialog(null, "No Valid Browser Selected. The Program Will Quit");
			System.exit(0);
		}

		//go to website
		driver.navigate().to("https://videos.example/watch?v=video5");
	}

	/**
	 * Called on the event thread by the buttons. It resets per-run state, then gathers candidates
	 * in a fixed order: img attributes, anchors that wrap images, optional gallery pages, then a
	 * text scan of pageSource.txt. It then closes ps, opens files as requested and, when download
	 * is true, makes the folders and starts the download thread. The order matters because
	 * addToImages keeps the first entry for each URL and extension pair.
	 */
	protected String getLinks(boolean download, boolean viewLinks) throws Exception //collect image links and optionally download them
	{
		String line = null;
		br = new BufferedReader(new FileReader("pageSource.txt"));
		String srcLine = null;

		progressBar.setValue(0);
		// Truncates imageLinks.txt; the clears below stop results from a previous run repeating.
		ps = new PrintStream(imageLinks);
		textArea.setText("");
		errorDownloads.clear();
		imgList.clear();
		images.clear();
		aList.clear();

		// Starting from the current folderNum, steps to the first DownloadedPics/N/ that does not
		// exist; for example, with folders 0 and 1 present and folderNum 0, the loop stops at 2.
		// The folder is made later, only when downloading.
		while(Files.isDirectory(Paths.get(new StringBuilder("DownloadedPics/").append(Integer.toString(folderNum)).append("/").toString())))	// Check which folder to put images in
		{
			folderNum++;
		}

		//get links from img elements
		imgList = (ArrayList) driver.findElements(By.tagName("img"));

		for(int x = 0; x < imgList.size(); x++)
		{
			// The img href goes in with fromSRC true, so it is kept even without an extension, and
			// it is flagged as gallery when detection is on; src and data-thumb are never flagged
			// in this loop.
			srcLine = imgList.get(x).getAttribute("href");
			if(srcLine != null)
			{
				if(galleryComboBox.getSelectedIndex() == 1 || galleryComboBox.getSelectedIndex() == 2)
				{
					addToImages(srcLine, true, true);
				}
				else
				{
					addToImages(srcLine, true, false);
				}

			}

			srcLine = imgList.get(x).getAttribute("src");
			if(srcLine != null)
			{
				addToImages(srcLine, true, false);

			}

			srcLine = imgList.get(x).getAttribute("data-thumb");
			if(srcLine != null)
			{
				addToImages(srcLine, true, false);

			}
		}

		// The XPath picks every anchor with an img anywhere inside it.
		aList = (ArrayList) driver.findElements(By.xpath("//a[.//img]"));  //get href links
		ArrayList<String> aListHref = new ArrayList<String>();

		for(int x = 0; x < aList.size(); x++)
		{
			srcLine = aList.get(x).getAttribute("src");
			if(srcLine != null)
			{
				addToImages(srcLine, true, false);
			}

			srcLine = aList.get(x).getAttribute("href");
			if(srcLine != null)
			{
				// The anchor href goes in with fromSRC false, so it is kept only if it contains
				// one of the known extensions.
				addToImages(srcLine, false, false);
			}

			if(aList.get(x).findElements(By.tagName("img")).size() != 0)
			{
				aListHref.add(aList.get(x).getAttribute("href"));	
			}

			//Prepare thumbnails for skipping
			if(valid)
			{
				if(thumbCheckBox.isSelected())
				{
					// findElement takes the first img inside the anchor.
					String imgSrc = aList.get(x).findElement(By.tagName("img")).getAttribute("src");	//get thumbnail src
					dontDownload.add(imgSrc);

				}
			}
		}

		if(galleryComboBox.getSelectedIndex() == 1 || galleryComboBox.getSelectedIndex() == 2)
		{
			// Each collected anchor href that checkValidGallery ties to the URL field is opened in
			// the shared browser. After this loop the browser stays on the last page visited,
			// while pageSource.txt still holds the starting page.
			for(int x = 0; x < aListHref.size(); x++)
			{
				String site = aListHref.get(x);
				System.out.println(checkValidGallery(site) + " | " + aListHref.get(x));

				try
				{
					if(checkValidGallery(site))
					{
						driver.navigate().to(site);

					}
				} catch (Exception e) {e.printStackTrace();}

				// Tested again on the URL the browser actually shows, which is the previous page
				// when navigation was skipped or failed.
				if(checkValidGallery(driver.getCurrentUrl()))
				{
					imgList.clear();
					imgList = (ArrayList) driver.findElements(By.tagName("img"));
					aList =  (ArrayList) driver.findElements(By.xpath("//a[.//img]"));
					
					// A page with fewer than 10 img elements counts as a gallery. In Lenient mode,
					// any href that passed checkValidGallery also counts, whatever its image
					// count.
					if(imgList.size() < 10 || (galleryComboBox.getSelectedIndex() == 2 && checkValidGallery(site)))	//if currently on 'gallery'
					{							

						for(int o = 0; o < aList.size(); o++)
						{
							try
							{
								System.out.println(aList.get(o).getAttribute("href").contains(".jpg") + " " + aList.get(o).getAttribute("href"));
								// Only anchors whose href contains .jpg or .png are taken from
								// gallery pages; an anchor with no href throws inside the try and
								// is skipped.
								if(aList.get(o).getAttribute("href").contains(".jpg") || aList.get(o).getAttribute("href").contains(".png"))
								{
									addToImages(aList.get(o).getAttribute("href"), true, true);
								}
							}
							catch(Exception e) {}
						}

						for(int q = 0; q < imgList.size(); q++)
						{
							// Offers the page's own URL once per img. It is kept only if that URL
							// contains an extension, and imagesContains drops the repeats.
							addToImages(driver.getCurrentUrl(), false, true);

							try
							{
								srcLine = imgList.get(q).getAttribute("href");
								if(srcLine != null)
								{
									addToImages(srcLine, true, true);
								}
							} catch (Exception e){}

							try
							{
								srcLine = imgList.get(q).getAttribute("src");
							}catch (Exception e){}

							if(srcLine != null)
							{
								addToImages(srcLine, true, true);

							}

							try
							{
								srcLine = imgList.get(q).getAttribute("data-thumb");
							}catch (Exception e){}

							if(srcLine != null)
							{
								addToImages(srcLine, true, true);
							}
						}
					}
				}
			}
		}

		// getStrangeLinks must run before ps.close(), because addToImages prints every accepted
		// URL to ps.
		br.close();
		getStrangeLinks();
		ps.close();
		
		for(ImageData id:images)
		{
			System.out.println(id.url + " | " + id.extension);
		}

		if(viewLinks)
		{
			Desktop.getDesktop().open(imageLinks);
		}

		// With download false, the page source is opened too, so the links-only button ends with
		// both text files open.
		if(download == false)
		{
			Desktop.getDesktop().open(pageSource);
		}

		if(download == true)
		{	
			// DownloadedPics/N/ holds ordinary images and TooSmall/ holds undersized ones;
			// Gallery/ is added only when gallery detection is on. mkdirs also creates
			// DownloadedPics itself on first use.
			File DLibrary = new File(new StringBuilder("DownloadedPics/").append(Integer.toString(folderNum)).append("/").toString());	// Create Directory
			DLibrary.mkdirs();

			File TooSmall = new File(new StringBuilder("DownloadedPics/").append(Integer.toString(folderNum)).append("/TooSmall/").toString());
			TooSmall.mkdirs();

			if(galleryComboBox.getSelectedIndex() == 1 || galleryComboBox.getSelectedIndex() == 2)
			{
				File Gallery = new File(new StringBuilder("DownloadedPics/").append(Integer.toString(folderNum)).append("/Gallery/").toString());
				Gallery.mkdir();
			}

			// Download Files, away from the event thread so the window stays live
			new Thread(() ->
			{
				// doInBackground is called directly on a plain thread, so its return value is
				// discarded and SwingWorker's execute, done and get are not involved.
				try
				{
					doInBackground();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}).start();
		}
		return line;
	}

	private boolean checkValidGallery(String site) //is this webpage a gallery?
	{
		//break down the site into elements separated by "."
		String[] siteA = site.split("\\.");

		//check each element to see if contains the original radix
		for(int a = 0; a < siteA.length; a++)
		{
			System.out.println(a + " | " + siteA[a]);

			siteA[a] = siteA[a].replace("http://", "");
			siteA[a] = siteA[a].replace("https://", "");
			if(urlTextField.getText().contains(siteA[a]) && siteA[a].length() > 4 && !siteA[a].contains("http"))
			{
				return true;
			}
		}

		//break down the site into elements separated by "/"

		siteA = site.split("/");
		for(int a = 0; a < siteA.length; a++)
		{
			System.out.println(a + " | " + siteA[a]);

			if(urlTextField.getText().contains(siteA[a]) && siteA[a].length() > 3 && !siteA[a].contains("http"))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds image references that element attributes miss, such as those in inline styles and
	 * scripts, by scanning pageSource.txt once per extension. Each line is consumed left to right:
	 * every occurrence of the current extension goes to extractLink, and once none remain, each
	 * url(...) value is taken whole.
	 */
	private void getStrangeLinks() throws Exception
	{
		//gets links from style formatted and javascript formatted stuff
		String fileFormat = null;
		boolean stillMore = true;

		for(int x = 0; x < validImageFormats.size();x++)	
		{
			fileFormat = (String) validImageFormats.toArray()[x];
			// Counts matches for this extension across the whole file; extractLink uses it only in
			// its debug print.
			int lineNum = 0;	//count of links found for this format
			//read file pageSource.txt
			try
			{
				// The file is reopened for each extension, so it is read once per entry in
				// validImageFormats, seven times with the current set.
				br = new BufferedReader(new FileReader("pageSource.txt"));
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}

			String line;
			while((line = br.readLine()) != null)
			{
				stillMore = true;

				while(stillMore == true)
				{
					if(line.contains(fileFormat))
					{
						lineNum++;
						int validFileFormatPos = line.indexOf(fileFormat);

						extractLink(line, fileFormat, validFileFormatPos, lineNum);
						// Cuts the line just past this occurrence so the next round finds the
						// following one; for example, a line holding "a.png" and then "b.png"
						// yields a.png first, and the remainder yields b.png.
						line = line.substring(validFileFormatPos + fileFormat.length(), line.length());
					}
					else if (line.contains("url(") && line.indexOf(")", line.indexOf("url(")) > 0)
					{
						System.out.println("(((((((((" + line);
						String tempLine = line.substring(line.indexOf("url(") + 4, line.length());
						tempLine = tempLine.substring(0, tempLine.indexOf(")"));
						addToImages(tempLine, true, false);
						// Drops everything up to the end of the extracted value, so the loop moves
						// on to the next url(.
						line = line.substring(line.indexOf(tempLine, line.indexOf("url(") + 4) + tempLine.length(), line.length());
					}
					else
					{
						stillMore = false;
					}
				}
			}
			br.close();
		}

	}

	/**
	 * Recovers the whole link that ends at the extension found at validFileFormatPos. It reverses
	 * the text before that point, cuts at the nearest marker, then reverses back. The character
	 * after the extension chooses the case: a double quote, a closing parenthesis with an opening
	 * one earlier, or anything else.
	 */
	private void extractLink(String line, String fileFormat, int validFileFormatPos, int lineNum) throws Exception
	{
		String tempLine = null;			//text up to and just past the extension
		try
		{
			// Keeps one character past the extension so the case tests can see what closes the
			// link. When the extension ends the line, that index is out of range and the catch
			// keeps text only up to the extension.
			tempLine = line.substring(0, validFileFormatPos + fileFormat.length() + 1);
		}
		catch (Exception e)
		{
			tempLine = line.substring(0, validFileFormatPos + fileFormat.length());
		}

		//work on the reversed text (ending .jpg" or .jpg))
		//try -ptth first
		//if not -ptth, try -//
		//if not -//, try =ferh
		//if not =ferh, try the first "
		System.out.println(lineNum + " | " + tempLine);
		// Example: for <img src="pics/a.jpg" the reversed text has no "ptth", "//" or "=ferh", so
		// the cut falls at the next quote, and reversing back gives "pics/a.jpg" with its quotes,
		// which addToImages later strips.
		if(tempLine.trim().endsWith(fileFormat + "\""))
		{
			System.out.println("1a) " + tempLine);
			tempLine = new StringBuilder(tempLine).reverse().toString(); //-original radix
			System.out.println("2a) " + tempLine);

			// Keeps the text from the closing quote back to "ptth", so the value reversed back
			// starts at "http" and still ends with the quote.
			if(tempLine.contains("ptth") && !(tempLine.substring(0, tempLine.indexOf("ptth\"") + 4).contains(" ")))	//ptth = http reversed!
			{
				tempLine = tempLine.substring(0, tempLine.indexOf("ptth\"") + 4);
			}
			else if(tempLine.contains("//") && !(tempLine.substring(0, tempLine.indexOf("//") + 2).contains(" ")))
			{
				tempLine = tempLine.substring(0, tempLine.indexOf("//") + 2);
			}
			else if(tempLine.contains("=ferh") && !(tempLine.substring(0, tempLine.indexOf("=ferh")).contains(" ")))	//=ferh = href reversed!
			{
				tempLine = tempLine.substring(0, tempLine.indexOf("=ferh"));
			}
			else if(tempLine.indexOf("\"", 1) > 0 && !(tempLine.substring(0, tempLine.indexOf("\"", 1)).contains(" ")))	//the first "
			{
				tempLine = tempLine.substring(0, tempLine.indexOf("\"", 1) + 1);
			}

			tempLine = new StringBuilder(tempLine).reverse().toString();
			System.out.println("3a) " + tempLine);
			addToImages(tempLine, false, false);
		}
		else if(tempLine.trim().endsWith(fileFormat + ")") && tempLine.contains("("))
		{
			System.out.println("1c) " + tempLine);
			tempLine = new StringBuilder(tempLine).reverse().toString(); //original radix
			System.out.println("2c) " + tempLine);
			tempLine = tempLine.substring(0, tempLine.indexOf("("));
			System.out.println("3c) " + tempLine);
			tempLine = new StringBuilder(tempLine).reverse().toString();
			System.out.println("4c) " + tempLine);
			addToImages(tempLine, false, false);
		}
		else
		{
			System.out.println("1b) " + tempLine);
			tempLine = new StringBuilder(tempLine).reverse().toString(); //Change to -original radix
			System.out.println("2b) " + tempLine);

			if(tempLine.contains("ptth") && !(tempLine.substring(0, tempLine.indexOf("ptth\"") + 4).contains(" ")))	//ptth = http reversed!
			{
				// Starting at index 1 drops the character that followed the extension.
				tempLine = tempLine.substring(1, tempLine.indexOf("ptth\"") + 4);
				System.out.println("3b) " + tempLine);
			}
			else if(tempLine.contains("//") && !(tempLine.substring(0, tempLine.indexOf("//") + 2).contains(" ")))
			{
				tempLine = tempLine.substring(1, tempLine.indexOf("//") + 2);
				System.out.println("3c) " + tempLine);
			}
			else if(tempLine.contains("\"") && !(tempLine.substring(0, tempLine.indexOf("\"")).contains(" ")))
			{
				tempLine = tempLine.substring(1, tempLine.indexOf("\""));
				System.out.println("3d) " + tempLine);
			}
			tempLine = new StringBuilder(tempLine).reverse().toString();
			// Looks at the original line after the recovered link. When that remainder has no
			// space and has a double quote after its first character, the text up to the quote is
			// appended, such as a query string.
			line = line.substring(line.indexOf(tempLine) + tempLine.length(), line.length());
			if((!line.contains(" ")) && line.indexOf("\"") > 0)
			{
				tempLine = tempLine + line.substring(0, line.indexOf("\""));
			}
			System.out.println("3a) " + tempLine);
			addToImages(tempLine, false, false);
		}
	}

	/**
	 * Cleans one candidate and records it. The first extension found in the fixed order .jpg,
	 * .gif, .png, .webp, .jpeg, .bmp, .ico becomes its type, so a URL containing both ".png" and
	 * ".jpg" is typed .jpg.
	 */
	protected void addToImages(String s, boolean fromSRC, boolean gallery) 
	{
		//adds media files to the images arraylist and the links file
		String fileFormat = null;

		if(s.contains(".jpg")) //get file type
		{
			fileFormat = ".jpg";
		}
		else if(s.contains(".gif"))
		{
			fileFormat = ".gif";
		}
		else if(s.contains(".png"))
		{
			fileFormat = ".png";
		}
		else if(s.contains(".webp"))
		{
			fileFormat = ".webp";
		}
		else if(s.contains(".jpeg"))
		{
			fileFormat = ".jpeg";
		}
		else if(s.contains(".bmp"))
		{
			fileFormat = ".bmp";
		}
		else if(s.contains(".ico"))
		{
			fileFormat = ".ico";
		}

		//remove unuseful characters / files
		s = s.replace("\\", "");
		s = s.replace("\"","");
		s = s.replace(")","");
		s = s.replace("(","");
		s = s.replace("'","");
		s = s.replace("%3d","=");
		s = s.replace("%3D","=");
		s = s.replace("quot;" ,"");
		s = s.replace("amp;" ,"");
		// A root path such as /img/a.png gets the base field prepended, and text starting "//"
		// gets "http:" prepended. Any other text without "http" is joined to the URL field with
		// one slash between; text containing "http" and not starting with a slash is left
		// unchanged.
		if(!(s.contains("http")) && s.startsWith("/") && !(s.startsWith("//"))) //means a relative path
		{
			s = siteTextField.getText().trim() + s.trim();
		}
		else if(s.startsWith("//"))
		{
			s = "http:" + s.trim();
		}
		else if(!(s.contains("http")) && !(s.startsWith("/"))) //means a relative path
		{
			if(urlTextField.getText().endsWith("/") == false)
			{
				s = urlTextField.getText().trim() +  "/" + s.trim();
			}
			else if(urlTextField.getText().endsWith("/") == true)
			{
				s = urlTextField.getText().trim() +  s.trim();
			}
		}

		ImageData id = new ImageData(s.trim(), Objects.toString(fileFormat, ""), gallery);	//an img src of no known format is saved without one
		
		// Links from src-like attributes are accepted without a known extension, but others need
		// one; for example, an anchor href to a plain page is rejected, while an img src with no
		// extension is kept with an empty extension.
		if((fromSRC == false && fileFormat == null) || imagesContains(id, gallery))	//if not an image link or already added
		{
			valid = false;
			System.out.println("!!!!!!Added: " + id.url);
		}
		else //if it's a file but not in array
		{ 
			images.add(id);
			System.out.println("Added: " + id.url);
			// Only accepted URLs reach imageLinks.txt.
			ps.println(id.url);
			valid = true;
		}
	}

	/**
	 * Matches on URL and extension together, and any match returns true so the new entry is
	 * dropped. If the new entry is a gallery one and the stored entry is not, the stored entry is
	 * promoted to gallery and will be saved under Gallery/.
	 */
	private boolean imagesContains(ImageData i, Boolean gallery)
	{
		for(ImageData id:images)
		{
			if(id.url.equals(i.url) && Objects.equals(id.extension, i.extension))
			{
				if(id.gallery || !gallery)
					return true;
				id.gallery = true;
				return true;
			}
		}
		return false;
	}

	@Override
	protected Object doInBackground() throws Exception
	{
		// numOfImages names each saved file and is the count reported at the end. It rises before
		// each download attempt and falls back when a saved file fails to decode, so that number
		// is reused; a download that throws keeps its number, leaving a gap.
		int numOfImages = 0;
		String currentLink;
		PrintStream failedPS = new PrintStream(new File("failedDownloads.txt"));
		// Set to the last index so that setValue(x) reaches the maximum on the final entry; with
		// one image, both are 0.
		progressBar.setMaximum(images.size()-1);
		progressBar.setValue(0);

		for (int x = 0; x < images.size(); x++)
		{
			currentLink = images.get(x).url;	//shorter name for images.get(x).url

			try
			{
				// URLs containing a space and thumbnails listed in dontDownload are skipped
				// without using a number.
				if (!(currentLink.contains(" ")) && !(dontDownload.contains(currentLink)))
				{
					numOfImages++;
					if(!images.get(x).gallery)
						downloadFile(images.get(x).url, new StringBuilder("DownloadedPics/").append(folderNum).append("/").toString(), numOfImages, images.get(x).extension);
					if(images.get(x).gallery)
						downloadFile(images.get(x).url, new StringBuilder("DownloadedPics/").append(folderNum).append("/Gallery/").toString(), numOfImages, images.get(x).extension);
					System.out.println("Downloaded: " + images.get(x).url);
					textArea.insert("Downloaded: " + images.get(x).url + "\n", textArea.getCaretPosition());

					//is it acceptable dimensions
					if(!(images.get(x).extension.equals(".webp")) && !(images.get(x).extension.equals(".ico")) && !(images.get(x).gallery))
					{
						try
						{
							ImageIcon ii = new ImageIcon(ImageIO.read(new File(new StringBuilder("DownloadedPics/").
									append(folderNum).append("/").append(numOfImages).append(images.get(x).extension).toString())));

							// Either dimension below its minimum moves the file; for example, with
							// the default 100 and 100, a picture 300 wide and 80 high goes to
							// TooSmall.
							if (ii.getIconHeight() < (int)heightSlider.getModel().getValue() || 
									ii.getIconWidth() < (int)widthSlider.getModel().getValue())
							{
								Path p = FileSystems.getDefault().getPath(new StringBuilder("DownloadedPics/").append(folderNum).append("/").toString(), numOfImages + images.get(x).extension);
								Path p2 = FileSystems.getDefault().getPath(new StringBuilder("DownloadedPics/").append(folderNum).append("/TooSmall/").toString(), numOfImages + images.get(x).extension);
								Files.move(p, p2, StandardCopyOption.REPLACE_EXISTING);
							}
						} catch (Exception ie)	//error Invalid File Format error  
						{
							// Any failure while reading or measuring the saved file deletes it,
							// queues the URL for the browser retry and frees its number for the
							// next image.
							errorDownloads.add(images.get(x).url);
							ie.printStackTrace();
							Path p = FileSystems.getDefault().getPath(new StringBuilder("DownloadedPics/").append(folderNum).append("/").toString(), numOfImages 
									+ images.get(x).extension);
							Files.deleteIfExists(p);
							numOfImages--;
						}
					}

					if(images.get(x).gallery)
					{
						try
						{
							ImageIcon ii = new ImageIcon(ImageIO.read(new File(new StringBuilder("DownloadedPics/").
									append(folderNum).append("/Gallery/").append(numOfImages).append(images.get(x).extension).toString())));

							if (ii.getIconHeight() < (int)galleryHeightSlider.getModel().getValue() || 
									ii.getIconWidth() < (int)galleryWidthSlider.getModel().getValue())
							{
								Path p = FileSystems.getDefault().getPath(new StringBuilder("DownloadedPics/").append(folderNum).append("/Gallery/").toString(), numOfImages + images.get(x).extension);
								Path p2 = FileSystems.getDefault().getPath(new StringBuilder("DownloadedPics/").append(folderNum).append("/TooSmall/").toString(), numOfImages + images.get(x).extension);
								Files.move(p, p2, StandardCopyOption.REPLACE_EXISTING);
							}
						} catch (Exception ie)	//error Invalid File Format error  
						{
							errorDownloads.add(images.get(x).url);
							ie.printStackTrace();
							Path p = FileSystems.getDefault().getPath(new StringBuilder("DownloadedPics/").append(folderNum).append("/Gallery/").toString(), numOfImages 
									+ images.get(x).extension);
							Files.deleteIfExists(p);
							numOfImages--;
						}
					}
				}
			}

			catch (Exception e) //the link is invalid / contains characters it shouldn't
			{
				System.out.println("Can't Download: " + images.toArray()[x]);
				e.printStackTrace();
				failedPS.println("Can't Download: " + images.get(x).url);
				// Only failure messages mentioning code 401 or 403 queue a browser retry; every
				// failure is written to failedDownloads.txt.
				if(e.getMessage() != null && (e.getMessage().contains("code: 403") || e.getMessage().contains("code: 401")) && !(e.getMessage().contains("code: 404")))	//error permission denied error
				{
					errorDownloads.add(images.get(x).url);
				}
			}

			progressBar.setValue(x);
		}
		failedPS.close();

		textArea.insert("***************************** \n", textArea.getCaretPosition());
		textArea.insert("Succesfully Downloaded " + numOfImages + ". Not Working? Please Read Our FAQ (http://app-site.example/FAQs), Check Our YouTube Channel (MassImageDownloader) Or Email contact@app-site.example \n", textArea.getCaretPosition());
		JOptionPane.showMessageDialog(null, "Number of Images = " + numOfImages);

		//if there has been any errors 
		if(!(errorDownloads.isEmpty()))
		{
			int choice = JOptionPane.showConfirmDialog(null, "Unfortunately Mass Image Downloader Encountered Some Errors Whilst Downloading. This Could Be Because: \n"  
					+ " \n - We Tried To Download Images From Invalid Links (Most Likely) \n" 
					+ " - The Server Requires Some Kind Of Verification To Download \n"
					+ " \n Please Check The Mass Image Downloader Download Folder. If The Images Have Not Downloaded Correctly \n"
					+ " We Will Try To Download These Images By Loading Them Into The Browser And Saving Them. \n"
					+ " \n IMPORTANT: Please Make Sure The Browser Window Is In Focus. The Simplest Way To Do This Is By Making The Browser Full Screen And Waiting. \n"
					+ " Please Do Not Interrupt This Process (In Other Words, Hands OFF The Mouse & Keyboard!) As Your Images Will NOT Download. \n \n " 
					+ "If You Click \"Yes\" You Have 10 Seconds To Make The Browser Window In Focus Once You Close This Message.");

			if(choice == JOptionPane.YES_OPTION)
			{
				try
				{
					// Robot sends keys to whichever window has focus, so this pause is the user's
					// only chance to bring the browser forward.
					Thread.sleep(10000);
				} catch (Exception e){}

				Robot robot = new Robot();

				for(int e = 0; e < errorDownloads.size(); e++)
				{
					// For each queued link, sends Enter, loads the link, sends Ctrl+S, waits 2.5
					// seconds and sends Enter to accept the save dialog. The fixed wait is all
					// that ties the keystrokes to the dialog.
					robot.keyPress(KeyEvent.VK_ENTER);
					robot.keyRelease(KeyEvent.VK_ENTER);
					driver.navigate().to((String) errorDownloads.toArray()[e]);

					robot.keyPress(KeyEvent.VK_CONTROL);
					robot.keyPress(KeyEvent.VK_S);
					robot.keyRelease(KeyEvent.VK_S);
					robot.keyRelease(KeyEvent.VK_CONTROL);

					Thread.sleep(2500);
					robot.keyPress(KeyEvent.VK_ENTER);
					robot.keyRelease(KeyEvent.VK_ENTER);
				}

				JOptionPane.showMessageDialog(null, "Your Images May Have Now Successfully Downloaded. If They Have, They Will Be Stored In Your Computer's Defualt DOWNLOAD Location. \n \n In Order For Me To Improve The Program,"
						+ " If There Was An Error, Please Contact contact@app-site.example With A Link To The Site You Were Trying To Download From :)");
			}
		}

		//open a random video
		driver.navigate().to(getYouTubeLink());
		return null;
	}

	private String getYouTubeLink() //get a random video link
	{
		String[] s ={"https://videos.example/watch?v=video4", 
				"https://videos.example/watch?v=video3",
				"https://videos.example/watch?v=video2",
				"https://videos.example/watch?v=video1"};

		Random r = new Random();
		// nextInt(s.length) returns 0 to 3, so each of the four entries can be chosen.
		return s[r.nextInt(s.length)];
	}

	/**
	 * Streams one URL to fileLocation + fileNum + fileExtension; for example, "DownloadedPics/2/",
	 * 5 and ".png" give DownloadedPics/2/5.png, and an empty extension gives a file named only by
	 * its number. The request carries a fixed browser-style User-Agent header.
	 */
	private void downloadFile(String fileURL, String fileLocation, int fileNum, String fileExtension) throws IOException	// Download links to picture files
	{
		URL url = new URL(fileURL);
		URLConnection uc = url.openConnection();
		uc.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");	//Firefox user agent

		// The input stream is opened before the output file, so a failing request throws here and
		// creates no file. The HTTP error text that doInBackground checks for 401 and 403 comes
		// from this call.
		InputStream inputStream = uc.getInputStream();
		System.out.println(fileLocation + fileNum + fileExtension);
		// try-with-resources closes both streams even when a read or write fails partway through
		// the copy.
		try (inputStream; FileOutputStream outputStream = new FileOutputStream(fileLocation + fileNum + fileExtension))
		{
			int bytesRead = -1;
			int BUFFER_SIZE = 4096;
			byte[] buffer = new byte[BUFFER_SIZE];

			// read returns -1 at end of stream, and only bytesRead bytes of each 4096-byte chunk
			// are written, so a final partial chunk is copied exactly.
			while ((bytesRead = inputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, bytesRead);
			}
		}
	}
}
