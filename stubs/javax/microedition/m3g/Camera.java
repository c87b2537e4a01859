// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Camera: keeps its perspective projection;
// only the members the game calls.
package javax.microedition.m3g;

public class Camera extends Node
{
    public static final int PERSPECTIVE = 49;

    private final float[] projection = new float[4];

    public void setPerspective(float fovy, float aspectRatio, float near, float far)
    {
        projection[0] = fovy;
        projection[1] = aspectRatio;
        projection[2] = near;
        projection[3] = far;
    }

    public int getProjection(float[] params)
    {
        // A null array throws here; M3G accepts null.
        System.arraycopy(projection, 0, params, 0, 4);
        return PERSPECTIVE;
    }
}
