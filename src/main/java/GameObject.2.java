/**
 * Game entity whose update() runs one behaviour per frame, chosen by kind: trigger zones,
 * switches, movers, lifts, pickups, warps, carriers, debris, effects and shots. Objects talk to
 * each other mostly through GameCanvas lookups by key or id, through parent links and through
 * their stats and stateData arrays. They also share static state: the attack masks read by
 * findAttackTarget, the active warp effect, the camera boundary and the flying-letter text.
 * Positions are fixed point: stored stats coordinates are shifted left by 8 before they are
 * compared with pos_x and pos_y. Each object can belong to up to five intrusive lists, whose heads
 * are in listHeads.
 */
class GameObject implements Updatable, FrameTable, Renderable {

	int id;
	int state;
	short[] stats;
	int pos_x;
	int pos_y;
	private int health;
	private int maxHealth;
	public int stepX;
	public int stepY;
	public int dx;
	public int dy;
	public int extra;
	int prevDirection = -1;
	int direction = -1;
	public GameObject parent;
	// heads of the object lists, walked through nextInList
	static GameObject[] listHeads = new GameObject[5];
	int age;
	private int cachedFrame = -1;
	// bit masks of the kinds findAttackTarget looks for (kinds 0-63 and 64-127)
	public static long col_bit_lo = 0L;
	public static long col_bit_hi = 0L;
	public static GameObject lastHitTarget = null;
	private static int boundary_col_left;
	private static int boundary_col_right;
	private static int boundary_row_top;
	private static int boundary_row_bottom;
	public static int textTimer;
	private static int textStringId;
	public static int[] letterOffsets;
	public static boolean forceAction;
	public static GameObject warpEffect;
	private static int scrollSpeed;
	private static int[] tempPair = new int[2];
	private static int[] DIRS_X = {128, -128, 128, -128};
	private static int[] DIRS_Y = {-128, -128, 128, 128};
	public static GameObject power_boss;
	int[] hitBox = new int[4];
	int[] bounds = new int[4];
	/**
	 * Scratch box shared by every object: kind 7 and kind 61 overwrite it, so its content is only
	 * valid until the next use.
	 */
	static int[] tempBox = new int[4];
	int[] attackBox = new int[4];
	/**
	 * These hold object ids, and -1 means no contact; kind 5 zone 5 and kind 29 compare
	 * standingOnId with another object's id.
	 */
	int touchingId = -1;
	int standingOnId = -1;
	int prevStandingOnId = -1;
	int ceilingId = -1;
	int contactFlags;
	static int count = 0;
	/**
	 * Shared scratch reference for objects just created or looked up; update() reassigns it many
	 * times, so it must not be relied on across calls.
	 */
	public static GameObject tempObject = null;
	public static int frameCounter;
	/**
	 * One forward link per list, indexed like listHeads, so one object can sit in several lists at
	 * once; the curved shot walks list 4 through index 4.
	 */
	GameObject[] nextInList = new GameObject[5];
	private GameObject[] prevInList = new GameObject[5];
	int kind;
	int flags;
	int[] stateData;
	Animator animator;

	/**
	 * Runs only for objects carrying flag 0x2000000, calls beginUpdate, then dispatches on kind.
	 * Any exception from an object's logic is caught and printed, so it never reaches the caller
	 * and the object simply skips the rest of that frame.
	 */
	void update() {
		try {
			// Objects without this bit do nothing at all this frame, not even beginUpdate.
			if ((flags & 0x2000000) == 0) {
				return;
			}
			beginUpdate();
			switch (kind) {
				case 5:
					// trigger zones
					switch (stats[8]) {
						case 0:
							// On level 13 this zone ends the stage on its first update: it chooses
							// next state 30 or 6 from Dialog.isHard and shows screen 4.
							if (GameCanvas.level == 13) {
								GameCanvas.loadPhase = 2;
								if (Dialog.isHard()) {
									GameCanvas.nextState = 30;
								} else {
									GameCanvas.nextState = 6;
								}
								GameCanvas.showScreen(4);
								return;
							}
							// Because && binds tighter than ||, this reads as (highRes and
							// altPlayer at or above bounds[3]) or (not highRes, player inside, and
							// player on ground or level 12). A -2 action is the same one every
							// one-shot path in this method applies once its work is done.
							if (GameCanvas.highRes && GameCanvas.altPlayer.pos_y <= bounds[3]
									|| !GameCanvas.highRes && isPlayerInside()
									&& (GameCanvas.player.isOnGround() || GameCanvas.level == 12)) {
								GameCanvas.player.applyAction(136);
								GameCanvas.player.setFlip(false);
								applyAction(-2);
								return;
							}
							break;
						case 1:
							// Flag 0x8000000 (134217728) is the flag a warp sets on the player and
							// clears once the arrival effect ends, so this zone cannot fire
							// mid-warp.
							if (isPlayerInside() && (GameCanvas.player.flags & 0x8000000) == 0) {
								finish(true);
								GameCanvas.writeProgress(id);
								return;
							}
							break;
						case 2:
							// stats[9] == 0 chooses both the overlap mode and which horizontal
							// edge of attackBox, [0] or [2], is passed with event 30.
							if (GameCanvas.player.overlapsRegion(toWorldBox(hitBox), stats[9] == 0, true)) {
								GameCanvas.player.onEvent(this, 30, attackBox[stats[9] == 0 ? 0 : 2], attackBox[1], 0);
								return;
							}
							break;
						case 3:
							if (pointInBox(GameCanvas.player.pos_x, GameCanvas.player.pos_y, toWorldBox(hitBox))) {
								GameCanvas.player.onEvent(this, 31, 0, 0, 0);
								return;
							}
							break;
						case 4:
							if (pointInBox(GameCanvas.player.pos_x, GameCanvas.player.pos_y, toWorldBox(hitBox))) {
								GameCanvas.player.onEvent(this, 33, 0, attackBox[1], 0);
								return;
							}
							break;
						case 5:
							// stateData holds the key and value of two linked objects in [0]/[1]
							// and [2]/[3], plus a latch in [4]. The latch is set on a swap and
							// reset only when the player leaves the box, so one visit produces at
							// most one swap.
							if (boxesOverlap(GameCanvas.player.toWorldBox(GameCanvas.player.hitBox), toWorldBox(hitBox))) {
								if (stateData[4] != 1) {
									GameObject first = findById(stateData[0], 1);
									if (first != null && first.id == GameCanvas.player.standingOnId && GameCanvas.player.state == 1
											&& GameCanvas.player.dx != 0) {
										stateData[4] = 1;
										// swap the two linked objects and their values
										GameObject bottom = findById(stateData[0], 1);
										GameObject top = findById(stateData[2], 1);
										int firstValue = stateData[1];
										int secondValue = stateData[3];
										if (bottom != null && top != null) {
											bottom.setFlags(131072);
											top.clearFlags(131072);
											// The ids and values trade places; for example
											// [0]=A,[1]=10,[2]=B,[3]=20 becomes
											// [0]=B,[1]=20,[2]=A,[3]=10, and the player's velocity
											// is then set from the new pair in [0]/[1].
											stateData[2] = bottom.id;
											stateData[0] = top.id;
											stateData[3] = firstValue;
											stateData[1] = secondValue;
											GameCanvas.player.setVelocityFromHeading(stateData[0], stateData[1]);
										}
										// This return is reached with the latch already set even
										// when a lookup failed, so a failed swap is not retried
										// until the player leaves and re-enters.
										return;
									}
								}
								break;
							}
							stateData[4] = 0;
							return;
						case 6:
							if (boxesOverlap(GameCanvas.player.bounds, bounds)) {
								// The fixed-point bounds are converted once into the shared
								// boundary fields. Every zone of this type rewrites cameraBounded
								// each frame, so with several such zones the last one updated
								// decides the value.
								boundary_col_left = GameCanvas.fixedToInt(bounds[0]);
								boundary_col_right = GameCanvas.fixedToInt(bounds[2]);
								boundary_row_top = GameCanvas.fixedToInt(bounds[1]);
								boundary_row_bottom = GameCanvas.fixedToInt(bounds[3]);
								Player.cameraBounded = true;
								return;
							}
							Player.cameraBounded = false;
							return;
						case 7:
							// State 0 waits for the player's position to enter hitBox. State 1
							// then acts as a wall, pushing the player's x back to bounds[2]
							// whenever it passes it.
							if (state == 0) {
								if (pointInBox(GameCanvas.player.pos_x, GameCanvas.player.pos_y, toWorldBox(hitBox))) {
									applyAction(1);
									return;
								}
								break;
							}
							if (state == 1 && GameCanvas.player.pos_x > bounds[2]) {
								GameCanvas.player.pos_x = bounds[2];
								return;
							}
							break;
						case 8:
							// Only sets cameraLocked; nothing in this method clears it again.
							if (isPlayerInside()) {
								GameCanvas.cameraLocked = true;
								return;
							}
							break;
						case 9:
							if (boxesOverlap(GameCanvas.player.toWorldBox(GameCanvas.player.hitBox), toWorldBox(hitBox))) {
								GameCanvas.player.onEvent(this, 38, 0, 0, 0);
								return;
							}
							break;
						case 10:
							// The focus actor must overlap and also lie strictly inside this
							// zone's horizontal attackBox span, checked on both edges.
							if (GameCanvas.focusActor != null
									&& boxesOverlap(GameCanvas.focusActor.toWorldBox(GameCanvas.focusActor.hitBox), toWorldBox(hitBox))
									&& GameCanvas.focusActor.attackBox[0] > attackBox[0]
									&& GameCanvas.focusActor.attackBox[2] < attackBox[2]) {
								GameCanvas.focusActor.applyAction(159);
								return;
							}
							break;
						case 11:
							// Only a kind 5 zone of type 5 (the swap zone) found by key stats[9]
							// is triggered; tempObject is assigned inside the condition.
							if (boxesOverlap(GameCanvas.player.toWorldBox(GameCanvas.player.hitBox), toWorldBox(hitBox))
									&& (tempObject = GameCanvas.findObjectByKey(stats[9])) != null
									&& tempObject.kind == 5 && tempObject.stats[8] == 5) {
								tempObject.trigger();
								return;
							}
							break;
						case 12:
							// scrolling text with the version number
							if (state == 0) {
								// The message text is string 81 formatted with the MIDlet-Version
								// application property. It is laid out 220 wide, and its scroll
								// distance is the line count times the line height plus one.
								GameCanvas.dialogText = GameCanvas.formatMessage(GameCanvas.dialogText = GameCanvas.getString(81),
										GameCanvas.midlet.getAppProperty("MIDlet-Version"));
								GameCanvas.fonts[1].setStyle(0);
								GameCanvas.textLayout = GameCanvas.fonts[1].layoutText(GameCanvas.dialogText, 220);
								GameCanvas.creditsY = 288;
								GameCanvas.scrollLimit = GameCanvas.textLayout[0] * (GameCanvas.fonts[1].getLineHeight() + 1);
								applyAction(1);
								return;
							}
							if (state == 1) {
								// The text moves up 2 per update until creditsY reaches
								// -scrollLimit. For example, with scrollLimit 130 it takes (288 +
								// 130) / 2 = 209 updates, after which track stats[9] is swapped
								// for stats[10].
								if (GameCanvas.creditsY > -GameCanvas.scrollLimit) {
									GameCanvas.creditsY -= 2;
									return;
								}
								applyAction(-2);
								GameCanvas.stopTrack(stats[9]);
								GameCanvas.startTrack(stats[10]);
								return;
							}
							break;
						case 13:
							// At difficulty 2 the message is dropped. Otherwise message stats[9] +
							// 102 is shown once, and the zone then removes itself.
							if (GameCanvas.difficulty == 2) {
								applyAction(-2);
								return;
							}
							if (state == 0) {
								GameCanvas.messageId = stats[9] + 102;
								forceAction = stats[10] == 1;
								GameCanvas.showScreen(26);
								applyAction(-2);
								return;
							}
							break;
						case 14:
							// letters of a message flying in
							if (state == 0) {
								// State 0 picks string stats[9] + 129 and gives each character its
								// own random offset from randomRange(5, 10).
								textTimer = 0;
								int stringId = stats[9] + 129;
								textStringId = stringId;
								int length;
								letterOffsets = new int[length = GameCanvas.getString(stringId).length()];
								for (int k = 0; k < length; k++) {
									letterOffsets[k] = GameCanvas.randomRange(5, 10);
								}
								applyAction(1);
							}
							// State 1 only waits for textTimer to pass 10, then resets it and
							// starts the outgoing phase.
							if (state == 1 && textTimer > 10) {
								textTimer = 0;
								applyAction(3);
							}
							if (state == 3) {
								for (int k = 0; k < letterOffsets.length; k++) {
									letterOffsets[k]++;
								}
								// Each outgoing update pushes every letter one step further. After
								// 11 updates the zone is removed and letterOffsets is nulled, so
								// it is non-null only from state 0 until here.
								if (++textTimer > 10) {
									applyAction(-2);
									letterOffsets = null;
								}
							}
							break;
						default:
							break;
					}
					break;
				case 6: {
					// crumbling ledge
					GameObject player = GameCanvas.player;
					// The ledge region is a trapezoid from y stateData[1] to stateData[2], with
					// outer edges stateData[5] and stateData[6].
					if (player.pos_x > stateData[5] && player.pos_x < stateData[6] && player.pos_y > stateData[1]
							&& player.pos_y - Drawable.CRUMBLE_STEP < stateData[2]) {
						// The inset grows from 0 at y stateData[2] to stateData[3] - stateData[5]
						// at y stateData[1]. For example, with [1]=0, [2]=100, [5]=0, [3]=20 and
						// the player at y 50, the inset is 10. Equal [1] and [2] would divide by
						// zero, and the throw would end up in the catch below.
						int inset = (stateData[2] - player.pos_y) * (stateData[3] - stateData[5]) / (stateData[2] - stateData[1]);
						if (player.pos_x - stateData[5] > inset && stateData[6] - player.pos_x > inset) {
							player.onEvent(this, 33, 0, stateData[1], 0);
							if (player.bounds[1] < stateData[1] && player.dy < 0) {
								player.dy = 0;
							}
						}
					}
					// age is wrapped here, so one debris spawns on each update where age is 0: at
					// the start and whenever age has reached 2000.
					if (age >= 2000) {
						age = 0;
					}
					if (age == 0) {
						GameObject debris;
						(debris = GameCanvas.createActor(58, 8, 0, 0)).animator.play(GameCanvas.randomRange(0, 6), -1);
						debris.setPosition(GameCanvas.randomRange(stateData[3], stateData[4]), stateData[1] + Drawable.DEBRIS_OFFSET_Y);
						debris.dy = Drawable.DEBRIS_START_SPEED;
						debris.setFlags(1024);
						debris.parent = this;
						debris.activate();
					}
					break;
				}
				case 7: {
					if (GameCanvas.player.parent != this && state != 174) {
						GameObject player = GameCanvas.player;
						int[] box = toWorldBox(hitBox);
						boolean touched = false;
						// test both lower corners of the player, along its movement if it moves
						for (int side = 0; side < 2; side++) {
							int cornerX = player.pos_x + player.hitBox[side == 0 ? 0 : 2];
							int cornerY = player.pos_y + player.hitBox[1];
							// When the player moves on both axes, the swept segment of the corner
							// is tested against a strip one unit tall at the bottom edge of the
							// box (tempBox[1] = tempBox[3] - 1). This catches fast movement that
							// would skip over the box between frames.
							if (player.stepX != 0 && player.stepY != 0) {
								int endX = cornerX + player.stepX;
								int endY = cornerY + player.stepY;
								tempBox[0] = box[0];
								tempBox[2] = box[2];
								tempBox[1] = box[1];
								tempBox[3] = box[3];
								tempBox[1] = tempBox[3] - 1;
								if (boxOverlapsRect(tempBox, cornerX, cornerY, endX, endY)) {
									touched = true;
									break;
								}
							} else if (pointInBox(cornerX, cornerY, box)) {
								touched = true;
								break;
							}
						}
						if (touched) {
							GameCanvas.player.onEvent(this, 34, 0, 0, 0);
							// A nonzero stateData[4] makes the mover start travelling (172) when
							// touched; with 0 it only reports the contact.
							if (stateData[4] != 0 && state != 172) {
								applyAction(172);
							}
						}
					}
					// Non-travelling movers that have rested past age 40 are snapped back to their
					// home, stats[2] and stats[3] shifted by 8.
					if (stateData[4] == 0 && state == 171 && isOlderThan(40)) {
						pos_x = stats[2] << 8;
						pos_y = stats[3] << 8;
					}
					// The states are: 171 resting, 172 travelling from stateData[0] toward
					// stateData[2], 173 coming back, 174 waiting 80 before returning home.
					switch (state) {
						case 171:
							return;
						case 172:
							updateMotion();
							clampVelocity(Drawable.MOVER_MAX_SPEED, direction);
							// Both travel directions are handled. If stateData[2] equals
							// stateData[0], neither test can pass, and the mover never leaves 172
							// this way.
							if (stateData[2] > stateData[0] && pos_x >= stateData[2]
									|| stateData[2] < stateData[0] && pos_x <= stateData[2]) {
								applyAction(174);
								return;
							}
							break;
						case 173:
							updateMotion();
							clampVelocity(Drawable.MOVER_MAX_SPEED, direction);
							// Coming back ends when the velocity no longer points along direction.
							// Leaving the span between stateData[0] and stateData[2] sends the
							// mover to 174 instead.
							if (direction == Renderable.LEFT && dx <= 0 || direction == Renderable.RIGHT && dx >= 0) {
								applyAction(171);
								reset();
							}
							if (!GameCanvas.isBetween(stateData[0], stateData[2], pos_x)) {
								applyAction(174);
								return;
							}
							break;
						case 174:
							if (isOlderThan(80)) {
								pos_x = stats[2] << 8;
								pos_y = stats[3] << 8;
								clearFlags(4096);
								applyAction(171);
								reset();
							}
							break;
						default:
							break;
					}
					break;
				}
				case 10: {
					// switch that runs or releases up to three other objects
					if ((flags & 0x2000000) != 0) {
						boolean triggered = false;
						// stats[8] is the switch mode, stats[9] a countdown, stats[10..12] the
						// keys of watched objects, stats[13..15] the keys of targets and stats[16]
						// the action applied to them.
						switch (stats[8]) {
							case 0:
								if ((GameCanvas.followTarget.flags & 0x40000000) == 0 && isPlayerInside()) {
									triggered = true;
									finish(true);
								}
								break;
							case 1: {
								boolean found = false;
								for (int k = 0; k < 3; k++) {
									GameObject other;
									// An object of kind 1 counts only while GameCanvas.player has
									// health above 0. A watched object inside hitBox on this
									// update counts toward the countdown.
									if ((other = GameCanvas.findObjectByKey(stats[k + 10])) != null
											&& (other.kind != 1 || GameCanvas.player.health > 0)
											&& pointInBox(other.pos_x, other.pos_y, toWorldBox(hitBox))) {
										found = true;
										break;
									}
								}
								// The countdown is pre-decremented and fires once it drops below
								// 0. With stats[9] = 2 the switch fires on the third qualifying
								// update.
								if (found && --stats[9] < 0) {
									triggered = true;
									finish(true);
								}
								break;
							}
							case 4: {
								boolean allGone = true;
								for (int k = 0; k < 3; k++) {
									short key;
									GameObject other;
									// Keys of 0 or less are ignored, so with no positive keys
									// allGone stays true. Objects count as gone when missing or
									// flagged 0x80000000 or 0x4000000.
									if ((key = stats[k + 10]) > 0 && (other = GameCanvas.findObjectByKey(key)) != null
											&& (other.flags & 0x80000000) == 0 && (other.flags & 0x4000000) == 0) {
										allGone = false;
									}
								}
								if (allGone && --stats[9] < 0) {
									triggered = true;
									finish(true);
								}
								break;
							}
							case 7:
								if ((GameCanvas.followTarget.flags & 0x40000000) == 0 && isPlayerInside()
										&& GameCanvas.player.isOnGround()) {
									triggered = true;
									finish(true);
								}
								break;
							default:
								break;
						}
						// Action 0 runs each target and action 5 does nothing. Any other action
						// releases the target, passing whether the action is 2, and marks a
						// released target with flag 0x20.
						if (triggered) {
							short action = stats[16];
							for (int k = 0; k < 3; k++) {
								short targetKey = stats[k + 13];
								if (action == 0) {
									GameCanvas.getActorAndRun(targetKey);
								} else {
									GameObject target;
									if (action != 5 && (target = GameCanvas.getActorAndRelease(targetKey, action == 2)) != null) {
										target.flags |= 0x20;
									}
								}
							}
						}
					}
					break;
				}
				case 11:
					updateKind11();
					break;
				case 12: {
					// pickup that homes in on the player
					if ((dx != 0 || dy != 0) && !hasFlag(4096)) {
						if (GameCanvas.player.pos_x > pos_x) {
							dx += Drawable.HOMING_ACCEL;
						} else {
							dx -= Drawable.HOMING_ACCEL;
						}
						if (GameCanvas.player.pos_y > pos_y) {
							dy += Drawable.HOMING_ACCEL;
						} else {
							dy -= Drawable.HOMING_ACCEL;
						}
						if (dx > Drawable.HOMING_MAX_SPEED) {
							dx = Drawable.HOMING_MAX_SPEED;
						}
						if (dy > Drawable.HOMING_MAX_SPEED) {
							dy = Drawable.HOMING_MAX_SPEED;
						}
						if (dx < -Drawable.HOMING_MAX_SPEED) {
							dx = -Drawable.HOMING_MAX_SPEED;
						}
						if (dy < -Drawable.HOMING_MAX_SPEED) {
							dy = -Drawable.HOMING_MAX_SPEED;
						}
					}
					switch (state) {
						case 0:
							// Collection happens only in state 0, and animator.index selects the
							// reward. Index 3 also clears Player.trackedPickup when it points to
							// this pickup.
							if (boxesOverlap(GameCanvas.player.bounds, bounds)) {
								switch (animator.index) {
									case 0:
										Player.lives++;
										GameCanvas.scoreData[3] += 1000;
										GameCanvas.queueSound(11);
										break;
									case 1:
										GameCanvas.player.addEnergy(4);
										GameCanvas.scoreData[3] += 20;
										GameCanvas.queueSound(10);
										break;
									case 2:
										GameCanvas.player.health = GameCanvas.player.maxHealth;
										GameCanvas.scoreData[3] += 1000;
										GameCanvas.queueSound(11);
										break;
									case 3:
										Player.bonus += 250;
										GameCanvas.scoreData[3] += 50;
										GameCanvas.queueSound(11);
										if (Player.trackedPickup == this) {
											Player.trackedPickup = null;
										}
										break;
									case 4:
										GameCanvas.scoreData[3] += 300;
										Player.pickupCount++;
										GameCanvas.queueSound(11);
										break;
									default:
										break;
								}
								applyAction(20);
							}
							break;
						default:
							break;
					}
					break;
				}
				case 13:
					// Thanks to short-circuiting, the timer only counts while a sound is pending.
					// The sound plays on the 21st counted update, and the timer then starts again
					// from 0.
					if (GameCanvas.delayedSoundPending && ++GameCanvas.delayedSoundTimer > 20) {
						GameCanvas.playSound(0, 23);
						GameCanvas.delayedSoundTimer = 0;
						GameCanvas.delayedSoundPending = false;
					}
					break;
				case 17:
					col_bit_lo = 1152921504606846978L;
					if (findAttackTarget(0) != null) {
						applyAction(1);
					}
					break;
				case 18: {
					// warp point
					boolean overlapping = boxesOverlap(GameCanvas.player.bounds, bounds);
					short targetKey = stats[11];
					int destX = stats[15] << 8;
					int destY = stats[16] << 8;
					short exitId = stats[18];
					// Unless stateData[0] forces the warp, it is skipped while the player is not
					// overlapping, while the warp is marked with 0x20000000, or while it has no
					// target key, no usable destination coordinates and an exitId other than -1.
					// The mark is cleared as soon as the player is off it.
					if (stateData[0] == 0
							&& (targetKey <= 0 && (destX <= 0 || destY <= 0) && exitId != -1 || (flags & 0x20000000) != 0 || !overlapping)) {
						if (!overlapping) {
							flags &= 0xdfffffff;
						}
						break;
					}
					if (stats[13] == 0) {
						if (warpEffect == null) {
							// An unforced warp starts only with the player in the air and dy above
							// 0. Starting creates the shared warpEffect and blocks the player with
							// flag 134217728 until the kind 61 branch clears it.
							if (stateData[0] == 0 && (GameCanvas.player.isOnGround() || GameCanvas.player.dy <= 0)) {
								break;
							}
							(warpEffect = GameCanvas.createActor(61, 14, GameCanvas.player.pos_x, GameCanvas.player.pos_y)).animator.play(3, 1);
							warpEffect.setFlags(128);
							GameCanvas.player.setFlags(134217728);
							GameCanvas.queueSound(24);
							return;
						}
						// warpEffect is a single static, so this warp waits for the departure
						// animation. exitId 0 or more ends the level instead of teleporting.
						if (warpEffect.animator.isComplete()) {
							if (exitId >= 0) {
								GameCanvas.levelExitRequested = true;
								GameCanvas.showScreen(19);
								setFlags(8);
								return;
							}
							short fromRoom = stats[12];
							short toRoom = -1;
							GameObject target;
							// A target found by key overrides the coordinates and the room. The
							// target is also marked 0x20000000, so the player arriving on it is
							// not warped straight back.
							if ((target = GameCanvas.findObjectByKey(targetKey)) != null) {
								toRoom = target.stats[12];
								destX = target.pos_x;
								destY = target.pos_y;
								target.flags |= 0x20000000;
							}
							warpEffect.setPosition(destX, destY);
							warpEffect.animator.play(4, 1);
							GameCanvas.player.setPosition(destX, destY);
							if (stats[14] == 1) {
								GameCanvas.player.setMode(true);
							}
							GameCanvas.player.applyAction(0);
							// The current room is finished if it is not the destination. The
							// source room is finished, and the destination room is reactivated and
							// updated at once, so its state is ready before the camera refresh.
							if (GameCanvas.currentRoom != null && GameCanvas.currentRoom.id != toRoom) {
								GameCanvas.currentRoom.finish(false);
							}
							if (fromRoom != toRoom) {
								if (fromRoom > 0) {
									GameCanvas.findObjectByKey(fromRoom).finish(false);
								}
								if (toRoom > 0) {
									GameObject room;
									(room = GameCanvas.findObjectByKey(toRoom)).reactivate();
									room.update();
								}
							}
							GameCanvas.roomChanged = true;
							GameCanvas.refreshRoom();
							GameCanvas.updateCamera();
							// A forced warp is used once: its flag goes back to 0 and it gets flag
							// 134217728.
							if (stateData[0] == 1) {
								stateData[0] = 0;
								setFlags(134217728);
								return;
							}
						}
					}
					break;
				}
				case 19: {
					// Bits 0x4000 and 0x200000 of this mask are dropped while
					// altPlayer.stateData[2] or altPartner.stateData[0] is positive. Those are the
					// counters the kind 20 pickup sets to 3000, so those two kinds are not
					// targeted meanwhile.
					col_bit_lo = 2113536L;
					if (GameCanvas.altPlayer.stateData[2] > 0) {
						col_bit_lo &= ~0x4000L;
					}
					if (GameCanvas.altPartner.stateData[0] > 0) {
						col_bit_lo &= ~0x200000L;
					}
					// The amount passed scales with difficulty, for example 10 at difficulty 2.
					// Only a hit on altPlayer destroys this object.
					if ((lastHitTarget = findAttackTarget(5 * GameCanvas.difficulty)) != null && lastHitTarget == GameCanvas.altPlayer) {
						applyAction(-2);
						GameCanvas.queueSound(12);
						for (int k = 0; k < 3; k++) {
							(tempObject = GameCanvas.createActor(61, 14, pos_x, pos_y)).animator.play(8, -1);
							tempObject.dx = GameCanvas.randomRange(Drawable.SPARK_SPEED >> 1, Drawable.SPARK_SPEED);
							// nextInt() % 2 is 0 for even values and 1 or -1 for odd ones, so
							// about half the sparks are flipped to move the other way.
							if (GameCanvas.random.nextInt() % 2 == 0) {
								tempObject.dx = -tempObject.dx;
							}
						}
						(tempObject = GameCanvas.createActor(61, 14, pos_x, pos_y)).animator.play(0, 1);
						tempObject.activate();
					}
					break;
				}
				case 20: {
					if (boxesOverlap(GameCanvas.altPlayer.bounds, bounds)) {
						switch (animator.index) {
							case 0:
								GameCanvas.altPlayer.stateData[0]++;
								GameCanvas.scoreData[3] += 50;
								// The test uses ==, so the extra life is granted once, on the 50th
								// collect.
								if (GameCanvas.altPlayer.stateData[0] == 50) {
									Player.lives++;
								}
								GameCanvas.queueSound(13);
								break;
							case 1:
								GameCanvas.altPlayer.stateData[2] = 3000;
								GameCanvas.scoreData[3] += 1000;
								GameCanvas.queueSound(11);
								break;
							case 2:
								GameCanvas.scoreData[3] += 300;
								GameCanvas.altPlayer.stateData[1]++;
								GameCanvas.queueSound(14);
								break;
							default:
								break;
						}
						applyAction(-2);
						return;
					}
					// The partner can only take index 1; other indices are left for altPlayer.
					if (boxesOverlap(GameCanvas.altPartner.bounds, bounds)) {
						switch (animator.index) {
							case 1:
								GameCanvas.altPartner.stateData[0] = 3000;
								applyAction(-2);
								break;
							default:
								break;
						}
					}
					break;
				}
				case 22: {
					// At difficulty 2, animation indices 6 to 13 are removed.
					if (GameCanvas.difficulty == 2 && animator.index >= 6 && animator.index <= 13) {
						applyAction(-2);
					}
					if (animator.index == 0) {
						computeBounds();
						if (canFitAtCursor()) {
							GameCanvas.playSound(0, 14);
							animator.play(1, -1);
						}
					}
					break;
				}
				case 24:
					spawnColumns();
					break;
				case 29: {
					// lever and lift platforms
					switch (state) {
						case 0:
							// Mode 0 holds its target, found by key stats[9], with flags 134217736
							// (134217728 plus 8) until the lever completes in state 247.
							if (stats[8] == 0) {
								(tempObject = GameCanvas.findObjectByKey(stats[9])).setFlags(134217736);
							}
							// Modes 0 and 1 become levers (244) and mode 2 an elevator (248); any
							// other mode stays in state 0.
							if (stats[8] != 0 && stats[8] != 1) {
								if (stats[8] == 2) {
									applyAction(248);
									return;
								}
								break;
							}
							applyAction(244);
							return;
						case 244:
							// A player carrying flag 134217728, as during a warp, does not count
							// as standing on the lever.
							if (GameCanvas.player.standingOnId == id && !GameCanvas.player.hasFlag(134217728)) {
								applyAction(245);
								// The sign of the starting tilt comes from isFlip. State 245 then
								// grows it by scaleRate(LEVER_STEP) per update toward plus or
								// minus LEVER_LIMIT, where it is clamped.
								stateData[0] = isFlip() ? Drawable.LEVER_START_SPEED : -Drawable.LEVER_START_SPEED;
								return;
							}
							setVelocityY(Drawable.LIFT_RETURN_SPEED);
							if (pos_y >= stats[3] << 8) {
								setVelocityY(0);
								return;
							}
							break;
						case 245: {
							boolean finished = false;
							if (!isFlip()) {
								// When the tilt reaches its limit, mode 0 goes to 247 and mode 1
								// to 246, while other modes keep tilting at the limit. Stepping
								// off before the limit drops back to 244.
								stateData[0] -= scaleRate(Drawable.LEVER_STEP);
								if (stateData[0] <= -Drawable.LEVER_LIMIT) {
									stateData[0] = -Drawable.LEVER_LIMIT;
									finished = true;
								}
							} else {
								stateData[0] += scaleRate(Drawable.LEVER_STEP);
								if (stateData[0] >= Drawable.LEVER_LIMIT) {
									stateData[0] = Drawable.LEVER_LIMIT;
									finished = true;
								}
							}
							if (finished) {
								if (stats[8] == 0) {
									applyAction(247);
									return;
								}
								if (stats[8] == 1) {
									applyAction(246);
									return;
								}
								break;
							}
							if (GameCanvas.player.standingOnId == id && !GameCanvas.player.hasFlag(134217728)) {
								break;
							}
							applyAction(244);
							return;
						}
						case 246:
							setVelocityY(Drawable.LIFT_RISE_SPEED);
							// The top of travel is stats[3] + stats[7], shifted by 8; the home
							// position is stats[3] shifted by 8.
							if (pos_y <= (stats[3] + stats[7]) << 8) {
								setVelocityY(0);
							}
							if (GameCanvas.player.standingOnId != id) {
								applyAction(244);
								return;
							}
							break;
						case 247:
							// The lever must hold the player for age 1000 before its target loses
							// flag 134217728 and gets stateData[0] = 1.
							if (age >= 1000) {
								(tempObject = GameCanvas.findObjectByKey(stats[9])).clearFlags(134217728);
								tempObject.stateData[0] = 1;
								applyAction(244);
								return;
							}
							if (GameCanvas.player.standingOnId != id) {
								applyAction(244);
								return;
							}
							break;
						case 248:
							// The linked elevator stats[9] starts too, but only if it is idle in
							// 248, so a pair moves together.
							if (GameCanvas.player.standingOnId == id) {
								applyAction(249);
								if ((tempObject = GameCanvas.findObjectByKey(stats[9])) != null && tempObject.state == 248) {
									tempObject.applyAction(249);
									return;
								}
							}
							break;
						case 249:
							// Elevators set dy directly and go up to the top (249), down to home
							// (250), then wait in 248 again.
							dy = Drawable.ELEVATOR_UP_SPEED;
							if (pos_y <= (stats[3] + stats[7]) << 8) {
								applyAction(250);
								return;
							}
							break;
						case 250:
							dy = Drawable.ELEVATOR_DOWN_SPEED;
							if (pos_y >= stats[3] << 8) {
								applyAction(248);
							}
							break;
						default:
							break;
					}
					break;
				}
				case 30: {
					if (stats[7] == 0) {
						switch (state) {
							case 0:
								parent = GameCanvas.findObjectByKey(stats[8]);
								applyAction(255);
								break;
							case 255:
								break;
							case 256:
								// The rise speed switches once the parent's animation progress
								// passes half of parent.stateData[1]. For example, with a stored
								// duration of 600 it switches at progress above 300.
								if (parent.animator.progress <= parent.stateData[1] >> 1) {
									setVelocityY(Drawable.RISE_SPEED_FIRST);
								} else {
									setVelocityY(Drawable.RISE_SPEED_SECOND);
								}
								if (pos_y <= (stats[3] << 8) - Drawable.RISE_HEIGHT) {
									reset();
									break;
								}
								return;
							case 257:
								setVelocityY(Drawable.SINK_SPEED);
								if (pos_y >= stats[3] << 8) {
									reset();
								}
								return;
							default:
								return;
						}
						break;
					}
					switch (state) {
						case 0:
							parent = GameCanvas.findObjectByKey(stats[8]);
							applyAction(253);
							// The duration of animation 1 stored here is what the followers'
							// halfway test above reads.
							stateData[1] = animator.sprite.getDuration(1);
							break;
						default:
							break;
					}
					break;
				}
				case 34:
					// Only a player falling onto it (in the air, dy above 0) is caught. The player
					// is snapped to this position and this object is removed.
					if (boxesOverlap(GameCanvas.player.bounds, bounds) && !GameCanvas.player.isOnGround() && GameCanvas.player.dy > 0) {
						GameCanvas.player.setMode(false);
						GameCanvas.player.applyAction(0);
						GameCanvas.queueSound(13);
						GameCanvas.player.setPosition(pos_x, pos_y);
						applyAction(-2);
					}
					break;
				case 35:
					updateKind35();
					break;
				case 39:
					switch (state) {
						case 0:
							applyAction(282);
							break;
						default:
							break;
					}
					break;
				case 40:
					updateKind40();
					break;
				case 42:
					updateKind42();
					break;
				case 43:
					updateKind43();
					break;
				case 53:
					updateKind53();
					break;
				case 54:
					stateData[0] += GameCanvas.frameTime;
					// scrollSpeed is static, so all objects of this kind move left at one shared
					// speed. Each is removed once it is 80 units left of scrollX; for example,
					// with scrollX 100 that is pos_x below 20 << 8.
					setVelocityX(-scrollSpeed);
					if (pos_x < (GameCanvas.scrollX - 80) << 8) {
						applyAction(-2);
					}
					break;
				case 55:
					updateKind55();
					return;
				case 58: {
					col_bit_lo = 2147483650L;
					lastHitTarget = findAttackTarget(5 * GameCanvas.difficulty);
					// Debris lives for age 120 on its own, or 480 while it has a parent.
					if (isOlderThan(parent == null ? 120 : 480)) {
						applyAction(-2);
					}
					// Below the ledge's stateData[2] the debris is cut loose and gets flags 4096
					// and 1024. Between stateData[1] and stateData[2] it loses 4096 and falls at
					// DEBRIS_FALL_SPEED.
					if (parent != null && parent.kind == 6) {
						if (pos_y > parent.stateData[2]) {
							setFlags(4096);
							setFlags(1024);
							parent = null;
						} else if (pos_y > parent.stateData[1]) {
							clearFlags(4096);
							dy = Drawable.DEBRIS_FALL_SPEED;
						}
					}
					// Flag 1024 is cleared on landing, so the dust effect at the bottom centre,
					// (bounds[0] + bounds[2]) >> 1, plays once per landing.
					if (isOnGround()) {
						if (hasFlag(1024)) {
							GameCanvas.createActor(61, 14, bounds[0] + bounds[2] >> 1, bounds[3]).animator.play(2, 1);
							dy = 0;
						}
						clearFlags(1024);
					}
					break;
				}
				case 59: {
					// carrier that brings in an object and drops it
					if (dx == 0) {
						// dx == 0 is the signal to pick up a new load. The first load is a kind 60
						// object; later loads are kind 58 with animation 6. The load hangs below
						// this object, gets it as parent, and this object then moves left.
						if (stateData[0] == 0) {
							parent = GameCanvas.createActor(60, 12, pos_x, bounds[3]);
							parent.animator.play(8, -1);
							stateData[0]++;
						} else {
							parent = GameCanvas.createActor(58, 8, pos_x, bounds[3]);
							parent.animator.play(6, -1);
							parent.clearFlags(4096);
						}
						parent.activate();
						parent.setPosition(pos_x, bounds[3] + (parent.hitBox[3] - parent.hitBox[1]) - Drawable.CARRIER_DROP_OFFSET);
						parent.parent = this;
						dx = -Drawable.CARRIER_SPEED;
						return;
					}
					if (parent != null) {
						parent.moveWith(this, true, false);
						// A kind 60 load is released past the horizontal middle of the current
						// room; a kind 58 load is dropped near the player's x, with a random
						// spread of DROP_SPREAD. Either way the carrier turns right.
						if (parent.kind == 60 && pos_x < GameCanvas.currentRoom.bounds[0] + GameCanvas.currentRoom.bounds[2] >> 1) {
							dx = Drawable.CARRIER_SPEED;
							parent.applyAction(12);
							parent.setFlags(1024);
							parent.setFlags(4096);
							parent = null;
							return;
						}
						if (parent.kind == 58 && pos_x <= GameCanvas.player.pos_x + GameCanvas.randomRange(-Drawable.DROP_SPREAD, Drawable.DROP_SPREAD)) {
							dx = Drawable.CARRIER_SPEED;
							parent.setFlags(4096);
							parent = null;
							return;
						}
						break;
					}
					// After passing the room's right edge the carrier stops. dx == 0 then makes it
					// fetch the next load on a following update.
					if (dx > 0 && bounds[0] > GameCanvas.currentRoom.bounds[2]) {
						dx = 0;
					}
					break;
				}
				case 60: {
					switch (state) {
						case 4:
							col_bit_lo = 65536L;
							// The kind 60 load reports a hit by decrementing its carrier's
							// stateData[0], the count the carrier raised when it created that
							// load.
							if (findAttackTarget(50) != null) {
								parent.stateData[0]--;
								dx = 0;
								applyAction(20);
								GameCanvas.queueSound(12);
								GameCanvas.playSound(0, 29);
							}
							break;
						default:
							break;
					}
					// prevStandingOnId below 0 with isOnGround true means this is the first update
					// after landing, so the landing effect plays once.
					if (isOnGround() && prevStandingOnId < 0) {
						GameCanvas.createActor(61, 14, bounds[0] + bounds[2] >> 1, bounds[3]).animator.play(2, 1);
					}
					// Leaving the room vertically also decrements the carrier's count and removes
					// the load.
					if (bounds[1] <= GameCanvas.currentRoom.bounds[3] && bounds[3] >= GameCanvas.currentRoom.bounds[1]) {
						break;
					}
					parent.stateData[0]--;
					applyAction(-2);
					break;
				}
				case 61: {
					// effects and shots
					if (warpEffect == this) {
						// The warp's arrival animation (index 4) ending removes the effect, frees
						// warpEffect for the next warp and unblocks the player.
						if (animator.index == 4 && animator.isComplete()) {
							GameCanvas.queueSound(24);
							applyAction(-2);
							warpEffect = null;
							GameCanvas.player.clearFlags(134217728);
						}
						return;
					}
					// This labelled block checks the sprite set in turn. break spriteChecks skips
					// the left and right drift code that follows the sprite-set-14 switch.
					spriteChecks: {
						if (animator.sprite == GameCanvas.spriteSets[0]) {
							// Sprite set 0 effects turn into a splash once they reach the water
							// line minus SPLASH_OFFSET.
							if (GameCanvas.hasWater() && pos_y >= (GameCanvas.waterLevel << 8) - Drawable.SPLASH_OFFSET) {
								(tempObject = GameCanvas.createActor(61, 43, pos_x, pos_y)).animator.play(2, 1);
								tempObject.clearFlags(4096);
								GameCanvas.queueSound(13);
								applyAction(-2);
							}
						} else if (animator.sprite == GameCanvas.spriteSets[51]) {
							// These effects hit targets only while stateData[0] is 0.
							if (stateData[0] == 0) {
								col_bit_lo = 2147483650L;
								findAttackTarget(5);
							}
							if (animator.isComplete()) {
								applyAction(-2);
							} else if (isOnGround()) {
								dx = 0;
								animator.play(3, 1);
							}
						} else if (animator.sprite == GameCanvas.spriteSets[50]) {
							if (stateData[0] == 0) {
								col_bit_lo = 2147483650L;
								findAttackTarget(5);
							}
							if (animator.isComplete()) {
								applyAction(-2);
							}
						} else if (animator.sprite == GameCanvas.spriteSets[14]) {
							switch (animator.index) {
								case 7:
									if (isOnGround()) {
										clearFlags(1024);
										// On landing, this index bounces back against its facing
										// with a random horizontal speed and an upward speed twice
										// BOUNCE_SPEED.
										dx = -applyFlip(Drawable.BOUNCE_SPEED + GameCanvas.randomRange(-Drawable.BOUNCE_SPEED, Drawable.BOUNCE_SPEED));
										dy = -Drawable.BOUNCE_SPEED << 1;
									}
									break spriteChecks;
								case 8:
									if (age >= 200) {
										dx = 0;
									}
									break spriteChecks;
								case 12:
								case 13:
								case 14:
								case 15:
								case 16:
								case 17:
									if (age >= 400) {
										animator.play(animator.index + 1, -1);
										age = 0;
									}
									break;
								case 18:
									break;
								default:
									break spriteChecks;
							}
							// drift left and right in turns
							int phase;
							// The drift repeats every 400 of age: phases 0 and 3 move right, 1 and
							// 2 move left. For example, age 150 gives phase 1, so the effect moves
							// left.
							if ((phase = age / 100 % 4) != 1 && phase != 2) {
								dx = Drawable.DRIFT_SPEED;
							} else {
								dx = -Drawable.DRIFT_SPEED;
							}
						} else if (animator.sprite == GameCanvas.spriteSets[26]) {
							if (animator.index == 8) {
								col_bit_lo = 2147483650L;
								if (state == 0) {
									// A hit bursts into 8 shards and removes this effect. Without
									// a hit it sheds one shard per update while age is between 200
									// and 600.
									if (findAttackTarget(5 * GameCanvas.difficulty) != null) {
										for (int k = 0; k < 8; k++) {
											(tempObject = GameCanvas.createActor(61, 26, pos_x, pos_y)).animator.play(5 + GameCanvas.randomRange(0, 3), -1);
											tempObject.dx = GameCanvas.randomRange(-Drawable.SHARD_SPEED_X, Drawable.SHARD_SPEED_X);
											tempObject.dy = GameCanvas.randomRange(Drawable.SHARD_SPEED_Y_MIN, Drawable.SHARD_SPEED_Y_MAX);
											tempObject.setFlags(4096);
										}
										applyAction(-2);
									} else if (age > 200 && age < 600) {
										(tempObject = GameCanvas.createActor(61, 26, pos_x, pos_y)).animator.play(5 + GameCanvas.randomRange(0, 3), -1);
										tempObject.dx = GameCanvas.randomRange(-Drawable.SHARD_SPEED_X, Drawable.SHARD_SPEED_X);
										tempObject.dy = GameCanvas.randomRange(Drawable.SHARD_SPEED_Y_MIN, Drawable.SHARD_SPEED_Y_MAX);
										tempObject.setFlags(4096);
									}
								}
							} else if (age >= 200) {
								dx = 0;
							}
						} else if (animator.sprite == GameCanvas.spriteSets[24] && animator.index == 6) {
							col_bit_lo = 2147483650L;
							findAttackTarget(5 * GameCanvas.difficulty);
							// When its parent is kind 28 and it lands, the effect is replaced by a
							// blast placed 5120 (20 << 8) above it.
							if (parent.kind == 28 && isOnGround()) {
								applyAction(-2);
								(tempObject = GameCanvas.createBlast(pos_x, pos_y - 5120, 1, 0, 3, 200, 0)).start();
								tempObject.applyAction(233);
							}
						}
					}
					// In high resolution an effect is removed once its draw box leaves the view
					// vertically, or when its animation completes. In low resolution it is also
					// removed at age 120.
					removal: {
						offscreen: {
							if (GameCanvas.highRes) {
								if (animator != null && animator.index >= 0) {
									applyTransform(getDrawBounds(tempBox));
								}
								if (!(tempBox[3] >= GameCanvas.viewBounds[1] && tempBox[1] <= GameCanvas.viewBounds[3])) {
									break offscreen;
								}
							}
							// Reaching break removal keeps the effect alive. Falling through to
							// the removal code also clears any Player shot reference to it, so the
							// player never holds a removed shot.
							if ((GameCanvas.highRes || !isOlderThan(120)) && !animator.isComplete()) {
								break removal;
							}
						}
						applyAction(-2);
						if (Player.activeShot == this) {
							Player.activeShot = null;
						} else if (Player.extraShot == this) {
							Player.extraShot = null;
						}
					}
					// Shots other than indices 1 and 3 hit through findAttackTarget with 300.
					// Indices 1 and 3 walk list 4 themselves to hit every target along a curve.
					if (Player.activeShot == this) {
						if (animator.index != 3 && animator.index != 1) {
							col_bit_lo = 1450108919333585680L;
							col_bit_hi = 2L;
							findAttackTarget(300);
							break;
						}
						// curved shot: hit every target on the arc in front of the player
						boolean inRange = false;
						GameObject candidate = listHeads[4];
						col_bit_lo = 1450108919333585680L;
						col_bit_hi = 2L;
						GameObject following;
						for (; candidate != null; candidate = following) {
							// The next link is read before onEvent, so a candidate that leaves the
							// list during its event does not break the walk.
							following = candidate.nextInList[4];
							// Kinds below 64 are tested against col_bit_lo and the rest against
							// col_bit_hi at bit kind - 64. Only candidates on the side the shot
							// faces, relative to the player, are measured.
							if ((candidate.kind < 64 && (1L << candidate.kind & col_bit_lo) != 0L
									|| candidate.kind >= 64 && (1L << candidate.kind - 64 & col_bit_hi) != 0L) && candidate != this) {
								int reach = -1;
								if (!isFlip() && candidate.pos_x > GameCanvas.player.pos_x) {
									// third is two thirds of the distance to the candidate's
									// centre; for example, 300 gives 200. reach is then measured
									// from a point third ahead of the shot and third above it for
									// index 1, or below it for index 3.
									int third = (distance(candidate.pos_x - pos_x, (candidate.bounds[1] + candidate.bounds[3] >> 1) - pos_y) << 1)
											/ 3;
									reach = distance(candidate.pos_x - pos_x - third,
											(candidate.bounds[1] + candidate.bounds[3] >> 1) - pos_y
											+ (animator.index == 1 ? third : -third));
								} else if (isFlip() && candidate.pos_x < GameCanvas.player.pos_x) {
									int third = (distance(candidate.pos_x - pos_x, (candidate.bounds[1] + candidate.bounds[3] >> 1) - pos_y) << 1)
											/ 3;
									reach = distance(candidate.pos_x - pos_x + third,
											(candidate.bounds[1] + candidate.bounds[3] >> 1) - pos_y
											+ (animator.index == 1 ? third : -third));
								}
								// The candidate counts as hit when reach is at most twice its own
								// height, since << binds looser than -.
								if (reach >= 0 && reach <= candidate.bounds[3] - candidate.bounds[1] << 1) {
									inRange = true;
								}
								if (inRange) {
									// Kind 32 takes 50 from this shot and every other kind 300.
									if (candidate.kind == 32) {
										candidate.onEvent(this, 0, pos_x, pos_y, 50);
									} else {
										candidate.onEvent(this, 0, pos_x, pos_y, 300);
									}
								}
								inRange = false;
							}
						}
					}
					break;
				}
				case 62:
					updateKind62();
					break;
				case 63:
					updateKind63();
					break;
				case 64:
					updateKind64();
					break;
				default:
					return;
			}
		} catch (Exception exception) {
			// The exception is only printed; the object keeps its current state and runs again
			// next frame.
			exception.printStackTrace();
		}
	}
}
