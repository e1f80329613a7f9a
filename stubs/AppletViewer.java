/*
 * AppletViewer: a plain stand-in for the browser's Java plug-in or the old applet viewer, which
 * are on no machine here. It does the host's part and no more: it reads the <applet> tag and its
 * <param> tags from one HTML page, creates the applet, answers its getParameter, getDocumentBase,
 * getCodeBase and getImage calls, and prints each showDocument request as "target: url", which is
 * what the browser would load into that frame and so what the exercise server receives.
 *
 * Start: java -cp target/classes stubs/AppletViewer.java web/GRImage.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext {

	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

	private final URL page;
	private final Map<String, String> parameters = new HashMap<String, String>();
	/** Every showDocument request, as the "target: url" line that was printed. */
	public final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
	public final Frame frame = new Frame();
	public Applet applet;

	public static void main(String[] args) throws Exception {
		open(args[0]).frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
	}

	/** Reads the page, then starts its applet as the browser would; pack validates the frame. */
	public static AppletViewer open(String path) throws Exception {
		File file = new File(path).getAbsoluteFile();
		AppletViewer viewer = new AppletViewer(file.toURI().toURL());
		String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		Matcher tag = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
		if (!tag.find()) throw new IllegalArgumentException("no <applet> tag in " + path);
		Map<String, String> attributes = attributes(tag.group(1));
		Matcher param = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(tag.group(2));
		while (param.find()) {
			Map<String, String> p = attributes(param.group(1));
			viewer.parameters.put(p.get("name").toLowerCase(), p.get("value"));
		}
		String code = attributes.get("code").replaceAll("\\.class$", "");
		viewer.start((Applet) Class.forName(code).getDeclaredConstructor().newInstance(),
				Integer.parseInt(attributes.get("width")), Integer.parseInt(attributes.get("height")));
		return viewer;
	}

	private static Map<String, String> attributes(String text) {
		Map<String, String> attributes = new HashMap<String, String>();
		Matcher m = ATTRIBUTE.matcher(text);
		while (m.find()) attributes.put(m.group(1).toLowerCase(), m.group(2));
		return attributes;
	}

	private AppletViewer(URL page) {
		this.page = page;
	}

	/**
	 * The applet is displayable but hidden while init runs, as in the classic hosts. The frame is
	 * shown only after init, so that no layout on the event thread meets a half-built applet.
	 */
	private void start(Applet a, int width, int height) {
		applet = a;
		applet.setStub(this);
		applet.setPreferredSize(new Dimension(width, height));
		applet.setVisible(false);
		frame.setTitle(a.getClass().getName());
		frame.add(applet);
		frame.addNotify();
		applet.init();
		applet.setVisible(true);
		frame.pack();
		frame.setVisible(true);
		applet.start();
	}

	// AppletStub

	public String getParameter(String name) {
		return parameters.get(name.toLowerCase());
	}

	public URL getDocumentBase() {
		return page;
	}

	public URL getCodeBase() {
		try {
			return new URL(page, ".");
		} catch (java.net.MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setPreferredSize(new Dimension(width, height));
	}

	public boolean isActive() {
		return false;
	}

	// AppletContext

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public void showDocument(URL url, String target) {
		String line = target + ": " + url;
		System.out.println(line);
		shown.add(line);
	}

	public void showDocument(URL url) {
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return null;
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return null;
	}
}
