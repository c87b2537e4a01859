/*
 * Simulates one car and its chase camera on an M3G track, one frame per update call. The
 * constructor binds the car, camera and road nodes from TrackStage and GameConfig, reads the
 * labelled corner markers, and rewrites the shared TrackStage checkpoint segments in place. Each
 * update moves the car by the distance worked out at the end of the previous frame and tests for
 * checkpoint crossings. It then takes a corner code from the nearest marker, eases speed toward a
 * target, casts three downward rays to keep the car on the road, and turns the camera and
 * background. steer, lookLeft, lookRight and applyBrake set per-frame flags that update consumes
 * and clears, so input must be repeated before every update.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.RayIntersection;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class RaceScene {
	private SoundManager sound;
	private Display display;
	/**
	 * Reused result holder for every downward pick in update; only the front pick's intersected
	 * node is read.
	 */
	private RayIntersection rayHit = new RayIntersection();
	/**
	 * World-space start points of the front, right and left probe rays, recomputed each update
	 * from the current heading.
	 */
	private float probeFrontX, probeFrontY, probeFrontZ;
	private float probeRightX, probeRightY, probeRightZ;
	private float probeLeftX, probeLeftY, probeLeftZ;
	/**
	 * Track group translation captured at construction; subtracting it moves probe points into the
	 * group's coordinates before picking.
	 */
	private float groupOffsetX, groupOffsetY, groupOffsetZ;
	private World world = null;
	private Node vehicleRoot, vehicleNode, tiltNode, chassis, leanNode,
			steerNode, spinNodeC, spinNodeB, wheelLeft, wheelRight, spinNodeA,
			cameraYaw, cameraPivot, cameraBoom;
	private Camera camera;
	private Group trackGroup;
	private Background background;
	private Transform transformTmp = new Transform();
	private float[] pointBuf = new float[2];
	/**
	 * Scratch arrays overwritten by whichever method runs; each is written before it is read in
	 * the same call.
	 */
	private float[] stateBuf = new float[4];
	private float[] localBuf = new float[4];
	private float[] normalBuf = new float[4];
	private float[] orientBuf = new float[4];
	/**
	 * spinSpeed is the simulated speed that is eased toward targetSpeed; prevSpinSpeed holds last
	 * frame's value for the force calculation.
	 */
	private float spinSpeed, prevSpinSpeed;
	public float targetSpeed;
	/**
	 * Scales steering, centring and look rates; update forces it to 2 while a probe is off the
	 * road and a target speed is set.
	 */
	public int turnScale;
	private float spinAngle, speed;
	private int cropX, cropY, cropWidth, cropHeight;
	/**
	 * x, y, z is this frame's car position and x1, y1, z1 the previous one; their difference
	 * drives the speed, checkpoint and reverse tests.
	 */
	private float x, y, z, x1, y1, z1, camBaseX, camY, camBaseZ, camBaseY;
	/**
	 * heading is the car's angle about Z in degrees, advanced by turnRate each frame; yaw is the
	 * camera's angle, eased toward heading.
	 */
	private float steerOffset, heading, lean, steerAngle, prevHeading, yaw, prevYaw,
			turnRate;
	/**
	 * bounce is the forward distance that the next update applies, set from spinSpeed.
	 */
	private float liftAmount, bounce, pitchOffset;
	private float bodyHalfWidth, bodyLength;
	private float distanceTravelled;
	private boolean easyMode;
	/**
	 * Target speed table refilled by setDifficulty; setTargetSpeed derives speedLevel by exact
	 * equality with these values.
	 */
	public float speedFifth = 2.7F;
	public float speedTop = 3.0F;
	public float speedThird = 2.3F;
	public float speedFourth = 2.5F;
	public float speedFirst = 1.5F;
	public float speedSecond = 1.9F;
	public float speedStop = 0.0F;
	private float slowSpeed = 1.5F;
	private boolean autoAccel;
	public int speedLevel;
	/**
	 * contactState records which probes missed the road last update: 0 none, 1 front, 2 a side, 3
	 * front and a side, 4 all three.
	 */
	private int displaySpeed, contactState;
	/**
	 * Per-corner type code and truncated world X and Y, filled in marker-group order.
	 */
	private int[] cornerTypes, cornerX, cornerY;
	private int cornerCount;
	/**
	 * Type of the last corner that came within 8 units, -1 for none or an unlabelled marker, 8
	 * while moving against the start direction.
	 */
	private int cornerCode = -1;
	private float trackDirX, trackDirY;
	/**
	 * Index of the last nearest corner, -1 until the first search; later searches use a window
	 * around it.
	 */
	private int nearestIndex = -1;
	/**
	 * Next checkpoint to cross; it goes one past the last marker at the finish, which ends the
	 * crossing tests.
	 */
	private int checkpointIndex = 0;
	private boolean finished = false;
	private boolean passedCheckpoint = false;
	private boolean atFinishLine = false;
	private boolean snapTurn = false;
	/**
	 * steeredThisFrame and allowRotation record this frame's steer and look input; update clears
	 * them at its end.
	 */
	private boolean steeredThisFrame;
	private boolean allowRotation = true;
	/**
	 * Set from construction until the camera yaw first comes within 3 degrees of heading; look
	 * input is ignored until then.
	 */
	private boolean turnPending;
	private boolean braking;
	/**
	 * Bits for probes that missed the road this frame: 1 right, 2 left, 4 front.
	 */
	private int contactMask = 0;
	/**
	 * Set when update turned the heading away from that side's edge; steer then ignores turns
	 * toward that side.
	 */
	private boolean hitLeft, hitRight;

	public RaceScene() {
		float[] globalPos = this.stateBuf;
		float[] s = this.normalBuf;
		this.world = GameConfig.world;

		try {
			this.vehicleRoot = TrackStage.carNode;
			// Nodes are looked up by user ID; if one is missing or has the wrong type, setup stops
			// there and the exception is only printed.
			this.vehicleNode = (Node) this.vehicleRoot.find(120650302);
			this.tiltNode = ((Group) this.vehicleNode).getChild(0);
			this.chassis = ((Group) this.tiltNode).getChild(0);
			this.steerNode = (Node) this.chassis.find(47141901);
			this.leanNode = ((Group) this.steerNode).getChild(0);
			this.wheelRight = (Node) this.chassis.find(529472257);
			this.wheelLeft = (Node) this.chassis.find(549055825);
			this.spinNodeB = ((Group) this.wheelRight).getChild(0);
			this.spinNodeC = ((Group) this.wheelLeft).getChild(0);
			this.spinNodeA = (Node) this.chassis.find(1006257320);
			// Camera chain: cameraYaw turns about Z, with the pivot, the boom and finally the
			// camera as successive first children.
			this.cameraYaw = TrackStage.carTransform;
			this.cameraPivot = ((Group) this.cameraYaw).getChild(0);
			this.cameraBoom = ((Group) this.cameraPivot).getChild(0);
			this.camera = (Camera) ((Group) this.cameraBoom).getChild(0);
			this.trackGroup = TrackStage.roadGroup;
			this.world.setActiveCamera(this.camera);
			GameUtil.setCameraAspectRatio(GameConfig.world, GameConfig.aspectRatio);
			this.background = this.world.getBackground();
			// The crop origin is kept so update can scroll cropX as the camera turns.
			this.cropX = this.background.getCropX();
			this.cropY = this.background.getCropY();
			this.cropWidth = this.background.getCropWidth();
			this.cropHeight = this.background.getCropHeight();

			this.trackGroup.getTranslation(globalPos);
			this.groupOffsetX = globalPos[0];
			this.groupOffsetY = globalPos[1];
			this.groupOffsetZ = globalPos[2];

			this.cornerCode = -1;

			// checkGroups is read up to its first null entry; this first pass only counts children
			// to size the corner arrays.
			Group checkGroups[] = TrackStage.checkGroups;
			int total = 0;
			Group marker;

			for (int groupIndex = 0; (marker = checkGroups[groupIndex]) != null; groupIndex++) {
				total += marker.getChildCount();
			}

			this.cornerCount = total;
			this.cornerTypes = new int[total];
			this.cornerX = new int[total];
			this.cornerY = new int[total];
			int cornerSlot = 0;

			Node marker2;

			// Second pass: each corner's position is its group's parent translation plus the
			// group's own plus the corner's, and the marker groups are hidden.
			for (int idx = 0; (marker = checkGroups[idx]) != null; idx++) {
				marker.getParent().getTranslation(globalPos);
				marker.setRenderingEnable(false);
				marker.getTranslation(s);
				float offX = s[0] + globalPos[0];
				float offY = s[1] + globalPos[1];

				int cornerIndex = 0;

				// Corners are taken by name as corner0Transform, corner1Transform and so on, up to
				// the first missing number, filling slots consecutively across groups.
				while ((marker2 = (Node) GameUtil.findChildByName(marker, "corner" + cornerIndex + "Transform")) != null) {
					String testName;
					// The Test string maps L45, R45, L90, R90, L135, R135, L180 and R180 to codes
					// 0 to 7; a marker without it gets -1.
					if ((testName = GameUtil.getUserString(marker2, "Test")) != null) {

						if (testName.compareTo("L45") == 0) {
							this.cornerTypes[cornerSlot] = 0;
						} else if (testName.compareTo("R45") == 0) {
							this.cornerTypes[cornerSlot] = 1;
						} else if (testName.compareTo("L90") == 0) {
							this.cornerTypes[cornerSlot] = 2;
						} else if (testName.compareTo("R90") == 0) {
							this.cornerTypes[cornerSlot] = 3;
						} else if (testName.compareTo("L135") == 0) {
							this.cornerTypes[cornerSlot] = 4;
						} else if (testName.compareTo("R135") == 0) {
							this.cornerTypes[cornerSlot] = 5;
						} else if (testName.compareTo("L180") == 0) {
							this.cornerTypes[cornerSlot] = 6;
						} else if (testName.compareTo("R180") == 0) {
							this.cornerTypes[cornerSlot] = 7;
						}
					} else {
						this.cornerTypes[cornerSlot] = -1;
					}

					marker2.getTranslation(s);

					// Truncation to int makes the distance test in update work in whole units.
					this.cornerX[cornerSlot] = (int) (s[0] + offX);
					this.cornerY[cornerSlot] = (int) (s[1] + offY);
					cornerIndex++;
					cornerSlot++;
				}
			}

			// Rewrites the shared checkpoint segments in place from their first point, so a second
			// call would shift them again.
			this.projectCorners();

			// The start offset gives the fixed course direction for update's reverse test; a zero
			// offset stays zero after normalize2D, so reversing is never detected.
			globalPos[0] = TrackStage.startOffsetX;
			globalPos[1] = TrackStage.startOffsetY;

			normalize2D(globalPos);
			this.trackDirX = globalPos[0];
			this.trackDirY = globalPos[1];
			globalPos[3] = globalPos[2] = globalPos[1] = globalPos[0] = 0.0F;
			pitchOffset = bounce = liftAmount = turnRate = spinAngle = targetSpeed = prevSpinSpeed = spinSpeed = prevYaw = yaw = steerAngle = lean = prevHeading = heading = steerOffset = 0.0F;
			this.vehicleNode.getOrientation(this.orientBuf);
			this.steerOffset = 0.0F;
			// The camera starts 180 degrees from the car's zero heading, and update eases it round
			// while turnPending is set.
			this.yaw += 180.0F;
			this.cameraYaw.setOrientation(this.yaw, 0.0F, 0.0F, 1.0F);
			this.pointBuf[0] = 2.0F;
			this.pointBuf[1] = 4.0F;
			// Probe geometry: the front probe sits 3 units ahead and the side probes 1.5 units to
			// each side.
			this.bodyLength = 3.0F;
			this.bodyHalfWidth = this.bodyLength * 0.5F;
			this.vehicleRoot.getTranslation(globalPos);
			this.x1 = globalPos[0];
			this.y1 = globalPos[1];
			this.z1 = globalPos[2];
			// The previous position starts at the current one, so the first frame's displacement
			// is only the forward move.
			this.z1 += 0.01F;
			this.x = this.x1;
			this.y = this.y1;
			this.z = this.z1;
			this.cameraBoom.getTranslation(globalPos);
			this.camBaseX = globalPos[0];
			this.camY = this.camBaseY = globalPos[1];
			this.camBaseZ = globalPos[2];
			this.steeredThisFrame = false;
			this.turnPending = true;
			this.hitLeft = false;
			this.hitRight = false;
			this.contactMask = 0;
			this.braking = false;
			this.speedLevel = 0;
			this.displaySpeed = 0;
			this.contactState = 0;
			this.distanceTravelled = 0.0F;
			this.passedCheckpoint = false;
			this.finished = false;
			this.snapTurn = false;
			this.nearestIndex = -1;
			this.checkpointIndex = 0;
			// Starts with the easy speed table; autoAccel stays off until enableAuto.
			this.setDifficulty(true);
			this.autoAccel = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Read outside the try, so these are set even when scene setup threw.
		this.sound = GameConfig.game.sound;
		this.display = GameConfig.game.display;
		System.gc();
	}

	public final boolean isFinished() {
		return this.finished;
	}

	/**
	 * True only for the update in which a non-final checkpoint was crossed.
	 */
	public final boolean hasPassedCheckpoint() {
		boolean checkpoint = this.passedCheckpoint;
		return checkpoint;
	}

	public final int getCornerCode() {
		return this.cornerCode;
	}

	/**
	 * Lets update choose target speeds from the corner code, but only in hard mode and before the
	 * finish.
	 */
	public final void enableAuto() {
		this.autoAccel = true;
	}

	/**
	 * Hard mode narrows the table and raises speedStop to 2.7, and GameConfig.state above 1 raises
	 * the top three, e.g. easy speedTop 3.0 becomes 3.6. Equal values, such as hard speedTop,
	 * speedFifth and speedStop at 2.7, resolve to the first match in setTargetSpeed.
	 */
	public final void setDifficulty(boolean easy) {
		this.easyMode = easy;

		if (this.easyMode) {
			speedTop = 3.0F;
		} else {
			speedTop = 2.7F;
		}

		speedFifth = 2.7F;

		if (this.easyMode) {
			speedFourth = 2.5F;
		} else {
			speedFourth = 2.25F;
		}

		if (this.easyMode) {
			speedThird = 2.3F;
		} else {
			speedThird = 2.25F;
		}

		if (this.easyMode) {
			speedSecond = 1.9F;
		} else {
			speedSecond = 1.8F;
		}

		if (this.easyMode) {
			speedFirst = 1.5F;
		} else {
			speedFirst = 1.8F;
		}

		if (this.easyMode) {
			slowSpeed = 1.5F;
		} else {
			slowSpeed = 1.0F;
		}

		if (this.easyMode) {
			speedStop = 0.0F;
		} else {
			speedStop = 2.7F;
		}

		if (GameConfig.state > 1) {
			speedTop *= 1.2F;
			speedFifth *= 1.1F;
			speedFourth *= 1.05F;
		}

	}

	/**
	 * Braking lasts for the next update only, unless auto mode keeps the flag set.
	 */
	public final void applyBrake() {
		this.braking = true;
	}

	/**
	 * Example: 0.5 units per frame at 20 frames per second gives displaySpeed 36, returned as 72.
	 */
	public final int getDisplaySpeed() {
		return (int) (this.displaySpeed * 2.0F);
	}

	/**
	 * Once set, the flag stays on, and update spins the camera each frame instead of following the
	 * heading.
	 */
	public final void requestSnapTurn(boolean value) {
		this.snapTurn = true;
	}

	/**
	 * Swings the camera at turnScale*64 degrees per second, no more than 90 from the heading, e.g.
	 * 6.4 degrees per call at turnScale 2 and 0.05 s. Clearing allowRotation stops update pulling
	 * it back this frame.
	 */
	public final void lookLeft() {
		if (!this.turnPending) {
			if (this.yaw > -90.0F + this.heading) {
				this.yaw -= GameConfig.frameSeconds * (float) (this.turnScale << 6);
			}

			this.allowRotation = false;
		}
	}

	/**
	 * Mirror of lookLeft, on the other side of the heading.
	 */
	public final void lookRight() {
		if (!this.turnPending) {
			if (this.yaw < 90.0F + this.heading) {
				this.yaw += GameConfig.frameSeconds * (float) (this.turnScale << 6);
			}

			this.allowRotation = false;
		}
	}

	/**
	 * Changes turnRate by turnScale*8 per second, clamped to ±45; update adds turnRate to heading
	 * every frame, so this sets a turning speed, not an angle. Turns toward a side that update is
	 * pushing the car away from are ignored.
	 */
	public final void steer(int direction) {
		if (!this.finished) {
			if (direction > 0) {
				if (!this.hitLeft) {
					this.turnRate += GameConfig.frameSeconds * (float) (this.turnScale << 3);
					if (this.turnRate > 45.0F) {
						this.turnRate = 45.0F;
					}
				}
			} else if (direction < 0 && !this.hitRight) {
				this.turnRate -= GameConfig.frameSeconds * (float) (this.turnScale << 3);
				if (this.turnRate < -45.0F) {
					this.turnRate = -45.0F;
				}
			}

			this.steeredThisFrame = true;
		}
	}

	/**
	 * Order matters: the move uses last frame's bounce, the probes use this frame's heading and
	 * bounce, and input flags are cleared near the end.
	 */
	public final void update() {
		float[] globalPos = this.stateBuf;
		float[] localPos = this.localBuf;
		Transform transMatLocal = this.transformTmp;
		int pickMask = -1;
		float step = GameConfig.frameSeconds;
		// Track side 0 uses the softer acceleration and braking factors below.
		boolean oppositeColor = TrackStage.sideIndex == 0;
		this.passedCheckpoint = false;
		// w = 0 makes the transform treat the vector as a direction, so only the car's rotation
		// applies and the move follows the heading.
		localPos[0] = 0.0F;
		localPos[1] = this.bounce;
		localPos[2] = 0.0F;
		localPos[3] = 0.0F;
		vehicleNode.getTransformTo(vehicleRoot, transMatLocal);
		transMatLocal.transform(localPos);
		vehicleRoot.translate(localPos[0], localPos[1], localPos[2]);
		vehicleRoot.getTranslation(globalPos);
		this.x = globalPos[0];
		this.y = globalPos[1];
		this.z = globalPos[2];

		float sX = this.x - this.x1;
		float sY = this.y - this.y1;

		float[] vertList = TrackStage.markerPositions;
		float lastMarker = TrackStage.markerCount - 1;
		float checkpoint = this.checkpointIndex;

		// Test whether this frame's movement crossed the next checkpoint line
		if (checkpoint <= lastMarker) {
			// Each marker holds four floats, the two ends of its line, which projectCorners
			// stretched to 300 units.
			int index = (int) checkpoint << 2;
			float p1x = vertList[index++];
			float p1y = vertList[index++];
			float p2x = vertList[index++];
			float p2y = vertList[index];

			// The movement segment runs from the previous position p4 to the current one p3.
			float p3x = this.x;
			float p3y = this.y;
			globalPos[0] = this.x - this.x1;
			globalPos[1] = this.y - this.y1;
			float p4x = p3x - globalPos[0];
			float p4y = p3y - globalPos[1];

			boolean intersects;
			// t is the position along the movement and u along the checkpoint line; both must lie
			// in 0..1. A zero denominator means parallel lines, which never count as crossing.
			float denom = (p4x - p3x) * (p1y - p2y) - (p1x - p2x)
					* (p4y - p3y);
			if (denom != 0.0F) {
				float tNum = (p1x - p3x) * (p1y - p2y) - (p1x - p2x)
						* (p1y - p3y);
				float uNum = (p4x - p3x) * (p1y - p3y) - (p1x - p3x)
						* (p4y - p3y);

				float inv = 1.0F / denom;
				float t = tNum * inv;
				float u = uNum * inv;

				intersects = u >= 0.0F && u <= 1.0F && t >= 0.0F && t <= 1.0F;
			} else {
				intersects = false;
			}

			// Crossing the final marker finishes the race and brakes toward speedStop; an earlier
			// marker sets passedCheckpoint for this frame only.
			if (intersects) {
				if (checkpoint == lastMarker) {
					this.braking = true;
					this.finished = true;
					this.setTargetSpeed(this.speedStop);
					this.checkpointIndex++;
				} else {
					this.passedCheckpoint = true;
					this.checkpointIndex++;
				}
			}
		}

		float px = (int) this.x;
		float py = (int) this.y;
		int nearest = -1;
		int threshSqr = 999999;
		float indexA = 1.0F;
		// With no previous nearest corner, indices 1 to cornerCount-1 are searched; index 0 is
		// never examined.
		int indexB = this.cornerCount - 1;

		// Search the corners around the last nearest one
		if (this.nearestIndex >= 0) {
			// Otherwise an 8-corner window starts 4 before the last nearest, clamped at 1 and cut
			// at the end, e.g. nearest 10 of 12 searches 6 to 11.
			indexA = this.nearestIndex - 4;
			indexB = 8;
			if (indexA < 1.0F) {
				indexA = 1.0F;
			}

			if (indexA + 8 > this.cornerCount) {
				indexB = this.cornerCount - (int) indexA;
			}
		} else {
			nearest = 1;
		}

		int endIndex = indexB + (int) indexA;

		for (int cornerIndex = (int) indexA; cornerIndex < endIndex; cornerIndex++) {
			int dX = abs(this.cornerX[cornerIndex] - (int) px);
			int dY = abs(this.cornerY[cornerIndex] - (int) py);

			// Squared distance in whole units; a tie keeps the earlier corner.
			float distSqr = dX * dX + dY * dY;
			if (distSqr < threshSqr) {
				nearest = cornerIndex;
				this.nearestIndex = cornerIndex;
				threshSqr = (int) distSqr;
			}
		}

		// Within 8 units (64 squared) the nearest corner's type becomes the code, except while
		// reverse code 8 is active; otherwise the old code stays.
		if (this.cornerCode != 8 && threshSqr <= 64) {
			this.cornerCode = this.cornerTypes[nearest];
		}

		// The displacement projected on the start direction below -0.4 sets code 8, e.g. moving
		// 0.5 straight back gives -0.5; leaving reverse resets to -1.
		if (sX * this.trackDirX + sY * this.trackDirY < -0.4D) {
			this.cornerCode = 8;
		} else if (this.cornerCode == 8) {
			this.cornerCode = -1;
		}

		// Sound 1 loops while reversing and stops once the code is back to -1.
		if (this.cornerCode == 8) {
			if (!this.sound.isSfxPlaying(1)) {
				this.sound.playSfx(1);
			}
		} else if (this.cornerCode == -1 && this.sound.isSfxPlaying(1)) {
			this.sound.stopSfx(1);
		}

		globalPos[0] = sX;
		globalPos[1] = sY;
		globalPos[2] = 0.0F;
		// speed is distance per frame, not per second.
		this.speed = (float) Math.sqrt(globalPos[0] * globalPos[0] + globalPos[1] * globalPos[1]);
		this.distanceTravelled += this.speed;

		float diff;
		// The wheels turn back 144 degrees per unit travelled, wrapped by a single add or subtract
		// of 360, e.g. 0.1 units gives -14.4; nodes update only beyond 0.5 degrees.
		if (this.spinSpeed > 0.0F) {
			diff = -this.speed * 144.0F;
			float oldVal = this.spinAngle;
			float newVal = oldVal + diff;

			if (newVal < 0.0F) {
				newVal += 360.0F;
			} else if (newVal > 360.0F) {
				newVal -= 360.0F;
			}

			if (diff < -0.5F) {
				this.spinNodeA.setOrientation(newVal, 1.0F, 0.0F, 0.0F);
				this.spinNodeB.setOrientation(newVal, 1.0F, 0.0F, 0.0F);
				this.spinNodeC.setOrientation(newVal, 1.0F, 0.0F, 0.0F);
			}

			this.spinAngle = newVal;
		}

		boolean leftRecheckOff = false;
		boolean rightRecheckOff = false;

		// The opening camera swing ends once yaw is within 3 degrees of heading, which enables
		// look input.
		if (this.turnPending && abs(this.heading - this.yaw) < 3.0F) {
			this.turnPending = false;
		}

		// turnRate is in degrees per frame and is applied before the edge pushes below change
		// heading further.
		this.heading += this.turnRate;

		// atFinishLine here is last frame's value, because it is reset before the probes run.
		int autoOverride = (!this.easyMode && this.autoAccel && !this.finished) ? 1 : 0;
		if (autoOverride != 0) {
			if (this.atFinishLine) {
				if (this.targetSpeed != this.slowSpeed) {
					this.setTargetSpeed(this.slowSpeed);
				}
			} else if (this.cornerCode == -1) {
				if (this.targetSpeed < this.speedTop) {
					this.setTargetSpeed(this.speedTop);
				}
			} else {
				// Straight road (-1) only raises the target to speedTop; 45-degree codes hold
				// speedTop, 90 speedFourth, 135 speedThird, 180 caps at speedSecond; code 8 leaves
				// it alone.
				switch (this.cornerCode) {
				case 0:
				case 1:
					if (this.targetSpeed != this.speedTop) {
						this.setTargetSpeed(this.speedTop);
					}
					break;

				case 2:
				case 3:
					if (this.targetSpeed != this.speedFourth) {
						this.setTargetSpeed(this.speedFourth);
					}
					break;

				case 4:
				case 5:
					if (this.targetSpeed != this.speedThird) {
						this.setTargetSpeed(this.speedThird);
					}
					break;

				case 6:
				case 7:
					if (this.targetSpeed > this.speedSecond) {
						this.setTargetSpeed(this.speedSecond);
					}
					break;

				default:
					break;
				}
			}
		}

		if (this.finished) {
			this.targetSpeed = 0.0F;
		}

		float longForce;
		// Braking decays speed in proportion to itself, adding 4 to the factor after the finish;
		// otherwise speed lags toward the target, e.g. target 3.0, previous 1.0 on side 0 gives
		// 2.4.
		if (this.braking) {
			longForce = -(this.prevSpinSpeed * ((oppositeColor ? 2.0F : 2.5F) + (this.finished ? 4 : 0)));
		} else {
			longForce = (this.targetSpeed - this.prevSpinSpeed) * (oppositeColor ? 1.2F : 1.8F);
		}

		if (longForce != 0.0F) {

			// The force, clamped to ±3, doubles as the lean angle about X, so the body tilts under
			// acceleration and braking; below 0.1 it is zero.
			if (abs(longForce) > 0.01F) {
				float clamped = longForce;
				if (longForce > 3.0F) {
					clamped = 3.0F;
				} else if (clamped < -3.0F) {
					clamped = -3.0F;
				}

				if ((clamped < 0.0F ? -clamped : clamped) > 0.1F) {
					this.lean = clamped;
				} else {
					this.lean = 0.0F;
				}
			}

			this.spinSpeed += step * longForce;
		}

		if ((longForce < 0.0F ? -longForce : longForce) < 0.1F) {
			this.lean = 0.0F;
		}

		// The camera boom drops by half the speed whenever the speed is above 0.1.
		if (this.spinSpeed > 0.1F) {
			this.camY = this.camBaseY - this.spinSpeed * 0.5F;
			this.cameraBoom.setTranslation(this.camBaseX, this.camY, this.camBaseZ);
		}

		// Next frame's forward distance, never negative, e.g. speed 2.5 at 0.05 s per frame gives
		// 1.0 unit.
		this.bounce = (this.spinSpeed < 0.0F ? 0.0F : this.spinSpeed) * (step * 8.0F);

		if (this.prevSpinSpeed == 0.0F) {
			this.prevSpinSpeed = 0.1F;
		}

		// The new heading is applied now so the probe offsets below follow it.
		this.vehicleNode.setOrientation(this.heading, 0.0F, 0.0F, 1.0F);
		this.hitLeft = false;
		this.hitRight = false;

		// Initialize contact flags for this frame
		boolean lostTrackFront = false;
		boolean lostTrackSide = false;
		boolean safeZoneLeft = false;
		boolean safeZoneRight = false;

		this.atFinishLine = false;

		Group trackGroup = this.trackGroup;
		float bounce = this.bounce;
		// The front probe starts bodyLength plus the coming move ahead of the car and one unit
		// above it, testing where the car is heading.
		localPos[0] = 0.0F;
		localPos[1] = this.bodyLength + bounce;
		localPos[2] = 0.0F;
		localPos[3] = 0.0F;
		vehicleNode.getTransformTo(vehicleRoot, transMatLocal);
		transMatLocal.transform(localPos);
		this.probeFrontX = this.x + localPos[0];
		this.probeFrontY = this.y + localPos[1];
		this.probeFrontZ = this.z + localPos[2] + 1.0F;
		// Side probes sit bodyHalfWidth to each side and bodyHalfWidth+1 plus the coming move
		// ahead, e.g. 1.5 across and 2.5 forward at rest.
		localPos[0] = this.bodyHalfWidth;
		localPos[1] = this.bodyHalfWidth + bounce + 1.0F;
		localPos[2] = 0.0F;
		localPos[3] = 0.0F;
		vehicleNode.getTransformTo(vehicleRoot, transMatLocal);
		transMatLocal.transform(localPos);
		float rightOffsetX = localPos[0];
		float rightOffsetY = localPos[1];
		this.probeRightX = this.x + rightOffsetX;
		this.probeRightY = this.y + rightOffsetY;
		this.probeRightZ = this.z + 1.0F;
		localPos[0] = -this.bodyHalfWidth;
		localPos[1] = this.bodyHalfWidth + bounce + 1.0F;
		localPos[2] = 0.0F;
		localPos[3] = 0.0F;
		vehicleNode.getTransformTo(vehicleRoot, transMatLocal);
		transMatLocal.transform(localPos);
		float leftOffsetX = localPos[0];
		float leftOffsetY = localPos[1];
		this.probeLeftX = this.x + leftOffsetX;
		this.probeLeftY = this.y + leftOffsetY;
		this.probeLeftZ = this.z + 1.0F;
		this.contactMask = 0;

		// Cast rays straight down from each probe to see whether it is still over the road
		if (!trackGroup.pick(pickMask, this.probeFrontX - this.groupOffsetX, this.probeFrontY - this.groupOffsetY,
				this.probeFrontZ - this.groupOffsetZ, 0.0F, 0.0F, -1.0F, this.rayHit)) {

			lostTrackFront = true;
			this.contactMask |= 4;

		} else {
			// A front ray that lands on any TrackStage.sideNodes node sets atFinishLine and caps
			// the target at slowSpeed.
			Node r = this.rayHit.getIntersected();
			Node[] sideNodes = TrackStage.sideNodes;

			for (int i = sideNodes.length; --i >= 0;) {
				if (r == sideNodes[i]) {
					this.atFinishLine = true;

					if (this.targetSpeed > this.slowSpeed) {
						this.setTargetSpeed(this.slowSpeed);
					}
				}
			}
		}

		// A side probe that misses sets its bit and marks that side as off the road.
		if (!trackGroup.pick(pickMask, this.probeRightX - this.groupOffsetX, this.probeRightY - this.groupOffsetY,
				this.probeRightZ - this.groupOffsetZ, 0.0F, 0.0F, -1.0F, this.rayHit)) {
			lostTrackSide = true;
			safeZoneRight = true;
			this.contactMask |= 1;
		}

		if (!trackGroup.pick(pickMask, this.probeLeftX - this.groupOffsetX, this.probeLeftY - this.groupOffsetY,
				this.probeLeftZ - this.groupOffsetZ, 0.0F, 0.0F, -1.0F, this.rayHit)) {
			lostTrackSide = true;
			safeZoneLeft = true;
			this.contactMask |= 2;
		}

		// A second ray from a point offset in world X and 2 units back in world Y refines the
		// push; mask 2 tests leftRecheckOff, any other nonzero mask rightRecheckOff.
		if (this.contactMask > 0) {
			if (this.contactMask != 2) {
				if (!trackGroup.pick(pickMask, this.x + -(leftOffsetX + 1.0F) - this.groupOffsetX,
						this.y + -2.0F - this.groupOffsetY, this.z + 1.0F - this.groupOffsetZ, 0.0F, 0.0F, -1.0F,
						this.rayHit)) {
					rightRecheckOff = true;
				}
			} else if (this.contactMask != 1 && !trackGroup.pick(pickMask, this.x + -(rightOffsetX + 1.0F) - this.groupOffsetX,
					this.y + -2.0F - this.groupOffsetY, this.z + 1.0F - this.groupOffsetZ, 0.0F, 0.0F, -1.0F, this.rayHit)) {
				leftRecheckOff = true;
			}
		}

		this.hitLeft = false;
		this.hitRight = false;

		// Off-road feedback: sound 0 loops, the display vibrates for 100 ms if enabled, and
		// turnScale becomes 2 while a target is set.
		if (this.contactMask > 0) {
			if (!sound.isSfxPlaying(0)) {
				sound.playSfx(0);
			}

			if (GameSettings.vibrationEnabled) {
				display.vibrate(100);
			}

			if (this.targetSpeed != 0.0F) {
				this.turnScale = 2;
			}

			// All three probes off, or only the front, stops the car dead unless finished; the
			// front with one side off drops the target to speedFirst instead.
			if (lostTrackFront && safeZoneLeft && safeZoneRight) {
				this.setTargetSpeed(this.speedStop);

				if (!this.finished) {
					this.spinSpeed = 0.0F;
					this.bounce = this.spinSpeed;
				}

			} else {

				if (!lostTrackSide) {
					if (lostTrackFront) {
						this.setTargetSpeed(this.speedStop);

						if (!this.finished) {
							this.spinSpeed = 0.0F;
							this.bounce = 0.0F;
						}
					}

				} else if (lostTrackFront && !this.finished) {
					this.setTargetSpeed(this.speedFirst);
				}

				// One side off turns the heading away by 2 degrees, plus 3 if the front is off and
				// 2.5 if the recheck missed, up to 7.5; both sides off gives no push.
				if (safeZoneLeft && !safeZoneRight) {
					this.heading -= 2.0F;
					if (lostTrackFront) {
						this.heading -= 3.0F;
					}

					if (leftRecheckOff) {
						this.heading -= 2.5F;
					}

					this.hitLeft = true;
				} else if (safeZoneRight && !safeZoneLeft) {
					this.heading += 2.0F;
					if (lostTrackFront) {
						this.heading += 3.0F;
					}

					if (rightRecheckOff) {
						this.heading += 2.5F;
					}

					this.hitRight = true;
				}
			}
		} else if (sound.isSfxPlaying(0)) {
			sound.stopSfx(0);
		}

		// Later checks override earlier ones, so the most severe matching state wins.
		if (this.contactMask == 0) {
			this.contactState = 0;
		} else {
			if (lostTrackFront) {
				this.contactState = 1;
			}

			if (lostTrackSide) {
				this.contactState = 2;
			}

			if (lostTrackFront && lostTrackSide) {
				this.contactState = 3;
			}

			if (lostTrackFront && safeZoneLeft && safeZoneRight) {
				this.contactState = 4;
			}
		}

		float headingChange;
		// The heading change is truncated to whole degrees before scaling, so turns under 1 degree
		// give no roll, e.g. 3.7 gives 2.4, while 10 clamps to 5.
		if ((headingChange = (int) (this.heading - this.prevHeading)) != 0.0F) {
			this.steerAngle = headingChange * 0.8F;
			if (this.steerAngle > 5.0F) {
				this.steerAngle = 5.0F;
			} else if (this.steerAngle < -5.0F) {
				this.steerAngle = -5.0F;
			}
		} else {
			this.steerAngle = 0.0F;
		}

		this.prevSpinSpeed = this.spinSpeed;

		// Manual braking lasts one frame; in auto mode the flag stays set, including after the
		// finish sets it.
		if (this.braking && autoOverride == 0) {
			this.braking = false;
		}

		// Per-frame distance times frames per second times 3.6.
		this.displaySpeed = (int) (this.speed * GameConfig.framesPerSecond * 3.6F);

		// Saved only now so next frame's displacement spans the whole move.
		this.x1 = this.x;
		this.y1 = this.y;
		this.z1 = this.z;
		float vSteerDecay;

		// Let the steering return to centre when no input was given
		if (!this.steeredThisFrame) {
			// With no steer call this frame, turnRate steps toward zero by turnScale*4 per frame
			// without crossing it, e.g. 10 at turnScale 2 goes 10, 2, 0.
			float rate = this.turnRate;
			if (rate != 0.0F) {
				if (rate > 0.0F) {
					if ((rate -= (float) (this.turnScale << 2)) < 0.0F) {
						rate = 0.0F;
					}
				} else if (rate < 0.0F && (rate += (float) (this.turnScale << 2)) > 0.0F) {
					rate = 0.0F;
				}
			}

			this.turnRate = rate;
		}

		// Cleared every frame, so steer must be called before each update to keep turning.
		this.steeredThisFrame = false;
		vSteerDecay = this.turnRate;
		// The wheel nodes show the turn rate as a steering angle about Z.
		if (abs(vSteerDecay) > 0.1F) {
			this.wheelRight.setOrientation(vSteerDecay, 0.0F, 0.0F, 1.0F);
			this.wheelLeft.setOrientation(vSteerDecay, 0.0F, 0.0F, 1.0F);
		}

		// The camera follows only when no look call happened this frame.
		if (this.allowRotation) {
			// The camera spins at 45 degrees per second, with yaw held in 0 to 360 by single
			// wraps.
			if (this.snapTurn) {
				if (this.yaw < 0.0F) {
					this.yaw += 360.0F;
				} else if (this.yaw > 360.0F) {
					this.yaw -= 360.0F;
				}

				this.yaw += step * 45.0F;
				if (this.yaw < 0.0F) {
					this.yaw += 360.0F;
				} else if (this.yaw > 360.0F) {
					this.yaw -= 360.0F;
				}
			} else if (abs(this.heading - this.yaw) > 1.0F) {
				// During the opening swing yaw closes 0.9*frameSeconds of the gap each frame, e.g.
				// 8.1 degrees of 180 at 0.05 s; afterwards it closes 20 percent.
				if (this.turnPending) {
					this.yaw += (this.heading - this.yaw) * step * 0.9F;
				} else {
					this.yaw += (this.heading - this.yaw) * 0.2F;
				}
			}
		}

		// Reset so look input must be repeated each frame to hold the camera off-centre.
		this.allowRotation = true;
		this.cameraYaw.setOrientation(this.yaw, 0.0F, 0.0F, 1.0F);
		// The background scrolls 4 pixels per whole degree of camera turn, e.g. a 2.6-degree turn
		// shifts cropX by -8.
		this.cropX -= (int) (this.yaw - this.prevYaw) << 2;
		this.background.setCrop(this.cropX, this.cropY, this.cropWidth, this.cropHeight);
		this.vehicleNode.setOrientation(this.heading, 0.0F, 0.0F, 1.0F);
		// tiltNode is reset to no rotation; lean rotates about X and steerAngle about Y.
		this.tiltNode.setOrientation(0.0F, 1.0F, 0.0F, 0.0F);
		this.leanNode.setOrientation(this.lean, 1.0F, 0.0F, 0.0F);
		this.steerNode.setOrientation(this.steerAngle, 0.0F, 1.0F, 0.0F);
		this.prevHeading = this.heading;
		this.prevYaw = this.yaw;
	}

	// Stretches each checkpoint segment to a long line through its first point
	private void projectCorners() {
		float[] vec2D = this.normalBuf;
		float[] checkPositions = TrackStage.markerPositions;
		int checkCount = TrackStage.markerCount;

		// Example: ends (0,0) and (3,4) give direction (0.6,0.8) and become (90,120) and
		// (-90,-120); a zero-length segment collapses onto its first point.
		while (--checkCount >= 0) {
			int currentPos = checkCount << 2;
			float currentX1 = checkPositions[currentPos++];
			float currentY1 = checkPositions[currentPos++];
			vec2D[0] = checkPositions[currentPos++];
			vec2D[1] = checkPositions[currentPos];

			vec2D[0] -= currentX1;
			vec2D[1] -= currentY1;
			normalize2D(vec2D);

			float normal1x = vec2D[0];
			float normal1y = vec2D[1];
			currentPos = checkCount << 2;
			checkPositions[currentPos++] = currentX1 + normal1x * 150.0F;
			checkPositions[currentPos++] = currentY1 + normal1y * 150.0F;
			checkPositions[currentPos++] = currentX1 + (normal1x * -150.0F);
			checkPositions[currentPos] = currentY1 + (normal1y * -150.0F);
		}
	}

	/**
	 * After the finish the request becomes speedStop, and on a finish-line node it is capped at
	 * slowSpeed. speedLevel takes the first exact match in table order; an unmatched speed leaves
	 * it unchanged.
	 */
	public final void setTargetSpeed(float speed) {
		float newSpeed = speed;

		if (this.finished) {
			newSpeed = this.speedStop;
		} else if (this.atFinishLine && newSpeed > this.slowSpeed) {
			newSpeed = this.slowSpeed;
		}

		if (newSpeed == this.speedTop) {
			this.speedLevel = 6;
		} else if (newSpeed == this.speedFifth) {
			this.speedLevel = 5;
		} else if (newSpeed == this.speedFourth) {
			this.speedLevel = 4;
		} else if (newSpeed == this.speedThird) {
			this.speedLevel = 3;
		} else if (newSpeed == this.speedSecond) {
			this.speedLevel = 2;
		} else if (newSpeed == this.speedFirst) {
			this.speedLevel = 1;
		} else if (newSpeed == this.slowSpeed) {
			this.speedLevel = 1;
		} else if (newSpeed == this.speedStop) {
			this.speedLevel = 0;
		}

		this.targetSpeed = newSpeed;
	}

	/**
	 * A zero vector stays zero instead of dividing by zero.
	 */
	private static void normalize2D(float[] vec) {
		float len = vec[0] * vec[0] + vec[1] * vec[1];
		if (len == 0.0F) {
			len = 1.0F;
		}
		len = 1.0F / (float) Math.sqrt(len);
		vec[0] *= len;
		vec[1] *= len;
	}

	private static float abs(float value) {
		return value < 0.0F ? -value : value;
	}

	private static int abs(int value) {
		return value < 0 ? -value : value;
	}
}
