// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Mesh: a node with one appearance per
// submesh and no geometry; only the members the game calls.
package javax.microedition.m3g;

public class Mesh extends Node
{
    private Appearance[] appearances = new Appearance[] { new Appearance() };

    public int getSubmeshCount()
    {
        return appearances.length;
    }

    public Appearance getAppearance(int index)
    {
        return appearances[index];
    }
}
