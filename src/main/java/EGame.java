/*
 * Runs one level of an on-rails shooter from static state and methods. loadLevel parses a binary
 * level file into per-point arrays of scenery objects, enemy spawn data and texts, and the camera
 * then walks from point to point. init must run before start; after that the host calls update and
 * render each frame, while pause, resume and restart toggle or reset the shared flags. At each
 * point update shows the arrival text, spawns the point's enemies one at a time through a move,
 * fire and retreat cycle, and once none are alive shows the closing text and moves on, ending the
 * level after the last point. Player input turns the view within limits, fires with a random hit
 * roll against precomputed aim angles, changes zoom, uses health packs and reloads, and zero
 * health plays a scripted fall.
 */
import javax.microedition.lcdui.Graphics;

public class EGame {
	// levels
	public static final int LEVEL_SECRET = -13;
	public static final String LEVEL_EE = "/ee";
	// state
	private static boolean active, dialog, dialogWas, levelEnd;
	/**
	 * Level index passed to init, raised by one unless EData.levelSchool is set. Level 0 with
	 * levelSchool on is the school level, where enemies neither bleed, fire nor walk.
	 */
	private static int level;
	// level
	private static byte lTitle, lSkyBoxId, lSkyBoxIndex;
	private static int lBackground, lAmbientColor;
	private static byte lBriefing;
	// objects
	private static byte objList[];
	/**
	 * Per-point scenery: the first index is the point and the second the object within that point,
	 * with three floats per object in objPos, objRot and objScale.
	 */
	private static byte objCount[], objIds[][];
	private static float objPos[][], objRot[][], objScale[][], objInitedPos[];
	private static boolean objReuse[][], objInited[], objReused[];
	private static byte objAnim[][];
	/**
	 * The reuse byte in the file equals REUSE_ON when the object is expected to be already placed,
	 * by an earlier point, at the same position.
	 */
	private static final byte REUSE_ON = 0, REUSE_OFF = 1;
	// points
	private static byte pCount, pIds[], pCurrent;
	private static float pPos[], pRot[];
	/**
	 * Two text ids per point: index 0 is shown on arrival and index 1 after the point's enemies
	 * are gone. -1 means no text.
	 */
	private static byte pTxt[];
	/**
	 * Aim angles for the current point, five per enemy, one for each move slot. Only slots marked
	 * usable in enMove are filled; the rest stay 0.
	 */
	private static float pEnAngleLR[], pEnAngleHeight[], pEnAngleFeet[];
	/**
	 * The code advances with enState++, so move leads to fire and fire leads to the retreat.
	 */
	private static final int ENEMY_MOVE = 0, ENEMY_FIRE = 1, ENEMY_BACK = 2;
	/**
	 * Written into enAlive for a killed enemy so initNpc skips it.
	 */
	private static final byte ENEMY_DEAD = -1;
	// enemies state
	private static byte enCount[], enIds[][];
	/**
	 * enPos holds seven floats per enemy: three x,z pairs used by the move slots and a ground
	 * height at the end. Slots 0 and 1 use the first pair, slot 2 the second and slots 3 and 4 the
	 * third. The second pair is also the spawn and retreat spot. enAngle is the enemy's model
	 * rotation.
	 */
	private static float enPos[][], enAngle[][];
	/**
	 * Five bytes per enemy, one per move slot. A value of 1 marks the slot usable.
	 */
	private static byte enMove[][];
	private static boolean enShow;
	/**
	 * enCurrent is the index of the enemy on screen within the current point. enState is one of
	 * the ENEMY_ constants, or -1 before the enemy first moves. enTime is a timestamp reused as
	 * spawn deadline, move clock and fire window end.
	 */
	private static int enCurrent, enState;
	private static long enTime;
	/**
	 * enIdCurrent is the point's first enemy id, used for every enemy's model. enMoveTo is the
	 * chosen move slot, 0 to 4.
	 */
	private static int enIdCurrent, enMoveTo;
	/**
	 * enMoveStep is the x,z distance per animation frame. enCurrentPos is x,y,z, and
	 * enCurrentMoveTo is the x,z target.
	 */
	private static float enMoveStep[] = new float[2], enCurrentPos[], enCurrentMoveTo[];
	private static boolean enInited=false, enBack=false, enDieing=false;
	/**
	 * The current frame steps by enFrameInc (+1 or -1) once per enFrameRepeat ms toward
	 * enFrameEnd.
	 */
	private static int enFrameCurrent, enFrameEnd, enFrameRepeat, enFrameInc;
	private static long enAnimTime;
	/**
	 * Angles of the enemy on screen relative to the point's base view, copied from the pEnAngle
	 * arrays when it spawns.
	 */
	private static float enAngleLR, enAngleHeight, enAngleFeet;
	/**
	 * Number of fire windows the current enemy uses, and how many have passed.
	 */
	private static int enFireCount, enFireCurrent;
	private static boolean enFire;
	/**
	 * Alive marks for the current point's enemies and how many are left. Zero ends the fight at
	 * the point.
	 */
	private static byte enAlive[], enAliveCount=0;
	private static boolean enBlood=false;
	/**
	 * Timestamp after which the blood sprite of a killed enemy is hidden.
	 */
	private static long enBloodEnd=0;
	/**
	 * Index of the enemy that carries the bazooka mesh, or -1 for none.
	 */
	private static int enBazookaId=0;
	/**
	 * When false the enemy logic stops. It is set false when the last enemy dies or the player
	 * dies.
	 */
	private static boolean enNpcActive;
	// player state
	private static final byte STEP_X = 0, STEP_Z = 1, STEP_Y = 2;
	/**
	 * plPos is the camera position, null until the first point places it. plRotLRStart and
	 * plRotUDStart are the base yaw and pitch at the point in degrees. plRotLR and plRotUD are the
	 * player's offset from them, clamped by the PLAYER_ROT limits. plPosPrev keeps where the
	 * player died, for the fall.
	 */
	private static float plPos[] = null, plPosPrev[] = null, plRotLRStart = 0, plRotUDStart = 0, plRotLR = 0, plRotUD = 0;
	/**
	 * plTime is the next step deadline while moving, and otherwise a timestamp for rotation and
	 * the death fall. plTimeFire is when the last shot or reload started.
	 */
	private static long plTime, plTimeFire;
	private static float plMoveTo[], plMoveStep[];
	/**
	 * Steps of the current move between points, and how many are done.
	 */
	private static int plStepCount, plStepCurrent;
	/**
	 * plMoved flags a finished move so update sets up the new point exactly once.
	 */
	private static boolean plMoving = false, plRotating = false, plMoved = false;
	private static float plRotLRTo, plRotLRStep, plRotUDTo, plRotUDStep;
	/**
	 * Death phase: -1 turns to the killer, 0 and up is the fall angle in degrees, -2 waits for the
	 * game over text, and -3 opens the menu.
	 */
	private static float plStand;
	private static boolean plRotLeftInit, plRotRightInit;
	private static boolean plOnShot=false;
	private static int plDieAngleLR, plDieAngleFall;
	private static long plDieTime;
	/**
	 * Signs of +1 or -1 that pick the turn and fall direction when the player dies.
	 */
	private static int plEnemyFromLeft=0, plEnemyBehind=0, plEnemySideLeft=0;
	private static boolean plFire = false;
	/**
	 * Derived from the weapon's fire delay in setPlayerWeapon. The flash is visible up to
	 * plFireVisEnd ms after a shot, and the recoil shake runs until plFireShakeDelay ms.
	 */
	private static int plFireDelay, plFireVisEnd, plFireShakeDelay, plFireShakeDelay2;
	private static int plBulletCount = 0, plBulletCountMax = 0;
	/**
	 * When the keys were last released, or 0 while keys are held. The idle weapon sway starts
	 * WEAPON_3D_SHAKE_BEGIN_DELAY ms after that.
	 */
	private static long plTimeKeysReleased = 0;
	// player weapon
	private static int plWeaponId=0, plWeaponOffsetY=0, plWeaponOffsetX = 0, plWeaponX=0, plWeaponY=0;
	private static int plWeaponSound = -1;
	private static boolean plWeaponSndRecharge = false;
	/**
	 * True when the weapon's fire update parameter is 0. Such weapons recoil diagonally instead of
	 * only vertically and keep their base position, while the rest sit 2 px higher.
	 */
	private static boolean plWeaponFireTrans = false;
	private static int plWeaponFirePos = 0;
	private static long plWeaponShakeTime = 0;
	private static int plWeaponShakeCounter = 0;
	private static boolean plWeaponShow = true;
	/**
	 * plAimNorm is true for an aim whose weapon parameter is 0. Only then are the weapon image and
	 * muzzle flash drawn, and the crosshair uses the normal spacing. plAimId indexes the weapon's
	 * aims.
	 */
	private static boolean plAimNorm = true;
	private static int plAimId = 0;
	/**
	 * Aim parameters of the current weapon and aim, indexed by EData.WEAPON_P_HEADSHOT and
	 * WEAPON_P_HIT for the hit roll.
	 */
	private static int plAimParam[];
	private static int plWeapReloadDelay, plWeapReloadDelay2;
	/**
	 * plAimChangeBack remembers that an empty magazine forced the aim back to 0, so the reload can
	 * restore aim 1.
	 */
	private static boolean plAimChange = false, plAimChangeBack = false;
	/**
	 * plRotFastUD divides the pitch gap during the death turn.
	 */
	private static int plRotFastLR = 0, plRotFastUD = 0;
	// player status
	private static int plHealth, plHealthMax, plHealthMin, plHealthDamage;
	private static int plHealthpackCount;
	/**
	 * Cheat toggles: Buddha skips all damage, and Cowboy makes any roll on an aimed enemy a kill.
	 */
	private static boolean plModeBuddha = false, plModeCowboy = false;
	private static boolean plAction = false;
	/**
	 * Time health last fell below plHealthMin, the base of the avatar blink.
	 */
	private static long plHealthMinTime=0;
	// dialogs
	private static int dlgText = 0, dlgHCurrent = 0, dlgTextH = 0, dlgTextY = 0, dlgHB = 0;
	/**
	 * Paging state. Line numbers start at 1.
	 */
	private static int dlgPageCur, dlgPageCount, dlgPageLineCount, dlgLineCount, dlgLineCur, dlgPageCurLineCount;

	/**
	 * Clears the 3D scene, loads everything for the level, then raises the loading bar once. The
	 * per-point steps are raised inside loadLevel, which together match the pCount + 1 length it
	 * sets. The LEVEL_SECRET test uses the argument, before the field is shifted.
	 */
	public final static void init(int level) {
		EGr3D.clear();
		active = false;
		EGame.level = level;
		if(!EData.levelSchool) EGame.level++;
		
		if(level == LEVEL_SECRET) {
			loadLevel(LEVEL_EE);
		} else {
			loadLevel(EData.getLevelFileName(EGame.level));
		}
		EData.loadAim();
		EData.loadWeapon();
		EData.initHUD();
		EGr3D.loadObjects(objList);
		EGr3D.loadNpc();
		
		EUi.setLoadingUp();
		
		// initPoint increments this before use, so the first point is 0.
		pCurrent = -1;
	}
	
	/**
	 * Builds the world and places the player at the first point; it must be called after init.
	 */
	public final static void start() {
		try {
			EGr3D.loadWorld(lBackground, lAmbientColor);
			EGr3D.loadSprites();
			
			// a point's text left open when the last level was left is closed
			dialog = false;
			dialogWas = false;
			
			levelEnd = false;
			
			// initPlayer must run before initPoint: it clears plPos, so setPlayerPoint places the
			// camera at the first point at once instead of walking there.
			initPlayer();
			
			float y = 0.0f;
			// Game level 6 lowers the sky box by 6.5 units.
			if(EData.gameLevel == 6) y = -6.5f;
			
			// The sky box takes the first object slot of its type that has not been placed.
			lSkyBoxIndex = getObjNotInitedIndex(lSkyBoxId);
			EGr3D.addCameraSkyBox(lSkyBoxIndex, y);

			clearNpc();
			
			initPoint();

			// The weapon comes from the level number, and setting it refills the magazine and
			// resets the aim.
			setPlayerWeapon(EData.getLevelWeapon(EData.gameLevel));

			System.gc();

			active = true;
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports false while a dialog is open, even when active is set.
	 */
	public final static boolean isActive() {
		return active && !dialog;
	}
	
	/**
	 * Ends the level only after the running text effect has finished. update keeps calling this
	 * each frame until then.
	 */
	private final static void end() {
		if(!EGr3D.gOnText) {
			active = false;
			E.updateAction(EData.ACTION_GAME_END);
		}
	}
	
	/**
	 * Resets the level to its first point without reloading the file. The current point's objects
	 * are removed, every slot is marked unplaced and hidden, and clearPlayer nulls plPos so
	 * initPoint places the camera at point 0 directly. Health, health packs and magazine are
	 * refilled.
	 */
	public final static void restart() {
		clearObjects(pCurrent);
		int len = objList.length;
		for(int i = 0; i < len; i++) {
			objInited[i] = false;
			objReused[i] = false;
			EGr3D.setObjectRender(i, false);
		}
		pCurrent = -1;
		dialog = false;
		
		clearPlayer();
		
		clearNpc();
		
		initPoint();
		
		setPlayerWeapon(EData.getLevelWeapon(EData.gameLevel));

		System.gc();

		active = true;
	}
	
	/**
	 * Draws only while active: the 3D scene, then the 2D weapon, crosshair and HUD, then the
	 * dialog over them. The inner catch keeps a failure in the player overlay from skipping the
	 * dialog.
	 */
	public final static void render(Graphics g) {
		try {
			if(active) {
				EGr3D.render();
				
				try {
					renderPlayer();
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				if(dialog) renderDialog();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	} //render
	
	public final static void pause() {
		active = false;
	}

	public final static void resume() {
		active = true;
	}
	
	/**
	 * Per-frame logic in a fixed priority: a finished level first, then an open dialog, then the
	 * point itself. While the player stands still, a fresh arrival is handled once and returns.
	 * Otherwise enemies update, and when none are alive and no closing text opens, the next point
	 * starts.
	 */
	public final static void update() {
		try {
			if(levelEnd) {
				end();
				return;
			}
			
			if(dialog) {
				// the pause menu over the level takes the keys
				if(EUi.getUiId() == -1) updateDialog();
				return;
			}

			if(active) {
				if(!plMoving) {
					// plMoved is set when the camera reaches a point. Clearing the previous
					// point's objects here, after the walk, keeps them visible during it. For the
					// first point the index is -1, which clearObjects ignores.
					if(plMoved) {
						clearObjects(pCurrent-1);
						initPointNpc();
						dialogWas = false;
						// dialogWas is reset so this point's arrival text can show. initDialog
						// returns false, and nothing opens, when the point has none.
						initDialog(0);
						return;
					}
					updateNpc(); 
					// initDialog(1) opens the closing text when there is one not yet shown, and
					// dismissing it in updateDialog then moves on. With no text, the next point
					// starts here.
					if(enAliveCount == 0 && !initDialog(1)) {
						nextPoint();
					}
				}
				updatePlayer();

				// Soft key 1 opens the game menu.
				if (E.kStates[E.K_SOFT1]) {
					E.kStates[E.K_SOFT1] = false;
					E.updateAction(EData.ACTION_GAME_MENU);
					return;
				} else if (E.pPos[0] != -1) {
					int p[] = new int[] { E.pPos[0], E.pPos[1] };
					int rc[] = new int[4];
					// hudDataDes holds x,y per HUD part and hudDataSrc holds x,y,w,h, hence the
					// shifts by 1 and 2. rc is a corner-to-corner rectangle.
					rc[0] = EData.hudDataDes[(EData.HUD_SUB_AVATAR << 1)];
					rc[1] = EData.hudDataDes[(EData.HUD_SUB_AVATAR << 1)+1];
					rc[2] = rc[0] + EData.hudDataSrc[(EData.HUD_SUB_AVATAR << 2)+2];
					rc[3] = rc[1] + EData.hudDataSrc[(EData.HUD_SUB_AVATAR << 2)+3];
					if (EUtill.rcContainsPoint(rc, p)) {
						E.clearPoint();
						E.updateAction(EData.ACTION_GAME_MENU);
					}
					return;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public final static boolean isPlayerAlive() {
		return plHealth > 0;
	}
	
	/**
	 * Parses the level file in a fixed order. The header comes first: title, sky box id,
	 * background, ambient colour and briefing. Next is the object slot list, then per point its
	 * id, two text ids, position, rotation, objects and enemies. Positions, scales and enemy
	 * coordinates are stored as ints in hundredths, so 250 becomes 2.5f; rotations and enemy
	 * angles are read as whole ints. A read failure is only printed and leaves the arrays filled
	 * as far as parsing got.
	 */
	private final static void loadLevel(String levelFileName) {
		try {
			EIo.initRead(levelFileName);

			lTitle = EIo.readByte();
			lSkyBoxId = EIo.readByte();
			lBackground = EIo.readInt();
			lAmbientColor = EIo.readInt();
			lBriefing = EIo.readByte();
			
			// The briefing text is shown on the loading screen.
			EUi.setLoadingText(lBriefing);
			
			// objects
			objList = EIo.readByteArray();
			int len = objList.length;
			objInited = new boolean[len];
			objInitedPos = new float[len * 3];
			objReused = new boolean[len];
			
			// points
			pCount = EIo.readByte();
			// One loading step per point, plus the one init adds.
			EUi.setLoadingLength(pCount + 1);
			pIds = new byte[pCount];
			pTxt = new byte[pCount * 2];
			pPos = new float[pCount * 3];
			pRot = new float[pCount * 3];
			objCount = new byte[pCount];
			objIds = new byte[pCount][];
			objReuse = new boolean[pCount][];
			objAnim = new byte[pCount][];
			objPos = new float[pCount][];
			objRot = new float[pCount][];
			objScale = new float[pCount][];
			// enemy
			enCount = new byte[pCount];
			enIds = new byte[pCount][];
			enPos = new float[pCount][];
			enMove = new byte[pCount][];
			enAngle = new float[pCount][];

			System.gc();
			
			Thread.yield();

			int ppc;
			for(int ppi = 0; ppi < pCount; ppi++) {
				pIds[ppi] = EIo.readByte();
				
				// ppc is reused as a base offset: two per point for texts, three for vectors.
				ppc = ppi << 1;
				pTxt[ppc + 0] = EIo.readByte();
				pTxt[ppc + 1] = EIo.readByte();

				ppc = ppi * 3;
				pPos[ppc + 0] = EIo.readInt() / 100f;
				pPos[ppc + 1] = EIo.readInt() / 100f;
				pPos[ppc + 2] = EIo.readInt() / 100f;

				pRot[ppc + 0] = EIo.readInt();
				pRot[ppc + 1] = EIo.readInt();
				pRot[ppc + 2] = EIo.readInt();

				objCount[ppi] = EIo.readByte();
				objIds[ppi] = new byte[objCount[ppi]];
				objPos[ppi] = new float[objCount[ppi] * 3];
				objRot[ppi] = new float[objCount[ppi] * 3];
				objScale[ppi] = new float[objCount[ppi] * 3];
				objReuse[ppi] = new boolean[objCount[ppi]];
				objAnim[ppi] = new byte[objCount[ppi]];

				for(int oi = 0; oi < objCount[ppi]; oi++) {
					objIds[ppi][oi] = EIo.readByte();

					// Any reuse byte other than REUSE_ON means the object is placed fresh.
					objReuse[ppi][oi] = EIo.readByte() == REUSE_ON;
					objAnim[ppi][oi] = EIo.readByte();

					ppc = oi * 3;
					objPos[ppi][ppc + 0] = EIo.readInt() / 100f;
					objPos[ppi][ppc + 1] = EIo.readInt() / 100f;
					objPos[ppi][ppc + 2] = EIo.readInt() / 100f;

					objRot[ppi][ppc + 0] = EIo.readInt();
					objRot[ppi][ppc + 1] = EIo.readInt();
					objRot[ppi][ppc + 2] = EIo.readInt();

					objScale[ppi][ppc + 0] = EIo.readInt() / 100f;
					objScale[ppi][ppc + 1] = EIo.readInt() / 100f;
					objScale[ppi][ppc + 2] = EIo.readInt() / 100f;
				}

				enCount[ppi] = EIo.readByte();
				
				enIds[ppi] = new byte[enCount[ppi]];
				// Seven floats and five move bytes per enemy, laid out as described at the enPos
				// and enMove fields.
				enPos[ppi] = new float[enCount[ppi] * 7];
				enMove[ppi] = new byte[enCount[ppi] * 5]; 
				enAngle[ppi] = new float[enCount[ppi]];
				for(int ei = 0; ei < enCount[ppi]; ei++) {
					enIds[ppi][ei] = EIo.readByte();
					enAngle[ppi][ei] = EIo.readInt();

					ppc = ei * 7;
					enPos[ppi][ppc + 0] = EIo.readInt() / 100f;
					enPos[ppi][ppc + 1] = EIo.readInt() / 100f;
					enPos[ppi][ppc + 2] = EIo.readInt() / 100f;
					enPos[ppi][ppc + 3] = EIo.readInt() / 100f;
					enPos[ppi][ppc + 4] = EIo.readInt() / 100f;
					enPos[ppi][ppc + 5] = EIo.readInt() / 100f;
					enPos[ppi][ppc + 6] = EIo.readInt() / 100f;

					ppc = ei * 5;
					enMove[ppi][ppc + 0] = EIo.readByte();
					enMove[ppi][ppc + 1] = EIo.readByte();
					enMove[ppi][ppc + 2] = EIo.readByte();
					enMove[ppi][ppc + 3] = EIo.readByte();
					enMove[ppi][ppc + 4] = EIo.readByte();
				}

				EUi.setLoadingUp();
			}
			
			EIo.closeRead();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	} //loadLevel

	/**
	 * Places the current point's objects. A reuse object is looked up among placed slots by type
	 * and exact position; any other takes the first unplaced slot of its type. Either way, if the
	 * slot is already placed it is only flagged reused, so clearObjects keeps it when the previous
	 * point is cleared.
	 */
	private final static void initObjects() {
		try {
			for(int oi = 0; oi < objCount[pCurrent]; oi++) {
				byte id = objIds[pCurrent][oi];
				float pos[] = getObjPos(pCurrent, oi);
				
				int idObj = -1;
				
				if(objReuse[pCurrent][oi]) {
					idObj = getObjInitedIndex(id, pos);
				} else {
					idObj = getObjNotInitedIndex(id);
				}
				
				if(objReuse[pCurrent][oi] || objInited[idObj]) {
					objReused[idObj] = true;
					continue;
				}
				
				objInited[idObj] = true;

				EGr3D.addObject(idObj);
				EGr3D.setObjectTranslation(idObj, pos[0], pos[1], pos[2]);
				// The placed position is kept so later points can find this slot by position in
				// getObjInitedIndex.
				objInitedPos[idObj * 3] = pos[0];
				objInitedPos[idObj * 3 + 1] = pos[1];
				objInitedPos[idObj * 3 + 2] = pos[2];

				float rot[] = getObjRot(pCurrent, oi);
				EGr3D.setObjectRotate(idObj, rot[0], rot[1], rot[2]);

				float scale[] = getObjScale(pCurrent, oi);
				EGr3D.setObjectScale(idObj, scale[0], scale[1], scale[2]);
			}
			
			System.gc();
			
			active = true;
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	} //initObjects
	
	/**
	 * Removes a point's objects once the player has left it, skipping those the new point flagged
	 * as reused, then clears each reused flag for the next transition. It also clears plMoved so
	 * update treats the arrival only once. For point -1 the range check leaves that as the only
	 * effect.
	 */
	private final static void clearObjects(int point) {
		try {
			plMoved = false;
			
			if(point < 0 || point > pCount) return;
			
			int removed = 0;
			int idObj = -1;
			for(int o = 0; o < objCount[point]; o++) {
				idObj = getObjInitedIndex(objIds[point][o], getObjPos(point, o));
				
				if(!objReused[idObj]) {
					EGr3D.removeObject(idObj);
					objInited[idObj] = false;
					removed++;
				}
				
				objReused[idObj] = false;
			}
			
			System.gc();

		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first slot of the given type not yet placed, or -1 when all are in use.
	 */
	private final static byte getObjNotInitedIndex(int id) {
		int len = objList.length;
		for(int i = 0; i < len; i++) {
			if(objList[i] == id && !objInited[i]) return (byte) i;
		}
		
		return -1;
	}

	/**
	 * Returns the placed slot of the given type whose recorded position equals pos exactly, or -1.
	 * Equal ints in the file convert to equal floats, so the exact match finds the same spot.
	 */
	private final static int getObjInitedIndex(int id, float pos[]) {
		int len = objList.length;
		for(int i = 0; i < len; i++) {
			if(objList[i] == id && objInited[i]) {
				if(EUtill.arrEquals(EUtill.arrSeqGet(objInitedPos, i * 3, 3), pos)) return i;
			}
		}

		return -1;
	}

	/**
	 * Returns the three floats for object idObj of the point; idObj here is the index within the
	 * point, not a slot.
	 */
	private final static float[] getObjPos(int point, int idObj) {
		return EUtill.arrSeqGet(objPos[point], idObj * 3, 3);
	}

	private final static float[] getObjRot(int point, int idObj) {
		return EUtill.arrSeqGet(objRot[point], idObj * 3, 3);
	}

	private final static float[] getObjScale(int point, int idObj) {
		return EUtill.arrSeqGet(objScale[point], idObj * 3, 3);
	}
	
	/**
	 * Advances to the next point: places its objects, starts the camera walk (or the first
	 * placement) and precomputes the enemy aim angles for it.
	 */
	private final static void initPoint() { 
		active = false; // to disable render calls
		pCurrent++;
		
		float pos[] = EUtill.arrSeqGet(pPos, pCurrent * 3, 3);
		float rot[] = EUtill.arrSeqGet(pRot, pCurrent * 3, 3);
		
		initObjects(); 
		
		setPlayerPoint(pos, rot);
		
		initPointAngles();
		
		active = true; // to enable render calls
	}

	/**
	 * With three points, pCurrent 0 and 1 advance. At 2 the level complete text starts, and
	 * levelEnd makes update call end on later frames.
	 */
	private final static void nextPoint() {
		if(pCurrent < pCount - 1) {
			initPoint();
		} else {
			// level complete text
			EGr3D.initTextEffect(EData.T_TEXT_LEVEL_COMPLETE, -1);
			dialogWas = false;
			levelEnd = true;
		}
	}

	/**
	 * Rebuilt for each point with five slots per enemy, so enemy i at slot p sits at i * 5 + p.
	 */
	private final static void initPointAngles() {
		int count = 5 * enCount[pCurrent];
		pEnAngleLR = new float[count];
		pEnAngleHeight = new float[count];
		pEnAngleFeet = new float[count];
		for(byte i = 0; i < enCount[pCurrent]; i++) {
			for(byte p = 0; p < 5; p++) {
				if(enMove[pCurrent][i * 5 + p] != 1) continue;
				
				calculatePointAngle(i, p);
			}
		}
	}
	
	/**
	 * Computes the view angles at which the enemy shows when standing at move slot moveTo, seen
	 * from the point. The horizontal angle is measured in the x,z plane against a spot 10 units
	 * ahead along -z, signed by which side the enemy lies on, then made relative to the point's
	 * yaw. The vertical angles use the eye, the enemy's head or feet and the spot below the eye,
	 * less 90 degrees.
	 */
	private final static void calculatePointAngle(int enCurrent, int moveTo) {
		int enc = enCurrent * 5;
		int ene = enCurrent * 7;

		float plX = pPos[pCurrent * 3 + 0];
		float plY = pPos[pCurrent * 3 + 1];
		float plZ = pPos[pCurrent * 3 + 2];
		float plFrontX = plX;
		float plFrontZ = plZ - 10f;
		float plFeetX = plX;
		float plFeetY = plY - EData.PLAYER_HEIGHT;
		float plFeetZ = plZ;
		float plRotY = pRot[pCurrent * 3 + 1];

		// Slots 0 and 4 are the crouching spots, with sitting height and feet on the ground.
		// Standing feet are raised by a fixed offset.
		boolean enSitDown = moveTo == 0 || moveTo == 4;
		float enHeight = enPos[pCurrent][ene + 6] + (enSitDown ? EData.NPC_HEIGHT_SITTING : EData.NPC_HEIGHT);
		float enFeet = enPos[pCurrent][ene + 6] + (enSitDown ? 0f : 0.79999995f);

		float enX = 0f, enZ = 0f;
		switch(moveTo) {
			case 0: case 1:
				enX = enPos[pCurrent][ene + 0];
				enZ = enPos[pCurrent][ene + 1];
				break;
			case 2:
				enX = enPos[pCurrent][ene + 2];
				enZ = enPos[pCurrent][ene + 3];
				break;
			case 3: case 4:
				enX = enPos[pCurrent][ene + 4];
				enZ = enPos[pCurrent][ene + 5];
				break;
		}

		float pl[] = new float[] {plX, plZ}; 
		float en[] = new float[] {enX, enZ}; 
		float plFront[] = new float[] {plFrontX, plFrontZ}; 
		pEnAngleLR[enc + moveTo] = EUtill.get3PointsAngle(pl, en, plFront, 0);

		byte signVector = EUtill.getNormalSign(EUtill.getVector2D(plX, plZ, plFrontX, plFrontZ), EUtill.getVector2D(plX, plZ, enX, enZ));
		pEnAngleLR[enc + moveTo] *= signVector;
		// Multiplying 0 by -1 gives -0.0. The comparison is true for it, so this stores a plain 0.
		if(pEnAngleLR[enc + moveTo] == 0) pEnAngleLR[enc + moveTo] = 0;
		pEnAngleLR[enc + moveTo] -= plRotY;

		float plEye[] = new float[] {plX, plY, plZ};
		float enEyes[] = new float[] {enX, enHeight, enZ};
		float enFoots[] = new float[] {enX, enFeet, enZ};
		float plFront3D[] = new float[] {plFeetX, plFeetY, plFeetZ};
		pEnAngleHeight[enc + moveTo] = EUtill.get3PointsAngle(plEye, enEyes, plFront3D, 1) - 90f;
		pEnAngleFeet[enc + moveTo] = EUtill.get3PointsAngle(plEye, enFoots, plFront3D, 1) - 90f;
	}
	
	/**
	 * Starts the fight at a newly reached point. A point without enemies keeps enAliveCount as it
	 * is, which the previous point left at zero before moving on.
	 */
	private final static void initPointNpc() {
		if(enCount[pCurrent] == 0) return;
		
		clearNpc();
		
		enAliveCount = enCount[pCurrent];
		enIdCurrent = enIds[pCurrent][0];
		// A zero first enemy id disables the bazooka variant (-1). Otherwise one random enemy index
		// gets the bazooka mesh.
		if(enIdCurrent != 0) { // one random npc gets the bazooka mesh
			enBazookaId = EUtill.rnd(enCount[pCurrent]);
		} else {
			enBazookaId = -1;
		}
		enNpcActive = true;
		
		enAlive = new byte[0];
		// Rebuilt from this point's enemy ids; setNpcDie marks entries with ENEMY_DEAD.
		enAlive = EUtill.arrConcat(enAlive, enIds[pCurrent]);
		
		EGr3D.setSpriteScale(EData.SPR_BLOOD, 0.6f, 0.6f, 0.6f);
		
		initNpc();
	}

	/**
	 * Total enemies in the level, the base of the player's health.
	 */
	private final static int getLevelNpcCount() {
		int enCount = 0;
		for(int i = 0; i < pCount; i++) {
			enCount += EGame.enCount[i];
		}
		return enCount;
	}
	
	/**
	 * Hides the enemy and resets its animation and state. enNpcActive is set true so the next
	 * point can run enemies again.
	 */
	private final static void clearNpc() {
		EGr3D.setNpcRender(false);
		
		enAliveCount = 0;
		
		enAngleLR = 0f;
		enAngleHeight = 0f;
		enAngleFeet = 0f;
		
		enFrameCurrent = 0;
		enFrameEnd = 0;
		enFrameInc = 0;
		
		enTime = 0l;
		enAnimTime = 0l;
		enState = -1;
		
		enNpcActive = true;
		enDieing = false;
		enBack = false;
		enShow = false;
		enInited = false;
	}
	
	/**
	 * Spawns the next enemy: a random living one, placed at its second coordinate pair and turned
	 * by its angle. It gets a random usable move slot, a fire count of 1 plus EUtill.rnd of
	 * NPC_FIRE_MAX_COUNT, and that slot's precomputed aim angles. It stays hidden until enTime,
	 * NPC_SHOW_DELAY ms from now, when updateNpc starts its walk.
	 */
	private final static void initNpc() {
		try {
			if(enAliveCount == 0 || !enNpcActive) return;
			
			enShow = false;

			// enAliveCount equals the entries not marked dead whenever this runs, so the retry
			// loop finds a living one.
			enCurrent = EUtill.rnd(enCount[pCurrent]);
			while(enAlive[enCurrent] == ENEMY_DEAD) enCurrent = EUtill.rnd(enCount[pCurrent]);

			EGr3D.initNpc(enIdCurrent);
			
			EGr3D.setNpcMeshRender(EData.NPC_OBJ_WPN_BAZOOKA, (enBazookaId == enCurrent)); // only for the bazooka npc
			
			EGr3D.setSpriteRender(EData.SPR_BLOOD, false);
			
			enCurrentPos = getNpcPos();
			EGr3D.setNpcRotate(enAngle[pCurrent][enCurrent]);
			EGr3D.setNpcTranslation(enCurrentPos[0], enCurrentPos[1], enCurrentPos[2]);

			// Picks the n-th usable slot for a random n. With slot marks {0,1,0,1,1} there are 3
			// usable slots, and n = 1 selects slot 3.
			int moveable = 0;
			for(int a = 0; a < 5; a++) {
				if(enMove[pCurrent][enCurrent * 5 + a] == 1) moveable++;
			}

			int rand = EUtill.rnd(moveable);
			for(int a = 0; a < 5; a++) {
				if(enMove[pCurrent][enCurrent * 5 + a] == 1) {
					if(rand == 0) {
						enMoveTo = a;
						break;
					}
					rand--;
				}
			}

			enCurrentMoveTo = getNpcMoveTo(enMoveTo);

			enFireCount = 1 + EUtill.rnd(EData.NPC_FIRE_MAX_COUNT);
			enFireCurrent = 0;
			
			enAngleLR = pEnAngleLR[enCurrent * 5 + enMoveTo];
			enAngleHeight = pEnAngleHeight[enCurrent * 5 + enMoveTo]; 
			enAngleFeet = pEnAngleFeet[enCurrent * 5 + enMoveTo]; 

			enFrameCurrent = 0;
			enFrameEnd = 0;
			enFrameInc = 0;
			
			enAnimTime = 0l;
			enState = -1;
			enDieing = false;
			enBack = false;
			enFire = false;
			enInited = true;
			
			enTime = System.currentTimeMillis() + EData.NPC_SHOW_DELAY;
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	} // initNpc

	/**
	 * Drives the enemy on screen each frame. A visible enemy first advances its animation, and eas
	 * is true once the clip has reached its end frame. A dying enemy waits for its death clip,
	 * after which the next one spawns or the fight ends; a living one runs the move, fire and
	 * retreat states. A hidden enemy appears when its spawn time passes.
	 */
	private final static void updateNpc() {
		try {
			if(!enNpcActive || enCount[pCurrent] == 0) {
				return;
			}

			if(enShow) { 
				boolean eas = !updateNpcAnim();

				if(enDieing) {
					if(enBlood && enBloodEnd < System.currentTimeMillis()) {
						EGr3D.setSpriteRender(EData.SPR_BLOOD, false);
					}
					
					if(eas) {
						EGr3D.setNpcRender(false);
						if(enAliveCount > 0) {
							enAliveCount--;
							if(enAliveCount > 0) {
								initNpc();
							} else {
								EGr3D.setSpriteRender(EData.SPR_BLOOD, false);
								enNpcActive = false;
								enShow = false;
								// Allows the point's closing text to open in update.
								dialogWas = false;
							}
						}
					}

				} else {
					switch(enState) {
					case ENEMY_MOVE:
						moveNpc(eas);
						break;
					case ENEMY_FIRE:
						fireNpc();
						break;
					// Retreat reuses the move code. The target becomes the second coordinate pair,
					// the spawn spot, and updateNpcMove resets enState to ENEMY_MOVE with the move
					// clip reversed. moveNpc then sees enBack on arrival and spawns the next
					// enemy.
					case ENEMY_BACK:
						enBack = true;
						enCurrentMoveTo = getNpcMoveTo(ENEMY_BACK);
						updateNpcMove();
						break;
					}
				}
			} else if(enInited &&  enTime < System.currentTimeMillis()) {
				// enBack is false so the first walk goes forward from the spawn spot to the chosen
				// slot.
				enBack = false;
				updateNpcMove();
				enShow = true;
				EGr3D.setNpcRender(true);
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	} // updateNpc

	/**
	 * Kills the enemy on screen once; later hits during the death clip are ignored. die true adds
	 * blood for NPC_BLOOD_DELAY ms outside the school level, and false plays the same death
	 * without blood.
	 */
	private final static void updateNpcOnShot(boolean die) {
		if(enDieing) return;

		enDieing = true;
		
		if(die) {
			if(level != 0 || !EData.levelSchool) {
				EGr3D.setNpcBloodOn(isNpcSit(), EData.SPR_BLOOD);
				enBlood = true;
				enBloodEnd = System.currentTimeMillis() + EData.NPC_BLOOD_DELAY;
			}
		}
		
		setNpcDie();
	}

	private final static boolean isNpcSit() {
		return enMoveTo == 0 || enMoveTo == 4;
	}

	/**
	 * Runs the enemy's fire windows, each NPC_FIRE_DELAY ms long. When enTime has passed, as on
	 * entry, a new window is scheduled. Within a window the flash and the hit overlay show until
	 * NPC_FIRE_SHOW_DELAY ms before its end, then the player takes one shot and the flash hides.
	 * After enFireCount windows enState moves on to the retreat, and the school level only waits
	 * the windows out.
	 */
	private final static void fireNpc() {
		if(enFireCurrent <= enFireCount) {
			if(enTime > System.currentTimeMillis()) {
				if(level != 0 || !EData.levelSchool) {
					if(System.currentTimeMillis() < enTime - EData.NPC_FIRE_SHOW_DELAY) {
						EGr3D.setSpritePos(EData.SPR_FLASH_ENEMY, EGr3D.getNpcLightPos());
						EGr3D.setSpriteRender(EData.SPR_FLASH_ENEMY, true);
						setPlayerShot(true);
					} else if(System.currentTimeMillis() > enTime - EData.NPC_FIRE_SHOW_DELAY) {
						if(!enFire) {
							updatePlayerOnShot();
							enFire = true;
						}
						EGr3D.setSpriteRender(EData.SPR_FLASH_ENEMY, false);
						setPlayerShot(false);
					}
				}

			} else {
				enFireCurrent++;
				enTime = System.currentTimeMillis() + EData.NPC_FIRE_DELAY;
				enFire = false;
			}
		} else {
			enState++;
		}
	}
	
	/**
	 * Moves the enemy in step with its walk clip: the elapsed time over enFrameRepeat gives whole
	 * frames, each worth enMoveStep. A step of 0.25 with 2 frames elapsed moves it 0.5 units.
	 * Arrival is when the clip has ended: a retreating enemy is replaced, and otherwise it starts
	 * firing.
	 */
	private final static void moveNpc(boolean arrived) {
		if(!arrived) {
			if(level != 0 || !EData.levelSchool) {
				long t = (System.currentTimeMillis() - enTime) / enFrameRepeat;

				enCurrentPos[0] += t * enMoveStep[0];
				enCurrentPos[2] += t * enMoveStep[1];
				EGr3D.setNpcTranslation(enCurrentPos[0], enCurrentPos[1], enCurrentPos[2]);

				enTime = System.currentTimeMillis();
			}
		} else {
			if(enBack) {
				EGr3D.setNpcRender(false);
				initNpc();
			} else {
				enState++;
			}
		}
	}

	/**
	 * Returns the x,z target of a move slot: slots 0 and 1 use the first pair, 2 the second, 3 and
	 * 4 the third. Other values return null.
	 */
	private final static float[] getNpcMoveTo(int enMoveTo) {
		float moveTo[] = null;

		switch(enMoveTo) {
			case 0: case 1:
				moveTo = EUtill.arrSeqGet(enPos[pCurrent], enCurrent * 7 + 0, 2);
				break;
			case 2:
				moveTo = EUtill.arrSeqGet(enPos[pCurrent], enCurrent * 7 + 2, 2);
				break;
			case 3: case 4:
				moveTo = EUtill.arrSeqGet(enPos[pCurrent], enCurrent * 7 + 4, 2);
				break;
		}
		
		return moveTo;
	}
	
	/**
	 * Spawn position: the second x,z pair, with the ground height as y.
	 */
	private final static float[] getNpcPos() {
		float pos[] = new float[3];
		
		pos[0] = enPos[pCurrent][enCurrent * 7 + 2];
		pos[2] = enPos[pCurrent][enCurrent * 7 + 3];
		pos[1] = enPos[pCurrent][enCurrent * 7 + 6];
		
		return pos;
	}

	/**
	 * Starts a walk from the current spot to enCurrentMoveTo. The clip for slot enMoveTo runs from
	 * NPC_ANIM_MOVE[2 * slot] to [2 * slot + 1], and the distance is split over that frame count,
	 * so a 3 unit move over frames 10 to 22 steps 0.25 per frame. A retreat plays the same clip
	 * backwards. The school level jumps straight to the target and, when retreating, leaves the
	 * on-screen position unchanged.
	 */
	private final static void updateNpcMove() {
		try {
			int m = enMoveTo << 1;
			if(level == 0 && EData.levelSchool) { // school
				enCurrentPos[0] = enCurrentMoveTo[0];
				enCurrentPos[2] = enCurrentMoveTo[1];
				if(!enBack) {
					EGr3D.setNpcTranslation(enCurrentPos[0], enCurrentPos[1], enCurrentPos[2]);
				}
			} else { // else levels
				float x = enCurrentMoveTo[0] - enCurrentPos[0];
				float z = enCurrentMoveTo[1] - enCurrentPos[2];
				int f = EUtill.abs(EData.NPC_ANIM_MOVE[m + 1] - EData.NPC_ANIM_MOVE[m + 0]);
				enMoveStep[0] = x / f;
				enMoveStep[1] = z / f; 
			}
			
			enState = ENEMY_MOVE;
			if(enBack) {
				setNpcAnim(EData.NPC_ANIM_MOVE[m + 1], EData.NPC_ANIM_MOVE[m + 0], EData.NPC_ANIM_MOVE_FRM_REPEAT);
			} else {
				setNpcAnim(EData.NPC_ANIM_MOVE[m + 0], EData.NPC_ANIM_MOVE[m + 1], EData.NPC_ANIM_MOVE_FRM_REPEAT);
			}
			enTime = System.currentTimeMillis();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True when the enemy is visible and the view offset is within AIM_SENSIBILITY_LR of its
	 * horizontal angle, and between its feet and head angles widened by AIM_SENSIBILITY_UD.
	 */
	private final static boolean isNpcUnderAim() {
		boolean aim = false;
		
		if(enAliveCount != 0 && enShow) {
			if(plRotLR > enAngleLR - EData.AIM_SENSIBILITY_LR && plRotLR < enAngleLR + EData.AIM_SENSIBILITY_LR && plRotUD >= enAngleFeet - EData.AIM_SENSIBILITY_UD && plRotUD <= enAngleHeight + EData.AIM_SENSIBILITY_UD) aim = true;
		}
		
		return aim;
	}
	
	/**
	 * Crouching slots 0 and 4 start the death clip from its crouched frame, and both end on the
	 * same frame. Marks the enemy dead and clears its muzzle flash and the player's hit overlay.
	 */
	private final static void setNpcDie() {
		if(enMoveTo == 0 || enMoveTo == 4) {
			setNpcAnim(EData.NPC_ANIM_DIE[EData.NPC_ANIM_DIE_START_D], EData.NPC_ANIM_DIE[EData.NPC_ANIM_DIE_END], EData.NPC_ANIM_DIE_FRM_REPEAT);
		} else {
			setNpcAnim(EData.NPC_ANIM_DIE[EData.NPC_ANIM_DIE_START_U], EData.NPC_ANIM_DIE[EData.NPC_ANIM_DIE_END], EData.NPC_ANIM_DIE_FRM_REPEAT);
		}
		EGr3D.setSpriteRender(EData.SPR_FLASH_ENEMY, false);
		plOnShot = false;
		enAlive[enCurrent] = ENEMY_DEAD;
	}
	
	/**
	 * Direction follows the frame order, so going from 20 to 10 steps by -1.
	 */
	private final static void setNpcAnim(int f1, int f2, int repeat) {
		enFrameCurrent = f1;
		enFrameEnd = f2;
		enFrameRepeat = repeat;

		if(enFrameCurrent < enFrameEnd) enFrameInc = 1; else enFrameInc = -1;

		enAnimTime = System.currentTimeMillis();

		EGr3D.setNpcAnimate(enFrameCurrent);
	}

	/**
	 * Advances by the whole number of frame periods since the last call and clamps at enFrameEnd.
	 * Returns true while frames were left before this call, and false once at the end or when no
	 * enemy is alive; callers read false as the clip having finished.
	 */
	private final static boolean updateNpcAnim() {
		boolean playing = false;

		if(enAliveCount > 0) {
			if((enFrameInc < 0 && enFrameCurrent > enFrameEnd) || (enFrameInc > 0 && enFrameCurrent < enFrameEnd)) {
				enFrameCurrent += enFrameInc * ((System.currentTimeMillis() - enAnimTime) / enFrameRepeat);
				if((enFrameInc < 0 && enFrameCurrent < enFrameEnd) || (enFrameInc > 0 && enFrameCurrent > enFrameEnd)) enFrameCurrent = enFrameEnd;

				enAnimTime = System.currentTimeMillis();

				EGr3D.setNpcAnimate(enFrameCurrent);
				playing = true;
			}
		}

		return playing;
	}

	/**
	 * Ends the firing after the current window, since fireNpc moves on once enFireCurrent passes
	 * enFireCount.
	 */
	private final static void scareNpc() {
		enFireCurrent = enFireCount;
	}

	/**
	 * Used on player death so the enemy stops acting.
	 */
	private final static void stopNpc() {
		EGr3D.setSpriteRender(EData.SPR_FLASH_ENEMY, false);
		enNpcActive = false;
	}
	
	// player actions
	
	private final static void initPlayer() {
		// Attaches the player's muzzle flash sprite to the camera, then resets player state.
		EGr3D.loadCamera();

		EGr3D.setSpriteScale(EData.SPR_FLASH_PLAYER, 0.4f, 0.4f, 0.4f);
		EGr3D.addCameraSprite(EData.SPR_FLASH_PLAYER);

		clearPlayer();
	}

	/**
	 * Resets the player for a level start or restart. Health comes from the level's enemy count:
	 * with 10 enemies, 5 levels, game level 1 and 2 packs, max is 10 * 3 * (15 - 1) / (5 * 3) =
	 * 28, plus 1 = 29, so plHealthMin is 5. Each hit costs PLAYER_HEALTH_DAMAGE_MIN plus
	 * difficulty plus 1.
	 */
	private final static void clearPlayer() {
		plPos = null;
		plPosPrev = null;
		plRotLRStart = 0;
		plRotUDStart = 0;
		plRotLR = 0;
		plRotUD = 0;
		plAction = false;
		plHealthMinTime = 0;
		
		plHealthDamage = EData.PLAYER_HEALTH_DAMAGE_MIN + (EData.gameDifficulty + 1);
		plHealthpackCount = EData.PLAYER_HEALTHPACK_MAX;
		// Integer arithmetic runs left to right. The pack count must be set first because the
		// divisor uses it.
		plHealthMax = getLevelNpcCount() * 3 * (3 * EData.levelCount - EData.gameLevel) / (EData.levelCount * (plHealthpackCount + 1));
		plHealthMax += 1;
		plHealthMin = plHealthMax / 5;
		plHealth = plHealthMax;
		
		plWeaponShow = true;
		plAimNorm = true;
		plAimChange = false;
		plRotating = false;
		plRotLeftInit = false;
		plRotRightInit = false;
		plWeaponOffsetY = 0;
		plWeaponOffsetX = 0;
		plMoving = false;
		plStand = 0;
		plWeaponShakeTime = 0;
		plModeBuddha = false;
		plModeCowboy = false;
		plOnShot=false;
	}
	
	private final static void stopPlayer() {
		EGr3D.setSpriteRender(EData.SPR_FLASH_PLAYER, false);
	}
	
	/**
	 * Loads the weapon's magazine, timings and sound, derives the flash and shake windows and
	 * places its 2D image. With a 400 ms fire delay the flash lasts 100 ms, and the shake runs to
	 * 300 ms, turning back at 150 ms. It always resets to aim 0.
	 */
	private final static void setPlayerWeapon(int weaponId) {
		try {
			plWeaponId = weaponId;

			plBulletCountMax = EData.getWeaponParam(plWeaponId, EData.WEAPON_P_MAGAZINE);
			plBulletCount = EData.getWeaponParam(plWeaponId, EData.WEAPON_P_MAGAZINE);
			plFireDelay = EData.getWeaponParam(plWeaponId, EData.WEAPON_P_FIRE_DELAY);
			plWeapReloadDelay = EData.getWeaponParam(plWeaponId, EData.WEAPON_P_RELOAD_DELAY);
			plWeaponFireTrans = EData.getWeaponParam(plWeaponId, EData.WEAPON_P_FIRE_UPD) == 0;
			plWeaponSound = EData.getWeaponParam(plWeaponId, EData.WEAPON_P_FIRE_SOUND);

			plWeapReloadDelay2 = plWeapReloadDelay / 2;
			plFireVisEnd = plFireDelay / 4;
			plFireShakeDelay = plFireDelay - plFireVisEnd;
			plFireShakeDelay2 = plFireShakeDelay / 2;

			// Bottom aligned: screen height minus image height, plus an offset.
			plWeaponY = EData.h - EData.getWeapon2DParam(plWeaponId, EData.WEAPON_2D_H) + EData.getWeapon2DParam(plWeaponId, EData.WEAPON_2D_H_OFFSET);
			plWeaponY += plWeaponFireTrans ? 0 : -2; 
			plWeaponFirePos = EData.getWeapon2DParam(plWeaponId, EData.WEAPON_2D_POS);
			// Right aligned weapons sit at the right edge plus their offset, and centred ones sit
			// in the middle.
			switch(plWeaponFirePos) {
			case EData.WEAPON_2D_POS_RIGHT: 
				plWeaponX = EData.w - EData.getWeapon2DParam(plWeaponId, EData.WEAPON_2D_W);
				plWeaponX += EData.getWeapon2DParam(plWeaponId, EData.WEAPON_2D_W_OFFSET);
				break;
			case EData.WEAPON_2D_POS_CENTER: 
				plWeaponX = (EData.w - EData.getWeapon2DParam(plWeaponId, EData.WEAPON_2D_W)) / 2;
				break;
			}

			setPlayerAim(0);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	} //setPlayerWeapon

	/**
	 * Applies an aim: its params, turn speeds and field of view, with the camera's near and far
	 * planes at 0.1 and 45. The muzzle flash is moved to the weapon's fire point, in pixels from
	 * the screen centre, only for aims that show the weapon.
	 */
	private final static void setPlayerAim(int aimId) {
		plAimId = aimId;
		
		plAimParam = EData.getWeaponAimParams(plWeaponId, plAimId);
		plRotFastLR = EData.getAimParam(plAimId, EData.AIM_P_ROT_LR);
		plRotFastUD = EData.getAimParam(plAimId, EData.AIM_P_ROT_UD);
		plAimNorm = EData.getAimParam(plAimId, EData.AIM_P_WEAPON) == 0;
		EGr3D.setCameraPerspective(EData.getAimParam(plAimId, EData.AIM_P_FOV), EData.aspectRatio, 0.1f, 45f);

		if(plAimNorm) {
			EGr3D.setCameraSpriteTranslate(EData.SPR_FLASH_PLAYER, plWeaponX+EData.getWeapon2DParam(plWeaponId, EData.WEAPON_2D_FIRE_X) - EData.w2, plWeaponY+EData.getWeapon2DParam(plWeaponId, EData.WEAPON_2D_FIRE_Y) - EData.h2);
		}
	}

	/**
	 * rot holds pitch at index 0 and yaw at index 1. The first call after clearPlayer places the
	 * camera at once and flags plMoved. Later calls start a walk, and before leaving they drop a
	 * zoomed aim back to 0 or begin reloading an empty magazine.
	 */
	private final static void setPlayerPoint(float pos[], float rot[]) { // pos, rotate
		if(plPos == null && plRotLRStart == 0) {
			plPos = pos;
			plRotLRStart = rot[1];
			plRotUDStart = rot[0];

			EGr3D.setCameraTranslation(plPos[0], plPos[1], plPos[2]);
			
			EGr3D.setCameraOrientation(rot[1]);
			EGr3D.setCameraPostRotate(rot[0], 1, 0, 0);
			
			plMoved = true;
			
		} else {
			try {
				initPlayerMove(pos, rot);

				if(plAimId != 0) {
					setPlayerAim(0);
				} else if(plBulletCount == 0) {
					setPlayerWeaponRecharge();
				}
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	} //setPlayerPoint

	/**
	 * Splits the walk to the next point into timed steps, after folding any view offset into the
	 * start angles. A yaw turn over 140 degrees is paced at 4 degrees per step; otherwise the step
	 * count is the distance over PLAYER_STEP_INC. Targets below -90 are wrapped, so from 10 to
	 * -120 the target becomes 240, a 230 degree turn in 57 steps.
	 */
	private final static void initPlayerMove(float pos[], float rot[]) {
		stopPlayer();

		plMoveTo = pos;

		float stepX = plMoveTo[0] - plPos[0];
		float stepZ = plMoveTo[2] - plPos[2];
		float stepY = plMoveTo[1] - plPos[1];
		float distance = (float) Math.sqrt(stepX * stepX + stepZ * stepZ);

		plRotLRTo = rot[1];
		plRotUDTo = rot[0];
		plRotLRStart += plRotLR;
		plRotUDStart += plRotUD;
		plRotLR = 0;
		plRotUD = 0;

		if(plRotLRTo < -90.0f) plRotLRTo = 360 + plRotLRTo;
		float diffY = EUtill.abs(plRotLRTo - plRotLRStart);

		if(diffY > 140.0f) {
			plStepCount = (int) (diffY / 4f);
			plRotating = true;
		} else {
			plStepCount = (int) (distance / EData.PLAYER_STEP_INC);
			plRotating = false;
		}

		stepX /= plStepCount;
		stepZ /= plStepCount;
		stepY /= plStepCount;

		// Positions are divided by the full count and rotations by one less. movePlayer snaps to
		// the exact target on the final step, so a 2 unit walk at 0.25 per step makes 7 steps,
		// then a 0.25 snap.
		plStepCount--; // last move will by invoked outside
		plMoveStep = new float[] {stepX, stepZ, stepY};

		plRotLRStep = (plRotLRTo - plRotLRStart) / plStepCount;
		plRotUDStep = (plRotUDTo - plRotUDStart) / plStepCount;
		plStepCurrent = 0;

		plTime = 0;
		plMoving = true;
	} //initPlayerMove
	
	/**
	 * Per-frame player logic. While walking only movePlayer runs. Standing, input turns the view
	 * and fires, and aim changes come from soft key 2 (only with bullets) or a touch in the bottom
	 * right quarter. The health pack key or its HUD icon refills health to max while packs last,
	 * even during a walk, and dead players run the death sequence.
	 */
	private final static void updatePlayer() {
		try {
			if(plHealth > 0){
				if(plMoving) {
					movePlayer();

				} else { 
					// plAction also decides between idle sway and shooting in firePlayer.
					plAction = E.kStates[E.K_UP] || E.kStates[E.K_DOWN] || E.kStates[E.K_LEFT] || E.kStates[E.K_RIGHT] || E.kStates[E.K_FIRE] || E.kStates[E.K_SOFT2];
					if(plAction) {
						plTimeKeysReleased = 0;
						shakePlayerWeapon(false);
						rotatePlayer();
					} 
					
					firePlayer();

					if(E.kStates[E.K_SOFT2] && plBulletCount > 0) {
						E.kStates[E.K_SOFT2] = false;
						changeAim();

					} else if (E.pPos[0] != -1 ) {
						int p[] = new int[] {E.pPos[0], E.pPos[1]};
						
						int rc[] = new int[4];
						// Rectangle from three quarters of the width and height to the screen
						// corner.
						rc[0] = EData.w / 4 * 3;
						rc[1] = EData.h / 4 * 3;
						rc[2] = EData.w;
						rc[3] = EData.h;

						if (EUtill.rcContainsPoint(rc, p)) {
							E.clearPoint();
							
							changeAim();
						}
					}
				}

				if(E.kStates[E.K_POUND]) {
					E.kStates[E.K_POUND] = false;
					if(plHealthpackCount > 0) {
						plHealth = plHealthMax;
						plHealthpackCount--;
					}
				} else if (E.pPos[0] != -1 ) {
					int p[] = new int[] {E.pPos[0], E.pPos[1]};
					
					int rc[] = new int[4];
					rc[0] = EData.hudDataDes[(EData.HUD_SUB_HEALTHPACK << 1)];
					rc[1] = EData.hudDataDes[(EData.HUD_SUB_HEALTHPACK << 1)+1];
					rc[2] = rc[0] + EData.hudDataSrc[(EData.HUD_SUB_HEALTHPACK << 2)+2];
					rc[3] = rc[1] + EData.hudDataSrc[(EData.HUD_SUB_HEALTHPACK << 2)+3];

					if (EUtill.rcContainsPoint(rc, p)) {
						E.clearPoint();
						
						if(plHealthpackCount > 0) {
							plHealth = plHealthMax;
							plHealthpackCount--;
						}
					}
				}
			} else {
				diePlayer();
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	} // updatePlayer

	/**
	 * Cycles through the weapon's aims, 0 to count - 1, and does nothing for single-aim weapons.
	 */
	private final static void changeAim() {
		if(EData.getWeaponParam(plWeaponId, EData.WEAPON_P_AIM_COUNT) > 1) {
			if(plAimId < EData.getWeaponParam(plWeaponId, EData.WEAPON_P_AIM_COUNT) - 1) {
				plAimId++; 
			} else {
				plAimId = 0;
			}
			
			setPlayerAim(plAimId);
		}
	}
	
	/**
	 * Plays the death in phases kept in plStand. For 1000 ms the view turns toward the killer and
	 * the weapon sinks 2 px a frame. Then the camera tips over sideways, lowering and shifting the
	 * eye along the fall. Then the game over text shows and, when it ends, the menu opens. The -2
	 * and -3 checks come before the angle test because those markers are also below
	 * PLAYER_DIE_ANGLE.
	 */
	private final static void diePlayer() {
		if(plStand == -1) {	// slow rotate to the enemy 
			int diff = (int) (System.currentTimeMillis() - plDieTime);

			if(diff <= 1000) { // turn to the enemy within 1000 ms
				// The remaining turn shrinks linearly: a 40 degree gap is 20 at 500 ms and 0 at
				// 1000 ms.
				int rotY = plEnemyFromLeft * (int) (plDieAngleLR * (1 - ((float) diff / 1000f)));
				plWeaponOffsetY += 2;

				// Pitch closes on the enemy's head by gap / plRotFastUD + 1 degrees per frame.
				if(enAngleHeight - plRotUDStart > 0) {
					plRotUDStart += (((int) EUtill.abs(enAngleHeight - plRotUDStart) / plRotFastUD) + 1);
				} else if(plRotUDStart - enAngleHeight > 0) {
					plRotUDStart += ((((int) EUtill.abs(plRotUDStart - enAngleHeight) / plRotFastUD) + 1) * -1);
				}
				EGr3D.setCameraOrientation(enAngleLR - rotY);
				EGr3D.setCameraPostRotate(plRotUDStart, 1, 0, 0);
				
			} else { // start falling
				plTime = System.currentTimeMillis();
				plStand = 0f;
				plWeaponShow = false;
				plDieAngleFall = (int) enAngleLR - (90 * plEnemyFromLeft);
				plEnemyBehind = EUtill.abs(enAngleLR) % 180f < 90f ? 1 : -1;
				plEnemySideLeft = enAngleLR < 0f ? -1 : 1;
			}
		} else if(plStand == -2) {
			if(!EGr3D.gOnText) { // wait until the text effect ends
				plStand = -3;
			}
		} else if(plStand == -3) {
			E.updateAction(EData.ACTION_GAME_MENU);
		} else if(plStand < EData.PLAYER_DIE_ANGLE) { // fall to the side of the enemy 
			float x = System.currentTimeMillis() - plTime;
			// The fall angle in degrees grows with time: after 1000 ms it is 30 + 5 = 35.
			plStand = (x / 2000f * 60f) + (x / 200f);
			
			// The eye drops by height * (1 - cos) and moves sideways by height * sin, pivoting
			// about the feet.
			plPos[1] = plPosPrev[1] - EData.PLAYER_HEIGHT * (1f - (float) Math.cos(Math.toRadians(plStand)));
			float cs = EData.PLAYER_HEIGHT * (float) Math.sin(Math.toRadians(plStand)); 
			plPos[0] = plPosPrev[0] - plEnemySideLeft * cs * (float) Math.sin(Math.toRadians(plDieAngleFall));
			plPos[2] = plPosPrev[2] - plEnemyBehind * cs * (float) Math.cos(Math.toRadians(plDieAngleFall));
			EGr3D.setCameraTranslation(plPos[0], plPos[1], plPos[2]);

			EGr3D.setCameraOrientation(enAngleLR);
			EGr3D.setCameraPostRotate(-plEnemyFromLeft * plStand, 0, 0, 1);
			
		} else if(plStand >= EData.PLAYER_DIE_ANGLE) {
			EGr3D.initTextEffect(EData.T_TEXT_GAME_OVER, -1);
			plStand = -2.0f;
		}
	}
	
	/**
	 * Applies one enemy shot, which in Buddha mode does nothing and otherwise costs plHealthDamage
	 * when the roll hits. At zero health it records the position and folds the view offset into
	 * plRotLRStart. From that it finds which side the killer is on and how far to turn, then stops
	 * the enemy and vibrates for 500 ms.
	 */
	private final static void updatePlayerOnShot() {
		if(plHealth > 0) {
			if(!plModeBuddha) {
				int rand = EUtill.rnd(10);
				if(rand < 8) { // 8 hits out of 10
					plHealth -= plHealthDamage;
					// Starts the avatar blink clock.
					if(plHealth < plHealthMin) plHealthMinTime = System.currentTimeMillis();
				} else {
					return;
				}
			} else {
				return;
			}

			if(plHealth <= 0) {
				plHealth = 0;

				plPosPrev = new float[3];
				plPosPrev[0] = plPos[0];
				plPosPrev[1] = plPos[1];
				plPosPrev[2] = plPos[2];
				plStand = -1.0f;

				plRotLRStart += plRotLR;
				plEnemyFromLeft = plRotLRStart < enAngleLR ? 1 : -1;
				plDieAngleLR = (int) Math.abs(enAngleLR - plRotLRStart);
				plDieTime = System.currentTimeMillis();
				
				EGr3D.setSpriteRender(EData.SPR_FLASH_PLAYER, false);
				
				stopNpc();
				
				M.vibrate(500);
			}
		}
	} //updatePlayerOnShot

	/**
	 * Advances the walk one step every PLAYER_STEP_TIME ms. An empty magazine pauses the walk
	 * until the reload ends. The last step snaps to the target position and angles, clears the
	 * view offset and sets plMoved so update handles the arrival.
	 */
	private final static void movePlayer() {
		if(plAimChange) {
			plAimChange = false;
			return;
		}
		
		if(plBulletCount == 0) {
			updatePlayerWeaponRecharge();
			return;
		}

		if(plTime < System.currentTimeMillis()) {
			if(plStepCurrent < plStepCount) {
				plPos[0] += plMoveStep[0];
				plPos[2] += plMoveStep[1];
				plPos[1] += plMoveStep[2]; 
				
				// plMoveStep is x,z,y while the camera takes x,y,z.
				EGr3D.setCameraTranslate(plMoveStep[0], plMoveStep[2], plMoveStep[1]);

				plTime = System.currentTimeMillis() + EData.PLAYER_STEP_TIME;
				plStepCurrent++;

				plRotLRStart += plRotLRStep;
				plRotUDStart += plRotUDStep;
				EGr3D.setCameraOrientation(plRotLRStart);

				if(!plRotating) shakePlayerOnMove();
			} else {
				EGr3D.setCameraTranslate(plMoveTo[0] - plPos[0], plMoveTo[1] - plPos[1], plMoveTo[2] - plPos[2]);
				plPos = plMoveTo;
				plStepCurrent = 0;
				plMoving = false;
				plRotating = false;

				EGr3D.setCameraOrientation(plRotLRTo);
				EGr3D.setCameraPostRotate(plRotUDTo, 1, 0, 0);
				
				plRotLR = 0;
				plRotUD = 0;
				
				plRotLRStart = plRotLRTo;
				plRotUDStart = plRotUDTo;
				
				plTimeKeysReleased = 0;

				plMoved = true;
			}
			active = true;
		}
	}

	/**
	 * Head bob during a walk. The mask keeps bits 6 to 9 of the step deadline, so phase runs
	 * through multiples of 64 from 0 to 960. Up to half of PLAYER_SHAKE_TIME the pitch rises and
	 * the weapon drifts down and right a pixel per step, then both return; past it the view rests
	 * level.
	 */
	private final static void shakePlayerOnMove() {
		int phase = (int) plTime & 0x3c0;
		int ramp = EData.PLAYER_SHAKE_TIME;

		if(phase <= ramp) {
			if(phase <= ramp >> 1) {
				EGr3D.setCameraPostRotate(plRotUDStart + (4f * phase) / ramp, 1, 0, 0); // camera turn up 2 degree
				plWeaponOffsetX++;
				plWeaponOffsetY++;
			} else {
				EGr3D.setCameraPostRotate(plRotUDStart + (4f * (ramp - phase)) / ramp, 1, 0, 0); // camera turn down 2 degree
				if(plWeaponOffsetX > 0) plWeaponOffsetX--;
				if(plWeaponOffsetY > 0) plWeaponOffsetY--;
			}
		} else {
			EGr3D.setCameraPostRotate(plRotUDStart, 1, 0, 0); // camera turn back to center
			plWeaponOffsetX = 0;
			plWeaponOffsetY = 0;
		}
	}
	
	/**
	 * Turns the view from the arrow keys by one degree per frame per axis, with left raising
	 * plRotLR. While enemies are alive it assists: turning toward the enemy from more than 3
	 * degrees away multiplies the step and steers pitch to the head, and pitching near it speeds
	 * that up. Offsets are clamped to the PLAYER_ROT limits and applied to the camera.
	 */
	private final static void rotatePlayer() {
		int lrStep = 0, udStep = 0;
		
		if(E.kStates[E.K_UP]) {
			udStep++;
		} else if(E.kStates[E.K_DOWN]) {
			udStep--;
		}

		if(E.kStates[E.K_LEFT]) {
			if(!plRotLeftInit) {
				plRotLeftInit = true;
				
				plTime = System.currentTimeMillis();
			}
			lrStep++;
		} else {
			plRotLeftInit = false;
		}
		
		if(E.kStates[E.K_RIGHT]) {
			if(!plRotRightInit) {
				plRotRightInit = true; 
				
				plTime = System.currentTimeMillis();
			}
			lrStep--;
		} else {
			plRotRightInit = false;
		}

		// speed up turning towards the enemy
		if(enAliveCount > 0) {
			// t sets how strongly the gap is divided: 1.5 for normal aim and 2 zoomed, scaled up
			// by the masked timestamp phase. With t = 1.5 and a 30 degree gap the step grows to
			// (30 / 1.5) + 1 = 21.
			int phase = (int) plTime & 0x3e8;

			float aim = plAimNorm ? 1.5f : 2f;
			float t = aim * (1000 + phase) / 1000f;

			float diffLR = Math.abs(enAngleLR - plRotLR);
			float rotUD = plRotUDStart + plRotUD;
			float diffUD = Math.abs(enAngleHeight - rotUD);
			
			if((lrStep > 0 && plRotLR < enAngleLR - 3f) || (lrStep < 0 && plRotLR > enAngleLR + 3f)) {
				if(diffLR > 3f) {
					lrStep *= (int) (diffLR / t) + 1;
				}

				if(enAngleHeight > rotUD) {
					udStep = 1 * (int) (diffUD / t);
				} else if(enAngleHeight < rotUD) {
					udStep = -1 * (int) (diffUD / t);
				}
			}

			// Vertical-only help applies within 6 degrees horizontally, when pitching toward a
			// head more than 1.5 degrees away.
			if(lrStep == 0 && udStep != 0 && diffLR < 6f) {
				if(enAngleHeight - 1.5f > rotUD && udStep > 0) {
					udStep *= (int) ((diffUD / t) + 1) + 1;
				} else if(enAngleHeight + 1.5f < rotUD && udStep < 0) {
					udStep *= (int) ((diffUD / t) + 1) + 1;
				}
			}
		}
		
		if(udStep != 0) {
			plRotUD += udStep;

			if(plRotUD >= EData.PLAYER_ROT_UD_LIMIT) {
				plRotUD = EData.PLAYER_ROT_UD_LIMIT;
				udStep = 0;
			} else if(plRotUD <= -EData.PLAYER_ROT_UD_LIMIT) {
				plRotUD = -EData.PLAYER_ROT_UD_LIMIT;
				udStep = 0;
			}

			active = true;
		}

		if(lrStep != 0) {
			plRotLR += lrStep; 

			if(plRotLR >= EData.PLAYER_ROT_LR_LIMIT) {
				plRotLR = EData.PLAYER_ROT_LR_LIMIT;
				lrStep = 0;
			} else if(plRotLR <= -EData.PLAYER_ROT_LR_LIMIT) {
				plRotLR = -EData.PLAYER_ROT_LR_LIMIT;
				lrStep = 0;
			}

			active = true;
		}
		
		EGr3D.setCameraOrientation(plRotLRStart + plRotLR);
		EGr3D.setCameraPostRotate(plRotUDStart + plRotUD, 1, 0, 0);

		lrStep = 0;
		udStep = 0;
	} //rotatePlayer
	
	/**
	 * Handles shooting each frame while standing. During a shot the flash hides after
	 * plFireVisEnd, and the recoil runs until plFireDelay passes. Between shots an empty magazine
	 * first drops a zoomed aim to 0 and otherwise reloads, and idle keys start the weapon sway
	 * after a delay. Pressing fire spends a bullet, rolls the hit when the enemy is under aim and
	 * plays the weapon sound.
	 */
	private final static void firePlayer() {
		if(plAimChange) {
			plAimChange = false;
			return;
		}

		if(plFire) {
			if(System.currentTimeMillis() >= plTimeFire + plFireDelay) {
				plFire = false;
				// The reload starts as soon as the last bullet's fire delay ends.
				if(plBulletCount == 0) setPlayerWeaponRecharge();
			} else if(System.currentTimeMillis() > plTimeFire + plFireVisEnd && plAimNorm) {
				EGr3D.setSpriteRender(EData.SPR_FLASH_PLAYER, false);
			}

			shakePlayerOnFire();
		} else {
			// after fire
			if(plAimNorm) {
				EGr3D.setSpriteRender(EData.SPR_FLASH_PLAYER, false);
			}
			
			if(plBulletCount == 0 && enAliveCount > 0) {
				if(plAimId != 0) {
					// On the next frame, with aim 0, the reload runs and then restores aim 1.
					plAimChangeBack = true;
					setPlayerAim(0);
				} else {
					updatePlayerWeaponRecharge();
				}
			} else {
				if(!plAction) {
					if(plTimeKeysReleased == 0) {
						plTimeKeysReleased = System.currentTimeMillis();
					} else if(System.currentTimeMillis() > plTimeKeysReleased + EData.WEAPON_3D_SHAKE_BEGIN_DELAY) {
						shakePlayerWeapon(true);
					}
				} else {
					// fire pressed
					if(E.kStates[E.K_FIRE] && plBulletCount > 0) {
						plFire = true;
						plBulletCount--;
						
						if(plAimNorm) {
							EGr3D.setSpriteRender(EData.SPR_FLASH_PLAYER, true);
						}

						if(isNpcUnderAim()) {
							int r = EUtill.rnd(20) + 1;
							// The roll is 1..20. A roll at or below the aim's headshot value, or any
							// roll in cowboy mode, kills. A roll at or below its hit value still makes
							// the enemy die without blood, and anything higher only scares it.
							if(r > plAimParam[EData.WEAPON_P_HEADSHOT] && !plModeCowboy) { // miss
								// With a headshot value of 3 and a hit value of 12, roll 2 kills
								// with blood, roll 8 kills without it, and roll 15 only scares.
								if(r <= plAimParam[EData.WEAPON_P_HIT]) { 
									updateNpcOnShot(false);
								} else {
									scareNpc();
								}
							} else { // direct hit
								if(!EData.levelSchool || EData.gameLevel != 0) EGr3D.initTextEffect(EData.T_TEXT_HEADSHOT, -1);
								updateNpcOnShot(true);
							}
						}

						if(plWeaponSound != -1) ESound.play(plWeaponSound);

						plTimeFire = System.currentTimeMillis();
					}
				}
			}
		}
	} //firePlayer

	/**
	 * Animates the reload from plTimeFire. In the first half the weapon drops 4 px a frame down to
	 * uiWeaponReloadH; in the second the reload sound plays once and the weapon rises back; at
	 * plWeapReloadDelay the magazine refills. With 1200 ms the halves are 0 to 599 and 601 to 1199
	 * ms, and at exactly 600 nothing moves.
	 */
	private final static void updatePlayerWeaponRecharge() {
		int diff = (int) (System.currentTimeMillis() - plTimeFire);
		if(diff >= plWeapReloadDelay) {
			plBulletCount = plBulletCountMax;
			if(plAimChangeBack) {
				// Returns to the zoomed aim that firePlayer dropped for the reload.
				setPlayerAim(1);
				plAimChangeBack = false;
			} else if(plMoving && !plRotating) {
				setPlayerWeaponCarry();
			}
		} else if(diff < plWeapReloadDelay2) {
			if(plWeaponOffsetY < EData.uiWeaponReloadH) plWeaponOffsetY += 4;
		} else if(diff > plWeapReloadDelay2) {
			if(!plWeaponSndRecharge) {
				ESound.play(EData.SND_RECHARGE);
				plWeaponSndRecharge = true;
			}
			if(plWeaponOffsetY > 0) plWeaponOffsetY -= 4;
		}
	}
	
	/**
	 * Starts a reload: the timer restarts from now and the sound may play again.
	 */
	private final static void setPlayerWeaponRecharge() {
		plBulletCount = 0;
		plWeaponSndRecharge = false;
		plTimeFire = System.currentTimeMillis();
	}

	private final static void setPlayerWeaponCarry() {
	}

	/**
	 * Recoil after the flash. Between plFireVisEnd and plFireShakeDelay the camera is pre-rotated
	 * by 4t degrees, with t rising to 0.5 at plFireShakeDelay2 and falling back. With a 300 ms
	 * shake delay, 120 ms gives t = 0.4, a 1.6 degree kick. The weapon moves a pixel a frame,
	 * diagonally for translating weapons, and afterwards the view and weapon reset.
	 */
	private final static void shakePlayerOnFire() {
		long diff = System.currentTimeMillis() - plTimeFire;
		float t = 0;
		
		if(diff > plFireVisEnd) {
			if(diff < plFireShakeDelay) {
				if(diff <= plFireShakeDelay2) {
					t = (float) diff / plFireShakeDelay;
					EGr3D.setCameraPreRotate(plRotUD + (4f * t), plRotLRStart + plRotLR - (4f * t), 0f);

					if(plWeaponFireTrans) {
						plWeaponOffsetY--;
						plWeaponOffsetX--;
					} else {
						plWeaponOffsetY--;
					}
				} else {
					t = (float) (plFireShakeDelay - diff) / plFireShakeDelay;
					
					EGr3D.setCameraPreRotate(plRotUD + (4f * t), plRotLRStart + plRotLR - (4f * t), 0f);

					if(plWeaponFireTrans) {
						plWeaponOffsetY++;
						plWeaponOffsetX++;
					} else {
						plWeaponOffsetY++;
					}
				}
			} else {
				EGr3D.setCameraOrientation(plRotLRStart + plRotLR);
				EGr3D.setCameraPostRotate(plRotUDStart + plRotUD, 1, 0, 0);

				if(plWeaponFireTrans) {
					plWeaponOffsetY = 0;
					plWeaponOffsetX = 0;
				} else {
					plWeaponOffsetY = 0;
				}
			}
		}
	} //shakePlayerOnFire

	/**
	 * Idle weapon sway, or a reset when called with false. A cycle starts on the first call,
	 * updates only when the time passes the next multiple of WEAPON_SHAKE_DELAY, and lasts
	 * WEAPON_SHAKE_TIME. The vertical offset is 16 times a rise-and-fall value, and the horizontal
	 * one is 16 times a cycle fraction that goes out in the first half and back in the second. At
	 * the cycle end the offsets reset and the next call starts over.
	 */
	private final static void shakePlayerWeapon(boolean shake) {
		int diff;
		
		if(shake) {
			if(plWeaponShakeTime == 0) {
				plWeaponShakeTime = System.currentTimeMillis();
				plWeaponShakeCounter = 0;
			} else {
				diff = (int) (System.currentTimeMillis() - plWeaponShakeTime);
				if(diff > EData.WEAPON_SHAKE_DELAY * plWeaponShakeCounter) {
					plWeaponShakeCounter++;
					if(diff >= EData.WEAPON_SHAKE_TIME) {
						plWeaponShakeTime = 0;
						plWeaponOffsetY = 0;
						plWeaponOffsetX = 0;
					} else if(diff <= EData.WEAPON_SHAKE_TIME2) {
						float t = (float) diff / EData.WEAPON_SHAKE_TIME; 
						float cosT = 0f;
						if(diff <= EData.WEAPON_SHAKE_TIME4) {
							cosT = (float) diff / EData.WEAPON_SHAKE_TIME2;
						} else {
							cosT = (float) (EData.WEAPON_SHAKE_TIME2 - diff) / EData.WEAPON_SHAKE_TIME2;
						}
						float h = -4f * cosT;
						float x = -4f * t;
						plWeaponOffsetY = -(int) (h * 4f);
						plWeaponOffsetX = -(int) (x * 4f);
					} else if(diff > EData.WEAPON_SHAKE_TIME2) {
						float t2 = (float) (EData.WEAPON_SHAKE_TIME - diff) / EData.WEAPON_SHAKE_TIME; 
						float cosT2 = 0f;
						float t = diff - EData.WEAPON_SHAKE_TIME2;
						if(t <= EData.WEAPON_SHAKE_TIME4) {
							cosT2 = t / EData.WEAPON_SHAKE_TIME2;
						} else {
							cosT2 = (EData.WEAPON_SHAKE_TIME2 - t) / EData.WEAPON_SHAKE_TIME2;
						}
						float h2 = -4f * cosT2;
						float x2 = -4f * t2;
						plWeaponOffsetY = -(int) (h2 * 4f);
						plWeaponOffsetX = -(int) (x2 * 4f);
					}
				}
			}
		} else if(!shake && plWeaponShakeTime != 0) {
			plWeaponShakeTime = 0;
			plWeaponOffsetY = 0;
			plWeaponOffsetX = 0;
		}
	}
	
	private final static void setPlayerShot(boolean act) {
		plOnShot = act;
	}
	
	/**
	 * Draws the 2D overlay: weapon, crosshair and hit overlay, then the HUD while alive. Sprite
	 * sheet parts are drawn by clipping to the target rectangle and offsetting the whole image by
	 * the part's source corner.
	 */
	private final static void renderPlayer() {
		if(plWeaponShow) {
			EGr2D.setClip(0, 0, EData.w, EData.h);
			int sx, sy, sw, sh, dx, dy;
			// render weapon
			if(plAimNorm) EGr2D.renderImage(EData.weaponImage[plWeaponId], plWeaponX + plWeaponOffsetX, plWeaponY + plWeaponOffsetY, Graphics.TOP | Graphics.LEFT);
			
			// render weapon aim
			int k = isNpcUnderAim() ? EData.AIM_LINE_RED_V : EData.AIM_LINE_WHITE_V;
			// aimData holds x,y,w,h per entry, with k the vertical line entry and k + 1 the
			// horizontal one. Lines are drawn left and right of centre and one below it, each a
			// pixels away.
			int a = plAimNorm ? EData.AIM_DIST_NORMAL : EData.AIM_DIST_SNIPER;

			// aim h
			sx = EData.aimData[((k + 1) << 2) + 0];
			sy = EData.aimData[((k + 1) << 2) + 1];
			sh = EData.aimData[((k + 1) << 2) + 3];

			dx = EData.w2 - a - EData.aimW;
			dy = EData.h2;
			EGr2D.setClip(dx, dy, EData.aimW, sh);
			EGr2D.renderImage(EData.aimImage, dx - sx, dy - sy, 0);

			dx = EData.w2 + a;
			dy = EData.h2;
			EGr2D.setClip(dx, dy, EData.aimW, sh);
			EGr2D.renderImage(EData.aimImage, dx - sx, dy - sy, 0);

			// aim v
			sx = EData.aimData[(k << 2) + 0];
			sy = EData.aimData[(k << 2) + 1];
			sw = EData.aimData[(k << 2) + 2];

			dx = EData.w2 - sw;
			dy = EData.h2 + a;
			EGr2D.setClip(dx, dy, sw, EData.aimW);
			EGr2D.renderImage(EData.aimImage, dx - sx, dy - sy, 0);

			EGr2D.setClip(0, 0, EData.w, EData.h);
		}
		
		// render on shoot npc
		if(plOnShot){
			int h = EData.uiImageH[EData.IMG_DAMAGE];
			int w = EData.uiImageW[EData.IMG_DAMAGE];
			int y = EData.h2 - h / 2;
			int x = EData.w;
				
			// The overlay edge shows where the shooter is. More than 6 degrees to the left (a
			// higher angle) draws on the left edge, more than 6 to the right draws mirrored on the
			// right, and otherwise both show.
			float a = plRotLR + 6;
			float b = plRotLR - 6;
			if(enAngleLR > a) {
				EGr2D.renderRegion(EData.uiImage[EData.IMG_DAMAGE], 0, 0, w, h, EGr2D.TRANS_NONE, 0, y, Graphics.TOP | Graphics.LEFT);

			} else if(enAngleLR < b){												
				EGr2D.renderRegion(EData.uiImage[EData.IMG_DAMAGE], 0, 0, w, h, EGr2D.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.RIGHT);			
			} else {
			EGr2D.renderRegion(EData.uiImage[EData.IMG_DAMAGE], 0, 0, w, h, EGr2D.TRANS_NONE, 0, y, Graphics.TOP | Graphics.LEFT);	
			EGr2D.renderRegion(EData.uiImage[EData.IMG_DAMAGE], 0, 0, w, h, EGr2D.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.RIGHT);
			}									
		}
		
		// render hud
		if(plHealth > 0) {
			int i, di, sx, sy, sw, sh, dx, dy, blink, bullets;
			String str;
			i = EData.HUD_SUB_AVATAR;  // health

			sx = EData.hudDataSrc[(i << 2) + 0];
			sy = EData.hudDataSrc[(i << 2) + 1];
			sw = EData.hudDataSrc[(i << 2) + 2];
			sh = EData.hudDataSrc[(i << 2) + 3];
			dx = EData.hudDataDes[(i << 1) + 0];
			dy = EData.hudDataDes[(i << 1) + 1];

			// Below plHealthMin the avatar shows only on even 200 ms periods, so it blinks.
			blink = (int) (System.currentTimeMillis() - plHealthMinTime) / 200;
			if(plHealth > plHealthMin || blink % 2 == 0) {
				EGr2D.setClip(dx, dy, sw, sh);
				EGr2D.renderImage(EData.uiImage[EData.IMG_HUD], dx - sx, dy - sy, 0);
			}

			i = EData.HUD_SUB_HEALTH_LINE; // health bar
			
			sx = EData.hudDataSrc[(i << 2) + 0];
			sy = EData.hudDataSrc[(i << 2) + 1];
			sw = EData.hudDataSrc[(i << 2) + 2];
			sh = EData.hudDataSrc[(i << 2) + 3];
			dx = EData.hudDataDes[(i << 1) + 0];
			dy = EData.hudDataDes[(i << 1) + 1];

			EGr2D.setClip(dx, dy, sw, sh);
			EGr2D.renderImage(EData.uiImage[EData.IMG_HUD], dx - sx, dy - sy, 0);

			// The bar cover grows with missing health from the right: width 54, max 29 and health
			// 20 give 50 * 9 / 29 - 2 = 13 px.
			int w = (sw - 4) * (plHealthMax - plHealth) / plHealthMax - 2;
			dx = dx + (sw - 1) - w - 1;
			dy = sh - 2 * 2;

			EGr2D.setClip(0, 0, EData.w, EData.h);
			EGr2D.renderRect(dx, 4, w, dy, 0xf0e6c8);

			i = EData.HUD_SUB_HEALTHPACK;  // health pack

			sx = EData.hudDataSrc[(i << 2) + 0];
			sy = EData.hudDataSrc[(i << 2) + 1];
			sw = EData.hudDataSrc[(i << 2) + 2];
			sh = EData.hudDataSrc[(i << 2) + 3];
			dx = EData.hudDataDes[(i << 1) + 0];
			dy = EData.hudDataDes[(i << 1) + 1];

			EGr2D.setClip(dx, dy, sw, sh);
			EGr2D.renderImage(EData.uiImage[EData.IMG_HUD], dx - sx, dy - sy, 0);
			
			di = 4 + sw; // traling space
			dx = di;
			dy = dy + sh / 2; // TEXT ALIGN
			str = String.valueOf(plHealthpackCount);

			EGr2D.renderString(EData.gameLang, str, dx, dy, EGr2D.ANCHOR_TXT_LEFT);

			i = EData.HUD_SUB_MAGAZINE; // bullets

			sx = EData.hudDataSrc[(i << 2) + 0];
			sy = EData.hudDataSrc[(i << 2) + 1];
			sw = EData.hudDataSrc[(i << 2) + 2];
			sh = EData.hudDataSrc[(i << 2) + 3];
			dx = EData.hudDataDes[(i << 1) + 0];
			dy = EData.hudDataDes[(i << 1) + 1];

			EGr2D.setClip(dx, dy, sw, sh);
			EGr2D.renderImage(EData.uiImage[EData.IMG_HUD], dx - sx, dy - sy, 0);

			di = 4 + sw; // traling space
			dx = di;
			dy = dy + sh / 2; // TEXT ALIGN

			bullets = plBulletCount;
			str = String.valueOf(bullets);

			EGr2D.renderString(EData.gameLang, str, dx, dy, EGr2D.ANCHOR_TXT_LEFT);
		}
	} // renderPlayer

	/**
	 * Toggles the cheat and announces it with an on or off text.
	 */
	public final static void setPlayerBuddha() {
		plModeBuddha = !plModeBuddha;
		
		EGr3D.initTextEffect(EData.T_CHEAT_GOD, plModeBuddha ? EData.T_OPTION_ON : EData.T_OPTION_OFF);
	}
	
	public final static void setPlayerCowboy() {
		plModeCowboy = !plModeCowboy;
		
		EGr3D.initTextEffect(EData.T_CHEAT_FAST_KILL, plModeCowboy ? EData.T_OPTION_ON : EData.T_OPTION_OFF);
	}

	/**
	 * Opens text 0 (arrival) or 1 (after the fight) of the current point and returns true. It does
	 * nothing when the id is -1 or a text already showed since dialogWas was last cleared. Lines
	 * are counted with one spare, and a page holds half the screen height in lines: with h2 of 160
	 * and a 16 px font, 8 lines fit on one page and the bottom bar is 128 px.
	 */
	private final static boolean initDialog(int text) {
		dlgText = pTxt[(pCurrent << 1) + text];
		boolean show = false;

		if(dlgText != -1 && !dialogWas) {
			dlgHCurrent = 1;
			dlgTextH = EGr2D.getFontHeight();
			dlgLineCount = EGr2D.getTextLinesCount(EData.gameLang, dlgText, EData.uiTextW) + 1;
			dlgPageLineCount = EData.h2 / dlgTextH;
			
			if(dlgLineCount > dlgPageLineCount) {
				dlgPageLineCount--;
				// One line is reserved for the page counter. A last page takes the lines left
				// over, so for example 11 lines at 4 lines per page gives 3 pages.
				dlgPageCount = (dlgLineCount - 1) / dlgPageLineCount + 1;
				// Multi-page dialogs use the full half screen.
				dlgHB = EData.h2;
			} else {
				dlgPageCount = 1;
				dlgPageLineCount = dlgLineCount;
				dlgHB = dlgPageLineCount * dlgTextH;
			}
			
			dlgTextY = EData.h - dlgHB;
			dlgPageCur = 1;
			updateDialogLines();
			dialog = true;
			dialogWas = true;
			show = true;
		}

		return show;
	}

	/**
	 * Letterbox bars grow 4 px a frame, the top one capped at one line height, until the bottom
	 * reaches dlgHB. Then the page text is drawn, with a counter and arrows when there are several
	 * pages. active is cleared so render stops redrawing until a page turn, and updateDialog
	 * accepts fire only then.
	 */
	private final static void renderDialog() {
		EGr2D.renderRect(0, 0, EData.w, (dlgHCurrent < dlgTextH) ? dlgHCurrent : dlgTextH, 0);
		EGr2D.renderRect(0, EData.h - dlgHCurrent, EData.w, EData.h, 0);

		if(dlgHCurrent < dlgHB) {
			dlgHCurrent += 4;
		} else {
			EGr2D.renderTextMultiline(EData.gameLang, dlgText, dlgLineCur, dlgPageCurLineCount, EData.uiTextW, EData.w2, dlgTextY, EGr2D.ANCHOR_TXT_CENTER);

			if(dlgPageCount > 1) {
				StringBuffer strb = new StringBuffer(String.valueOf(dlgPageCur));
				strb.append(" / ");
				strb.append(String.valueOf(dlgPageCount));
				String str = strb.toString();

				int y = EData.h - dlgTextH / 2;
				int[] counterX = EGr2D.renderString(EData.gameLang, str, EData.w2, y, EGr2D.ANCHOR_TXT_CENTER);

				if(dlgPageCur > 1) {
					EGr2D.renderSymbol(EData.gameLang, EData.SYMBOL_LEFT, counterX[0], y, EGr2D.ANCHOR_TXT_RIGHT);
				}
				
				if(dlgPageCur < dlgPageCount) {
					EGr2D.renderSymbol(EData.gameLang, EData.SYMBOL_RIGHT, counterX[1], y, EGr2D.ANCHOR_TXT_LEFT);
				}
			}
			active = false;
		}
	}

	/**
	 * Left and right keys turn pages and set active so the page redraws. Fire closes the dialog
	 * once the page is drawn, and moves to the next point when no enemies are left.
	 */
	private final static void updateDialog() {
		if(E.kStates[E.K_LEFT]) {
			E.kStates[E.K_LEFT] = false;
			if(dlgPageCur > 1) {
				dlgPageCur--;
				updateDialogLines();
				active = true;
			}
		} else if(E.kStates[E.K_RIGHT]) {
			E.kStates[E.K_RIGHT] = false;
			if(dlgPageCur < dlgPageCount) {
				dlgPageCur++;
				updateDialogLines();
				active = true;
			}
		} else if(E.kStates[E.K_FIRE] && !active) {
			dialog = false;
			E.kStates[E.K_FIRE] = false;
			active = true;
			if(enAliveCount == 0) {
				nextPoint();
			}
		}
	}
	
	private final static void updateDialogLines() {
		dlgLineCur = (dlgPageCur - 1) * dlgPageLineCount + 1;
		dlgPageCurLineCount = (dlgPageCur < dlgPageCount) ? dlgPageLineCount : dlgLineCount - dlgLineCur + 1;
	}
}//EGame
