package oblanex;

import java.io.IOException;
import java.io.InputStream;

/**
 * A byte source that is a slice of a backing source.
 */
public final class SlicedByteSource extends ByteSource {
	/**
	 * Start and end are clamped to [0, source.size()] at construction, so size() is never
	 * negative.
	 */
	public final ByteSource source;
	public final long start;
	public final long end;

	public SlicedByteSource(ByteSource source, long start, long length, boolean unused) {
		this.source = source;
		this.start = clamp(start);
		this.end = clamp(this.start + length);
	}

	@Override
	public final InputStream openRange(long start, long length) throws IOException {
		// Reads from the requested offset within the slice.
		long myOffset = clamp(this.start + start);
		// Clamping keeps the range inside the backing source: start 10, length 100, source size 50
		// gives length 40.
		long myLength = clamp(length + myOffset) - myOffset;
		return source.openRange(myOffset, myLength);
	}

	/**
	 * Negative positions become 0 and positions past the backing size become the size.
	 */
	public final long clamp(long pos) {
		if (pos < 0L) {
			return 0L;
		}
		final long size = source.size();
		if (pos > size) {
			return size;
		}
		return pos;
	}

	@Override
	public final long size() {
		return end - start;
	}

	@Override
	public final void close() throws IOException {}
}
