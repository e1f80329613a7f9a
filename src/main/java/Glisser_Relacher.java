/*
 * Builds a drag-and-drop matching exercise as an applet. init reads the page parameters, lays out
 * one row per choice, and puts each draggable label into the target zone named by its pchoix
 * parameter. Each row can show a tag image, a picture or a fixed text on the left, with the zone
 * column to its right starting at x0. On release, a label drops into the first zone whose vertical
 * band holds the pointer and swaps with any label already there. A swap is reported by loading a
 * query URL, and TargetZone.take shares the applet fields oldCurrentLabel, oldIndex and profondeur
 * while it happens.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;

public class Glisser_Relacher extends Applet {
	
	/**
	 * Number of rows; every per-row array is sized from it, and it stays 0 when nbchoix is absent.
	 */
	private int intNbChoices = 0;
	private Label fixes[];
	private MovableLabel labels[];
	/**
	 * targets[k] is the zone on row k; it is filled in pchoix order and given the index k+1.
	 */
	private TargetZone targets[];
	private Color colChoice = Color.blue;
	private Color colTarget = Color.black;
	private Color colTargetOver = Color.yellow;
	private CustomMouseListener mouseListener = new CustomMouseListener();
	private Graphics screengc;
	private Image buffer;
	private Font font = new Font("Arial", Font.PLAIN, 12);
	private boolean loading = true;
	private Color col = null;
	private int largeurMax_fixe = 0;
	private int largeurMax = 0;
	private int typeApplet = 1; // 1=123, 2=abc
	/**
	 * Left edge of the target column; drags are clamped to start at x0+2.
	 */
	int x0 = 0;
	/**
	 * Left edge of the fixed-text column for type 2; it stays 0 unless tag images are shown.
	 */
	int x0_fixe = 0;
	private int intLargeur = 0;
	private int intHauteur = 0;
	/**
	 * Set by TargetZone.take during a swap: the displaced label and the 1-based index of the zone
	 * the dragged label came from, both passed to sendChange.
	 */
	private MovableLabel oldCurrentLabel = null;
	private int oldIndex = 0;
	/**
	 * Remaining swap depth; each nested take call overwrites it.
	 */
	private int profondeur = 0;
	private MediaTracker tracker;
	private URL codeBase;
	private String[] tab_123 = {"un.gif","deux.gif","trois.gif","quatre.gif","cinq.gif","six.gif","sept.gif","huit.gif","neuf.gif","dix.gif"};
	private String[] tab_abc = {"a.gif","b.gif","c.gif","d.gif","e.gif","f.gif","g.gif","h.gif","i.gif","j.gif"};
	/**
	 * Both image arrays have ten slots, so nbchoix above 10 throws ArrayIndexOutOfBoundsException
	 * once etiquettes or texte_images is on.
	 */
	private Image[] tab_etiquettes = {null,null,null,null,null,null,null,null,null,null};
	private Image[] tab_images = {null,null,null,null,null,null,null,null,null,null};
	private boolean etiquettes = false; // définit si on affiche les étiquettes
	boolean texte_ou_images =  false; // définit s'il s'agit de textes ou d'images
	
	public void init () {
		
		// Choix de la couleur de fond
		String valeur = getParameter("couleur");
		// c'est une donnée RVB de la forme "192,192,192",
		// on va donc recupérer à chaque fois les suites de chiffres
		// pour trouver R, V et B
		int red = Integer.parseInt (valeur.substring (0, valeur.indexOf (",")));
		// Green lies between the first and last comma, so "192,128,64" gives 192, 128 and 64.
		int green = Integer.parseInt (valeur.substring (valeur.indexOf (",")+1, valeur.lastIndexOf (",")));
		int blue = Integer.parseInt (valeur.substring (valeur.lastIndexOf (",")+1)); 
		col = new Color (red, green, blue);
		setBackground (col);
		
		// Choix de la largeur en pixels
		intLargeur = 600; 
		valeur = getParameter("largeur");
		// The default is kept when the parameter is omitted or the literal text "null".
		if (valeur != null && !valeur.equals("null")) intLargeur = Integer.parseInt(valeur);
		
		// Choix de la hauteur en pixels
		intHauteur = 400;
		valeur = getParameter("hauteur");
		if (valeur != null && !valeur.equals("null")) intHauteur = Integer.parseInt(valeur);
		
		// Choix de l'affichage des étiquettes
		etiquettes = false;
		valeur = getParameter("etiquettes");
		if ("1".equals(valeur)) etiquettes = true;
		
		// Choix du nombre de zones
		valeur = getParameter("nbchoix");
		if (valeur != null && !valeur.equals("null")) intNbChoices = Integer.parseInt(valeur);
		
		// Type d'applet : 1=123, 2=abc
		valeur = getParameter("type_applet");
		// Any other value, including a missing parameter, selects type 2.
		if ("1".equals(valeur)) typeApplet = 1;
		else typeApplet = 2;
		
		// Choix des images
		texte_ou_images = false;
		valeur = getParameter("texte_images");
		if ("1".equals(valeur)) texte_ou_images = true;
		
		if (etiquettes) {
			tracker = new MediaTracker (this);
			// on mémorise le répertoire du serveur où est le programme
			codeBase =  getCodeBase();
			// on charge les images
			for (int cptImg=0;cptImg<intNbChoices;cptImg++) {
				if (typeApplet == 1) tab_etiquettes[cptImg] = getImage(codeBase, "divers/" + tab_123[cptImg]);
				else tab_etiquettes[cptImg] = getImage(codeBase, "divers/" + tab_abc[cptImg]);
				tracker.addImage(tab_etiquettes[cptImg], 0);
			}
			try {
				// Blocks until the tags are loaded, so getWidth and getHeight below return real
				// sizes.
				tracker.waitForAll(); // on doit d'abord avoir chargé les images
			} catch (InterruptedException e){ // on vérifie que ça se passe bien
				System.out.println("Exception d'interruption détectée");
			}
		}
		
		setSize(intLargeur,intHauteur);
		buffer = createImage(intLargeur, intHauteur);
		setLayout(null);
		fixes = new Label[intNbChoices];
		labels = new MovableLabel[intNbChoices];
		targets = new TargetZone[intNbChoices];
		
		FontMetrics fontMetrics = getGraphics().getFontMetrics(font);
		
		for (int cpt=0;cpt<intNbChoices;cpt++) {
			// fixes
			String str = this.getParameter("fixe"+(cpt+1));
			// A missing fixeN or choixN parameter reaches stringToStringUnicode as null and throws
			// NullPointerException there.
			str = stringToStringUnicode(str);
			fixes[cpt] = new Label(str);
			str = this.getParameter("choix"+(cpt+1));
			str = stringToStringUnicode(str);
			labels[cpt] = new MovableLabel(this, str);
			// attributs de [cpt]
			labels[cpt].setVisible(true);
			labels[cpt].setFont(font);
			labels[cpt].setBackground(col);
			labels[cpt].setForeground(Color.black);
			labels[cpt].addMouseListener(mouseListener);
			labels[cpt].addMouseMotionListener(mouseListener);
			labels[cpt].setName(String.valueOf(cpt));
			labels[cpt].setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			add(labels[cpt]);
			// taille et emplacement de [cpt]... à définir après que le texte soit connu
			if (typeApplet == 2) {
				int largeur = fontMetrics.stringWidth(fixes[cpt].getText());
				largeurMax_fixe = Math.max(largeurMax_fixe, largeur);
				// largeurMax_fixe is never below largeur here, so the width is the text width plus
				// 3 pixels.
				fixes[cpt].setSize(Math.min(largeur, largeurMax_fixe)+3,20);
			}
			int largeur = fontMetrics.stringWidth(labels[cpt].getText());
			largeurMax = Math.max(largeurMax, largeur);
			labels[cpt].setSize (Math.min(largeur, largeurMax)+3,20);
		}
		if (texte_ou_images) {
			tracker = new MediaTracker (this);
			// on mémorise le répertoire du serveur où est le programme
			codeBase =  getCodeBase();
			// on charge les images
			for (int cptImg=0;cptImg<intNbChoices;cptImg++) {
				// In picture mode, fixeN holds an image file name under librairie/ rather than
				// displayed text.
				tab_images[cptImg] = getImage(codeBase, "librairie/" + fixes[cptImg].getText());
				tracker.addImage(tab_images[cptImg], 0);
			}
			try {
				tracker.waitForAll(); // on doit d'abord avoir chargé les images
			} catch (InterruptedException e){ // on vérifie que ça se passe bien
				System.out.println("Exception d'interruption détectée");
			}
		}
		else if (typeApplet == 2) {
			for (int cpt=0;cpt<intNbChoices;cpt++) {
				fixes[cpt].setVisible(true);
				fixes[cpt].setFont(font);
				fixes[cpt].setBackground(col);
				fixes[cpt].setForeground(Color.black);
				add(fixes[cpt]);
			}
		}
		int h=0;
		int cpt = 0;
		int cpt1 = 0;
		int width = 0;
		for (cpt=0;cpt<intNbChoices;cpt++) {
			if (texte_ou_images) {
				// largeur maximale des images
				width = tab_images[cpt].getWidth(this);
				x0 = Math.max(x0,width);
			}
		}
		
		if (etiquettes) {
			// Picture width plus tag width plus 10: pictures 120 wide and a tag 30 wide give x0 =
			// 160.
			x0 += tab_etiquettes[0].getWidth(this)+10;
			x0_fixe=x0;
			h = tab_etiquettes[0].getHeight(this);
		}
		if (texte_ou_images) x0 +=30;
		else {
			if (typeApplet == 2) x0+=largeurMax_fixe+30;
		}
		int[] y0 = new int[intNbChoices+1];
		for (cpt1=0;cpt1<intNbChoices+1;cpt1++) y0[cpt1] = 10;
		for (cpt=0;cpt<intNbChoices;cpt++) {
			if (texte_ou_images) {
				int height = tab_images[cpt].getHeight(this);
				// A row is the picture height plus 5 when the picture is taller than the tag
				// height h, else 50; heights 80 and 30 with h = 40 give y0 = 10, 95, 145.
				if (height>h) y0[cpt+1] = y0[cpt]+height+5;
				else y0[cpt+1]=y0[cpt]+50;
			}
			else {
				// Text rows sit 50 pixels apart (10, 60, 110…), and the fixed text is placed 10
				// pixels lower.
				y0[cpt] = 10+cpt*50;
				if (typeApplet == 2) fixes[cpt].setLocation(x0_fixe, y0[cpt]+10);
			}
			labels[cpt].setLocation (x0+10, y0[cpt]);
			labels[cpt].setHome (x0+10, y0[cpt]);
		}
		
		int [] pchoix = new int[intNbChoices];
		for (cpt=0;cpt<intNbChoices;cpt++) {
			valeur = getParameter("pchoix" + (cpt+1));
			// The values must be distinct and within 1..nbchoix; otherwise some targets entries
			// stay null.
			pchoix[cpt] = Integer.parseInt(valeur);
		}
		
		for (cpt=0;cpt<intNbChoices;cpt++) {
			// Choice cpt goes to row pchoix-1, and that zone gets its 1-based row number as index;
			// userAction false keeps this placement unreported.
			targets[pchoix[cpt]-1] = new TargetZone(x0, y0[pchoix[cpt]-1], largeurMax + 30,40);
			targets[pchoix[cpt]-1].setIndex(pchoix[cpt]);
			targets[pchoix[cpt]-1].take(labels[cpt],false, 2);
		}
		
		loading = false;
		repaint();
	}
		
	public void paint (Graphics g) {
		// Sends painting through update, so both paths draw via the off-screen buffer.
		update(g);
	}
		
	public void update (Graphics g) {
		screengc = g;
		
		// The buffer holds only tags, pictures and zone outlines; the labels are AWT components
		// that paint themselves.
		Graphics gc = buffer.getGraphics();
		gc.setColor (Color.black);
		int height=0, width=0;
		int heightEtiquette=0;
		int cpt=0;
		int offset=10;
		int offsetX=0;
		int offsetimages=0;
		
		for (cpt=0;cpt<intNbChoices;cpt++) {
			if (etiquettes) {
				width = tab_etiquettes[cpt].getWidth(this);
				heightEtiquette = tab_etiquettes[cpt].getHeight(this);
				gc.drawImage(tab_etiquettes[cpt],0,offset,width,heightEtiquette,this);
				offsetX = width+10;
			}
			if (texte_ou_images) {
				width = tab_images[cpt].getWidth(this);
				height = tab_images[cpt].getHeight(this);
				// A first picture no taller than its tag is shifted down 10 pixels; offsetimages
				// then follows the same row steps as y0 in init.
				if (height <= heightEtiquette && cpt==0) {
					offsetimages = 10;
				}
				gc.drawImage(tab_images[cpt],offsetX,offsetimages,width,height,this);
				if (height>heightEtiquette) {
					offset+=height+5;
					offsetimages+=height+5;
				}
				else {
					offset+=50;
					offsetimages+=50;
				}
			}
			else {
				offset = 10+(cpt+1)*50;
			}
			targets[cpt].draw(gc);
		}
		gc.dispose();
		
		screengc.drawImage(buffer,0,0,null);
	}
		
	public void sendChange (String chng, String slctd, String old_chng, String old_slctd) {
		// Nothing is reported while init is placing the labels.
		if (loading) return;
		
		String str = this.getDocumentBase().toString();
		// Keeps the document URL up to its last slash, so pchoix.html is loaded from the page's
		// own directory.
		String docbase = str.substring(0,str.lastIndexOf("/")+1);
		try {
			// Dragging label "3" from zone 4 onto zone 2, which held label "1", loads
			// pchoix.html?3=2&1=4; label names are 0-based and zone indices 1-based.
			URL url = new URL(docbase + "pchoix.html?" + chng + "=" + slctd + "&" + old_chng + "=" + old_slctd);
			this.getAppletContext().showDocument(url,"retroaction");
		}
		catch (MalformedURLException e){
			System.out.println("Exception d'URL mal formée " + e.toString());
		}
		
	}
		
	class CustomMouseListener implements MouseListener, MouseMotionListener {
		MovableLabel  affectedZone;
		int xdiff, ydiff, initialX, initialY;
		
		public void mouseClicked (MouseEvent event) {
			//dummy method that belongs to MouseListener interface
		}
		public void mouseEntered (MouseEvent event) {
			//dummy method that belongs to MouseListener interface
		}
		public void mouseExited (MouseEvent event) {
			//dummy method that belongs to MouseListener interface
		}
		public void mousePressed (MouseEvent event) {
			affectedZone = (MovableLabel)event.getSource ();
			// Frees the zone at once, so dropping back on the same zone finds it empty and places
			// the label without a report. The label keeps its owner reference for a swap.
			affectedZone.getOwner().lose(affectedZone);
			xdiff = event.getX ();
			ydiff = event.getY ();
		}
		public void mouseReleased (MouseEvent event) {
			for (int cpt=0;cpt<targets.length;cpt++) {
				// Event coordinates are relative to the label, so its location is added to get
				// applet coordinates.
				Point P = new Point (event.getX()+affectedZone.getLocation().x, event.getY()+affectedZone.getLocation().y);
				// Only the vertical band is tested, and the first matching zone in row order wins.
				if (targets[cpt].isOver (P)) {
					targets[cpt].take (affectedZone, true, 2);
					return;
				}
			}
			// Outside every zone, the label goes back through its owner's take, and any labels
			// hidden during the drag are shown again.
			affectedZone.goHome ();
			for (int cpt=0;cpt<intNbChoices;cpt++) {
				labels[cpt].setVisible(true);
			}
		}
		public void mouseDragged (MouseEvent event) {
			int x = affectedZone.getLocation().x;
			int y = affectedZone.getLocation().y;
			// Reduces to x + event.getX() - xdiff: with location 150, xdiff 5 and the pointer at
			// 12, the result is 157.
			x = x + (x + event.getX() - (x + xdiff));
			y = y + (y + event.getY() - (y + ydiff));
			
			int maxX = Math.max (x, x0+2);
			int maxY = Math.max (y, 0);
			// Keeps the label within the zone column, from x0+2 to x0+largeurMax+30, and within
			// the applet height.
			maxX = Math.min (x0+largeurMax+30 - affectedZone.getSize().width, maxX);
			maxY = Math.min (intHauteur - affectedZone.getSize().height, maxY);
			
			for (int cptr=0;cptr<intNbChoices;cptr++) {
				if (!(labels[cptr].getName().equals(affectedZone.getName()))) {
					// Hides other labels whose top lies within about 30 pixels of the dragged one,
					// offset by ydiff, so they do not cover it; the others are shown.
					if (maxY>=labels[cptr].getLocation().y-ydiff && maxY<=labels[cptr].getLocation().y+30-ydiff) {
						labels[cptr].setVisible(false);
					}
					else labels[cptr].setVisible(true);
				}
				else labels[cptr].setVisible(true);
			}
			affectedZone.setLocation (maxX, maxY);
			repaint();
		}
		public void mouseMoved (MouseEvent event) {
			//dummy method that belongs to MouseMotionListener interface
		}
	}
	
	class TargetZone {
		
		private int x, y, w, h;
		private MovableLabel currentLabel = null;
		private int index=0;
		
		public TargetZone (int x, int y, int w, int h) {
			
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}
		
		public void draw (Graphics g) {
			Color col = g.getColor ();
			g.setColor (Color.lightGray);
			g.drawRect (x, y, w, h);
			g.setColor (col);
		}
		
		public boolean isOver (Point P) {
			// Only y is tested, so a point at the zone's height counts as over it whatever its x.
			if (P.y>=y && P.y<=y+h) return true;
			return false;
		}
		
		/**
		 * level limits the chain of moves: 2 places the dragged label, and the displaced label
		 * follows with level 1 and stops there.
		 */
		public void take (MovableLabel choice, boolean userAction, int level) {
			profondeur = level - 1;
			
			if (profondeur < 0) return;
			
			if (currentLabel != null){
				oldCurrentLabel = currentLabel;
				// choice's owner is still the zone it was dragged from, because mousePressed
				// cleared that zone's label but not the owner reference; the displaced label moves
				// there.
				oldIndex = choice.getOwner().getIndex();
				choice.getOwner().take(currentLabel, false, profondeur);
			}
			else userAction = false;
			choice.setVisible (true);
			currentLabel = choice;
			currentLabel.setLocation (x+10, y+10);
			currentLabel.setHome (x+10, y+10);
			// The previous owner drops the label only if it still holds it.
			currentLabel.setOwner(this);
			if (userAction) sendChange (currentLabel.getName(), String.valueOf(index), oldCurrentLabel.getName(), String.valueOf(oldIndex));
		}
		
		public void lose (MovableLabel choice) {
			if (currentLabel == choice) {
				currentLabel = null;
			}
		}
		
		public void setIndex(int index) { 
			this.index = index;
		}
		
		public int getIndex() { 
			return index;
		}
	}
	
	static class MovableLabel extends Label {
		private int homeX, homeY;
		private TargetZone owner;
		private String name;
		private final Glisser_Relacher applet;
		
		public MovableLabel (Glisser_Relacher applet, String str) {
			super(str);
			this.applet = applet;
			homeX = homeY = 0;
			owner = null;
			name = "";
		}
		
		public void goHome () {
			// Re-takes the label in its owner zone at level 2; every label gets an owner during
			// init.
			owner.take (this, false, 2);
		}
		
		public void setHome (int x, int y) {
			homeX = x;
			homeY = y;
		}
		
		public void setOwner (TargetZone t) {
			// Re-assigning the same zone returns early, so the zone does not clear its own label.
			if (owner!=null && owner.equals(t)) { 
				return;
			}
			if (owner!=null) owner.lose (this);
			owner = t;
		}
		
		public TargetZone getOwner () {
			return owner;
		}
		
		public void setName (String s) {
			name = s;
		}
		
		public String getName () {
			return name;
		}
		
	}
	
	/**
	 * For each pair in the two parallel tables, replaces every occurrence of the uu-code with its
	 * character; the tables must keep the same length and matching order.
	 */
	public static String stringToStringUnicode(String contenu){
		// création d'une string avec les accents "simples"
		String[] Uaccents = {"à","á","â","ä","ç","è","é","ê","ë","ì","í","î","ï","ñ","ò","ó","ô","ö","ù","ú","û","ü","À","Á","Â","Ä","Ç","È","É","Ê","Ë","Ì","Í","Î","Ï","Ñ","Ò","Ó","Ô","Ö","Ù","Ú","Û","Ü","ß","«","»","¿","¡","\'"};
		String[] Uencode = {"uu00e0","uu00e1","uu00e2","uu00e4","uu00e7","uu00e8","uu00e9","uu00ea","uu00eb","uu00ec","uu00ed","uu00ee","uu00ef","uu00f1","uu00f2","uu00f3","uu00f4","uu00f6","uu00f9","uu00fa","uu00fb","uu00fc","uu00c0","uu00c1","uu00c2","uu00c4","uu00c7","uu00c8","uu00c9","uu00ca","uu00cb","uu00cc","uu00cd","uu00ce","uu00cf","uu00d1","uu00d2","uu00d3","uu00d4","uu00d6","uu00d9","uu00da","uu00db","uu00dc","uu00df","uu00ab","uu00bb","uu003f","uu0021","uu0027"};
		int position;
		boolean cont;
		// dans les paramètres, les caractères spéciaux sont codés sous la forme "uu00e9" :
		// on remplace chaque occurrence d'un code par le caractère correspondant
		
		for (int cpt=0;cpt<Uaccents.length;cpt++) {
			cont = true;
			while (cont) {
				position = contenu.indexOf(Uencode[cpt]);
				// After each replacement the string is scanned again from the start, until the
				// code no longer occurs.
				if (position>=0) contenu = contenu.substring(0,position) + Uaccents[cpt] + contenu.substring(position+Uencode[cpt].length());
				else cont = false;
			}
		}
		return contenu;
	}
	
}
