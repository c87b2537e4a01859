// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Node: translation, orientation (axis and
// angle), parent and rendering flag, and the transform between two nodes; only the members the game calls.
package javax.microedition.m3g;

/**
 * Keeps a node's translation and angle-axis orientation, and builds its matrix to the root by
 * multiplying up the parent chain, so getTransformTo can map between two nodes of one tree.
 */
public abstract class Node extends Object3D
{
    private final float[] translation = new float[3];
    private final float[] orientation = new float[] { 0.0f, 0.0f, 0.0f, 1.0f };
    private boolean renderingEnabled = true;
    Node parent;

    public void getTranslation(float[] xyz)
    {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    public void setTranslation(float x, float y, float z)
    {
        translation[0] = x;
        translation[1] = y;
        translation[2] = z;
    }

    public void translate(float x, float y, float z)
    {
        setTranslation(translation[0] + x, translation[1] + y, translation[2] + z);
    }

    public void getOrientation(float[] angleAxis)
    {
        System.arraycopy(orientation, 0, angleAxis, 0, 4);
    }

    public void setOrientation(float angle, float ax, float ay, float az)
    {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        // A zero axis with a nonzero angle makes M3G throw IllegalArgumentException, but this stub
        // keeps the zero axis instead.
        if (length == 0.0f)
            length = 1.0f;
        orientation[0] = angle;
        orientation[1] = ax / length;
        orientation[2] = ay / length;
        orientation[3] = az / length;
    }

    public void setRenderingEnable(boolean enable)
    {
        renderingEnabled = enable;
    }

    public Node getParent()
    {
        return parent;
    }

    // Fills transform with the matrix from this node's coordinates to the target's; false without a common root
    public boolean getTransformTo(Node target, Transform transform)
    {
        Transform mine = toRoot();
        Transform theirs = target.toRoot();
        if (root() != target.root())
            return false;
        transform.multiply(invert(theirs), mine);
        return true;
    }

    private Node root()
    {
        Node node = this;
        while (node.parent != null)
            node = node.parent;
        return node;
    }

    private Transform toRoot()
    {
        Transform local = new Transform();
        double a = Math.toRadians(orientation[0]);
        float c = (float) Math.cos(a), s = (float) Math.sin(a), t = 1.0f - c;
        float x = orientation[1], y = orientation[2], z = orientation[3];
        float[] m = local.m;
        m[0] = t * x * x + c;     m[1] = t * x * y - s * z; m[2] = t * x * z + s * y;  m[3] = translation[0];
        m[4] = t * x * y + s * z; m[5] = t * y * y + c;     m[6] = t * y * z - s * x;  m[7] = translation[1];
        m[8] = t * x * z - s * y; m[9] = t * y * z + s * x; m[10] = t * z * z + c;     m[11] = translation[2];
        if (parent == null)
            return local;
        Transform world = new Transform();
        world.multiply(parent.toRoot(), local);
        return world;
    }

    // Inverse of a rotation and translation matrix
    private static Transform invert(Transform t)
    {
        Transform inverse = new Transform();
        float[] m = t.m, i = inverse.m;
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++)
                i[r * 4 + c] = m[c * 4 + r];
        for (int r = 0; r < 3; r++)
            i[r * 4 + 3] = -(i[r * 4] * m[3] + i[r * 4 + 1] * m[7] + i[r * 4 + 2] * m[11]);
        return inverse;
    }
}
