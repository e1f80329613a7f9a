import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Client pour la gestion d'une image et d'une série d'étiquettes qu'on doit y glisser-déplacer
 */
public class GRImage extends Applet {

  // Le nombre de choix possibles dans l'exercice
  private int intNbChoices = 3;

  // Mise en place d'un tampon d'affichage pour l'affichage en mode double tampon
  private java.awt.Graphics screengc;
  private java.awt.Image buffer;    
  
  //  vrai si le téléchargement de la page est en cours
  private boolean loading = true;

  // Couleur de la surface de dessin
  private Color col = null;
	
  // Dimension de la surface de dessin
  private int intLargeur =0;
  private int intHauteur =0;

  // L'image générale
  private Image image = null;
  
  //  Le système de suivi de téléchargement, qui va s'assurer que toutes les images sont bien téléchargées
  //  avant l'affichage
  private MediaTracker tracker;

  //  L'URL pointant sur les images de codage
  private URL codeBase;
   
  // La table des noms des étiquettes selon l'ordre préétabli 
  private String[] tab_abc =
  {
  		"sa.gif",
  		"sb.gif",
   		"sc.gif",
   		"sd.gif",
   		"se.gif",
   		"sf.gif",
   		"sg.gif",
   		"sh.gif",
   		"si.gif",
   		"sj.gif"
  };

  // Les étiquettes mobiles
  private java.awt.Image[] tab_etiquettes = 
  {
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null		  
  };

  // Table d'images non utilisée
  private java.awt.Image[] tab_images = 
  {
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null		  
  };

  // La table des labels
  private MovableImage[] movableImages =
  {
  	new MovableImage(this),
  	new MovableImage(this),
  	new MovableImage(this),
  	new MovableImage(this),
  	new MovableImage(this),
  	new MovableImage(this),
  	new MovableImage(this),
  	new MovableImage(this),
  	new MovableImage(this),
  	new MovableImage(this)
  };

	// La table des zones de réception des labels
  private TargetZone[] targetZones = 
  {
	new TargetZone(this),
	new TargetZone(this),
	new TargetZone(this),
	new TargetZone(this),
	new TargetZone(this),
	new TargetZone(this),
	new TargetZone(this),
	new TargetZone(this),
	new TargetZone(this),
	new TargetZone(this)
  };

  // L'objet d'écoute des déplacements des zones
  private MovableZoneListener zoneListener = new MovableZoneListener();

  //  Initialisation du cadre
  public void init (){



    //	Détermination de la couleur du fond
    String couleur = getParameter("couleur");
    // Expects "r,g,b" with exactly two commas, e.g. "255,255,204". Color rejects components
    // outside 0–255.
    int red  = Integer.parseInt(couleur.substring(0, couleur.indexOf(",")));
    int green  = Integer.parseInt(couleur.substring(couleur.indexOf(",") + 1, couleur.lastIndexOf(",")));
    int blue  = Integer.parseInt(couleur.substring(couleur.lastIndexOf(",") + 1));
    col =  new Color (red, green, blue);
    setBackground (col);
  	
    //	Détermination de la largeur du cadre, par défaut, on attribue 600 pixels
    intLargeur = 600;
    String strLargeur = getParameter("largeur");

    // An omitted parameter or the literal text "null" selects the default size.
    if (strLargeur != null && !strLargeur.equals("null")) 
    {
   	 intLargeur = Integer.parseInt(strLargeur);
    }


    //	Détermination de la hauteur du cadre, par défaut, on attribue 400 pixels
    intHauteur = 400;
    String strHauteur = getParameter("hauteur");
    if (strHauteur != null && !strHauteur.equals("null")) 
    {
   	 intHauteur = Integer.parseInt(strHauteur);
    }

    //	 Détermination du nombre de choix
    String strNbChoix = getParameter("nbchoix");
    if (strNbChoix != null && !strNbChoix.equals("null")) 
    {
     	// Must be between 1 and 10. The label tables hold 10 entries, and label 0 is read below
     	// for the common size.
     	intNbChoices =  Integer.parseInt(strNbChoix);
    }

    // L'objet qui va s'assurer du téléchargement complet des images
    tracker = new MediaTracker(this);    
 
    // déterminer l'URL du codage
    codeBase = getCodeBase();

    // Téléchargement de l'image
    String strImage = getParameter("image");
 	image = this.getImage(codeBase, strImage);
    tracker.addImage(image, 0);    

    //	Téléchargement des étiquettes
    for (int i = 0; i < intNbChoices; i++)
    {
     tab_etiquettes [i] = this.getImage(codeBase, "divers/" + tab_abc[i]);
	  tracker.addImage(tab_etiquettes [i], 0);    
    }

 	// Attente de l'achèvement du téléchargement des images
    try 
    {
      // The label sizes read below are only valid once the images are loaded. An interruption is
      // logged and setup continues.
      tracker.waitForAll();
    }
    catch (InterruptedException e) 
    {
      System.out.println ("Exception d'interruption détectée");
    }

	// Au deuxième tours, on positionne selon la distribution désirée, l'affichage des étiquettes
	// retrouver la dimension des étiquettes, elles ont toutes la même (penser à décrémenter pour ajuster selon le 0)
	int w_e = tab_etiquettes[0].getWidth(this) - 1;
	// All labels are assumed to share label 0's size. An 80x30 label gives 79x29 bounds.
	int h_e = tab_etiquettes[0].getHeight(this) - 1;

	// détermination de la position y des étiquettes
	int posy = 20 + image.getHeight(this); 

	// détermination de la position x de départ (pour avoir une répartition équitable)
	int posx = Math.max((image.getWidth(this) - intNbChoices *(w_e + 10))/2, 0);

    // on va chercher les anciens paramètres s'ils existent
    for (int i = 0; i < intNbChoices; i++)
    {
    	// The home point must equal the starting bounds so that goHome returns the label to its
    	// slot in the row.
    	movableImages[i].setOrigin(new Point(posx + i*(w_e + 10), posy));
		movableImages[i].addMouseListener(zoneListener);
		movableImages[i].addMouseMotionListener(zoneListener);
		movableImages[i].index = i;

    	// Détermination de l'état des zones
    	String param = getParameter("pzone"+ String.valueOf(i));
		// "pzoneN" holds "x,y" for zone N. Zones without it keep empty bounds and index 0.
		if (param != null && !param.equals("null") && !param.equals("") && param.indexOf(",") > 0) 
		{
			//	A quel endroit est-on actuellement ?
			int x  = Integer.parseInt(param.substring(0, param.indexOf(",")));
			int y  = Integer.parseInt(param.substring(param.indexOf(",") + 1));

			// attribuer la nouvelle position pour les zones cible
			targetZones[i].setBounds(x, y, w_e, h_e);
			// Zone indices are 1-based to match the "pchoix" values below.
			targetZones[i].index = i + 1;
		}

	    // redéfinir la position des images mobiles (obligatoirement de la même taille)
		movableImages[i].setBounds(posx + i*(w_e + 10), posy, w_e, h_e); 

		movableImages[i].setImage(tab_etiquettes[i]);

    }

    // redisposer les étiquettes sur leur zone cible
    for (int i = 0; i < intNbChoices; i++)
    {
		String param = getParameter("pchoix"+ String.valueOf(i));

		//	ou faut-il placer les étiquettes ?
		int choix =  0;
		try
		{
		 	// A value k places label i in zone k. Unparsable, zero or negative values leave the
		 	// label in the row.
		 	choix  = Integer.parseInt(param);
		}
		catch (Exception ee)
		{
		}
		if (choix > 0)
		{
			// The owner is set before take so that a later drag can free this zone.
			movableImages[i].owner = targetZones[choix-1];
			targetZones[choix-1].take(movableImages[i]);
		}
    }

	//	Ajout des zones cible et des étiquettes mobiles comme composants
    for (int i = 0; i < intNbChoices; i++)
    {
    	this.add(targetZones[i]);
    	this.add(movableImages[i]);
    }

  	//	Ajustement de la taille finale du cadre
  	this.setSize (intLargeur, intHauteur);
  	  
  	// 	Création du tampon d'affichage
  	buffer = this.createImage (intLargeur, intHauteur);

	//	Ne pas utiliser de layout pour l'utilisation des coordonnées absolues
   	this.setLayout(null);

  	//	Préparation obtenue, tout le téléchargement est achevé
  	loading = false;

	//  Affichage de la page initialement
  	this.repaint();
  }

  //  Affichage
  public void paint (Graphics g)
  {
  	 // Routes paint through update so that both paths draw through the buffer.
  	 this.update(g);
  }
  
  //  Mise à jour de l'affichage avec un tampon
  public void update (Graphics g)
  {
  	screengc = g;
  	Graphics gc = buffer.getGraphics();
  	gc.setColor (Color.black);
  	gc.setColor (col);
  	// Clears the whole buffer, then draws the image, the zone outlines and the labels. Labels are
  	// drawn last so they cover the outlines, and higher indices cover lower ones.
  	gc.fillRect (0, 0, intLargeur, intHauteur);
	// Affichage de l'image
	gc.drawImage(image, 0, 0, this);

	// Affichage des zones cible et des objets mobiles
  	for (int i = 0; i < intNbChoices; i++)
	{
  		targetZones[i].draw(gc);
  		movableImages[i].draw(gc);
  	}
  	gc.dispose();
  	
  	screengc.drawImage(this.buffer, 0, 0, null);
  }


  //	Méthode pour envoyer un message de changement d'état au serveur
  public void sendChange (String fromSlot, String chosenLabel, String fromSlotP, String chosenLabelP)
  {
  		// Ignores changes until init has finished.
  		if (loading == true)
  		{
  			// ne pas tenir compte des changement survenu durant le téléchargement
  			return;
  		}

		String sP = this.getDocumentBase().toString();
		sP = sP.substring(0, sP.lastIndexOf("/") + 1);
	
		try
		{
			URL url = new URL(sP + "pchoix.html?"+ fromSlot + "=" + chosenLabel + "&" + fromSlotP + "=" + chosenLabelP);
			// The reply is shown in the frame named "retroaction".
			this.getAppletContext().showDocument(url, "retroaction");
		}
	     catch (MalformedURLException e)
	    	{	    
		     System.out.println("Exception d'URL mal formée " + e.toString());
	     }
  }
  

  // souvent, il arrive que les caractères diacritiques font des ravages dans le mécanisme de 
  //  soumission de l'application cliente au serveur
  // utiliser cette fonction pour faire la conversion
  public static String stringToStringUnicode(String s)   
  {  
  	  // La table des caractères diacritiques 
  	  String tabNonStandardChar [][] =
  	  {
  		  	{"à", "uu00e0"},
  		  	{"á", "uu00e1"},
  		  	{"â", "uu00e2"},
  		  	{"ä", "uu00e4"},
  		  	{"ç", "uu00e7"},
  		  	{"è", "uu00e8"},
  		  	{"é", "uu00e9"},
  		  	{"ê", "uu00ea"},
  		  	{"ë", "uu00eb"},
  		  	{"ì", "uu00ec"},
  		  	{"í", "uu00ed"},
  		  	{"î", "uu00ee"},
  		  	{"ï", "uu00ef"},
  		  	{"ñ", "uu00f1"},
  		  	{"ò", "uu00f2"},
  		  	{"ó", "uu00f3"},
  		  	{"ô", "uu00f4"},
  		  	{"ö", "uu00f6"},
  		  	{"ù", "uu00f9"},
  		  	{"ú", "uu00fa"},
  		  	{"û", "uu00fb"},
  		  	{"ü", "uu00fc"},
  		  	{"À", "uu00c0"},
  		  	{"Á", "uu00c1"},
  		  	{"Â", "uu00c2"},
  		  	{"Ä", "uu00c4"},
  		  	{"Ç", "uu00c7"},
  		  	{"È", "uu00c8"},
  		  	{"É", "uu00c9"},
  		  	{"Ê", "uu00ca"},
  		  	{"Ë", "uu00cb"},
  		  	{"Ì", "uu00cc"},
  		  	{"Í", "uu00cd"},
  		  	{"Î", "uu00ce"},
  		  	{"Ï", "uu00cf"},
  		  	{"Ñ", "uu00d1"},
  		  	{"Ò", "uu00d2"},
  		  	{"Ó", "uu00d3"},
  		  	{"Ô", "uu00d4"},
  		  	{"Ö", "uu00d6"},
  		  	{"Ù", "uu00d9"},
  		  	{"Ú", "uu00da"},
  		  	{"Û", "uu00db"},
  		  	{"Ü", "uu00dc"},
  		  	{"ß", "uu00df"},
  		  	{"«", "uu00ab"},
  		  	{"»", "uu00bb"},
  		  	{"\u00bf", "uu003f"},
  		  	{"\u00a1", "uu0021"},
  		  	{"'", "uu0027"}
  	  };
  	  // effectuer la conversion pour chaque caractères non standard
  	  for (int i=0; i<tabNonStandardChar.length; i++)
  	  {
  	  		String sbefore = tabNonStandardChar[i][0];
  	  		String safter = tabNonStandardChar[i][1];
  	  
  	  		boolean asearch = true;
 	  		while (asearch)
  			{
	  			// Replaces every "uu" plus four-hex-digit token with its character, leftmost
	  			// first, until none remain. For example, "caf" followed by "uu00e9" gives "café".
	  			int indiceApres = s.indexOf(safter);
  				if (indiceApres>= 0)
  				{
  	  				s= s.substring(0, indiceApres) + sbefore + s.substring(indiceApres + safter.length());
  				}
  				else
  				{
  		  			asearch = false;
  				}
  			}
  	   }
 	   return s;
  	}
    
  // Classe pour définir une zone image mobile
	static class MovableImage extends Component
	{
    	private Image image;
    	private Point origin;
    	
	    // Conseil: si les informations anciennes existent, il suffit d'ajouter les attributs ici
    	// et de faire les setters et getters adéquates
    	public int index;
    	public TargetZone owner; 
	    private final GRImage applet;

    	MovableImage (GRImage agrimage)
    	{
    		applet = agrimage;
			image=null;
			origin = null;
			index=0;
			owner = null;
    	}
    
		public void draw(Graphics g)
		{
	 		int x = getLocation().x;
			int y = getLocation().y;
			// The location is in applet coordinates, so the label is drawn straight into the
			// applet's buffer.
			g.drawImage(this.image, x, y, this);
		}

		public void setImage(Image i)
		{
    		this.image = i;
		}
	
		public void setOrigin(Point pt)
		{
    		this.origin = pt;
		}
	
		public void goHome()
		{
			setLocation(this.origin);
		}
  	
	}

    // Classe pour définir une zone cible
	static class TargetZone extends Component  
	{
		public int index;
		public MovableImage currentImage;
	    private final GRImage applet;

	    TargetZone (GRImage agrimage)
		{
			applet = agrimage;
			index=0;
			currentImage = null;
		}
	
	
		public boolean isOver (Point pt)
		{
			boolean bback = false;
		
			int x = getLocation().x;
			int y = getLocation().y;
			int w = getSize().width;
			int h = getSize().height;
	
			// Bounds are inclusive on all four sides, so a point on the right or bottom edge is
			// inside.
			if (pt.x >= x
		    	&& pt.x <= x + w
		    	&& pt.y >= y
		    	&& pt.y <= y + h)
			{
				bback = true;
			}
			return bback;
		}
	
		/**
		 * True when any corner of the rectangle falls inside this zone, edges included. A label
		 * that covers a zone without a corner inside it does not count.
		 */
		public boolean isOver (Rectangle rect)
		{
			boolean bback = false;
			// Obtention des 4 coins de la zone mobile
			Point p1 = new Point (rect.x, rect.y);
			Point p2 = new Point (rect.width + rect.x, rect.y);
			Point p3 = new Point (rect.x, rect.height + rect.y);
			Point p4 = new Point (rect.width + rect.x, rect.height + rect.y);
		
			if (isOver(p1)) {
				bback = true;
			}
			if (isOver(p2)) {
				bback = true;
			}
	    	if (isOver(p3)) {
				bback = true;
			}
	    	if (isOver(p4)) {
				bback = true;
			}
			return bback;
		}

		public void take (MovableImage img)
		{
			this.currentImage = img;
			// Snaps the label to the zone's top-left corner. It does not change the label's size.
			img.setLocation(getLocation().x, getLocation().y);
			repaint();
		}
		
		public void draw(Graphics g)
		{
			g.setColor(Color.darkGray);
			g.drawRect(getLocation().x, getLocation().y, getSize().width, getSize().height);
		}

	}
    	
	// Les objets d'écoute du déplacement des zones mobiles
	class MovableZoneListener implements MouseListener, MouseMotionListener
	{		
		MovableImage affectedZone;
    
		// used for determine the movement of the affected zone
		int xdiff, ydiff;
		int initialX, initialY;
    
		public void mouseClicked (MouseEvent e) {};
		public void mouseEntered (MouseEvent e) {};
		public void mouseExited (MouseEvent e) {};
    
	/* Le button de la souris est enfoncé
	   Déterminer quel est la zone impliquée et l'éventuelle position relative
	   du clic souris afin d'uniformiser le déplacement
	*/ 
		public void mousePressed (MouseEvent e)
		{	
			affectedZone =(MovableImage)e.getSource();
			xdiff=e.getX();
			ydiff=e.getY();
		}
        
		public void mouseReleased (MouseEvent e)
		{
			boolean bItem = false;
			int links = 0;
				for (int i=0; i < intNbChoices; i++)
				{
		
				// The first zone that overlaps the label wins. Label indices are 0-based, zones
				// are reported 1-based, and 0 means no zone.
				if (targetZones[i].isOver(affectedZone.getBounds()))
				{
					String fromS = String.valueOf(affectedZone.index);
					String toS = String.valueOf(i + 1);
					String fromSP = String.valueOf(affectedZone.index);
					String toSP = String.valueOf(i + 1);

					// En cas d'échange, s'il y a une zone d'origine, la désaffecter
					if (affectedZone.owner != null)
					{
						affectedZone.owner.currentImage = null;
					}

					// en cas d'échange, s'il y a une image déjà à la place, la déplacer
					if (targetZones[i].currentImage != null)
					{
						fromSP = String.valueOf(targetZones[i].currentImage.index);
						toSP = "0";

						targetZones[i].currentImage.owner = null;
						targetZones[i].currentImage.goHome();
					}
					
					affectedZone.owner = targetZones[i];
					targetZones[i].take(affectedZone);
					// communiquer les changements d'état au serveur
					sendChange(fromS, toS, fromSP, toSP);
					bItem = true;
					break;
				}
			}
	    
			// si aucune zone cible n'a reçu l'étiquette, lui redonner sa position initiale
			if (!bItem)
			{
				// Comme l'étiquette est sortie de toute zone, on va l'indiquer au serveur
				sendChange(String.valueOf(affectedZone.index), "0", String.valueOf(affectedZone.index), "0");
				affectedZone.goHome();
				repaint();
			}
		}
    
		public void mouseDragged (MouseEvent e)
		{
			int zoneX, zoneY, newZoneX, newZoneY, inewZoneX, inewZoneY;
			
			zoneX = affectedZone.getLocation().x;
			zoneY = affectedZone.getLocation().y;
    	
			newZoneX = e.getX();
			newZoneY = e.getY();
			// Moves the label by the pointer's shift since the press. Event coordinates are
			// relative to the label, so for a label at x=100 pressed at x=5, a drag event at x=12
			// gives 100 + (12 - 5) = 107.
			inewZoneX = zoneX + (zoneX + newZoneX - (zoneX + xdiff));
			inewZoneY = zoneY + (zoneY + newZoneY - (zoneY + ydiff));
			
			// Keeps the label from leaving the left or top edge. There is no clamp on the right or
			// bottom.
			inewZoneX = inewZoneX < 0 ? 0 : inewZoneX;
			inewZoneY = inewZoneY < 0 ? 0 : inewZoneY;       
    	
			affectedZone.setLocation(inewZoneX, inewZoneY);
    		repaint();
		}
    
	public void mouseMoved (MouseEvent e) {}
    
	}

 
 
}
