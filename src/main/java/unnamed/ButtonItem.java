/*
 * A selectable form button that shows either a centered, underlined text label or, when selected,
 * an icon with a pointer image beside it. The owning FormScreen supplies the images and receives
 * the button's action code through fireCommand when activate runs. A loaded button can also carry
 * a command string, which is run first. Layout size comes from the label's text width or from the
 * given dimensions, and init fills in defaults and fixes type 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ButtonItem extends FormItem
{
    /**
     * Command code handed to the owner on activation; readFrom sets 61 when an argument string is
     * present and 60 otherwise.
     */
    public int action;
    public String argument;
    private final FormScreen owner;
    public Image icon;

    private void init()
    {
	// Only negative sizes get defaults, so sizes set by a constructor before init are kept; the
	// image constructor keeps w and h unless they are negative.
	if (width < 0)
	    width = 110;
	if (height < 0)
	    height = 20;
	type = 2;
	selectable = true;
    }
    /**
       Constructeur
    */
    public ButtonItem(final FormScreen owner,final String title,final int actioncommand)
    {
	super(owner);
	this.owner = owner;
	kind = 1;
	icon = null;
	text = title;
	width = TextDraw.stringWidth(title);
	height = TextDraw.lineHeight();
	action = actioncommand;
	init();
    }
    /**
       Constructeur avec image
    */
    public ButtonItem(final FormScreen owner,Image i,Image i2,int actioncommand,int w,int h)
    {
	super(owner);
	this.owner = owner;
	icon = i;
	width = w;
	height = h;
	kind = 2;
	action = actioncommand;
	init();
    }
    /**
       charge l'objet à partir des données
    */
    public final int readFrom(byte[] data,int offset)
    {
	int begin = offset;
	final short length = FormScreen.readShort(data,offset);
	offset += 2;
	text = FormScreen.readString(owner,data,offset,length);
	offset += length;
	// un octet à 1 indique qu'un argument suit
	if (data[offset++] == 1)
	{
	    final short length1 = FormScreen.readShort(data,offset);
	    offset += 2;
	    argument = FormScreen.readString(owner,data,offset,length1);
	    offset += length1;
	    action = 61;
	}
	else
	    action = 60;
	// An empty or null label keeps the previous width instead of shrinking to zero.
	if (text != null && text.compareTo("") != 0)
	    width = TextDraw.stringWidth(text);
	init();
	return offset - begin;
    }

    /**
       Converti l'objet en mémoire dans un tableau d'octets
    */
    public final int writeTo(byte[] data,int offset)
    {
	// Only the type's low four bits are saved, in one byte; the label and action are not written.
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
    public final void activate()
    {
	if (selectable)
	{
	    // The argument command runs before the owner is notified, so fireCommand sees its effects.
	    if (action == 61)
		FormScreen.runCommand(argument);
	    owner.fireCommand(action);
	}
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
	    g.setColor(0xFFFFFF);
	    switch(kind)
	    {
	    case 1:
		if (text != null)
		{
		    final int w =  TextDraw.stringWidth(text);
		    // The label is centered horizontally: with width 110 and text width 50 it starts 30
		    // pixels right of x.
		    TextDraw.drawString(text,x + (width - w)/2,y + (height - TextDraw.lineHeight())/2, 0);
		    g.setColor(0xFFFFFF);
		    g.fillRect(x + (width - w)/2, y + height, w + 1, 1);
		    g.setColor(0);
		    g.fillRect(x + (width - w)/2, y + height + 1, w + 1, 1);
		    // The selected look redraws the label one pixel lower and moves the two-line underline
		    // down one pixel.
		    if (selected)
		    {
			TextDraw.drawString(text,x + (width - w)/2,1 + y + (height - TextDraw.lineHeight())/2, 0);
			g.setColor(0xFFFFFF);
			g.fillRect(x + (width - w)/2, y + height + 1, w + 1, 1);
			g.setColor(0);
			g.fillRect(x + (width - w)/2, y + height + 2, w + 1, 1);
		    }
		}
		break;
	    case 2:
		// An image button draws only while selected and with an icon, adding the owner's image 20
		// right-aligned width pixels to its left and a 2-pixel bar.
		if (selected && icon != null)
		{
		    g.drawImage(icon,x,y, 0);
		    if (owner.images[20] != null)
		    {
			g.drawImage(owner.images[20], x - width, y + icon.getHeight()/2, Graphics.VCENTER | Graphics.RIGHT);
			g.fillRect(x - width - 2, y + icon.getHeight()/2 - 1, width + 3, 2);
		    }
		}
		break;
	    }
	}
	catch(Exception e)
	{
	}
    }
}
