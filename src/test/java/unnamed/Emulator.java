package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless launcher, with a jad whose Server-URL is the given
 * server, and hands over the FormScreen it shows. Also starts the server stand-in.
 */
final class Emulator {

    static FormScreen start(String serverUrl) throws Exception {
        File jad = File.createTempFile("unnamed", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad)) {
            // MIDlet-1 names the class to launch. FormScreen reads Server-URL through
            // getAppProperty.
            out.write("MIDlet-1: Client,,unnamed.ClientMIDlet\nServer-URL: " + serverUrl + "\n");
        }
        // The system class loader lets the test and the MIDlet share the same classes and statics.
        Headless.main(new String[] {"--appclassloader", "system", "unnamed.ClientMIDlet", "--propertiesjad", jad.getPath()});
        // Polls up to 500 × 20 ms, about 10 seconds.
        for (int i = 0; i < 500; i++) {
            if (MIDletBridge.getCurrentMIDlet() != null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof FormScreen) {
                return (FormScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the MIDlet shows no FormScreen");
    }

    /** Starts stubs/GameServer.java on a free loopback port; its first line of output names the port. */
    static Process startServer() throws IOException {
        // Port 0 lets the system pick a free port. The JDK launcher runs the single source file
        // directly.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GameServer.java", "0")
                .redirectErrorStream(true).start();
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        // Needed to read private fields.
        field.setAccessible(true);
        return field.get(owner);
    }
}
