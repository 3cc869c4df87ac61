package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a .pak resource: a 4-byte id, then entries, each a 4-byte length followed by that many
 * bytes. One pak is open at a time.
 */
public final class PakReader
{
    private static String path;
    private static int id;
    private static DataInputStream in;

    /**
       Ouvre une ressource pak; une ressource d'un autre id n'est pas lue
       @param p chemin de la ressource
       @param pakId id attendu en tête du pak
    */
    public static void open(final String p,final int pakId)
    {
	// Closed first so a pak opened earlier is not left open.
	close();
	path = p;
	id = pakId;
	try
	{
	    final InputStream stream = PakReader.class.getResourceAsStream(p);
	    // A missing resource leaves in null, so readEntry throws "pak not open".
	    if (stream == null)
		return;
	    in = new DataInputStream(stream);
	    // On a wrong id the pak is closed, and later reads fail the same way.
	    if (in.readInt() != pakId)
		close();
	}
	catch(Exception e)
	{
	    close();
	    System.out.println("=>\t PakReader.open " + p + ": " + e);
	}
    }

    /**
       Lit l'entrée suivante
       @return les octets de l'entrée
    */
    public static byte[] readEntry() throws IOException
    {
	if (in == null)
	    throw new IOException("pak not open");
	// The entry length is a 4-byte big-endian int, read before the bytes.
	final byte[] entry = new byte[in.readInt()];
	in.readFully(entry);
	return entry;
    }

    /**
       Saute des entrées
       @param n nombre d'entrées à sauter
       @param fromStart compte depuis la première entrée plutôt que depuis la position courante
    */
    public static void skip(final int n,final boolean fromStart) throws IOException
    {
	// Reopening returns to the first entry and checks the id again.
	if (fromStart)
	    open(path,id);
	for (int i = 0; i < n; i++)
	    readEntry();
    }

    /**
       Ferme le pak
    */
    public static void close()
    {
	try
	{
	    if (in != null)
		in.close();
	}
	catch(IOException e)
	{
	}
	in = null;
    }
}
