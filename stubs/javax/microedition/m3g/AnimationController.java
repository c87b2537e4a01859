// Stand-in for JSR-184 (M3G) javax.microedition.m3g.AnimationController: the game only names
// the type.
package javax.microedition.m3g;

public class AnimationController extends Object3D
{
}
