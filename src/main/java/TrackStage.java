import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

/**
 * Loads and sets up the 3d stage, the car and the track markers
 */
final class TrackStage {
	private static int stageId, stageMode, stageVariant; // currently used stage, mode and variant

	public static int[] checkTimes = new int[3]; // checkpoints times read from the stage

	public static int qualifyTime; // qualifying time

	// stage type, read from the stage data
	private static int stageType = 0;

	// car texture side (0 or 1)
	public static int sideIndex = 0;

	// current stage mode
	private static int currentMode = 0;

	// group the car is attached to in mode 0
	private static Group carPivot = null;

	// start position node
	private static Node startNode = null;

	// marks group: checkpoint, start & finish line
	private static Node[] markerNodes = new Node[16];

	// tramo groups
	private static Group[] tramoGroups = new Group[8];

	// group types
	private static int[] tramoTypes = new int[8];

	// road group
	public static Group roadGroup = null;

	// car node
	public static Node carNode = null;

	// wheel nodes
	private static Node wheelNodeA, wheelNodeB, wheelNodeC;

	// car transform group
	public static Node carTransform;

	// wheel rotation angle
	private static float wheelAngle = 0.0f;

	// marks line positions: two x/y points per checkpoint, then the finish line
	public static float[] markerPositions = new float[32];

	// loaded marks counter
	public static int markerCount = 0;

	// offset from the start mark to the finish mark
	public static float startOffsetX, startOffsetY;

	// used to store loaded data
	private static float[] scratchA = new float[4];

	// used to store loaded data
	private static float[] scratchB = new float[4];

	// used to store loaded data
	private static float[] scratchC = new float[4];

	private final static int ID_ARBOLES_FONDO = 1069005787;

	private final static int ID_CAR = 835206388;

	private final static int ID_CLIFF_ALF_02 = 858700840;

	private final static int ID_FLOOR = 353797973;

	private final static int ID_QUITAMIEDOS = 493754208;

	private final static int ID_TRACK_DER = 73101541;

	private final static int ID_TRANSICION = 153928695;

	// used for swapping textures
	private final static int[] textureIds = { ID_CLIFF_ALF_02, ID_TRACK_DER, ID_TRANSICION, ID_FLOOR, ID_ARBOLES_FONDO, ID_QUITAMIEDOS, ID_CAR, 0 };

	// corresponding texture names
	private final static String[] textureNames = { "cliff_alf02", "track_der", "transicion", "track_central", "arboles_fondo", "quitamiedos", "car", "bg256x128" };

	// images: indices 0-7 for side 0, 8-15 for side 1
	private static Image2D[] images = new Image2D[16];

	// car textures
	private static Texture2D[] textures = new Texture2D[8];

	// road groups references
	private static Group[] roadGroups = new Group[8];

	// cesped groups x/y positions
	private static float[] cespedOffsets = new float[16];

	// half of cesped group size on x/y
	private static float[] halfSizes = new float[16];

	// first node of each cesped group
	public static Node[] sideNodes = new Node[8];

	// checkpoints groups
	public static Group[] checkGroups = new Group[8];

	/**
	 * Initializes all class static fields & variables
	 */
	public final static void init() {

		// load common stage elements
		markerNodes[0] = loadNode("checkpoint");
		markerNodes[1] = loadNode("s_start");
		markerNodes[2] = loadNode("s_finish");

		// set the current stage invalid
		stageVariant = stageMode = stageId = -1;

	}

	/**
	 * Loads a new stage model or removes the old one to load the new one
	 */
	private final static void loadStage(final int stageId, final int stageMode, final int stageVariant) {
		Group group;
		Node node;
		Node mark;
		Texture2D texture2d;
		Mesh mesh;
		float[] a = scratchA;
		float[] b = scratchB;
		float[] c = scratchC;
		final boolean viewMode = stageMode == 0, simpleMode = stageMode == 1, unloadMode = stageMode == 2, introMode = stageMode == 3;
		// The -1 set by init marks that no stage is loaded, so the first call only records the
		// request and always goes on to load.
		if (TrackStage.stageId < 0) {
			TrackStage.stageId = stageId;
			TrackStage.stageMode = stageMode;
			TrackStage.stageVariant = stageVariant;
		} else if ((viewMode || unloadMode || simpleMode) && stageId == TrackStage.stageId && stageMode == TrackStage.stageMode && stageVariant == TrackStage.stageVariant) {
			// same stage already loaded, just assign
			TrackStage.stageId = stageId;
			TrackStage.stageMode = stageMode;
			TrackStage.stageVariant = stageVariant;
			return;
		}
		TrackStage.stageId = stageId;
		TrackStage.stageMode = stageMode;
		TrackStage.stageVariant = stageVariant;
		currentMode = stageMode;

		// The old world's children and the cached images are dropped before the new file loads, so
		// both stages are not held in memory at once.
		clearStage();

		// explicitly requests a garbage collection
		System.gc();

		// load the new stage
		GameConfig.world = (World)loadNode("stage" + stageId);

		if (!unloadMode && !introMode)
			stageType = GameUtil.getUserData(findNode((Object3D)GameConfig.world, 326449949), "type")[0] - 48;

		// Variant 1 uses side 0 and every other variant uses side 1.
		sideIndex = stageVariant == 1 ? 0 : 1;

		final boolean wetMode = stageType > 0, rightMode = sideIndex > 0;

		// set default background color
		GameConfig.world.getBackground().setColor(0xFF001280);

		if (simpleMode) {
			GameConfig.world.getBackground().setColor(wetMode ? 0xFFAE9A6E : 0xFF615A37);
		}

		// keep the background images
		if (!unloadMode) {
			if (introMode) {
				if (wetMode) {
					// The image held by the background is released and collected before only the
					// side-1 background is loaded, so a wet intro never keeps both.
					GameConfig.world.getBackground().setImage(null);
					System.gc();
					images[15] = loadImage("1" + textureNames[7]);
				} else
					images[7] = GameConfig.world.getBackground().getImage();
			} else {
				images[7] = GameConfig.world.getBackground().getImage();
				images[15] = loadImage("1" + textureNames[7]);
			}
		}

		carNode = loadNode("car");

		if ((mesh = findMesh(GameConfig.world, 229550512)) != null) {
			mesh.setRenderingEnable(false);
		}

		if (viewMode) {
			carPivot = findGroup(GameConfig.world, 844316676);
			carPivot.addChild(carNode);
			carNode.setTranslation(0, 0, 0);
		} else {
			GameConfig.world.addChild(carNode);
		}

		carTransform = findGroup(carNode, 1008628253);

		wheelNodeA = findNode((Object3D)carNode, 529472257);
		wheelNodeB = findNode((Object3D)carNode, 549055825);
		wheelNodeC = findNode((Object3D)carNode, 1006257320);

		wheelAngle = 0.0f;

		// The car texture is kept in textures[6], so setCarMode and setTextureVariant can swap its
		// image without searching the car again.
		texture2d = textures[6] = findMesh(carNode, 628511763).getAppearance(0).getTexture(0);

		if (introMode) {
			// load only the image for the current side
			if (rightMode) {
				images[14] = loadImage("1" + textureNames[6]);
				texture2d.setImage(images[14]);
			} else {
				images[6] = loadImage("0" + textureNames[6]);
				texture2d.setImage(images[6]);
			}
		} else {
			images[6] = loadImage("0" + textureNames[6]);
			images[14] = loadImage("1" + textureNames[6]);
			if (rightMode) {
				texture2d.setImage(images[14]);
			} else {
				texture2d.setImage(images[6]);
			}
		}

		startNode = node = findNode((Object3D)GameConfig.world, 1012044474);
		// car orientation
		if (simpleMode || introMode) {
			// the car position
			node.getTranslation(a);
			carNode.setTranslation(a[0], a[1], a[2]);
			node.getOrientation(a);
			// the car node angle
			float y = a[0];
			// The orientation arrives as angle plus axis. A negative z component is folded into
			// the angle, so the rotation can be reapplied about +z.
			if (a[3] < 0)
				y = -y;
			// the car child nodes angle
			((Group)carNode).getChild(0).setOrientation(y, 0, 0, 1);
			((Group)carNode).getChild(1).setOrientation(y, 0, 0, 1);

			// The car and both marks stay hidden until showCar.
			carNode.setRenderingEnable(false);

			// start mark
			node = findNode((Object3D)GameConfig.world, 516176960);
			node.getTranslation(a);
			mark = markerNodes[1];
			GameConfig.world.addChild(mark);
			mark.setTranslation(a[0], a[1], a[2]);
			node.getOrientation(a);
			y = a[0];
			if (a[3] < 0)
				y = -y;
			mark.setOrientation(y, 0, 0, 1);
			mark.setRenderingEnable(false);

			// finish mark
			node = findNode((Object3D)GameConfig.world, 289409498);
			node.getTranslation(a);
			mark = markerNodes[2];
			GameConfig.world.addChild(mark);
			mark.setTranslation(a[0], a[1], a[2]);
			node.getOrientation(a);
			y = a[0];
			if (a[3] < 0)
				y = -y;
			mark.setOrientation(y, 0, 0, 1);
			mark.setRenderingEnable(false);
			mark.getTranslation(a);
			markerNodes[1].getTranslation(b);
			// This is the offset from the start mark to the finish mark, both read after placement
			// in world space.
			startOffsetX = a[0] - b[0];
			startOffsetY = a[1] - b[1];

			roadGroup = new Group();
			roadGroup.setUserID(GameUtil.hashName("piasogcolls"));
			GameConfig.world.addChild(roadGroup);
		}
		int index = 0;

		if (!unloadMode) {
			// tramos
			while ((node = findTransformNode(GameConfig.world, "tramo" + index, true)) != null) {
				int type, found;
				// The digit is clamped into the eight substage slots: below '0' gives 0, and '8'
				// or higher gives 7.
				if ((type = GameUtil.getUserData((Object3D)node, "type")[0] - 48) < 0 || type >= 8) {
					type = type < 0 ? 0 : 7;
				}
				// check a group was already loaded
				boolean load = false;
				found = -1;
				// clearStage fills tramoTypes with -1, so only types already loaded for this stage
				// match. A repeated type is duplicated from memory instead of read again from
				// file.
				for (int k = tramoTypes.length; --k >= 0;)
					if (load = tramoTypes[k] == type) {
						found = k;
						break;
					}

				Node substage;
				if (load) {
					substage = (Node)tramoGroups[found].duplicate();
				} else {
					substage = loadNode("substage" + type);
				}

				substage.setUserID(GameUtil.hashName("substage" + index));
				substage.setRenderingEnable(false);

				node.getTranslation(a);

				GameConfig.world.addChild(substage);

				if (!introMode) {
					// Only the six stage textures (indices 0-5) are checked. Each image is loaded
					// once, by the first tramo that uses it, because already-filled slots are
					// skipped.
					for (int j = 6; --j >= 0;) {
						if (images[j] == null) {
							// load both sides images
							if ((texture2d = findTexture(substage, textureIds[j])) != null) {
								images[j] = loadImage("0" + textureNames[j]);
								images[8 + j] = loadImage("1" + textureNames[j]);
							}
						}
					}
				} else {
					for (int j = 6; --j >= 0;) {
						if (images[j] == null) {
							if ((texture2d = findTexture(substage, textureIds[j])) != null) {
								// In intro mode only the side that will be shown is loaded: side 1
								// when wet, side 0 otherwise.
								if (wetMode) {
									images[8 + j] = loadImage("1" + textureNames[j]);
									continue;
								}
								images[j] = loadImage("0" + textureNames[j]);
							}
						}
					}
				}

				tramoGroups[index] = (Group)substage;

				tramoTypes[index] = type;

				substage.setTranslation(a[0], a[1], a[2]);

				group = findGroup(substage, 972108570);

				if (introMode) {
					checkGroups[index] = group;
				}

				group.setRenderingEnable(false);

				index++;
			}
		}

		// initializes each tramo collision colliders
		if (simpleMode || introMode) {
			index = 0;
			while ((group = tramoGroups[index]) != null) {
				// Each tramo owns an x/y pair, so tramo 2 uses entries 4 and 5 of halfSizes and
				// cespedOffsets.
				int offset = index << 1;
				// move colliders groups to the road group
				Group groupA = findGroup(group, 616777297);
				Group groupB = findGroup(group, 151679475);
				sideNodes[index] = ((Group)groupB.getChild(0)).getChild(0);
				roadGroups[index] = groupA;
				group.getTranslation(a);
				groupA.getTranslation(b);
				groupB.getTranslation(c);
				group.removeChild(groupA);
				roadGroup.addChild(groupA);
				// roadGroup is new and untransformed, so adding the tramo translation keeps the
				// moved group at the same world position. Tramo rotation or scale is not carried
				// over.
				groupA.setTranslation(b[0] + a[0], b[1] + a[1], b[2] + a[2]);
				groupA.setUserID(GameUtil.hashName("G_carretera" + index));
				group.removeChild(groupB);
				roadGroup.addChild(groupB);
				float x = c[0] + a[0];
				float y = c[1] + a[1];
				groupB.setTranslation(x, y, c[2] + a[2]);
				groupB.setUserID(GameUtil.hashName("G_cesped" + index));

				// The user data holds full sizes, which are halved here, e.g. "40" becomes 20.
				halfSizes[offset] = Float.valueOf(GameUtil.getUserString(group, "x")) * 0.5f;
				halfSizes[offset + 1] = Float.valueOf(GameUtil.getUserString(group, "y")) * 0.5f;

				// store cesped group position for collisions quick calc
				cespedOffsets[offset] = x;
				cespedOffsets[offset + 1] = y;

				index++;
			}
		}

		if (!unloadMode) {
			// checkpoints & count checkpoints
			node = markerNodes[0];
			group = findGroup(GameConfig.world, 13452479);
			group.getTranslation(a);

			final float groupX = a[0], groupY = a[1], groupZ = a[2];
			// Checkpoints must be named check0 up to check(n-1), one for each child of the
			// checkpoint group.
			markerCount = 0;
			int count = group.getChildCount();
			for (int j = 0; j < count; j++) {
				Node check = findTransformNode(group, "check" + j, true);
				check.getTranslation(a);
				a[0] += groupX;
				a[1] += groupY;
				a[2] += groupZ;

				Node line = ((Group)check).getChild(0);
				line.getTranslation(b);
				line.getOrientation(c);
				mark = (Node)node.duplicate();
				((Group)line).addChild(mark);
				mark.setTranslation(0, 0, 0);
				float angle = c[0];
				if (c[3] < 0)
					angle = -angle;
				mark.setOrientation(angle, 0, 0, 1);
				int pos = j << 2;
				markerPositions[pos] = a[0] + b[0];
				markerPositions[++pos] = a[1] + b[1];

				line = ((Group)check).getChild(1);
				line.getTranslation(b);
				line.getOrientation(c);
				mark = (Node)node.duplicate();
				((Group)line).addChild(mark);
				mark.setTranslation(0, 0, 0);
				angle = c[0];
				if (c[3] < 0)
					angle = -angle;
				mark.setOrientation(angle, 0, 0, 1);
				markerPositions[++pos] = a[0] + b[0];
				markerPositions[++pos] = a[1] + b[1];

				markerCount++;
			}

			// finish line check
			Transform t0 = new Transform();
			// The finish line goes right after the last checkpoint, e.g. 3 checkpoints put it at
			// entries 12-15. The count then includes the finish.
			index = markerCount << 2;
			markerNodes[2].getTranslation(a);
			node = findNode((Object3D)markerNodes[2], 945172967);
			node.getTranslation(b);
			node.getTransformTo(GameConfig.world, t0);
			t0.transform(b);
			markerPositions[index] = a[0] + b[0];
			markerPositions[++index] = a[1] + b[1];
			node = findNode((Object3D)markerNodes[2], 91137644);
			node.getTranslation(b);
			node.getTransformTo(GameConfig.world, t0);
			t0.transform(b);
			markerPositions[++index] = a[0] + b[0];
			markerPositions[++index] = a[1] + b[1];

			markerCount++;
		}

		// Modes 0 and 2 show the plain background color. Simple and intro modes pick 3 when wet
		// and 1 otherwise.
		byte bgMode = 0;
		if (simpleMode || introMode)
			bgMode = (byte)(wetMode ? 3 : 1);

		if (simpleMode || introMode)
			setTramoVisibility(wetMode ? 3 : 1);

		setBackground(bgMode);

		// explicitly requests a garbage collection
		System.gc();

	}

	/**
	 * Sets the loaded stage textures
	 */
	private final static void applyTextures(final Node node, final int side) {
		// Side 0 reads images 0-7 and side 1 reads images 8-15.
		final int sideOffset = side << 3;
		final boolean simpleMode = currentMode == 1, introMode = currentMode == 3;
		Group group;
		Texture2D texture2d;
		int k, x;
		// set quitamiedos texture
		if ((group = findGroup(node, 884719919)) != null)
			for (k = group.getChildCount(); --k >= 0;) {
				((Mesh)((Group)group.getChild(k)).getChild(0)).getAppearance(0).getTexture(0).setImage(images[sideOffset + 5]);
			}
		// set arboles_fondo texture
		if ((group = findGroup(node, 701347880)) != null)
			for (k = group.getChildCount(); --k >= 0;) {
				((Mesh)((Group)group.getChild(k)).getChild(0)).getAppearance(0).getTexture(0).setImage(images[sideOffset + 4]);
			}

		// set track textures
		if ((group = findGroup(node, 277488686)) != null) {
			for (k = group.getChildCount(); --k >= 0;) {
				Mesh mesh = (Mesh)((Group)group.getChild(k)).getChild(0);
				for (int i = mesh.getSubmeshCount(); --i >= 0;) {
					 if((texture2d = mesh.getAppearance(i).getTexture(0)) != null) {
						 if ((x = texture2d.getUserID()) == textureIds[0]) {
							 texture2d.setImage(images[sideOffset + 0]);
						 }
						 else if (x == textureIds[1]) {
							 texture2d.setImage(images[sideOffset + 1]);
						 }
						 else if (x == textureIds[2]) {
							 texture2d.setImage(images[sideOffset + 2]);
						 }
					 }	
				}	
			}
		}

		// In simple and intro modes the road and cesped groups have been moved to roadGroup, so
		// they are textured there instead, including track_central.
		if (!simpleMode && !introMode) {
			if ((group = findGroup(node, 616777297)) != null) {
				// set track_central texture
				for (k = group.getChildCount(); --k >= 0;) {
					((Mesh)((Group)group.getChild(k)).getChild(0)).getAppearance(0).getTexture(0).setImage(images[sideOffset + 3]);
				}
			}
			if ((group = findGroup(node, 151679475)) != null) {
				for (k = group.getChildCount(); --k >= 0;) {
					Mesh mesh = (Mesh)((Group)group.getChild(k)).getChild(0);
					for (int i = mesh.getSubmeshCount(); --i >= 0;) {
						 if((texture2d = mesh.getAppearance(i).getTexture(0)) != null) {
							 if ((x = texture2d.getUserID()) == textureIds[0]) {
								 texture2d.setImage(images[sideOffset + 0]);
							 }
							 else if (x == textureIds[1]) {
								 texture2d.setImage(images[sideOffset + 1]);
							 }
							 else if (x == textureIds[2]) {
								 texture2d.setImage(images[sideOffset + 2]);
							 }
						 }	
					}	
				}
			}
			return;
		}
		// colliders were moved to the road group
		group = roadGroup;
		for (k = group.getChildCount(); --k >= 0;) {
			Group child = (Group)group.getChild(k);
			for (int i = child.getChildCount(); --i >= 0;) {
				Mesh mesh = (Mesh)((Group)child.getChild(i)).getChild(0);
				for (int j = mesh.getSubmeshCount(); --j >= 0;) {
					 if((texture2d = mesh.getAppearance(j).getTexture(0)) != null) {
						 if ((x = texture2d.getUserID()) == textureIds[0]) {
							 texture2d.setImage(images[sideOffset + 0]);
						 }
						 else if (x == textureIds[1]) {
							 texture2d.setImage(images[sideOffset + 1]);
						 }
						 else if (x == textureIds[2]) {
							 texture2d.setImage(images[sideOffset + 2]);
						 }
						 else if (x == textureIds[3]) {
							 texture2d.setImage(images[sideOffset + 3]);
						 }
					 }	
				}	
			}
		}
	}

	/**
	 * Switches the car, background and tramos to the given display mode
	 * 
	 * @param bgMode
	 *            display mode (0-4)
	 */
	public final static void setCarMode(final int bgMode) {
		// set the background image for the given mode
		setBackground(bgMode);

		// The car is moved only when it is attached. Modes 0 and 2 put it in the world at the
		// start position, and the others put it under carPivot. carPivot is only set by a mode 0
		// load.
		if (carNode.getParent() != null) {
			((Group)carNode.getParent()).removeChild(carNode);
			switch (bgMode) {
			case 0:
			case 2:
				GameConfig.world.addChild(carNode);
				float[] a = scratchA;
				startNode.getTranslation(a);
				carNode.setTranslation(a[0], a[1], a[2]);
				break;
			case 1:
			case 3:
			case 4:
				carPivot.addChild(carNode);
				carNode.setTranslation(0, 0, 0);
				break;
			}
		}

		Texture2D texture2d = textures[6];
		// 6 is the side-0 car image and 14 the side-1 image. Mode 4 follows the loaded side, e.g.
		// sideIndex 1 gives 14 and variant 2.
		int k = 6;
		stageVariant = 1;
		switch (bgMode) {
		case 2:
		case 3:
			k += 8;
			stageVariant = 2;
			break;
		case 4:
			k = 6 + 8 * sideIndex;
			stageVariant = sideIndex == 0 ? 1 : 2;
			break;
		}

		// set the given car texture
		texture2d.setImage(images[k]);

		// apply loaded stage textures
		setTramoVisibility(bgMode);
	}

	/**
	 * Sets the background image and color
	 * 
	 * @param bgMode
	 *            display mode (0-4)
	 */
	private final static void setBackground(final int bgMode) {
		Image2D image2d = null;
		// Modes 3 and 4 differ only in side. A mode outside 0-4 leaves the image null and so
		// clears the background image.
		switch (bgMode) {
		case 0:
		case 2:
			image2d = images[7];
			GameConfig.world.getBackground().setColor(0xFF001280);
			break;
		case 1:
		case 4:
			image2d = images[7];
			GameConfig.world.getBackground().setColor(0xFF615A37);
			break;
		case 3:
			image2d = images[15];
			GameConfig.world.getBackground().setColor(0xFFAE9A6E);
			break;
		}
		GameConfig.world.getBackground().setImage(image2d);
	}

	/**
	 * Sets the current stage type
	 * 
	 * @param type
	 *            stage type
	 */
	public final static void setType(final int type) {
		// Any non-zero type is stored as 1.
		stageType = type == 0 ? 0 : 1;
	}

	/**
	 * Sets the track substage tramos visibility for the given display mode
	 * 
	 * @param bgMode
	 *            display mode (0-4)
	 */
	private final static void setTramoVisibility(final int bgMode) {
		Group group;
		int i = 0;
		switch (bgMode) {
		case 0:
		case 2:
			// Tramo groups fill the array from index 0 with no gaps, and the first null ends the
			// walk.
			while ((group = tramoGroups[i++]) != null) {
				group.setRenderingEnable(false);
			}
			break;
		case 1:
		case 4:
			while ((group = tramoGroups[i++]) != null) {
				applyTextures(group, 0);
				group.setRenderingEnable(true);
			}
			break;
		case 3:
			while ((group = tramoGroups[i++]) != null) {
				applyTextures(group, 1);
				group.setRenderingEnable(true);
			}
			break;
		}
	}

	// try to find a Transform object
	private final static Object3D findTransform(final Object3D parent, final String name, final boolean recurse) {
		// The "Transform" suffix is appended to the name, e.g. "times16L" is looked up as
		// "times16LTransform".
		return GameUtil.findChildByName(parent, name + "Transform");
	}

	// try to find a Transform node
	private final static Node findTransformNode(final Object3D parent, final String name, final boolean recurse) {
		return (Node)GameUtil.findChildByName(parent, name + "Transform");
	}

	// try to find a Node object
	private final static Node findNode(final Object3D parent, final int id) {
		return (Node)parent.find(id);
	}

	// try to find a Group object
	private final static Group findGroup(final Object3D parent, final int id) {
		return (Group)parent.find(id);
	}

	// try to find a Texture2D object
	private final static Texture2D findTexture(final Object3D parent, final int id) {
		return (Texture2D)parent.find(id);
	}

	// try to find a Mesh object
	private final static Mesh findMesh(final Object3D parent, final int id) {
		return (Mesh)parent.find(id);
	}

	// load a stage node model
	private final static Node loadNode(final String filename) {
		return (Node)GameUtil.loadModel(GameConfig.contentPath + filename + ".m3g");
	}

	// load a m3g image
	private final static Image2D loadImage(final String filename) {
		Image2D image = null;
		try {
			image = (Image2D)Loader.load(GameConfig.contentPath + filename + ".m3g")[0];
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			GameUtil.exitApp();
		} catch (Exception e) {
			return null;
		}
		return image;
	}

	/**
	 * Releases the marker nodes and clears the stage
	 */
	public final static void reset() {
		// Once the marker nodes are cleared, init must run again before the next stage load,
		// because loadStage duplicates markerNodes[0] and places markerNodes[1] and [2].
		for (int i = markerNodes.length; --i >= 0;)
			markerNodes[i] = null;

		clearStage();
	}

	/**
	 * Clears the stage gathered data
	 */
	private final static void clearStage() {
		int i;
		if (GameConfig.world != null) {
			// removes all children from world
			for (i = GameConfig.world.getChildCount(); --i >= 0;)
				GameConfig.world.removeChild(GameConfig.world.getChild(i));
		}
		// clear the road container group
		roadGroup = null;
		carTransform = null;
		carNode = null;

		// clear tramo groups and types
		for (i = tramoGroups.length; --i >= 0;) {
			tramoGroups[i] = null;
			tramoTypes[i] = -1;
		}
		// clear images
		for (i = images.length; --i >= 0;) {
			images[i] = null;
		}
		// clear textures
		for (i = textures.length; --i >= 0;) {
			textures[i] = null;
		}
		for (i = markerPositions.length; --i >= 0;)
			markerPositions[i] = 0;
		// clear checkpoint groups
		for (i = checkGroups.length; --i >= 0;) {
			checkGroups[i] = null;
		}

		markerCount = 0;
	}

	/**
	 * Loads the given stage in mode 3
	 * 
	 * @param id
	 *            stage id
	 * @param variant
	 *            stage variant
	 */
	public final static void loadRaceStage(final int id, final int variant) {
		loadStage(id, 3, variant);
	}

	/**
	 * Shows car node for racing
	 */
	public final static void showCar() {
		carNode.setRenderingEnable(true);
		markerNodes[1].setRenderingEnable(true);
		markerNodes[2].setRenderingEnable(true);
	}

	/**
	 * Loads stage 0 in mode 0
	 * 
	 * @param variant
	 *            stage variant
	 */
	public final static void loadPracticeStage(final int variant) {
		loadStage(0, 0, variant);
	}

	/**
	 * Sets the car texture for the given variant
	 * 
	 * @param variant
	 *            stage variant
	 */
	public final static void setTextureVariant(final int variant) {
		// update stage loaded side
		stageVariant = variant;
		Texture2D texture2d = textures[6];
		// Variant 1 shows image 6 (side 0), and any other variant shows image 14.
		texture2d.setImage(images[6 + (variant == 1 ? 0 : 8)]);
	}

	/**
	 * Updates all car wheels angle
	 */
	public final static void updateWheels() {
		if (wheelNodeA != null) {
			float angle = wheelAngle;
			// Each call turns the wheels back 20 degrees and wraps the angle into 0-360, e.g. 10
			// becomes -10 and then 350.
			angle += -20.0f;
			if (angle < 0)
				angle += 360;
			else if (angle > 360)
				angle -= 360;
			wheelNodeA.setOrientation(angle, 1.0f, 0.0f, 0.0f);
			wheelNodeB.setOrientation(angle, 1.0f, 0.0f, 0.0f);
			wheelNodeC.setOrientation(angle, 1.0f, 0.0f, 0.0f);
			wheelAngle = angle;
		}
	}

	/**
	 * Loads the stage set of times
	 */
	public static void loadTimes(final int stage) {
		Object3D transform;
		// Stage 1 reads the times16L set, and every other stage reads times20L.
		transform = stage == 1 ? findTransform(GameConfig.world, "times16L", true) : findTransform(GameConfig.world, "times20L", true);
		// The stored values are scaled by 1000, e.g. "95" becomes 95000.
		qualifyTime = Integer.valueOf(GameUtil.getUserString(transform, "qualify")).intValue() * 1000;
		for (int i = 0; i < 3; i++) {
			checkTimes[i] = Integer.valueOf(GameUtil.getUserString(transform, "check" + i)).intValue() * 1000;
		}
	}
}
