/*
 * A static 2D drawing layer over a bound MIDP Graphics, plus a bitmap-font text engine. init loads
 * the per-language texts from /t0, /t1 and onward, then the font metrics, the glyph image and the
 * character map, and finally patches the version string into each about text. Texts are stored as
 * short glyph codes, with negative codes for space and line breaks. The width, wrap and render
 * methods all walk the range tIndexes[lang][k] up to tIndexes[lang][k+1] of tTexts[lang]. Drawing
 * goes through gGraphics, so renderBind must come before any render call. Glyph drawing narrows
 * the clip, and each public text renderer resets it to 0, 0, EData.w, EData.h.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EGr2D {
	// ImageAnchor
	public static final int ANCHOR_IMG_HCENTER = 0x01;

	/**
	 * The image anchor values equal the Graphics anchor constants (HCENTER, VCENTER, LEFT, RIGHT,
	 * TOP, BOTTOM), so they can be passed straight to renderImage and renderRegion.
	 */
	public static final int ANCHOR_IMG_VCENTER = 0x02;

	public static final int ANCHOR_IMG_LEFT = 0x04;

	public static final int ANCHOR_IMG_RIGHT = 0x08;

	public static final int ANCHOR_IMG_TOP = 0x10;

	public static final int ANCHOR_IMG_BOTTOM = 0x20;

	// Transforms
	public static final int TRANS_NONE = 0x00;

	/**
	 * The transform values equal the Sprite transform constants that Graphics.drawRegion accepts,
	 * as used by renderRegion and the transform overload of renderSymbol.
	 */
	public static final int TRANS_ROT_90 = 0x05;

	public static final int TRANS_ROT_180 = 0x03;

	public static final int TRANS_ROT_270 = 0x06;

	public static final int TRANS_MIRROR = 0x02;

	public static final int TRANS_MIRROR_ROT_90 = 0x07;

	public static final int TRANS_MIRROR_ROT_180 = 0x01;

	public static final int TRANS_MIRROR_ROT_270 = 0x04;

	// Renderer
	public static Graphics gGraphics;

	// Text
	public static final byte ANCHOR_TXT_TOPLEFT = 0;

	/**
	 * Text anchors pack the horizontal position in the low two bits (0 left, 1 center, 2 right)
	 * and the vertical one in the next two (0 top, 1 center, 2 bottom). For example, BOTTOMRIGHT
	 * 10 gives x -= width and y -= font height through anchorOffset.
	 */
	public static final byte ANCHOR_TXT_TOP = 1;

	public static final byte ANCHOR_TXT_TOPRIGHT = 2;

	public static final byte ANCHOR_TXT_LEFT = 4;

	public static final byte ANCHOR_TXT_CENTER = 5;

	public static final byte ANCHOR_TXT_RIGHT = 6;

	public static final byte ANCHOR_TXT_BOTTOMLEFT = 8;

	public static final byte ANCHOR_TXT_BOTTOM = 9;

	public static final byte ANCHOR_TXT_BOTTOMRIGHT = 10;

	/**
	 * Negative codes are control codes in text arrays. The width methods give every negative code
	 * the space width, and renderChar treats any code of -2 or below as a line break by returning
	 * CHAR_LAST.
	 */
	private static final short CHAR_SPACE = -1;

	private static final short CHAR_CR = -2;

	/**
	 * initTexts replaces this placeholder in each about text with the version string.
	 */
	private static final short CHAR_VERSION = -3;

	private static final short CHAR_SMS_CODE = -5;

	private static final short CHAR_SMS_NUMBER = -6;

	private static final short CHAR_SMS_TEXT = -7;

	/**
	 * renderChar returns this for codes of -2 or below, so the multiline renderers know to start a
	 * new line; getTextUpdate also copies it through and resets the line width on it.
	 */
	private static final short CHAR_LAST = -13;

	private static final int FILE_TEXT = 0;

	private static final int FILE_FONT = 1;

	private static final int FILE_MAP = 2;

	/**
	 * Indexed by FILE_FONT in initTexts and by FILE_MAP in loadMap.
	 */
	private static final String[] TEXTS_FILE_NAMES = { "t", "/f.def", "/f.map" };

	private static final int VERSION_DEMO = 0;

	private static final int VERSION_FULL = 1;

	private static final String[] TEXTS_VERSION = { "Demo", "1.1.0" };

	/**
	 * Shift per anchor position: 1 halves the dimension (center), 0 takes it whole (right or
	 * bottom), and 31 turns any non-negative dimension into 0 (left or top).
	 */
	private static final byte[] TEXTS_ANCHOR_SHIFT = { 31, 1, 0 };

	/**
	 * Slots of the two-element array that getWordWidth returns.
	 */
	private static final int RETURN_WORD_WIDTH = 0;

	private static final int RETURN_END = 1;

	// Fonts
	private static int[] tFontX, tFontY; // Координаты символа

	/**
	 * Glyph widths as signed bytes, indexed directly by a non-negative glyph code; tFontX and
	 * tFontY hold each glyph's source position in the sheet as unsigned bytes (0–255).
	 */
	private static byte[] tFontW; // Ширина символа

	private static byte tFontH; // Высота символа

	private static byte tFontSpace; // Ширина пробела

	private static byte tFontInterchar; // Интервал между символами

	// Language
	private static String tFontMap;

	/**
	 * Per language, all texts' glyph codes concatenated into one array.
	 */
	private static short[][] tTexts;

	/**
	 * Per language, start offsets into tTexts; text k spans tIndexes[k] up to but not including
	 * tIndexes[k+1], so the table needs one entry past the last text.
	 */
	private static short[][] tIndexes;

	/**
	 * The whole glyph sheet; renderChar clips it, or takes a region of it, for each glyph.
	 */
	private static Image tImage = null;

	/**
	 * Loading failures are printed, not thrown, so later calls may find fields still null.
	 */
	public static final void init() {
		try {
			initTexts();
		} catch (Exception e) {
			System.out.println("TEXTS INIT ERROR");
			e.printStackTrace();
		}
	}

	// Renderer

	public static final void renderBind(Graphics g) {
		// Every render method draws through gGraphics, so binding must come before them; after
		// renderRelease the reference is null.
		gGraphics = g;
	}

	public static final void renderRelease() {
		gGraphics = null;
	}

	public static final void renderImage(Image src, int x, int y, int anchor) {
		gGraphics.drawImage(src, x, y, anchor);
	}

	public static final void renderRegion(Image src, int xSrc, int ySrc, int width,
			int height, int transform, int xDest, int yDest, int anchor) {
		gGraphics.drawRegion(src, xSrc, ySrc, width, height, transform, xDest, yDest,
				anchor);
	}

	public static final void setClip(int x, int y, int width, int height) {
		gGraphics.setClip(x, y, width, height);
	}

	public static final void clipRect(int x, int y, int width, int height) {
		gGraphics.clipRect(x, y, width, height);
	}

	public static final void renderRect(int x, int y, int width, int height, int color) {
		gGraphics.setColor(color);
		gGraphics.fillRect(x, y, width, height);
	}

	public static final void renderLine(int x1, int y1, int x2, int y2, int color) {
		gGraphics.setColor(color);
		gGraphics.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Returns null when the file is missing or when building or decoding the image throws. A null
	 * from getImageCoded fails at bytes.length and lands in the catch.
	 */
	public static final Image getImage(String fileName) {
		if (EIo.fileExist(fileName)) {

			try {
				byte[] bytes = getImageCoded(fileName);
				return Image.createImage(bytes, 0, bytes.length);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Copies one stored chunk to the EIo write stream in PNG chunk layout: a 4-byte length, a
	 * 4-byte type chunkName, then size data bytes plus the 4-byte CRC, which is why size + 4 bytes
	 * are read. A stored length of 0xFFFF marks an absent chunk and writes nothing.
	 */
	public static final void readChunk(int chunkName) {
		try {
			int size = EIo.readUnsignedShort();
			if (size == 0xFFFF)
				return;

			byte[] data = EIo.readByteArray(size + 4);
			EIo.writeInt(size);
			EIo.writeInt(chunkName);
			EIo.write(data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Wraps the stored data with the PNG signature and a closing IEND chunk
	private static final byte[] getImageCoded(String fileName) {
		byte[] tmp = null;

		try {
			EIo.initRead(fileName);
			EIo.initWrite();

			// These two ints form the 8-byte PNG signature, so the stored file holds only the
			// chunks that go between the signature and IEND.
			EIo.writeInt(0x89504e47);
			EIo.writeInt(0x0d0a1a0a);

			// Copies the whole input (getInputSize bytes) unchanged.
			byte[] data = new byte[EIo.getInputSize()];
			EIo.read(data);
			EIo.write(data);
			// The IEND chunk: zero length, the type, then its fixed CRC.
			EIo.writeInt(0);
			EIo.writeInt(0x49454e44);
			EIo.writeInt(0xae426082);

			EIo.closeRead();
			// tmp stays null if any step throws.
			tmp = EIo.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp;
	}

	// Text
	private static final void initTexts() throws Exception {

		// Language files are probed as /t0, /t1 and so on, and counting stops at the first missing
		// one, so the numbering must be contiguous from 0.
		EData.langCount = 0;

		StringBuffer sb = new StringBuffer("/t");
		sb.append(EData.langCount);

		while (EIo.fileExist(sb.toString())) {

			EData.langCount++;
			// setLength(2) keeps "/t" and drops the previous number before the next one is
			// appended.
			sb.setLength(2);
			sb.append(EData.langCount);
		}

		tIndexes = new short[EData.langCount][];
		tTexts = new short[EData.langCount][];

		for (int i = 0; i < EData.langCount; i++) {

			sb.setLength(2);
			sb.append(i);
			EIo.initRead(sb.toString());

			// Each language file holds a short count then that many index shorts, followed by a
			// short count then that many text codes.
			short size = EIo.readShort();
			tIndexes[i] = EIo.readShortArray(size);

			size = EIo.readShort();
			tTexts[i] = EIo.readShortArray(size);

			EIo.closeRead();
		}

		// Font definition layout: glyph count (unsigned byte), then the x array, the y array and
		// the width array, then the height, space width and inter-character gap bytes.
		EIo.initRead(TEXTS_FILE_NAMES[FILE_FONT]);

		int size = EIo.readUnsignedByte();
		tFontX = EIo.readUnsignedByteArray(size);
		tFontY = EIo.readUnsignedByteArray(size);
		tFontW = EIo.readByteArray(size);
		tFontH = EIo.readByte();
		tFontSpace = EIo.readByte();
		tFontInterchar = EIo.readByte();

		// When EData.w is below 176 the gap shrinks by one pixel, and every width and advance
		// computation picks this up.
		if (EData.w < 176)
			tFontInterchar--;

		// The definition read is closed before getImage opens its own EIo read.
		EIo.closeRead();
		tImage = getImage(EData.IMG_FONT_NAME);

		// loadMap must come before the version update below, because updateText converts the
		// version string with stringToShort, which reads tFontMap.
		loadMap();

		// The about text of every language gets its CHAR_VERSION placeholder replaced by the
		// version string.
		for (int i = 0; i < EData.langCount; i++)
			updateText(i, EData.T_DIALOG_ABOUT, CHAR_VERSION, TEXTS_VERSION[VERSION_FULL]);

	}

	/**
	 * Sums each code's width plus the gap, then subtracts one trailing gap; negative codes count
	 * as the space width. For example, glyph widths 5 and 6 with gap 1 give 6 + 7 - 1 = 12.
	 */
	public static int getTextWidth(int langIndex, int textIndex) {
		int width = 0;
		for (int i = tIndexes[langIndex][textIndex]; i < tIndexes[langIndex][textIndex + 1]; ++i)
			width += (tTexts[langIndex][i] < 0 ? tFontSpace : tFontW[tTexts[langIndex][i]])
					+ tFontInterchar;

		return width - tFontInterchar;
	}

	/**
	 * Same sum as the indexed overload, over a whole code array.
	 */
	public static int getTextWidth(short[] text) {
		int width = 0;

		for (int i = 0, count = text.length; i < count; ++i)
			width += (text[i] < 0 ? tFontSpace : tFontW[text[i]]) + tFontInterchar;

		return width - tFontInterchar;
	}

	/**
	 * The string is mapped to glyph codes first, so unmapped characters are measured as glyph 0.
	 */
	public static int getStringWidth(String text) {
		return textWidthTotal(stringToShort(text));
	}

	public static byte getFontHeight() {
		return tFontH;
	}

	public static byte getFontInterChar() {
		return tFontInterchar;
	}

	/**
	 * Runs the word wrap and counts the CHAR_CR entries it placed in this text's range, plus one
	 * for the first line.
	 */
	public static int getTextLinesCount(int langIndex, int textIndex, int width) {
		int countLine = 1;

		int[] wrapped = getTextUpdate(langIndex, textIndex, width);

		for (int i = tIndexes[langIndex][textIndex]; i < tIndexes[langIndex][textIndex + 1]; ++i)
			if (wrapped[i] == CHAR_CR)
				countLine++;

		return countLine;
	}

	/**
	 * Word-wraps one text to width and returns its codes with breaks inserted. The array is as
	 * long as the language's whole tTexts so that positions match tIndexes; entries outside this
	 * text's range stay 0.
	 */
	public static int[] getTextUpdate(int langIndex, int textIndex, int width) {
		int[] tmp = new int[tTexts[langIndex].length];

		int currentWidth = 0;

		for (int i = tIndexes[langIndex][textIndex]; i < tIndexes[langIndex][textIndex + 1]; ++i) {

			// Explicit breaks are kept and start a fresh line.
			if (tTexts[langIndex][i] == CHAR_CR || tTexts[langIndex][i] == CHAR_LAST) {
				tmp[i] = tTexts[langIndex][i];
				currentWidth = 0;
				continue;
			}

			// The word width includes its trailing separator. RETURN_END is the separator's index,
			// or the text's last index if no separator follows.
			int infoWidth[] = getWordWidth(langIndex, i,
					tIndexes[langIndex][textIndex + 1]);
			int newWidth = currentWidth + infoWidth[RETURN_WORD_WIDTH];

			// Wraps only if the word overflows and the line already holds something; newWidth
			// equals the word width exactly when currentWidth is 0. For example, with width 40,
			// current 30 and word 15, 45 > 40 so the line breaks; an overlong word alone on a line
			// is kept as is.
			if (newWidth > width && newWidth != infoWidth[RETURN_WORD_WIDTH]) {
				// Stepping back turns the separator before this word into CHAR_CR. The loop's ++i
				// then returns to the word, which now starts an empty line and so passes the test.
				i--;
				currentWidth = 0;
				tmp[i] = CHAR_CR;
			} else {

				// Copies the word, then the separator at RETURN_END; setting i there lets the
				// loop's ++i move past it.
				for (int j = i; j < infoWidth[RETURN_END]; ++j)
					tmp[j] = tTexts[langIndex][j];

				// newWidth already holds the word's separator
				currentWidth = newWidth;
				i = infoWidth[RETURN_END];
				tmp[i] = tTexts[langIndex][i];

				// A CR separator ends the line, so the next word starts at width 0.
				if (tmp[i] == CHAR_CR)
					currentWidth = 0;
			}
		}

		return tmp;
	}

	/**
	 * Draws a single glyph, anchored on its own width and the font height; the clip that
	 * renderChar narrows is reset afterwards.
	 */
	public static void renderSymbol(int fontType, int ch, int x, int y, int anchor) {
		if ((anchor & 3) != 0)
			x += anchorOffset(anchor & 3, tFontW[ch]);

		if (anchor > 3)
			y += anchorOffset(anchor >>> 2, tFontH);

		x += renderChar(gGraphics, ch, x, y);
		setClip(0, 0, EData.w, EData.h);
	}

	/**
	 * Draws through drawRegion with a Sprite transform; no anchor is applied, and x, y place the
	 * top-left of the region.
	 */
	public static void renderSymbol(int fontType, int ch, int x, int y, int anim,
			int transform) {
		x += renderChar(ch, x, y, transform);
		setClip(0, 0, EData.w, EData.h);
	}

	public static final byte getSymbolWidth(int ch) {
		return tFontW[ch];
	}

	/**
	 * Returns the left x after horizontal anchoring, so callers can place things relative to where
	 * the line actually starts.
	 */
	public static final int renderTextLine(int langIndex, int textIndex, int x, int y,
			int anchor) {
		if ((anchor & 3) != 0)
			x += anchorOffset(anchor & 3, getTextWidth(langIndex, textIndex));

		int startX = x;
		if (anchor > 3)
			y += anchorOffset(anchor >>> 2, tFontH);
		for (int i = tIndexes[langIndex][textIndex]; i < tIndexes[langIndex][textIndex + 1]; ++i)
			x += renderChar(gGraphics, tTexts[langIndex][i], x, y);

		setClip(0, 0, EData.w, EData.h);
		return startX;
	}

	public static final int renderTextLineWithAdd(int langIndex, int textIndex,
			int adding, int x, int y, int anchor) {
		// The number's decimal characters are mapped to glyph codes and drawn after the text.
		short[] add = stringToShort(adding + "");

		// Each added character shifts x by its own anchor offset before the text itself is
		// anchored: half its width when centered, its full width when right-aligned, nothing when
		// left-aligned.
		for (int i = 0, count = add.length; i < count; ++i)
			x += anchorOffset(anchor & 3, tFontW[add[i]]);

		if ((anchor & 3) != 0)
			x += anchorOffset(anchor & 3, getTextWidth(langIndex, textIndex));

		int startX = x;
		if (anchor > 3)
			y += anchorOffset(anchor >>> 2, tFontH);
		for (int i = tIndexes[langIndex][textIndex]; i < tIndexes[langIndex][textIndex + 1]; ++i)
			x += renderChar(gGraphics, tTexts[langIndex][i], x, y);
		// The added characters are drawn from the last array entry back to the first.
		for (int i = add.length - 1; i >= 0; --i)
			x += renderChar(gGraphics, add[i], x, y);

		setClip(0, 0, EData.w, EData.h);
		return startX;
	}

	/**
	 * Returns the width of number's decimal digits without gaps, using each digit value as its
	 * glyph index, so glyphs 0–9 must be the digits. For example, 305 gives w[5] + w[0] + w[3].
	 * Zero has no digits and gives 0.
	 */
	public static final int getNumberWidth(int number) {
		int width = 0;
		int count = 0;

		int tmp = number;

		while (tmp != 0) {
			tmp /= 10;
			count++;
		}

		tmp = number;
		byte digits[] = new byte[count];

		for (int i = 0; i < count; i++) {
			int prev = tmp;
			tmp /= 10;
			digits[i] = (byte) (prev - tmp * 10);
			width += tFontW[digits[i]];
		}
		return width;
	}

	/**
	 * Draws text index2 directly after index1 as one line, anchored on the sum of both widths.
	 */
	public static final int renderTextLine(int langIndex, int index1, int index2, int x,
			int y, int anchor) {
		int width = getTextWidth(langIndex, index1) + getTextWidth(langIndex, index2);

		if ((anchor & 3) != 0)
			x += anchorOffset(anchor & 3, width);

		int startX = x;
		if (anchor > 3)
			y += anchorOffset(anchor >>> 2, tFontH);
		for (int i = tIndexes[langIndex][index1]; i < tIndexes[langIndex][index1 + 1]; ++i)
			x += renderChar(gGraphics, tTexts[langIndex][i], x, y);

		for (int i = tIndexes[langIndex][index2]; i < tIndexes[langIndex][index2 + 1]; ++i)
			x += renderChar(gGraphics, tTexts[langIndex][i], x, y);

		setClip(0, 0, EData.w, EData.h);
		return startX;
	}

	/**
	 * Returns the start x after anchoring and the x after the last character, including its
	 * trailing gap, so callers can continue drawing after the string.
	 */
	public static int[] renderString(int fontType, String str, int x, int y, int anchor) {
		short[] text = stringToShort(str);
		int count = text.length;
		int[] pos = new int[2];

		if ((anchor & 3) != 0)
			x += anchorOffset(anchor & 3, textWidthTotal(text));

		pos[0] = x;
		if (anchor > 3)
			y += anchorOffset(anchor >>> 2, tFontH);
		for (int i = 0; i < count; ++i)
			x += renderChar(gGraphics, text[i], x, y);

		pos[1] = x;
		setClip(0, 0, EData.w, EData.h);

		return pos;
	}

	/**
	 * numLine is 1-based; lines numLine through numLine + countLine - 1 of the wrapped text are
	 * drawn, the first of them at y. Only the horizontal anchor bits are used, applied per line.
	 */
	public static void renderTextMultiline(int langIndex, int textIndex, int numLine,
			int countLine, int width, int x, int y, int anchor) {
		int end = numLine + countLine;
		int line = 1;

		int[] info = getTextUpdate(langIndex, textIndex, width);
		int[] widthInfo = getTextLinesWidth(info, langIndex, textIndex, width);

		if ((anchor & 3) != 0) {
			for (int i = 0, size = widthInfo.length; i < size; i++)
				widthInfo[i] = x
						+ anchorOffset(anchor & 3, widthInfo[i]);
		} else {
			// left anchor: every line starts at x
			for (int i = 0, size = widthInfo.length; i < size; i++)
				widthInfo[i] = x;
		}
		int tmpX = widthInfo[0];

		for (int i = tIndexes[langIndex][textIndex]; i < tIndexes[langIndex][textIndex + 1]; ++i) {

			// On a visible line, a break code from renderChar moves down one font height and to
			// the next line's start x.
			if (line >= numLine && line < end) {
				int t = renderChar(gGraphics, info[i], tmpX, y);
				if (t != CHAR_LAST)
					tmpX += t;
				else {
					line++;
					y += tFontH;
					tmpX = widthInfo[line - 1];
				}

			}

			else {
				// Lines before numLine are skipped without moving y, so the first visible line
				// lands at the given y; once past the last wanted line, the loop stops.
				if (line < numLine && info[i] == CHAR_CR) {
					line++;
					tmpX = widthInfo[line - 1];
				} else if (line >= end)
					break;
			}
		}
		setClip(0, 0, EData.w, EData.h);
	}

	/**
	 * Draws every wrapped line, starting at y, one font height apart; only the horizontal anchor
	 * bits are used.
	 */
	public static void renderTextMultiline(int langIndex, int textIndex, int width,
			int x, int y, int anchor) {
		int line = 0;

		int[] info = getTextUpdate(langIndex, textIndex, width);
		int[] widthInfo = getTextLinesWidth(info, langIndex, textIndex, width);

		if ((anchor & 3) != 0) {
			for (int i = 0, size = widthInfo.length; i < size; i++)
				widthInfo[i] = x
						+ anchorOffset(anchor & 3, widthInfo[i]);
		} else {
			// left anchor: every line starts at x
			for (int i = 0, size = widthInfo.length; i < size; i++)
				widthInfo[i] = x;
		}

		int tmpX = widthInfo[line];
		for (int i = tIndexes[langIndex][textIndex]; i < tIndexes[langIndex][textIndex + 1]; ++i) {
			int t = renderChar(gGraphics, info[i], tmpX, y);

			if (t != CHAR_LAST)
				tmpX += t;
			else {
				line++;
				y += tFontH;
				tmpX = widthInfo[line];
			}
		}
		setClip(0, 0, EData.w, EData.h);
	}

	/**
	 * Computes the pixel width of each wrapped line, splitting at CHAR_CR. Each code adds its
	 * width plus the gap, no trailing gap is removed, and trailing separators are included. The
	 * results are used to anchor each line.
	 */
	private static int[] getTextLinesWidth(int[] info, int langIndex, int textIndex,
			int width) {
		int linesCount = getTextLinesCount(langIndex, textIndex, width);
		int currentLine = 0;
		int[] widthInfo = new int[linesCount];
		for (int i = 0; i < linesCount; ++i)
			widthInfo[i] = 0;

		for (int i = tIndexes[langIndex][textIndex]; i < tIndexes[langIndex][textIndex + 1]; ++i)
			if (info[i] != CHAR_CR)
				widthInfo[currentLine] += (info[i] < 0 ? tFontSpace : tFontW[info[i]])
						+ tFontInterchar;
			else
				currentLine++;
		return widthInfo;
	}

	/**
	 * Measures from index up to and including the first negative code (the separator), or to the
	 * text's end, adding width plus gap for each code. It returns the width and the end index.
	 */
	private static int[] getWordWidth(int langIndex, int index, int indexTextEnd) {
		int width = 0;
		int end = indexTextEnd - 1;

		int info[] = new int[2];

		for (int i = index; i < indexTextEnd; ++i) {
			if (tTexts[langIndex][i] < 0) {
				// The separator counts with the space width and ends the word.
				width += (tTexts[langIndex][i] < 0 ? tFontSpace : tFontW[tTexts[langIndex][i]])
						+ tFontInterchar;
				end = i;
				break;
			} else
				width += tFontW[tTexts[langIndex][i]] + tFontInterchar;
		}

		info[RETURN_WORD_WIDTH] = width;
		info[RETURN_END] = end;
		return info;
	}

	/**
	 * Same formula as getTextWidth(short[]).
	 */
	private static int textWidthTotal(short[] text) {
		int width = 0;
		for (int i = 0, count = text.length; i < count; ++i)
			width += (text[i] < 0 ? tFontSpace : tFontW[text[i]]) + tFontInterchar;

		return width - tFontInterchar;
	}

	/**
	 * Glyphs are drawn with drawRegion. Returns the advance (width plus gap, or space width plus
	 * gap for -1), or CHAR_LAST for codes of -2 or below.
	 */
	private static int renderChar(int ch, int x, int y, int transform) {
		if (ch >= 0)
			renderRegion(tImage, tFontX[ch], tFontY[ch], tFontW[ch], tFontH, transform, x, y,
					0);

		return (ch <= -2 ? CHAR_LAST
				: ((ch < 0 ? tFontSpace : tFontW[ch]) + tFontInterchar));
	}

	/**
	 * Narrows the clip to the glyph cell and draws the whole sheet offset by the glyph's source
	 * position, so only that glyph shows. The clip is left narrowed for the caller to reset.
	 */
	private static int renderChar(Graphics g, int ch, int x, int y) {
		if (ch >= 0) {
			g.setClip(x, y, tFontW[ch], tFontH);
			g.drawImage(tImage, x - tFontX[ch], y - tFontY[ch], 0);
		}

		return (ch <= -2 ? CHAR_LAST
				: ((ch < 0 ? tFontSpace : tFontW[ch]) + tFontInterchar));
	}

	/**
	 * Returns the codes between this text's start and the next text's start.
	 */
	public static short[] getText(int langIndex, int textIndex) {
		int size = tIndexes[langIndex][textIndex + 1] - tIndexes[langIndex][textIndex];
		return EUtill.arrSeqGet(tTexts[langIndex], tIndexes[langIndex][textIndex], size);
	}

	/**
	 * Delegates to the Graphics overload on gGraphics, then restores the full clip.
	 */
	public static final int renderTextLine(short[] text, int x, int y, int space,
			int anchor) {
		int startX = renderTextLine(gGraphics, text, x, y, space, anchor);
		setClip(0, 0, EData.w, EData.h);
		return startX;
	}

	/**
	 * space replaces the font's gap, so the width is the sum of glyph widths plus space per
	 * character; for example, widths 4 and 5 with space 2 give 13. Each advance is the glyph width
	 * plus space, and the clip is not reset here.
	 */
	public static final int renderTextLine(Graphics g, short[] text, int x, int y,
			int space, int anchor) {
		int size = text.length;
		int width = getTextWidth(text);
		width += space * size - tFontInterchar * (size - 1);
		if ((anchor & 3) != 0)
			x += anchorOffset(anchor & 3, width);

		int startX = x;
		if (anchor > 3)
			y += anchorOffset(anchor >>> 2, tFontH);

		for (int i = 0; i < size; ++i)
			x += renderChar(g, text[i], x, y) - tFontInterchar + space;

		return startX;
	}

	/**
	 * Worked values for width 30: centered (index 1) gives -15, right (index 2) gives -30, and
	 * left (index 0) gives 0.
	 */
	private static int anchorOffset(int anchorPosIndex, int dimension) {
		return -(dimension >>> TEXTS_ANCHOR_SHIFT[anchorPosIndex]);
	}

	/**
	 * Reads /f.map after skipping its first two bytes and joins the lines into tFontMap. Errors
	 * are printed and leave tFontMap as it was.
	 */
	private static void loadMap() {
		try {
			EIo.initRead(TEXTS_FILE_NAMES[FILE_MAP]);
			EIo.skip(2);

			StringBuffer sb = new StringBuffer();

			while (!EIo.isEOF())
				sb.append(EIo.readLine());

			tFontMap = sb.toString();
			EIo.closeRead();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Space becomes -1 and newline -2. Any other character gets the number of '\n' before its
	 * match in tFontMap, so map line k lists the characters drawn with glyph k. The whole map is
	 * scanned, so a later match overrides an earlier one, and unmatched characters stay 0. For
	 * example, with map "A\nBb", 'b' gives 1.
	 */
	public static short[] stringToShort(String text) {
		int size = text.length();
		short[] codes = new short[size];

		for (int i = 0; i < size; ++i)
			if (text.charAt(i) == ' ')
				codes[i] = CHAR_SPACE;
			else if (text.charAt(i) == '\n')
				codes[i] = CHAR_CR;
			else {
				short a = 0;
				for (int j = 0; j < tFontMap.length(); ++j)
					if (tFontMap.charAt(j) == '\n')
						a++;
					else if (tFontMap.charAt(j) == text.charAt(i))
						codes[i] = a;
			}

		return codes;
	}

	/**
	 * Replaces the first oldChar code in one text with the codes of newText, splices them into the
	 * language's tTexts and shifts each later start index by size - 1. If oldChar is absent,
	 * nothing changes. For example, a 10-code text whose placeholder becomes "1.1.0" (5 codes)
	 * grows to 14 codes, and later starts move by 4.
	 */
	public static void updateText(int langIndex, int textIndex, short oldChar,
			String newText) {

		try {
			short[] tmp = stringToShort(newText);
			int size = tmp.length;
			int sizeLine = tIndexes[langIndex][textIndex + 1]
					- tIndexes[langIndex][textIndex];
			short[] oldText = new short[sizeLine];

			System.arraycopy(tTexts[langIndex], tIndexes[langIndex][textIndex], oldText,
					0, sizeLine);

			int pos = 0;

			for (; pos < sizeLine; ++pos)
				if (oldText[pos] == oldChar) {
					short[] newTextBuffer = new short[sizeLine + size - 1];

					System.arraycopy(oldText, 0, newTextBuffer, 0, pos);
					System.arraycopy(tmp, 0, newTextBuffer, pos, size);
					System.arraycopy(oldText, pos + 1, newTextBuffer, pos + size, sizeLine
							- pos - 1);

					oldText = newTextBuffer;
					break;
				}

			// pos reaching sizeLine means no match was found.
			if (pos != sizeLine) {
				short[] textsBuffer = new short[tTexts[langIndex].length - 1 + size];

				System.arraycopy(tTexts[langIndex], 0, textsBuffer, 0,
						tIndexes[langIndex][textIndex]);

				System.arraycopy(oldText, 0, textsBuffer,
						tIndexes[langIndex][textIndex], oldText.length);

				System.arraycopy(tTexts[langIndex], tIndexes[langIndex][textIndex + 1],
						textsBuffer, tIndexes[langIndex][textIndex] + oldText.length,
						tTexts[langIndex].length - tIndexes[langIndex][textIndex + 1]);

				tTexts[langIndex] = textsBuffer;

				int count = tIndexes[langIndex].length;

				// The loop starts at textIndex + 1 because this text's own start is unchanged;
				// only its end and everything after it move.
				for (int i = textIndex + 1; i < count; ++i)
					tIndexes[langIndex][i] += size - 1;

			}

		} catch (Exception e) {
			System.out.println("Text Update Error");
			e.printStackTrace();
		}
	}

}
