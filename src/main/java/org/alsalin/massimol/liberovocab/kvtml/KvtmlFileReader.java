/*
 * Wraps a FileInputStream in a UTF-8 InputStreamReader. After every read call it reports the
 * stream's channel position against the file length taken when the file was opened. Parsers read
 * characters through it, while the listener, if set, drives progress.
 */
package org.alsalin.massimol.liberovocab.kvtml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a KVTML file as UTF-8 text and tells a listener how many bytes of the file have been read
 * so far, for a progress bar.
 */
public class KvtmlFileReader extends Reader {

	/**
	 * Called after each read, on the thread that reads.
	 */
	public interface OnReadingFileListener {
		void onReadingFile(long bytesRead, long totalBytes);
	}

	private FileInputStream mInputStream;
	private InputStreamReader mReader;
	private long mFileSize;
	private OnReadingFileListener mOnReadingFileListener;

	/**
	 * Opens the file at once.
	 * 
	 * @throws IOException a FileNotFoundException when the file can't be opened
	 */
	public KvtmlFileReader(String filename) throws IOException {
		File file = new File(filename);
		// The length is taken once, at opening; a file that changes size later is still reported
		// against this number.
		mFileSize = file.length();
		mInputStream = new FileInputStream(file);
		mReader = new InputStreamReader(mInputStream, "UTF-8");
	}

	/**
	 * @return the length of the file in bytes
	 */
	public long getFileSize() {
		return mFileSize;
	}

	public void setOnReadingFileListener(OnReadingFileListener listener) {
		mOnReadingFileListener = listener;
	}

	/**
	 * The bytes read so far are the position of the file channel: the decoder reads ahead, so it is
	 * at most one buffer ahead of the characters handed out, and equals the file size at the end.
	 */
	@Override
	public int read(char[] buffer, int offset, int count) throws IOException {
		// At end of stream -1 is passed back, and the listener is still called for that last read,
		// when the position has reached the end.
		int read = mReader.read(buffer, offset, count);
		if (mOnReadingFileListener != null) {
			mOnReadingFileListener.onReadingFile(mInputStream.getChannel().position(), mFileSize);
		}
		return read;
	}

	@Override
	public void close() throws IOException {
		// Closing the InputStreamReader also closes the FileInputStream under it.
		mReader.close();
	}
}
