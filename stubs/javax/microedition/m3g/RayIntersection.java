// Stand-in for JSR-184 (M3G) javax.microedition.m3g.RayIntersection: the node a pick met;
// only the members the game calls.
package javax.microedition.m3g;

public class RayIntersection
{
    Node intersected;

    public Node getIntersected()
    {
        return intersected;
    }
}
