package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drop-down list; while focused, every entry is drawn as a row below the box.
 */
public final class ListItem extends FormItem
{
    private String items[];
    private int selectedIndex;
    private final FormScreen owner;

    private void init() {
	if (width < 0)
	    width = 110;
	if (height < 0)
	    height = 20;
	type = 6;
	selectable = true;
    }

    /**
    Constructeur
    */
    public ListItem(final FormScreen owner) {
	super(owner);
	this.owner = owner;
	items = null;
	selectedIndex = -1;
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
	// Layout: 2-byte entry count, then each entry as a 2-byte length followed by the text.
	int length = FormScreen.readShort(data,offset);
	offset += 2;
	items = new String[length];
	for(int i = 0; i < items.length; i++)
	{
	    length = FormScreen.readShort(data,offset);
	    offset += 2;
	    items[i] = FormScreen.readString(owner,data,offset,length);
	    offset += length;
	}
	if (width < 0)
	    width = 230;
	if (height < 0)
	    height = 20;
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
	// The selection is stored in one byte, so -1 (no selection) is written as 0xFF.
	data[offset] = (byte)selectedIndex;
	offset ++;
	return offset - begin;
    }


    /**
    Réagit aux input
    */
    public final void update() {
	try
	    {
		if (focused) {
		    if (owner.scrollDown) {
			owner.scrollDown = false;
			// Moving past either end wraps around, unlike the radio item.
			selectedIndex++;
			if (selectedIndex >= items.length)
			selectedIndex = 0;
		    }
		    if (owner.scrollUp)
		    {
			owner.scrollUp = false;
			selectedIndex--;
			if (selectedIndex < 0)
			    selectedIndex = items.length - 1;
		    }
		    if (owner.fire || owner.select)
		    {
			owner.fire = owner.select = false;
			focused = false;
		    }
		}
	    }
	catch(Exception e)
	    {
	    }
    }

    /**
    Réagit à l'action de l'utilisateur
    */
    public final void activate() {
	if (selectable)
	    focused = true;
    }

    /**
       Rendu graphique
       @param g le Graphics
       @param x la position en X
       @param y la position en Y
       @param flags alignement du texte
    */
    public final void paint(final Graphics g,final int x,final int y,final int flags)
    {
	try {
	    int y_adj = y;
	    g.setColor(0xFFFFFF);
	    if (text != null)
	    {
		TextDraw.drawString(text,x,y, 0);
		y_adj += TextDraw.lineHeight();
	    }
	    owner.paintBox(g,selected,0,x,y_adj,width,height,0);
	    if (selected)
	    {
		g.setColor(0xFF8800);
		g.drawRect(x,y_adj,width,height);
	    }
	    if (selectedIndex >= 0)
	    {
		TextDraw.drawString(items[selectedIndex],x + 2,y_adj,0);
	      }
	    if (focused)
	    {
		// Each entry row is as tall as the box itself; the first one is below the box.
		y_adj += height;
		for(int i = 0; i < items.length; i++)
		{
		    g.setColor((i == selectedIndex ? 0xAA8800 : 0x222222));
		    g.fillRect(x,y_adj,width,height - 1);
		    TextDraw.drawString(items[i],x + 2,y_adj + (height - TextDraw.lineHeight())/2,0);
			y_adj += height;
		}
	    }
	}
	catch(Exception e)
	{
	}
    }

}
