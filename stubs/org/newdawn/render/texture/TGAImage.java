package org.newdawn.render.texture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.newdawn.util.ResourceLoader;

/**
 * Part of the engine stand-in (the engine is not available): the pixels of an uncompressed
 * 24 or 32 bit TGA image read from the classpath, as RGBA bytes with the top row first.
 */
public class TGAImage {
	/** The width of the image in pixels */
	public final int width;
	/** The height of the image in pixels */
	public final int height;
	/** The RGBA pixels, top row first */
	public final ByteBuffer pixels;

	/**
	 * Read an image
	 * 
	 * @param ref The classpath reference of the TGA file
	 * @throws IOException Indicates the image is missing or not an uncompressed 24/32 bit TGA
	 */
	public TGAImage(String ref) throws IOException {
		InputStream in = ResourceLoader.getResourceAsStream(ref);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, read);
		}
		in.close();
		byte[] data = bytes.toByteArray();

		int bpp = data.length > 17 ? data[16] & 0xff : 0;
		if ((data.length < 18) || (data[2] != 2) || ((bpp != 24) && (bpp != 32))) {
			throw new IOException("Not an uncompressed 24/32 bit TGA: "+ref);
		}
		width = (data[12] & 0xff) | ((data[13] & 0xff) << 8);
		height = (data[14] & 0xff) | ((data[15] & 0xff) << 8);
		int size = bpp / 8;
		int start = 18 + (data[0] & 0xff);
		if (data.length < start + (width * height * size)) {
			throw new IOException("Truncated TGA: "+ref);
		}
		// rows are stored bottom up unless bit 5 of the descriptor is set
		boolean topDown = (data[17] & 0x20) != 0;

		pixels = BufferUtils.createByteBuffer(width * height * 4);
		for (int y = 0; y < height; y++) {
			int row = start + ((topDown ? y : height - 1 - y) * width * size);
			for (int x = 0; x < width; x++) {
				int p = row + (x * size);
				pixels.put(data[p + 2]).put(data[p + 1]).put(data[p]);
				pixels.put(size == 4 ? data[p + 3] : (byte) 255);
			}
		}
		pixels.flip();
	}
}
