import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Test helper: writes variants of the example pages and moves labels as the mouse does. */
class Pages {

	/**
	 * Copies web/page into dir, beside copies of its pictures and web/divers, with the given
	 * parameters' values replaced, or their tags left out where the value is null.
	 */
	static String variant(File dir, String page, String... namesAndValues) throws Exception {
		String html = new String(Files.readAllBytes(new File("web", page).toPath()), StandardCharsets.UTF_8);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			String name = "name=\"" + namesAndValues[i] + "\" value=\"";
			if (namesAndValues[i + 1] == null) html = html.replaceAll("<param " + name + "[^\"]*\">", "");
			else html = html.replaceAll(name + "[^\"]*\"", name + namesAndValues[i + 1] + "\"");
		}
		for (String folder : new String[] {"", "divers"}) {
			Path copies = Files.createDirectories(dir.toPath().resolve(folder));
			for (File image : new File("web", folder).listFiles()) if (image.getName().endsWith(".gif")) Files.copy(image.toPath(), copies.resolve(image.getName()));
		}
		File copy = new File(dir, page);
		Files.write(copy.toPath(), html.getBytes(StandardCharsets.UTF_8));
		return copy.getPath();
	}

	/** Presses the label 5 pixels inside its corner, drags it by (dx, dy) and releases it there. */
	static void drag(final Component label, final int dx, final int dy) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
				label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_DRAGGED, 0, 0, 5 + dx, 5 + dy, 1, false));
				label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
			}
		});
	}

	/** The container's children of exactly this class, in the order they were added. */
	static <T> List<T> components(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : container.getComponents()) if (child.getClass() == type) found.add(type.cast(child));
		return found;
	}
}
