// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Group: a node holding child nodes; it has
// no geometry to pick; only the members the game calls.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node
{
    private Vector children = new Vector();

    public void addChild(Node child)
    {
        // M3G throws when the child already has a parent; this stub moves it instead.
        if (child.parent != null)
            ((Group) child.parent).removeChild(child);
        children.addElement(child);
        child.parent = this;
    }

    public void removeChild(Node child)
    {
        if (children.removeElement(child))
            child.parent = null;
    }

    public Node getChild(int index)
    {
        return (Node) children.elementAt(index);
    }

    public int getChildCount()
    {
        return children.size();
    }

    public Object3D find(int userID)
    {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < children.size(); i++)
            found = getChild(i).find(userID);
        return found;
    }

    // The stand-in renders no meshes, so a ray meets nothing
    public boolean pick(int scope, float ox, float oy, float oz, float dx, float dy, float dz, RayIntersection ri)
    {
        return false;
    }

    Object3D copy() throws CloneNotSupportedException
    {
        Group group = (Group) super.copy();
        group.parent = null;
        group.children = new Vector();
        for (int i = 0; i < children.size(); i++)
            group.addChild((Node) getChild(i).duplicate());
        return group;
    }
}
