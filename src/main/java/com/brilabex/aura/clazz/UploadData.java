package com.brilabex.aura.clazz;

/**
 * One chunk of a request body, filled by the engine; isEnd marks the last chunk.
 */
public class UploadData {
	/**
	 * Until set is called, this is an empty chunk marked as the last one.
	 */
	private byte[] mData = new byte[0];
	private int mSize;
	private boolean mEnd = true;

	public void set(byte[] data, int size, boolean end) {
		mData = data;
		mSize = size;
		mEnd = end;
	}

	public byte[] getData() { return mData; }
	public int getSize() { return mSize; }
	public boolean isEnd() { return mEnd; }
}
