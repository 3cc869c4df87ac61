package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in white with the system font on the Graphics handed over by FormScreen.beginPaint.
 * Anchors use the bits of Graphics: 0 top left, HCENTER, VCENTER, RIGHT and BOTTOM. A null string
 * draws nothing and measures 0.
 */
public final class TextDraw
{
    static Graphics graphics;
    private static final Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);

    public static int fontHeight()
    {
	return font.getHeight();
    }

    /**
       Hauteur d'une ligne de texte, interligne compris
    */
    public static int lineHeight()
    {
	// One pixel of spacing. Layout uses lineHeight, anchoring uses fontHeight.
	return font.getHeight() + 1;
    }

    public static int stringWidth(final String s)
    {
	if (s == null)
	    return 0;
	return font.stringWidth(s);
    }

    public static void drawString(final String s,int x,int y,final int anchor)
    {
	if (s == null)
	    return;
	// HCENTER is checked first, so RIGHT is ignored when both bits are set.
	if ((anchor & Graphics.HCENTER) != 0)
	    x -= stringWidth(s) / 2;
	else if ((anchor & Graphics.RIGHT) != 0)
	    x -= stringWidth(s);
	if ((anchor & Graphics.VCENTER) != 0)
	    y -= fontHeight() / 2;
	else if ((anchor & Graphics.BOTTOM) != 0)
	    y -= fontHeight();
	// Color and font are set on every call, overwriting the caller's. FormScreen.endPaint restores
	// the color.
	graphics.setColor(0xFFFFFF);
	graphics.setFont(font);
	graphics.drawString(s,x,y,Graphics.TOP | Graphics.LEFT);
    }

    /**
       Dessine le texte coupé en lignes de largeur w dans la boîte (x, y, w, h)
       @param offset retrait de la première ligne
       @param anchor alignement des lignes dans la boîte
    */
    public static void drawText(final String s,final int x,int y,final int w,final int h,final int offset,final int anchor)
    {
	if (s == null)
	    return;
	final Vector lines = wrap(s,w,offset);
	// Based on the line count only. Text taller than h starts above y when centered.
	final int textHeight = lines.size() * lineHeight();
	if ((anchor & Graphics.VCENTER) != 0)
	    y += (h - textHeight) / 2;
	else if ((anchor & Graphics.BOTTOM) != 0)
	    y += h - textHeight;
	for (int i = 0; i < lines.size(); i++)
	{
	    final String line = (String)lines.elementAt(i);
	    // The first line is indented by offset only when left-aligned. Centered and right-aligned
	    // lines ignore it.
	    int lineX = x + (i == 0 ? offset : 0);
	    if ((anchor & Graphics.HCENTER) != 0)
		lineX = x + (w - stringWidth(line)) / 2;
	    else if ((anchor & Graphics.RIGHT) != 0)
		lineX = x + w - stringWidth(line);
	    drawString(line,lineX,y,0);
	    y += lineHeight();
	}
    }

    /**
       Hauteur du texte coupé en lignes de largeur w
       @param offset retrait de la première ligne
    */
    public static int wrappedHeight(final String s,final int w,final int offset)
    {
	if (s == null)
	    return 0;
	return wrap(s,w,offset).size() * lineHeight();
    }

    /**
     * Cuts at the last space that fits, or inside a word longer than the line; a line break always
     * cuts.
     */
    private static Vector wrap(final String s,final int w,final int offset)
    {
	final Vector lines = new Vector();
	// The first line gets w - offset. Every later line gets the full w.
	int start = 0, width = w - offset;
	while (start < s.length())
	{
	    int end = start, space = -1;
	    // Each character is measured with all those before it, so the loop stops at the first one
	    // that does not fit.
	    while (end < s.length() && s.charAt(end) != '\n' && font.substringWidth(s,start,end - start + 1) <= width)
	    {
		if (s.charAt(end) == ' ')
		    space = end;
		end++;
	    }
	    if (end < s.length() && s.charAt(end) != '\n')
	    {
		// The line is cut at a space after start when there is one. Otherwise it is cut inside the
		// word. If not one character fits, one is taken anyway so the loop always moves on.
		if (space > start)
		    end = space;
		else if (end == start)
		    end++;
	    }
	    lines.addElement(s.substring(start,end));
	    start = end;
	    // One space or newline at the cut is dropped. "ab cd" with room for "ab c" gives "ab",
	    // then "cd".
	    if (start < s.length() && (s.charAt(start) == ' ' || s.charAt(start) == '\n'))
		start++;
	    width = w;
	}
	return lines;
    }
}
