// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Appearance: holds the textures of a
// submesh; only the members the game calls.
package javax.microedition.m3g;

public class Appearance extends Object3D
{
    private final Texture2D[] textures = new Texture2D[2];

    public Texture2D getTexture(int index)
    {
        // Always null in this stub, which has no setTexture.
        return textures[index];
    }
}
