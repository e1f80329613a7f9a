/*
 * Checks the picture-zone exercise: each test opens the page, takes the movable labels in the
 * order the applet added them, and moves one with a simulated press, drag and release. It then
 * compares label positions and the request the drop sent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * web/GRImage.html: a 300x200 picture, 80x30 labels (79x29 bounds) in a row at y 220 from x 16,
 * 89 pixels apart, zones 1 to 3 at (20,20), (150,80) and (200,150); label 1 starts in zone 3.
 */
public class GRImageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AppletViewer viewer;
	private List<GRImage.MovableImage> labels;

	@Before
	public void start() throws Exception {
		viewer = AppletViewer.open("web/GRImage.html");
		labels = Pages.components(viewer.applet, GRImage.MovableImage.class);
	}

	/**
	 * Builds the expected request list for one drop: a single "retroaction" line to pchoix.html
	 * beside the page. Its query gives the dropped label with its zone, then the label it
	 * displaced, or the same pair again.
	 */
	private List<String> shown(String query) {
		return Collections.singletonList("retroaction: " + viewer.getCodeBase() + "pchoix.html?" + query);
	}

	@Test
	public void startPutsLabelsInTheRowUnderThePictureOrInTheirZone() {
		// Row slots are 89 apart from x 16, so label 2 sits at 16 + 2 × 89 = 194, while label 1
		// starts at zone 3's corner.
		assertEquals(new Point(16, 220), labels.get(0).getLocation());
		assertEquals(new Dimension(79, 29), labels.get(0).getSize());
		assertEquals(new Point(200, 150), labels.get(1).getLocation());
		assertEquals(new Point(194, 220), labels.get(2).getLocation());
		assertTrue(viewer.shown.isEmpty());
	}

	@Test
	public void dropOnAnEmptyZoneSnapsToItsCorner() throws Exception {
		// The label's corner moves by (11, -193) to (27, 27), which is inside zone 1, and it snaps
		// to (20, 20).
		Pages.drag(labels.get(0), 20 - 16 + 7, 20 - 220 + 7);
		assertEquals(new Point(20, 20), labels.get(0).getLocation());
		assertEquals(shown("0=1&0=1"), viewer.shown);
	}

	@Test
	public void dropOnATakenZoneSendsItsLabelBackToTheRow() throws Exception {
		Pages.drag(labels.get(0), 200 - 16 + 5, 150 - 220 + 5);
		assertEquals(new Point(200, 150), labels.get(0).getLocation());
		// Label 1 loses zone 3 and goes back to its own row slot at 16 + 89 = 105.
		assertEquals(new Point(105, 220), labels.get(1).getLocation());
		assertEquals(shown("0=3&1=0"), viewer.shown);
	}

	@Test
	public void dropOutsideEveryZoneGoesBackToTheRow() throws Exception {
		// From (200, 150), the corner lands at (300, 10), which is in no zone.
		Pages.drag(labels.get(1), 100, -140);
		assertEquals(new Point(105, 220), labels.get(1).getLocation());
		assertEquals(shown("1=0&1=0"), viewer.shown);
	}

	@Test
	public void omittedSizeAndZoneParametersLeaveTheDefaults() throws Exception {
		viewer = AppletViewer.open(Pages.variant(folder.getRoot(), "GRImage.html", "largeur", null, "hauteur", null, "pzone0", null));
		assertEquals(new Dimension(600, 400), viewer.applet.getSize());
		labels = Pages.components(viewer.applet, GRImage.MovableImage.class);
		assertEquals(new Point(200, 150), labels.get(1).getLocation());
		Pages.drag(labels.get(0), 150 - 16 + 5, 80 - 220 + 5);
		assertEquals(shown("0=2&0=2"), viewer.shown);
	}
}
