package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Form element that shows a title above an image; without an image, a placeholder rectangle is
 * filled instead.
 */
public final class ImageItem extends FormItem
{
    private Image image;
    private final FormScreen owner;

    /**
       Réagit à l'action de l'utilisateur
    */
    public final void activate() {}

    /**
     * Sizes still negative at this point fall back to a 40x40 box, so an item built without an
     * image still gets a layout size.
     */
    private void init()
    {
	if (width < 0)
	    width = 40;
	if (height < 0)
	    height = 40;
	layoutText();
	type = 7;
	selectable = true;
    }

    /**
       Constructeur
       @param title le titre
    */
    public ImageItem(FormScreen owner,final String title)
    {
	super(owner);
	this.owner = owner;
	image = null;
	text = title;
	init();
    }

    /**
       Constructeur
       @param title le titre
       @param i l'image
    */
    public ImageItem(FormScreen owner,final String title,final Image i)
    {
	super(owner);
	this.owner = owner;
	text = title;
	// The image size becomes the item size before init(), so the 40x40 default applies only when
	// the image is null.
	image = i;
	if (i != null)
	{
	    width = i.getWidth();
	    height = i.getHeight();
	}
	init();
    }

    /**
       Charge l'objet à partir des données
       @param data tableau de données
       @param offset offset dans le tableau
       @return nombre d'octets lus dans data
    */
    public final int readFrom(byte[] data,int offset)
    {
	// Layout: a 2-byte length followed by that many bytes of image data. The offset moves past the
	// data even when decoding fails, so the next item is read from the right place.
	int begin = offset;
	final short length = FormScreen.readShort(data,offset);
	offset += 2;
	try
	{
	    image = Image.createImage(data,offset,length);
	    offset += length;
	    width = image.getWidth();
	    height = image.getHeight();
	}
	catch(Exception e)
	{
	    offset += length;
	}
	init();
	// Returns the bytes consumed, for example 2 + 500 = 502 for a 500-byte image.
	return offset - begin;
    }

    /**
       Converti l'objet en mémoire dans un tableau d'octets
       @param data tableau de données en écriture
       @param offset offset dans le tableau
       @return nombre d'octets écrits dans data
    */
    public final int writeTo(byte[] data,int offset)
    {
	// Only the type is written, in its low 4 bits; image data is never written back.
	data[offset] = (byte)(type & 0xF);
	return 1;
    }

    /**
        Réagit aux input utilisateur
     */
    public final void update() {}

    /**
       Rendu graphique
       @param g le Graphics
       @param x la position en X
       @param y la position en Y
       @param flags alignement du texte
    */
    public final void paint(final Graphics g,final int x,final int y,final int flags)
    {
	try
	{
	    int x_adj = x, y_adj = y;
	    if ((flags & Graphics.RIGHT) != 0)
		x_adj -= width;
	    else if ((flags & Graphics.HCENTER) != 0)
		x_adj -= width/2;
	    if ((flags & Graphics.BOTTOM) != 0)
		y_adj -= height;
	    else if ((flags & Graphics.VCENTER) != 0)
		y_adj -= height/2;

	    // Text is drawn at the adjusted position, and the image is drawn below it, shifted by
	    // textHeight.
	    TextDraw.drawText(text,x_adj,y_adj,width,textHeight,0,flags);
	    y_adj += textHeight;
	    // les rectangles sont placés à la position Y d'origine
	    if (image != null)
		g.drawImage(image,x_adj,y_adj,0);
	    else
		FormScreen.fillRect(g,0xFFDD88,x_adj,y,width - 1,height - 1);
	    if (selected)
		FormScreen.fillRect(g,0xFFFFFF,x_adj,y,width - 1,height - 1);
	}
	catch(Exception e)
	{
	}
    }

    /**
       Change l'image
    */
    public final void setImage(final Image i)
    {
	// A null image keeps the previous width and height.
	image = i;
	if (i != null)
	{
	    width = i.getWidth();
	    height = i.getHeight();
	    layoutText();
	}
    }

}
