package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Check box with a text label; activation toggles the state.
 */
public final class CheckItem extends FormItem
{
    private boolean checked;
    private final FormScreen owner;

    private void init()
    {
	if (width < 0)
	    width = 230;
	if (height < 0)
	    height = FormScreen.max(owner.images[49].getHeight(),TextDraw.wrappedHeight(text,width - owner.images[49].getWidth() - 6,0));
	type= 3;
	selectable = true;
	}
    
    /**
       Constructeur
    */
    public CheckItem(final FormScreen owner)
    {
	super(owner);
	this.owner = owner;
	checked = false;
	init();
    }
    
    /**
       Constructeur
       @param t le texte
    */
    public CheckItem(final FormScreen owner,final String t)
    {
	super(owner);
	this.owner = owner;
	checked = false;
	text = t;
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
	final int begin = offset;
	int length = FormScreen.readShort(data,offset);
	offset += 2;
	text = FormScreen.readString(owner,data,offset,length);
	offset += length;
	// The height comes from the text wrapped beside the box image, with 6 pixels of padding.
	height = FormScreen.max(owner.images[49].getHeight(),TextDraw.wrappedHeight(text,width - owner.images[49].getWidth() - 6,0));
	init();
	return offset - begin;
    }
    /**
       Converti l'objet en mémoire dans un tableau d'octets
    */
    public final int writeTo(byte[] data,int offset)
    {
	final int begin = offset;
	// Unlike the other items, the type is written without the 0xF mask.
	data[offset] = (byte)type;
	offset++;
	data[offset] = (byte)(checked ? 1 : 0);
	offset++;
	return offset - begin;
    }

    /**
        Réagit aux input utilisateur
     */
    public final void update() {}

    /**
    Réagit à l'action de l'utilisateur
    */
    public final void activate() {
	if (selectable)
	    checked = !checked;
    }

    /**
       Rendu graphique
       @param g le Graphics
       @param x la position en X
       @param y la position en Y
       @param flags alignement du texte
    */
    public final void paint(final Graphics g,final int x,final int y,final int flags) {
	try {
	    g.setColor(0xFFFFFF);
	    // Centered vertically on y plus half its height, the image's top is at y.
	    g.drawImage(owner.images[48],x,y + owner.images[48].getHeight()/2, Graphics.VCENTER | Graphics.LEFT);
	    if (selected)
		g.drawImage(owner.images[49],x - 1,y + owner.images[49].getHeight()/2, Graphics.VCENTER | Graphics.LEFT);
	    if (checked)
		g.drawImage(owner.images[50],x + owner.images[50].getWidth() / 2,
			    y + owner.images[50].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	    final int textX = x + (owner.images[49].getWidth() + 6);
	    if (text != null)
		TextDraw.drawText(text, textX, y, x + width - textX, height, 0, flags);
	} catch(Exception e) {
	}
    }
    /**
       Retourne l'état
    */
    public static boolean isChecked(final CheckItem check)
    {
	return check.checked;
    }
    /**
       Change l'état
    */
    public static boolean setChecked(final CheckItem check,final boolean b)
    {
	return (check.checked = b);
    }
}
