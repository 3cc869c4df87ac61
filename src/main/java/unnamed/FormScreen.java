package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The program's full-screen canvas. It shows the page sent by the game server, or a game, turns
 * key presses into the flags that items and games read, and exchanges pages and game states with
 * the server. A loop thread updates what is shown each frame and repaints it.
 */
public final class FormScreen extends Canvas implements Runnable
{
    public static String basePath = "";
    public static String langSuffix = "/ru";
    /**
     * Loaded while the class initializes. basePath and langSuffix are declared above, so their
     * values are set before this runs.
     */
    public static String[] strings = loadTexts(basePath + langSuffix,"Text");

    static final int PAK_ID = 268634500;
    private static final int REQUEST_SIZE = 4096;
    /**
     * Slots of images that the entries of /240/form.pak go to, in file order.
     */
    private static final int[] imageIndices = { 20, 34, 35, 45, 47, 48, 49, 50 };

    /**
     * Static, so one argument is shared by every FormScreen. runCommand sets it and command 61
     * sends it.
     */
    private static String commandArgument = "";
    private static final Random randomGenerator = new Random();
    private static int clipX, clipY, clipWidth, clipHeight;
    private static int paintColor;

    /**
     * 51 slots, so 50, the highest index in imageIndices, still fits.
     */
    public Image[] images = new Image[51];
    // Each key press clears every flag, then sets those of the key; the reader clears a flag once
    // it has used it.
    public boolean keyUp, keyDown, keyLeft, keyRight, keyFire, leftSoftKey, rightSoftKey;
    public boolean scrollUp, scrollDown, leftKey, rightKey, fire, select;
    public TurnTimer timer = new TurnTimer();

    private final Display display;
    private final String serverUrl;
    private final GameScreen[] games;
    /**
     * -1 means no command is pending.
     */
    private int commandIndex = -1;
    ItemForm page;
    String title = "";
    GameScreen game;

    public FormScreen(final MIDlet midlet)
    {
	setFullScreenMode(true);
	display = Display.getDisplay(midlet);
	serverUrl = midlet.getAppProperty("Server-URL");
	loadImages();
	games = new GameScreen[] { new BattleScreen(this) };
    }

    private void loadImages()
    {
	// If the pak is missing or has another id, the first readEntry throws. The catch logs it and
	// leaves every slot null.
	PakReader.open(basePath + "/240/form.pak",PAK_ID);
	try
	{
	    for (int i = 0; i < imageIndices.length; i++)
	    {
		// Entries are read in file order, so entry i goes to slot imageIndices[i].
		final byte[] entry = PakReader.readEntry();
		images[imageIndices[i]] = Image.createImage(entry,0,entry.length);
	    }
	}
	catch(Exception e)
	{
	    System.out.println("=>\t loadFormImages: " + e);
	}
	// Runs whether or not reading failed, so the stream is never left open.
	PakReader.close();
    }

    /**
       Démarre la boucle
    */
    public void start()
    {
	new Thread(this).start();
    }

    /**
     * Asks the server for the first page, then updates and repaints each frame.
     */
    public void run()
    {
	// paint takes the same lock, so a frame never draws a page or game while a reply is replacing
	// it. The whole network exchange runs under the lock, so paint waits for it.
	synchronized (this)
	{
	    requestPage("");
	}
	while (true)
	{
	    synchronized (this)
	    {
		update();
	    }
	    // Outside the lock, because repaint only queues a paint and paint takes the lock itself.
	    repaint();
	    try
	    {
		Thread.sleep(50);
	    }
	    catch(InterruptedException e)
	    {
		// Interrupting the thread is the only way the loop ends.
		return;
	    }
	}
    }

    /**
     * Handles the pending command (60 and 61 send the page to the server), then updates the timer
     * and the game, or else the page.
     */
    private void update()
    {
	// The command is cleared before it is handled. A command fired during the exchange or by the
	// timer stays pending for the next frame.
	final int command = commandIndex;
	commandIndex = -1;
	// Any other index is cleared without effect.
	if (command == 60 || command == 61)
	    requestPage(command == 61 ? commandArgument : "");
	// A command fired by the timer here is handled on the next frame.
	timer.update(this);
	if (game != null)
	    game.update();
	else if (page != null)
	    page.update();
    }

    protected synchronized void paint(final Graphics g)
    {
	beginPaint(g);
	if (game != null)
	    game.paint(g);
	else
	{
	    drawBackground(g,0,0);
	    if (page != null)
		page.paint(g);
	    g.setColor(0);
	    // The title bar is drawn after the page, so items scrolled above the page top stay hidden.
	    g.fillRect(0,0,240,getPageTop());
	    TextDraw.drawString(title,120,2,Graphics.HCENTER);
	}
	final int secondsLeft = timer.secondsLeft();
	if (secondsLeft > 0)
	    TextDraw.drawString(String.valueOf(secondsLeft),238,0,Graphics.RIGHT);
	endPaint(g);
    }

    protected void keyPressed(final int keyCode)
    {
	// Every press clears all flags, so only the latest key's flags remain when the loop next reads
	// them.
	clearKeys();
	// Soft keys are checked before getGameAction. -6 sets both the left soft key and select.
	if (keyCode == -6)
	    leftSoftKey = select = true;
	else if (keyCode == -7)
	    rightSoftKey = true;
	else
	    switch (getGameAction(keyCode))
	    {
	    case UP:
		keyUp = scrollUp = true;
		break;
	    case DOWN:
		keyDown = scrollDown = true;
		break;
	    case LEFT:
		keyLeft = leftKey = true;
		break;
	    case RIGHT:
		keyRight = rightKey = true;
		break;
	    case FIRE:
		keyFire = fire = true;
		break;
	    }
    }

    private void clearKeys()
    {
	keyUp = keyDown = keyLeft = keyRight = keyFire = leftSoftKey = rightSoftKey = false;
	scrollUp = scrollDown = leftKey = rightKey = fire = select = false;
    }

    /**
       Met une commande en attente; la boucle la traite à l'image suivante
    */
    public void fireCommand(final int index)
    {
	// Only the last command fired before the next frame is kept.
	commandIndex = index;
    }

    public int getCommandIndex()
    {
	return commandIndex;
    }

    /**
       Garde l'argument que la commande 61 envoie
    */
    public static void runCommand(final String argument)
    {
	commandArgument = argument;
    }

    /**
       Quitte le jeu et montre de nouveau la page d'avant
    */
    public void back()
    {
	// page is left as it was, so paint shows it again.
	game = null;
	timer.stop();
	clearKeys();
    }

    public String getDefaultHint()
    {
	return "";
    }

    /**
       Vibre
       @param duration durée en dixièmes de seconde
    */
    public void alert(final int duration)
    {
	// Tenths of a second to milliseconds: 5 becomes 500 ms.
	display.vibrate(duration * 100);
    }

    /**
     * Page request: byte 0, the argument, then the shown page's answer (a 2-byte 0 without a page).
     */
    private void requestPage(final String argument)
    {
	// Byte 0 stays 0, the array default, which marks a page request. Anything that runs past the
	// 4096 bytes throws, and nothing is sent.
	final byte[] request = new byte[REQUEST_SIZE];
	try
	{
	    final byte[] bytes = argument.getBytes("UTF-8");
	    // 2-byte big-endian length in bytes 1 and 2. "ab" gives 0x00 0x02.
	    writeShort(request,1,bytes.length);
	    System.arraycopy(bytes,0,request,3,bytes.length);
	    int p = 3 + bytes.length;
	    // Without a page, the two zero bytes already in the buffer stand for the page's answer.
	    p += page != null ? page.toByteArray(request,p) : 2;
	    exchange(request,p);
	}
	catch(Exception e)
	{
	    // After a failure, page and title stay as they were.
	    System.out.println("=>\t requestPage: " + e);
	}
    }

    /**
     * Game state: byte 1, the game id, the local player's id, then the game's writeState bytes.
     */
    final void sendState(final GameScreen g)
    {
	// Each 4-byte id is written as its high half, then its low half, which is the layout readInt
	// reads.
	final byte[] request = new byte[REQUEST_SIZE];
	request[0] = 1;
	writeShort(request,1,g.gameId >> 16);
	writeShort(request,3,g.gameId);
	writeShort(request,5,g.localPlayer.id >> 16);
	writeShort(request,7,g.localPlayer.id);
	try
	{
	    // The 9 header bytes plus what writeState reports it wrote.
	    exchange(request,9 + g.writeState(request,9));
	}
	catch(Exception e)
	{
	    System.out.println("=>\t sendState: " + e);
	}
    }

    /**
     * Posts the request to the server and takes its reply.
     */
    private void exchange(final byte[] request,final int length) throws IOException
    {
	final byte[] reply;
	// Each request opens its own connection. The finally closes it even if the write or the read
	// fails.
	final HttpConnection connection = (HttpConnection)Connector.open(serverUrl);
	try
	{
	    connection.setRequestMethod(HttpConnection.POST);
	    final OutputStream out = connection.openOutputStream();
	    out.write(request,0,length);
	    out.close();
	    final InputStream in = connection.openInputStream();
	    reply = readAll(in);
	    in.close();
	}
	finally
	{
	    connection.close();
	}
	// Parsed after the connection is closed. An exception here reaches the caller's catch and is
	// logged.
	readReply(reply,reply.length);
    }

    /**
     * A reply starts with its kind: 0 a page, 1 a game start, 2 game states, 3 the game list.
     */
    final void readReply(final byte[] data,final int length)
    {
	// Byte 0 is the kind. The content starts at byte 1.
	int p = 1;
	// A reply of an unknown kind is ignored.
	switch (data[0])
	{
	case 0:
	    readPage(data,p);
	    break;
	case 1:
	    final GameType type = new GameType(this);
	    p += type.readFrom(data,p);
	    final GameScreen started = findGame(type.type);
	    // A game type that isn't registered leaves the current game unchanged.
	    if (started != null)
	    {
		started.reset();
		started.load(data,p);
		// Cleared so the game does not read the key press that started it.
		clearKeys();
		game = started;
	    }
	    break;
	case 2:
	    // Each readState returns the bytes it read, so states placed back to back are read until
	    // the reply ends.
	    while (p < length)
		p += game.readState(data,p);
	    break;
	case 3:
	    readGameList(data,p);
	    break;
	}
    }

    /**
     * Layout: the title, a 2-byte item count, then each item's type byte and the bytes that its
     * readFrom reads.
     */
    private void readPage(final byte[] data,int p)
    {
	// Lengths and counts are signed 2-byte values.
	final short length = readShort(data,p);
	p += 2;
	final String pageTitle = readString(this,data,p,length);
	p += length;
	final ItemForm form = newPage();
	final int count = readShort(data,p);
	p += 2;
	for (int i = 0; i < count; i++)
	{
	    final FormItem item = newItem(data[p++]);
	    p += item.readFrom(data,p);
	    form.append(item);
	}
	// Page and title change only after the whole page is read. An exception leaves the old page in
	// place.
	page = form;
	title = pageTitle;
    }

    private FormItem newItem(final byte type)
    {
	switch (type)
	{
	case 0:
	    return new TextItem(this);
	case 2:
	    // Server buttons fire command 60, which sends the page back without an argument.
	    return new ButtonItem(this,"",60);
	case 3:
	    return new CheckItem(this);
	case 4:
	    return new DateItem(this);
	case 5:
	    return new RadioItem(this);
	case 6:
	    return new ListItem(this);
	case 7:
	    return new ImageItem(this,null);
	case 8:
	    return new SeparatorItem(this);
	case 9:
	    return new NumberItem(this);
	}
	return null;
    }

    /**
     * Layout: a count byte, then GameType records. Each record of a registered game becomes a
     * button that starts it.
     */
    private void readGameList(final byte[] data,int p)
    {
	final ItemForm list = newPage();
	// A signed byte: a count above 127 reads as negative, and the list stays empty.
	final int count = data[p++];
	for (int i = 0; i < count; i++)
	{
	    final GameType type = new GameType(this);
	    p += type.readFrom(data,p);
	    final GameScreen listed = findGame(type.type);
	    if (listed != null)
	    {
		// Command 61 makes update send commandArgument with the page request.
		final ButtonItem button = new ButtonItem(this,listed.getMenuTitle(),61);
		button.argument = listed.getName();
		list.append(button);
	    }
	}
	page = list;
	title = "";
    }

    private GameScreen findGame(final byte type)
    {
	// The first registered game with a matching screen id wins.
	for (int i = 0; i < games.length; i++)
	    if (games[i].getScreenId() == type)
		return games[i];
	return null;
    }

    private ItemForm newPage()
    {
	// The page fills the space from below the title bar to the hint line. With lineHeight 17, that
	// is top 21 and height 303 - 21 = 282.
	return new ItemForm(this,0,getPageTop(),240,getHintY() - getPageTop(),getPageTop());
    }

    private int getPageTop()
    {
	return TextDraw.lineHeight() + 4;
    }

    public int getHintY()
    {
	// 320 is the screen height. One text line is kept for the hint.
	return 320 - TextDraw.lineHeight();
    }

    public void drawBackground(final Graphics g,final int x,final int y)
    {
	g.setColor(0x102040);
	// Fills from (x, y) to the bottom right of the 240x320 screen.
	g.fillRect(x,y,240 - x,320 - y);
    }

    /**
       Dessine l'aide, libellé de la touche gauche qui sélectionne
    */
    public void paintHint(final Graphics g,final int y,final String hint)
    {
	g.setColor(0);
	g.fillRect(0,y,240,320 - y);
	TextDraw.drawString(hint,2,y,0);
    }

    public void drawSoftKeys(final Graphics g,final String left,final String right)
    {
	paintHint(g,getHintY(),left);
	TextDraw.drawString(right,238,getHintY(),Graphics.RIGHT);
    }

    /**
       Dessine les flèches haut et bas d'un champ en cours d'édition
    */
    public void paintArrow(final Graphics g,final int x,final int y,final int h,final int kind)
    {
	g.setColor(0xFFFFFF);
	g.fillTriangle(x,y - 6,x - 4,y - 2,x + 4,y - 2);
	g.fillTriangle(x,y + h + 5,x - 4,y + h + 1,x + 4,y + h + 1);
    }

    /**
       Dessine une boîte de saisie de largeur w
    */
    public void paintBox(final Graphics g,final boolean selected,final int kind,final int x,final int y,final int w,final int h,final int flags)
    {
	final Image box = images[selected ? 35 : 34];
	// The box image is cut into thirds. A width of 30 gives a left part of 10, a middle of 10 and
	// a right of 10.
	final int part = box.getWidth() / 3;
	drawImagePart(g,box,x,y,w,h,part,part,box.getWidth() - 2 * part,0);
    }

    public void drawSeparator(final Graphics g,final int x,final int y,final int w,final int flags)
    {
	g.setColor(0x8090A0);
	g.drawLine(x,y + 3,x + w,y + 3);
    }

    /**
     * Draws the image to width w: its left part, its middle part repeated, then its right part.
     */
    public static void drawImagePart(final Graphics g,final Image image,final int x,final int y,final int w,final int h,final int left,final int middle,final int right,final int anchor)
    {
	// The clip is restored before each piece, because clipRect can only narrow it.
	final int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
	g.clipRect(x,y,left,h);
	g.drawImage(image,x,y,Graphics.TOP | Graphics.LEFT);
	for (int px = x + left; px < x + w - right; px += middle)
	{
	    g.setClip(cx,cy,cw,ch);
	    // The last middle piece is cut short so it does not cover the right part. For x 0, w 45
	    // and thirds of 10, the pieces are at 10, 20 and 30, with widths 10, 10 and 5.
	    g.clipRect(px,y,Math.min(middle,x + w - right - px),h);
	    // Shifting the image left by left places its middle part at px.
	    g.drawImage(image,px - left,y,Graphics.TOP | Graphics.LEFT);
	}
	g.setClip(cx,cy,cw,ch);
	g.clipRect(x + w - right,y,right,h);
	// The image is aligned to the right edge x + w, so its right part fills the last columns.
	g.drawImage(image,x + w - image.getWidth(),y,Graphics.TOP | Graphics.LEFT);
	g.setClip(cx,cy,cw,ch);
    }

    /**
       Remplit un rectangle translucide de la couleur donnée
    */
    public static void fillRect(final Graphics g,final int color,final int x,final int y,final int w,final int h)
    {
	if (w <= 0 || h <= 0)
	    return;
	// One ARGB int per pixel. Alpha 0x60 is 96/255, about 38% opacity, and any alpha in color is
	// dropped.
	final int[] rgb = new int[w * h];
	for (int i = 0; i < rgb.length; i++)
	    rgb[i] = 0x60000000 | (color & 0xFFFFFF);
	g.drawImage(Image.createRGBImage(rgb,w,h,true),x,y,Graphics.TOP | Graphics.LEFT);
    }

    /**
     * One saved clip is shared by all callers, so a second saveClip overwrites the first.
     */
    public static void saveClip(final Graphics g)
    {
	clipX = g.getClipX();
	clipY = g.getClipY();
	clipWidth = g.getClipWidth();
	clipHeight = g.getClipHeight();
    }

    public static void restoreClip(final Graphics g)
    {
	g.setClip(clipX,clipY,clipWidth,clipHeight);
    }

    /**
       Donne le Graphics sur lequel TextDraw dessine
    */
    public static void beginPaint(final Graphics g)
    {
	// TextDraw draws on this Graphics until the next beginPaint.
	TextDraw.graphics = g;
	paintColor = g.getColor();
    }

    /**
       Rend au Graphics la couleur qu'il avait à beginPaint
    */
    public static void endPaint(final Graphics g)
    {
	g.setColor(paintColor);
    }

    public static short readShort(final byte[] data,final int offset)
    {
	// Big-endian and signed: FF FE reads as -2.
	return (short)(((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
    }

    public static int readInt(final byte[] data,final int offset)
    {
	// The low half is masked so its sign does not spread. 00 01 FF FF gives 0x0001FFFF, which is
	// 131071.
	return (readShort(data,offset) << 16) | (readShort(data,offset + 2) & 0xFFFF);
    }

    public static void writeShort(final byte[] data,final int offset,final int value)
    {
	// High byte first. Bits above 16 are dropped, so writeShort(v >> 16) followed by writeShort(v)
	// writes all 4 bytes of v.
	data[offset] = (byte)(value >> 8);
	data[offset + 1] = (byte)value;
    }

    /**
       Lit une chaîne UTF-8 de length octets
    */
    public static String readString(final FormScreen owner,final byte[] data,final int offset,final int length)
    {
	try
	{
	    return new String(data,offset,length,"UTF-8");
	}
	catch(UnsupportedEncodingException e)
	{
	    // Falls back to the platform's default encoding.
	    return new String(data,offset,length);
	}
    }

    public static int max(final int a,final int b)
    {
	return a > b ? a : b;
    }

    /**
       @return un nombre de 0 à n - 1
    */
    public static int random(final int n)
    {
	// n must be positive, or nextInt throws.
	return randomGenerator.nextInt(n);
    }

    /**
       Charge les textes de la ressource folder/name.txt en UTF-8: la ligne i est le texte i
    */
    public static String[] loadTexts(final String folder,final String name)
    {
	final Vector lines = new Vector();
	try
	{
	    final InputStream in = FormScreen.class.getResourceAsStream(folder + "/" + name + ".txt");
	    final String text = new String(readAll(in),"UTF-8");
	    in.close();
	    int start = 0;
	    // i runs up to the length so a last line with no newline is kept. "a\nb" gives "a" and
	    // "b". "a\n" gives "a" and "". A '\r' stays in its line.
	    for (int i = 0; i <= text.length(); i++)
	    {
		if (i == text.length() || text.charAt(i) == '\n')
		{
		    lines.addElement(text.substring(start,i));
		    start = i + 1;
		}
	    }
	}
	catch(Exception e)
	{
	    // A missing resource or a read error leaves the array empty. The error is only logged.
	    System.out.println("=>\t loadTexts " + name + ": " + e);
	}
	final String[] texts = new String[lines.size()];
	lines.copyInto(texts);
	return texts;
    }

    private static byte[] readAll(final InputStream in) throws IOException
    {
	final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	final byte[] buffer = new byte[512];
	int n;
	while ((n = in.read(buffer)) != -1)
	    bytes.write(buffer,0,n);
	return bytes.toByteArray();
    }
}
