/*
 * A three-field numeric editor drawn as two-digit fields joined by dots in a box, each field
 * zero-padded. activate puts the item in focus. While focused, update reads and clears the owner's
 * scroll and arrow key flags to change the field under the cursor or to move the cursor, and fire
 * or select leaves focus. paint shows the label, the owner's box, and an arrow over the current
 * field only while focused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DateItem extends FormItem
{
    private byte[] digits;
    /**
     * Upper bound per field, 31, 12 and 99; the lower bound is always 0.
     */
    private final byte[] maxDigits;
    /**
     * Index of the field being edited, kept in 0 to 2 by wrapping.
     */
    private byte cursor;
    private final FormScreen owner;

    private void init()
    {
	if (width < 0)
	    width = TextDraw.stringWidth("__.__.__") + 12;
	// Height always comes from image 35, even when a size was set earlier.
	height = owner.images[35].getHeight();
	layoutText();
	type = 4;
	selectable = true;
    }
    /**
       Constructeur
       @param title le titre
    */
    public DateItem(final FormScreen owner,final String title)
    {
	super(owner);
	this.owner = owner;
	digits = new byte[3];
	maxDigits = new byte[]{ 31, 12, 99 };
	cursor = 0;
	text= title;
	init();
    }
    /**
       Constructeur
    */
    public DateItem(final FormScreen owner)
    {
	super(owner);
	this.owner = owner;
	digits = new byte[3];
	maxDigits = new byte[]{ 31, 12, 99 };
	cursor = 0;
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
	// No bytes are consumed; the item is only re-initialised, so the returned count is 0.
	final int begin = offset;
	init();
	return offset - begin;
    }
    /**
    Change la date
    */
    public final void setDigits(int d1,int d2,int d3)
    {
	digits[0] = (byte)d1;
	digits[1] = (byte)d2;
	digits[2] = (byte)d3;
    }
    /**
    Retourne la valeur d'un digit
    */
    public final byte getDigit(byte index)
    {
	// An index outside 0 to 2 makes the array access throw, and 0 is returned instead.
	try
	{
	    return digits[index];
	}
	catch(Exception e)
	{
	}
	return 0;
    }
    /**
       Converti l'objet en mémoire dans un tableau d'octets
    */
    public final int writeTo(byte[] data,int offset)
    {
	// Writes four bytes: the type's low bits, then the three fields in order.
	final int begin = offset;
	data[offset] = (byte)(type & 0xF);
	offset++;
	data[offset] = digits[0];
	offset++;
	data[offset] = digits[1];
	offset++;
	data[offset] = digits[2];
	offset++;
	return offset - begin;
    }

    /**
    Réagit aux input utilisateur
    */
    public final void update() {
	try {
	    if (focused) {
		if (owner.scrollUp) {
		    owner.scrollUp = false;
		    // Values wrap: raising 31 in the first field gives 0, and lowering 0 gives 31.
		    digits[cursor]++;
		    if (digits[cursor] > maxDigits[cursor])
			digits[cursor] = 0;
		}
		if (owner.scrollDown) {
		    owner.scrollDown = false;
		    digits[cursor]--;
		    if (digits[cursor] < 0)
			digits[cursor] = maxDigits[cursor];
		}
		if (owner.leftKey) {
		    owner.leftKey = false;
		    // Left from the first field goes to the third, and right from the third goes back to
		    // the first.
		    cursor--;
		    if (cursor < 0)
			cursor = 2;
		}
		if (owner.rightKey) {
		    owner.rightKey = false;
		    cursor++;
		    if (cursor >= 3)
			cursor = 0;
		}
		if (owner.fire || owner.select) {
		    owner.fire = owner.select = false;
		    focused = false;
		}
	    }
	} catch (Exception e) {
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
    public final void paint(final Graphics g,final int x,final int y,final int flags) {
	// beginPaint and endPaint bracket all drawing; exceptions are swallowed in between, so
	// endPaint still runs.
	FormScreen.beginPaint(g);
	try {
	    int y_adj = y;
	    final int boxHeight = owner.images[34].getHeight();
	    if (text != null) {
		TextDraw.drawString(text,x,y_adj, 0);
		y_adj += TextDraw.lineHeight();
	    }
	    owner.paintBox(g,selected,kind,x,y_adj,width,height,flags);
	    if (focused) {
		int w = 0;
		int x_pos = 0;
		// x_pos accumulates the widths of the fields and dots before the cursor's field, and w
		// ends as that field's width, so the arrow sits over its center; for cursor 1 with digits
		// 5 and 7 it is at x + 6 + width("05") + width(".") + width("07")/2.
		if (cursor == 0 || cursor == 1 || cursor == 2) {
		    x_pos += w + (x + 6);
		    w = TextDraw.stringWidth(new StringBuffer().append(digits[0] < 10 ? "0" : "").append(digits[0]).toString());
		}
		if (cursor == 1 || cursor == 2) {
		    x_pos += w + TextDraw.stringWidth(".");
		    w = TextDraw.stringWidth(new StringBuffer().append(digits[1] < 10 ? "0" : "").append(digits[1]).toString());
		}
		if (cursor == 2) {
		    x_pos += w + TextDraw.stringWidth(".");
		    w = TextDraw.stringWidth(new StringBuffer().append(digits[2] < 10 ? "0" : "").append(digits[2]).toString());
		}
		owner.paintArrow(g,x_pos + w/2,y_adj + 1,boxHeight,1);
	    }
	    TextDraw.drawString(new StringBuffer().append(digits[0] < 10 ? "0" : "").append(digits[0]).append('.').append(digits[1] < 10 ? "0" : "").append(digits[1]).append('.').append(digits[2] < 10 ? "0" : "").append(digits[2]).toString(),x + 6,y_adj + boxHeight/2,Graphics.VCENTER);
	} catch(Exception e) {
	}
	FormScreen.endPaint(g);
    }
}
