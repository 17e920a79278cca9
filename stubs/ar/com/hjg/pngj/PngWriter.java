/*
 * Stand-in for PngWriter of the PNGJ 1.x library (ar.com.hjg.pngj): writes a non-interlaced PNG of
 * 8-bit RGB or RGBA samples, rows given in order (filter type None), with the queued chunks before
 * the image data. Everything is written by end().
 */
package ar.com.hjg.pngj;

import ar.com.hjg.pngj.chunks.ChunksListForWrite;
import ar.com.hjg.pngj.chunks.PngChunk;
import ar.com.hjg.pngj.chunks.PngChunkUNKNOWN;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class PngWriter {
	private final ImageInfo info;
	private final DataOutputStream out;
	private final ChunksListForWrite chunks = new ChunksListForWrite();
	private final Deflater deflater = new Deflater();
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	private final DeflaterOutputStream compressor = new DeflaterOutputStream(data, deflater);
	private int nextRow;

	PngWriter(OutputStream stream, ImageInfo info) {
		this.out = new DataOutputStream(new BufferedOutputStream(stream));
		this.info = info;
	}

	public ChunksListForWrite getChunkList() {
		return chunks;
	}

	public void writeRow(int[] scanline, int row) {
		if (row != nextRow) {
			throw new IllegalArgumentException("rows are written in order: expected " + nextRow + ", not " + row);
		}
		byte[] raw = new byte[info.cols * info.channels + 1];
		// raw[0] stays 0: filter type None
		for (int i = 1; i < raw.length; i++) {
			raw[i] = (byte) scanline[i - 1];
		}
		try {
			compressor.write(raw);
		} catch (IOException e) {
			throw new RuntimeException("cannot write PNG", e);
		}
		nextRow++;
	}

	public void end() {
		try {
			if (nextRow != info.rows) {
				throw new IllegalStateException(nextRow + " of " + info.rows + " rows written");
			}
			compressor.close();
			out.write(PngReader.SIGNATURE);
			ByteBuffer header = ByteBuffer.allocate(13);
			header.putInt(info.cols).putInt(info.rows).put((byte) 8).put((byte) (info.alpha ? 6 : 2));
			// compression, filter and interlace methods stay 0
			writeChunk("IHDR", header.array());
			for (PngChunk chunk : chunks.getQueued()) {
				writeChunk(chunk.id, ((PngChunkUNKNOWN) chunk).getData());
			}
			writeChunk("IDAT", data.toByteArray());
			writeChunk("IEND", new byte[0]);
			out.flush();
		} catch (IOException e) {
			throw new RuntimeException("cannot write PNG", e);
		} finally {
			deflater.end();
			try {
				out.close();
			} catch (IOException e) {
				// flushed above; nothing is lost
			}
		}
	}

	private void writeChunk(String id, byte[] chunkData) throws IOException {
		byte[] type = id.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(type);
		crc.update(chunkData);
		out.writeInt(chunkData.length);
		out.write(type);
		out.write(chunkData);
		out.writeInt((int) crc.getValue());
	}
}
