/*
 * Checks the row-swapping exercise: each test opens the example page or a variant written by
 * Pages, reads the labels through texts, and after a simulated drag compares their rows and the
 * request the drop sent. Text mode also adds plain Labels for the row texts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Label;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * web/Glisser_Relacher.html: three text rows 50 pixels apart from y 10, labels "0" to "2"
 * (choix1 to choix3) starting in rows 2, 3 and 1, row tags from divers/ 30 pixels wide.
 */
public class Glisser_RelacherTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static List<Glisser_Relacher.MovableLabel> labels(AppletViewer viewer) {
		return Pages.components(viewer.applet, Glisser_Relacher.MovableLabel.class);
	}

	private static String texts(List<? extends Label> labels) {
		StringBuilder texts = new StringBuilder();
		for (Label label : labels) texts.append(label.getText()).append(" @").append(label.getY()).append(label.isVisible() ? "; " : " hidden; ");
		return texts.toString();
	}

	@Test
	public void textModeShowsDecodedTextsAndLabelsInTheirRows() throws Exception {
		AppletViewer viewer = AppletViewer.open("web/Glisser_Relacher.html");
		// The plain labels stand 50 apart at 20, 70 and 120, while the movable ones start in rows
		// 2, 3 and 1; the decoder turns one escape into the expected letter.
		assertEquals("la fille @20; l'école @70; le père @120; ", texts(Pages.components(viewer.applet, Label.class)));
		assertEquals("das Mädchen @70; die Schule @120; der Vater @20; ", texts(labels(viewer)));
		assertEquals("Ä", Glisser_Relacher.stringToStringUnicode("uu00c4"));

		// With type_applet set to 1, no plain row labels are added, but the movable labels keep
		// their rows.
		viewer = AppletViewer.open(Pages.variant(folder.getRoot(), "Glisser_Relacher.html", "type_applet", "1"));
		assertEquals("", texts(Pages.components(viewer.applet, Label.class)));
		assertEquals("das Mädchen @70; die Schule @120; der Vater @20; ", texts(labels(viewer)));
	}

	@Test
	public void omittedOptionalParametersLeaveTheDefaults() throws Exception {
		// Removing these tags altogether gives a 600x400 applet with the same texts and rows as
		// the full page.
		AppletViewer viewer = AppletViewer.open(Pages.variant(folder.getRoot(), "Glisser_Relacher.html",
				"largeur", null, "hauteur", null, "etiquettes", null, "type_applet", null, "texte_images", null));
		assertEquals(new Dimension(600, 400), viewer.applet.getSize());
		assertEquals("la fille @20; l'école @70; le père @120; ", texts(Pages.components(viewer.applet, Label.class)));
		assertEquals("das Mädchen @70; die Schule @120; der Vater @20; ", texts(labels(viewer)));
	}

	@Test
	public void pictureModeLoadsTheFixedPicturesAndRowsFollowTheirHeights() throws Exception {
		// The pictures go in a librairie folder beside the page copy: haut is 60 wide and 80 high,
		// bas is 40 wide and 20 high.
		new File(folder.getRoot(), "librairie").mkdir();
		ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", folder.newFile("librairie/haut.png"));
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", folder.newFile("librairie/bas.png"));
		AppletViewer viewer = AppletViewer.open(Pages.variant(folder.getRoot(), "Glisser_Relacher.html",
				"texte_images", "1", "fixe1", "haut.png", "fixe2", "bas.png", "fixe3", "haut.png"));
		// Rows start at 10, 10 + 80 + 5 and 95 + 50 (no taller than the tag); the zones start
		// right of the widest picture, the tag and their margins: 60 + 30 + 10 + 30.
		assertEquals("das Mädchen @105; die Schule @155; der Vater @20; ", texts(labels(viewer)));
		// The first label sits 10 pixels right of where the zones start.
		assertEquals(130 + 10, labels(viewer).get(0).getX());
		assertEquals("", texts(Pages.components(viewer.applet, Label.class)));
	}

	@Test
	public void dropOnAnotherRowSwapsTheTwoLabels() throws Exception {
		AppletViewer viewer = AppletViewer.open("web/Glisser_Relacher.html");
		// Moving label 0 up by 50 takes it from row 2 to row 1, so der Vater moves to row 2. The
		// query gives each moved label with its new row, counted from 1.
		Pages.drag(labels(viewer).get(0), 0, -50);
		assertEquals("das Mädchen @20; die Schule @120; der Vater @70; ", texts(labels(viewer)));
		assertEquals(Collections.singletonList("retroaction: " + viewer.getCodeBase() + "pchoix.html?0=1&2=2"), viewer.shown);
	}

	@Test
	public void dropOutsideTheRowsOrOnItsOwnRowPutsTheLabelBack() throws Exception {
		AppletViewer viewer = AppletViewer.open("web/Glisser_Relacher.html");
		// A move of 120 takes the label past the last row, and a move of 5 keeps it inside row 2;
		// both drops put the label back and send nothing.
		for (int dy : Arrays.asList(120, 5)) {
			Pages.drag(labels(viewer).get(0), 0, dy);
			assertEquals("das Mädchen @70; die Schule @120; der Vater @20; ", texts(labels(viewer)));
		}
		assertTrue(viewer.shown.isEmpty());
	}
}
