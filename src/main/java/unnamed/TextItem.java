package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plain text label. When there is no text, it still reserves one line of height.
 */
public final class TextItem extends FormItem
{
    private final FormScreen owner;
    private void init()
    {
	// The height is 0 so the item's size comes only from textHeight.
	height = 0;
	if (!layoutText())
	{
	    textHeight = TextDraw.lineHeight();
	}
	if (width < 0)
	    width = 110;
	type = 0;
    }

    /**
    Constructeur
    */
    public TextItem(final FormScreen owner)
    {
	super(owner);
	this.owner = owner;
	init();
    }

    /**
    Constructeur
    @param text le texte
    */
    public TextItem(final FormScreen owner,final String text)
    {
	super(owner);
	this.owner = owner;
	this.text= text;
    init();
    }

    /**
    Constructeur
    @param text le texte
    @param width la largeur du texte
    */
    public TextItem(final FormScreen owner,final String text,int width)
    {
	super(owner);
	this.owner = owner;
	this.text = text;
	this.width = width;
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
	int begin = offset;
	final short length = FormScreen.readShort(data,offset);
	offset += 2;
	text = FormScreen.readString(owner,data,offset,length);
	offset += length;
	width = 230;
	init();
	// Text read from data is made selectable, unlike text built in code.
	enableSelect();
	return offset - begin;
    }

    /**
       Converti l'objet en mémoire dans un tableau d'octets
    */
    public final int writeTo(byte[] data,int offset)
    {
	int begin = offset;
	data[offset] = (byte)(type & 0xF);
	offset++;
	return offset - begin;
    }

    /**
    Réagit aux input utilisateur
    */
    public final void update()
    {
    }

    /**
       Rendu graphique
       @param g le Graphics
       @param x la position en X
       @param y la position en Y
       @param flags alignement du texte
    */
    public final void paint(final Graphics g,final int x,final int y,final int flags) {
	if (text == null)
	    return;
	int x1 = x;
	int y1 = y;
	if ((flags & Graphics.HCENTER) != 0)
	    x1 = x - width / 2;
	else if ((flags & Graphics.RIGHT) != 0)
	    x1 = x - width;
	if ((flags & Graphics.VCENTER) != 0)
	    y1 = y - textHeight / 2;
	else if ((flags & Graphics.BOTTOM) != 0)
	    y1 = y - textHeight;
	TextDraw.drawText(text, x1, y1, width, textHeight, 0, flags);
    }

    /**
       Réagit à l'action de l'utilisateur
    */
    public final void activate()
    {
    }

    /**
       Change le texte; l'objet n'est sélectionnable que si le texte n'est pas vide
       @param s le texte
    */
    public final void setSelectableText(final String s)
    {
	setText(s);
	// A text made only of spaces counts as empty.
	if (s != null && s.trim().compareTo("") != 0)
	{
	    selectable = true;
	    return;
	}
	selectable = false;
    }
}
