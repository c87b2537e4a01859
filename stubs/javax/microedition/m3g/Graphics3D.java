// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Graphics3D: binds a target and draws
// nothing of the scene; only the members the game calls.
package javax.microedition.m3g;

public class Graphics3D
{
    private static Graphics3D instance;
    private Object target;

    public static Graphics3D getInstance()
    {
        if (instance == null)
            instance = new Graphics3D();
        return instance;
    }

    public void bindTarget(Object target)
    {
        if (this.target != null)
            throw new IllegalStateException("A target is already bound");
        this.target = target;
    }

    public void render(World world)
    {
        if (target == null)
            throw new IllegalStateException("No target bound");
    }

    public void releaseTarget()
    {
        target = null;
    }
}
