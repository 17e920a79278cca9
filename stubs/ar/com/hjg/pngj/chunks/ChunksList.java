/*
 * Stand-in for ChunksList of the PNGJ 1.x library (ar.com.hjg.pngj.chunks): the chunks of a PNG,
 * in file order, as PngReader read them.
 */
package ar.com.hjg.pngj.chunks;

import java.util.ArrayList;
import java.util.List;

public class ChunksList {
	private final List<PngChunk> chunks = new ArrayList<PngChunk>();

	public List<PngChunk> getChunks() {
		return chunks;
	}

	/** chunkGroup: the part of the file the chunk was read in; the list keeps only their order. */
	public void appendReadChunk(PngChunk chunk, int chunkGroup) {
		chunks.add(chunk);
	}
}
