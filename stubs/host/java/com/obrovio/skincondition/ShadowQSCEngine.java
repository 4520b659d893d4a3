// Stand-in for libquramskincondition, the skin engine's native library, which can't be had. It is a
// Robolectric shadow of QSCEngine (named in robolectric.properties): __staticInitializer__ replaces
// the static block that loads the library, and each @Implementation replaces one of QSCEngine's
// natives. It works plainly from the picture it is given: the JPEG is decoded and turned by its EXIF
// orientation code, the face is the largest skin-toned region, the landmarks sit inside it where
// the face model (assets data/model/face_model.txt) puts them, and the scores and overlays come
// from the colours of the skin inside the face line. Pictures are read and written with the host's
// javax.imageio.
package com.obrovio.skincondition;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = QSCEngine.class, isInAndroidSdk = false)
public class ShadowQSCEngine {
	private static final int OK = 0;
	private static final int FAIL = -1;
	private static final int NOT_CREATED = QSCEngine.QSC_RES_FAIL_INSTANCING;
	private static final int CANCELED = QSCEngine.QSC_RES_CANCELED;
	private static final int NO_FACE = -3;

	private static final String[] OVERLAY_NAMES = { "melanin_overlay", "erythema_overlay", "pore_overlay", "wrinkle_overlay" };
	// overlay tint per analysis: brown spots, red, dark blue pores, violet lines
	private static final int[] OVERLAY_COLORS = { 0x3B1E08, 0xE0202A, 0x1A2A9A, 0x8A2BE2 };

	private static final Object LOCK = new Object();
	private static volatile boolean stop;

	// from create(): the engine's data
	private static boolean created;
	private static int[] version = new int[3];
	private static int[] skinRange, maskRange;
	private static float[] model;

	// from setimage(): the picture turned upright, as 0xRRGGBB, and its landmarks
	private static int[] image;
	private static int imageW, imageH;
	private static float[] pts, oriPts;

	// from prepare(): the face crop and per-pixel indices inside it
	private static int cropX, cropY, cropW, cropH;
	private static float[] melanin, erythema;
	private static boolean[] mask;
	private static float[] stretched;
	private static int skinMean;
	// from nativeAnalyze(): how strongly each crop pixel shows the fault, 0..1, per mode
	private static float[][] faults = new float[4][];

	@Implementation
	protected static void __staticInitializer__() {
		// what the static block sets besides loading the library
		ReflectionHelpers.setStaticField(QSCEngine.class, "version", new int[3]);
		ReflectionHelpers.setStaticField(QSCEngine.class, "AVAILABLE_DATE", new int[] { 2017, 9, 7 });
	}

	/** Reads version.txt and the face model under assetPath/data. */
	@Implementation
	protected static int create(String assetPath) {
		synchronized (LOCK) {
			created = false;
			try {
				String[] v = read(new File(assetPath, "data/version.txt")).trim().split("\\.");
				for (int i = 0; i < 3; i++) {
					version[i] = Integer.parseInt(v[i].trim());
				}
				List<float[]> points = new ArrayList<>();
				for (String line : read(new File(assetPath, "data/model/face_model.txt")).split("\n")) {
					String[] f = line.trim().split("\\s+");
					if (f[0].equals("skin") || f[0].equals("mask")) {
						int[] range = new int[5];
						for (int i = 0; i < 5; i++) {
							range[i] = Integer.parseInt(f[i + 1]);
						}
						if (f[0].equals("skin")) {
							skinRange = range;
						} else {
							maskRange = range;
						}
					} else if (f[0].equals("pt")) {
						points.add(new float[] { Integer.parseInt(f[1]), Float.parseFloat(f[2]), Float.parseFloat(f[3]) });
					}
				}
				model = new float[points.size() * 2];
				for (float[] p : points) {
					model[(int) p[0] * 2] = p[1];
					model[(int) p[0] * 2 + 1] = p[2];
				}
				created = skinRange != null && maskRange != null && model.length > 0;
			} catch (IOException | RuntimeException e) {
				System.err.println("QSC stand-in: engine data missing under " + assetPath + ": " + e);
			}
			return created ? OK : FAIL;
		}
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Implementation
	protected static int getVersion(int[] v) {
		System.arraycopy(version, 0, v, 0, 3);
		return created ? OK : NOT_CREATED;
	}

	@Implementation
	protected static int setStopFlag(boolean stopFlag) {
		stop = stopFlag;
		return OK;
	}

	@Implementation
	protected static int getLandmarkCount() {
		return created ? model.length / 2 : 0;
	}

	/** Decodes size bytes of JPEG, turns it by the EXIF code, finds the face and its landmarks. */
	@Implementation
	protected static int setimage(byte[] jpeg, int size, int rotate) {
		synchronized (LOCK) {
			if (!created) {
				return NOT_CREATED;
			}
			image = null;
			pts = oriPts = null;
			clearAnalysis();
			BufferedImage bi;
			try {
				bi = ImageIO.read(new ByteArrayInputStream(jpeg, 0, size));
			} catch (IOException e) {
				bi = null;
			}
			if (bi == null) {
				return FAIL;
			}
			int w = bi.getWidth(), h = bi.getHeight();
			int[] src = bi.getRGB(0, 0, w, h, null, 0, w);
			boolean swap = rotate >= 5 && rotate <= 8;
			imageW = swap ? h : w;
			imageH = swap ? w : h;
			image = new int[imageW * imageH];
			for (int y = 0; y < imageH; y++) {
				for (int x = 0; x < imageW; x++) {
					int sx, sy;
					switch (rotate) {
						case 2: sx = w - 1 - x; sy = y; break;
						case 3: sx = w - 1 - x; sy = h - 1 - y; break;
						case 4: sx = x; sy = h - 1 - y; break;
						case 5: sx = y; sy = x; break;
						case 6: sx = y; sy = h - 1 - x; break;
						case 7: sx = w - 1 - y; sy = h - 1 - x; break;
						case 8: sx = w - 1 - y; sy = x; break;
						default: sx = x; sy = y; break;
					}
					image[y * imageW + x] = src[sy * w + sx] & 0xFFFFFF;
				}
			}
			if (stop) {
				return CANCELED;
			}
			final int[] img = image;
			final int iw = imageW;
			float[] box = findFace(imageW, imageH, (x, y) -> isSkinRgb(img[y * iw + x]));
			if (box == null) {
				return NO_FACE;
			}
			pts = place(box);
			oriPts = pts.clone();
			return OK;
		}
	}

	/**
	 * Landmarks of one NV21 preview frame, in the frame turned upright by rotate degrees
	 * (clockwise); 0 when a face is found.
	 */
	@Implementation
	protected static int detectLandmarks(ByteBuffer buf, int width, int height, float[] landmarks, int rotate) {
		if (!created) {
			return NOT_CREATED;
		}
		if (buf == null || buf.capacity() < width * height * 3 / 2 || landmarks.length < model.length) {
			return FAIL;
		}
		final int r = ((rotate % 360) + 360) % 360;
		boolean swap = r == 90 || r == 270;
		int outW = swap ? height : width, outH = swap ? width : height;
		float[] box = findFace(outW, outH, (x, y) -> {
			int sx, sy;
			if (r == 90) {
				sx = y; sy = height - 1 - x;
			} else if (r == 180) {
				sx = width - 1 - x; sy = height - 1 - y;
			} else if (r == 270) {
				sx = width - 1 - y; sy = x;
			} else {
				sx = x; sy = y;
			}
			int luma = buf.get(sy * width + sx) & 0xFF;
			int vu = width * height + (sy / 2) * width + (sx & ~1);
			return isSkin(luma, buf.get(vu + 1) & 0xFF, buf.get(vu) & 0xFF);
		});
		if (box == null) {
			return NO_FACE;
		}
		System.arraycopy(place(box), 0, landmarks, 0, model.length);
		return OK;
	}

	private interface SkinTest {
		boolean at(int x, int y);
	}

	private static boolean isSkinRgb(int rgb) {
		return inRange(skinRange, rgb);
	}

	private static boolean inRange(int[] range, int rgb) {
		int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
		int luma = (int) (0.299 * r + 0.587 * g + 0.114 * b);
		int cb = (int) (128 - 0.168736 * r - 0.331264 * g + 0.5 * b);
		int cr = (int) (128 + 0.5 * r - 0.418688 * g - 0.081312 * b);
		return inRange(range, luma, cb, cr);
	}

	private static boolean isSkin(int luma, int cb, int cr) {
		return inRange(skinRange, luma, cb, cr);
	}

	private static boolean inRange(int[] range, int luma, int cb, int cr) {
		return luma >= range[0] && cb >= range[1] && cb <= range[2] && cr >= range[3] && cr <= range[4];
	}

	/**
	 * The face box {x, y, w, h}: the bounds of the largest skin-toned region, looked at on a grid
	 * of about 160 cells a side; null when that region is too small, too sparse, not face-shaped
	 * or fills the picture. A region much taller than wide is cut, taking the neck for skin.
	 */
	private static float[] findFace(int w, int h, SkinTest skin) {
		int step = Math.max(1, Math.max(w, h) / 160);
		int gw = w / step, gh = h / step;
		if (gw < 4 || gh < 4) {
			return null;
		}
		boolean[] m = new boolean[gw * gh];
		for (int gy = 0; gy < gh; gy++) {
			for (int gx = 0; gx < gw; gx++) {
				m[gy * gw + gx] = skin.at(gx * step + step / 2, gy * step + step / 2);
			}
		}
		boolean[] seen = new boolean[gw * gh];
		int[] queue = new int[gw * gh];
		int best = 0, bx0 = 0, by0 = 0, bx1 = 0, by1 = 0;
		for (int start = 0; start < m.length; start++) {
			if (!m[start] || seen[start]) {
				continue;
			}
			int head = 0, tail = 0, x0 = gw, y0 = gh, x1 = 0, y1 = 0;
			queue[tail++] = start;
			seen[start] = true;
			while (head < tail) {
				int c = queue[head++], cx = c % gw, cy = c / gw;
				x0 = Math.min(x0, cx); x1 = Math.max(x1, cx);
				y0 = Math.min(y0, cy); y1 = Math.max(y1, cy);
				int[] next = { cx > 0 ? c - 1 : -1, cx < gw - 1 ? c + 1 : -1, cy > 0 ? c - gw : -1, cy < gh - 1 ? c + gw : -1 };
				for (int n : next) {
					if (n >= 0 && m[n] && !seen[n]) {
						seen[n] = true;
						queue[tail++] = n;
					}
				}
			}
			if (tail > best) {
				best = tail; bx0 = x0; by0 = y0; bx1 = x1; by1 = y1;
			}
		}
		float bw = bx1 - bx0 + 1, bh = by1 - by0 + 1;
		if (best < 0.02f * gw * gh || best < 0.45f * bw * bh || (bw > 0.9f * gw && bh > 0.9f * gh)) {
			return null;
		}
		if (bh > 1.45f * bw) {
			bh = 1.35f * bw;
		}
		if (bh < 0.9f * bw) {
			return null;
		}
		return new float[] { bx0 * step, by0 * step, bw * step, bh * step };
	}

	private static float[] place(float[] box) {
		float[] p = new float[model.length];
		for (int i = 0; i < model.length / 2; i++) {
			p[i * 2] = box[0] + model[i * 2] * box[2];
			p[i * 2 + 1] = box[1] + model[i * 2 + 1] * box[3];
		}
		return p;
	}

	@Implementation
	protected static int getfacepts(float[] out) {
		return copyPts(pts, out);
	}

	@Implementation
	protected static int getfaceOripts(float[] out) {
		return copyPts(oriPts, out);
	}

	private static int copyPts(float[] from, float[] out) {
		synchronized (LOCK) {
			if (from == null) {
				return FAIL;
			}
			System.arraycopy(from, 0, out, 0, Math.min(from.length, out.length));
			return OK;
		}
	}

	@Implementation
	protected static int adjustfacepts(float[] in) {
		synchronized (LOCK) {
			if (pts == null) {
				return FAIL;
			}
			System.arraycopy(in, 0, pts, 0, Math.min(in.length, pts.length));
			clearAnalysis();
			return OK;
		}
	}

	@Implementation
	protected static int getOrgImageSize() {
		synchronized (LOCK) {
			return image == null ? 0 : imageW * imageH * 3;
		}
	}

	/** The upright picture as B,G,R bytes. */
	@Implementation
	protected static int getOrgImage(byte[] buf, int[] w, int[] h, int[] c) {
		synchronized (LOCK) {
			if (image == null || buf.length < imageW * imageH * 3) {
				w[0] = h[0] = 0;
				return FAIL;
			}
			for (int i = 0; i < image.length; i++) {
				buf[i * 3] = (byte) image[i];
				buf[i * 3 + 1] = (byte) (image[i] >> 8);
				buf[i * 3 + 2] = (byte) (image[i] >> 16);
			}
			w[0] = imageW;
			h[0] = imageH;
			c[0] = 3;
			return OK;
		}
	}

	@Implementation
	protected static int writeOrgImage(String savePath) {
		synchronized (LOCK) {
			return image == null ? FAIL : writeJpeg(image, savePath, "src");
		}
	}

	private static int writeJpeg(int[] rgb, String folder, String name) {
		File dir = new File(folder);
		dir.mkdirs();
		BufferedImage bi = new BufferedImage(imageW, imageH, BufferedImage.TYPE_INT_RGB);
		bi.setRGB(0, 0, imageW, imageH, rgb, 0, imageW);
		try {
			return ImageIO.write(bi, "jpg", new File(dir, name + ".jpg")) ? OK : FAIL;
		} catch (IOException e) {
			return FAIL;
		}
	}

	/** x, y, width, height of the landmarks' bounds widened by a tenth, inside the picture. */
	@Implementation
	protected static int getFaceCropRect(int[] rect) {
		synchronized (LOCK) {
			if (pts == null) {
				return FAIL;
			}
			int[] r = landmarkCrop();
			System.arraycopy(r, 0, rect, 0, 4);
			return OK;
		}
	}

	private static int[] landmarkCrop() {
		float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
		for (int i = 0; i < pts.length / 2; i++) {
			x0 = Math.min(x0, pts[i * 2]); x1 = Math.max(x1, pts[i * 2]);
			y0 = Math.min(y0, pts[i * 2 + 1]); y1 = Math.max(y1, pts[i * 2 + 1]);
		}
		float mx = (x1 - x0) * 0.1f, my = (y1 - y0) * 0.1f;
		int l = Math.max(0, (int) (x0 - mx)), t = Math.max(0, (int) (y0 - my));
		int r = Math.min(imageW, (int) Math.ceil(x1 + mx)), b = Math.min(imageH, (int) Math.ceil(y1 + my));
		return new int[] { l, t, Math.max(0, r - l), Math.max(0, b - t) };
	}

	private static void clearAnalysis() {
		melanin = erythema = stretched = null;
		mask = null;
		faults = new float[4][];
	}

	/**
	 * Score images over the face crop: melanin index log10(255 / R) and erythema index
	 * log10(R / G) per pixel (Dawson's reflectance indices).
	 */
	@Implementation
	protected static int prepare(int age, int gender) {
		synchronized (LOCK) {
			if (image == null || pts == null) {
				return FAIL;
			}
			clearAnalysis();
			int[] r = landmarkCrop();
			cropX = r[0]; cropY = r[1]; cropW = r[2]; cropH = r[3];
			if (cropW < 8 || cropH < 8) {
				return FAIL;
			}
			float[] mel = new float[cropW * cropH], ery = new float[cropW * cropH];
			for (int y = 0; y < cropH; y++) {
				if (stop) {
					return CANCELED;
				}
				for (int x = 0; x < cropW; x++) {
					int p = image[(cropY + y) * imageW + cropX + x];
					int red = Math.max(1, (p >> 16) & 0xFF), green = Math.max(1, (p >> 8) & 0xFF);
					mel[y * cropW + x] = (float) Math.log10(255.0 / red);
					ery[y * cropW + x] = (float) Math.log10((double) red / green);
				}
			}
			melanin = mel;
			erythema = ery;
			return OK;
		}
	}

	/** Same as prepare, for the simulations. */
	@Implementation
	protected static int prepareSource(int age, int gender) {
		return prepare(age, gender);
	}

	/**
	 * The skin to analyse: inside the face line closed over the forehead, without the eyebrows,
	 * eyes, nostrils and lips, and what is not skin-coloured (hair, glasses; the model's mask range
	 * takes in red and dark skin too); for a man also without the beard below the nose.
	 */
	@Implementation
	protected static int prepareMask(int gender) {
		synchronized (LOCK) {
			if (melanin == null) {
				return FAIL;
			}
			float[][] face = polygon(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 72, 70, 71);
			float[][][] holes = { polygon(15, 16, 17, 18, 19, 20), polygon(21, 22, 23, 24, 25, 26), polygon(27, 28, 29, 30),
					polygon(31, 32, 33, 34), polygon(40, 41, 39, 43, 42), polygon(47, 48, 59, 49, 60, 50, 51, 52, 62, 53, 61, 54) };
			float beard = gender == QSCParams.QSCPARAM_GENDER_MALE ? pts[39 * 2 + 1] : Float.MAX_VALUE;
			float grow = (pts[14 * 2] - pts[0]) * 0.03f;
			boolean[] m = new boolean[cropW * cropH];
			int count = 0;
			for (int y = 0; y < cropH; y++) {
				if (stop) {
					return CANCELED;
				}
				for (int x = 0; x < cropW; x++) {
					float px = cropX + x + 0.5f, py = cropY + y + 0.5f;
					boolean in = py < beard && inside(face, px, py);
					for (int k = 0; in && k < holes.length; k++) {
						in = !nearOrInside(holes[k], px, py, grow);
					}
					m[y * cropW + x] = in && inRange(maskRange, image[(cropY + y) * imageW + cropX + x]);
					count += m[y * cropW + x] ? 1 : 0;
				}
			}
			if (count < 64) {
				return FAIL;
			}
			mask = m;
			long r = 0, g = 0, b = 0;
			for (int i = 0; i < m.length; i++) {
				if (m[i]) {
					int p = image[(cropY + i / cropW) * imageW + cropX + i % cropW];
					r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
				}
			}
			skinMean = (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
			return OK;
		}
	}

	/** Luminance of the face crop stretched so that its 2nd..98th percentiles span 0..255. */
	@Implementation
	protected static int prepareStretchImage() {
		synchronized (LOCK) {
			if (melanin == null) {
				return FAIL;
			}
			float[] luma = new float[cropW * cropH];
			int[] hist = new int[256];
			for (int y = 0; y < cropH; y++) {
				if (stop) {
					return CANCELED;
				}
				for (int x = 0; x < cropW; x++) {
					int p = image[(cropY + y) * imageW + cropX + x];
					int l = (int) (0.299 * ((p >> 16) & 0xFF) + 0.587 * ((p >> 8) & 0xFF) + 0.114 * (p & 0xFF));
					luma[y * cropW + x] = l;
					hist[l]++;
				}
			}
			int lo = percentile(hist, luma.length, 0.02f), hi = Math.max(lo + 1, percentile(hist, luma.length, 0.98f));
			for (int i = 0; i < luma.length; i++) {
				luma[i] = Math.max(0, Math.min(255, (luma[i] - lo) * 255f / (hi - lo)));
			}
			stretched = luma;
			return OK;
		}
	}

	private static int percentile(int[] hist, int total, float q) {
		int sum = 0;
		for (int i = 0; i < 256; i++) {
			sum += hist[i];
			if (sum >= total * q) {
				return i;
			}
		}
		return 255;
	}

	/**
	 * scores[0] = raw score, higher is worse: 0 melanin (0..1), 1 erythema (0..0.25), 2 pore
	 * (0..1100), 3 wrinkle (0..100). A strength above 50 makes the analysis more sensitive.
	 */
	@Implementation
	protected static int nativeAnalyze(int mode, QSCParams qp, float[] scores) {
		synchronized (LOCK) {
			if (mask == null || stretched == null) {
				return FAIL;
			}
			int n = 0;
			for (boolean b : mask) {
				n += b ? 1 : 0;
			}
			float[] fault = new float[mask.length];
			float score;
			if (mode == 0) {
				// pigment spots: melanin index well above the skin's median
				float sens = 1.5f - qp.strength_melanin / 100f;
				float median = median(melanin), sum = 0;
				int spots = 0;
				for (int i = 0; i < mask.length; i++) {
					if (mask[i]) {
						sum += melanin[i];
						fault[i] = clamp((melanin[i] - median - 0.06f * sens) / (0.1f * sens));
						spots += fault[i] > 0 ? 1 : 0;
					}
				}
				score = Math.min(1f, 0.5f * (sum / n) / (float) Math.log10(255.0 / 64) + 4f * spots / n);
			} else if (mode == 1) {
				// redness: erythema index above that of even skin; the overlay marks what is redder
				// than the rest of this face
				float base = 0.06f + (50 - qp.strength_erythema) / 1000f, median = median(erythema), sum = 0;
				for (int i = 0; i < mask.length; i++) {
					if (mask[i]) {
						sum += Math.max(0, erythema[i] - base);
						fault[i] = clamp((erythema[i] - median - 0.02f) / 0.08f);
					}
				}
				score = Math.min(0.25f, sum / n);
			} else if (mode == 2 || mode == 3) {
				// pores: small dots darker than their surroundings; wrinkles: longer dark lines,
				// seen as dark pixels against a wider surround
				int radius = Math.max(2, cropW / (mode == 2 ? 120 : 40));
				float[] local = boxMean(stretched, cropW, cropH, radius);
				float drop = (mode == 2 ? 20f : 14f) * (1.5f - (mode == 2 ? qp.strength_pore : qp.strength_wrinkle) / 100f);
				int dark = 0;
				for (int i = 0; i < mask.length; i++) {
					if (stop) {
						return CANCELED;
					}
					if (mask[i] && stretched[i] < local[i] - drop) {
						fault[i] = clamp((local[i] - drop - stretched[i]) / drop + 0.5f);
						dark++;
					}
				}
				score = mode == 2 ? Math.min(1100f, 11000f * dark / n) : Math.min(100f, 1000f * dark / n);
			} else {
				return FAIL;
			}
			if (stop) {
				return CANCELED;
			}
			faults[mode] = fault;
			scores[0] = score;
			return OK;
		}
	}

	private static float clamp(float v) {
		return Math.max(0f, Math.min(1f, v));
	}

	private static float median(float[] v) {
		float[] in = new float[v.length];
		int n = 0;
		for (int i = 0; i < v.length; i++) {
			if (mask[i]) {
				in[n++] = v[i];
			}
		}
		java.util.Arrays.sort(in, 0, n);
		return in[n / 2];
	}

	private static float[] boxMean(float[] v, int w, int h, int r) {
		double[] sum = new double[(w + 1) * (h + 1)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				sum[(y + 1) * (w + 1) + x + 1] = v[y * w + x] + sum[y * (w + 1) + x + 1] + sum[(y + 1) * (w + 1) + x] - sum[y * (w + 1) + x];
			}
		}
		float[] out = new float[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int x0 = Math.max(0, x - r), y0 = Math.max(0, y - r), x1 = Math.min(w, x + r + 1), y1 = Math.min(h, y + r + 1);
				double s = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0];
				out[y * w + x] = (float) (s / ((x1 - x0) * (y1 - y0)));
			}
		}
		return out;
	}

	/** Writes each analysed mode as the picture with its faults tinted: sdcardPath/<mode>_overlay.jpg. */
	@Implementation
	protected static int nativeSaveResultImage(String sdcardPath) {
		synchronized (LOCK) {
			int written = 0;
			for (int mode = 0; mode < 4; mode++) {
				if (faults[mode] != null && image != null) {
					int[] out = image.clone();
					for (int i = 0; i < faults[mode].length; i++) {
						float a = 0.75f * faults[mode][i];
						if (a > 0) {
							int at = (cropY + i / cropW) * imageW + cropX + i % cropW;
							out[at] = blend(out[at], OVERLAY_COLORS[mode], a);
						}
					}
					written += writeJpeg(out, sdcardPath, OVERLAY_NAMES[mode]) == OK ? 1 : 0;
				}
			}
			return written > 0 ? OK : FAIL;
		}
	}

	@Implementation
	protected static int nativeReleaseResultImage() {
		synchronized (LOCK) {
			faults = new float[4][];
			return OK;
		}
	}

	/** relaxed_image.jpg: the chosen faults moved towards the skin's mean colour by offset (0..1). */
	@Implementation
	protected static int relaxSimulation(float offset, boolean bUseMelanin, boolean bUseErythema, boolean bUsePore, String sdcardPath) {
		return simulate(offset, new boolean[] { bUseMelanin, bUseErythema, bUsePore }, sdcardPath, "relaxed_image");
	}

	/** worsen_image.jpg: the chosen faults moved away from the skin's mean colour by offset. */
	@Implementation
	protected static int worsenSimulation(float offset, boolean bUseMelanin, boolean bUseErythema, boolean bUsePore, String sdcardPath) {
		return simulate(-offset, new boolean[] { bUseMelanin, bUseErythema, bUsePore }, sdcardPath, "worsen_image");
	}

	private static int simulate(float offset, boolean[] use, String path, String name) {
		synchronized (LOCK) {
			if (image == null || mask == null) {
				return FAIL;
			}
			int[] out = image.clone();
			for (int mode = 0; mode < 3; mode++) {
				if (!use[mode] || faults[mode] == null) {
					continue;
				}
				for (int i = 0; i < faults[mode].length; i++) {
					float a = offset * faults[mode][i];
					if (a != 0) {
						int at = (cropY + i / cropW) * imageW + cropX + i % cropW;
						out[at] = blend(out[at], skinMean, a);
					}
				}
			}
			return writeJpeg(out, path, name);
		}
	}

	// a of the way from p to q; a below 0 goes away from q
	private static int blend(int p, int q, float a) {
		int out = 0;
		for (int s = 16; s >= 0; s -= 8) {
			int c = (p >> s) & 0xFF, t = (q >> s) & 0xFF;
			out |= Math.max(0, Math.min(255, Math.round(c + (t - c) * a))) << s;
		}
		return out;
	}

	private static float[][] polygon(int... idx) {
		float[][] poly = new float[idx.length][];
		for (int i = 0; i < idx.length; i++) {
			poly[i] = new float[] { pts[idx[i] * 2], pts[idx[i] * 2 + 1] };
		}
		return poly;
	}

	private static boolean inside(float[][] poly, float x, float y) {
		boolean in = false;
		for (int i = 0, j = poly.length - 1; i < poly.length; j = i++) {
			if ((poly[i][1] > y) != (poly[j][1] > y)
					&& x < (poly[j][0] - poly[i][0]) * (y - poly[i][1]) / (poly[j][1] - poly[i][1]) + poly[i][0]) {
				in = !in;
			}
		}
		return in;
	}

	// inside the polygon or its bounds grown by d, so that the skin just around a part is left out too
	private static boolean nearOrInside(float[][] poly, float x, float y, float d) {
		if (inside(poly, x, y)) {
			return true;
		}
		float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
		for (float[] p : poly) {
			x0 = Math.min(x0, p[0]); x1 = Math.max(x1, p[0]);
			y0 = Math.min(y0, p[1]); y1 = Math.max(y1, p[1]);
		}
		return x > x0 - d && x < x1 + d && y > y0 - d && y < y1 + d;
	}
}
