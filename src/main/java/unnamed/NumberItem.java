/*
 * A numeric spinner item whose value moves by a fixed step between a minimum and a maximum.
 * activate focuses it, and while focused, update consumes the owner's up and down flags to call
 * increment or decrement, and fire or select ends editing. paint draws a frame stretched from the
 * owner's image 48, a highlight from image 49 when selected, an arrow while focused, the centered
 * value, and the label to its right.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NumberItem extends FormItem
{
    public int value;
    private int step, minValue, maxValue;
    private final FormScreen owner;

    /**
     * Only negative sizes get defaults, but step, range and value are always reset to 1, 0 to 100
     * and 20.
     */
    private void init() {
	if (width < 0)
	    width = 110;
	if (height < 0)
	    height = FormScreen.max(owner.images[49].getHeight(),TextDraw.wrappedHeight(text, width - owner.images[49].getWidth() * 3 / 2 - 6,0));
	step = 1;
	minValue = 0;
	maxValue = 100;
	value = 20;
	type = 9;
	selectable = true;
    }

    /**
    Constructeur
    */
    public NumberItem(final FormScreen owner)
    {
	super(owner);
	this.owner = owner;
	init();
    }

    public NumberItem(final FormScreen owner,final String title,int w,final int minValue,final int maxValue,final int step,final int currentValue)
    {
	super(owner);
	this.owner = owner;
	// init runs first so that the arguments overwrite its defaults; the height is then recomputed
	// with the final text and width.
	init();
	text = title;
	this.minValue = minValue;
	this.maxValue = maxValue;
	this.step= step;
	value= currentValue;
	if (w > 0)
	    width = w;
	else
	    width= 230 - owner.images[48].getWidth() - 10;
	height = FormScreen.max(owner.images[49].getHeight(),TextDraw.wrappedHeight(text,width - owner.images[49].getWidth() * 3 / 2 - 6,0));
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
	if (width < 0)
	    width = 230;
	if (height < 0)
	    height = FormScreen.max(owner.images[49].getHeight(),TextDraw.wrappedHeight(text,width,0));
	// After the label come one signed step byte and then shorts for minimum, maximum and value, so
	// a 4-byte label consumes 2 + 4 + 1 + 6 = 13 bytes.
	step = data[offset];
	offset++;
	minValue = FormScreen.readShort(data,offset);
	offset += 2;
	maxValue = FormScreen.readShort(data,offset);
	offset += 2;
	value = FormScreen.readShort(data,offset);
	offset += 2;
	height = FormScreen.max(owner.images[49].getHeight(),TextDraw.wrappedHeight(text,width - owner.images[49].getWidth() * 3 / 2 - 6,0));
	return offset - begin;
    }

    /**
       Converti l'objet en mémoire dans un tableau d'octets
    */
    public final int writeTo(byte[] data,int offset)
    {
	// Only the type byte and the value as a short are saved, 3 bytes in all.
	int begin = offset;
	data[offset] = (byte)(type & 0xF);
	offset++;
	FormScreen.writeShort(data,offset,value);
	offset += 2;
	return offset - begin;
    }

    /**
       Réagit aux input utilisateur
    */
    public final void update() {
	try
	    {
		if (focused) {
		    // Up raises and down lowers the value, and each flag is cleared once used.
		    if (owner.scrollUp) {
			owner.scrollUp = false;
			increment();
		    }
		    if (owner.scrollDown) {
			owner.scrollDown = false;
			decrement();
		    }
		    if (owner.fire || owner.select) {
			owner.fire = owner.select = false;
			focused = false;
		    }
		}
	    }
	catch (Exception e)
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
    public final void paint(final Graphics g,final int x,final int y,final int flags) {
	try {
	    final int imageWidth = owner.images[48].getWidth();
	    final int valueWidth = TextDraw.stringWidth(String.valueOf(value));
	    // si la valeur déborde, la largeur se base sur celle de la valeur maximale
	    final int boxWidth = valueWidth > imageWidth - 4 ? TextDraw.stringWidth(String.valueOf(maxValue)) - imageWidth + 4 + imageWidth  / 3 : imageWidth / 3;
	    final int frameWidth = 2 * imageWidth / 3 + boxWidth;
	    final int imageHeight = owner.images[48].getHeight();
	    FormScreen.drawImagePart(g,owner.images[48],x,y,frameWidth,imageHeight, imageWidth/3,imageWidth/3,imageWidth/3,0);
	    if (selected) {
		FormScreen.drawImagePart(g,owner.images[49],x - 1,y,frameWidth + 2, imageHeight + 2, imageWidth / 3,imageWidth / 3 + 2,imageWidth / 3,0);
	    }
	    if (focused)
	    {
		owner.paintArrow(g,x + imageWidth / 3 + boxWidth / 2,y + 1,imageHeight,1);
	    }
	    TextDraw.drawString(String.valueOf(value),x + imageWidth / 3 + boxWidth / 2,y + imageHeight/2, Graphics.HCENTER | Graphics.VCENTER);
	    // The label starts 8 pixels past the frame and gets the remaining width, x + width -
	    // textX.
	    final int textX = x + frameWidth + 2 + 6;
	    if (text != null)
		TextDraw.drawText(text, textX, y, x + width - textX, height, 0, 0);
	}
	catch(Exception e)
	    {
	    }
    }
    
    private void increment()
    {
      value += step;
      // Clamps instead of wrapping: 95 plus step 10 with maximum 100 gives 100.
      if (value > maxValue)
        value = maxValue;
    }
    
    private void decrement()
    {
      value -= step;
      // Clamps on the low side the same way: 3 minus 5 with minimum 0 gives 0.
      if (value < minValue)
        value = minValue;
    }

}
