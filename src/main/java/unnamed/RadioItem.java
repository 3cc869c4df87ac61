package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Radio group drawn as one row per option; selectedOption is -1 until the user chooses one.
 */
public final class RadioItem extends FormItem
{
    private String[] options;
    public int selectedOption;
    private final FormScreen owner;

    private void init()
    {
	if (width < 0)
	{
	    width = 110;
	}
	type = 5;
	layoutText();
	selectable = true;
    }

    /**
       Constructeur
       @param title le titre
    */
    public RadioItem(final FormScreen owner,final String title)
    {
	super(owner);
	this.owner = owner;
	options = null;
	selectedOption = -1;
	text = title;
	init();
    }
    /**
       Constructeur
    */
    public RadioItem(final FormScreen owner)
    {
	super(owner);
	this.owner = owner;
	options = null;
	selectedOption = -1;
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
	int idx = 0;
	// The option count is a signed byte; a value above 127 is negative and makes the array
	// allocation throw.
	options = new String[data[offset]];
	offset++;
	for(idx = 0; idx < options.length; idx++)
	{
	    final short length = FormScreen.readShort(data,offset);
	    offset += 2;
	    options[idx] = FormScreen.readString(owner,data,offset,length);
	    offset += length;
	    int textWidth;
	    // Width grows to fit the widest option plus the radio image and 6 pixels of padding; it
	    // never shrinks.
	    if ((textWidth = TextDraw.stringWidth(options[idx])) + owner.images[45].getWidth() + 6 > width)
	    {
		width = textWidth + owner.images[45].getWidth() + 6;
	    }
	}
	if (options != null)
	    height = options.length * (FormScreen.max((owner.images[45] != null ? owner.images[45].getHeight() : 0),TextDraw.lineHeight()) + 1);
	init();
	return offset - begin;
    }

    /**
       Converti l'objet en mémoire dans un tableau d'octets
    */
    public final int writeTo(byte[] data,int offset)
    {
	final int begin = offset;
	data[offset] = (byte)(type & 0xF);
	offset++;
	// The choice is stored in one byte, so -1 (no choice) is written as 0xFF.
	data[offset] = (byte)selectedOption;
	offset++;
	return offset - begin;
    }

    /**
       Change la liste des bouttons à cocher, et calcul les données layout
    */
    public final void setOptions(final String[] options)
    {
	if (options == null)
	    return;
	int idx = 0;
	this.options = options;
	for(idx = 0; idx < options.length; idx++)
	{
	    int textWidth;
	    if ((textWidth = TextDraw.stringWidth(options[idx])) + owner.images[45].getWidth() + 6 > width)
	    {
		width = textWidth + owner.images[45].getWidth() + 6;
	    }
	}
	if (options != null)
	    height = options.length * (FormScreen.max((owner.images[45] != null ? owner.images[45].getHeight() : 0),TextDraw.lineHeight()) + 1);
    }

    /**
       Réagit aux input utilisateur
    */
    public final void update()
    {
	try
	{
	    if (focused)
	    {
		if (owner.scrollDown)
		{
		    owner.scrollDown = false;
		    // Clamped at both ends without wrapping; update() throws if options is null, and the
		    // exception is caught.
		    selectedOption++;
		    if (selectedOption >= options.length)
			selectedOption = options.length - 1;
		}
		if (owner.scrollUp)
		{
		    owner.scrollUp = false;
		    selectedOption--;
		    if (selectedOption < 0)
			selectedOption = 0;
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
    public final void activate()
    {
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
	try
	{
	    int y_adj = y;
	    if (text != null)
	    {
		TextDraw.drawText(text,x,y_adj,width,textHeight,0,flags);
		y_adj += textHeight;
	    }
	    int rowHeight = FormScreen.max(owner.images[45].getHeight(),TextDraw.lineHeight()) + 1;
	    int imageColumnWidth = owner.images[45].getWidth() + 4;
	    if (options != null)
	    {
		for(int idx = 0; idx < options.length; idx++)
		{
		    // The radio image is centered in the first column of the row.
		    g.drawImage(owner.images[45],x + imageColumnWidth / 2,y_adj + rowHeight / 2,Graphics.HCENTER | Graphics.VCENTER);
		    if (idx == selectedOption)
		    {
			g.drawImage(owner.images[47],x + imageColumnWidth / 2,y_adj + rowHeight / 2,Graphics.HCENTER | Graphics.VCENTER);
		    }
		    TextDraw.drawString(options[idx],x + imageColumnWidth,y_adj + rowHeight / 2,Graphics.VCENTER);
		    y_adj += rowHeight;
		}
	    }
		  if (selected)
		    {
		      g.setColor(0xFFFFFF);
		      g.drawRect(x,y + textHeight,width + 6,height);
		      if (focused)
			  {
			      g.drawRect(x + 1,y + textHeight,width + 6 - 2,height);
	  		      g.drawRect(x,y + textHeight - 1,width + 6,height + 2);
			}
		    }
	}
	catch(Exception e)
	{
	}
    }
}
