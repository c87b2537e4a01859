// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Texture2D: keeps its image; only the
// members the game calls.
package javax.microedition.m3g;

public class Texture2D extends Object3D
{
    private Image2D image;

    public void setImage(Image2D image)
    {
        // Null is kept here; M3G throws.
        this.image = image;
    }
}
