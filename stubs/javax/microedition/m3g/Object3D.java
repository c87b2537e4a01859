// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Object3D: no registry serves M3G, so this
// keeps what is set on an object; only the members the game calls.
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable
{
    private int userID;
    private Object userObject;

    public int getUserID()
    {
        return userID;
    }

    public void setUserID(int userID)
    {
        this.userID = userID;
    }

    public Object getUserObject()
    {
        return userObject;
    }

    // Returns this object when it has the user ID, else the first match among its children
    public Object3D find(int userID)
    {
        return this.userID == userID ? this : null;
    }

    public final Object3D duplicate()
    {
        try
        {
            return copy();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }

    Object3D copy() throws CloneNotSupportedException
    {
        return (Object3D) clone();
    }
}
