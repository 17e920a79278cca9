/*
 * Stand-in for FileHelper of the PNGJ 1.x library (ar.com.hjg.pngj): opens a PNG file for
 * reading or writing.
 */
package ar.com.hjg.pngj;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FileHelper {

	public static PngReader createPngReader(File file) {
		try {
			return new PngReader(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			throw new RuntimeException("cannot read " + file, e);
		}
	}

	public static PngWriter createPngWriter(File file, ImageInfo info, boolean allowOverwrite) {
		if (file.exists() && !allowOverwrite) {
			throw new IllegalStateException(file + " exists and may not be overwritten");
		}
		try {
			return new PngWriter(new FileOutputStream(file), info);
		} catch (FileNotFoundException e) {
			throw new RuntimeException("cannot write " + file, e);
		}
	}
}
