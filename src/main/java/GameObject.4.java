/*
 * Sets up, reacts to and draws one level actor whose behaviour is chosen by its kind code.
 * initState runs once per object: it sets flag bits, sizes stateData for the kind, starts the
 * animator, sends message 3 so onMessage can pick animSetIndex, then loads the timer and
 * recomputes bounds. onMessage and onEvent are numeric dispatchers that change flags, speeds,
 * parents and shared Main or Player values. render and updateAI run per frame and rely on the
 * stateData and flags that initState prepared. The static fields are shared by every instance, so
 * lookups in one object overwrite cursor and the cached sizes for all others.
 */
import javax.microedition.lcdui.Graphics;

class GameObject implements Updatable, FrameTable, Renderable {
  int frame;
  int state;
  short[] stats;
  int posX;
  int posY;
  private int offsetX;
  private int offsetY;
  public int momentumX;
  public int facing;
  public int speedX;
  public int speedY;
  public int speedZ;
  public int animFrame;
  int lastFrame = -1;
  int colIndex = -1;
  int angle = -1;
  private int timer;
  public GameObject parent;
  /**
   * Heads of linked lists of objects; list i is walked through each member's contacts[i], as
   * initState and onEvent do for list 1.
   */
  static GameObject[] buckets = new GameObject[5];
  int animSetIndex = -1;
  private int animState = -1;
  public static long frameStamp = 0L;
  public static GameObject focusActor = null;
  static int[] counters = new int[4];
  private static int boundLeft;
  private static int boundRight;
  private static int boundTop;
  private static int boundBottom;
  public static int counter;
  private static int textIndex;
  public static int[] charOffsets;
  private static int cachedP;
  private static int cachedQ;
  private static int[] drawOffsets = new int[2];
  private static final short[] DIR_SIGNS = new short[] {
    (short) 1, (short) 1, (short) -1, (short) -1
  };
  public static GameObject focusActor2;
  private static int cachedR;
  private static int scale;
  int[] bounds = new int[4];
  int[] bounds2 = new int[4];
  static int[] bounds3 = new int[4];
  int[] attackBox = new int[4];
  int anchorX = -1;
  int anchorY = -1;
  int anchorZ = -1;
  /**
   * Shared scratch reference that onMessage and onEvent overwrite with each created or looked-up
   * object, so it only holds the most recent result.
   */
  public static GameObject cursor = null;
  GameObject[] contacts = new GameObject[5];
  private GameObject[] bucketPrev = new GameObject[5];
  int kind;
  int flags;
  /**
   * Per-kind working values; its length depends on the kind, and it stays null for kinds that
   * initState does not allocate it for.
   */
  int[] stateData;
  Layer animator;

  /**
   * Must run before the per-frame methods, because later code reads the stateData slots it
   * allocates and the flags it sets here.
   */
  public final void initState() {
    if (hasTypeFlag(0)) {
      setFlags(4096);
    }

    if (hasTypeFlag(2)) {
      setFlags(1024);
    }

    switch (kind) {
      case 1:
        // Stage 17 keeps the player's carried-over values. Stage 15 resets everything except the
        // starting lives. With difficulty 1 the player starts with 4 lives; with difficulty 3 it
        // starts with 2.
        if (Main.stage != 17) {
          if (Main.stage != 15) {
            Player.startLives = 4 - (Main.difficulty - 1);
          }

          Player.shieldTime = (Main.difficulty == 1 ? 1500 : 1000);

          Player.specialAmmo = 0;
          Player.savedEnergy = 100;
        }
        Main.player.maxEnergy = 100;

        // On levels 9 and 11 energy is refilled to the maximum just set, and the saved copy gets
        // the same value.
        if (Main.level == 9 || Main.level == 11) {
          Player.savedEnergy = Main.player.energy = Main.player.maxEnergy;
        }

        setFlags (8388608);
        break;
      case 5:
        if (stats[8] == 5) {
          stateData = new int[5];
          scanTargets();
        } else if (stats[8] == 2) {
          stateData = new int[2];

          computeBoundsByType ();
          GameObject obj = this;

          // For each flagged object on list 1, its point list is taken relative to its own
          // position. The search looks for a point inside this object's box whose adjoining
          // segment points in the accepted direction.
          for (GameObject obj2 = buckets [1]; obj2 != null; obj2 = obj2.contacts [1]) {
            if (obj2.isFlagged (2)) {
              short idx = obj2.stats [7];
              int[] arr = Main.colorTable[idx];
              if (arr.length < 4)
                break;
              int mask = Main.paletteTable[idx];

              // find the segment of the point list that touches this object's box
              for (int j = 0; j < arr.length; j+=2) {
                int x = arr [j] + obj2.posX;
                int y = arr [j + 1] + obj2.posY;

                // Point lists whose palette entry has bit 0x200 set are never matched.
                if ((mask&0x200) == 0 && obj.pointInBox(x , y, obj.offsetRect(obj.bounds))) {

                  // (j + j + 2) >> 2 equals j / 2 for even j, so the delta tested is for the
                  // segment leaving this point; for example j = 4 gives 10 >> 2 = 2. The delta is
                  // wrapped with angleScale - 1 before the range check.
                  if (j != arr.length - 2 && isInDirectionRange (Main.polyDeltas [obj2.stats [7]][j + j + 2 >> 2] & Main.angleScale - 1, 30)) {
                    obj.stateData[0] = obj2.frame;
                    // stateData keeps the owner's frame and the index of the segment's first
                    // point. The break only leaves the point loop, so a later matching object
                    // overwrites these values.
                    obj.stateData[1] = j >> 1;
                    break;
                  }

                  // When the outgoing segment fails, the incoming one is tried: (j + j - 2) >> 2
                  // is j / 2 - 1, so j = 4 tests delta 1 and stores point index 1.
                  if (j != 0 && isInDirectionRange (Main.polyDeltas [obj2.stats [7]][j + j - 2 >> 2] & Main.angleScale - 1, 30)) {
                    obj.stateData[0] = obj2.frame;
                    obj.stateData[1] = j - 2 >> 1;
                    break;
                  }
                }
              }
            }
          }
        }
        break;
      case 6:
        stateData = new int[7];
        // Each value is a stats sum shifted left by 8, the same form used for posX and posY. Slot
        // 0 is left at zero.
        stateData[1] = (stats[3] + stats[8]) << 8;
        stateData[2] = (stats[3] + stats[12]) << 8;
        stateData[3] = (stats[2] + stats[7]) << 8;
        stateData[4] = (stats[2] + stats[9]) << 8;
        stateData[5] = (stats[2] + stats[11]) << 8;
        stateData[6] = (stats[2] + stats[13]) << 8;
        setFlags(16777216);
        break;
      case 7:
        // The angle points from the first stats offset pair to the second. Slots 0 to 3 hold both
        // endpoints as absolute positions.
        angle = Main.atan2Lookup(stats[9] - stats[7], stats[10] - stats[8]);
        stateData = new int[5];
        stateData[0] = posX + (stats[7] << 8);
        stateData[1] = posY + (stats[8] << 8);
        stateData[2] = posX + (stats[9] << 8);
        stateData[3] = posY + (stats[10] << 8);
        // Slot 4 is 0 when both endpoints share a y offset and 1 otherwise; events 100 to 102 in
        // onEvent test this value.
        stateData[4] = stats[8] == stats[10]? 0:1;
        break;
      case 9:
        stateData = new int[2];
        break;
      case 13:
        setFlags(16777216);
        break;
      case 14:
        if (Main.stage != 17) {
          if (Main.stage != 15) {
            Player.startLives = 4 - (Main.difficulty - 1);
          }

          Player.shieldTime = (Main.difficulty == 1 ? 1500 : 1000);

          Player.savedEnergy = 100;
        }
        stateData = new int[4];
        break;
      case 16:
        stateData = new int[2];
        break;
      case 18:
        stateData = new int[1];
        break;
      case 21:
        stateData = new int[1];
        setFlags(128);
        break;
      case 24:
        // Runs only when stats exists; stats[9] picks the variant, and any other value leaves
        // stateData null.
        if (stats != null && (!hasFlag(Integer.MIN_VALUE) || stats != null)) {
          if (stats[9] == 0) {
            stateData = new int[1];
          } else if ((stats[9] == 1)||(stats[9] == 2)) {
            stateData = new int[2];
            setFlags(8);
          } else if (stats[9] == 3) {
            stateData = new int[1];
            setFlags(8);
            setFlags(4096);
            setFlags(1024);
          }else if(stats[9] == 4){
            stateData = new int[2];
            setFlags(8);
          }
        }
        break;
      case 25:
        stateData = new int[2];
        break;
      case 27:
        setFlags(8);
        break;
      case 28:
        setFlipped(true);
        stateData = new int[1];
        break;
      case 29:
        stateData = new int[1];
        setFlags(16384);
        setFlags(262144);
        break;
      case 30:
        stateData = new int[2];
        if (stats[7] == 0) {
          setFlags(16384);
        }
        break;
      case 32:
        stateData = new int[2];
        setFlags(8);
        break;
      case 35:
        stateData = new int[1];
        break;
      case 37:
        // The random angle is averaged with angleFull or angleHigh, since + binds before >>. For
        // example, 10 averaged with 100 gives (10 + 100) >> 1 = 55.
        angle = Main.randomRange(0, Main.fullAngle);
        if (angle < Main.halfAngle) {
          angle = angle + Main.angleFull >> 1;
        } else {
          angle = angle + Main.angleHigh >> 1;
        }
        break;
      case 43:
        setFlags(16384);
        break;
      case 44:
        // Resets the score and the shared target row, and marks slot 2 empty with -1, before
        // taking kind 45's flag too.
        Player.score = 100;
        Main.targetY = -1;
        stateData = new int[3];
        stateData[2] = -1;
        // falls through
      case 45:
        setFlags(128);
        break;
      case 47:
        if (stats[11] == 1) {
          setFlags (8);
        }
        break;
      case 51:
        stateData = new int[8];
        break;
      case 53:
        stateData = new int[3];
        // The start position is saved before posY moves down by stats[7] whole units, so slots 1
        // and 2 keep the spot from before the shift.
        stateData[1] = this.posX;
        stateData[2] = this.posY;
        stateData[0] = stats[9];
        this.posY += stats[7]<<8;
        setFlags(16384);
        setFlags(128);
        setFlags(262144);
        break;
      case 54:
        setFlags(16384);
        setFlags(262144);
        computeBoundsByType ();
        stateData = new int[3];
        // The width is stored in a static the first time it is nonzero, and every later kind-54
        // object then shares that value.
        if (cachedP == 0) {
          cachedP = bounds[2]-bounds[0];
        }
        break;
      case 55:
        stateData = new int[4];
        stateData[0] = this.posX + (stats[7]<<8);
        stateData[1] = this.posY + (stats[8]<<8);
        break;
      case 59:
        stateData = new int[1];
        break;
      case 61:
        stateData = new int[1];
        break;
      case 62:
        setFlags (4096);
        setFlags (1024);
        break;
      case 64:
        setFlags (4096);
        setFlags (1024);
        break;
      case 65:
        stateData = new int[1];
        break;
    }


    // Objects without an animator skip all animation setup. Message 3 must come before
    // setCurrentAction so that animSetIndex is already chosen.
    if (animator != null) {
      animator.setSequence(0);
      animator.frameTime = 0;
      onMessage(3, kind);
      setCurrentAction(state);
    }

    // default timer unless the kind has its own entry
    timer = 50;
    // The pairs array is flat, as kind then time; the first pair whose kind matches sets the
    // timer.
    int count = ActionTimes.pairs.length;
    for (int i = 0; i < count; i+=2) {
      if (ActionTimes.pairs[i] != kind) {
        continue;
      }

      timer = ActionTimes.pairs [i + 1];
      break;
    }

    // Bounds are recomputed last, so they reflect all flags set above, including for kinds that
    // computed them earlier.
    computeBoundsByType();
  }

  /**
   * Code 10 carries an action number, code 3 picks the animation set for the kind, and code 18
   * relays to the parent; other codes do nothing.
   */
  public void onMessage(int param_0, int param_1) {
    if (param_0 == 10) {
      switch (param_1) {
        case -2:
          if (kind == 20) {
            // A kind-20 object creates a kind-61 actor at its own position and keeps it in the
            // shared cursor.
            cursor = Main.createActor(61, 18, posX, posY);
            cursor.animator.setAnimation (3, 1);
            cursor.computeBoundsByType();
          }
          break;

        case 254:
          // Needs a non-null parent, which onEvent kind 40 links in pairs.
          parent.applyAction(256);
          break;
        case 256:
          // Drops only while below the stats[3] row, shifted to position units, less dropMargin.
          if (posY > (stats[3]<<8)-Drawable.dropMargin) {
            setVelocityY(Drawable.dropSpeed);
          }
          break;
        case 172:
          return;

        case 174:
          // After the reset, a player whose parent is this object is sent event 35.
          reset ();
          if (Main.player.parent == this) {
            Main.player.onEvent(this, 35, 0, 0, 3);
          }
          setFlags (4096);
          break;
        case 260:
          // Actions 260 and 261 set and clear the same bit 8 that initState gives several kinds.
          setFlags ((1<<3));
          break;
        case 261:
          clearFlags ((1<<3));
          break;
        case 287:
          setFlags((1<<12));
          clearFlags((1<<14));
          break;
        case 229:
          // Needs stateData, so the kind must be one that initState allocates it for.
          stateData[0] = Main.randomRange(stats[10], stats[11]);
          break;
      }
    } else if (param_0 == 3)
      switch (kind) {
        // Kinds not listed keep their previous animSetIndex, which starts at -1.
        case 7:
          animSetIndex = 4;
          break;
        case 12:
          animSetIndex = 5;
          break;
        case 17:
          animSetIndex = 8;
          break;
        case 60:
          animSetIndex = 7;
          break;
        case 24:
          animSetIndex = 12;
          break;
        case 30:
          animSetIndex = 18;
          break;
        case 29:
          animSetIndex = 19;
          break;
        case 35:
          animSetIndex = 20;
          break;
        case 36:
          animSetIndex = 24;
          break;
        case 39:
          animSetIndex = 25;
          break;
        case 42:
          animSetIndex = 26;
          break;
      }
      else if (param_0 == 18)
        switch (param_1) {
          case 254:
            parent.applyAction(257);
            break;
        }
  }

  public void onEvent(GameObject sender, int param_0, int param_1, int param_2, int param_3) {
    if (param_0 == 0) {
      switch (kind) {
        case 15:
          Main.player.onEvent(this, 36, 0, 0, 0);
          break;
        case 30:
          // Only variant 1 reacts; initState gives flag 16384 to the stats[7] == 0 variant
          // instead.
          if (stats[7] == 1) {
            animator.setAnimation(2,1);
            applyAction(254);
            break;
          }
          break;
        case 39:
          // State 283 marks this as already triggered, so repeated touches do nothing. The objects
          // keyed by stats[7] to stats[9] then get action 287, and the one keyed by stats[10] gets
          // 291.
          if (state == 283) {
            return;
          }

          applyAction(283);
          for (int k = 0; k < 3; k++) {
            if (stats[7+k]>0) {
              // Each nonzero key is expected to resolve to an object, since the result is used
              // without a null check.
              cursor = Main.findObjectByKey (stats[7+k]);
              cursor.applyAction(287);
            }
          }

          if (stats[10]>0) {
            cursor = Main.findObjectByKey (stats[10]);
            cursor.applyAction(291);
          }


          break;
        case 40:
          if (state == 277) {
            applyAction(278);
            // The two objects become each other's parent. The countdown in milliseconds drops by
            // 10 units per difficulty step above 1; for example, stats[7] = 60 at difficulty 2
            // gives 50 * 1000 = 50000.
            this.parent = sender;
            sender.parent = this;
            Ship.countdownMax = (stats[7]-10*(Main.difficulty-1))*1000;
          }
          break;
        case 58:
          // release a carried kind-59 object when the player touches it
          if (sender == Main.player && this.parent != null && this.parent.kind == 59) {
            this.parent.speedX = Drawable.releaseSpeedX;
            this.parent.parent = null;
            this.parent = null;
            setFlags(1024);
          }
          if (hasFlag(1024)) {
            // The speed is doubled and turned by the sender's facing, and only while flag 1024 is
            // still set; the flag is cleared right after.
            speedX = sender.applyFlip(Drawable.knockbackSpeedX << 1);
            speedY = Drawable.knockbackSpeedY << 1;
          }
          animator.flags |= 2;
          clearFlags(1024);
          setFlags(4096);
          break;
        case 60:
          if (sender != null && hasFlag(1024)) {
            if (sender.kind == 1) {
              // A player on the right knocks it left and plays animation 5. Otherwise action 1
              // bounces it away. A kind-17 sender sends notification 21 and lifts it instead.
              if (sender.posX > posX) {
                clearFlags(1024);
                speedX = -Drawable.knockbackSpeedX;
                speedY = Drawable.knockbackSpeedY;
                animator.setAnimation(5, -1);
              } else {
                applyAction(1);
                speedX = Drawable.bounceSpeedX;
              }
            } else if (sender.kind == 17) {
              Main.notifyEvent(0, 21);
              applyAction(4);
              speedY = Drawable.bounceSpeedY;
              clearFlags(1024);
            }
          }
          break;
        default:
          break;
      }
    }else if (param_0 == 7) {
      if (kind == 11) {
        applyAction(0);

        // Focus is released only if this object holds it, and the camera goes back to mode 2.
        if (Main.focusTarget == this) {
          onEvent(this, 20, 0, 0, 0);
          Main.focusTarget = null;
          Main.cameraMode = 2;
        }
      } else if (kind == 5) {
        return;
      }
    } else if (param_0 == 4) {
      // collisions are ignored here
    }else if (param_0 == 100) {
      // Thrust runs only for a kind-7 path whose endpoints differ in y; event 101 keeps the same
      // angle with a limit of 0.
      if (stateData[4] == 1) {
        setThrust(Drawable.thrustAccel,Drawable.thrustMaxSpeed,angle);
      }
    }else if (param_0 == 101) {
      if (stateData[4] == 1) {
        setThrust(Drawable.thrustAccel,0,angle);
      }
    }else if (param_0 == 102) {
      // Applies only to level paths, and only while no target is locked. The launch uses the
      // player's facing for the speeds and the sender's facing for the angle.
      if (stateData[4] == 0 && Player.lockedTarget == null) {
        applyAction(173);
        angle = sender.isFlipped() ? Renderable.LAUNCH_ANGLE_FLIPPED : Renderable.LAUNCH_ANGLE;
        speedX = -Main.player.applyFlip(Drawable.launchSpeedX);
        speedZ = Main.player.applyFlip(Drawable.launchSpeedZ);
      }
    }
    else if (param_0 == 8 && kind == 55) {
      GameObject obj = buckets [1];

      clearBucket (2);

      // the next link is read before the current object may change its list
      for (; obj != null; obj = cursor) {
        cursor = obj.contacts [1];

        // Only kind-54 objects with the sign bit set get action -2.
        if (obj.kind == 54 && (obj.flags & (1 << 31)) != 0) {
          obj.applyAction(-2);
        }
      }
    }
  }

  static int identity(int v) {
    return v;
  }

  /**
   * In high-res mode the depth-scaled path is used. Otherwise objects are drawn at their screen
   * position, with text for kind 5 and tile highlights while the player is frozen.
   */
  public void render() {
    if (Main.highRes) {
      if (animator != null) {
        switch (kind) {
          case 14:
            if (state == 215 || state == 212 || state == 214 || state == 213) {
              // States 212 to 215 of kind 14 follow the screen position; all other states move by
              // velocity.
              updateScreenPosition();
            }else{
              updateVelocity();
            }
            animator.advance();
            break;
          case 61:
            updateVelocity();
            animator.advance();
            break;
          default:
            updateVelocity();

            // depth-based scale, 256 means full size
            int zoom;
            // The scale is the distance below the view top divided by 320. A result below 1 draws
            // nothing, and 256 or more draws normally. For example, a distance of 32000 gives 100,
            // drawn at 100 / 256 size.
            if ((zoom = (posY - Main.viewBounds [1]) / 320) >= 1) {
              if(zoom >= 256){
                animator.advance();
              }else{

                // bounds3 gets the frame's offsets, which are scaled by the same factor so the
                // scaled image stays anchored where the full-size one would be.
                animator.sprite.fillFrameRect(bounds3, animator.frame, 0, 0, 0);

                Main.renderScaledSprite(kind, animator.sprite, animator.frame, animator.frameSub, animator.x, animator.y, animator.flags, zoom);

                if (Main.scaledSize[0] != 0 && Main.scaledSize[1] != 0) {
                  int imgScaledX = bounds3[0] * zoom / 256;
                  int imgScaledY = bounds3[1] * zoom / 256;

                  // When animator flag bit 1 is set the image is mirrored, so the scaled offset is
                  // subtracted and the width taken off to keep the right edge in place.
                  if ((animator.flags & 1) == 0) {
                    Main.drawRgbPixels(Main.graphics, Main.screenPixels, 0, Main.scaledSize[0], animator.x + imgScaledX, animator.y + imgScaledY, Main.scaledSize[0], Main.scaledSize[1], true, true, 0);
                  } else {
                    Main.drawRgbPixels(Main.graphics, Main.screenPixels, 0, Main.scaledSize[0], animator.x - imgScaledX - Main.scaledSize[0], animator.y + imgScaledY, Main.scaledSize[0], Main.scaledSize[1], true, true, 0);
                  }
                }
              }
            }
            break;
        }
      }
    } else {
      if (kind == 5) {
        if (stats[8] == 12 && state == 1) {
          Main.fonts [1].drawText (Main.graphics, Main.versionString, Main.loadTable, 120, Main.loadStep, 0, 999, 17, -1);
        }
        if (stats[8] == 14) {
          if (state==1) {
            // blinking text
            if (Main.frameCounter % 10 < 5) {
              Main.drawCenteredText(Main.getString2(textIndex).toUpperCase(), 0, 120, 160, state);
              counter++;
            }
          }else if (state==3) {
            Main.drawCenteredText(Main.getString2(textIndex).toUpperCase(), 0, 120, 160, state);
          }
        }
        return;
      }
      if (kind == 61&&animator.sprite==Main.sprites[45]) {
        if (Main.level == 2 || Main.level == 3) {
          animator.sprite.setSpriteState(1);
        }else if (Main.level == 5 || Main.level == 6) {
          animator.sprite.setSpriteState(2);
        }
      }
      if (animator != null) {
        updateScreenPosition();
        animator.advance();
        if (kind == 1&&Player.frozen) {
          drawHighlights (Main.graphics);
        }
        if (animator.sprite==Main.sprites[45]&&Player.frozen) {
          drawHighlights (Main.graphics);
        }
      }
    }
  }

  private void drawHighlights(Graphics graphics) {
    animator.sprite.fillBounds (bounds3, animator.frame, animator.frameSub, Main.fixedToInt (this.posX), Main.fixedToInt (this.posY), animator.flags);

    bounds3[2] = boundRight;
    bounds3[0] = boundLeft;
    bounds3[1] = boundTop;
    bounds3[3] = boundBottom;

    // bounds snapped to the 20 pixel tile grid
    int startX = bounds3[0] - bounds3[0] % 20;
    int startY = bounds3[1] - bounds3[1] % 20;
    int endX = (bounds3[2] + 20) - (bounds3[2] + 20) % 20;
    int endY = (bounds3[3] + 20) - (bounds3[3] + 20) % 20;
    int r2 = -1;

    for (int x = startX; x < endX; x+=20) {
      for (int y = startY; y < endY; y+=20) {
        r2 = Main.tileIndexAt (x, y);

        // Layers 2 and 3 are redrawn only over tiles whose index is above 0.
        if (r2 > 0) {
          Main.drawTile(graphics, 2, x, y);
          Main.drawTile(graphics, 3, x, y);
        }
      }
    }
  }


  /**
   * High-res mode orders by depth. Otherwise flag 8388608, which initState sets for kind 1, puts
   * the object on top at 100, and flag 16777216 (kinds 6 and 13) puts it at the bottom at 0.
   */
  private int getDrawPriority() {
    if (Main.highRes) {
      return posY;
    }

    if (hasFlag (8388608)) {
      return 100;
    } else if (hasFlag (16777216)) {
      return 0;
    } else if (kind == 33 && animator.frameSub == 0) {
      return 49;
    } else if (kind == 30) {
      return 49;
    } else if (kind == 29) {
      return 48;
    } else if (kind == 53) {
      return 48;
    }else if (kind == 36) {
      return 101;
    }
    return 50;
  }

  /**
   * Kind 47 returns 48 or 49 depending on stats[11], the same value that decides its flag 8 in
   * initState.
   */
  private int getSubtype() {
    if (kind == 41) {
      return 49;
    } else if (kind == 47) {
      if (stats[11] == 0) {
        return 48;
      }else{
        return 49;
      }
    }
    return 50;
  }

  public final void updateAI() {
    // Only objects with flag 0x2000000 take part. followTarget must be a Player for the cast in
    // state 0.
    if ((flags & 0x2000000) == 0) {
      return;
    }

    short actorType = stats[8];

    switch (state) {
      case 0:
        if ((((Player) Main.followTarget).flags & (1 << 30)) == 0 && canFitAtBoard() && Main.followTarget.posY >= attackBox[1]) {

          // Any earlier focus holder is sent action 0 and released before this object takes over
          // and enters state 209.
          if (Main.focusTarget != null) {
            Main.focusTarget.applyAction(0);
            Main.focusTarget = null;
            Main.cameraMode = 2;
          }

          Main.focusTarget = this;
          state = 209;
          onEvent(this, 19, 0, 0, 0);
        }
        break;
      case 209:
        // Subtype 4 keeps the focus even when canFitAtBoard fails.
        if (actorType == 4 || canFitAtBoard()) {
          // scroll the camera, clamped to the sides selected in scrollFlags
          short scrollFlags = stats[12];
          int[] objectBounds = offsetRect(bounds);
          Main.updateCameraTarget();
          // After the camera update, the scroll moves each frame by the stats[9] and stats[10]
          // step. Each scrollFlags bit then clamps one side to this object's bounds.
          Main.scrollX += stats[9];
          Main.scrollY += stats[10];

          if ((scrollFlags & 1) != 0 && Main.scrollX < Main.fixedToInt(objectBounds[0])) {
            Main.scrollX = Main.fixedToInt(objectBounds[0]);
          }

          // The right clamp keeps scrollX + 240 at or below the right bound; for example, a bound
          // of 1000 caps scrollX at 760.
          if ((scrollFlags & 4) != 0 && Main.scrollX > Main.fixedToInt(objectBounds[2]) - 240) {
            Main.scrollX = Main.fixedToInt(objectBounds[2]) - 240;
          }

          if ((scrollFlags & 2) != 0 && Main.scrollY < Main.fixedToInt(objectBounds[1])) {
            Main.scrollY = Main.fixedToInt(objectBounds[1]);
          }

          if ((scrollFlags & 8) != 0 && Main.scrollY > Main.fixedToInt(objectBounds[3]) - 320) {
            Main.scrollY = Main.fixedToInt(objectBounds[3]) - 320;

          }
        }else{
          // When the condition fails, the focus is given up only if this object held it, and
          // action 0 then returns it to waiting.
          if (Main.focusTarget == this) {
            Main.focusTarget = null;
            Main.cameraMode = 2;
            onEvent(this, 20, 0, 0, 0);
          }
          applyAction(0);
        }
        break;
    }
  }

}
