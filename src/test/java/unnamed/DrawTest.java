package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class DrawTest {

	// ---- movies ----

	/** A stage the size of the device screen (176 x 220), so that no stage scaling applies. */
	static Swf movie() {
		Swf s = new Swf();
		s.width = 176;
		s.height = 220;
		return s;
	}

	/** Solid fill style (RGBA). */
	static byte[] solid(int argb) {
		// Fill type 0 is solid, followed by R, G, B and then alpha taken from the top byte.
		return new byte[] { 0, (byte) (argb >> 16), (byte) (argb >> 8), (byte) argb, (byte) (argb >>> 24) };
	}

	/** Clipped bitmap fill (0x41) of a bitmap, one image pixel to one stage pixel. */
	static byte[] bitmapFill(int bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Then come the bitmap id and a matrix.
		out.write(0x41);
		Swf.le(out, bitmap, 2);
		Swf.Bits m = new Swf.Bits();
		// Scale 20.0 in 16.16 fixed point on both axes, since bitmap fill space is in twips; no
		// rotation, and a zero-bit translation.
		m.u(1, 1).u(24, 5).s(20 << 16, 24).s(20 << 16, 24).u(0, 1).u(0, 5);
		m.writeTo(out);
		return out.toByteArray();
	}

	/** DefineShape3: one closed straight-edged contour through the pixel points (clockwise on screen), one fill. */
	static Swf shape(Swf s, int id, byte[] fill, int... xy) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Swf.le(out, id, 2);
		// Bounds in pixels of all points, written below in twips (20 per pixel).
		int x0 = Integer.MAX_VALUE, y0 = x0, x1 = Integer.MIN_VALUE, y1 = x1;
		for (int i = 0; i < xy.length; i += 2) {
			x0 = Math.min(x0, xy[i]); x1 = Math.max(x1, xy[i]);
			y0 = Math.min(y0, xy[i + 1]); y1 = Math.max(y1, xy[i + 1]);
		}
		new Swf.Bits().rect(x0 * 20, x1 * 20, y0 * 20, y1 * 20).writeTo(out);
		// One fill style; after it, zero line styles.
		out.write(1);
		out.write(fill, 0, fill.length);
		out.write(0);
		Swf.Bits b = new Swf.Bits();
		// Fill index bits 1 and line index bits 0 match the single fill and the absence of lines.
		b.u(1, 4).u(0, 4);
		// Style change record: not an edge, no new styles, no line style, fill style 1 set, fill
		// style 0 not set, move-to set.
		b.u(0, 1).u(0, 1).u(0, 1).u(1, 1).u(0, 1).u(1, 1);
		// Move-to with 16-bit coordinates, then fill style 1 given as index 1.
		b.u(16, 5).s(xy[0] * 20, 16).s(xy[1] * 20, 16).u(1, 1);
		for (int i = 0; i < xy.length; i += 2) {
			// j wraps to 0, so the last edge closes the contour at the first point.
			int j = (i + 2) % xy.length;
			b.edge((xy[j] - xy[i]) * 20, (xy[j + 1] - xy[i + 1]) * 20);
		}
		// Six zero bits end the shape records.
		b.u(0, 6);
		b.writeTo(out);
		return s.tag(32, out.toByteArray());
	}

	/** DefineBitsLossless2 (36) of ARGB pixels, or DefineBitsLossless (20) when opaque. */
	static Swf lossless(Swf s, int id, int w, int h, boolean alpha, int... argb) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Swf.le(out, id, 2);
		// Format 5 stores 32-bit pixels, four bytes each, zlib-compressed.
		out.write(5);
		Swf.le(out, w, 2);
		Swf.le(out, h, 2);
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		for (int i = 0; i < w * h; i++) {
			// The colours repeat when fewer than w * h are given.
			int p = argb[i % argb.length];
			// The opaque tag still stores four bytes per pixel; its first byte is written as 0xFF.
			d.write(new byte[] { (byte) (alpha ? p >>> 24 : 0xFF), (byte) (p >> 16), (byte) (p >> 8), (byte) p });
		}
		// close finishes the deflate stream, so z holds all of it.
		d.close();
		out.write(z.toByteArray());
		return s.tag(alpha ? 36 : 20, out.toByteArray());
	}

	/** DefineBitsJPEG2 (21) holding an encoded image (JPEG or PNG) of one colour. */
	static Swf encoded(Swf s, int id, String format, int w, int h, int rgb) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Swf.le(out, id, 2);
		// The tag body is the id followed by the whole image file.
		javax.imageio.ImageIO.write(img, format, out);
		return s.tag(21, out.toByteArray());
	}

	/** PlaceObject2 with a clip depth (the placed shape masks the depths up to clipDepth). */
	static Swf mask(Swf s, int depth, int id, int clipDepth) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Flags: has character (0x02), has matrix (0x04), has clip depth (0x40).
		out.write(0x02 | 0x04 | 0x40);
		Swf.le(out, depth, 2);
		Swf.le(out, id, 2);
		// A zero byte is a matrix with no scale, no rotation and a zero-bit translation: the
		// identity.
		out.write(0);
		Swf.le(out, clipDepth, 2);
		return s.tag(26, out.toByteArray());
	}

	/** PlaceObject2 moving the character at a depth to a pixel position. */
	static Swf move(Swf s, int depth, int x, int y) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Move (0x01) with a matrix and no character changes the character already at that depth.
		out.write(0x01 | 0x04);
		Swf.le(out, depth, 2);
		// 20-bit translation fields, in twips.
		new Swf.Bits().u(0, 1).u(0, 1).u(20, 5).s(x * 20, 20).s(y * 20, 20).writeTo(out);
		return s.tag(26, out.toByteArray());
	}

	/** Action code: path.member = value (a number or a string). */
	static Swf.Actions setMember(Swf.Actions a, String path, String member, Object value) {
		// 0x1C looks up the path as a variable; the object, member and value then feed 0x4F, the
		// member store.
		a.push(path).op(0x1C).push(member);
		if (value instanceof Integer) a.push((Integer) value); else a.push((String) value);
		return a.op(0x4F);
	}

	// ---- screen ----

	static int[] shot(VideoDisplay c) throws Exception {
		// Gives the player time to draw before the canvas is painted into an image.
		Thread.sleep(300);
		return Host.screen(c);
	}

	static int at(VideoDisplay c, int[] px, int x, int y) {
		// Pixels are row-major at the canvas width.
		return px[y * c.getWidth() + x];
	}

	/** The bounding box (left, top, right, bottom, inclusive) of the pixels of one colour, or null. */
	static String box(VideoDisplay c, int[] px, int rgb) {
		// b stays null if the colour never occurs, and Arrays.toString then gives the string
		// "null" that tests compare with.
		int[] b = null;
		for (int i = 0; i < px.length; i++) {
			if (px[i] != rgb) continue;
			int x = i % c.getWidth(), y = i / c.getWidth();
			if (b == null) b = new int[] { x, y, x, y };
			b[0] = Math.min(b[0], x); b[1] = Math.min(b[1], y); b[2] = Math.max(b[2], x); b[3] = Math.max(b[3], y);
		}
		return Arrays.toString(b);
	}

	/** The known fault: a DefineShape3 rectangle (one solid fill, four straight edges) is drawn over the background. */
	@Test
	public void drawsTheFirstFrameOverTheBackground() throws Exception {
		VideoDisplay c = Host.play("d1.swf", new Swf().background(0x204080).rect(1, 100, 50, 0xFFFF0000).place(1, 1, 20, 30, "box").showFrame().bytes());
		int[] px = shot(c);
		// a 240 x 320 stage on the 176 x 220 screen is centred unscaled (noScale): the box spans (-12,-20) to (88,30)
		assertEquals(0xFF0000, at(c, px, 40, 10));
		assertEquals("[0, 0, 87, 29]", box(c, px, 0xFF0000));
		assertEquals(0x204080, at(c, px, 40, 40));
	}

	/** Solid, translucent and polygon fills; bitmap fills of lossless (opaque and with alpha), JPEG and PNG bitmaps. */
	@Test
	public void fillsAndBitmaps() throws Exception {
		Swf s = movie().background(0xFFFFFF).rect(1, 30, 30, 0xFF00FF00).rect(2, 30, 30, 0x80FF0000);
		shape(s, 3, solid(0xFF0000FF), 0, 0, 30, 0, 0, 30);
		lossless(s, 10, 20, 20, false, 0xFFFF0000);
		lossless(s, 11, 20, 20, true, 0xFF00FFFF);
		encoded(s, 12, "jpeg", 20, 20, 0x0000FF);
		encoded(s, 13, "png", 20, 20, 0xFFFF00);
		// Bitmaps 10 to 13 fill shapes 20 to 23, placed at depths 10 to 13 every 40 pixels from x
		// = 10.
		for (int i = 0; i < 4; i++) {
			shape(s, 20 + i, bitmapFill(10 + i), 0, 0, 20, 0, 20, 20, 0, 20);
			s.place(10 + i, 20 + i, 10 + 40 * i, 100, null);
		}
		VideoDisplay c = Host.play("d2.swf", s.place(1, 1, 10, 10, null).place(2, 2, 50, 10, null).place(3, 3, 90, 10, null).showFrame().bytes());
		int[] px = shot(c);
		assertEquals("solid", "[10, 10, 39, 39]", box(c, px, 0x00FF00));
		// 0x80 alpha over white leaves 255 - 128 = 127 (0x7F) in green and blue.
		assertEquals("translucent red over white", 0xFF7F7F, at(c, px, 60, 20));
		// The triangle (0,0), (30,0), (0,30) sits at (90,10); (115,35) is local (25,25), past the
		// edge x + y = 30.
		assertEquals("triangle", 0x0000FF, at(c, px, 95, 15));
		assertEquals("outside the triangle's edge", 0xFFFFFF, at(c, px, 115, 35));
		assertEquals("lossless", "[10, 100, 29, 119]", box(c, px, 0xFF0000));
		assertEquals("lossless with alpha", "[50, 100, 69, 119]", box(c, px, 0x00FFFF));
		int jpeg = at(c, px, 100, 110);
		// JPEG is lossy, so only a near-blue pixel is required.
		assertTrue("JPEG " + Integer.toHexString(jpeg), (jpeg >> 16) < 8 && ((jpeg >> 8) & 0xFF) < 8 && (jpeg & 0xFF) > 0xF0);
		assertEquals("PNG", "[130, 100, 149, 119]", box(c, px, 0xFFFF00));
	}

	/** A PNG file opened as the movie is wrapped into one and drawn, also with its end cut off. */
	@Test(timeout = 15000)
	public void playsPngFiles() throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(20, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 400; i++) img.setRGB(i % 20, i / 20, 0xFFFF00);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		byte[] png = out.toByteArray();
		// the last 4 bytes (the CRC of IEND) missing: the chunk scan ends there
		VideoDisplay c = Host.play("p.png", Arrays.copyOf(png, png.length - 4));
		assertEquals("[88, 110, 107, 129]", box(c, shot(c), 0xFFFF00));
	}

	/** Stage.scaleMode and Stage.align from script fit the 240 x 320 stage to the screen again. */
	@Test
	public void stageScaleAndAlign() throws Exception {
		Swf s = new Swf().background(0xFFFFFF).rect(1, 40, 40, 0xFFFF0000).place(1, 1, 0, 0, null);
		// 220/320 = 0.6875 makes the stage 165 px wide and 5.5 px in from the left; the 40 px
		// square covers 27.5 px, columns 6 to 32 and rows 0 to 27.
		VideoDisplay c = Host.play("d3.swf", s.action(setMember(new Swf.Actions(), "Stage", "scaleMode", "showAll")).showFrame().bytes());
		// scale 220/320, centred across: 110 twips in
		assertEquals("[6, 0, 32, 27]", box(c, shot(c), 0xFF0000));
		s = new Swf().background(0xFFFFFF).rect(1, 40, 40, 0xFFFF0000).place(1, 1, 100, 150, null);
		// 176 - 240 = -64 and 220 - 320 = -100, so the square placed at (100,150) shows at
		// (36,50).
		c = Host.play("d4.swf", s.action(setMember(new Swf.Actions(), "Stage", "align", "BR")).showFrame().bytes());
		// noScale, bottom right: the stage's top left corner lies at (-64,-100)
		assertEquals("[36, 50, 75, 89]", box(c, shot(c), 0xFF0000));
	}

	/** Dirty rectangles: a clip moved in the next frame is drawn at its new place and its old place is repainted. */
	@Test
	public void redrawsWhatMoved() throws Exception {
		Swf s = movie().background(0xFFFFFF).rect(1, 40, 40, 0xFFFF0000).place(1, 1, 10, 10, null).showFrame();
		// Stop (0x07) holds the second frame, so the movie does not loop back to the first
		// position.
		VideoDisplay c = Host.play("d6.swf", move(s, 1, 100, 100).action(new Swf.Actions().op(0x07)).showFrame().bytes());
		Thread.sleep(300);
		assertEquals("[100, 100, 139, 139]", box(c, shot(c), 0xFF0000));
	}

	/** A mask layer (clipDepth) clips the depths above it, up to and with its clip depth, to its bounds. */
	@Test
	public void masksClipToTheirBounds() throws Exception {
		Swf s = movie().background(0xFFFFFF).rect(1, 100, 100, 0xFFFF0000).rect(2, 20, 20, 0xFF00FF00).rect(3, 100, 100, 0xFF0000FF);
		// The green 20 x 20 square at depth 1 clips only depth 2: the red square there is cut to
		// 20 x 20, while the blue one at depth 3 is drawn whole.
		mask(s, 1, 2, 2).place(2, 1, 0, 0, null).place(3, 3, 0, 110, null);
		VideoDisplay c = Host.play("d7.swf", s.showFrame().bytes());
		int[] px = shot(c);
		assertEquals("masked", "[0, 0, 19, 19]", box(c, px, 0xFF0000));
		assertEquals("the mask itself is not drawn", "null", box(c, px, 0x00FF00));
		assertEquals("above the clip depth", "[0, 110, 99, 209]", box(c, px, 0x0000FF));
	}

	/** cacheAsBitmap draws the clip through its off-screen bitmap, transparent around the shape, also once moved. */
	@Test
	public void cacheAsBitmap() throws Exception {
		Swf s = movie().background(0xFFFFFF).sprite(2, shape(new Swf(), 1, solid(0xFFFF0000), 0, 0, 40, 0, 0, 40).place(1, 1, 0, 0, null).showFrame());
		s.place(1, 2, 10, 10, "mc").action(setMember(new Swf.Actions(), "mc", "cacheAsBitmap", 1)).showFrame();
		// next frame: mc._x = mc.cacheAsBitmap * 100 (the getter is true once the clip has its bitmap)
		Swf.Actions a = new Swf.Actions().push("mc").op(0x1C).push("_x").push("mc").op(0x1C).push("cacheAsBitmap").op(0x4E);
		// true times 100 (0x0C) gives 100 for _x, stored by 0x4F; Stop (0x07) holds this frame.
		VideoDisplay c = Host.play("d8.swf", s.action(a.push(100).op(0x0C).op(0x4F).op(0x07)).showFrame().bytes());
		Thread.sleep(300);
		int[] px = shot(c);
		assertEquals("[100, 10, 139, 49]", box(c, px, 0xFF0000));
		// Local (35,35) lies outside the triangle but inside its 40 x 40 bounds, so the cached
		// bitmap must be transparent there.
		assertEquals(0xFFFFFF, at(c, px, 135, 45));
		assertEquals("no key colour left", "null", box(c, px, 0xFF00FF));
	}

	/** opaqueBackground fills the clip's bounds behind its content. */
	@Test
	public void opaqueBackground() throws Exception {
		Swf s = movie().background(0xFFFFFF).sprite(2, shape(new Swf(), 1, solid(0xFFFF0000), 0, 0, 40, 0, 0, 40).place(1, 1, 0, 0, null).showFrame());
		s.place(1, 2, 10, 10, "mc").action(setMember(new Swf.Actions(), "mc", "opaqueBackground", 0x00FF00));
		VideoDisplay c = Host.play("d9.swf", s.showFrame().bytes());
		int[] px = shot(c);
		// Local (35,35) lies outside the triangle but inside its bounds, so only the background
		// colour shows there.
		assertEquals(0x00FF00, at(c, px, 45, 45));
		assertEquals(0xFF0000, at(c, px, 12, 12));
	}

	/**
	 * Static text: DefineText glyphs of a DefineFont are filled in the text colour, moved by the text matrix, the
	 * placement and each glyph's advance; the hole of a glyph stays open.
	 */
	@Test
	public void staticTextDrawsItsGlyphs() throws Exception {
		// Glyph outlines use a 1024-unit em with y up to -1024; at 20 px per em this square is 20
		// x 20.
		int[] square = { 0, -1024, 1024, -1024, 1024, 0, 0, 0 };
		// The second glyph's inner contour spans 256 to 768, or 5 to 15 px, leaving a 10 x 10
		// hole: 400 - 100 = 300 filled pixels.
		Swf s = movie().background(0xFFFFFF).font(5, new int[][] { square }, new int[][] { square, { 256, -768, 256, -256, 768, -256, 768, -768 } });
		s.text(6, 5, 20, 30, 0x0000FF, 20, 30, 0, 1).place(1, 6, 10, 10, null).rect(1, 20, 20, 0xFFFF0000).place(2, 1, 100, 100, null);
		VideoDisplay c = Host.play("t3.swf", s.showFrame().bytes());
		int[] px = shot(c);
		assertEquals("[30, 40, 79, 59]", box(c, px, 0x0000FF));
		int blue = 0;
		for (int p : px) blue += p == 0x0000FF ? 1 : 0;
		assertEquals("a 20 x 20 square and a ring around a 10 x 10 hole", 400 + 300, blue);
		// (70,50) is 10 px into the second glyph, drawn from (60,40), inside its hole.
		assertEquals("the hole", 0xFFFFFF, at(c, px, 70, 50));
		assertEquals("[100, 100, 119, 119]", box(c, px, 0xFF0000));
		// Drawing must leave the shared identity transform unchanged.
		assertEquals("the shared identity matrix", FixedPoint.ONE, Transform.IDENTITY.scaleX);
	}
}
