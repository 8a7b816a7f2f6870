// Writes the game's resource files into the folder given as the first argument (src/main/resources):
//   java tools/MakeResources.java src/main/resources
// Layouts: shared RESOURCES.md. Images and sounds are blank placeholders: one flat colour, silence.
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import javax.imageio.ImageIO;

public class MakeResources {
	static File dir;

	public static void main(String[] args) throws Exception {
		dir = new File(args[0]);
		dir.mkdirs();
		keys();
		font();
		texts(0, ENGLISH);
		texts(1, RUSSIAN);
		image("ui0", 16, 16, 0x4B4637, false);
		image("ui1", 16, 16, 0x8C8468, false);
		image("ui2", 60, 100, 0x5A5442, false);
		image("ui3", 65, 60, 0xB0A070, false);
		image("ui4", 16, 60, 0x900000, true);
		image("l0", 120, 80, 0x202020, false);
		image("l1", 120, 80, 0x404040, false);
		for (String name : new String[] { "intro", "ak", "aps", "pkm", "re" }) {
			silence(name);
		}
		levelFiles();
	}

	/** A level's images, 3D files and levels. */
	static void levelFiles() throws Exception {
		// textures /tex01../tex10: 3 tree sprites, 6 and 7 sprites, 8 sprite, 9 spider frames, 10 particles
		int[][] tex = { { 16, 16 }, { 16, 16 }, { 128, 64 }, { 16, 16 }, { 16, 16 }, { 32, 32 }, { 32, 32 }, { 32, 32 },
				{ 160, 32 }, { 128, 128 } };
		for (int i = 0; i < tex.length; i++) {
			image(String.format("tex%02d", i + 1), tex[i][0], tex[i][1], 0x607050, i == 2 || i == 5 || i == 9);
		}
		for (int i = 1; i <= 4; i++) {
			image("c0" + i, 32, 32, 0x806040 + i * 0x10, false);
		}
		image("w1", 60, 60, 0x303030, true);
		image("w2", 70, 80, 0x303030, true);
		image("w3", 70, 80, 0x303030, true);
		image("ch", 16, 26, 0xFFFFFF, true);
		int[] ids = new int[8];
		for (int i = 0; i < 8; i++) {
			ids[i] = i + 1;
		}
		m3g("a1", 14, ids, new int[0]);
		m3g("c1", 14, new int[] { 1, 12, 9, 19, 11, 8, 10, 7, 2, 14, 15, 6, 4, 5, 3, 33, 32, 22, 17 }, new int[] { 50 });
		int[] objects = new int[55];
		for (int i = 0; i < 51; i++) {
			objects[i] = i + 1;
		}
		for (int i = 0; i < 4; i++) {
			objects[51 + i] = 100 + i;
		}
		m3g("o01", 14, objects, new int[0]);
		m3g("l01", 12, new int[] { 1, 2, 3, 4, 5, 6 }, new int[0]);
		// title, briefing, enemy type, extra object, and per point the arrival and cleared texts
		level("level00", 1, 45, 0, 48, new int[][] { { 46, -1 }, { 47, -1 }, { 48, 52 } });
		level("level01", 2, 53, 1, 20, new int[][] { { 54, -1 }, { 55, -1 }, { 56, 57 } });
		level("level02", 2, 58, 2, 46, new int[][] { { 59, -1 }, { -1, 60 } });
		level("level03", 2, 61, 3, 47, new int[][] { { 62, -1 }, { 63, 64 } });
		level("level04", 2, 65, 4, 48, new int[][] { { 66, 67 }, { -1, 68 } });
		level("level05", 2, 69, 1, 100, new int[][] { { 70, 71 }, { -1, 72 } });
		level("level06", 2, 73, 2, 20, new int[][] { { 74, 75 }, { -1, 76 } });
		level("level07", 2, 77, 3, 20, new int[][] { { 78, -1 }, { 79, -1 }, { -1, 80 } });
		level("ee", 41, 41, 4, 47, new int[][] { { -1, -1 }, { -1, -1 } });
	}

	/**
	 * A 3D file as EGr3D reads it: M3G without its identifier. A header section, then a World (user
	 * ID 999) and an object of the given type for each user ID, and Lights for lights.
	 */
	static void m3g(String name, int type, int[] ids, int[] lights) throws Exception {
		ByteArrayOutputStream objects = new ByteArrayOutputStream();
		m3gObject(objects, 22, 999);
		for (int id : lights) {
			m3gObject(objects, 12, id);
		}
		for (int id : ids) {
			m3gObject(objects, type, id);
		}
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		header.write(0);
		writeUInt32(header, 12);
		header.write(new byte[] { 1, 0, 0 });
		byte[] body = objects.toByteArray();
		int size = 12 + (13 + 17) + (13 + body.length);
		writeUInt32(header, size);
		writeUInt32(header, size);
		header.write(0);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		m3gSection(file, header.toByteArray());
		m3gSection(file, body);
		write(name, file.toByteArray());
	}

	static void m3gObject(ByteArrayOutputStream out, int type, int id) throws Exception {
		out.write(type);
		writeUInt32(out, 12);
		writeUInt32(out, id);
		writeUInt32(out, 0);
		writeUInt32(out, 0);
	}

	static void m3gSection(ByteArrayOutputStream out, byte[] objects) throws Exception {
		ByteArrayOutputStream section = new ByteArrayOutputStream();
		section.write(0);
		writeUInt32(section, 13 + objects.length);
		writeUInt32(section, objects.length);
		section.write(objects);
		java.util.zip.Adler32 adler = new java.util.zip.Adler32();
		adler.update(section.toByteArray());
		writeUInt32(section, (int) adler.getValue());
		out.write(section.toByteArray());
	}

	static void writeUInt32(ByteArrayOutputStream out, int v) {
		for (int i = 0; i < 4; i++) {
			out.write(v >>> (8 * i));
		}
	}

	/**
	 * A level: points 5 units apart along -z; each has a house, the first also the ground, a tree,
	 * the light and the extra object, which later points reuse. The first point has one enemy, the
	 * others two, walking between places 9 to 11 units ahead.
	 */
	static void level(String name, int title, int briefing, int enemyType, int extra, int[][] texts) throws Exception {
		int points = texts.length;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(title);
		out.writeByte(29);
		out.writeInt(0x8899AA);
		out.writeInt(0x404040);
		out.writeByte(briefing);
		byte[] list = new byte[4 + points];
		list[0] = 29;
		list[1] = 1;
		list[2] = 91;
		list[3] = (byte) extra;
		for (int p = 0; p < points; p++) {
			list[4 + p] = 2;
		}
		out.writeShort(list.length);
		out.write(list);
		out.writeByte(points);
		for (int p = 0; p < points; p++) {
			int z = -500 * p;
			out.writeByte(p);
			out.writeByte(texts[p][0]);
			out.writeByte(texts[p][1]);
			writeInts(out, 0, 160, z, 0, 0, 0);
			int reuse = p == 0 ? 1 : 0;
			out.writeByte(4);
			object(out, 1, reuse, 0, -1000);
			object(out, 91, reuse, 0, 0);
			object(out, extra, reuse, 300, -800);
			object(out, 2, 1, p % 2 == 0 ? -500 : 500, z - 1200);
			int enemies = p == 0 ? 1 : 2;
			out.writeByte(enemies);
			for (int e = 0; e < enemies; e++) {
				int ez = z - 900 - 200 * e;
				out.writeByte(enemyType);
				out.writeInt(0);
				writeInts(out, -300, ez, 0, ez - 200, 300, ez, 0);
				out.write(new byte[] { 1, 1, 1, 1, 1 });
			}
		}
		write(name, bytes.toByteArray());
	}

	static void object(DataOutputStream out, int id, int reuse, int x, int z) throws Exception {
		out.writeByte(id);
		out.writeByte(reuse);
		out.writeByte(0);
		writeInts(out, x, 0, z, 0, 0, 0, 100, 100, 100);
	}

	static void writeInts(DataOutputStream out, int... values) throws Exception {
		for (int v : values) {
			out.writeInt(v);
		}
	}

	static void write(String name, byte[] data) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(data);
		}
	}

	/** Three key codes per key id, K_SOFT1 .. K_POUND, as MicroEmulator's default device sends them. */
	static void keys() throws Exception {
		int[][] codes = { { -6 }, { -7 }, {}, { '1' }, { -1, '2' }, { '3' }, { -3, '4' }, { -5, '5' }, { -4, '6' }, { '7' },
				{ -2, '8' }, { '9' }, { '*' }, { '0' }, { '#' } };
		byte[] data = new byte[45];
		for (int k = 0; k < codes.length; k++) {
			for (int i = 0; i < codes[k].length; i++) {
				data[k * 3 + i] = (byte) codes[k][i];
			}
		}
		write("keys.res", data);
	}

	/** The glyphs in code order: digits first, then 226, 227, 228 are left arrow, right arrow, lock. */
	static final String GLYPHS;
	static {
		StringBuilder sb = new StringBuilder("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
		sb.append("!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~");
		for (char c = '\u0410'; c <= '\u044F'; c++) {
			sb.append(c);
		}
		sb.append("\u0401\u0451");
		for (char c = '\u00C0'; c <= '\u00FF'; c++) {
			sb.append(c);
		}
		sb.append("\u00A1\u00BF\u2190\u2192\u25A0");
		GLYPHS = sb.toString();
	}
	static final int CELL_W = 8, CELL_H = 10, GLYPH_W = 6, GLYPH_H = 9;

	static void font() throws Exception {
		int n = GLYPHS.length();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(n);
		for (int i = 0; i < n; i++) {
			out.writeByte(i % 32 * CELL_W);
		}
		for (int i = 0; i < n; i++) {
			out.writeByte(i / 32 * CELL_H);
		}
		for (int i = 0; i < n; i++) {
			out.writeByte(GLYPH_W);
		}
		out.writeByte(GLYPH_H);
		out.writeByte(4);
		out.writeByte(1);
		write("f.def", bytes.toByteArray());
		StringBuilder map = new StringBuilder("#\n");
		for (int i = 0; i < n; i++) {
			map.append(GLYPHS.charAt(i)).append('\n');
		}
		write("f.map", map.toString().getBytes("UTF-8"));
		image("f", 32 * CELL_W, (n + 31) / 32 * CELL_H, 0xFFFFFF, true);
	}

	/** Marks the place of the version in text 30. */
	static final char VERSION = '\u0003';

	/** A language file: the start offsets of the texts, then their glyph codes. */
	static void texts(int lang, String[] texts) throws Exception {
		if (texts.length != 81) {
			throw new IllegalArgumentException(texts.length + " texts in language " + lang + ", not 81");
		}
		short[] start = new short[texts.length + 1];
		ByteArrayOutputStream codes = new ByteArrayOutputStream();
		DataOutputStream codesOut = new DataOutputStream(codes);
		for (int t = 0; t < texts.length; t++) {
			start[t] = (short) (codes.size() / 2);
			for (char c : texts[t].toCharArray()) {
				int code = c == ' ' ? -1 : c == '\n' ? -2 : c == VERSION ? -3 : GLYPHS.indexOf(c);
				if (code == -1 && c != ' ') {
					throw new IllegalArgumentException("no glyph for " + c + " in text " + t);
				}
				codesOut.writeShort(code);
			}
		}
		start[texts.length] = (short) (codes.size() / 2);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(start.length);
		for (short s : start) {
			out.writeShort(s);
		}
		out.writeShort(codes.size() / 2);
		out.write(codes.toByteArray());
		write("t" + lang, bytes.toByteArray());
	}

	/** A PNG of one colour, stored without its signature and its closing IEND chunk. */
	static void image(String name, int w, int h, int rgb, boolean alpha) throws Exception {
		BufferedImage img = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, 0xFF000000 | rgb);
		img.setRGB(0, 0, w, h, pixels, 0, w);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		byte[] data = png.toByteArray();
		write(name, Arrays.copyOfRange(data, 8, data.length - 12));
	}

	/** A tenth of a second of silence: 8 kHz, 8-bit mono WAV. */
	static void silence(String name) throws Exception {
		int n = 800;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + n));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(8000));
		out.writeInt(Integer.reverseBytes(8000));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 8));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(n));
		byte[] samples = new byte[n];
		Arrays.fill(samples, (byte) 0x80);
		out.write(samples);
		write(name, bytes.toByteArray());
	}

	/** Text ids 0..80, in the order of EData's T_ constants. */
	static final String[] ENGLISH = {
		"English", "Training", "Level ", "Game", "Settings", "Help", "About", "More games", "Exit", "Continue",
		"Main menu", "Restart", "Back", "Order", "Sound: ", "Vibration: ", "Difficulty", "Language", "Reset progress", "on",
		"off", "Loading...", "Easy", "Average", "Hard", "Yes", "No", "Select", "Back",
		"Arrows or 2, 4, 6, 8 look around. Fire or 5 shoots. The right soft key changes the aim of a weapon that has two. "
				+ "# uses a health pack. The left soft key opens the pause menu.\n"
				+ "Each point of a level holds enemies. Shoot them all before they shoot you, and you walk on to the next point. "
				+ "An empty magazine is reloaded by itself, which takes time.\n"
				+ "Finish a level to open the next one. On the training level the targets do not fire back, so it is the "
				+ "place to learn the keys and the aims of the pistol.",
		"3D shooter\nVersion " + VERSION, "Turn the sound on?", "Exit the game?", "Order the full game.", "Paused. Continue?",
		"No damage: ", "One shot: ", "FPS: ", "Headshot!", "Level complete", "Game over", "Secret level", "Loaded. Press fire",
		"The time of this version is over.", "-",
		"Training. Learn to aim and shoot at targets.", "Shoot the target.", "Turn and find the next target.", "Two targets now.",
		"Targets on both sides.", "Well done.", "The last targets.", "Training complete.",
		"Level 1. Clear the village road.", "Enemies ahead.", "They hide behind the wall.", "Watch the roof.", "The road is clear.",
		"Level 2. Reach the bridge.", "Guards at the bridge.", "The bridge is ours.",
		"Level 3. Search the valley.", "Move carefully.", "A patrol comes.", "The valley is clear.",
		"Level 4. Hold the pass.", "They come from the hills.", "The first wave is down.", "The pass is held.",
		"Level 5. Night raid.", "Keep quiet.", "The camp is taken.", "All clear.",
		"Level 6. The caves.", "Dark ahead.", "The entrance is clear.", "The caves are clear.",
		"Level 7. The last base.", "The base is near.", "Inside the walls.", "Mission complete." };

	static final String[] RUSSIAN = {
		"Русский", "Тренировка", "Уровень ", "Игра", "Настройки", "Помощь", "Об игре", "Еще игры", "Выход", "Продолжить",
		"Главное меню", "Заново", "Назад", "Заказать", "Звук: ", "Вибрация: ", "Сложность", "Язык", "Сбросить", "вкл",
		"выкл", "Загрузка...", "Легко", "Средне", "Трудно", "Да", "Нет", "Выбор", "Назад",
		"Стрелки или 2, 4, 6, 8 - обзор. Огонь или 5 - выстрел. Правая клавиша меняет прицел, если у оружия их два. "
				+ "# - аптечка. Левая клавиша открывает паузу.\n"
				+ "На каждой точке уровня есть враги. Убейте всех, и вы пойдете к следующей точке. "
				+ "Пустой магазин перезаряжается сам, это занимает время.\n"
				+ "Пройдите уровень, чтобы открыть следующий. На тренировке мишени не стреляют, там можно освоить клавиши.",
		"3D шутер\nВерсия " + VERSION, "Включить звук?", "Выйти из игры?", "Закажите полную игру.", "Пауза. Продолжить?",
		"Без урона: ", "Один выстрел: ", "FPS: ", "В голову!", "Уровень пройден", "Игра окончена", "Секретный уровень",
		"Готово. Огонь", "Время этой версии истекло.", "-",
		"Тренировка. Учитесь целиться в мишени.", "Стреляйте в мишень.", "Найдите следующую мишень.", "Теперь две мишени.",
		"Мишени с двух сторон.", "Хорошо.", "Последние мишени.", "Тренировка пройдена.",
		"Уровень 1. Очистите дорогу.", "Впереди враги.", "Они за стеной.", "Смотрите на крышу.", "Дорога чиста.",
		"Уровень 2. Дойдите до моста.", "Охрана у моста.", "Мост наш.",
		"Уровень 3. Обыщите долину.", "Осторожно.", "Идет патруль.", "Долина чиста.",
		"Уровень 4. Удержите перевал.", "Они идут с холмов.", "Первая волна отбита.", "Перевал удержан.",
		"Уровень 5. Ночной рейд.", "Тихо.", "Лагерь взят.", "Все чисто.",
		"Уровень 6. Пещеры.", "Впереди темно.", "Вход свободен.", "Пещеры чисты.",
		"Уровень 7. Последняя база.", "База рядом.", "Мы внутри.", "Задание выполнено." };
}
