/*
 * Static helpers for the game: ending the MIDlet, loading M3G files, finding scene nodes and user
 * data by a name hash, setting a camera's aspect ratio, formatting times and sorting parallel int
 * arrays. findChildByName and getUserData both key on hashName, so scene IDs and user-data keys
 * must be stored with that hash. formatTime and setCameraAspectRatio reuse static arrays, so each
 * call overwrites the previous result.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

final public class GameUtil
{ 
       
    public static Random random = new Random();
   
    public static void exitApp()
    {
       try
       {
          GameConfig.game.destroyApp(false);
          GameConfig.game.notifyDestroyed();
       }
       catch(Exception e)
       {
          e.printStackTrace();
       }
    }
   
    // Load M3G model resource
    public static Object3D loadModel(String fileName)
    {
        try
        {
            // Load data from file
            Object3D theObject = null;
            // Only the first root object is kept; on any exception the trace is printed, exitApp
            // shuts the application down and null is returned.
            theObject = Loader.load(fileName)[0];
            System.gc();
            return theObject;
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
        
        exitApp();
        return null;
    }

    public static int hashName(String name)
    {
        int hash = 0;
        // Walks from the last character to the first, letting int overflow wrap; for "a" it gives
        // 1013904223 + 97 = 1013904320, and an empty name gives 0.
        for (int i = name.length(); --i >= 0; hash = hash * 1664525 + 1013904223 + name.charAt(i))
            ;
        if (hash < 0) hash = -hash;
        // The mask clears the top two bits, so the result lies in 0..0x3FFFFFFF even when negating
        // Integer.MIN_VALUE leaves it negative.
        return hash & 0x3FFFFFFF;
    }
    
    public static Object3D findChild(Object3D obj, int id)
    {
        return obj.find(id);
    }
    
    public static Object3D findChildByName(Object3D obj, String name)
    {
       return obj.find(hashName(name));
    }
    
    public static byte[] getUserData(Object3D obj, String name)
    {
        // The user object must be a Hashtable keyed by Integer name hashes; null comes back when
        // there is no table or no entry.
        Hashtable table = (Hashtable) obj.getUserObject();
        if (table == null)
            return null;
        else
        {
            return (byte[]) table.get(new Integer(hashName(name)));
        }
    }

    public static String getUserString(Object3D obj, String name)
    {
        byte[] data = getUserData(obj, name);
        String s = null;
        if (data != null)
            s = new String(data);
       
        return s;
    }

    static private float[] projection = new float[4];

    public static void setCameraAspectRatio(World world, float aspectRatio)
    {
        Camera camera = world.getActiveCamera();
        camera.getProjection(projection);
        // Keeps the field of view and the near and far planes from getProjection, replacing only
        // the aspect.
        camera.setPerspective(projection[0], aspectRatio, projection[2], projection[3]);
    }

    static private char[] timeChars = new char[]{'0', '0', ':', '0', '0', ':', '0', '0'};

    public static char[] formatTime(int msec)
    {
        // Example: 83456 ms gives 83 s and 45 centiseconds, then 1 minute 23 seconds, written
        // 01:23:45.
        int seconds = msec / 1000;
        msec = msec - (seconds * 1000);
        int centisecs = msec / 10;
        int minutes = seconds / 60;
        seconds = seconds - (minutes * 60);
        timeChars[0] = (char) ('0' + (minutes / 10));
        timeChars[1] = (char) ('0' + (minutes % 10));
        timeChars[3] = (char) ('0' + (seconds / 10));
        timeChars[4] = (char) ('0' + (seconds % 10));
        timeChars[6] = (char) ('0' + (centisecs / 10));
        timeChars[7] = (char) ('0' + (centisecs % 10));
        return timeChars;
    }
    
    /*
     * Bubble sort length using array of ints
     * 
     * @param length Length of values to sort
     * @param order True if ascending or false if descending
     * @param c First array to sort
     * @param d Second (synchronous) array to sort (optional)
     */
    public static void bubbleSort(int length, boolean order, int[] c, int[] d)
    {
        int i, j, tmpMain, tmpSec;
        // With order true a pair swaps when c[j] <= c[j-1] (ascending), with false when c[j] >
        // c[j-1] (descending); d gets the same swaps so pairs stay aligned. Example ascending [3,
        // 1]: !(1 > 3) is true, so they swap.
        length--;
        for (i = 0; i < length; i++)
        for (j = length; j > i; j--)
            if (!(c[j] > c[j - 1]) == order)
            {
                // Swap c
                tmpMain = c[j];
                c[j] = c[j - 1];
                c[j - 1] = tmpMain;
                
                // Swap d
                if (d != null)
                {
                    tmpSec = d[j];
                    d[j] = d[j - 1];
                    d[j - 1] = tmpSec;
                }
            }
    }
}
