// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Transform: a 4x4 row-major matrix;
// only the members the game calls.
package javax.microedition.m3g;

public class Transform
{
    final float[] m = new float[16];

    public Transform()
    {
        m[0] = m[5] = m[10] = m[15] = 1.0f;
    }

    // Multiplies each 4-element vector of the array by the matrix, in place
    public void transform(float[] vectors)
    {
        float[] v = new float[4];
        for (int i = 0; i + 3 < vectors.length; i += 4)
        {
            for (int r = 0; r < 4; r++)
                v[r] = m[r * 4] * vectors[i] + m[r * 4 + 1] * vectors[i + 1] + m[r * 4 + 2] * vectors[i + 2] + m[r * 4 + 3] * vectors[i + 3];
            System.arraycopy(v, 0, vectors, i, 4);
        }
    }

    // this = a * b
    void multiply(Transform a, Transform b)
    {
        float[] p = new float[16];
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 4; c++)
                for (int k = 0; k < 4; k++)
                    p[r * 4 + c] += a.m[r * 4 + k] * b.m[k * 4 + c];
        System.arraycopy(p, 0, m, 0, 16);
    }
}
