/*
 * Central static store for the game's settings, screen metrics, level list and constant tables for
 * text ids, weapons, aims, NPC parts and menus, shared by the other classes through public fields.
 * getGSave restores settings from a record store through EIo after probing the level files, and
 * setGSave writes the same seven-byte layout back. initScreen fills w, h, w2 and h2, which
 * initHUD, loadAim, loadWeapon and initUiData then read, so it has to run before them. initUiData
 * loads the UI images and builds every menu through initMenu, and updateUI then measures menu
 * widths and points EUi.uData or EUi.dlgData at the data for the screen about to be shown.
 */
import javax.microedition.lcdui.Image;

public class EData {
	/**
	 * Record store name used by both getGSave and setGSave, so changing it makes existing saves
	 * unreadable.
	 */
	private static final String STRING_RS = "howxafganxsemix";

	public static final String STRING_URL = "wap.gamesite.example";

	/**
	 * setGSave stores these flags inverted (0 means on), so a zero byte in the save reads back as
	 * enabled.
	 */
	public static boolean onSound=true;
	public static boolean onVibra=true;
	/**
	 * Set by getGSave when no save exists; while true the language items lead to the sound dialog
	 * and the logo slides get a different timing value, and updateUI clears it the first time the
	 * main menu is shown.
	 */
	private static boolean runFirst=false;
	/**
	 * Current level index; it can also hold EGame.LEVEL_SECRET, which updateUI and getLevelWeapon
	 * test for separately.
	 */
	public static byte gameLevel=0;
	/**
	 * Levels with an index below this are unlocked; initMenu and updateUI put SYMBOL_LOCK on every
	 * game-menu item at or above it.
	 */
	public static byte gameLevelMax=0;
	public static byte gameDifficulty=0;
	public static byte gameLang=0;
	/**
	 * uiMenuWidth is saved as a byte offset by -128 and restored by adding 128, so only widths 0
	 * to 255 survive a save; for example 150 is stored as 22 and read back as 150.
	 */
	public static int uiMenuWidth,uiMenuHeight;
	public static int uiMenuCursorOffset=-1;
	/**
	 * Set by initScreen to a quarter of the screen height.
	 */
	public static int uiWeaponReloadH;

	/**
	 * Filled from the microedition.platform system property by getDeviceInfo.
	 */
	private static String deviceName;


	public static final String LOCK_PROPERTY="SiteURL";
	public static final int LOCK_MANIFEST_SIZE=275;
	public static final byte[] LOCK_MANIFEST={
		(byte)0x2f,(byte)0x4d,(byte)0x45,(byte)0x54,(byte)0x41,(byte)0x2d,(byte)0x49,(byte)0x4e,
		(byte)0x46,(byte)0x2f,(byte)0x4d,(byte)0x41,(byte)0x4e,(byte)0x49,(byte)0x46,(byte)0x45,
		(byte)0x53,(byte)0x54,(byte)0x2e,(byte)0x4d,(byte)0x46
	};
	
	public static final byte[] LOCK_DUPLICATE={(byte)0x2f,(byte)0x6d,(byte)0x6c};
	public static final byte LOCK_DUPLICATE_INC=0x0d;
	
	public static final byte[] JSR_IDENTIFIER={(byte)0xab,(byte)0x4a,(byte)0x53,(byte)0x52,(byte)0x31,(byte)0x38,(byte)0x34,(byte)0xbb, (byte)0x0d,(byte)0x0a,(byte)0x1a,(byte)0x0a };
	public static final byte[] MBAC_IDENTIFIER={(byte)0x4D,(byte)0x42,(byte)0x05,(byte)0x00,(byte)0x02,(byte)0x02,(byte)0x03,(byte)0x01};
	public static final byte[] MTRA_IDENTIFIER={(byte)0x4D,(byte)0x54,(byte)0x07,(byte)0x00,(byte)0x01,(byte)0x00};
	public static final byte[] BMP_IDENTIFIER={(byte)0x42,(byte)0x4D};
	
	/**
	 * initMenu creates one language item per count, so this must hold its final value before
	 * initMenu runs.
	 */
	public static int langCount=0;

	public static final byte SND_INTRO=0;
	public static final byte SND_SHOT_AK=1;
	public static final byte SND_SHOT_APS=2;
	public static final byte SND_SHOT_PKM=3;
	public static final byte SND_RECHARGE=4;
	/**
	 * Indexed by the SND_ ids above; sndLoopCount holds the matching loop count, 100 for the intro
	 * and 1 for each shot and reload sound.
	 */
	public static final String[] sndFile={"/intro","/ak","/aps","/pkm","/re"};
	public static final int[] sndLoopCount={100,1,1,1,1};
	public static final int SND_NEXT_PLAY_DELAY=50;
	
	/**
	 * All set by initScreen from the canvas size; s is the pixel area w*h.
	 */
	public static int w,h,w2,h2, s,dlgTextH,dlgTextY;
	public static float aspectRatio;

	public static final int CHEAT_GOD_MODE=0;
	public static final int CHEAT_FAST_KILL=1;
	public static final int CHEAT_FPS_SHOW=2;
	public static final int CHEAT_LEVEL_UNLOCK=3;
	public static final int CHEAT_LEVEL_SECRET=4;
	/**
	 * One past the last cheat id, returned by getCheat when no pattern matches.
	 */
	public static final int CHEAT_COUNT=CHEAT_LEVEL_SECRET+1;
	   /**
	    * cheatPattern and cheatMask are parallel arrays with one entry per CHEAT_ id, in the same
	    * order as those constants.
	    */
	   private static final int[] cheatPattern={0x0179,0x0460,0x0666,0x0379,0x0119};
	   /**
	    * Every mask keeps the low 16 bits, so any key bits above those never affect a match.
	    */
	   private static final  int[] cheatMask={0xffff,0xffff,0xffff,0xffff,0xffff};


	public static final String IMG_FONT_NAME="/f";

	/**
	 * Text ids run consecutively from 0, each one above the previous, and are passed to
	 * EGr2D.getTextWidth as text indexes; initMenu and the policy dialog in updateUI also use them
	 * as plain numbers (27 is T_BUTTON_SELECT, 28 T_BUTTON_BACK, 43 T_IF_WITHOUT_JAD), so
	 * inserting an id here shifts all of those.
	 */
	public static final short T_LANGUAGE=0;
	public static final short T_TRAINING_LEVEL=T_LANGUAGE+1;
	public static final short T_LEVEL=T_TRAINING_LEVEL+1;
	public static final short T_MENU_GAME=T_LEVEL+1;
	public static final short T_MENU_SETTINGS=T_MENU_GAME+1;
	public static final short T_MENU_HELP=T_MENU_SETTINGS+1;
	public static final short T_MENU_ABOUT=T_MENU_HELP+1;
	public static final short T_MENU_MORE=T_MENU_ABOUT+1;
	public static final short T_MENU_EXIT=T_MENU_MORE+1;
	public static final short T_MENU_CONTINUE=T_MENU_EXIT+1;
	public static final short T_MENU_MAIN=T_MENU_CONTINUE+1;
	public static final short T_MENU_RESTART=T_MENU_MAIN+1;
	public static final short T_MENU_BACK=T_MENU_RESTART+1;
	public static final short T_MENU_ORDER=T_MENU_BACK+1;
	public static final short T_OPTION_SOUND=T_MENU_ORDER+1;
	public static final short T_OPTION_VIBRA=T_OPTION_SOUND+1;
	public static final short T_OPTION_DIFFICULTY=T_OPTION_VIBRA+1;
	public static final short T_OPTION_LANGUAGE=T_OPTION_DIFFICULTY+1;
	public static final short T_OPTION_RESET=T_OPTION_LANGUAGE+1;
	public static final short T_OPTION_ON=T_OPTION_RESET+1;
	public static final short T_OPTION_OFF=T_OPTION_ON+1;
	public static final short T_LOADING=T_OPTION_OFF+1;
	public static final short T_DIFFICULTY_EASY=T_LOADING+1;
	public static final short T_DIFFICULTY_AVERAGE=T_DIFFICULTY_EASY+1;
	public static final short T_DIFFICULTY_HARD=T_DIFFICULTY_AVERAGE+1;
	public static final short T_BUTTON_YES=T_DIFFICULTY_HARD+1;
	public static final short T_BUTTON_NO=T_BUTTON_YES+1;
	public static final short T_BUTTON_SELECT=T_BUTTON_NO+1;
	public static final short T_BUTTON_BACK=T_BUTTON_SELECT+1;
	public static final short T_DIALOG_HELP=T_BUTTON_BACK+1;
	public static final short T_DIALOG_ABOUT=T_DIALOG_HELP+1;
	public static final short T_DIALOG_SOUND=T_DIALOG_ABOUT+1;
	public static final short T_DIALOG_EXIT=T_DIALOG_SOUND+1;
	public static final short T_DIALOG_ORDER=T_DIALOG_EXIT+1;
	public static final short T_DIALOG_PAUSE=T_DIALOG_ORDER+1;
	public static final short T_CHEAT_GOD=T_DIALOG_PAUSE+1;
	public static final short T_CHEAT_FAST_KILL=T_CHEAT_GOD+1;
	public static final short T_CHEAT_FPS=T_CHEAT_FAST_KILL+1;
	public static final short T_TEXT_HEADSHOT=T_CHEAT_FPS+1;
	public static final short T_TEXT_LEVEL_COMPLETE=T_TEXT_HEADSHOT+1;
	public static final short T_TEXT_GAME_OVER=T_TEXT_LEVEL_COMPLETE+1;
	public static final short T_SECRET_LEVEL_INFO=T_TEXT_GAME_OVER+1;
	public static final short T_LOADING_COMPLETE=T_SECRET_LEVEL_INFO+1;
	public static final short T_IF_WITHOUT_JAD=T_LOADING_COMPLETE+1;
	public static final short T_TEXT_TEMP2=T_IF_WITHOUT_JAD+1;
	public static final short T_LEVEL_00_BRIEFING=T_TEXT_TEMP2+1;
	public static final short T_LEVEL_00_1S=T_LEVEL_00_BRIEFING+1;
	public static final short T_LEVEL_00_2S=T_LEVEL_00_1S+1;
	public static final short T_LEVEL_00_3S=T_LEVEL_00_2S+1;
	public static final short T_LEVEL_00_4S=T_LEVEL_00_3S+1;
	public static final short T_LEVEL_00_4F=T_LEVEL_00_4S+1;
	public static final short T_LEVEL_00_5S=T_LEVEL_00_4F+1;
	public static final short T_LEVEL_00_6F=T_LEVEL_00_5S+1;
	public static final short T_LEVEL_01_BRIEFING=T_LEVEL_00_6F+1;
	public static final short T_LEVEL_01_1S=T_LEVEL_01_BRIEFING+1;
	public static final short T_LEVEL_01_7S=T_LEVEL_01_1S+1;
	public static final short T_LEVEL_01_9S=T_LEVEL_01_7S+1;
	public static final short T_LEVEL_01_13F=T_LEVEL_01_9S+1;
	public static final short T_LEVEL_02_BRIEFING=T_LEVEL_01_13F+1;
	public static final short T_LEVEL_02_1S=T_LEVEL_02_BRIEFING+1;
	public static final short T_LEVEL_02_7F=T_LEVEL_02_1S+1;
	public static final short T_LEVEL_03_BRIEFING=T_LEVEL_02_7F+1;
	public static final short T_LEVEL_03_1S=T_LEVEL_03_BRIEFING+1;
	public static final short T_LEVEL_03_6S=T_LEVEL_03_1S+1;
	public static final short T_LEVEL_03_14F=T_LEVEL_03_6S+1;
	public static final short T_LEVEL_04_BRIEFING=T_LEVEL_03_14F+1;
	public static final short T_LEVEL_04_1S=T_LEVEL_04_BRIEFING+1;
	public static final short T_LEVEL_04_8F=T_LEVEL_04_1S+1;
	public static final short T_LEVEL_04_11F=T_LEVEL_04_8F+1;
	public static final short T_LEVEL_05_BRIEFING=T_LEVEL_04_11F+1;
	public static final short T_LEVEL_05_1S=T_LEVEL_05_BRIEFING+1;
	public static final short T_LEVEL_05_11F=T_LEVEL_05_1S+1;
	public static final short T_LEVEL_05_15F=T_LEVEL_05_11F+1;
	public static final short T_LEVEL_06_BRIEFING=T_LEVEL_05_15F+1;
	public static final short T_LEVEL_06_1S=T_LEVEL_06_BRIEFING+1;
	public static final short T_LEVEL_06_6F=T_LEVEL_06_1S+1;
	public static final short T_LEVEL_06_9F=T_LEVEL_06_6F+1;
	public static final short T_LEVEL_07_BRIEFING=T_LEVEL_06_9F+1;
	public static final short T_LEVEL_07_1S=T_LEVEL_07_BRIEFING+1;
	public static final short T_LEVEL_07_11S=T_LEVEL_07_1S+1;
	public static final short T_LEVEL_07_14F=T_LEVEL_07_11S+1;
	/**Appearance Params**/ 
	public static final String FILE_APPEARANCES="/a1";

	/**NPC Params**/
	public static final String FILE_NPC="/c1";
	public static final String FILE_TEXTURE="/tex";

	public static final int APPEARANCE_COUNT=8;
	/**Point param**/
	public static final int PARAM_X=0;
	public static final int PARAM_Y=1;
	public static final int PARAM_Z=2;
	public static final int PARAM_COORD_LENGTH=3;
	
	/**Texture param**/
	public static final int PARAM_TXT_INIT=0;
	public static final int PARAM_TXT_EXIT=1;
	public static final int PARAM_TXT_LENGTH=2;
	
	/**Position param**/
	public static final int PARAM_EN_POS_XL=0;
	public static final int PARAM_EN_POS_ZL=PARAM_EN_POS_XL+1;
	public static final int PARAM_EN_POS_XC=PARAM_EN_POS_ZL+1;
	public static final int PARAM_EN_POS_ZC=PARAM_EN_POS_XC+1;
	public static final int PARAM_EN_POS_XR=PARAM_EN_POS_ZC+1;
	public static final int PARAM_EN_POS_ZR=PARAM_EN_POS_XR+1;
	public static final int PARAM_EN_POS_Y=PARAM_EN_POS_ZR+1;
	public static final int PARAM_EN_POS_LENGTH=PARAM_EN_POS_Y+1;
	
	/**Move param **/	
	public static final int PARAM_EN_LD=0;
	public static final int PARAM_EN_LU=PARAM_EN_LD+1;
	public static final int PARAM_EN_CU=PARAM_EN_LU+1;
	public static final int PARAM_EN_RU=PARAM_EN_CU+1;
	public static final int PARAM_EN_RD=PARAM_EN_RU+1;
	public static final int PARAM_EN_MOVE_LENGTH=PARAM_EN_RD+1;
	
	/**HUD data**/
	public static final int HUD_SUB_HEALTH_LINE=0;
	public static final int HUD_SUB_AVATAR=HUD_SUB_HEALTH_LINE+1;
	public static final int HUD_SUB_MAGAZINE=HUD_SUB_AVATAR+1;
	public static final int HUD_SUB_HEALTHPACK=HUD_SUB_MAGAZINE+1;
			
	public static final int HUD_SUB_COUNT=HUD_SUB_HEALTHPACK+1;
	public static final int HUD_DATA_X=0;
	public static final int HUD_DATA_Y=HUD_DATA_X+1;
	public static final int HUD_DATA_W=HUD_DATA_Y+1;
	public static final int HUD_DATA_H=HUD_DATA_W+1;
	public static final int HUD_DATA_OFFSET=HUD_DATA_H+1;
	/**
	 * Four values per HUD_SUB_ id in HUD_DATA_X, Y, W, H order, found at id*HUD_DATA_OFFSET;
	 * initHUD reads only the widths and heights.
	 */
	public static final int[] hudDataSrc=new int[]{
			0, 0,65, 8,
			0, 8,24,38,
		   24, 8,39,29,
		   24,37,28,23};
	/**
	 * Only an x and y per HUD element (index id*2), filled once by initHUD from the sizes in
	 * hudDataSrc and the screen height.
	 */
	public static final int[] hudDataDes=new int[HUD_SUB_COUNT*2];
	public static boolean hudInited=false;
	
	/**Aim params**/
	public static final String FILE_AIM="/ch";
	public static final byte AIM_COUNT=2;
	public static final byte AIM_P_FOV=0;
	public static final byte AIM_P_ROT_LR=AIM_P_FOV+1;
	public static final byte AIM_P_ROT_UD=AIM_P_ROT_LR+1;
	public static final byte AIM_P_WEAPON=AIM_P_ROT_UD+1;
	public static final byte AIM_P_OFFSET=AIM_P_WEAPON+1;
	
	/**
	 * Row selectors for AIM_P: getAimParam reads entry aimId*AIM_P_OFFSET+paramId, so the sniper
	 * row starts at index 4.
	 */
	public static final int AIM_NORMAL=0;
	public static final int AIM_SNIPER=1;
	/*********--fov, rot lr, rot ud, weapon per aim (AIM_P_OFFSET)*/
	public static final int[] AIM_P={60,20,  4, 0,  40,14,  6, 1};
	public static final int AIM_LINE_WHITE_V=0;
	public static final int AIM_LINE_WHITE_H=AIM_LINE_WHITE_V+1;
	public static final int AIM_LINE_RED_V=AIM_LINE_WHITE_H+1;
	public static final int AIM_LINE_RED_H=AIM_LINE_RED_V+1;
	public static final int[] aimData={ 0, 0,1,15,
										0,0,15,1,
										15, 1,1,15,
										1,15,15,11};
	public static final int AIM_DIST_NORMAL=5;
	public static final int AIM_DIST_SNIPER=2;
	public static Image aimImage;
	public static boolean aimInited=false;
	/**
	 * Set by loadAim to a twentieth of the screen width, capped at 15; for example a 240-pixel
	 * screen gives 12.
	 */
	public static int aimW=0;
	/**Weapon params**/
	public static final int WEAPON_COUNT=3;

	/**
	 * Weapon type ids index WEAPON_PARAM records, weaponImage, weaponData2D and the entries of
	 * levelWeapon.
	 */
	public static final int WEAPON_T_APC=0;
	public static final int WEAPON_T_AKM=WEAPON_T_APC+1;
	public static final int WEAPON_T_PKM=WEAPON_T_AKM+1;
	public static final int WEAPON_P_MAGAZINE=0;
	public static final int WEAPON_P_FIRE_DELAY=WEAPON_P_MAGAZINE+1;
	public static final int WEAPON_P_RELOAD_DELAY=WEAPON_P_FIRE_DELAY+1;
	public static final int WEAPON_P_FIRE_SOUND=WEAPON_P_RELOAD_DELAY+1;
	public static final int WEAPON_P_FIRE_UPD=WEAPON_P_FIRE_SOUND+1;
	public static final int WEAPON_P_AIM_COUNT=WEAPON_P_FIRE_UPD+1;
	
	/**
	 * WEAPON_PARAM records are variable length: six base values, of which the last is the aim
	 * count, followed by WEAPON_P_AIM_OFFSET values per aim; the three records therefore start at
	 * 0, 12 and 24 and the table has 33 entries, so adding an aim to one weapon moves every later
	 * record.
	 */
	public static final int WEAPON_P_AIM_BEGIN=WEAPON_P_AIM_COUNT+1;
	public static final int WEAPON_P_AIM_OFFSET=3;
	public static final int WEAPON_P_AIM_ID=0;
	public static final int WEAPON_P_HEADSHOT=WEAPON_P_AIM_ID+1;
	public static final int WEAPON_P_HIT=WEAPON_P_HEADSHOT+1;
	
	public static final int WEAPON_FIRE_TRANS=0;
	public static final int WEAPON_FIRE_ROT=WEAPON_FIRE_TRANS+1;
	public static final int WEAPON_3D_SHAKE_BEGIN_DELAY=3*1000;
	public static final int WEAPON_SHAKE_DELAY=30;
	public static final int WEAPON_SHAKE_TIME=4200;
	public static final int WEAPON_SHAKE_TIME2=WEAPON_SHAKE_TIME/2;
	public static final int WEAPON_SHAKE_TIME4=WEAPON_SHAKE_TIME/4;
	/**
	 * 4200 ms in 30 ms steps gives 140 shake steps.
	 */
	public static final int WEAPON_SHAKE_COUNT=WEAPON_SHAKE_TIME/WEAPON_SHAKE_DELAY;
	public static final float WEAPON_FIRE_SHAKE_LR=2.0f;
	public static final float WEAPON_FIRE_SHAKE_UD=2.0f;
	
	public static final int WEAPON_P_MISS=20;
	/****[0]magazine,[1]fire,[2]reload,[3]fire sound,[4]upd sound, [5]aim count,[6...]aim[offest..]*/
	public static final  int[] WEAPON_PARAM={
											 20, 600,2400,2,1,2,
											 0,2,10, 1,6,14,
											 30, 450,4200,1,0,2,
											 0,2,10, 1,5,16,
											 200,200,6000,3,0,1,
											 0,1,3
																		};

	/**Weapon params 2D**/
	public static final String FILE_WEAPON_2D="/w";
	public static final int WEAPON_2D_POS=0;
	public static final int WEAPON_2D_FIRE_X=1;
	public static final int WEAPON_2D_FIRE_Y=2;
	public static final int WEAPON_2D_W=3;
	public static final int WEAPON_2D_H=4;
	public static final int WEAPON_2D_W_OFFSET=5;
	public static final int WEAPON_2D_H_OFFSET=6;
	public static final int WEAPON_2D_OFFSET=7;
	
	public static final int WEAPON_2D_POS_RIGHT=0;
	public static final int WEAPON_2D_POS_CENTER=1;
	public static final int WEAPON_2D_POS_LEFT=2;
	/**
	 * Seven values per weapon in WEAPON_2D_ order; the -1 width, height and offset slots are
	 * filled by loadWeapon from the loaded images, and stay -1 for a weapon whose image could not
	 * be measured.
	 */
	private static final int[] weaponData2D = {
			WEAPON_2D_POS_RIGHT,7,7,-1,-1,-1,-1,
			WEAPON_2D_POS_RIGHT,56,14,-1,-1,-1,-1,
			WEAPON_2D_POS_CENTER,60,4,-1,-1,-1,-1};
	public static final Image[] weaponImage=new Image[WEAPON_COUNT];
	private static boolean weaponInited=false;

	
	/**Level params**/
	public static final String FILE_LEVEL="/level";
	public static final byte LEVEL_COUNT_MAX=100;
	/**
	 * Number of level files found by initLevelData; initMenu builds the game menu from it.
	 */
	public static byte levelCount=0;
	/**
	 * True when a training level exists; it switches level file numbering between a zero-based and
	 * a one-based scheme in getLevelFileName and getLevelWeapon.
	 */
	public static  boolean levelSchool=false;
	/**
	 * Indexed by level file number rather than by level id: getLevelWeapon adds 1 to the id when
	 * there is no training level, so entry k belongs to the level stored in file number k.
	 */
	public static final int[] levelWeapon={
			WEAPON_T_APC,
			WEAPON_T_AKM,
			WEAPON_T_APC,
			WEAPON_T_AKM,
			WEAPON_T_AKM,
			WEAPON_T_APC,
			WEAPON_T_PKM,
			WEAPON_T_AKM};
		
	/**3D World params**/
	public static final byte PLAYER_ROT_LR_INC=1;
	public static final byte PLAYER_ROT_UD_INC=1;
	public static final byte PLAYER_ROT_LR_FAST_INC=4;
	public static final byte PLAYER_ROT_UD_FAST_INC=4;
	public static final byte PLAYER_ROT_UD_LIMIT=40;
	public static final byte PLAYER_ROT_LR_LIMIT=60;
	
	public static final float PLAYER_STEP_INC=.23f;
	public static final byte PLAYER_STEP_TIME=60;
	/**
	 * 60 ms per step times 16 gives 960 ms, and the half value is 480 ms.
	 */
	public static final int PLAYER_SHAKE_TIME=PLAYER_STEP_TIME*16;
	public static final int PLAYER_SHAKE_TIME2=PLAYER_SHAKE_TIME/2;
	public static final float PLAYER_HEIGHT=1.6f;
	public static final int PLAYER_STAND_DELAY=400;
	
	public static final float AIM_SENSIBILITY_LR=3.0f;
	public static final float AIM_SENSIBILITY_UD=1.5f;
	public static final int RUNNING_SHAKE_TIME=1*1000;
	public static final float RUNNING_SHAKE_HEIGHT=4.0f;
	
	public static final int PLAYER_AUTOTARGETING_TIME=1*1000;
	public static final int PLAYER_AUTOTARGETING_TIME2=PLAYER_AUTOTARGETING_TIME*2;
	
	public static final int PLAYER_DIE_ANGLE=60;
	public static final int PLAYER_ON_SHOT_DELAY=30;
	public static final float PLAYER_ON_SHOT_STEP=0.05f;
	public static final float PLAYER_ON_SHOT_DIST_MAX=0.2f;
	public static final int PLAYER_AVATAR_FLASH_DELAY=200;
	public static final int PLAYER_HEALTHPACK_MAX=3;
	public static final int PLAYER_HEALTH_DAMAGE_MIN=3;
	/**NPC params*/
	public static final float NPC_HEAD_OFFSET=0.2f;
	public static final float NPC_HEIGHT=1.5999999f;
	public static final float NPC_HEIGHT_SITTING=.8999999f;
	public static final int NPC_SHOW_DELAY=1000;
	public static final int NPC_BLOOD_DELAY=200;
	public static final int NPC_FIRE_DELAY=3*200;
	public static final int NPC_FIRE_MAX_COUNT=3;//count auto fire
	public static final int NPC_FIRE_SHOW_DELAY=2*200;
	
	public static final int NPC_ANIM_DELAY=100;
	public static final int NPC_ANIM_STEP=20;
	
	public static final int NPC_ANIM_START=0;
	public static final int NPC_ANIM_END=1;
	public static final int NPC_ANIM_OFFSET=2;
	/**
	 * Every value is a multiple of NPC_ANIM_STEP, so the table holds 300, 500, 900, 1100, 0, 200,
	 * 1200, 1400, 600 and 800.
	 */
	public static final int[] NPC_ANIM_MOVE=new int[]{
		15*NPC_ANIM_STEP,25*NPC_ANIM_STEP,45*NPC_ANIM_STEP,55*NPC_ANIM_STEP,0,
		10*NPC_ANIM_STEP,60*NPC_ANIM_STEP,70*NPC_ANIM_STEP,30*NPC_ANIM_STEP, 40*NPC_ANIM_STEP
	};
	public static final byte NPC_ANIM_MOVE_FRM_REPEAT=3;
	
	public static final int NPC_ANIM_DIE_START_D=0;
	public static final int NPC_ANIM_DIE_START_U=1;
	public static final int NPC_ANIM_DIE_END=2;
	public static final int[] NPC_ANIM_DIE=new int[]{
		85*NPC_ANIM_STEP,
		75*NPC_ANIM_STEP,
		100*NPC_ANIM_STEP,
	};
	public static final byte NPC_ANIM_DIE_FRM_REPEAT=1;
	
	public static final int NPC_OBJ_LIGHT=50;
	public static final int NPC_OBJ_TARGET=19;
	
	public static final int NPC_OBJ_TORS=1;
	
	public static final int NPC_OBJ_HEAD_STANDART=2;
	public static final int NPC_OBJ_HEAD_TURBAN=14;
	public static final int NPC_OBJ_HEAD_KEPKA=15;
	
	public static final int NPC_OBJ_LEG_BL=11;
	public static final int NPC_OBJ_LEG_BR=8;
	public static final int NPC_OBJ_LEG_TL=10;
	public static final int NPC_OBJ_LEG_TR=7;
	public static final int NPC_OBJ_FOOT_L=12;
	public static final int NPC_OBJ_FOOT_R=9;
	public static final int NPC_OBJ_ARM_BL=6;
	public static final int NPC_OBJ_ARM_BR=4;
	public static final int NPC_OBJ_ARM_TL=5;
	public static final int NPC_OBJ_ARM_TR=3;
	
	public static final int NPC_BLOOD_STAND=33;
	public static final int NPC_BLOOD_SIT=32;
	
	public static final int NPC_OBJ_WPN_AK47=22;
	public static final int NPC_OBJ_WPN_BAZOOKA=17;
	

	public static final int NPC_TYPE_DUMMY_01=0;
	public static final int NPC_TYPE_DUMMY_03=1;
	
	public static final int NPC_LOAD_LENGTH=20;
	public static final int NPC_LOAD_MESH_COUNT=19;
	/**
	 * Holds NPC_LOAD_LENGTH (20) object ids, each part listed once; NPC_LOAD_MESH_COUNT is one
	 * fewer.
	 */
	public static final int[] NPC_LOAD={NPC_OBJ_LIGHT,
		NPC_OBJ_TORS,
		NPC_OBJ_FOOT_L,NPC_OBJ_FOOT_R,
		NPC_OBJ_TARGET,
		NPC_OBJ_LEG_BL,NPC_OBJ_LEG_BR,
		NPC_OBJ_LEG_TL,NPC_OBJ_LEG_TR,
		NPC_OBJ_HEAD_STANDART,NPC_OBJ_HEAD_TURBAN,NPC_OBJ_HEAD_KEPKA,
		NPC_OBJ_ARM_BL,NPC_OBJ_ARM_BR,
		NPC_OBJ_ARM_TL,NPC_OBJ_ARM_TR,
		NPC_BLOOD_STAND,NPC_BLOOD_SIT,NPC_OBJ_WPN_AK47,
		NPC_OBJ_WPN_BAZOOKA};
	
	public static final int[] NPC_LOAD_APP={NPC_OBJ_WPN_BAZOOKA,0,
		NPC_OBJ_WPN_AK47,0,
		NPC_OBJ_TARGET,0};
	
	/**
	 * Five rows of object ids: the first has only the light and target objects, and the four
	 * others share every body part and the AK47, differing only in their head object (turban,
	 * standard, standard, kepka).
	 */
	public static final int[][] NPC_TYPE_LOAD={
		{NPC_OBJ_LIGHT,NPC_OBJ_TARGET},
		{NPC_OBJ_LIGHT,
			NPC_OBJ_TORS,
			NPC_OBJ_HEAD_TURBAN,
			NPC_OBJ_FOOT_L,NPC_OBJ_FOOT_R,					
			NPC_OBJ_LEG_BL,NPC_OBJ_LEG_BR,
			NPC_OBJ_LEG_TL,NPC_OBJ_LEG_TR,
			NPC_OBJ_ARM_BL,NPC_OBJ_ARM_BR,
			NPC_OBJ_ARM_TL,NPC_OBJ_ARM_TR,
			NPC_OBJ_WPN_AK47},
		{NPC_OBJ_LIGHT,
			NPC_OBJ_TORS,
			NPC_OBJ_HEAD_STANDART,					
			NPC_OBJ_FOOT_L,NPC_OBJ_FOOT_R,					
			NPC_OBJ_LEG_BL,NPC_OBJ_LEG_BR,
			NPC_OBJ_LEG_TL,NPC_OBJ_LEG_TR,
			NPC_OBJ_ARM_BL,NPC_OBJ_ARM_BR,
			NPC_OBJ_ARM_TL,NPC_OBJ_ARM_TR,
			NPC_OBJ_WPN_AK47},
		{NPC_OBJ_LIGHT,
			NPC_OBJ_TORS,
			NPC_OBJ_HEAD_STANDART,					
			NPC_OBJ_FOOT_L,NPC_OBJ_FOOT_R,					
			NPC_OBJ_LEG_BL,NPC_OBJ_LEG_BR,
			NPC_OBJ_LEG_TL,NPC_OBJ_LEG_TR,
			NPC_OBJ_ARM_BL,NPC_OBJ_ARM_BR,
			NPC_OBJ_ARM_TL,NPC_OBJ_ARM_TR,
			NPC_OBJ_WPN_AK47},						
		{NPC_OBJ_LIGHT,
			NPC_OBJ_TORS,
			NPC_OBJ_HEAD_KEPKA,					
			NPC_OBJ_FOOT_L,NPC_OBJ_FOOT_R,					
			NPC_OBJ_LEG_BL,NPC_OBJ_LEG_BR,
			NPC_OBJ_LEG_TL,NPC_OBJ_LEG_TR,
			NPC_OBJ_ARM_BL,NPC_OBJ_ARM_BR,
			NPC_OBJ_ARM_TL,NPC_OBJ_ARM_TR,
			NPC_OBJ_WPN_AK47}	
	};
	
	public static final int NPC_FILE_MASCOT_NPC=0;
	public static final int NPC_FILE_MASCOT_FLASH=2;
	public static final String[] NPC_FILE_MASCOT={"/c0","/c0a","/f00","/f00a"};
	/**Sprite Params*/
	public static final byte SPR_PARAM_IMG_ID=0;
	public static final byte SPR_PARAM_COMP_MODE=1;
	public static final byte SPR_PARAM_TRESHOLD=2;
	public static final byte SPR_PARAM_OFFSET=3;
	
	
	public static final byte SPR_BLOOD=0;
	public static final byte SPR_FLASH_PLAYER=1;
	public static final byte SPR_FLASH_ENEMY=2;
	
	public static final float[] SPR_DATA={
		6,64,1,7,
		65,.6f,-1};
	public static final int SPR_COUNT=3;
	public static final int ANIM_FIRE=0;
	public static final int ANIM_DELAY=70;
	public static final int ANIM_CROP_W=0;
	public static final int ANIM_CROP_H=ANIM_CROP_W+1;
	public static final int ANIM_COUNT=ANIM_CROP_H+1;
	/**
	 * One row per ANIM_ id, read through ANIM_CROP_W, ANIM_CROP_H and ANIM_COUNT: the fire
	 * animation has five 32 by 32 frames.
	 */
	public static final int[][] spriteAnimData={
			{32,32,5}
	};

	public static final int[][] spriteData={
			{96,32,32,32},
			{32,32,32,32},
			{0,32,32,32},
			{64,32,32,32}};
	/**Particle Data
	 * 0 -id
	 * 1 -fade
	 * 2 -number
	 *          */
	public static final int PARTICLE_COUNT=8;
	public static final int PARTICLE_CROP_WH=64;
	public static final float PARTICLE_H=5f;
	public static final int PARTICLE_ID=0;
	public static final int PARTICLE_FADE=PARTICLE_ID+1;
	public static final int PARTICLE_NUMBER=PARTICLE_FADE+1;
	public static int[] PARTICLE_DATA=new int[]{};
	
	public static final int EFFECT_DELAY=30;
	
	public static final String[] OBJ_FILES={"/o01","/l01"};
	
	public static final int COLOR_CURSOR=0xF0E6C8;
	public static final int COLOR_STROKE=0x4B4637;
	
	public static final int COLOR_LOGO_FIRM=0xFFFFFF;
	
	/**
	 * Symbol ids whose width comes from EGr2D.getSymbolWidth; SYMBOL_LOCK is appended to locked
	 * level items in the game menu.
	 */
	public static final short SYMBOL_LEFT=226;
	public static final short SYMBOL_RIGHT=227;
	public static final short SYMBOL_LOCK=228;

	/**
	 * Action ids run consecutively from -6 (ACTION_BACK) up to 14 (ACTION_WAKE); the menu tables
	 * in initMenu store several of them as plain numbers, for example 1 for ACTION_GAME_LOAD and 7
	 * for ACTION_LANG.
	 */
	public static final byte ACTION_BACK=-6;
	public static final byte ACTION_MENU=-5;
	public static final byte ACTION_SOUND_PLAY=ACTION_MENU+1;
	public static final byte ACTION_GAME_CONTINUE=ACTION_SOUND_PLAY+1;
	public static final byte ACTION_EXIT=ACTION_GAME_CONTINUE+1;
	public static final byte ACTION_NONE=ACTION_EXIT+1;
	public static final byte ACTION_GAME_START=ACTION_NONE+1;
	public static final byte ACTION_GAME_LOAD=ACTION_GAME_START+1;
	public static final byte ACTION_GAME_MENU=ACTION_GAME_LOAD+1;
	public static final byte ACTION_GAME_RESTART=ACTION_GAME_MENU+1;
	public static final byte ACTION_GAME_END=ACTION_GAME_RESTART+1;
	public static final byte ACTION_SOUND=ACTION_GAME_END+1;
	public static final byte ACTION_VIBRA=ACTION_SOUND+1;
	public static final byte ACTION_LANG=ACTION_VIBRA+1;
	public static final byte ACTION_DIFFICULTY=ACTION_LANG+1;
	public static final byte ACTION_RESET=ACTION_DIFFICULTY+1;
	public static final byte ACTION_URL=ACTION_RESET+1;
	public static final byte ACTION_SLEEP=ACTION_URL+1;
	public static final byte ACTION_LOCK=ACTION_SLEEP+1;
	public static final byte ACTION_SMS=ACTION_LOCK+1;
	public static final byte ACTION_WAKE=ACTION_SMS+1;

	/**
	 * Availability ids from -1 to 6; menu rows store them as plain numbers, such as 4
	 * (AVAILABLE_HAS_URL) and 5 (AVAILABLE_DEMO) in the main menu.
	 */
	public static final byte AVAILABLE_NONE=-1;
	public static final byte AVAILABLE_ALWAYS=0;
	public static final byte AVAILABLE_GAME_IS=AVAILABLE_ALWAYS+1;
	public static final byte AVAILABLE_SOUND_IS=AVAILABLE_GAME_IS+1;
	public static final byte AVAILABLE_VIBRA_IS=AVAILABLE_SOUND_IS+1;
	public static final byte AVAILABLE_HAS_URL=AVAILABLE_VIBRA_IS+1;
	public static final byte AVAILABLE_DEMO=AVAILABLE_HAS_URL+1;
	public static final byte AVAILABLE_DEMO_NOT=AVAILABLE_DEMO+1;

	public static final int UI_TYPE_BEGIN=0;
	public static final int UI_TYPE_END=UI_TYPE_BEGIN+1;
	public static final int UI_TYPE_OFFSET=UI_TYPE_END+1;
	public static final int UI_TYPE_LENGTH=UI_TYPE_OFFSET+6;
	public static final int UI_PARAM_NONE=-1;
	public static final int UI_COORD_OFFSET=2;
	public static final int UI_TEXT_OFFSET_INC=30;
	public static final int[] UI_TYPE={0,5,6,6,7,7,8,14};

	public static final byte UI_UPDATE_MENU=-2;
	public static final byte UI_GAME=-1;
	/**
	 * The UI_MENU_ ids 0 to 5 index dataMenu directly, which is why initMenu allocates exactly six
	 * menus; the other ids are handled only by updateUI.
	 */
	public static final byte UI_MENU_MAIN=0;
	public static final byte UI_MENU_GAME=1;
	public static final byte UI_MENU_PAUSE=2;
	public static final byte UI_MENU_SETTINGS=3;
	public static final byte UI_MENU_LANGUAGE=4;
	public static final byte UI_MENU_DIFFICULTY=5;
	public static final byte UI_LOADING=6;
	public static final byte UI_SLIDE_LOGO=7;
	public static final byte UI_DLG_SOUND=8;
	public static final byte UI_DLG_ABOUT=9;
	public static final byte UI_DLG_HELP=10;
	public static final byte UI_DLG_EXIT=11;
	public static final byte UI_DLG_PAUSE=12;
	public static final byte UI_DLG_POLICY=13;
	public static final byte UI_DLG_ORDER=14;

	/**
	 * One int table per menu id, built by initMenu; menu rows mix text, symbol, availability,
	 * action and UI ids as plain numbers.
	 */
	public static int[][] dataMenu=null;

			public static final int IMG_BACK_DARK=0;
			public static final int IMG_BACK_LIGHT=1;
			public static final int IMG_MENU_ELEM=2;
			public static final int IMG_HUD=3;
			public static final int IMG_DAMAGE=4;
			public static final int IMG_COUNT=IMG_DAMAGE+1;
			
			public static Image uiImageSlide;
			public static int uiImageSlideH,uiImageSlideW;
	/**
	 * Indexed by the IMG_ ids; initUiData loads each image from "/ui" plus its id and caches its
	 * width and height alongside.
	 */
	public static final Image[] uiImage=new Image[IMG_COUNT];
	public static final int[] uiImageW=new int[IMG_COUNT];
	public static final int[] uiImageH=new int[IMG_COUNT];
	public static int uiTextW=0;
	public static int uiTextWOffset=0;

public static final void getGSave(){
	// The save is read before defaults are set so a missing store can be detected afterwards; a
	// null result means no save exists.
	byte[] gameData=EIo.getRsData(STRING_RS);
	
	// initLevelData must run before resetGSave because resetGSave reads levelSchool.
	initLevelData();
	resetGSave();
	
	gameLang=0;
	// Default difficulty is 1, the middle of the three difficulty items.
	gameDifficulty=1;
	uiMenuWidth=0;
	onSound=true;
	onVibra=true;

	if(gameData!=null)
	{
		// Byte order must match setGSave: sound, vibration, language, difficulty, level, highest
		// level, then menu width minus 128.
		onSound=gameData[0]==0;
		onVibra=gameData[1]==0;
		gameLang=gameData[2];
		gameDifficulty=gameData[3];
		gameLevel=gameData[4];
		gameLevelMax=gameData[5];
		uiMenuWidth=gameData[6]+128;
	}
	else
	{
		// Marks first launch, so the language menu and the logo slides take their first-run paths
		// in updateUI.
		runFirst=true;
	}
}
public static final void setGSave(){
	// Flags are written inverted (0 for on) and uiMenuWidth is offset by -128 to fit a signed
	// byte, mirroring the reads in getGSave.
	byte[] gameData={(byte)(onSound?0:1), (byte)(onVibra?0:1), gameLang,gameDifficulty,gameLevel,gameLevelMax,
			(byte)(uiMenuWidth-128)};
	EIo.saveRsData(STRING_RS, gameData);
}
public static final void resetGSave(){
	// With a training level two levels start unlocked and the current level becomes 1; without one
	// only level 0 is unlocked and selected.
	gameLevelMax=(byte)(levelSchool?2:1);
	gameLevel=(byte)(gameLevelMax-1);
}
public static final void getDeviceInfo(){
		deviceName=System.getProperty("microedition.platform");
}
/**
 * For a 240 by 320 screen this gives w2=120, h2=160, s=76800, dlgTextH=32, dlgTextY=304,
 * aspectRatio=0.75 and uiWeaponReloadH=80.
 */
public static final void initScreen(int _w, int _h){
	w=_w;
	w2=w/2;
	h=_h;
	h2=h/2;
	s=w*h;
	dlgTextH=h/10;
	dlgTextY=h-dlgTextH/2;
	aspectRatio=((float)w)/((float)h);
	uiWeaponReloadH=h/4;
}
/**
 * Returns the index of the first pattern the masked key matches, and CHEAT_COUNT ("no cheat") when
 * nothing matches.
 */
public static final int getCheat(int key){
	int result=CHEAT_COUNT;
	// Patterns are tried in cheat id order and the loop stops at the first match, so a key
	// matching two patterns gets the lower id.
	for(int i=0; i<cheatPattern.length;i++)
	{
		if((key&cheatMask[i])==cheatPattern[i])
		{
			result=i;
			break;
		}
	}
	return result;
}
public static final void initHUD(){
	// Runs once; it needs initScreen first because it reads EData.h, referenced by class name
	// because the local h shadows the field.
	if(!hudInited)
	{
		//Avatar
		int id=EData.HUD_SUB_AVATAR;
		// Avatar in the top-left corner at (2,2); its width sets where the health line starts.
		int offs=id*HUD_DATA_OFFSET;
		int offsDES=id*2;
		int w=hudDataSrc[offs+HUD_DATA_W];
		int h=hudDataSrc[offs+HUD_DATA_H];
		int x=2;
		int y=2;
		hudDataDes[offsDES+HUD_DATA_X]=x;
		hudDataDes[offsDES+HUD_DATA_Y]=y;
		//Health line
		x+=w+2;
		// Health line sits right of the avatar with a 2-pixel gap, at x = 2+24+2 = 28 with the
		// avatar width in hudDataSrc.
		id=EData.HUD_SUB_HEALTH_LINE;
		offs=id*HUD_DATA_OFFSET;
		offsDES=id*2;
		w=hudDataSrc[offs+HUD_DATA_W];
		h=hudDataSrc[offs+HUD_DATA_H];
		y=2;
		hudDataDes[offsDES+HUD_DATA_X]=x;
		hudDataDes[offsDES+HUD_DATA_Y]=y;
		//Healthpack
		id=EData.HUD_SUB_HEALTHPACK;
		// Health pack in the bottom-left corner: with its height of 23 and a 320-pixel screen, y =
		// 320-2-23 = 295.
		offs=id*HUD_DATA_OFFSET;
		offsDES=id*2;
		w=hudDataSrc[offs+HUD_DATA_W];
		h=hudDataSrc[offs+HUD_DATA_H];
		x=2;
		y=EData.h-2-h;
		hudDataDes[offsDES+HUD_DATA_X]=x;
		hudDataDes[offsDES+HUD_DATA_Y]=y;
		//Magazine
		id=EData.HUD_SUB_MAGAZINE;
		// Magazine stacked above the health pack, reusing its y: 295-(2+29) = 264 on the same
		// screen.
		offs=id*HUD_DATA_OFFSET;
		offsDES=id*2;
		w=hudDataSrc[offs+HUD_DATA_W];
		h=hudDataSrc[offs+HUD_DATA_H];
		x=2;
		y-=2+h;
		hudDataDes[offsDES+HUD_DATA_X]=x;
		hudDataDes[offsDES+HUD_DATA_Y]=y;
		
		hudInited=true;
	}
}
public static final void loadAim(){
	if(!aimInited)
	{
		aimImage=EGr2D.getImage(FILE_AIM);
		//aim width is a twentieth of the screen width, at most 15
		int wDiv=20;
		// Integer division, so screens narrower than 20 pixels give an aim width of 0.
		int w0=w/wDiv;
		aimW=w0>15?15:w0;
	}
	
}
/**
 * Returns -1 for an aim id or parameter outside the table; for example getAimParam(AIM_SNIPER,
 * AIM_P_ROT_UD) reads index 1*4+2 = 6 and returns 6.
 */
public static final int getAimParam(int aimId, int paramId){
	int result=-1;
	if(aimId>=0&&aimId<AIM_COUNT&&paramId>=0&&paramId<AIM_P_OFFSET)
	{
		result=AIM_P[aimId*AIM_P_OFFSET+paramId];
	}
	return result;
	
}
public static final int getWeaponParam(int weaponId, int paramId){
	int result=-1;
	//6 base params including aim count, followed by the aims
	if(paramId>=0&&paramId<WEAPON_P_AIM_BEGIN)
	{
		// Walks the variable-length records: after each weapon the offset grows by the six base
		// values plus three per aim, read from that weapon's aim count at offset-1; for weapon 2,
		// parameter 0, the offset goes 0, 12, 24 and the result is WEAPON_PARAM[24] = 200.
		int paramOffset=0;
		for (int i = 0; i < WEAPON_COUNT; i++) {
			if(weaponId==i)
			{
				return WEAPON_PARAM[paramOffset+paramId];
			}
			paramOffset+=WEAPON_P_AIM_BEGIN;
			paramOffset+=WEAPON_PARAM[paramOffset-1]*WEAPON_P_AIM_OFFSET;
		}
	}
	// Only base parameters are reachable here; an unknown weapon id or an aim-area parameter id
	// yields -1.
	return result;
}
/**
 * Returns the three aim values (aim id, headshot, hit) for one aim of one weapon, or null when the
 * weapon or aim id is out of range.
 */
public static final int[] getWeaponAimParams(int weaponId, int aimId){
	int[] result=null;
	if(weaponId<WEAPON_COUNT)
	{
		// A negative weapon id makes getWeaponParam return -1, so no aim loop runs and the result
		// stays null.
		int aimCount=getWeaponParam(weaponId,WEAPON_P_AIM_COUNT);
		if(aimId<aimCount)
		{	
			// Starts just past weapon 0's base values, i.e. at its first aim; each preceding
			// weapon then adds its base values plus its aims.
			int aimsOffset=WEAPON_P_AIM_BEGIN;
			// The records before the weapon's own are walked as in getWeaponParam.
			for (int i = 0; i < weaponId; i++) {
				aimsOffset+=WEAPON_P_AIM_BEGIN+WEAPON_PARAM[aimsOffset-1]*WEAPON_P_AIM_OFFSET;
			}
			// For weapon 1, aim 1 the offset goes 6, then 18 after skipping weapon 0, then 21, so
			// the result is the values {1, 5, 16}, taken through EUtill.arrSeqGet.
			for (int i = 0; i < aimCount; i++) {
				if(aimId==i){	
					return EUtill.arrSeqGet(WEAPON_PARAM, aimsOffset, WEAPON_P_AIM_OFFSET);
				}
				aimsOffset+=WEAPON_P_AIM_OFFSET;
			}
		}
	}
	return result;
}
/**
 * Runs once and needs initScreen first, because the allowed image sizes come from w2 and h2.
 */
public static final void loadWeapon(){
	if(!weaponInited)
	{
		// Builds "/w1", "/w2", "/w3"; the setLength(2) below trims back to the two characters of
		// FILE_WEAPON_2D, so that constant's length and the 2 must stay in step.
		StringBuffer sb=new StringBuffer("");
		sb.append(FILE_WEAPON_2D);
		for (int i = 0; i < WEAPON_COUNT; i++) {			
			sb.append(i+1);
			weaponImage[i]=EGr2D.getImage(sb.toString());
			try {
				int width=weaponImage[i].getWidth();
				// An image wider than 40% of the screen (w2*4/5) gets half the excess as its width
				// offset: on a 240-pixel screen the limit is 96, so a 120-pixel image gets 12.
				int ww=w2*4/5;
				weaponData2D[i*WEAPON_2D_OFFSET+WEAPON_2D_W]=width;
				weaponData2D[i*WEAPON_2D_OFFSET+WEAPON_2D_W_OFFSET]=width>ww?(width-ww)/2:0;				
				int height=weaponImage[i].getHeight();
				// Unlike the width, the whole height excess over h2*4/5 is kept: with h=320 the
				// limit is 128, so a 150-pixel image gets 22.
				int hh=h2*4/5;
				weaponData2D[i*WEAPON_2D_OFFSET+WEAPON_2D_H]=height;
				weaponData2D[i*WEAPON_2D_OFFSET+WEAPON_2D_H_OFFSET]=height>hh?height-hh:0;				
			} catch (Exception e) {
				// If an image is null, getWidth throws and the exception lands here, leaving that
				// weapon's size slots at -1.
				e.printStackTrace();
			}
			sb.setLength(2);
		}
		weaponInited=true;
	}
}
/**
 * Reads slot weaponId*WEAPON_2D_OFFSET+paramId of weaponData2D, or -1 when either id is out of
 * range.
 */
public static final int getWeapon2DParam(int weaponId, int paramId){
	int result=-1;
	if(weaponId>=0&&weaponId<WEAPON_COUNT&&paramId>=0&&paramId<WEAPON_2D_OFFSET)
	{
		result=weaponData2D[weaponId*WEAPON_2D_OFFSET+paramId];
	}
	return result;
}
/**
 * The secret level always uses the AKM; ids past the table end fall back to 0 (WEAPON_T_APC).
 */
public static final int getLevelWeapon(int id){
	int result=0;
	if(id==EGame.LEVEL_SECRET)
	{
		result=WEAPON_T_AKM;
	}
	else
	{
		// Without a training level the id is shifted by one, so level id 0 uses levelWeapon[1]
		// (AKM); with one, id 0 uses levelWeapon[0] (APC).
		if(id+(levelSchool?0:1)<levelWeapon.length)
		{
			result=levelWeapon[id+(levelSchool?0:1)];
		}
	}
	return result;
}
/**
 * Gives two-digit names: with a training level the index is used as is (3 gives "/level03", 10
 * gives "/level10"); without one it is shifted by one (3 gives "/level04", 8 gives "/level09", 9
 * gives "/level10").
 */
public static final String getLevelFileName(int levelIndex){
	StringBuffer sb=new StringBuffer(FILE_LEVEL);
	if(levelIndex<9||(levelSchool&&levelIndex<10))
	{
		sb.append("0");
	}
	if(levelSchool)
	{
		sb.append(String.valueOf(levelIndex));
	}
	else
		sb.append(String.valueOf(levelIndex+1));
	return sb.toString();
}
public static final void initLevelData(){
	levelCount=0;
	// Probing index 0 decides whether a training level exists; levelSchool must be set before the
	// counting loop because it changes the file names that loop checks.
	if(EIo.fileExist(getLevelFileName(levelCount)))
	{
		levelCount++;
		levelSchool=true;
	}
	else
	{
		levelSchool=false;
	}
	// Counting stops at the first missing file, so level files must be numbered without gaps.
	while(EIo.fileExist(getLevelFileName(levelCount)))
		levelCount++;
}
/**
 * Objects 91 to 96 give 1, objects 1 to 51 and 100 to 103 give 0, and every other id gives -1.
 */
public static final int getObjFile(int obj){
	int result=-1;
	if(obj>90&&obj<97)
		result=1;
	else if((obj>0&&obj<52)||(obj>99&&obj<104))
		result=0;
	return result;
}
/**
 * Objects 21 and 23 map to 20 and 22 (22 is NPC_OBJ_WPN_AK47), other ids from 1 to 51 and 100 to
 * 103 keep their value, 91 to 96 map to 1 to 6 (93 gives 3), and everything else gives -1.
 */
public static final int getObjUid(int obj){
	int result=-1;
	if(obj==21||obj==23)
	{
		result=obj-1;
	}
	else
	{
		if((obj>0&&obj<52)||(obj>99&&obj<104))
			result=obj;
		else
			if(obj>90&&obj<97)
				result=obj-90;
	}	
	return result;
}
public static final void initUiData(){
		
		// initScreen must have run, since the text margins use w, and the menu texts must be
		// loadable, because initMenu measures them through updateUI.
		for (int i = 0; i < IMG_COUNT; i++) {
			uiImage[i]=EGr2D.getImage(getUiFileName(i));
			uiImageW[i]=uiImage[i].getWidth();
			uiImageH[i]=uiImage[i].getHeight();
		}
		// A margin of w/30 on each side: a 240-pixel screen gives 8 and a usable text width of
		// 224.
		uiTextWOffset=w/30;
		uiTextW=w-2*uiTextWOffset;
		initMenu();
}
private static final String getUiFileName(int id){
	StringBuffer result=new StringBuffer("/ui");
	result.append(String.valueOf(id));
	return result.toString();
}

/**
 * When the slide file is missing, the previously loaded slide (possibly null) is returned
 * unchanged, with its old width and height.
 */
public static final Image getSlideImage(int id){
	String file=getSlideFileName(id);
	if(EIo.fileExist(file))
	{
		uiImageSlide=EGr2D.getImage(file);

		uiImageSlideH=uiImageSlide.getHeight();
		uiImageSlideW=uiImageSlide.getWidth();
	}
	return  uiImageSlide;
}
/**
 * Drops the only reference held here so the slide image can be collected by the System.gc() call.
 */
public static final void nullSlideImage(){
	try {
		uiImageSlide=null;
		System.gc();
		
	} catch (Exception e) {
		e.printStackTrace();
	}
}
/**
 * Slide names are "/l" followed by the id without padding, so "/l0", "/l1" and so on; updateUI
 * counts slides by probing these names from 0 upwards.
 */
public static final String getSlideFileName(int id){
	StringBuffer result=new StringBuffer("/l");
	result.append(String.valueOf(id));
	return result.toString();
}

/**
 * Depends on levelCount, levelSchool, gameLevelMax and langCount, so getGSave and the language
 * count must be settled first; rebuilding replaces every menu table.
 */
public static final void initMenu(){
	dataMenu=new int[6][];
	// The row starting 13 pairs T_MENU_ORDER with AVAILABLE_DEMO (5) and UI_DLG_ORDER (14), and
	// the row starting 7 pairs T_MENU_MORE with AVAILABLE_HAS_URL (4) and ACTION_URL (10), so
	// renumbering those constants changes this menu.
	dataMenu[EData.UI_MENU_MAIN]=new int[]{
			0, -1,0,1,
			COLOR_CURSOR,
			COLOR_STROKE,
		
			UI_COORD_OFFSET,
			-1, -1, 27, 8,  11, 0, 7,
			3,  0, 0, -1, 	1,  0, -1,
			4,  0, 0, -1, 	3,  0, -1,
			13, 0, 5, -1, 	14, 0, -1,
			7,  0, 4, 10, 	-1, 0, -1,
			5,  0, 0, -1, 	10, 0, -1,
			6,  0, 0, -1, 	9,  0, -1,
			8,  0, 0, -1, 	11, 0, -1};
	
	// Header only; one item per level is appended below with EUtill.arrConcat.
	dataMenu[EData.UI_MENU_GAME]=new int[]{
			0, -1,0,1,
			COLOR_CURSOR,
			COLOR_STROKE,
			
			UI_COORD_OFFSET,
			-1, -1, 27, 28, 	0, 0,	levelCount};
	// Level items use text id -2: its absolute value is T_LEVEL, and the negative sign makes
	// updateUI add a number's width; each item's action is 1 (ACTION_GAME_LOAD) with the level
	// index as its parameter.
	for (int i = 0; i < levelCount; i++) {
		int[] option;
		if(i==0)
		{
			if(levelSchool)
				option=new int[]{1,      0, 0, 1, 	-1, 0,	0};
			else
				continue;
		}
		else
		{
			// Levels below gameLevelMax are open; with gameLevelMax 3, items 1 and 2 are unlocked
			// and item 3 onward shows SYMBOL_LOCK.
			int symbol=i<gameLevelMax?0:SYMBOL_LOCK;
			option=new int[]{-2,     symbol, 0, 1, 	-1, 0,	i};
		}
		dataMenu[UI_MENU_GAME]=EUtill.arrConcat(dataMenu[UI_MENU_GAME],option);
	}
	
	// Unlike the other menus, the header holds 19 and 20 (T_OPTION_ON and T_OPTION_OFF) instead of
	// -1, -1, which is what makes updateUI reserve switch width; the sound and vibration rows sit
	// at item 2 and 3, matching soundItem in updateUI.
	dataMenu[UI_MENU_PAUSE]=new int[]{
			0, -1,0,-1,
			COLOR_CURSOR,
			COLOR_STROKE,
			
			UI_COORD_OFFSET,
			19, 20, 27, 28, 	-3, 1, 5,
			9,  0, 1, -3, 	-1, 1, -1,
			11, 0, 0, 3,  	-1, 1, -1,
			14, 0, 6, 5,  	-1, 1, -1,
			15, 0, 6, 6,  	-1, 1, -1,
			10, 0, 0, -5, 	-1, 1, -1};
	// Also carries the on/off texts; here sound and vibration are items 0 and 1, the reset row
	// uses ACTION_RESET (9), and the back row returns to UI_MENU_MAIN (0).
	dataMenu[UI_MENU_SETTINGS]=new int[]{
			0, -1,0,1,
			COLOR_CURSOR,
			COLOR_STROKE,
			
			UI_COORD_OFFSET,
			19, 20, 27, 28, 	0, 0, 5,
			14, 0, 6, 5,  	-1, 1, -1,
			15, 0, 6, 6,  	-1, 1, -1,
			16, 0, 0, -1, 	5,  0, -1,
			17, 0, 0, -1, 	4,  0, -1,
			18, 0, 0, 9,  	3,  0, -1,
			12, 0, 0, -1, 	0,  1, -1
												};
	
	// Each appended language item uses action 7 (ACTION_LANG) with the language index as
	// parameter; updateUI later rewrites their target screen depending on runFirst.
	dataMenu[EData.UI_MENU_LANGUAGE]=new int[]{
			0, -1,0,1,
			COLOR_CURSOR,
			COLOR_STROKE,
			
			UI_COORD_OFFSET,
			-1, -1, 27, 28, 	3, 0,	langCount};
		for (int i = 0; i < langCount; i++) {
			int[] option=new int[]{0,      0, 0, 7, 	3, 0,	i};	
			dataMenu[UI_MENU_LANGUAGE]=EUtill.arrConcat(dataMenu[UI_MENU_LANGUAGE],option);
		}
	// Items carry 22 to 24 (the three T_DIFFICULTY_ texts), action 8 (ACTION_DIFFICULTY) and the
	// difficulty value 0, 1 or 2 as parameter.
	dataMenu[EData.UI_MENU_DIFFICULTY]=new int[]{
			0, -1,0,1,
			COLOR_CURSOR,
			COLOR_STROKE,
			
			UI_COORD_OFFSET,
			-1, -1, 27, 28, 	3, 0,	3,
			22, 0, 	0, 8, 	3, 0, 0,
			23, 0, 	0, 8, 	3, 0, 1,
			24, 0, 	0, 8, 	3, 0, 2,
	};

	// The widths depend on the loaded texts and the current language, so they are computed after
	// all the menus are built, and after the sound and vibration items are marked as switches.
	updateUI(EData.UI_MENU_SETTINGS);
	// Marks the pause menu's sound and vibration items as switches before the width pass below.
	updateUI(EData.UI_MENU_PAUSE);
	updateUI(EData.UI_UPDATE_MENU);
}
	
	/**
	 * Prepares the data for one screen: menus and dialogs point EUi.uData or fill EUi.dlgData,
	 * while UI_UPDATE_MENU only recomputes uiMenuWidth and uiMenuHeight.
	 */
	public static final void updateUI(int _type){
		
		switch(_type)
		{
		case EData.UI_UPDATE_MENU:
			//widest menu item over all menus
			uiMenuWidth=0;
			// Width is the widest item over every menu, so all menus share one width; the height
			// is simply the menu element image height.
			uiMenuHeight=uiImageH[IMG_MENU_ELEM];
			for (int menu = 0; menu < dataMenu.length; menu++) {
				int count=dataMenu[menu][EUi.MENU_ITEM_COUNT];
				int switchW=0;
				// Only menus whose on/off texts are set (pause and settings) reserve room for the
				// wider of the two switch labels.
				if(dataMenu[menu][EUi.MENU_CHANGE_FALSE_TXT]!=-1)
				{
					int offW=EGr2D.getTextWidth(gameLang, dataMenu[menu][EUi.MENU_CHANGE_FALSE_TXT]);
					int onW=EGr2D.getTextWidth(gameLang, dataMenu[menu][EUi.MENU_CHANGE_TRUE_TXT]);
					switchW+=offW<onW?onW:offW;
				}
				for (int i = 0; i < count; i++) {
					int itemPos=EUi.MENU_ITEM_PARAM+i*EUi.ITEM_OFFSET;
					int text=dataMenu[menu][itemPos];
					int type=dataMenu[menu][itemPos+EUi.ITEM_INIT];
					// Negative text ids are measured by absolute value, so level items measure
					// T_LEVEL.
					int width=EGr2D.getTextWidth(gameLang, EUtill.abs(text));
					if(dataMenu[menu][itemPos+EUi.ITEM_TEXT_APPEND]>0)
						width+=EGr2D.getSymbolWidth(dataMenu[menu][itemPos+EUi.ITEM_TEXT_APPEND]);
					//on/off switch text, or item number for negative text ids
					if(type<-1)
						width+=switchW;
					else if(text<0)
						width+=2+EGr2D.getNumberWidth(i);
					if(uiMenuWidth<width)
						uiMenuWidth=width;
				}
			}
			break;
		case EData.UI_MENU_MAIN:
			EUi.uData=dataMenu[EData.UI_MENU_MAIN];
			// First launch ends once the main menu is reached, so later language and slide screens
			// take their normal paths.
			if(runFirst)
			{
				runFirst=false;
			}
		break;
		case EData.UI_MENU_SETTINGS:
		case EData.UI_MENU_PAUSE:
			// Sound is item 2 in the pause menu and item 0 in settings; vibration is always the
			// next item.
			int soundItem=2;
			if(_type==EData.UI_MENU_SETTINGS)
				soundItem=0;
			int pos=EUi.MENU_ITEM_PARAM+soundItem*EUi.ITEM_OFFSET+EUi.ITEM_INIT;
			// Switch state is encoded in the item's init field: -3 when on, -2 when off; both are
			// below -1, which the width pass treats as a switch.
			dataMenu[_type][pos]=-2-(onSound?1:0);
			pos+=EUi.ITEM_OFFSET;
			dataMenu[_type][pos]=-2-(onVibra?1:0);
			EUi.uData=dataMenu[_type];
			break;
		case EData.UI_MENU_GAME:
			for (int i = 0; i < levelCount; i++) {
					// Refreshes lock symbols, since gameLevelMax may have grown after initMenu
					// built the table.
					dataMenu[EData.UI_MENU_GAME][EUi.MENU_ITEM_PARAM+i*EUi.ITEM_OFFSET+EUi.ITEM_TEXT_APPEND]=i<gameLevelMax?0:SYMBOL_LOCK;
			}
			EUi.uData=dataMenu[_type];
			int selected=EData.gameLevel;
			// The cursor moves to the next level when it is unlocked and more than two levels are:
			// gameLevel 1 with gameLevelMax 4 selects item 2, while gameLevelMax 2 leaves it on
			// gameLevel.
			if( (EData.gameLevel + 1 ) <gameLevelMax && gameLevelMax > 2)
				selected=EData.gameLevel + 1;
			// The secret level (-13) has no item, so the cursor then starts on the first one.
			if(selected<0)
				selected=0;
			EUi.setItemActive(UI_MENU_GAME, selected);
			
			break;
		case EData.UI_MENU_LANGUAGE:
			for (int i = 0; i < langCount; i++) {
				// On first launch the language items open the sound dialog rather than the settings,
				// and no item is preselected.
				dataMenu[EData.UI_MENU_LANGUAGE][EUi.MENU_ITEM_PARAM+i*EUi.ITEM_OFFSET+EUi.ITEM_INIT]=runFirst?UI_DLG_SOUND:UI_MENU_SETTINGS;
			}
			EUi.uData=dataMenu[EData.UI_MENU_LANGUAGE];
			// The right button is enabled only after first launch, so the first language choice
			// cannot be skipped.
			if(!runFirst)
			{
				dataMenu[EData.UI_MENU_LANGUAGE][EUi.MENU_BUTTON_RIGHT_AVAILABLE]=AVAILABLE_ALWAYS;
				EUi.setItemActive(UI_MENU_LANGUAGE, gameLang);
			}
			else
			{
				dataMenu[EData.UI_MENU_LANGUAGE][EUi.MENU_BUTTON_RIGHT_AVAILABLE]=AVAILABLE_NONE;
			}
			break;
		case EData.UI_MENU_DIFFICULTY:
			EUi.setItemActive(UI_MENU_DIFFICULTY, gameDifficulty);
			break;
		case EData.UI_LOADING:
			// Raw layout: start action, images, stroke colour, then loading and complete texts;
			// the caption slot is chosen below.
			EUi.uData=new int[]{ACTION_GAME_START, -1,    IMG_BACK_DARK,IMG_BACK_LIGHT,	EData.COLOR_STROKE,-1,-1,-1 ,T_LOADING, T_LOADING_COMPLETE};
			// Training level 0 shows T_TRAINING_LEVEL, the secret level its own info text, and any
			// other level T_LEVEL followed by its number.
			if(levelSchool&&EData.gameLevel==0)
				EUi.uData[EUi.LOAD_TXT_CAPTION]=T_TRAINING_LEVEL;
			else
				if(EData.gameLevel==EGame.LEVEL_SECRET)
				{
					EUi.uData[EUi.LOAD_TXT_CAPTION]=T_SECRET_LEVEL_INFO;
				}
				else
				{
					EUi.uData[EUi.LOAD_TXT_CAPTION]=T_LEVEL;
					EUi.uData[EUi.LOAD_TXT_CAPTION_APPEND]=EData.gameLevel;
				}
			break;
		case EData.UI_SLIDE_LOGO:
			//slides count goes to uData[0]
			int slidesCount=0;
			// Counts slides "/l0", "/l1", ... until the first missing one, so slide files must be
			// numbered without gaps.
			while(EIo.fileExist(getSlideFileName(slidesCount)))
				slidesCount++;
			// at least 7, for the backgrounds written at 5 and 6
			EUi.uData=new int[Math.max(7, 5+slidesCount)];
			EUi.uData[0]=slidesCount;
			EUi.uData[1]=12;
			// The value in slot 2 is 4 on first launch and 8 otherwise.
			EUi.uData[2]=runFirst?4:8;
			EUi.uData[3]=2000;
			EUi.uData[4]=-1;
			EUi.uData[5]=-1;
			EUi.uData[6]=1;
			break;
		
		//dialog data: [2] title text, [3] body text, [4]/[5] button texts, [6]/[7] button actions
		case UI_DLG_SOUND:
			// Both buttons send ACTION_SOUND, and the dialog returns to the main menu afterwards,
			// completing the first-launch sequence started from the language menu.
			EUi.dlgData[EUi.DLG_BACK_DARK]=IMG_BACK_DARK;
			EUi.dlgData[EUi.DLG_BACK_LIGHT]=IMG_BACK_LIGHT;
			EUi.dlgData[EUi.DLG_TXT_CAPTION]=T_OPTION_SOUND;
			EUi.dlgData[EUi.DLG_TXT_TEXT]=T_DIALOG_SOUND;
			EUi.dlgData[EUi.DLG_TXT_BUTTON_LEFT]=T_BUTTON_YES;
			EUi.dlgData[EUi.DLG_TXT_BUTTON_RIGHT]=T_BUTTON_NO;
			EUi.dlgData[EUi.DLG_ACTION_LEFT]=ACTION_SOUND;
			EUi.dlgData[EUi.DLG_ACTION_RIGHT]=ACTION_SOUND;
			EUi.dlgData[EUi.DLG_UI_INIT]=UI_MENU_MAIN;	
			break;
		case UI_DLG_ABOUT:
			EUi.dlgData[EUi.DLG_BACK_DARK]=IMG_BACK_DARK;
			EUi.dlgData[EUi.DLG_BACK_LIGHT]=IMG_BACK_LIGHT;
			
			EUi.dlgData[EUi.DLG_TXT_CAPTION]=T_MENU_ABOUT;
			EUi.dlgData[EUi.DLG_TXT_TEXT]=T_DIALOG_ABOUT;
			EUi.dlgData[EUi.DLG_TXT_BUTTON_RIGHT]=T_BUTTON_BACK;
			EUi.dlgData[EUi.DLG_TXT_BUTTON_LEFT]=-1;
			EUi.dlgData[EUi.DLG_ACTION_LEFT]=-1;
			EUi.dlgData[EUi.DLG_ACTION_RIGHT]=EData.ACTION_BACK;
			EUi.dlgData[EUi.DLG_UI_INIT]=UI_MENU_MAIN;			
			break;
		case EData.UI_DLG_HELP:
			EUi.dlgData[EUi.DLG_BACK_DARK]=IMG_BACK_DARK;
			EUi.dlgData[EUi.DLG_BACK_LIGHT]=IMG_BACK_LIGHT;
			EUi.dlgData[EUi.DLG_TXT_CAPTION]=T_MENU_HELP;
			EUi.dlgData[EUi.DLG_TXT_TEXT]=T_DIALOG_HELP;
			EUi.dlgData[EUi.DLG_TXT_BUTTON_LEFT]=-1;
			EUi.dlgData[EUi.DLG_TXT_BUTTON_RIGHT]=T_BUTTON_BACK;
			EUi.dlgData[EUi.DLG_ACTION_LEFT]=-1;
			EUi.dlgData[EUi.DLG_ACTION_RIGHT]=EData.ACTION_BACK;
			EUi.dlgData[EUi.DLG_UI_INIT]=UI_MENU_MAIN;			
			break;
		case EData.UI_DLG_EXIT:
			// Init value -1 here, as in the pause dialog, while the other dialogs name
			// UI_MENU_MAIN.
			EUi.dlgData[EUi.DLG_BACK_DARK]=IMG_BACK_DARK;
			EUi.dlgData[EUi.DLG_BACK_LIGHT]=IMG_BACK_LIGHT;
			EUi.dlgData[EUi.DLG_TXT_CAPTION]=T_MENU_EXIT;
			EUi.dlgData[EUi.DLG_TXT_TEXT]=T_DIALOG_EXIT;
			EUi.dlgData[EUi.DLG_TXT_BUTTON_LEFT]=T_BUTTON_YES;
			EUi.dlgData[EUi.DLG_TXT_BUTTON_RIGHT]=T_BUTTON_NO;
			EUi.dlgData[EUi.DLG_ACTION_LEFT]=EData.ACTION_EXIT;
			EUi.dlgData[EUi.DLG_ACTION_RIGHT]=EData.ACTION_MENU;
			EUi.dlgData[EUi.DLG_UI_INIT]=-1;
			
			break;
		case EData.UI_DLG_PAUSE:
			EUi.dlgData[EUi.DLG_BACK_DARK]=IMG_BACK_DARK;
			EUi.dlgData[EUi.DLG_BACK_LIGHT]=IMG_BACK_LIGHT;
			EUi.dlgData[EUi.DLG_TXT_CAPTION]=-1;
			EUi.dlgData[EUi.DLG_TXT_TEXT]=T_DIALOG_PAUSE;
			EUi.dlgData[EUi.DLG_TXT_BUTTON_LEFT]=T_BUTTON_YES;
			EUi.dlgData[EUi.DLG_TXT_BUTTON_RIGHT]=T_BUTTON_NO;
			EUi.dlgData[EUi.DLG_ACTION_LEFT]=EData.ACTION_GAME_CONTINUE;
			EUi.dlgData[EUi.DLG_ACTION_RIGHT]=EData.ACTION_EXIT;
			EUi.dlgData[EUi.DLG_UI_INIT]=-1;
			break;
		case EData.UI_DLG_POLICY:
			// Raw indexes in the same layout as the other dialogs: dark and light backgrounds, no
			// caption, text 43 (T_IF_WITHOUT_JAD), no left button, a right button labelled with
			// text 8 (T_MENU_EXIT) whose action is ACTION_EXIT.
			EUi.dlgData[0]=0;
			EUi.dlgData[1]=1;
			EUi.dlgData[2]=-1;
			EUi.dlgData[3]=43;
			EUi.dlgData[4]=-1;
			EUi.dlgData[5]=8;
			EUi.dlgData[6]=-1;
			EUi.dlgData[7]=EData.ACTION_EXIT;
			EUi.dlgData[8]=-1;
			break;
		
	}
		System.gc();//call every update.

}	
}
