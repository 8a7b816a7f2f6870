import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Main game canvas
 * 
 */
public class E extends Canvas implements Runnable {
	public static E	instance;

	/**
	 * True if the game is running
	 */
	private static boolean	run			= false;
	/**
	 * True if the game is run first time
	 */
	private static boolean	first		= true;
	/**
	 * True if the player is in the game 3D mode.
	 */
	private static boolean	game		= false;
	/**
	 * Time used to calculate the game speed
	 */
	private static long		time		= 0;
	/**
	 * Thread run parameters begin
	 */
	private static final byte	THREAD_MAIN	= 0;
	private static final byte	THREAD_LOAD	= 1;
	private static final byte	THREAD_SMS	= 2;
	/**
	 * Thread run parameter
	 */
	private static byte			thread;


	/**
	 * True if the FPS indicator should be shown.
	 */
	private static boolean fpsShow = false;
	/**
	 * String contains FPS text and its value
	 */
	private static final StringBuffer fpsValue = new StringBuffer( "fps:" );
	/**
	 * Time when the accessable to the application period ended.
	 */
	private static long endTime = 0;
	/**
	 * True for paused state.
	 */
	private static boolean paused = false;


	/**
	 * True if the game state must not be saved.
	 */
	private static boolean isPirate = false;
	private static long memoryCleanTime = 0;

	private static int kCheatCode = 0;


	/**
	 * Predefined key layouts
	 */
	public static final byte	KEY_DEFAULT			= 1;
	public static final byte	KEY_ALTERNATIVE		= 3;
	public static final byte	KEY_COUNTINMAP		= 15;

	/**
	 * Indices of the keys as it is stored in the key layout pregenerated file (/keys.res) and game logic
	 */
	public static final byte	K_SOFT1			= 0;
	public static final byte	K_SOFT2			= 1;
	public static final byte	K_SOFT3			= 2;
	public static final byte	K_NUM1			= 3;
	public static final byte	K_UP			= 4;
	public static final byte	K_NUM3			= 5;
	public static final byte	K_LEFT			= 6;
	public static final byte	K_FIRE			= 7;
	public static final byte	K_RIGHT			= 8;
	public static final byte	K_NUM7			= 9;
	public static final byte	K_DOWN			= 10;
	public static final byte	K_NUM9			= 11;
	public static final byte	K_STAR			= 12;
	public static final byte	K_NUM0			= 13;
	public static final byte	K_POUND			= 14;


	/**
	 * The length of the key layout
	 */
	private static final int	KEY_LENGTH	= KEY_COUNTINMAP * 3;
	/**
	 * Short representation of the key layout
	 */
	private static byte[]	kCodes				= new byte[KEY_LENGTH];
	/**
	 * Used to detect multiple key possitions
	 */
	public static boolean[] kStates				= new boolean[KEY_LENGTH];


	/**
	 * Pointer coordinates in OX, OY
	 */
	public static final int[] pPos = new int[2];


	/**
	 * Creates a new instance of E
	 */
	public E() {
		// run and instance are set before the thread starts, because run() reads both.
		run = true;
		// set full screen mode
		setFullScreenMode( true );
		
		instance = this;
		thread = THREAD_MAIN;
		new Thread( instance ).start();
	}


	protected void paint(Graphics g) {
		try {
			EGr2D.renderBind( g );

			if( game ) {
				EGame.render( g );
			}

			EUi.render();

			// show FPS
			if( fpsShow && EGame.isActive() ) {
				// time was set at the start of the current loop pass, so this is the length of
				// that frame in ms; the +1 avoids division by zero, e.g. a 19 ms frame shows 1000
				// / 20 = 50.
				time = System.currentTimeMillis() - time;
				// Truncating to 4 keeps the "fps:" prefix and drops the previous value.
				fpsValue.setLength( 4 );
				fpsValue.append( 1000 / ( time + 1 ) );
				EGr2D.renderString( EData.gameLang, fpsValue.toString(), EData.w - 2, 2, EGr2D.ANCHOR_TXT_TOPRIGHT );
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}


	public void run() {
		switch( thread ) {
			case THREAD_MAIN:
				// load key layout
				loadKeys();

				// load saved game
				EData.getGSave();

				// initialize screen
				EData.initScreen( getWidth(), getHeight() );
				// initialize graphics
				EGr2D.init();
				// load ui image data
				EData.initUiData();

				// load sound effects
				ESound.init( EData.sndFile, EData.sndLoopCount );

				// init main menu
				EUi.init( EData.UI_SLIDE_LOGO );
				// get device info
				EData.getDeviceInfo();

				while( run ) {
					time = System.currentTimeMillis();
					if( game ) {
						EGame.update();
					}
					try {
						EUi.update();
					} catch( Exception e ) {
						e.printStackTrace();
					}
					repaint();
					// Waiting for the paint keeps the frame time measured in paint within this
					// pass.
					serviceRepaints();
					try {
						Thread.sleep( 20 );
					} catch( Exception e ) {
						e.printStackTrace();
					}

					// A zero endTime disables the time limit; once the current time passes it, the
					// 3D game is left and UI screen 13 is shown on every pass.
					if( endTime != 0 && endTime < time ) {
						game = false;
						EUi.init( 13 );
					}
				}

				// The loop only ends after action -2 sets run to false, so the app is destroyed
				// after sound is released and the save is written.
				M.getInstance().destroyApp( false );
			break;

			case THREAD_LOAD:
				// init 3D graphics context
				if( first ) {
					EGr3D.init();
					first = false;
				} else {
					EGr3D.clear();
				}
				// load game
				EGame.init( EData.gameLevel );
			break;
		}
	}


	public static final void updateAction( int id ) {
		switch( id ) {
			// restart
			case EData.ACTION_GAME_RESTART:
				EGame.restart();
				ESound.resume();
				EUi.stop();
			break;

			// resume
			case EData.ACTION_GAME_CONTINUE:
				EGame.resume();
				ESound.resume();
				EUi.stop();
			break;

			// start game
			case EData.ACTION_GAME_START:
			EGame.start();
			EUi.stop();
			game = true;
			break;

			// menu
			case EData.ACTION_GAME_MENU:
				ESound.pause();
				EGame.pause();
				EUi.init( EData.UI_MENU_PAUSE );
			break;

			// next level
			case EData.ACTION_GAME_END:
				game = false;
				EGr3D.clear();
				// gameLevelMax only grows when the finished level is the highest unlocked one, is
				// not the last level, is not level 0 in school mode and is not the special level
				// -13.
				if( EData.gameLevel < EData.levelCount - 1 && ( !EData.levelSchool || EData.gameLevel != 0 ) && EData.gameLevel != EGame.LEVEL_SECRET ) {
					if( EData.gameLevel == EData.gameLevelMax - 1 ) {
						EData.gameLevelMax++;
					}
				}
				EUi.init( EData.UI_MENU_GAME );
				// Saving is skipped when isPirate is set.
				if( !isPirate ) {
					EData.setGSave();
				}
			break;

			// back
			case EData.ACTION_MENU:
				game = false;
				ESound.stopLast();
				ESound.resume();
				EUi.init( EData.UI_MENU_MAIN );
			break;

			// exit
			case EData.ACTION_EXIT:
				run = false;
				try {
					ESound.deInit();
					if( !isPirate ) {
						EData.setGSave();
					}
				} catch( Exception e ) {
					e.printStackTrace();
				}
			break;

			// resume
			case EData.ACTION_WAKE:
				// Sound is resumed here only outside the game; in game it resumes through the
				// menu's resume action (-3).
				if( paused ) {
					if( !game ) {
						ESound.resume();
					}
					EUi.resume();
					paused = false;
				}
			break;

			// pause
			case EData.ACTION_SLEEP:
				// The paused flag makes repeated hide notifications harmless; held keys and the
				// pointer are cleared so nothing stays pressed after return.
				if( !paused ) {
					clearKeys();
					clearPoint();
					try {
						ESound.pause();
						if( game ) {
							EUi.init( EData.UI_MENU_PAUSE );
							EGame.pause();
							// The 3D resources are released only when a game is running, and are
							// reloaded by the game resume path.
							EGr3D.release();
						}

						M.getInstance().notifyPaused();
					} catch( Exception e ) {
						e.printStackTrace();
					}
					paused = true;
				}
			break;

			// restore factory settings
			case EData.ACTION_RESET:
				EData.resetGSave();
			break;

			// more games
			case EData.ACTION_URL:
				// Memory is freed and the thread paused briefly before the platform request, and
				// the app then exits via action -2.
				try {
					System.gc();
					Thread.yield();
					try {
						Thread.sleep( 100 );
					} catch( Exception e ) {
						e.printStackTrace();
					}
					String uri = M.getInstance().getAppProperty( "SiteURL" );
					StringBuffer link = new StringBuffer( "http://" );
					// If the SiteURL property is absent, a fixed host is used.
					link.append( uri == null ? EData.STRING_URL : uri );
					M.getInstance().platformRequest( link.toString() );
					updateAction( EData.ACTION_EXIT );
				} catch( Exception e ) {
					e.printStackTrace();
				}
			break;
		}
	}


	public static final void updateAction( int id, int val ) {
		switch( id ) {
			case EData.ACTION_GAME_LOAD:
				game = false;
				// The level is narrowed to a byte; -13 comes from the level travel cheat.
				EData.gameLevel = ( byte ) val;
				EUi.init( EData.UI_LOADING );

				// The thread field selects the branch run() takes, so it must be set before the
				// thread starts.
				thread = THREAD_LOAD;
				new Thread( instance ).start();
			break;

			case EData.ACTION_SOUND:
				// A value of 0 means on for sound and vibration.
				EData.onSound = val == 0;
			break;

			case EData.ACTION_VIBRA:
				EData.onVibra = val == 0;
			break;

			case EData.ACTION_DIFFICULTY:
				EData.gameDifficulty = ( byte ) val;
			break;

			case EData.ACTION_LANG:
				EData.gameLang = ( byte ) val;
				EData.updateUI( EData.UI_UPDATE_MENU );
			break;

			default:
				updateAction( id );
			break;
		}
	}


	/**
	 * Numbers not listed here report unavailable.
	 */
	public static final boolean updateAvailable( int num ) {
		boolean ret = false;
		switch( num ) {
			case 0:
			case 6:
				ret = true;
			break;
			
			case 1:
				ret=EGame.isPlayerAlive();
			break;
			case 4:
			case 5:
				ret=false;
			break;
		}
		return ret;
	}


	/**
	 * Loads key layout
	 */
	private static final void loadKeys() {
		try {
			EIo.initRead( "/keys.res" );
			EIo.read( kCodes );
			EIo.closeRead();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}


	/**
	 * Clears the key state array
	 */
	private static final void clearKeys() {
		for( byte i = 0 ; i < KEY_LENGTH ; ++i ) {
			kStates[i] = false;
		}
	}


	/**
	 * Checks if the key is pressed
	 * 
	 * @param code
	 *            keycode passed to {@link #keyPressed(int)}
	 * @param id
	 *            key id as it is defined in /keys.res
	 * @return true if the key is pressed; false otherwise
	 */
	private static final boolean isKeyPressed( int code, int id ) {
		// Each key id owns three consecutive slots in kCodes, so id 4 (K_UP) checks slots 12, 13
		// and 14 for the code.
		id *= 3;
		return kCodes[id] == code || kCodes[id + 1] == code || kCodes[id + 2] == code;
	}


	/**
	 * Gets the action assigned to the key
	 * 
	 * @param code
	 *            keycode passed to {@link #keyPressed(int)}
	 * @return id of the action, 0x0F if none
	 */
	private static final int getKeyId( int code ) {
		// KEY_COUNTINMAP (15) is one past the last valid id and serves as the "no action" result;
		// callers must test for it before indexing kStates.
		byte id = KEY_COUNTINMAP;

		for( byte i = 0 ; i < KEY_COUNTINMAP ; ++i ) {
			if( isKeyPressed( code, i ) ) {
				id = i;
				break;
			}
		}

		return id;
	}


	protected void keyPressed( int code ) {
		int key = getKeyId( code );

		// if a cheat code key is pressed
		if( ( code >> 4 ) == 3 ) {
			kCheatCode <<= 4;
			kCheatCode += code & 0xF;
			switch( EData.getCheat( kCheatCode ) ) {
				// cheat player to become a buddha
				case EData.CHEAT_GOD_MODE:
					if( EGame.isActive() ) {
						EGame.setPlayerBuddha();
					}
				break;

				// cheat player to become a cowboy
				case EData.CHEAT_FAST_KILL:
					if( EGame.isActive() ) {
						EGame.setPlayerCowboy();
					}
				break;

				// display FPS
				case EData.CHEAT_FPS_SHOW:
					if( EGame.isActive() ) {
						fpsShow = !fpsShow;
						EGr3D.initTextEffect( EData.T_CHEAT_FPS, fpsShow ? EData.T_OPTION_ON : EData.T_OPTION_OFF );
					}
				break;


				// get all levels
				case EData.CHEAT_LEVEL_UNLOCK:
					if( EUi.getUiId() == EData.UI_MENU_GAME ) {
						EData.gameLevelMax = EData.levelCount;
						EUi.init( EData.UI_MENU_GAME );
					}
				break;

				// travel to level
				case EData.CHEAT_LEVEL_SECRET:
					if( EUi.getUiId() == EData.UI_MENU_GAME ) {
						updateAction( EData.ACTION_GAME_LOAD, EGame.LEVEL_SECRET );
					}
				break;
			}
		} else {
			// Any other key breaks the sequence, so a cheat must be typed without interruption.
			kCheatCode = 0;
		}

		// Unmapped codes are ignored here, which keeps the kStates index inside 0..14.
		if( key != KEY_COUNTINMAP ) {
			kStates[key] = true;
		}
	}


	protected void keyReleased( int code ) {
		int key = getKeyId( code );

		if( key != KEY_COUNTINMAP ) {
			kStates[key] = false;
		}
	}


	protected void pointerPressed( int x, int y ) {
		pPos[0] = x;
		pPos[1] = y;
	}


	protected void pointerReleased( int x, int y ) {
		clearPoint();
	}


	/**
	 * Clears the mouse pointer coordinates.
	 */
	public static void clearPoint() {
		// -1 marks that no pointer is down.
		pPos[0] = -1;
		pPos[1] = -1;
	}


	protected void hideNotify() {
		updateAction( EData.ACTION_SLEEP );
	}


	protected void showNotify() {
		updateAction( EData.ACTION_WAKE );
	}

}
