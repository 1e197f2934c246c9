/*
 * Loads the game's packed resources and turns them into images. Sprite groups come from package
 * files whose records hold frame images that the platform decodes itself. Backgrounds and bitmaps
 * come from records with a little-endian header, 8-bit pixel indices and a palette; createPngImage
 * wraps these into an in-memory indexed PNG with stored, uncompressed zlib data, which the
 * platform then decodes. The PNG writer shares the static pngBuffer, pngPos, chunkStart and
 * dataStart, so its calls must not overlap. The class also reads level obstacle lists, checks a
 * saved setting before vibrating and provides an integer square root.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceLoader {
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	public static final int MODE_FOUR = 4;
	public static final int MODE_FIVE = 5;

	public static SpinFun game = null;

	public static int screenWidth = 176;
	public static int screenHeight = 208;
	public static DataInputStream dataStream = null;
	public static DataInputStream paletteStream = null;
	public static boolean ready;
	public static Sprite[] sprites;
	public static Image screenImage = null;
	/**
	 * Reads a byte as 0..255, so -1 becomes 255.
	 */
	public static final int toUnsigned(byte b) {
        if (b < 0) return b + 256;
        return b;
    }
	public static void idle() {
	}

	/**
	 * Row 0 names the main sprites, and each later row serves one package. A name's index in its
	 * row is the position of its record in that package.
	 */
	public static String[][] spriteFiles = {
			{ "cuddles.kspr", "giggles.kspr", "toothy.kspr", "lumpy_spin.kspr",
					"menu_arrows.kspr", "menu_giggles.kspr", "menu_sign.kspr",
					"menu_toothy.kspr", "spin_tool.kspr", "brick.kspr",
					"brickblod.kspr", "bolt.kspr", "boltblod.kspr",
					"spikeball.kspr", "spikeballblod.kspr", "tire.kspr",
					"trap.kspr", "cuddles_head.kspr", "puke.kspr",
					"cuddles_load.kspr", "giggles_load.kspr", "toothy_load.kspr",
					"leaves.kspr", "hs-icons.kspr", "fjeder.kspr",
					"notes.kspr", "giggles_head.kspr", "toothy_head.kspr",
					"achorn.kspr", "branch.kspr", "beehive.kspr",
					"croc.kspr", "laketop.kspr", "lakebot.kspr",
					"fence.kspr", "mix.kspr", "mixHead.kspr",
					"leveler.kspr", "arrow.kspr", "talisman.kspr",
					"bottles.kspr", "smallrock.kspr", "duckie.kspr",
					"cuddlesL.kspr", "gigglesL.kspr", "lumpy.kspr",
					"score.kspr", "scull.kspr", "splat.kspr", "toothyL.kspr",
					"walkman.kspr", "Effect_Magic01.kspr",

			}, { "bone.kspr", "brain.kspr", "eye.kspr", "gut.kspr",
					"tooth1.kspr", "tooth2.kspr", }, { "arm.kspr", "ear.kspr",
					"leg.kspr", }, { "arm.kspr", "ear.kspr", "leg.kspr", },
					{ "arm.kspr", "ear.kspr", "leg.kspr" } };

	public static int[] sineTable = { 0, 4, 8, 13, 17, 22, 26, 31, 35, 39, 44,
			48, 53, 57, 61, 65, 70, 74, 78, 83, 87, 91, 95, 99, 103, 107, 111,
			115, 119, 123, 127, 131, 135, 138, 142, 146, 149, 153, 156, 160,
			163, 167, 170, 173, 177, 180, 183, 186, 189, 192, 195, 198, 200,
			203, 206, 208, 211, 213, 216, 218, 220, 223, 225, 227, 229, 231,
			232, 234, 236, 238, 239, 241, 242, 243, 245, 246, 247, 248, 249,
			250, 251, 251, 252, 253, 253, 254, 254, 254, 254, 254, 255, 254,
			254, 254, 254, 254, 253, 253, 252, 251, 251, 250, 249, 248, 247,
			246, 245, 243, 242, 241, 239, 238, 236, 234, 232, 231, 229, 227,
			225, 223, 220, 218, 216, 213, 211, 208, 206, 203, 200, 198, 195,
			192, 189, 186, 183, 180, 177, 173, 170, 167, 163, 160, 156, 153,
			149, 146, 142, 138, 135, 131, 127, 123, 119, 115, 111, 107, 103,
			99, 95, 91, 87, 83, 78, 74, 70, 65, 61, 57, 53, 48, 44, 39, 35, 31,
			26, 22, 17, 13, 8, 4, 0, -4, -8, -13, -17, -22, -26, -31, -35, -39,
			-44, -48, -53, -57, -61, -65, -70, -74, -78, -83, -87, -91, -95,
			-99, -103, -107, -111, -115, -119, -123, -127, -131, -135, -138,
			-142, -146, -149, -153, -156, -160, -163, -167, -170, -173, -177,
			-180, -183, -186, -189, -192, -195, -198, -200, -203, -206, -208,
			-211, -213, -216, -218, -220, -223, -225, -227, -229, -231, -232,
			-234, -236, -238, -239, -241, -242, -243, -245, -246, -247, -248,
			-249, -250, -251, -251, -252, -253, -253, -254, -254, -254, -254,
			-254, -255, -254, -254, -254, -254, -254, -253, -253, -252, -251,
			-251, -250, -249, -248, -247, -246, -245, -243, -242, -241, -239,
			-238, -236, -234, -232, -231, -229, -227, -225, -223, -220, -218,
			-216, -213, -211, -208, -206, -203, -200, -198, -195, -192, -189,
			-186, -183, -180, -177, -173, -170, -167, -163, -160, -156, -153,
			-149, -146, -142, -138, -135, -131, -127, -123, -119, -115, -111,
			-107, -103, -99, -95, -91, -87, -83, -78, -74, -70, -65, -61, -57,
			-53, -48, -44, -39, -35, -31, -26, -22, -17, -13, -8, -4 };

	// Integer square root, computed bit by bit.
	public static long isqrt(long x) {
		// This is the digit-by-digit method, with one stepping down through powers of four from
		// 2^30. For 10, nothing fits until one=4, which gives op=6 and res=4. At one=1, res halves
		// to 2 and test 5 fits, so 3 is returned.
		long op = x;
		long res = 0L;
		long one = 1073741824L;

		while (one != 0L) {
			long test = res + one;
			res >>= 1;
			if (test <= op) {
				op -= test;
				res += one;
			}

			one >>= 2;
		}
		return res;
	}

	public static Sprite getSprite(String filename) {
		int count;
		// Searches by name only in the group loaded last; a name from any other group prints a
		// message and yields null.
		for (count = 0; count < currentFiles.length; count++) {
			if (filename.equals(currentFiles[count])) {
				break;
			}
		}
		if (count < currentFiles.length) {
			return sprites[count];
		} else {
			System.out.println(filename + " not found.");
			return null;
		}
	}

	public static void loadSpriteGroup(int num) {
		// Drops the previous group and requests collection before allocating, so only one group is
		// held at a time.
		sprites = null;
		System.gc();
		currentFiles = spriteFiles[num];
		sprites = new Sprite[currentFiles.length];
		// Package file for each group index, in the same order as the rows of spriteFiles.
		String[] files = { "/res/package0", "/res/lemmerSTD.dat",
				"/res/lemmerCud.dat", "/res/lemmerGig.dat", "/res/lemmerTot.dat" };
		try {
			InputStream in = "".getClass().getResourceAsStream(files[num]);
			DataInputStream din = new DataInputStream(in);
			byte[] bytes = new byte[8];
			Sprite sprite = null;
			for (int count = 0; count < currentFiles.length; count++) {
				// While the menu canvas is running, each record advances its progress counter and
				// repaints. Failures there are ignored so loading goes on, and yield gives the
				// paint a chance to run.
				if (SpinFun.menuCanvas != null) {
					if (SpinFun.menuCanvas.running) {
						try {
							++SpinFun.screenIndex;
							SpinFun.menuCanvas.progress++;
							SpinFun.menuCanvas.repaint();
							SpinFun.updateMemory();
						} catch (Exception e) {
						}
					}
					Thread.yield();
				}
				readFully(din, bytes);
				// The 8-byte record header has 17 in byte 3 and the frame count in byte 2. Bytes
				// 4-5 and 6-7 hold the big-endian width and height.
				if (toUnsigned(bytes[3]) == 17) {
					int frames = toUnsigned(bytes[2]);
					int width = (toUnsigned(bytes[4]) << 8) + toUnsigned(bytes[5]);
					int height = (toUnsigned(bytes[6]) << 8) + toUnsigned(bytes[7]);
					sprite = new Sprite();
					sprite.images = new Image[frames];
					sprite.width = width;
					sprite.height = height;
					sprite.frameCount = frames;
					for (int count2 = 0; count2 < frames; count2++) {
						// Each frame is preceded by a 4-byte big-endian length. It is read from
						// the raw stream, which shares its position with din because
						// DataInputStream adds no buffering.
						int byteLength = toUnsigned((byte)in.read())
								<< 0x18;
						byteLength += toUnsigned((byte)in.read())
								<< 0x10;
						byteLength += toUnsigned((byte)in.read())
								<< 0x08;
						byteLength += toUnsigned((byte)in.read());
						byte[] fileBytes = new byte[byteLength];
						readFully(din, fileBytes);
						sprite.images[count2] = Image.createImage(fileBytes, 0,
								fileBytes.length);
					}
				} else {
					System.out.println("Unknown sprite");
				}
				sprites[count] = sprite;
			}
			closeStream(din);

		} catch (Exception ex) {
			// A read error ends the loop, leaving the remaining slots null.
			ex.printStackTrace();
		}
	}
	public static String[] currentFiles;
	/**
	 * Little-endian: bytes 0x10, 0x01 give 0x0110 = 272.
	 */
	private static short readShortLE(byte[] data, int offset) {
        int low = data[offset] & 0xFF;
        int high = data[offset + 1] & 0xFF;
        return (short) (low | (high << 8));
    }
	public static SpinFrames loadBitmap(String resName, int frameCount){
		short width,height,dataLength,paletteSize;
		// The 12-byte header holds little-endian shorts: width at 2, height at 4, palette size at
		// 6 and pixel data length at 8. The pixels follow, then the palette.
		byte[] header = new byte[12];
		dataStream = openResource(resName);
		System.out.println(readFully(dataStream, header));
		width = readShortLE(header, 2);
		height = readShortLE(header, 4);
		paletteSize = readShortLE(header, 6);
		dataLength = readShortLE(header, 8);
		byte[] bitmapData = new byte[dataLength];
		readFully(dataStream, bitmapData);
		byte[] paletteData = new byte[paletteSize];
		readFully(dataStream, paletteData);
		closeStream(dataStream);
		return new SpinFrames(bitmapData, paletteData, width, height, frameCount);

	}
	public static void loadBackground(int pal, boolean doUpdate) {
		// bgPSP.dat holds eight image records in a fixed order: backdrop, star, cloud2, cloud and
		// four bushes. The palette file supplies one palette per record, so pal chooses the
		// colouring.
		dataStream = openResource("bgPSP.dat");
		paletteStream = openResource("bgPal" + pal + ".dat");
		// The old images are released and collected first so that room is made for the new ones.
		SpinFun.gameScreen.level.backdrop.images[0] = null;
		SpinFun.gameScreen.level.starSprite.images[0] = null;
		SpinFun.gameScreen.level.cloud2Sprite.images[0] = null;
		SpinFun.gameScreen.level.cloudSprite.images[0] = null;

		for (int k = 0; k < 4; k++) {
			SpinFun.gameScreen.level.bushSprites[k].images[0] = null;
		}
		System.gc();

		for (int j = 0; j < 8; j++) {
			switch (j) {
			case 0:
				SpinFun.gameScreen.level.backdrop.images[0] = readImage(dataStream,
						paletteStream);
				SpinFun.gameScreen.level.backdrop.width = SpinFun.gameScreen.level.backdrop.images[0]
						.getWidth();
				SpinFun.gameScreen.level.backdrop.height = SpinFun.gameScreen.level.backdrop.images[0]
						.getHeight();
				break;
			case 1:
				SpinFun.gameScreen.level.starSprite.images[0] = readImage(dataStream,
						paletteStream);
				SpinFun.gameScreen.level.starSprite.width = SpinFun.gameScreen.level.starSprite.images[0]
						.getWidth();
				SpinFun.gameScreen.level.starSprite.height = SpinFun.gameScreen.level.starSprite.images[0]
						.getHeight();
				break;
			case 2:
				SpinFun.gameScreen.level.cloud2Sprite.images[0] = readImage(
						dataStream, paletteStream);
				SpinFun.gameScreen.level.cloud2Sprite.width = SpinFun.gameScreen.level.cloud2Sprite.images[0]
						.getWidth();
				SpinFun.gameScreen.level.cloud2Sprite.height = SpinFun.gameScreen.level.cloud2Sprite.images[0]
						.getHeight();
				break;
			case 3:
				SpinFun.gameScreen.level.cloudSprite.images[0] = readImage(dataStream,
						paletteStream);
				SpinFun.gameScreen.level.cloudSprite.width = SpinFun.gameScreen.level.cloudSprite.images[0]
						.getWidth();
				SpinFun.gameScreen.level.cloudSprite.height = SpinFun.gameScreen.level.cloudSprite.images[0]
						.getHeight();
				break;
			case 4:
				SpinFun.gameScreen.level.bushSprites[0].images[0] = readImage(
						dataStream, paletteStream);
				SpinFun.gameScreen.level.bushSprites[0].width = SpinFun.gameScreen.level.bushSprites[0].images[0]
						.getWidth();
				SpinFun.gameScreen.level.bushSprites[0].height = SpinFun.gameScreen.level.bushSprites[0].images[0]
						.getHeight();
				break;
			case 5:
				SpinFun.gameScreen.level.bushSprites[1].images[0] = readImage(
						dataStream, paletteStream);
				SpinFun.gameScreen.level.bushSprites[1].width = SpinFun.gameScreen.level.bushSprites[1].images[0]
						.getWidth();
				SpinFun.gameScreen.level.bushSprites[1].height = SpinFun.gameScreen.level.bushSprites[1].images[0]
						.getHeight();
				break;
			case 6:
				SpinFun.gameScreen.level.bushSprites[2].images[0] = readImage(
						dataStream, paletteStream);
				SpinFun.gameScreen.level.bushSprites[2].width = SpinFun.gameScreen.level.bushSprites[2].images[0]
						.getWidth();
				SpinFun.gameScreen.level.bushSprites[2].height = SpinFun.gameScreen.level.bushSprites[2].images[0]
						.getHeight();
				break;
			case 7:
				SpinFun.gameScreen.level.bushSprites[3].images[0] = readImage(
						dataStream, paletteStream);
				SpinFun.gameScreen.level.bushSprites[3].width = SpinFun.gameScreen.level.bushSprites[3].images[0]
						.getWidth();
				SpinFun.gameScreen.level.bushSprites[3].height = SpinFun.gameScreen.level.bushSprites[3].images[0]
						.getHeight();
				break;
			default:
				break;
			}
			// With doUpdate, each image waits 100 ms and bumps progressTicks, giving eight ticks
			// in all. serviceRepaints draws the progress at once.
			if (doUpdate) {
				try {
					Thread.sleep(100L);
				} catch (Exception ex) {
				}
				SpinFun.gameScreen.progressTicks++;
				SpinFun.gameScreen.serviceRepaints();
			}
		}
		closeStream(dataStream);
		closeStream(paletteStream);
	}

	public static Image readImage(DataInputStream dataIn,
			DataInputStream paletteIn) {
		Image image;
		int width;
		int height;
		int dataLength;
		int paletteLength;
		byte[] bytes = new byte[12];
		// The header layout matches loadBitmap. The palette in the data stream is read only to
		// skip it, because the colours come from the palette stream.
		System.out.println(readFully(dataIn, bytes));
		width = readShortLE(bytes, 2);
		height = readShortLE(bytes, 4);
		dataLength = readShortLE(bytes, 8);
		paletteLength = readShortLE(bytes, 6);
		byte[] imageData = new byte[dataLength];
		readFully(dataIn, imageData);
		byte[] ignoredData = new byte[paletteLength];
		readFully(dataIn, ignoredData);
		image = null;
		byte[] paletteBytes = new byte[4];
		// Each palette-stream record starts with a 4-byte header whose little-endian short at
		// offset 2 is the palette length.
		readFully(paletteIn, paletteBytes);
		byte[] paletteData = new byte[readShortLE(paletteBytes, 2)];
		readFully(paletteIn, paletteData);
		// Passing the same size as the original skips scaling, and transparent makes palette index
		// 0 see-through.
		return createPngImage(width, height, imageData, paletteData, true,
				width, height);
	}

	public static DataInputStream openResource(String name) {
		try {
			// Names are resolved under /res/.
			InputStream in = "".getClass().getResourceAsStream("/res/" + name);
			return new DataInputStream(in);
		} catch (Exception ex) {
			return null;
		}
	}

	public static boolean closeStream(DataInputStream in) {
		// A null stream throws inside close, so the result is false.
		try {
			in.close();
			in = null;
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	private static boolean readFully(DataInputStream in, byte[] arr) {
		try {
			int read = 0;
			int get;
			// A single read may return fewer bytes than asked, so reading repeats until the array
			// is full or the stream ends. Only an exception gives false.
			do {
				get = in.read(arr, read, arr.length - read);
				read += get;
			} while (get != -1 && read < arr.length);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Writes big-endian, as PNG requires for lengths, sizes, chunk types and CRCs.
	 */
	private static void writeInt(int a) {
		pngBuffer[pngPos] = (byte) (a >>> 24);
		pngBuffer[pngPos + 1] = (byte) (0xFF & (a >> 16));
		pngBuffer[pngPos + 2] = (byte) (0xFF & (a >> 8));
		pngBuffer[pngPos + 3] = (byte) (0xFF & a);
		pngPos += 4;
	}

	private static void writeByte(int a) {
		pngBuffer[pngPos] = (byte) (0xFF & a);
		pngPos += 1;
	}

	private static void writeBytes(byte[] b, int o, int l) {
		System.arraycopy(b, o, pngBuffer, pngPos, l);
		pngPos += l;
	}

	/**
	 * Writes little-endian, as the deflate stored-block length fields require.
	 */
	private static void writeShort(int a) {
		pngBuffer[pngPos] = (byte) (a & 0xFF);
		pngBuffer[pngPos + 1] = (byte) ((a >> 8) & 0xFF);
		pngPos += 2;
	}

	public static final int PNG_SIGNATURE_A = 0x89504E47;
	public static final int PNG_SIGNATURE_B = 0x0D0A1A0A;
	public static final int CHUNK_IHDR = 0x49484452;
	public static final int CHUNK_PLTE = 0x504c5445;
	public static final int CHUNK_TRNS = 0x74524E53;
	public static final int CHUNK_IDAT = 0x49444154;
	public static final int CHUNK_IEND = 0x49454E44;

	public static int[] crcTable;
	public static byte[] pngBuffer;
	public static int pngPos;
	public static int chunkStart;
	public static int dataStart;

	/**
	 * Builds the standard CRC-32 table for the reflected polynomial 0xEDB88320 once and keeps it
	 * until clearCrcTable.
	 */
	public static void initCrcTable() {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; ++n) {
				int c = n;
				for (int k = 0; k < 8; ++k) {
					if ((c & 1) == 1) {
						c = 0xEDB88320 ^ (c >>> 1);
					} else {
						c >>>= 1;
					}

				}

				crcTable[n] = c;
			}

		}
	}

	public static void clearCrcTable() {
		crcTable = null;
	}

	/**
	 * Table-driven CRC-32 over pngBuffer from offset for len bytes, with the usual all-ones preset
	 * and final inversion.
	 */
	private static int crc32(int offset, int len) {
		int c = 0xFFFFFFFF;
		for (int n = 0; n < len; ++n) {
			c = crcTable[(c ^ (pngBuffer[(offset++)] & 0xFF)) & 0xFF]
					^ (c >>> 8);
		}
		return c ^ 0xFFFFFFFF;
	}

	/**
	 * chunkStart points at the chunk type, so the CRC covers the type and data but not the length,
	 * as PNG specifies.
	 */
	private static void writeChunkCrc() {
		writeInt(crc32(chunkStart, pngPos - chunkStart));
	}

	/**
	 * Adler-32 of everything written since dataStart, which is the raw scanlines that zlib follows
	 * with this checksum.
	 */
	private static void writeZlibChecksum() {
		writeInt((int) (adler32(dataStart, pngPos - dataStart) & 0xFFFFFFFF));
	}

	// Builds an indexed-colour PNG in memory (stored zlib block, optionally
	// scaled) and decodes it into an Image.
	public static Image createPngImage(int width, int height,
			byte[] imageData, byte[] paletteData, boolean transparent,
			int originalWidth, int originalHeight) {
		initCrcTable();
		// -1 for a dimension means keep the source size.
		if (width == -1) {
			width = originalWidth;
		}

		if (height == -1) {
			height = originalHeight;
		}

		// Each row is one filter byte plus width index bytes. zlibLength adds 2 header bytes, 1
		// block byte, 4 length bytes and the 4-byte Adler sum. 45 covers the 8-byte signature, the
		// 25-byte IHDR chunk and the 12 bytes of PLTE framing, and each 12 is one chunk's length,
		// type and CRC. For 10x2 with a 48-byte palette this gives 22, then 33, then 150, plus 13
		// for tRNS.
		int scanlineSize = (width + 1) * height;
		int zlibLength = 11 + scanlineSize;
		int pngSize = 45 + paletteData.length + 12 + zlibLength + 12;
		if (transparent) {
			pngSize += 13;
		}
		pngBuffer = new byte[pngSize];
		pngPos = 0;
		writeInt(PNG_SIGNATURE_A);
		writeInt(PNG_SIGNATURE_B);
		writeInt(13);
		chunkStart = pngPos;
		writeInt(CHUNK_IHDR);
		writeInt(width);
		writeInt(height);
		// Bit depth 8 and colour type 3 (palette indices), followed by default compression,
		// default filtering and no interlace.
		writeByte(8);
		writeByte(3);
		writeByte(0);
		writeByte(0);
		writeByte(0);
		writeChunkCrc();
		writeInt(paletteData.length);
		chunkStart = pngPos;
		writeInt(CHUNK_PLTE);
		for (int k = 0; k < paletteData.length; ++k) {
			writeByte(paletteData[k]);
		}
		writeChunkCrc();
		if (transparent) {
			// A one-entry tRNS with alpha 0 makes palette index 0 fully transparent.
			writeInt(1);
			chunkStart = pngPos;
			writeInt(CHUNK_TRNS);
			writeByte(0);
			writeChunkCrc();
		}
		writeInt(zlibLength);
		chunkStart = pngPos;
		writeInt(CHUNK_IDAT);
		// Writes the zlib header, then one final stored block so the pixel bytes go in
		// uncompressed. LEN and its ones' complement NLEN follow.
		writeByte(120);
		writeByte(218);
		writeByte(1);
		writeShort(scanlineSize);
		writeShort(~scanlineSize);
		dataStart = pngPos;
		if ((originalHeight != height) || (originalWidth != width)) {
			// 8.8 fixed-point steps through the source image
			int stepX = (originalWidth << 8) / width;
			int stepY = (originalHeight << 8) / height;
			int srcY = 0;
			for (int row = 0; row < height; ++row) {
				int rowOffset = originalWidth * (srcY >> 8);
				// Filter type 0 (none) starts each scanline.
				writeByte(0);
				int srcX = 0;
				for (int col = 0; col < width; ++col) {
					writeByte(imageData[(rowOffset + (srcX >> 8))]);
					srcX += stepX;
				}
				srcY += stepY;
			}
		} else {
			int srcOffset = 0;
			for (int row = 0; row < height;) {
				writeByte(0);
				// At the same size, rows are copied straight from the source, width bytes per row.
				writeBytes(imageData, srcOffset, width);
				++row;
				srcOffset += width;
			}
		}

		writeZlibChecksum();
		writeChunkCrc();
		writeInt(0);
		chunkStart = pngPos;
		writeInt(CHUNK_IEND);
		writeInt(-1371381630);
		// A decode failure is swallowed and null is returned; the buffer is dropped either way.
		Image image = null;
		try {
			image = Image.createImage(pngBuffer, 0, pngBuffer.length);
		} catch (Exception e) {
		}
		pngBuffer = null;

		return image;
	}

	public static final int ADLER_MODULUS = 65521;

	private static long adler32(int offset, int len) {
		// s2 is the running byte sum, starting at 1, and s1 is the sum of those sums, starting at
		// 0; they are packed as s1<<16|s2. For bytes {1,2}, s2 goes 2 then 4 and s1 goes 2 then 6,
		// giving 0x00060004.
		int s1 = 1;
		int s2 = s1 & 0xFFFF;
		s1 >>>= 16;
		while (len > 0) {
			// Both sums are reduced modulo 65521 after each block of at most 3800 bytes.
			int k = 3800;
			if (k > len) {
				k = len;
			}
			len -= k;
			while (--k >= 0) {
				s2 += (pngBuffer[(offset++)] & 0xFF);
				s1 += s2;
			}
			s2 %= ADLER_MODULUS;
			s1 %= ADLER_MODULUS;
		}
		return ((s1 << 16 | s2) & 0xFFFFFFFFL);
	}

	public static void loadObstacles(Obstacle[] a, String levelFile) {
		DataInputStream din = openResource(levelFile);
		try {
			if (din != null) {
				// The record count is a big-endian short. The array gets reelCount+maxPower slots
				// beyond it.
				int len = din.readShort();
				SpinFun.gameScreen.level.items = new Obstacle[len + (SpinFun.reelCount + SpinFun.maxPower)];
				int count = len;
				for (int x = 0; x < count; ++x) {
					// Each record is a type byte, an x stored with 4000 added, and a second short
					// that is skipped. Both branches read the same 5 bytes so the stream stays
					// aligned. A type whose saved obstacle flag is not 1 leaves a null slot at its
					// index.
					int ident = din.readByte() & 0xFF;
					if (SaveData.getInt("obstacle" + ident) == 1) {
						SpinFun.gameScreen.level.items[x] = new Obstacle();
						SpinFun.gameScreen.level.items[x].type = ident;
						SpinFun.gameScreen.level.items[x].x = din.readShort()
								- 4000;
					} else {
						din.readShort();
					}
					din.readShort();
				}
				closeStream(din);
			}
		} catch (Exception ex) {
		}
	}

	public static void vibrate(int duration, int a) {
		// A saved vibra value of 1 turns vibration off.
		if (SaveData.getInt("vibra") == 1)
			return;

		try {
			// The intensity is fixed at 100, and only the duration comes from the caller.
			DeviceControl.startVibra(100, duration);
		} catch (Exception e) {
			System.out.println("Vibration not supported");
		}
	}

	public static int shiftAmount;
	public static int frameCounter;
	static {
		shiftAmount = 15;
		frameCounter = 0;
		screenImage = null;
	}
}
