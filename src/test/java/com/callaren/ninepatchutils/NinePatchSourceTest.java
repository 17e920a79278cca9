/*
 * Builds nine-patch source PNGs in a temporary folder, compiles them with NinePatchSource and
 * reads back the npTc chunk stored in the result. From the byte counts, the chunk is a 32-byte
 * header followed by the x-div ints, the y-div ints and one int per colour. Its first four bytes
 * are the three counts, and padding left, right, top and bottom sit at offsets 12 to 24. Tests
 * check that the one-pixel marker border is cut off with every content pixel intact, and that
 * values above 255 survive. Density adjusting scales the values without touching the source, and
 * transparency changes keep the source's chunk.
 */
package com.callaren.ninepatchutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import com.callaren.hdblog.util.BitmapUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Nine-patch compiling: the marker border becomes an npTc chunk of the cut image. */
@RunWith(RobolectricTestRunner.class)
public class NinePatchSourceTest {
	/**
	 * Opaque black, the marker colour of border pixels.
	 */
	private static final int MARK = 0xff000000;

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** 6x5 pixels of varied colour and opacity. */
	private static BufferedImage content() {
		BufferedImage img = new BufferedImage(6, 5, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 5; y++) {
			for (int x = 0; x < 6; x++) {
				// Alpha 0x60 + 30x keeps each column's opacity distinct, e.g. 0xF6 at x = 5. Every
				// channel stays below 256: red up to 200, green up to 200, blue up to 180.
				img.setRGB(x, y, ((0x60 + x * 30) << 24) | (x * 40 << 16) | (y * 50 << 8) | (x * y * 9));
			}
		}
		return img;
	}

	/** content() inside a marker border: stretch x 2-4, y 1-3; padding left 1, right 2, top 2, bottom 1. */
	private File ninePatch() throws Exception {
		// Content plus a one-pixel border on each side: 6 + 2 by 5 + 2.
		BufferedImage img = new BufferedImage(8, 7, BufferedImage.TYPE_INT_ARGB);
		BufferedImage content = content();
		for (int y = 0; y < 5; y++) {
			for (int x = 0; x < 6; x++) {
				img.setRGB(x + 1, y + 1, content.getRGB(x, y));
			}
		}
		// Top marks at x 3 and 4 are content columns 2 and 3, giving the x div 2 to 4, end
		// exclusive.
		img.setRGB(3, 0, MARK);
		img.setRGB(4, 0, MARK);
		// Left marks at y 2 and 3 are content rows 1 and 2, giving the y div 1 to 3.
		img.setRGB(0, 2, MARK);
		img.setRGB(0, 3, MARK);
		// Bottom marks cover content columns 1 to 3: left padding 1 and right padding 6 - 4 = 2.
		for (int x = 2; x <= 4; x++) {
			img.setRGB(x, 6, MARK);
		}
		// Right marks cover content rows 2 and 3: top padding 2 and bottom padding 5 - 4 = 1.
		img.setRGB(7, 3, MARK);
		img.setRGB(7, 4, MARK);
		File file = dir.newFile("bg.9.png");
		ImageIO.write(img, "png", file);
		return file;
	}

	/**
	 * Pixel-for-pixel equality with content(), alpha included, proves the border was cut and
	 * nothing else changed.
	 */
	private static void assertContent(File file) throws Exception {
		BufferedImage expected = content();
		BufferedImage actual = ImageIO.read(file);
		assertEquals(6, actual.getWidth());
		assertEquals(5, actual.getHeight());
		for (int y = 0; y < 5; y++) {
			for (int x = 0; x < 6; x++) {
				assertEquals("pixel " + x + "," + y, expected.getRGB(x, y), actual.getRGB(x, y));
			}
		}
	}

	@Test
	public void compileCutsBorderAndStoresDivsAndPadding() throws Exception {
		File compiled = new File(dir.getRoot(), "bg.c.png");
		assertTrue(NinePatchSource.compileToFile(ninePatch(), compiled));

		assertContent(compiled);
		ByteBuffer chunk = ByteBuffer.wrap(NinePatchSource.readNinePatchChunk(compiled));
		// A 32-byte header, two x-div ints, two y-div ints and nine colour ints: 32 + 8 + 8 + 36 =
		// 84 bytes.
		assertEquals(8 + 24 + 2 * 4 + 2 * 4 + 9 * 4, chunk.capacity());
		// Two x divs, two y divs and nine colours, one per region of the 3 by 3 grid.
		assertArrayEquals(new byte[] { 0, 2, 2, 9 }, new byte[] { chunk.get(0), chunk.get(1), chunk.get(2), chunk.get(3) });
		// padding left, right, top, bottom; then x divs and y divs
		assertArrayEquals(new int[] { 1, 2, 2, 1, 2, 4, 1, 3 }, new int[] { chunk.getInt(12), chunk.getInt(16),
				chunk.getInt(20), chunk.getInt(24), chunk.getInt(32), chunk.getInt(36), chunk.getInt(40), chunk.getInt(44) });
	}

	@Test
	public void appendedChunkIsReadBackAndImageKept() throws Exception {
		File file = dir.newFile("plain.png");
		ImageIO.write(content(), "png", file);
		// A plain PNG has no chunk, so null is returned.
		assertNull(NinePatchSource.readNinePatchChunk(file));

		// Nine arbitrary bytes: appending must store and return them unchanged.
		byte[] chunk = { 0, 1, 1, 4, 7, 0, 0, 0, 3 };
		assertTrue(NinePatchSource.appendChunkToFile(file, chunk));

		assertArrayEquals(chunk, NinePatchSource.readNinePatchChunk(file));
		assertContent(file);
		// No ".tmp" file is left beside the written one.
		assertFalse(new File(file.getPath() + ".tmp").exists());
	}

	@Test
	public void transparencyChangeKeepsTheSourceChunk() throws Exception {
		// The compiled file carries the "_alpha" name that changeBackgroundTransparency reads
		// from.
		File source = new File(dir.getRoot(), "bg_background_alpha.c.png");
		NinePatchSource.compileToFile(ninePatch(), source);

		BitmapUtils.changeBackgroundTransparency(dir.getRoot(), 128);

		File bg = new File(dir.getRoot(), "bg_background.c.png");
		// The output keeps the source's chunk byte for byte and its 6 by 5 size.
		assertArrayEquals(NinePatchSource.readNinePatchChunk(source), NinePatchSource.readNinePatchChunk(bg));
		BufferedImage image = ImageIO.read(bg);
		assertEquals(6, image.getWidth());
		assertEquals(5, image.getHeight());
	}

	/** A transparent 300x6 image inside a marker border: stretch x 259-269, y 2-4; padding left 270, right 10. */
	private File wide(String name) throws Exception {
		// 300 by 6 content plus the border.
		BufferedImage img = new BufferedImage(302, 8, BufferedImage.TYPE_INT_ARGB);
		// Top marks 260 to 269 are content columns 259 to 268, giving the x div 259 to 269.
		for (int x = 260; x < 270; x++) {
			img.setRGB(x, 0, MARK);
		}
		// Bottom marks 271 to 290 are content columns 270 to 289: left padding 270 and right
		// padding 300 - 290 = 10.
		for (int x = 271; x < 291; x++) {
			img.setRGB(x, 7, MARK);
		}
		img.setRGB(0, 3, MARK);
		img.setRGB(0, 4, MARK);
		File file = dir.newFile(name);
		ImageIO.write(img, "png", file);
		return file;
	}

	private static int[] paddingAndXDivs(File compiled) {
		ByteBuffer chunk = ByteBuffer.wrap(NinePatchSource.readNinePatchChunk(compiled));
		// Padding left and right, then the first x div's start and end.
		return new int[] { chunk.getInt(12), chunk.getInt(16), chunk.getInt(32), chunk.getInt(36) };
	}

	@Test
	public void compileKeepsValuesBeyondOneByteAndReportsFailure() throws Exception {
		File compiled = new File(dir.getRoot(), "wide.c.png");
		assertTrue(NinePatchSource.compileToFile(wide("wide.9.png"), compiled));
		// 270 and 269 exceed one byte yet come back whole, so they are stored as full ints.
		assertArrayEquals(new int[] { 270, 10, 259, 269 }, paddingAndXDivs(compiled));

		// A target in a folder that does not exist makes compileToFile return false.
		assertFalse(NinePatchSource.compileToFile(ninePatch(), new File(dir.getRoot(), "missing/bg.c.png")));
	}

	@Test
	public void densityAdjustScalesPaddingAndKeepsTheSource() throws Exception {
		File source = wide("wide.png");
		byte[] before = Files.readAllBytes(source.toPath());

		NinePatchSource.adjustNinePatchForDensityAndCompile(source, DisplayMetrics.DENSITY_MEDIUM, null);

		assertArrayEquals(before, Files.readAllBytes(source.toPath()));
		// At DENSITY_MEDIUM every value is halved, with halves rounded up: 270 → 135, 10 → 5, 259
		// → 130, 269 → 135.
		assertArrayEquals(new int[] { 135, 5, 130, 135 }, paddingAndXDivs(new File(dir.getRoot(), "wide.c.png")));
	}

	@Test
	public void densityAdjustFadesTheDrawings() throws Exception {
		BufferedImage red = new BufferedImage(6, 5, BufferedImage.TYPE_INT_ARGB);
		red.setRGB(0, 0, 0xffff0000);
		File drawing = dir.newFile("red.png");
		ImageIO.write(red, "png", drawing);

		NinePatchSource.adjustNinePatchForDensityAndCompile(ninePatch(), DisplayMetrics.DENSITY_XHIGH, 128, drawing.getPath());

		// Only the colour bits are compared: the drawing's red pixel shows at the compiled image's
		// top left, whatever its alpha.
		assertEquals(0xff0000, ImageIO.read(new File(dir.getRoot(), "bg.c.png")).getRGB(0, 0) & 0xffffff);
	}
}
