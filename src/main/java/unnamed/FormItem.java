package unnamed;

import javax.microedition.lcdui.Graphics;

/**
    FormItem est la classe de base des éléments des formulaires
*/
public abstract class FormItem
{
    /**
     * type is the tag written by writeTo and used for layout and hints, for example 0 text, 2
     * button, 3 check.
     */
    public int type;
    public String text;
    public int kind;
    public int width, height;
    public int totalSize, textHeight;
    public int scrollOffset, scrollStep;
    public boolean selectable, focused, selected;
    private final FormScreen owner;

    public FormItem (final FormScreen owner)
    {
	this.owner = owner;
	type = -1;
	kind = 0;
	width = -1;
	height = -1;
	totalSize = 0;
	textHeight = 0;
	scrollOffset = 0;
	scrollStep = 5;
	selectable = false;
	focused = false;
	selected = false;
    }

    /**
       Charge l'objet à partir des données
       @param data tableau de données
       @param offset offset dans le tableau
       @return nombre d'octets lus dans data
    */
    public abstract int readFrom(byte[] data,int offset);

    /**
       Converti l'objet en mémoire dans un tableau d'octets
       @param data tableau de données en écriture
       @param offset offset dans le tableau
       @return nombre d'octets écrits dans data
    */
    public abstract int writeTo(byte[] data,int offset);

    /**
     * Row height used for scrolling: the text height plus 15 pixels of padding, depending on the
     * type.
     */
    public final int getRowHeight()
    {
	switch(type)
	{
	case 0:
	case 2:
	case 3:
	case 4:
	case 6:
	case 9:
	    return TextDraw.lineHeight() + 15;
	case 1:
	case 5:
	case 10:
	    return textHeight + 15;
	default:
	    return 15;
	}
    }

    /**
       Change le texte de l'objet
       @param t le texte
    */
    public final void setText(final String t)
    {
	text = t;
	layoutText();
    }

    /**
        Réagit aux input utilisateur
     */
    public abstract void update();

    /**
    Réagit à l'action de l'utilisateur
    */
    public abstract void activate();

    /**
       Rendu graphique
       @param g le Graphics
       @param x la position en X
       @param y la position en Y
       @param flags alignement du texte
    */
    public abstract void paint(Graphics g,int x,int y,int flags);

    /**
     * Total size used for stacking items: the body height plus the height of the wrapped text.
     */
    public final int getTotalHeight()
    {
	return height + textHeight;
    }

    /**
     * Scrolls content taller than the item by scrollStep. Returns true when the key was used here.
     * The flag is cleared only when a limit is reached.
     */
    public boolean advanceScroll() {
	if (owner.scrollDown) {
	    if (totalSize - scrollOffset <= height)
		return false;
	    scrollOffset += scrollStep;
	    if (totalSize - scrollOffset < height) {
		scrollOffset = totalSize - height;
		owner.scrollDown = false;
	    }
	    return true;
	} else if (owner.scrollUp) {
	    if (scrollOffset <= 0)
		return false;
	    scrollOffset -= scrollStep;
	    if (scrollOffset < 0) {
		scrollOffset = 0;
		owner.scrollUp = false;
	    }
	    return true;
	}
	return false;
    }

    public final void enableSelect()
    {
	selectable = true;
    }

    public final void disableSelect()
    {
      selectable = false;
    }

    /**
     * Empty or null text leaves textHeight unchanged and returns false. A width of zero or less is
     * first set to 110.
     */
    public final boolean layoutText()
    {
	if (text == null || text.compareTo("") == 0)
	    return false;
	if (width <= 0)
	    width = 110;
	textHeight = TextDraw.wrappedHeight(text,width,0);
	return true;
    }


}
