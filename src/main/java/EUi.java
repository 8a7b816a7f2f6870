/**
 * Runs full-screen menus, loading screens, slide shows and dialogs, each driven by an int table,
 * through static state shared by every screen kind. init(uId) finds the screen kind from the id
 * ranges in EData.UI_TYPE, calls EData.updateUI, runs that kind's setup, and lays out the
 * soft-button hit rectangles. After that, update() sends key and pointer input to the active kind,
 * and render() draws only when uRender is set, then clears it. A dialog sets uDialog and takes
 * over update and render while uTypeCurrent keeps the screen beneath it. Nothing runs until init
 * sets uActive, and stop() clears it.
 */
public class EUi {
	// ui types
	public static final byte			TYPE_MENU						= 0;
	/**
	 * Each value equals the index of its range pair in EData.UI_TYPE divided by two, which is how
	 * init picks the screen kind.
	 */
	public static final byte			TYPE_LOADING					= TYPE_MENU + 1;
	public static final byte			TYPE_SLIDE						= TYPE_LOADING + 1;
	public static final byte			TYPE_DIALOG						= TYPE_SLIDE + 1;

	// common
	public static final int				PARAM_POS_X						= 0;
	public static final int				PARAM_POS_Y						= PARAM_POS_X + 1;
	public static final int				PARAM_POS_OFFSET				= PARAM_POS_Y + 1;
	public static final int				PARAM_RC_X 						= 0;
	public static final int				PARAM_RC_Y 						= PARAM_RC_X + 1;
	public static final int				PARAM_RC_W 						= PARAM_RC_Y + 1;
	public static final int				PARAM_RC_H 						= PARAM_RC_W + 1;
	public static final int				PARAM_RC_OFFSET					= PARAM_RC_H + 1;
	/**
	 * Holds the table of the current menu, loading or slide screen, laid out by the MENU_*, LOAD_*
	 * or SLIDE_* indices; for menus it is the EData.dataMenu row itself, so writes change that
	 * row.
	 */
	public static int[]					uData;
	// button text
	private static int[]				uButTextWL						= { -1, -1, -1, -1};
	private static int[]				uButTextWR						= { -1, -1, -1, -1};
	/**
	 * These are indices into uData of the label texts, or -1 when the screen has no such button.
	 */
	private static int					uButTextIdL						= -1;
	private static int					uButTextIdR						= -1;
	//
	private static int					uId;
	/**
	 * Holds the screen kind beneath any dialog; it stays -1 until the first non-dialog init.
	 */
	private static int					uTypeCurrent					= -1;
	private static boolean				uRender							= false;
	private static boolean				uDialog							= false;
	private static boolean				uActive							= false;

	// menu
	public static final int				ITEM_TEXT						= 0;
	public static final int				ITEM_TEXT_APPEND				= ITEM_TEXT + 1;
	public static final int				ITEM_AVAILABLE					= ITEM_TEXT_APPEND + 1;
	public static final int				ITEM_ACTION						= ITEM_AVAILABLE + 1;
	public static final int				ITEM_INIT						= ITEM_ACTION + 1;
	public static final int				ITEM_SAVE						= ITEM_INIT + 1;
	public static final int				ITEM_PARAM						= ITEM_SAVE + 1;
	public static final int				ITEM_OFFSET						= ITEM_PARAM + 1;

	/**
	 * These are the header slots at the start of a menu table; the slot after MENU_ITEM_COUNT
	 * starts the item records.
	 */
	public static final int				MENU_AVAILABLE					= 0;
	public static final int				MENU_UI_NEXT					= MENU_AVAILABLE + 1;
	public static final int				MENU_BACK_DARK					= MENU_UI_NEXT + 1;
	public static final int				MENU_BACK_LIGHT					= MENU_BACK_DARK + 1;
	public static final int				MENU_CURSOR_COLOR				= MENU_BACK_LIGHT + 1;
	public static final int				MENU_STROKE_COLOR				= MENU_CURSOR_COLOR + 1;
	public static final int				MENU_IMG_SIDE					= MENU_STROKE_COLOR + 1;
	public static final int				MENU_CHANGE_TRUE_TXT			= MENU_IMG_SIDE + 1;
	public static final int				MENU_CHANGE_FALSE_TXT			= MENU_CHANGE_TRUE_TXT + 1;
	public static final int				MENU_BUTTON_LEFT_TXT			= MENU_CHANGE_FALSE_TXT + 1;
	public static final int				MENU_BUTTON_RIGHT_TXT			= MENU_BUTTON_LEFT_TXT + 1;
	public static final int				MENU_BUTTON_RIGHT_ACTION		= MENU_BUTTON_RIGHT_TXT + 1;
	public static final int				MENU_BUTTON_RIGHT_AVAILABLE		= MENU_BUTTON_RIGHT_ACTION + 1;
	public static final int				MENU_ITEM_COUNT					= MENU_BUTTON_RIGHT_AVAILABLE + 1;
	public static final int				MENU_ITEM_PARAM					= MENU_ITEM_COUNT + 1;

	/**
	 * These are the values of ITEM_SAVE: SAVE_ON stores the menu and current item before leaving,
	 * and SAVE_OFF drops any stored item for this menu.
	 */
	public static final int				SAVE_ON							= 0;
	public static final int				SAVE_OFF						= 1;

	/**
	 * Holds the menu's index within EData.dataMenu; it is compared with EData.UI_MENU_MAIN and
	 * EData.UI_MENU_LANGUAGE.
	 */
	private static int					mId;
	/**
	 * Holds an item number (its record position in uData), not a position in mItemVisible.
	 */
	private static int					mItemCurrent;
	/**
	 * Holds flat pairs of menu index and item number that remember a selection across visits; it
	 * starts empty.
	 */
	private static int[]				mItemActive						= new int[0];
	/**
	 * Holds, in table order, the item numbers whose ITEM_AVAILABLE check passed, so positions map
	 * to item numbers.
	 */
	private static int[]				mItemVisible;
	private static int					mItemVisCount;
	/**
	 * These are inclusive positions in mItemVisible of the rows currently drawn.
	 */
	private static int					mItemFirst, mItemLast;
	private static int					mItemX, mItemY, mItemH;
	private static int					mTileCountW, mTileCountH;
	private static int					mTileW, mTileH;
	/**
	 * A value below -1 is passed to E.updateAction, a value of 0 or more is a ui id to open, and
	 * -1 does nothing.
	 */
	private static int					mButtonAction;
	private static int					mBackXL, mBackXR;
	private static int					mBackYU, mBackYD;
	private static int					mSymbolH, mSymbolW;
	private static int					mSymbolX;
	/**
	 * These are hit rectangles for the scroll arrows at the top and bottom edges of the panel.
	 */
	private static int[]				mSymbolRcU						= new int[4];
	private static int[]				mSymbolRcD						= new int[4];

	// dialog
	public static final int				DLG_BACK_DARK					= 0;
	public static final int				DLG_BACK_LIGHT					= DLG_BACK_DARK + 1;
	public static final int				DLG_TXT_CAPTION					= DLG_BACK_LIGHT + 1;
	public static final int				DLG_TXT_TEXT					= DLG_TXT_CAPTION + 1;
	public static final int				DLG_TXT_BUTTON_LEFT				= DLG_TXT_TEXT + 1;
	public static final int				DLG_TXT_BUTTON_RIGHT			= DLG_TXT_BUTTON_LEFT + 1;
	public static final int				DLG_ACTION_LEFT					= DLG_TXT_BUTTON_RIGHT + 1;
	public static final int				DLG_ACTION_RIGHT 				= DLG_ACTION_LEFT + 1;
	public static final int				DLG_UI_INIT 					= DLG_ACTION_RIGHT + 1;

	public static final int				DLG_LENGTH 						= DLG_UI_INIT + 1;

	public static int[]					dlgData							= new int[DLG_LENGTH];
	/**
	 * Page numbers count from 1.
	 */
	private static int					dlgPageCur, dlgPageCount;
	private static int					dlgPageLineCount, dlgLineCount, dlgLineCur, dlgPageCurLineCount;
	private static int					dlgTextY;
	private static int[]				dlgButTextWL					= { -1, -1, -1, -1};
	private static int[]				dlgButTextWR					= { -1, -1, -1, -1};
	private static int					dlgButY;

	// loading
	public static final int				LOAD_ACTION 					= 0;
	public static final int				LOAD_UI_NEXT 					= LOAD_ACTION + 1;
	public static final int				LOAD_BACK_DARK 					= LOAD_UI_NEXT + 1;
	public static final int				LOAD_BACK_LIGHT 				= LOAD_BACK_DARK + 1;
	public static final int				LOAD_STROKE_COLOR 				= LOAD_BACK_LIGHT + 1;
	public static final int				LOAD_TXT_CAPTION 				= LOAD_STROKE_COLOR + 1;
	public static final int				LOAD_TXT_CAPTION_APPEND 		= LOAD_TXT_CAPTION + 1;
	public static final int				LOAD_TXT_TEXT 					= LOAD_TXT_CAPTION_APPEND + 1;
	public static final int				LOAD_TXT_LOADING 				= LOAD_TXT_TEXT + 1;
	public static final int				LOAD_TXT_LOADED					= LOAD_TXT_LOADING + 1;

	public static final int				LOAD_LENGTH 					= LOAD_TXT_LOADED + 1;

	/**
	 * Progress runs from lCurrent 0 up to lLength; once they are equal, the screen counts as
	 * loaded and the confirm key and left label become active.
	 */
	private static int					lLength;
	private static int					lCurrent;
	private static int					lPageCur, lPageCount;
	private static int					lPageLineCount, lLineCount, lLineCur, lPageCurLineCount;
	private static int					lTextY;
	private static int					lBackTileCountH, lBackTileCountW;
	private static int					lBackTileH, lBackTileW;
	private static int					lLoadY, lLoadXRight, lLoadCount;
	private static int					lButY;

	// slide
	public static final int				SLIDE_COUNT					= 0;
	public static final int				SLIDE_ACTION 				= SLIDE_COUNT + 1;
	public static final int				SLIDE_UI_NEXT 				= SLIDE_ACTION + 1;
	public static final int				SLIDE_IMG_TIME 				= SLIDE_UI_NEXT + 1;
	public static final int				SLIDE_BACK 					= SLIDE_IMG_TIME + 1;
	public static final int				SLIDE_LENGTH 				= SLIDE_BACK + 1;

	/**
	 * Holds the System.currentTimeMillis() deadline at which the next slide shows.
	 */
	private static long					slTime;
	private static int					slCurrent, slLast;

	/**
	 * Negative ids are ignored, so passing -1 as a "next ui" leaves the current screen in place.
	 */
	public static final void init(int uId) {
		if (uId >= 0) {
			EUi.uId = uId;
			// get type
			int type = 0;
			// If no range contains uId, type stays 0 and the id is treated as a menu.
			for (int i = 0; i < EData.UI_TYPE_LENGTH; i += 2) {
				if (uId >= EData.UI_TYPE[i] && uId <= EData.UI_TYPE[i + 1]) {
					type = i / 2;
					break;
				}
			}
			// The index is the offset into the type's range; for example, with UI_TYPE beginning
			// {0,5,6,8}, uId 7 gives type 1 and index 1.
			final int index = uId - EData.UI_TYPE[type * 2];
			// load ui data
			EData.updateUI(uId);
			// init type main
			switch (type) {
				case TYPE_MENU:
					// The menu table is assigned by reference, so changes made by setItemParam
					// stay in EData.dataMenu.
					uData = EData.dataMenu[index];
					initMenu(index);
					// An unavailable menu has handed over to its next ui, which is set up already.
					if (!E.updateAvailable(EData.dataMenu[index][MENU_AVAILABLE])) {
						return;
					}
					break;
				case TYPE_LOADING:
					initLoading();
					break;
				case TYPE_SLIDE:
					initSlide();
					break;
				case TYPE_DIALOG:
					initDialog(uId);
					break;
			}
			System.gc();
			// A dialog leaves uTypeCurrent, uData and the button rectangles alone, so the screen
			// beneath can resume when the dialog closes.
			if (type != TYPE_DIALOG) {
				uDialog = false;
				uTypeCurrent = type;
				// button
				if (uTypeCurrent == TYPE_MENU || uTypeCurrent == TYPE_LOADING) {
					// A loading screen uses its "loaded" text as the left button and has no right
					// button.
					uButTextIdL = uTypeCurrent == TYPE_MENU ? MENU_BUTTON_LEFT_TXT : LOAD_TXT_LOADED;
					uButTextIdR = uTypeCurrent == TYPE_MENU ? MENU_BUTTON_RIGHT_TXT : -1;
					if (uButTextIdL != -1 && uData[uButTextIdL] != -1) {
						if (uButTextWL[0] == -1) {
							uButTextWL[0] = 0;
							uButTextWL[1] = EData.h - EGr2D.getFontHeight();
							uButTextWL[3] = EData.h;
						}
						uButTextWL[2] = EGr2D.getTextWidth(EData.gameLang, uData[uButTextIdL]);
					}
					if (uButTextIdR != -1 && uData[uButTextIdR] != -1) {
						if (uButTextWR[0] == -1) {
							uButTextWR[2] = EData.w;
							uButTextWR[1] = EData.h - EGr2D.getFontHeight();
							uButTextWR[3] = EData.h;
						}
						// The right rectangle starts 2 pixels plus the text width in from EData.w;
						// for example, with EData.w 240 and text width 30, it starts at 208.
						uButTextWR[0] = EData.w - 2 - EGr2D.getTextWidth(EData.gameLang, uData[uButTextIdR]);
					}
				} else {
					uButTextIdL = -1;
					uButTextIdR = -1;
				}
			}
			// sound
			if (type == TYPE_MENU && index == EData.UI_MENU_MAIN) {
				// The sound plays only on the main menu, and any other init stops it, including a
				// dialog opened over the main menu.
				ESound.play(EData.SND_INTRO);
			} else {
				ESound.stop(EData.SND_INTRO);
			}
			// This is reached only by an init that was not handed over, because the
			// unavailable-menu path returns early after the nested init has set uActive itself.
			uActive = true;
		}
	}

	/**
	 * Returns -1 while the screen is stopped.
	 */
	public static final int getUiId() {
		int id = -1;
		if (uActive) {
			id = uId;
		}
		return id;
	}

	/**
	 * This forces a full redraw on the next render, but only while a screen is active.
	 */
	public static final void resume() {
		if (uActive) {
			uRender = true;
		}
	}

	public static final void update() {
		if (uActive) {
			if (!uDialog) {
				switch (uTypeCurrent) {
					case TYPE_MENU:
						updateMenu();
						break;
					case TYPE_LOADING:
						updateLoading();
						break;
					case TYPE_SLIDE:
						updateSlide();
						break;
				}
			} else {
				updateDialog();
				// When a dialog closes over the main menu, the menu sound resumes.
				if (uTypeCurrent == TYPE_MENU && !uDialog && mId == EData.UI_MENU_MAIN) {
					ESound.play(EData.SND_INTRO);
				}
			}
		}
	}

	public static final void render() {
		if (uActive && uRender) {
			if (!uDialog) {
				switch (uTypeCurrent) {
					case TYPE_MENU:
						renderMenu();
						break;
					case TYPE_LOADING:
						renderLoading();
						break;
					case TYPE_SLIDE:
						renderSlide();
						break;
				}
			} else {
				renderDialog();
			}
			uRender = false;
		}
	}

	public static final void stop() {
		uActive = false;
	}

	/**
	 * The parameter shadows the field, and the field is set only after the availability check, so
	 * a skipped menu leaves mId unchanged.
	 */
	private static final void initMenu(int mId) {
		if (!E.updateAvailable(uData[MENU_AVAILABLE])) {
			init(uData[MENU_UI_NEXT]);
			return;
		}
		EUi.mId = mId;
		mButtonAction = uData[MENU_BUTTON_RIGHT_ACTION];
		//
		mItemVisible = new int[0];
		// The visible list is rebuilt on every visit, so items whose availability changed show or
		// hide without needing a reset.
		for (int i = 0; i < uData[MENU_ITEM_COUNT]; ++i) {
			if (E.updateAvailable(getItemParam(i, ITEM_AVAILABLE))) {
				mItemVisible = EUtill.arrElemAdd(mItemVisible, i);
			}
		}
		// back
		// tiles
		mTileW = EData.uiImageW[uData[MENU_BACK_DARK]];
		mTileH = EData.uiImageH[uData[MENU_BACK_DARK]];
		// The extra tile covers the remainder of the integer division; for example, a width of 150
		// with 16-pixel tiles gives 9 + 1 = 10 tiles.
		mTileCountW = EData.uiMenuWidth / mTileW + 1;
		mItemH = 2 + EGr2D.getFontHeight();
		// The margin leaves room for a scroll arrow plus 3 pixels.
		final int margin = EGr2D.getSymbolWidth(EData.SYMBOL_RIGHT) + 1 + 2;
		// For example, with EData.h 320, tile height 16, margin 8 and font height 14 (so mItemH is
		// 16), the result is (320 - 16 - 16) / 16 = 18 rows.
		mItemVisCount = (EData.h - mTileH - 2 * margin) / mItemH;
		final int itemsHeight = Math.min(mItemVisible.length, mItemVisCount) * mItemH;
		int panelHeight = itemsHeight + 2 * margin;
		// The panel is never shorter than EData.uiMenuHeight.
		if (panelHeight < EData.uiMenuHeight) {
			mTileCountH = EData.uiMenuHeight / mTileH + 1;
		} else {
			mTileCountH = panelHeight / mTileH + 1;
		}
		// items
		mItemX = EData.w2;
		// The rows are centred as a block on EData.h2, with each row's text centred on its y.
		mItemY = EData.h2 - itemsHeight / 2;
		// The cursor offset is computed once and cached in EData, where -1 means it is not set.
		if (EData.uiMenuCursorOffset == -1) {
			EData.uiMenuCursorOffset = (EGr2D.getFontHeight() + 2) / 2;
		}
		// current item
		mItemCurrent = getItemId(EUi.mId);
		// getItemId consumes the stored selection and falls back to item 0; a hidden item is
		// replaced by its neighbour from getMoreAvailable.
		if (!E.updateAvailable(getItemParam(mItemCurrent, ITEM_AVAILABLE))) {
			mItemCurrent = getMoreAvailable(mItemCurrent);
		}
		// back
		mBackXL = EData.w2 - mTileCountW * mTileW / 2;
		mBackXR = mBackXL + mTileCountW * mTileW;
		// The panel is shifted up by half a tile from centre, which leaves room for the bottom
		// button band.
		mBackYU = EData.h2 - mTileH / 2 - mTileCountH * mTileH / 2;
		mBackYD = mBackYU + mTileCountH * mTileH;
		// symbol
		mSymbolH = EGr2D.getSymbolWidth(EData.SYMBOL_RIGHT);
		// The width and height are taken crosswise because the arrow is the right symbol rotated
		// by 90 or 270 degrees in renderMenu.
		mSymbolW = EGr2D.getFontHeight();
		mSymbolX = EData.w2 - mSymbolW / 2;
		// The up and down hit rectangles span the arrow's width and cover the top and bottom
		// strips of the panel.
		mSymbolRcU[0] = mSymbolX;
		mSymbolRcD[0] = mSymbolRcU[0];
		mSymbolRcU[2] = mSymbolX + mSymbolW;
		mSymbolRcD[2] = mSymbolRcU[2];
		mSymbolRcU[1] = mBackYU;
		mSymbolRcD[1] = mBackYD - mSymbolH;
		mSymbolRcU[3] = mBackYU + mSymbolH;
		mSymbolRcD[3] = mBackYD;
		//
		updateItems();
		System.gc();
	}

	private static final void updateMenu() {
		// Any exception is printed and dropped, and state stays as far as the handler got.
		try {
			// Only one input is handled per call, in this order, and each key flag is cleared as
			// it is consumed so a press acts once.
			if (E.kStates[E.K_UP]) {
				E.kStates[E.K_UP] = false;
				// Up and down stop at the first and last visible item rather than wrapping.
				mItemCurrent = getLessAvailable(mItemCurrent);
				updateItems();
			} else if (E.kStates[E.K_DOWN]) {
				E.kStates[E.K_DOWN] = false;
				mItemCurrent = getMoreAvailable(mItemCurrent);
				updateItems();
			} else if (E.kStates[E.K_FIRE]) {
				E.kStates[E.K_FIRE] = false;
				// For ITEM_INIT, 0 or more opens that ui, -1 only runs the action, and -2 or -3
				// marks an on/off switch.
				final int itemInit = getItemParam(mItemCurrent, ITEM_INIT);
				final int itemAction = getItemParam(mItemCurrent, ITEM_ACTION);
				// A locked item does nothing when selected.
				boolean isLocked = getItemParam(mItemCurrent, ITEM_TEXT_APPEND) == EData.SYMBOL_LOCK;
				if (!isLocked) {
					if (itemInit >= -1) {
						// get action
						int paramAction = getItemParam(mItemCurrent, ITEM_PARAM);
						// When ITEM_PARAM is not -1, it goes to E.updateAction as a second
						// argument.
						if (paramAction != -1) {
							E.updateAction(itemAction, paramAction);
						} else {
							E.updateAction(itemAction);
						}
						// inits
						if (itemInit >= 0 && itemInit != mId) {
							// Only SAVE_ON and SAVE_OFF touch the stored pairs; the getItemId call
							// is made only to remove this menu's pair.
							if (getItemParam(mItemCurrent, ITEM_SAVE) == SAVE_ON) {
								saveItemId();
							} else if (getItemParam(mItemCurrent, ITEM_SAVE) == SAVE_OFF) {
								getItemId(mId);
							}
							// The new screen opens after the action has run, and an item pointing
							// at the current menu opens nothing.
							init(itemInit);
						}
					} else if (itemInit < -1) {
						// toggle between the two switch states
						int next = -3;
						// This swaps -2 and -3; the action receives next + 3, so -2 becomes -3 and
						// passes 0, and -3 becomes -2 and passes 1.
						if (itemInit - 1 < next) {
							next = -2;
						}
						setItemParam(mItemCurrent, ITEM_INIT, next);
						E.updateAction(itemAction, next + 3);
						uRender = true;
					}
				}
			} else if (E.kStates[E.K_SOFT1]) {
				E.kStates[E.K_SOFT1] = false;
				// The left soft key fires the current item, but only when the menu has left button
				// text, by setting the fire flag and re-entering once.
				if (uData[MENU_BUTTON_LEFT_TXT] != -1) {
					E.kStates[E.K_FIRE] = true;
					updateMenu();
				}
			} else if (E.kStates[E.K_SOFT2]) {
				E.kStates[E.K_SOFT2] = false;
				// The right soft key does nothing unless MENU_BUTTON_RIGHT_AVAILABLE passes
				// E.updateAvailable.
				if (E.updateAvailable(uData[MENU_BUTTON_RIGHT_AVAILABLE])) {
					if (mButtonAction < -1) {
						E.updateAction(mButtonAction);
					} else if (mButtonAction >= 0) {
						init(mButtonAction);
						uRender = true;
					}
				}
			} else if (E.pPos[0] != -1) {
				// pointer
				final int activePoint[] = { E.pPos[0], E.pPos[1] };
				// The tap is copied before E.clearPoint(), and each handler below re-enters with a
				// key flag that is checked before the pointer branch.
				E.clearPoint();
				int activeRC[] = { mBackXL, -1, mBackXR, -1 };
				// The row hit bands span the panel width and start half a row above mItemY,
				// because row text is centred on its y.
				int y = mItemY - mItemH / 2;
				if (EUtill.rcContainsPoint(mSymbolRcU, activePoint)) {
					E.kStates[E.K_UP] = true;
					updateMenu();
				} else if (EUtill.rcContainsPoint(mSymbolRcD, activePoint)) {
					E.kStates[E.K_DOWN] = true;
					updateMenu();
				} else {
					int item = -1;
					for (int i = mItemFirst; i <= mItemLast; ++i) {
						activeRC[1] = y;
						activeRC[3] = y + mItemH;
						if (EUtill.rcContainsPoint(activeRC, activePoint)) {
							// A tapped row becomes current and goes through the left soft-key
							// branch, which fires it only when left button text exists.
							E.kStates[E.K_SOFT1] = true;
							item = i;
							mItemCurrent = mItemVisible[item];
							updateMenu();
							break;
						}
						y += mItemH;
					}
					// The button labels are tested even after a row hit, each through a fresh
					// update() call.
					if (uData[uButTextIdL] != -1 && EUtill.rcContainsPoint(uButTextWL, activePoint)) {
						E.kStates[E.K_SOFT1] = true;
						update();
					}
					if (uData[uButTextIdR] != -1 && EUtill.rcContainsPoint(uButTextWR, activePoint)) {
						E.kStates[E.K_SOFT2] = true;
						update();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final void renderMenu() {
		final int backLight = uData[MENU_BACK_LIGHT];
		final int backDark = uData[MENU_BACK_DARK];
		// These counts add one tile so the light tiling covers the full EData.h by EData.w area.
		final int rc = EData.h / mTileH + 1;
		final int cc = EData.w / mTileW + 1;
		// light on full screen
		if (backLight != -1) {
			for (int y = 0; y < rc; ++y) {
				for (int x = 0; x < cc; ++x) {
					EGr2D.renderImage(EData.uiImage[backLight], x * mTileW, y * mTileH, 20);
				}
			}
		}
		// tiles
		if (uData[MENU_BACK_DARK] != -1) {
			// The dark tiles form the panel whose bounds initMenu computed.
			for (int y = 0; y < mTileCountH; ++y) {
				for (int x = 0; x < mTileCountW; ++x) {
					EGr2D.renderImage(EData.uiImage[backDark], mBackXL + x * mTileW, mBackYU + y * mTileH, 20);
				}
			}
		}
		// side image
		if (uData[MENU_IMG_SIDE] != -1) {
			// parts
			int w = EData.uiImageW[uData[MENU_IMG_SIDE]] / 2;
			int h = EData.uiImageH[uData[MENU_IMG_SIDE]];
			// The side image is centred on the panel vertically; for example, an image 100 high
			// beside an 80-high panel starts 10 above mBackYU.
			int y = mBackYU - (h - mTileCountH * mTileH) / 2;
			int x = mBackXL - w;
			int xR = mBackXL + mTileCountW * mTileW;
			// The clip shows the image's left half just left of the panel.
			EGr2D.setClip(x, y, w, h);
			EGr2D.renderImage(EData.uiImage[uData[MENU_IMG_SIDE]], x, y, 0);
			// Drawing at xR - w puts the image's right half inside the clip just right of the
			// panel; the full clip is restored afterwards.
			EGr2D.setClip(xR, y, w, h);
			EGr2D.renderImage(EData.uiImage[uData[MENU_IMG_SIDE]], xR - w, y, 0);
			EGr2D.setClip(0, 0, EData.w, EData.h);
		}
		// border lines
		int w = mTileCountW * mTileW;
		int h = mTileCountH * mTileH;
		// These strokes outline the panel in MENU_STROKE_COLOR.
		EGr2D.renderLine(mBackXL, mBackYU, mBackXL + w, mBackYU, uData[MENU_STROKE_COLOR]);
		EGr2D.renderLine(mBackXL, mBackYU + h, mBackXL + w, mBackYU + h, uData[MENU_STROKE_COLOR]);
		EGr2D.renderLine(mBackXL, mBackYU, mBackXL + w, mBackYU, uData[MENU_STROKE_COLOR]);
		EGr2D.renderLine(mBackXL, mBackYU, mBackXL, mBackYU + h, uData[MENU_STROKE_COLOR]);
		EGr2D.renderLine(mBackXL + w, mBackYU, mBackXL + w, mBackYU + h, uData[MENU_STROKE_COLOR]);
		// symbols
		if (EUi.mItemFirst > 0) {
			// The up arrow shows only when rows are hidden above the window, and the down arrow
			// only when rows are hidden below it.
			EGr2D.renderSymbol(EData.gameLang, EData.SYMBOL_RIGHT, mSymbolX, mBackYU, 0, EGr2D.TRANS_ROT_270);
		}
		if (mItemLast < mItemVisible.length - 1) {
			EGr2D.renderSymbol(EData.gameLang, EData.SYMBOL_RIGHT, mSymbolX, mBackYD - mSymbolH, 0, EGr2D.TRANS_ROT_90);
		}
		// items
		int item, itemY, index = 0;
		// index counts drawn rows, so the first drawn row sits at mItemY whatever mItemFirst is.
		for (int i = EUi.mItemFirst; i <= mItemLast; ++i) {
			item = mItemVisible[i];
			itemY = mItemY + index * mItemH;
			++index;
			int textId = getItemParam(item, ITEM_TEXT);
			int action = getItemParam(item, ITEM_INIT);
			// cursor
			if (mItemCurrent == mItemVisible[i]) {
				// color
				final int x1 = EData.w2 - mTileCountW * mTileW / 2;
				final int x2 = EData.w2 + mTileCountW * mTileW / 2;
				// The cursor is two lines across the panel width, EData.uiMenuCursorOffset above
				// and below the row centre.
				int y = itemY - EData.uiMenuCursorOffset;
				EGr2D.renderLine(x1, y, x2, y, uData[MENU_CURSOR_COLOR]);
				y = itemY + EData.uiMenuCursorOffset;
				EGr2D.renderLine(x1, y, x2, y, uData[MENU_CURSOR_COLOR]);
			}
			// text
			int symbol = getItemParam(item, ITEM_TEXT_APPEND);
			// A symbol value of 0 means the item shows no symbol; otherwise the symbol is placed 2
			// pixels before the position the text call returned.
			int pixel;
			// level entry: the text with the item's number
			if (textId < 0) {
				textId = EUtill.abs(textId);
				pixel = EGr2D.renderTextLineWithAdd(EData.gameLang, textId, getItemParam(item, ITEM_PARAM), mItemX, itemY, EGr2D.ANCHOR_TXT_CENTER);
			} else if (action < -1) {
				// switch item with its on/off text
				final int changeText = action + 3 == 0 ? uData[MENU_CHANGE_TRUE_TXT] : uData[MENU_CHANGE_FALSE_TXT];
				pixel = EGr2D.renderTextLine(EData.gameLang, textId, changeText, mItemX, itemY, EGr2D.ANCHOR_TXT_CENTER);
			} else {
				// The language menu passes the item number in place of the language argument.
				pixel = EGr2D.renderTextLine(mId == EData.UI_MENU_LANGUAGE ? item : EData.gameLang, textId, mItemX, itemY, EGr2D.ANCHOR_TXT_CENTER);
			}
			// symbol
			if (symbol != 0) {
				EGr2D.renderSymbol(EData.gameLang, symbol, pixel - 2, itemY, EGr2D.ANCHOR_TXT_RIGHT);
			}
		}
		// button
		final int tileCount = EData.w / mTileW + 1;
		int ty = EData.h - mTileH;
		for (int x = 0; x < tileCount; ++x) {
			EGr2D.renderImage(EData.uiImage[backDark], x * mTileW, ty, 20);
		}
		EGr2D.renderLine(0, ty, EData.w, ty, uData[MENU_STROKE_COLOR]);
		ty += mTileH / 2;
		int buttonText = uData[MENU_BUTTON_LEFT_TXT];
		if (buttonText != -1) {
			// Centring at half the text width puts the left label flush against x 0.
			final int x = EGr2D.getTextWidth(EData.gameLang, buttonText) / 2;
			EGr2D.renderTextLine(EData.gameLang, buttonText, x, ty, EGr2D.ANCHOR_TXT_CENTER);
		}
		buttonText = uData[MENU_BUTTON_RIGHT_TXT];
		if (buttonText != -1 && E.updateAvailable(uData[MENU_BUTTON_RIGHT_AVAILABLE])) {
			// The right label ends at EData.w and is drawn only when its availability check
			// passes.
			final int x = EData.w - EGr2D.getTextWidth(EData.gameLang, buttonText) / 2;
			EGr2D.renderTextLine(EData.gameLang, buttonText, x, ty, EGr2D.ANCHOR_TXT_CENTER);
		}
	}

	/**
	 * This sets the drawn window over mItemVisible and requests a redraw.
	 */
	private static final void updateItems() {
		int max = mItemVisible.length - 1;
		mItemFirst = 0;
		mItemLast = max;
		// scroll window around the current item
		if (mItemVisCount < mItemVisible.length) {
			for (int i = 0; i <= max; ++i) {
				if (mItemVisible[i] == mItemCurrent) {
					// The window scrolls just enough to keep the current item on its bottom row;
					// for example, with 10 visible items, 4 rows, and the current item at position
					// 6, the first row is 3 and the last is 6.
					mItemFirst = i + 1 > mItemVisCount ? i + 1 - mItemVisCount : 0;
					mItemLast = mItemFirst <= max - mItemVisCount ? mItemFirst + mItemVisCount - 1 : max;
					break;
				}
			}
		}
		uRender = true;
	}

	/**
	 * The flat index is MENU_ITEM_PARAM + item * ITEM_OFFSET + slot; for example, item 2's
	 * ITEM_INIT is at 14 + 14 + 4 = 32.
	 */
	private static final int getItemParam(int itemIndex, int paramIndex) {
		return uData[MENU_ITEM_PARAM + itemIndex * ITEM_OFFSET + paramIndex];
	}

	private static final void setItemParam(int itemIndex, int paramIndex, int value) {
		uData[MENU_ITEM_PARAM + itemIndex * ITEM_OFFSET + paramIndex] = value;
	}

	/**
	 * Moves one position back in mItemVisible, staying on the first position at the top.
	 */
	private static final int getLessAvailable(int itemId) {
		int itemIndex = EUtill.arrGetIndex(mItemVisible, itemId);
		int lessIndex = 0;
		if (itemIndex > 0) {
			lessIndex = itemIndex - 1;
		}
		return mItemVisible[lessIndex];
	}

	/**
	 * Moves one position forward in mItemVisible, staying on the last position at the end.
	 */
	private static final int getMoreAvailable(int itemId) {
		int itemIndex = EUtill.arrGetIndex(mItemVisible, itemId);
		int moreIndex = mItemVisible.length - 1;
		if (itemIndex < moreIndex) {
			moreIndex = itemIndex + 1;
		}
		return mItemVisible[moreIndex];
	}

	/**
	 * Returns the stored item for the menu only if it is still available, otherwise 0; the matched
	 * pair is removed either way.
	 */
	private static final int getItemId(int menuId) {
		int result = 0;
		final int max = mItemActive.length - 1;
		if (max > -1) {
			for (int j = 0; j <= max; j += 2) {
				if (mItemActive[j] == menuId) {
					if (E.updateAvailable(getItemParam(mItemActive[j + 1], ITEM_AVAILABLE))) {
						result = mItemActive[j + 1];
					}
					// Removing the pair makes each stored selection a one-shot restore.
					mItemActive = EUtill.arrSeqDel(mItemActive, j, 2);
					return result;
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * Appends a pair without removing any earlier one for the same menu.
	 */
	private static final void saveItemId() {
		mItemActive = EUtill.arrElemAdd(mItemActive, mId);
		mItemActive = EUtill.arrElemAdd(mItemActive, mItemCurrent);
	}

	/**
	 * Replaces any stored selection for key with value, so the menu opens on that item next time.
	 */
	public static final void setItemActive(int key, int value) {
		getItemId(key);
		mItemActive = EUtill.arrElemAdd(mItemActive, key);
		mItemActive = EUtill.arrElemAdd(mItemActive, value);
	}

	/**
	 * The page state is reset here, but line counts are recomputed only when the dialog has text.
	 */
	private static final void initDialog(int uiId) {
		dlgPageCur = 1;
		dlgPageCount = 1;
		final byte fs = EGr2D.getFontHeight();
		dlgTextY = EData.uiImageH[dlgData[DLG_BACK_DARK]];
		if (dlgData[DLG_TXT_TEXT] != -1) {
			dlgLineCount = EGr2D.getTextLinesCount(EData.gameLang, dlgData[DLG_TXT_TEXT], EData.uiTextW);
			// A page holds the rows between the top and bottom bands, minus one row for the page
			// counter; for example, (320 - 40 - 14) / 14 gives 19 rows.
			dlgPageLineCount = (EData.h - 2 * EData.uiImageH[dlgData[DLG_BACK_DARK]] - fs) / fs;
			// For example, with 40 lines and 19 per page, the count is 1 + 39 / 19 = 3 pages.
			dlgPageCount += (dlgLineCount - 1) / (dlgPageLineCount);
			// Short text is moved down by half the unused rows; for example, 10 lines on a 19-row
			// page move down 63 pixels at font height 14.
			if (dlgLineCount < dlgPageLineCount) {
				dlgTextY += (dlgPageLineCount - dlgLineCount) * fs / 2;
			}
			updateDialogLines();
		}
		if (dlgData[DLG_TXT_BUTTON_LEFT] != -1) {
			// The button rectangles follow the same edge and width scheme as the menu labels, but
			// in separate arrays.
			if (dlgButTextWL[0] == -1) {
				dlgButTextWL[0] = 0;
				dlgButTextWL[1] = EData.h - EGr2D.getFontHeight();
				dlgButTextWL[3] = EData.h;
			}
			dlgButTextWL[2] = EGr2D.getTextWidth(EData.gameLang, dlgData[DLG_TXT_BUTTON_LEFT]);
		}
		if (dlgData[DLG_TXT_BUTTON_RIGHT] != -1) {
			if (dlgButTextWR[0] == -1) {
				dlgButTextWR[2] = EData.w;
				dlgButTextWR[1] = EData.h - EGr2D.getFontHeight();
				dlgButTextWR[3] = EData.h;
			}
			dlgButTextWR[0] = EData.w - 2 - EGr2D.getTextWidth(EData.gameLang, dlgData[DLG_TXT_BUTTON_RIGHT]);
		}
		// The button labels are centred vertically in a band one light tile high at the bottom.
		dlgButY = EData.h - EData.uiImageH[dlgData[DLG_BACK_LIGHT]] / 2;
		// uTypeCurrent is left unchanged, so closing returns to the screen beneath.
		uDialog = true;
		uRender = true;
	}

	private static final void updateDialog() {
		if (E.kStates[E.K_LEFT]) {
			E.kStates[E.K_LEFT] = false;
			if (dlgPageCur > 1) {
				dlgPageCur--;
				updateDialogLines();
				uRender = true;
			}
		} else if (E.kStates[E.K_RIGHT]) {
			E.kStates[E.K_RIGHT] = false;
			if (dlgPageCur < dlgPageCount) {
				dlgPageCur++;
				updateDialogLines();
				uRender = true;
			}
		} else if (E.kStates[E.K_SOFT1]) {
			E.kStates[E.K_SOFT1] = false;
			if (dlgData[DLG_ACTION_LEFT] != -1) {
				// With both actions set, the left action gets argument 0 and the right gets 1; a
				// single action is called with no argument, and a key without an action leaves the
				// dialog open.
				if (dlgData[DLG_ACTION_RIGHT] != -1) {
					E.updateAction(dlgData[DLG_ACTION_LEFT], 0);
				} else {
					E.updateAction(dlgData[DLG_ACTION_LEFT]);
				}
				closeDialog();
			}
		} else if (E.kStates[E.K_SOFT2]) {
			E.kStates[E.K_SOFT2] = false;
			if (dlgData[DLG_ACTION_RIGHT] != -1) {
				if (dlgData[DLG_ACTION_LEFT] != -1) {
					E.updateAction(dlgData[DLG_ACTION_RIGHT], 1);
				} else {
					E.updateAction(dlgData[DLG_ACTION_RIGHT]);
				}
				closeDialog();
			}
		} else if (E.pPos[0] != -1) {
			final int rc[] = { E.pPos[0], E.pPos[1] };
			E.clearPoint();
			// The page-arrow zones are 10-pixel strips on each side of EData.w2, in the row just
			// above the bottom band, and work only when there are several pages.
			final int bandY = EData.h - EData.uiImageH[dlgData[DLG_BACK_LIGHT]];
			if (dlgPageCount > 1 && rc[1] > bandY - EGr2D.getFontHeight() && rc[1] < bandY) {
				if (rc[0] > EData.w2 - 10 && rc[0] < EData.w2) {
					E.kStates[E.K_LEFT] = true;
					updateDialog();
				} else if (rc[0] > EData.w2 && rc[0] < EData.w2 + 10) {
					E.kStates[E.K_RIGHT] = true;
					updateDialog();
				}
			}
			// The label hits are tested after the page zones, with no else, so one tap can be
			// handled by more than one branch.
			if (dlgData[DLG_TXT_BUTTON_LEFT] != -1 && EUtill.rcContainsPoint(dlgButTextWL, rc)) {
				E.kStates[E.K_SOFT1] = true;
				updateDialog();
			}
			if (dlgData[DLG_TXT_BUTTON_RIGHT] != -1 && EUtill.rcContainsPoint(dlgButTextWR, rc)) {
				E.kStates[E.K_SOFT2] = true;
				updateDialog();
			}
		}
	}

	private static final void closeDialog() {
		// With a follow-up ui id, init opens that screen; otherwise the screen beneath is
		// uncovered and redrawn.
		if (dlgData[DLG_UI_INIT] != -1) {
			EUi.init(dlgData[DLG_UI_INIT]);
		} else {
			uDialog = false;
			uRender = true;
		}
	}

	private static final void updateDialogLines() {
		dlgLineCur = (dlgPageCur - 1) * (dlgPageLineCount) + 1;
		if (dlgPageCur < dlgPageCount) {
			dlgPageCurLineCount = dlgPageLineCount;
		} else {
			dlgPageCurLineCount = dlgLineCount - dlgLineCur + 1;
		}
	}

	private static final void renderDialog() {
		final int backLight = dlgData[DLG_BACK_LIGHT];
		final int backDark = dlgData[DLG_BACK_DARK];
		final int tileHeight = EData.uiImageH[backLight];
		final int tileWidth = EData.uiImageW[backLight];
		final int rc = EData.h / tileHeight + 1;
		final int cc = EData.w / tileWidth + 1;
		int tempX, tempY;
		int tx, ty;

		// light on full screen
		for (int y = 0; y < rc; ++y) {
			for (int x = 0; x < cc; ++x) {
				tx = x * tileWidth;
				ty = y * tileHeight;
				EGr2D.renderImage(EData.uiImage[backLight], tx, ty, 20);
			}
		}
		// tiles
		ty = EData.h - tileHeight;
		// The dark bands at top and bottom use the light tile's width and height.
		for (int x = 0; x < cc; ++x) {
			EGr2D.renderImage(EData.uiImage[backDark], x * tileWidth, ty, 20);
			EGr2D.renderImage(EData.uiImage[backDark], x * tileWidth, 0, 20);
		}
		// caption
		if (dlgData[DLG_TXT_CAPTION] != -1) {
			// The caption is centred at 2 plus half its width, so it starts 2 pixels from the left
			// edge.
			tempX = EGr2D.getTextWidth(EData.gameLang, dlgData[DLG_TXT_CAPTION]);
			tempX = 2 + tempX / 2;
			tempY = tileWidth / 2;
			EGr2D.renderTextLine(EData.gameLang, dlgData[DLG_TXT_CAPTION], tempX, tempY, EGr2D.ANCHOR_TXT_CENTER);
		}
		// text
		if (dlgData[DLG_TXT_TEXT] != -1) {
			if (dlgPageCount > 1) {
				EGr2D.renderTextMultiline(EData.gameLang, dlgData[DLG_TXT_TEXT], dlgLineCur, dlgPageCurLineCount, EData.uiTextW, EData.w2, dlgTextY, EGr2D.ANCHOR_TXT_CENTER);
				StringBuffer buf = new StringBuffer(String.valueOf(dlgPageCur));
				buf.append(" / ");
				buf.append(String.valueOf(dlgPageCount));
				tempY = ty - EGr2D.getFontHeight() / 2;
				// The two returned x values are the counter's ends; the left arrow is anchored
				// right at the first and the right arrow left at the second, each drawn only when
				// that direction has a page.
				int counterX[] = EGr2D.renderString(EData.gameLang, buf.toString(), EData.w2, tempY, EGr2D.ANCHOR_TXT_CENTER);
				if (dlgPageCur > 1) {
					EGr2D.renderSymbol(EData.gameLang, EData.SYMBOL_LEFT, counterX[0], tempY, EGr2D.ANCHOR_TXT_RIGHT);
				}
				if (dlgPageCur < dlgPageCount) {
					EGr2D.renderSymbol(EData.gameLang, EData.SYMBOL_RIGHT, counterX[1], tempY, EGr2D.ANCHOR_TXT_LEFT);
				}
			} else {
				EGr2D.renderTextMultiline(EData.gameLang, dlgData[DLG_TXT_TEXT], EData.uiTextW, EData.w2, dlgTextY, EGr2D.ANCHOR_TXT_CENTER);
			}
		}
		// button text left
		if (dlgData[DLG_TXT_BUTTON_LEFT] != -1) {
			tempX = EGr2D.getTextWidth(EData.gameLang, dlgData[DLG_TXT_BUTTON_LEFT]) / 2;
			EGr2D.renderTextLine(EData.gameLang, dlgData[DLG_TXT_BUTTON_LEFT], tempX, dlgButY, EGr2D.ANCHOR_TXT_CENTER);
		}
		// button text right
		if (dlgData[DLG_TXT_BUTTON_RIGHT] != -1) {
			tempX = EGr2D.getTextWidth(EData.gameLang, dlgData[DLG_TXT_BUTTON_RIGHT]) / 2;
			tempX = EData.w - tempX;
			EGr2D.renderTextLine(EData.gameLang, dlgData[DLG_TXT_BUTTON_RIGHT], tempX, dlgButY, EGr2D.ANCHOR_TXT_CENTER);
		}
	}

	private static final void initLoading() {
		// data
		lTextY = EData.uiImageH[uData[LOAD_BACK_DARK]];
		// initLoading must run before setLoadingText, because that call adds to lPageCount and
		// lTextY from the values set here.
		lPageCur = 1;
		lPageCount = 1;
		lCurrent = 0;
		lLength = 1;
		// back
		lBackTileCountH = EData.h / EData.uiImageH[uData[LOAD_BACK_LIGHT]] + 1;
		lBackTileCountW = EData.w / EData.uiImageW[uData[LOAD_BACK_LIGHT]] + 1;
		lBackTileH = EData.uiImageH[uData[LOAD_BACK_LIGHT]];
		lBackTileW = EData.uiImageW[uData[LOAD_BACK_LIGHT]];
		// load rects
		lLoadY = EData.h - 2;
		// lButY is the top of the bottom dark band, and the page-arrow zones sit just above it.
		lButY = EData.h - lBackTileH;
	}

	public static final void setLoadingText(int textId) {
		uData[LOAD_TXT_TEXT] = textId;
		if (textId != -1) {
			final int fs = EGr2D.getFontHeight();
			lLineCount = EGr2D.getTextLinesCount(EData.gameLang, textId, EData.uiTextW);
			// This uses the same page arithmetic as initDialog, with the loading screen's own band
			// height.
			lPageLineCount = (EData.h - 2 * EData.uiImageH[uData[LOAD_BACK_DARK]] - fs) / fs;
			lPageCount += (lLineCount - 1) / (lPageLineCount);
			if (lLineCount < lPageLineCount) {
				lTextY += (lPageLineCount - lLineCount) * fs / 2;
			}
			updateLoadingLines();
			uRender = true;
		}
	}

	/**
	 * This matches updateDialogLines, using the loading fields.
	 */
	private static final void updateLoadingLines() {
		lLineCur = (lPageCur - 1) * (lPageLineCount) + 1;
		if (lPageCur < lPageCount) {
			lPageCurLineCount = lPageLineCount;
		} else {
			lPageCurLineCount = lLineCount - lLineCur + 1;
		}
	}

	private static final void updateLoading() {
		if (E.kStates[E.K_SOFT1] || E.kStates[E.K_FIRE]) {
			// Before loading finishes, these flags are left set, so the press acts once lCurrent
			// reaches lLength; while they stay set, the branches below are not reached.
			if (lCurrent == lLength) {
				E.kStates[E.K_SOFT1] = false;
				E.kStates[E.K_FIRE] = false;
				E.updateAction(uData[LOAD_ACTION]);
			}
		} else if (E.kStates[E.K_LEFT]) {
			E.kStates[E.K_LEFT] = false;
			if (lPageCur > 1) {
				lPageCur--;
				updateLoadingLines();
				uRender = true;
			}
		} else if (E.kStates[E.K_RIGHT]) {
			E.kStates[E.K_RIGHT] = false;
			if (lPageCur < lPageCount) {
				lPageCur++;
				updateLoadingLines();
				uRender = true;
			}
		} else if (E.pPos[0] != -1) {
			final int rc[] = { E.pPos[0], E.pPos[1] };
			E.clearPoint();
			// The page-arrow zones are the same 10-pixel strips beside EData.w2 as in the dialog.
			if (lPageCount > 1 && rc[1] > lButY - EGr2D.getFontHeight() && rc[1] < lButY) {
				if (rc[0] > EData.w2 - 10 && rc[0] < EData.w2) {
					E.kStates[E.K_LEFT] = true;
					updateLoading();
				} else if (rc[0] > EData.w2 && rc[0] < EData.w2 + 10) {
					E.kStates[E.K_RIGHT] = true;
					updateLoading();
				}
			}
			// The left label accepts taps only once loading has finished.
			if (lCurrent == lLength && EUtill.rcContainsPoint(uButTextWL, rc)) {
				E.kStates[E.K_SOFT1] = true;
				updateLoading();
			}
		}
	}

	private static final void renderLoading() {
		try {
			// back
			final int backLight = uData[LOAD_BACK_LIGHT];
			final int backDark = uData[LOAD_BACK_DARK];
			for (int y = 0; y < lBackTileCountH; ++y) {
				for (int x = 0; x < lBackTileCountW; ++x) {
					EGr2D.renderImage(EData.uiImage[backLight], x * lBackTileW, y * lBackTileH, 20);
				}
			}
			// dark tiles
			for (int x = 0; x < lBackTileCountW; ++x) {
				EGr2D.renderImage(EData.uiImage[backDark], x * lBackTileW, lButY, 20);
				EGr2D.renderImage(EData.uiImage[backDark], x * lBackTileW, 0, 20);
			}
			// caption
			if (uData[LOAD_TXT_CAPTION] != -1) {
				final int y = lBackTileW / 2;
				if (uData[LOAD_TXT_CAPTION_APPEND] == -1) {
					EGr2D.renderTextLine(EData.gameLang, uData[LOAD_TXT_CAPTION], 2, y, EGr2D.ANCHOR_TXT_LEFT);
				} else {
					EGr2D.renderTextLineWithAdd(EData.gameLang, uData[LOAD_TXT_CAPTION], uData[LOAD_TXT_CAPTION_APPEND], 2, y, EGr2D.ANCHOR_TXT_LEFT);
				}
			}
			// text
			if (uData[LOAD_TXT_TEXT] != -1) {
				if (lPageCount > 1) {
					EGr2D.renderTextMultiline(EData.gameLang, uData[LOAD_TXT_TEXT], lLineCur, lPageCurLineCount, EData.uiTextW, EData.w2, lTextY, EGr2D.ANCHOR_TXT_CENTER);
					StringBuffer buf = new StringBuffer(String.valueOf(lPageCur));
					buf.append(" / ");
					buf.append(String.valueOf(lPageCount));
					final int counterY = lButY - EGr2D.getFontHeight() / 2;
					int counterX[] = EGr2D.renderString(EData.gameLang, buf.toString(), EData.w2, counterY, EGr2D.ANCHOR_TXT_CENTER);
					if (lPageCur > 1) {
						EGr2D.renderSymbol(EData.gameLang, EData.SYMBOL_LEFT, counterX[0], counterY, EGr2D.ANCHOR_TXT_RIGHT);
					}
					if (lPageCur < lPageCount) {
						EGr2D.renderSymbol(EData.gameLang, EData.SYMBOL_RIGHT, counterX[1], counterY, EGr2D.ANCHOR_TXT_LEFT);
					}
				} else {
					EGr2D.renderTextMultiline(EData.gameLang, uData[LOAD_TXT_TEXT], EData.uiTextW, EData.w2, lTextY, EGr2D.ANCHOR_TXT_CENTER);
				}
			}
			// load rects
			int x = lLoadXRight;
			// The progress bar is lLoadCount light tiles laid from lLoadXRight leftwards at
			// lLoadY.
			for (int i = 0; i < lLoadCount; ++i) {
				EGr2D.renderImage(EData.uiImage[backLight], x, lLoadY, 24);
				x -= lBackTileW;
			}
			// loading text
			int y = EData.h - lBackTileH / 2;
			// The loaded text replaces the loading text and moves from the right edge to the left,
			// where the left-button rectangle lies.
			if (lCurrent == lLength) {
				x = EGr2D.getTextWidth(EData.gameLang, uData[LOAD_TXT_LOADED]);
				x = 2 + x / 2;
				EGr2D.renderTextLine(EData.gameLang, uData[LOAD_TXT_LOADED], x, y, EGr2D.ANCHOR_TXT_CENTER);
			} else {
				x = EGr2D.getTextWidth(EData.gameLang, uData[LOAD_TXT_LOADING]);
				x = EData.w - (2 + x / 2);
				EGr2D.renderTextLine(EData.gameLang, uData[LOAD_TXT_LOADING], x, y, EGr2D.ANCHOR_TXT_CENTER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a fresh run; setLoadingUp moves lCurrent from -1 to step 0.
	 */
	public static final void setLoadingLength(int length) {
		lLength = length;
		lCurrent = -1;
		lLoadXRight = 0;
		setLoadingUp();
	}

	public static final void setLoadingUp() {
		try {
			lCurrent++;
			// The integer division happens first; for example, with EData.w 240 and length 7, each
			// step adds 34, and step 7 reaches 238.
			lLoadXRight = EData.w / lLength * lCurrent;
			// For example, 238 / 16 + 2 gives 16 tiles, so the bar covers its full span; a zero
			// length throws here and is only printed.
			lLoadCount = lLoadXRight / lBackTileW + 2;
			uRender = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final void initSlide() {
		slCurrent = -1;
		// A zero deadline makes the first update show slide 0 straight away.
		slTime = 0;
		slLast = uData[SLIDE_COUNT] - 1;
	}

	private static final void updateSlide() {
		if (slTime < System.currentTimeMillis()) {
			++slCurrent;
			// Once the index passes the last slide, the slide images are released, the action runs
			// and the next ui opens; for example, 3 slides at 2000 ms each give 6 seconds.
			if (slCurrent == uData[SLIDE_COUNT]) {
				EData.nullSlideImage();
				E.updateAction(uData[SLIDE_ACTION]);
				init(uData[SLIDE_UI_NEXT]);
			} else {
				slTime = System.currentTimeMillis() + uData[SLIDE_IMG_TIME];
				uRender = true;
			}
		}
	}

	private static final void renderSlide() {
		if (slCurrent < uData[SLIDE_COUNT]) {
			int back = -1;
			// When the background list is shorter than the slide count, the table's last entry is
			// reused.
			if (SLIDE_BACK + slCurrent < uData.length) {
				back = uData[SLIDE_BACK + slCurrent];
			} else {
				back = uData[uData.length - 1];
			}
			// A -1 background fills the area with color 0xFFFFFF instead of tiling an image.
			if (back == -1) {
				EGr2D.renderRect(0, 0, EData.w, EData.h, 0xFFFFFF);
			} else {
				final int tileH = EData.uiImageH[back];
				final int tileW = EData.uiImageW[back];
				final int rc = EData.h / tileH + 1;
				final int cc = EData.w / tileW + 1;
				for (int y = 0; y < rc; ++y) {
					for (int x = 0; x < cc; ++x) {
						EGr2D.renderImage(EData.uiImage[back], x * tileW, y * tileH, 20);
					}
				}
			}
			if (slCurrent == slLast) {
				EData.getSlideImage(slCurrent);
				final int top = EData.h;
				// The last slide is drawn up from y EData.h - sCount, where sCount is half the
				// spare height when the image is shorter; other slides are centred on EData.w2 and
				// EData.h2.
				final int sCount = EData.uiImageSlideH > EData.h ? 0 : (EData.h - EData.uiImageSlideH) / 2;
				EGr2D.renderImage(EData.getSlideImage(slCurrent), EData.w2, top - sCount, 33);
			} else {
				EGr2D.renderImage(EData.getSlideImage(slCurrent), EData.w2, EData.h2, 3);
			}
		}
	}
}
