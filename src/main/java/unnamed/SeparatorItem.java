package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Horizontal divider with optional text centered vertically on it.
 */
public final class SeparatorItem extends FormItem
{
    private final FormScreen owner;
    private void init()
    {
	if (width < 0)
	    width = 110;
	if (height < 0)
	    height = 6;
	type = 8;
    }
    /**
       Constructeur
    */
    public SeparatorItem(final FormScreen owner)
    {
	super(owner);
	this.owner = owner;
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
	// Consumes no bytes; it only widens the item to 230.
	width = 230;
	return 0;
    }
    /**
       Converti l'objet en mémoire dans un tableau d'octets
    */
    public final int writeTo(byte[] data, int offset)
    {
	data[offset] = (byte)(type & 0xF);
	return 1;
    }
    /**
        Réagit aux input utilisateur
     */
    public final void update() {}

    /**
    Réagit à l'action de l'utilisateur
    */
    public final void activate() {}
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
	owner.drawSeparator(g,x,y,width,flags);
	// VCENTER centers the text vertically on the line.
	TextDraw.drawString(text,x,y + height/2,flags | Graphics.VCENTER);
	}
	catch(Exception e)
	    {
	    }
    }

}
