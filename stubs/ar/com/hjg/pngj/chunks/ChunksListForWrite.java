/*
 * Stand-in for ChunksListForWrite of the PNGJ 1.x library (ar.com.hjg.pngj.chunks): a PngWriter's
 * chunks; those queued are written before the image data.
 */
package ar.com.hjg.pngj.chunks;

import java.util.ArrayList;
import java.util.List;

public class ChunksListForWrite extends ChunksList {
	private final List<PngChunk> queued = new ArrayList<PngChunk>();

	public void queue(PngChunk chunk) {
		queued.add(chunk);
	}

	public List<PngChunk> getQueued() {
		return queued;
	}
}
