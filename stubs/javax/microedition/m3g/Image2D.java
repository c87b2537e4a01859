// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Image2D: an image as Loader would return it;
// the game calls none of its own members.
package javax.microedition.m3g;

public class Image2D extends Object3D
{
}
