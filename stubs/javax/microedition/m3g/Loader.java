// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Loader. Like the real one it throws
// IOException for a resource that is not there; it cannot decode an .m3g file.
package javax.microedition.m3g;

import java.io.IOException;

public class Loader
{
    public static Object3D[] load(String name) throws IOException
    {
        if (Loader.class.getResourceAsStream(name) == null)
            throw new IOException("Resource not found: " + name);
        throw new IOException("The M3G stand-in cannot decode " + name);
    }
}
