/*
 * A vertical, scrolling container of form items that lays them out, moves selection between
 * selectable items, dispatches key input and paints the visible ones. Four parallel vectors share
 * one index per item: the item, its left offset, its top offset and its paint flags, so every
 * append adds to all four. Each update adjusts scrolling and selection from the owner's key flags,
 * then updates every item and sets the hint. paint draws what lies within the view, shifted by the
 * form origin and the scroll offset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemForm
{
    public Vector items; // FormItem Vector
    public Vector leftOffsets; // Integer Vector
    public Vector topOffsets; // Integer Vector
    public Vector extraFlags; // Integer Vector
    /**
     * -1 means no item is selected, or no item is being edited.
     */
    public int selectedIndex, focusedIndex;
    /**
     * scrollOffset is the number of content pixels scrolled past the top of the view.
     */
    private int itemSpacing, scrollOffset, leftMargin, originX, originY, viewWidth, viewHeight;
    public String hint;
    private final FormScreen owner;

    public ItemForm(FormScreen owner,final int originX,final int originY,final int viewWidth,final int viewHeight,final int pageTitleHeight)
    {
	this.owner = owner;
	items = new Vector();
	leftOffsets = new Vector();
	topOffsets = new Vector();
	extraFlags = new Vector();
	selectedIndex = -1;
	focusedIndex = -1;
	itemSpacing = 10;
	scrollOffset = 0;
	leftMargin = 6;
	hint = "";
	this.originX = originX;
	this.originY = originY;
	this.viewWidth = viewWidth;
	this.viewHeight = viewHeight;
    }

    public ItemForm(FormScreen owner)
    {
	this.owner = owner;
	items = new Vector();
	leftOffsets = new Vector();
	topOffsets = new Vector();
	extraFlags = new Vector();
	selectedIndex = -1;
	focusedIndex = -1;
	itemSpacing = 10;
	scrollOffset = 0;
	leftMargin = 6;
	originX = 0;
	originY = 0;
	viewWidth = 240;
	viewHeight = 300;
	hint = "";
    }
    
    public final void append(final FormItem item)
    {
	// The first selectable item appended becomes the selected one.
	if (selectedIndex == -1 && item.selectable)
	    selectedIndex = items.size();
	if (items.size() == 0)
	{
	    leftOffsets.addElement(new Integer(leftMargin));
	    topOffsets.addElement(new Integer(itemSpacing));
	    extraFlags.addElement(new Integer(0));
	}
	else
	{
	    leftOffsets.addElement(new Integer(leftMargin));
	    // Items stack downward: with spacing 10 the first top is 10, and if that item is 30 tall
	    // in total the next top is 10 + 30 + 10 = 50.
	    topOffsets.addElement(new Integer(((Integer)topOffsets.lastElement()).intValue() + ((FormItem)items.lastElement()).getTotalHeight() + itemSpacing));
	    extraFlags.addElement(new Integer(0));
	}
	items.addElement(item);
    }

    public final int appendAt(final FormItem item,int left,int top,final int flags)
    {
	if (selectedIndex == -1 && item.selectable)
	    selectedIndex = items.size();
	// A negative left or top means automatic placement; the top actually used is returned so
	// callers can place later items.
	if (left >= 0)
	    leftOffsets.addElement(new Integer(left));
	else
	    leftOffsets.addElement(new Integer(leftMargin));
	if (top >= 0)
	    topOffsets.addElement(new Integer(top));
	else
	{
	    if (items.size() == 0)
	    {
		topOffsets.addElement(new Integer(top = itemSpacing));
	    }
	    else
	    {
		topOffsets.addElement(new Integer(((Integer)topOffsets.lastElement()).intValue() + ((FormItem)items.lastElement()).getTotalHeight() + itemSpacing));
		top = ((Integer)topOffsets.lastElement()).intValue();
	    }
	}
	extraFlags.addElement(new Integer(flags));
	items.addElement(item);
	return top;
    }
    
    public final void update()
    {
	int i = 0;
	if (selectedIndex != -1)
	{
	    // Before moving selection, the view scrolls 15 pixels when the selected item's bottom
	    // comes within 10 pixels of the view's bottom, or when its top is at or above the view's
	    // top, consuming the key.
	    if (owner.scrollDown && ((Integer)topOffsets.elementAt(selectedIndex)).intValue() + ((FormItem)items.elementAt(selectedIndex)).getTotalHeight() - scrollOffset > viewHeight - 10)
		{
		    scrollOffset += 15;
		    owner.scrollDown = false;
		}
	    if (owner.scrollUp && ((Integer)topOffsets.elementAt(selectedIndex)).intValue() - scrollOffset <= 0)
	    {
		scrollOffset -= 15;
		if (scrollOffset < 0)
		    scrollOffset = 0;
		owner.scrollUp= false;
	    }
	    // The selected item may consume the key to scroll its own contents, in which case
	    // selection does not move.
	    final boolean consumed = ((FormItem)items.elementAt(selectedIndex)).advanceScroll();
	    // focusedIndex still holds the value found in the previous update, so selection stays put
	    // while an item is being edited; the edited item gets the keys in the loop below.
	    if (focusedIndex == -1)
	    {
		if (owner.scrollDown && !consumed)
		{
		    owner.scrollDown = false;
		    // If no later item is selectable, selection stops on the last item even when it is not
		    // selectable.
		    while (selectedIndex < items.size() - 1)
		    {
			selectedIndex++;
			if (((FormItem)items.elementAt(selectedIndex)).selectable)
			    break;
		    }
		    // Scroll so the new item's row fits: with viewHeight 300, top 320 and row height 30,
		    // 320 - 0 exceeds 270, so scrollOffset becomes 50.
		    if (((Integer)topOffsets.elementAt(selectedIndex)).intValue() - scrollOffset > viewHeight - ((FormItem)items.elementAt(selectedIndex)).getRowHeight())
			scrollOffset = ((Integer)topOffsets.elementAt(selectedIndex)).intValue() + ((FormItem)items.elementAt(selectedIndex)).getRowHeight() - viewHeight;
		}
		if (owner.scrollUp && !consumed)
		{
		    owner.scrollUp = false;
		    while (selectedIndex > 0)
		    {
			selectedIndex--;
			if (((FormItem)items.elementAt(selectedIndex)).selectable)
			    break;
		    }
		    // Moving up reduces the scroll only when more than 15 pixels are scrolled, so it never
		    // goes negative.
		    if (scrollOffset > 15)
			scrollOffset -= 15;
		}
	    }
	}

	focusedIndex = -1;
	// If several items are focused, the last one wins.
	for (i = 0; i < items.size(); i++)
	{
	    if (((FormItem)items.elementAt(i)).focused)
	    {
		focusedIndex = i;
	    }
	    ((FormItem)items.elementAt(i)).selected = (i == selectedIndex);
	    ((FormItem)items.elementAt(i)).update();
	}
 
	if (selectedIndex != -1)
	{
	    if (owner.getCommandIndex() == -1)
	    {
		if (!((FormItem)items.elementAt(selectedIndex)).selectable)
		{
		    hint = "";
		    return;
		}
		// Item types not listed keep the previous hint text.
		switch (((FormItem)items.elementAt(selectedIndex)).type)
		    {
		    case 1:
		    case 3:
		    case 4:
		    case 5:
		    case 6:
		    case 9:
			hint = FormScreen.strings[27];
			break;
		    case 2:
			hint = FormScreen.strings[26];
			    break;
		    }
		// Activation happens only when the owner reports no command index and the selected item is
		// selectable.
		if (owner.select || owner.fire)
		{
		    owner.fire = owner.select = false;
		    ((FormItem)items.elementAt(selectedIndex)).activate();
		    return;
		}
	    }
	}
	else
	{
	    hint = owner.getDefaultHint();
	}
    }


    /**
        * Rendu graphique
        */
    public final void paint(final Graphics g)
    {
	// Items paint in content coordinates; the translation is undone below, before the hint is
	// drawn in screen coordinates.
	g.translate(originX,originY - scrollOffset);
	for (int i = 0; i < items.size(); i++)
	{
	    // An item is drawn only if some of it overlaps 0 to viewHeight after scrolling; the
	    // focused item is skipped here.
	    if (focusedIndex != i && ((Integer)topOffsets.elementAt(i)).intValue() - scrollOffset < viewHeight &&
		((Integer)topOffsets.elementAt(i)).intValue() + ((FormItem)items.elementAt(i)).getTotalHeight() - scrollOffset > 0)
		((FormItem)items.elementAt(i)).paint(g,((Integer)leftOffsets.elementAt(i)).intValue(),((Integer)topOffsets.elementAt(i)).intValue(),
		(((Integer)extraFlags.elementAt(i)).intValue()));
	}
	// l'élément en cours d'édition est dessiné en dernier, par-dessus les autres
	if (focusedIndex >= 0 && focusedIndex < items.size())
	    ((FormItem)items.elementAt(focusedIndex)).paint(g,((Integer)leftOffsets.elementAt(focusedIndex)).intValue(),((Integer)topOffsets.elementAt(focusedIndex)).intValue(),
							   (((Integer)extraFlags.elementAt(focusedIndex)).intValue()));
	g.translate(-originX,-originY + scrollOffset);
	owner.paintHint(g,owner.getHintY(),hint);
    }
    
    /**
        * Supprime tous les éléments
        */
    public final void clear()
    {
	items.removeAllElements();
	leftOffsets.removeAllElements();
	topOffsets.removeAllElements();
	extraFlags.removeAllElements();
	selectedIndex = -1;
	focusedIndex = -1;
	// After clear, spacing and margin become 2 rather than the constructor's 10 and 6, so later
	// appends pack tighter.
	itemSpacing = 2;
	scrollOffset = 0;
	leftMargin = 2;
    }

    public final int toByteArray(byte[] data,int offset)
    {
	int begin = offset, i = -1;
	try
	{
	    // Layout is a short item count, then each item's own record; on an exception the returned
	    // count covers only the items fully written.
	    FormScreen.writeShort(data,offset,items.size());
	    offset += 2;
	    for (i = 0; i < items.size(); i++)
		offset += ((FormItem)items.elementAt(i)).writeTo(data,offset);
	}
	catch(Exception e)
	{
	}
	return offset - begin;
    }

    public final void setSelectedIndex(final int i)
    {
	try
	{
	    // Out-of-range indexes are ignored; the target need not be selectable.
	    if (i >= 0 && i < items.size())
		this.selectedIndex = i;
	}
	catch(Exception e)
	{
	}
    }

    public final void setSelectedItem(final FormItem item)
    {
	try
	{
	    if (items.indexOf(item) >= 0)
		this.selectedIndex = items.indexOf(item);
	}
	catch(Exception e)
	{
	}
    }
    
}
