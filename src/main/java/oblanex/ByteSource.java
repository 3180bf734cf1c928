/*
 * Abstract readable byte range; openStream reads the whole source by opening the range from zero
 * to size().
 */
package oblanex;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public abstract class ByteSource implements Closeable {
	public final synchronized InputStream openStream() throws IOException {
		return openRange(0L, size());
	}

	public abstract long size();

	public abstract InputStream openRange(long start, long length) throws IOException;
}
