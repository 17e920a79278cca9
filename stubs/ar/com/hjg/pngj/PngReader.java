/*
 * Stand-in for PngReader of the PNGJ 1.x library (ar.com.hjg.pngj): reads a non-interlaced PNG of
 * 8-bit RGB or RGBA samples row by row (rows in order), undoing the row filters, and keeps the
 * file's ancillary chunks (such as the npTc nine-patch chunk) as PngChunkUNKNOWN in
 * getChunksList(): those before the image data once readFirstChunks() or the first readRow() has
 * run, the rest after end().
 */
package ar.com.hjg.pngj;

import ar.com.hjg.pngj.chunks.ChunksList;
import ar.com.hjg.pngj.chunks.PngChunkUNKNOWN;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PngReader {
	static final byte[] SIGNATURE = { (byte) 137, 80, 78, 71, 13, 10, 26, 10 };

	public final ImageInfo imgInfo;
	private final DataInputStream in;
	private final ChunksList chunks = new ChunksList();
	/** Set up by readFirstChunks() with the whole image data. */
	private Inflater inflater;
	/** Id of the last chunk read. */
	private String chunkId;
	private int[] previous;
	private int nextRow;

	PngReader(InputStream stream) {
		in = new DataInputStream(new BufferedInputStream(stream));
		try {
			byte[] signature = new byte[8];
			in.readFully(signature);
			if (!Arrays.equals(signature, SIGNATURE)) {
				throw new IOException("not a PNG file");
			}
			ByteBuffer header = ByteBuffer.wrap(readChunk());
			if (!chunkId.equals("IHDR") || header.capacity() != 13) {
				throw new IOException("PNG file without header");
			}
			int cols = header.getInt();
			int rows = header.getInt();
			int bitDepth = header.get();
			int colorType = header.get();
			if ((colorType != 2 && colorType != 6) || header.get(12) != 0) {
				throw new IOException("only non-interlaced RGB and RGBA images are supported");
			}
			imgInfo = new ImageInfo(cols, rows, bitDepth, colorType == 6);
			previous = new int[cols * imgInfo.channels];
		} catch (IOException e) {
			close();
			throw new RuntimeException("cannot read PNG", e);
		}
	}

	public ChunksList getChunksList() {
		return chunks;
	}

	/** Reads the chunks up to and including the image data. */
	public void readFirstChunks() {
		if (inflater != null) {
			return;
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			byte[] chunk = readChunk();
			while (!chunkId.equals("IDAT")) {
				keep(chunk, 1);
				chunk = readChunk();
			}
			while (chunkId.equals("IDAT")) {
				data.write(chunk);
				chunk = readChunk();
			}
			keep(chunk, 5);
		} catch (IOException e) {
			throw new RuntimeException("cannot read PNG", e);
		}
		inflater = new Inflater();
		inflater.setInput(data.toByteArray());
	}

	public ImageLine readRow(int row) {
		readFirstChunks();
		if (row != nextRow) {
			throw new IllegalArgumentException("rows are read in order: expected " + nextRow + ", not " + row);
		}
		int bpp = imgInfo.channels;
		byte[] raw = new byte[previous.length + 1];
		try {
			for (int n = 0; n < raw.length;) {
				int k = inflater.inflate(raw, n, raw.length - n);
				if (k == 0 && (inflater.finished() || inflater.needsInput())) {
					throw new DataFormatException("image data ends at row " + row);
				}
				n += k;
			}
		} catch (DataFormatException e) {
			throw new RuntimeException("cannot read PNG", e);
		}
		int[] line = new int[previous.length];
		for (int i = 0; i < line.length; i++) {
			int a = i >= bpp ? line[i - bpp] : 0;
			int b = previous[i];
			int c = i >= bpp ? previous[i - bpp] : 0;
			int x = raw[i + 1] & 0xff;
			switch (raw[0]) {
			case 0:
				break;
			case 1:
				x += a;
				break;
			case 2:
				x += b;
				break;
			case 3:
				x += (a + b) >> 1;
				break;
			case 4:
				x += paeth(a, b, c);
				break;
			default:
				throw new RuntimeException("bad filter type " + raw[0] + " at row " + row);
			}
			line[i] = x & 0xff;
		}
		previous = line;
		nextRow++;
		return new ImageLine(line.clone());
	}

	/** Reads the chunks left after the image data and closes the file. */
	public void end() {
		try {
			readFirstChunks();
			while (!chunkId.equals("IEND")) {
				keep(readChunk(), 5);
			}
		} catch (IOException e) {
			throw new RuntimeException("cannot read PNG", e);
		} finally {
			if (inflater != null) {
				inflater.end();
			}
			close();
		}
	}

	private static int paeth(int a, int b, int c) {
		int p = a + b - c;
		int pa = Math.abs(p - a);
		int pb = Math.abs(p - b);
		int pc = Math.abs(p - c);
		return (pa <= pb && pa <= pc) ? a : (pb <= pc ? b : c);
	}

	/** Reads one chunk, checking its CRC: sets chunkId and answers its data. */
	private byte[] readChunk() throws IOException {
		int length = in.readInt();
		byte[] type = new byte[4];
		in.readFully(type);
		if (length < 0) {
			throw new IOException("bad chunk length");
		}
		byte[] data = new byte[length];
		in.readFully(data);
		CRC32 crc = new CRC32();
		crc.update(type);
		crc.update(data);
		chunkId = new String(type, "US-ASCII");
		if (in.readInt() != (int) crc.getValue()) {
			throw new IOException("bad CRC in chunk " + chunkId);
		}
		return data;
	}

	/** Keeps the chunk just read if it is ancillary (its id starts with a lower-case letter). */
	private void keep(byte[] data, int group) {
		if (Character.isLowerCase(chunkId.charAt(0))) {
			PngChunkUNKNOWN chunk = new PngChunkUNKNOWN(chunkId, imgInfo);
			chunk.setData(data);
			chunks.appendReadChunk(chunk, group);
		}
	}

	private void close() {
		try {
			in.close();
		} catch (IOException e) {
			// nothing left to read
		}
	}
}
