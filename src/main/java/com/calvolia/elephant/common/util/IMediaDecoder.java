/*
 * Declares the decoder operations: report sample rate, channel count, duration and position, read
 * or skip short samples, seek, and close.
 */
package com.calvolia.elephant.common.util;

public interface IMediaDecoder {
    public void close() ;
    public int getRate() ;
    public int getNumChannels() ;
    public float getDuration() ;
    public float getPosition() ;
    public int readSamples(short[] samples, int offset, int size);
    public int skipSamples(int size) ;
    public int seek(float position);
}
