package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Game type record read from a byte stream.
 */
public final class GameType
{
    public byte type;
    public String name;
    public byte variant;
    public Image icon;
    private final FormScreen owner;
    
    /**
       Constructeur
    */
    public GameType(FormScreen owner)
    {
	this.owner = owner;
	type = 0;
	name = null;
	variant = 0;
	icon = null;
    }

    /**
       Initialise l'objet à partir des données.
       @param data tableau de données
       @param offset offset dans le tableau
       @return nombre d'octets lus dans data
    */
    public final int readFrom(byte[] data,int offset)
    {
	// Layout: 1-byte type, 2-byte name length, name, 1-byte variant. On an exception, the returned
	// count covers only the bytes already read.
	int begin = offset;
	try
	{
	    type = data[offset];
	    offset++;
	    final short length = FormScreen.readShort(data,offset);
	    offset += 2;
	    name = FormScreen.readString(owner,data,offset,length);
	    offset += length;
	    variant = data[offset];
	    offset++;
	}
	catch(Exception e)
	{
	}
	return offset - begin;
    }
}
