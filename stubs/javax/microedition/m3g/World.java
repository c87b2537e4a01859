// Stand-in for JSR-184 (M3G) javax.microedition.m3g.World: the scene root with its camera and
// background; only the members the game calls.
package javax.microedition.m3g;

public class World extends Group
{
    private Camera activeCamera;
    private Background background;

    public Camera getActiveCamera()
    {
        return activeCamera;
    }

    public void setActiveCamera(Camera camera)
    {
        activeCamera = camera;
    }

    public Background getBackground()
    {
        return background;
    }
}
