/**
 * Holds the state of one game object: position and speeds, kept 256 times finer than the stats and
 * frame coordinates, two flag words, kind-specific stats and stateData, and an animator Layer that
 * supplies frame offsets. Objects are chained into five static intrusive lists headed by buckets
 * and linked through nextInBucket and prevInBucket, and create always adds a new object to list 1,
 * which snapToGround scans. A collision pass calls saveState first, then queues and tries
 * contacts, then resolves them, after which hasTarget tells whether a contact was recorded.
 * respondToContact picks an integer result code from this object's kind, the contact type and the
 * hit bits. computeBoundsByType builds the local hit box, and serialize and deserialize write and
 * read a fixed record of the state.
 */
class GameObject implements Updatable, FrameTable, Renderable
{
	int frame;
	int state;
	short[] stats;
	/**
	 * Position in the same 1/256 units that computeBounds produces, so offsets and stats-derived
	 * bounds can be compared directly.
	 */
	int offsetX;
	int offsetY;
	private int offsetX_noscale;
	private int offsetY_noscale;
	/**
	 * Per-step motion that applyMotion adds straight onto offsetX and offsetY.
	 */
	public int speedX_noscale;
	public int speedY_noscale;
	public int speedX;
	public int speedY;
	public int contactCount;
	public int animFrame;
	/**
	 * A value of -1 means none, for this field and the two below.
	 */
	int linkIndex = -1;
	int groupIndex = -1;
	int action = -1;
	private int timer;
	public GameObject parent;

	/**
	 * List heads, one per list index; index n of nextInBucket and prevInBucket links an object
	 * within list n.
	 */
	static GameObject[] buckets = new GameObject[5];

	public static long lastTime = 0L;
	public static int mapDecoration;
	private static int platformSpeedY;
	public static GameObject bossSprite;
	public static boolean muteMode;
	private static int[] pairBuffer = new int[2];
	public static GameObject cameraTarget;
	private static int textNoise;
	/**
	 * Local hit box relative to the position, filled by computeBoundsByType; offsetRect turns it
	 * into a world box.
	 */
	int[] textureBounds = new int[4];
	int[] bounds2 = new int[4];
	/**
	 * Static and shared by every object, so a result from computeBounds stays valid only until the
	 * next object calls it.
	 */
	static int[] sharedBounds = new int[4];
	/**
	 * Scratch box reused by offsetRect, so each call overwrites the box that the previous call
	 * returned.
	 */
	int[] testRect = new int[4];
	/**
	 * Contact results of the current pass; saveState copies them into the prev fields below and
	 * then clears them.
	 */
	int contactFlags;
	int contactId = -1;
	int sequenceIndex = -1;
	int prevSequenceIndex = -1;
	int prevContactFlags;
	int prevContactId = -1;
	int pauseState;
	/**
	 * Set of distinct keys filled by addUnique; collisionCount is its length and saveState resets
	 * it to 0.
	 */
	private static int[] interactCodes = new int[20];
	private static int collisionCount = 0;
	public static GameObject cursor = null;
	GameObject[] nextInBucket = new GameObject[5];
	private GameObject[] prevInBucket = new GameObject[5];
	int kind;
	int flags;
	private int flags2;
	int stateData[];
	Layer animator;

	/**
	 * Needs flag 0x400 and a recorded contact; straight after saveState sequenceIndex is -1, so
	 * this is false until a contact sets it.
	 */
	public final boolean hasTarget() {
		if (hasFlag(0x400))
			if (sequenceIndex >= 0)
				return true;
		return false;
	}

	// probes downward against kind-2 objects; the motion is kept only if something is found to stand on
	public final void snapToGround() {

		// Kept so the object's own motion can be restored when the probe finds nothing.
		int oldSpeedX = speedX_noscale;
		int oldSpeedY = speedY_noscale;

		speedX_noscale = 0;
		// Probe straight down by a fixed step, with no sideways motion.
		speedY_noscale += 20480;

		// Bounds are refreshed and contact state cleared first, so hasTarget afterwards reflects
		// only this probe.
		refreshBounds();
		saveState();

		GameObject p = buckets[1];
		while (p != null) {
			if (p.kind != 2) {
				p = p.nextInBucket[1];
			} else {
				int i = queueInteraction(p);
				// queueInteraction returning 0 means no contact, and the object itself is skipped
				// in case it sits in list 1.
				if (i != 0 && p != this) {
					tryCollideWith(p, i, -1);
				}
				p = p.nextInBucket[1];
			}
		}
		resolveQueuedCollisions();

		// On a hit, the probe step itself becomes the move, unless flag 0x800 blocks motion.
		if (hasTarget())
			applyMotion();
		else {
			speedX_noscale = oldSpeedX;
			speedY_noscale = oldSpeedY;
		}
	}

	public final void saveState() {
		collisionCount = 0;
		prevContactId = contactId;
		// Keeps the upper 16 bits of the flags from the pass that is ending.
		pauseState = contactFlags >> 16;
		prevContactFlags = contactFlags;
		prevSequenceIndex = sequenceIndex;
		contactFlags = 0;
		contactId = -1;
		sequenceIndex = -1;
	}

	/**
	 * Scans from newest to oldest and drops duplicates; it stores at most length - 1 (19) keys,
	 * and further new keys are ignored.
	 */
	private static void addUnique(int key) {
		for (int i = collisionCount - 1; i >= 0; i--)
			if (interactCodes[i] == key)
				return;
		if (collisionCount < interactCodes.length - 1)
			interactCodes[collisionCount++] = key;
	}

	/**
	 * The hit bits decode as 8 bottom, 2 top and 1 or 4 side; the result codes 1, 3, 4, 5 and 6 go
	 * back to the caller.
	 */
	public final int respondToContact(GameObject other, int contactType, int hitFlags, int x, int y, boolean flag) {
		boolean bottomHit = (hitFlags & 8) != 0;
		boolean topHit = (hitFlags & 2) != 0;
		boolean sideHit = (hitFlags & 5) != 0;
		switch (kind) {
		case 1:
			// In states 20 to 22 every contact gets the plain result 1.
			if (state >= 20 && state <= 22)
				return 1;
			switch (contactType) {
			case 1: {
				int result = 1;
				boolean selfIsKind1 = kind == 1;
				if (other.kind == 54 && sideHit) {
					// Only when falling or still: the object is placed one unit above the other,
					// vertical speed is zeroed, and it links to the other's frame if it is not
					// already linked there.
					if (speedY >= 0) {
						offsetY = other.offsetY - 1;
						setVelocityY(0);
						if ((hasTarget() || state == 1) && other.frame != sequenceIndex) {
							linkTo(other.frame, 8202, 0);
							alignTo(other);
						}
					}
					result = 4;
				}
				if (selfIsKind1 && topHit && other.hasFlag(262144)) {
					// Outside states 3, 105, 111 and 112, a kind-54 object with stateData[2] == 1
					// hurts and knocks back; inside those states, the same object still hurts, and
					// anything else moves to state 101.
					if (state != 3 && state != 111 && state != 105 && state != 112) {
						if (state != 5 && other.kind == 54 && other.stateData[2] == 1 && state != 5) {
							applyDamage(other, 0, 0, 0, 10);
							setState(5);
							setVelocityY(Tuning.knockbackSpeed);
						}
						return result;
					}
					if (other.kind == 54 && other.stateData[2] == 1) {
						if (state != 5) {
							applyDamage(other, 0, 0, 0, 10);
							setState(5);
							setVelocityY(Tuning.knockbackSpeed);
						}
					} else {
						setState(101);
					}
					return 1;
				}
				// Kind 30 hurts this object from above, and from below only while kind 30 is in
				// state 257; only the hit from above also knocks it back.
				if (other.kind == 30) {
					if (selfIsKind1 && topHit) {
						applyDamage(this, 0, offsetX, offsetY, 5 * Game.damageUnit);
						setVelocityY(Tuning.knockbackSpeed);
					} else if (selfIsKind1 && bottomHit && other.state == 257) {
						applyDamage(this, 0, offsetX, offsetY, 5 * Game.damageUnit);
					}
				}
				return result;
			}
			case 5:
				if (other.hasFlag(131072))
					return 4;
				// Static, and null when no object matches sequenceIndex, so the uses below check
				// it first.
				cursor = Game.findObjectById(sequenceIndex);
				if ((hitFlags & 0x100) != 0) {
					if (bottomHit && speedY >= 0)
						Game.player.bounce(x, y);
					if (topHit)
						return 4;
					return 5;
				}
				if ((hitFlags & 0x200) != 0) {
					if (cursor != null && cursor.kind == 29)
						return 4;
					// Landing on top while not rising moves to state 120 and makes the other
					// object the player's parent.
					if (topHit && speedY >= 0) {
						setState(120);
						Game.player.parent = other;
						return 1;
					}
					return 4;
				}
				// The whole test is false only for a side hit moving into a blocking side, e.g.
				// speedX_noscale = -3 against bit 0x800, or +3 against bit 0x400; that case
				// returns 4 below.
				if ((hitFlags & 0x400) == 0 && (hitFlags & 0x800) == 0 || !sideHit
						|| (speedX_noscale >= 0 || (hitFlags & 0x800) == 0)
								&& (speedX_noscale <= 0 || (hitFlags & 0x400) == 0)) {
					if ((hitFlags & 0x80) != 0) {
						if (bottomHit) {
							applyDamage(other, 0, 0, 0, 10);
							if (state != 5) {
								// A protected player still takes damage and knockback but keeps
								// its state; the side-hit knockback is skipped entirely and is cut
								// to a quarter in low-recoil mode.
								if (!Game.isProtected())
									setState(5);
								setVelocityY(Tuning.knockbackSpeed);
							}
						} else if (sideHit) {
							applyDamage(other, 0, 0, 0, 10);
							if (state != 5) {
								if (!Game.isProtected())
									setState(5);
								if (!Game.isProtected()) {
									if (Game.isLowRecoil())
										setVelocityY(Tuning.knockbackSpeed >> 2);
									else
										setVelocityY(Tuning.knockbackSpeed);
								}
							}
						}
						return 5;
					}
					if ((hitFlags & 0x1000) != 0) {
						if (!bottomHit) {
							applyDamage(other, 0, 0, 0, 10);
							setState(5);
							// Knocked back with the opposite sign, then the player's speed is
							// capped along the contact point.
							setVelocityY(-Tuning.knockbackSpeed);
							Game.player.clampVelocity(x, y);
						}
						return 4;
					}
					if (cursor != null && cursor.kind == 29 && (topHit || bottomHit && cursor.speedY < 0))
						return 4;
					if (bottomHit) {
						if (state != 3 && state != 111 && state != 105 && state != 112) {
							// Copies the speed for platform tracking only on a fresh landing, when
							// the previous pass had no contact.
							if (hasFlag(32768) && prevSequenceIndex < 0)
								Game.player.platformSpeedY = speedY;
							return 1;
						}
						setState(101);
						return 1;
					}
					if (sideHit) {
						if (state == 1 || state == 132)
							Events.hitReported = true;
						if (hasTarget() && cursor.isFlagged(2) && speedY_noscale < 0)
							return 6;
					}
					return 1;
				}
				return 4;
			default:
				return 1;
			}
		case 36:
			switch (contactType) {
			case 5:
				// Records where the hit landed and stops all motion.
				HitMarker.active = true;
				HitMarker.x = x;
				HitMarker.y = y;
				speedX_noscale = 0;
				speedY_noscale = 0;
				return 4;
			default:
				return 1;
			}
		case 62:
			switch (contactType) {
			case 5:
				// Moving down onto it gives 3; any other kind-5 contact gives 4.
				if (bottomHit && speedY > 0)
					return 3;
				return 4;
			default:
				break;
			}
			break;
		case 64:
			break;
		default:
			return 1;
		}
		switch (contactType) {
		case 5:
			// Shared by kinds 62 and 64: a bottom hit with none of the 0x80, 0x100 or 0x200 bits
			// moves to state 274.
			if (bottomHit && (hitFlags & 0x380) == 0) {
				setState(274);
				return 1;
			}
			return 4;
		default:
			break;
		}
		return 1;
	}

	public static GameObject create(int width, int height, short[] properties) {
		GameObject gameobject;
		(gameobject = new GameObject()).setup(width, properties);
		insertIntoList(gameobject, 1);
		return gameobject;

	}

	public final boolean alignWithParent() {
		if (Game.frameContext == null)
			return false;
		// Works only when the frame context's stats[8] is 4; stats[12] bits 1, 4, 2 and 8 enable
		// the left, right, top and bottom walls.
		if (Game.frameContext.stats[8] != 4) {
			return false;
		} else {
			// E.g. the context's left edge is 1000 and this object's is 900, so offsetX grows by
			// 100 and true comes back at once, before any vertical check; bounds2 itself is not
			// updated.
			if ((Game.frameContext.stats[12] & 1) != 0 && bounds2[0] < Game.frameContext.bounds2[0]) {
				offsetX += Game.frameContext.bounds2[0] - bounds2[0];
				return true;
			}
			if ((Game.frameContext.stats[12] & 4) != 0 && bounds2[2] > Game.frameContext.bounds2[2]) {
				offsetX += Game.frameContext.bounds2[2] - bounds2[2];
				return true;
			}
			// Vertical pushes may both apply, but they still end with a false result.
			if ((Game.frameContext.stats[12] & 2) != 0 && bounds2[1] < Game.frameContext.bounds2[1])
				offsetY += Game.frameContext.bounds2[1] - bounds2[1];
			if ((Game.frameContext.stats[12] & 8) != 0 && bounds2[3] > Game.frameContext.bounds2[3])
				offsetY += Game.frameContext.bounds2[3] - bounds2[3];
		}
		return false;
	}

	private boolean isFollowTargetInside() {
		// The result lives in testRect, which the next offsetRect call overwrites.
		return containsPoint(Game.followTarget.offsetX, Game.followTarget.offsetY,
				offsetRect(textureBounds));
	}

	static boolean isPlayerInside() {
		// Reads whatever computeBounds last wrote into the shared box, so computeBounds must run
		// just before.
		return containsPoint(Game.player.offsetX, Game.player.offsetY, sharedBounds);
	}

	final int[] computeBounds() {
		// Addition binds tighter than the shift: with stats[7] 10, stats[2] 5 and stats[9] 20, the
		// left edge is 15 << 8 = 3840 and the right edge 3840 + 5120 = 8960.
		sharedBounds[0] = stats[7] + stats[2] << 8;
		sharedBounds[1] = stats[8] + stats[3] << 8;
		sharedBounds[2] = sharedBounds[0] + (stats[9] << 8);
		sharedBounds[3] = sharedBounds[1] + (stats[10] << 8);
		return sharedBounds;
	}

	private void interpolateY() {
		// Places the Y coordinate on the line through the stateData points (0,1) and (2,3) at the
		// current X.
		offsetY = stateData[1]
				+ ((offsetX - stateData[0]) * Game.fixedToInt(stateData[3] - stateData[1]) / Game
						.fixedToInt(stateData[2] - stateData[0]));
	}

	public final int serialize(byte[] buffer, int start) {

		// Objects with the top flag bit write nothing, and start comes back unchanged.
		if ((flags & 0x80000000) != 0)
			return start;

		int pos = start;
		// The record holds flags, flags2, offsetX and offsetY as 4 bytes each and action as 2
		// bytes, plus 2 more for the animator index when there is an animator, so 18 or 20 bytes.
		Game.writeInt(buffer, pos, flags);
		pos += 4;
		Game.writeInt(buffer, pos, flags2);
		pos += 4;
		Game.writeInt(buffer, pos, offsetX);
		pos += 4;
		Game.writeInt(buffer, pos, offsetY);
		pos += 4;
		Game.writeShort(buffer, pos, (short) action);
		pos += 2;

		if (animator != null) {
			Game.writeShort(buffer, pos, (short) animator.index);
			pos += 2;
		}
		return pos;
	}

	public final int deserialize(byte[] buffer, int start) {
		// Tested on the current flags before they are restored, so the reader and writer must
		// agree on this bit for the offsets to line up.
		if ((flags & 0x80000000) != 0)
			return start;

		int pos = start;

		int temp = Game.readInt(buffer, start);
		pos += 4;
		flags2 = Game.readInt(buffer, pos);
		pos += 4;
		offsetX = Game.readInt(buffer, pos);
		pos += 4;
		offsetY = Game.readInt(buffer, pos);
		pos += 4;
		action = Game.readShort(buffer, pos);
		pos += 2;

		// The stored animator index is skipped; the animator gets the low two bits of the saved
		// flags instead.
		if (animator != null) {
			try {
				animator.flags = temp & 3;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			pos += 2;
		}
		// With bit 0x4000000 clear and bit 0x2000000 set, activate runs while flags hold the saved
		// value minus 0x2000000; afterwards flags take the full saved value in every case.
		if ((temp & 0x4000000) == 0) {
			flags = temp;
			if ((flags & 0x2000000) != 0) {
				flags &= 0xfdffffff;
				activate();
			}
		}
		flags = temp;
		return pos;
	}

	final void updateAnimation() {
		// Flag 0x100 caches the current frame offset, scaled up by 256.
		if (hasFlag(0x100)) {
			offsetX_noscale = getOffsetX() << 8;
			offsetY_noscale = getOffsetY() << 8;
		}
		animator.advanceBy(Game.elapsedMs);
	}

	final void applyTransform(int frameindex, int[] frameParams) {
		// The transform yields x, y, width and height; adding the frame offset and then the origin
		// turns this into an edge box, and the shift scales it to position units.
		animator.tileMap.transform(animator.index, animator.offset, frameindex, frameParams,
				animator.flags);
		frameParams[0] += getOffsetX();
		frameParams[1] += getOffsetY();
		frameParams[2] += frameParams[0];
		frameParams[3] += frameParams[1];
		for (int i = 0; i < 4; i++)
			frameParams[i] = frameParams[i] << 8;

	}

	final void applyTransformAt(int frameindex, int startOffset, int srcFlags, int[] frameParams) {
		// The three middle parameters are not used; frame 1 at index 0, offset 0 is always
		// transformed.
		animator.tileMap.transform(0, 0, 1, frameParams, animator.flags);
		frameParams[0] += getOffsetX();
		frameParams[1] += getOffsetY();
		frameParams[2] += frameParams[0];
		frameParams[3] += frameParams[1];
		for (int i = 0; i < 4; i++)
			frameParams[i] = frameParams[i] << 8;

	}

	public void reset() {
		animFrame = 0;
		contactCount = 0;
		// Only the scaled speeds are cleared; the _noscale speeds are kept.
		speedY = speedX = 0;
	}

	private void applyMotion() {
		if (!hasFlag(0x800)) {
			offsetX += speedX_noscale; // momentum x
			offsetY += speedY_noscale; // momentum y.
		}
	}

	final boolean hasFlag(int i) {
		if ((flags & i) != 0)
			return true;
		return false;
	}

	final boolean isFlagged(int i) {
		// Tests bit 2 of flags2, whatever the argument is.
		if ((flags2 & 2) != 0)
			return true;
		return false;
	}

	final void setFlags(int i) {
		flags |= i;
	}

	final void clearFlags(int i) {
		flags &= ~i;
	}

	public final boolean isFlipped() {
		if ((animator.flags & 1) != 0)
			return true;
		return false;
	}

	public final void setFlipped(boolean flag) {
		if (flag)
			animator.flags |= 1;
		else
			animator.flags &= -2;
	}

	final void setVelocityX(int i) {
		if (speedX != i)
			speedX = i;
	}

	final void setVelocityY(int i) {
		if (speedY != i)
			speedY = i;
	}

	final void accelerateX(int rate) {
		// Rate is per second and time in ms; e.g. rate 1000 over 33 ms adds 33, while rate 20 adds
		// nothing after truncation.
		speedX += rate * Game.elapsedMs / 1000;
	}

	final void accelerateY(int rate) {
		speedY += rate * Game.elapsedMs / 1000;
	}

	/**
	 * t = current frame dt. v = current velocity a = acceleration s = distance
	 *
	 * acceleration is specified per second per second, time in ms, so the
	 * elapsed time is applied twice and both divisions are done at the end.
	 */
	static int computeDistance(int velocity, int acceleration) {
		// s = vt + at^2/2
		return Game.mulFixed(velocity, Game.timeStep) +
				((acceleration * Game.elapsedMs * Game.elapsedMs >> 1) / 1000) / 1000;
	}

	/**
	 * Scales a per-second rate to this frame through the fixed-point time step.
	 */
	static int scaleRate(int rate) {
		return Game.mulFixed(rate, Game.timeStep);
	}

	/**
	 * Expects maxabs >= 0; e.g. (500, 300) gives 300, (-500, 300) gives -300 and (200, 300) stays
	 * 200.
	 */
	private static int clampMagnitude(int value, int maxabs) {
		if (value > 0 && value > maxabs)
			return maxabs;
		if (value < 0 && value < -maxabs)
			return -maxabs;
		else
			return value;
	}

	private void clampVelocity(int i, int j) {
		// Splits the limit i along angle j: X is capped by the sine of j and Y by the sine of the
		// complementary angle.
		int k = Math.abs(i * Game.sineLookup(j) >> 8);
		int l = Math.abs(i * Game.sineLookup(Game.angleFull - j) >> 8);
		speedX = clampMagnitude(speedX, k);
		speedY = clampMagnitude(speedY, l);
	}

	public final void toggleFlipped() {
		if (isFlipped())
			setFlipped(false);
		else
			setFlipped(true);
	}

	public final int applyFlip(int i) {
		if ((animator.flags & 1) != 0)
			return -i;
		else
			return i;
	}

	public final void clampVelocityX(int i) {
		// Caps speed only in the facing direction: right when unflipped, left when flipped;
		// backward motion is left alone.
		if ((animator.flags & 1) == 0 && speedX > i) {
			speedX = i;
			return;
		}
		if ((animator.flags & 1) != 0 && speedX < -i) {
			speedX = -i;
			return;
		} else {
			return;
		}
	}

	private int getOffsetX() {
		// With no tile map or no frame chosen there is no offset.
		if (animator.tileMap == null || animator.index == -1) {
			return 0;
		} else {

			int i = animator.tileMap.lookup[animator.index] + animator.offset;
			// X offsets mirror when flipped, while getOffsetY never does.
			if (isFlipped()) {
				return -animator.tileMap.xOffsetAt(i);
			} else {
				return animator.tileMap.xOffsetAt(i);
			}
		}
	}

	private int getOffsetY() {
		if (animator.tileMap == null || animator.index == -1) {
			return 0;
		} else {
			int i = animator.tileMap.lookup[animator.index] + animator.offset;
			return animator.tileMap.yOffsetAt(i);
		}
	}

	final int[] offsetRect(int[] bounds) {
		testRect[0] = offsetX + bounds[0];
		testRect[1] = offsetY + bounds[1];
		testRect[2] = offsetX + bounds[2];
		testRect[3] = offsetY + bounds[3];
		return testRect;
	}

	/**
	 * Works in place, so a second call on the same array adds the position twice.
	 */
	final int[] offsetRect2(int[] bounds) {
		bounds[0] = offsetX + bounds[0];
		bounds[1] = offsetY + bounds[1];
		bounds[2] = offsetX + bounds[2];
		bounds[3] = offsetY + bounds[3];
		return bounds;
	}

	void computeBoundsByType() {
		// Boxes are relative to the position; most kinds use fixed sizes, and the rest come from
		// stats, stateData, the hit box or the animation frame.
		if (kind == 2) {
			textureBounds[0] = (int) stats[8] << 8;
			textureBounds[1] = (int) stats[9] << 8;
			textureBounds[2] = (int) (stats[8] + stats[10]) << 8;
			textureBounds[3] = (int) (stats[9] + stats[11]) << 8;
		} else if (kind == 18) {
			textureBounds[0] = (int) stats[7] << 8;
			textureBounds[1] = (int) stats[8] << 8;
			textureBounds[2] = (int) (stats[7] + stats[9]) << 8;
			textureBounds[3] = (int) (stats[8] + stats[10]) << 8;
		} else if (kind == 6) {
			// Kind 6 takes its box from stateData slots 5, 1, 6 and 2 as left, top, right and
			// bottom.
			textureBounds[0] = stateData[5];
			textureBounds[1] = stateData[1];
			textureBounds[2] = stateData[6];
			textureBounds[3] = stateData[2];
		} else if (kind == 44) {
			textureBounds[0] = -40 << Updatable.scaleShift;
			textureBounds[1] = -30 << Updatable.scaleShift;
			textureBounds[2] = 40 << Updatable.scaleShift;
			textureBounds[3] = 30 << Updatable.scaleShift;
		} else if (kind == 38) {
			textureBounds[0] = (-30 << Updatable.scaleShift) * 20 / 20;
			textureBounds[1] = (-50 << Updatable.scaleShift) * 20 / 20;
			textureBounds[2] = (30 << Updatable.scaleShift) * 20 / 20;
			textureBounds[3] = (0 << Updatable.scaleShift) * 20 / 20;
		} else if (kind == 31) {
			textureBounds[0] = -2560;
			textureBounds[1] = -17920;
			textureBounds[2] = 2560;
			textureBounds[3] = 0;
		} else if (kind == 8) {
			textureBounds[0] = -20 << Updatable.scaleShift;
			textureBounds[1] = -25 << Updatable.scaleShift;
			textureBounds[2] = 20 << Updatable.scaleShift;
			textureBounds[3] = 0 << Updatable.scaleShift;
		} else if (kind == 9) {
			textureBounds[0] = -18 << Updatable.scaleShift;
			textureBounds[1] = -60 << Updatable.scaleShift;
			textureBounds[2] = 18 << Updatable.scaleShift;
			textureBounds[3] = 0 << Updatable.scaleShift;
		} else if (kind == 16) {
			textureBounds[0] = -20 << Updatable.scaleShift;
			textureBounds[1] = 0 << Updatable.scaleShift;
			textureBounds[2] = 25 << Updatable.scaleShift;
			textureBounds[3] = 60 << Updatable.scaleShift;
		}

		else if (kind == 32)

		{
			textureBounds[0] = -20 << Updatable.scaleShift;
			textureBounds[1] = -60 << Updatable.scaleShift;
			textureBounds[2] = 20 << Updatable.scaleShift;
			textureBounds[3] = 0 << Updatable.scaleShift;
		} else if (kind == 59) {
			computeHitBox(textureBounds);
			// Raises the bottom edge by the push-back amount.
			textureBounds[3] -= Tuning.pushBack;
		} else if (kind == 60) {
			textureBounds[0] = -10 << Updatable.scaleShift;
			textureBounds[1] = -26 << Updatable.scaleShift;
			textureBounds[2] = 10 << Updatable.scaleShift;
			textureBounds[3] = 0 << Updatable.scaleShift;
		} else if (kind == 37) {
			textureBounds[0] = -10 << Updatable.scaleShift;
			textureBounds[1] = -10 << Updatable.scaleShift;
			textureBounds[2] = 10 << Updatable.scaleShift;
			textureBounds[3] = 10 << Updatable.scaleShift;
		} else if (kind == 26) {
			textureBounds[0] = -20 << Updatable.scaleShift;
			textureBounds[1] = -50 << Updatable.scaleShift;
			textureBounds[2] = 20 << Updatable.scaleShift;
			textureBounds[3] = 0 << Updatable.scaleShift;
		} else if (kind == 27) {
			textureBounds[0] = -18 << Updatable.scaleShift;
			textureBounds[1] = -60 << Updatable.scaleShift;
			textureBounds[2] = 18 << Updatable.scaleShift;
			textureBounds[3] = 0 << Updatable.scaleShift;
		} else if (kind == 5 || kind == 10 || kind == 11) {
			// Anchored at the position as its top-left corner, with the size taken from stats[6]
			// and stats[7].
			textureBounds[0] = 0 << Updatable.scaleShift;
			textureBounds[1] = 0 << Updatable.scaleShift;
			textureBounds[2] = (int) stats[6] << 8;
			textureBounds[3] = (int) stats[7] << 8;
		} else if (kind == 15) {
			textureBounds[0] = -2560;
			textureBounds[1] = -2560;
			textureBounds[2] = 2560;
			textureBounds[3] = 2560;
		} else if (kind == 7) {
			computeHitBox(textureBounds);
		} else if (kind == 24) {
			textureBounds[0] = -2560;
			textureBounds[1] = -5120;
			textureBounds[2] = 2560;
			textureBounds[3] = 0;
		} else if (kind == 29) {
			{
				// Variant 2 has a narrower right side.
				if ((int) stats[8] == 2) {
					textureBounds[0] = -5120;
					textureBounds[1] = -10240;
					textureBounds[2] = 3840;
					textureBounds[3] = 0;
				} else {
					textureBounds[0] = -5120;
					textureBounds[1] = -10240;
					textureBounds[2] = 5120;
					textureBounds[3] = 0;
				}
			}
		} else if (kind == 43) {
			computeHitBox(textureBounds);
			// Widens the hit box upward and downward by the two recoil amounts.
			textureBounds[1] -= Tuning.recoilX;
			textureBounds[3] += Tuning.recoilY;
		} else if (kind == 30) {
			computeHitBox(textureBounds);
		} else if (kind == 36) {
			applyTransform(0, textureBounds);
		} else if (kind == 40) {
			applyTransform(0, textureBounds);
		} else if (kind == 53) {
			computeHitBox(textureBounds);
		} else if (kind == 54) {
			computeHitBox(textureBounds);
		} else {
			computeHitBox(textureBounds);
		}

		// Runs after textureBounds is set, so the derived bounds reflect the new box.
		refreshBounds();
	}
}
