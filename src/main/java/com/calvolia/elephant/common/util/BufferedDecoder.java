package com.calvolia.elephant.common.util;

import java.util.Arrays;

/**
 * The part Vorbis and MPG123 share: hands out a file's interleaved 16-bit samples block by block,
 * counts the position, and seeks by reopening the file and skipping to the spot.
 */
abstract class BufferedDecoder implements IMediaDecoder {
    protected final String path;
    protected int rate;
    protected int channels;
    private short[] pending = new short[0];
    private int pendingPos = 0;
    private long samplesOut = 0;

    BufferedDecoder(String path) {
        this.path = path;
    }

    /** Opens the file and reads its header: sets rate and channels. */
    protected abstract void open();

    /** The next decoded block of interleaved samples, null at the end. */
    protected abstract short[] decodeNext();

    protected abstract void release();

    public int getRate() {
        return rate;
    }

    public int getNumChannels() {
        return channels;
    }

    public float getPosition() {
        return samplesOut / (float) (rate * channels);
    }

    /**
     * Fills size values from offset, padding the last block with silence; returns how many were
     * decoded, 0 at the end.
     */
    public int readSamples(short[] samples, int offset, int size) {
        int filled = 0;
        while (filled < size) {
            if (pendingPos == pending.length) {
                short[] next = decodeNext();
                if (next == null) {
                    break;
                }
                pending = next;
                pendingPos = 0;
                continue;
            }
            int n = Math.min(size - filled, pending.length - pendingPos);
            System.arraycopy(pending, pendingPos, samples, offset + filled, n);
            pendingPos += n;
            filled += n;
        }
        samplesOut += filled;
        if (filled > 0) {
            Arrays.fill(samples, offset + filled, offset + size, (short) 0);
        }
        return filled;
    }

    public int skipSamples(int size) {
        return readSamples(new short[size], 0, size);
    }

    public int seek(float position) {
        release();
        pending = new short[0];
        pendingPos = 0;
        samplesOut = 0;
        open();
        long target = (long) (position * rate) * channels;
        while (target > 0) {
            int skipped = skipSamples((int) Math.min(target, 4096));
            if (skipped == 0) {
                break;
            }
            target -= skipped;
        }
        return 0;
    }

    public void close() {
        release();
    }
}
