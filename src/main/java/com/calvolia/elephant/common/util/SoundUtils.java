/*
 * Exposes native audio routines from the ElephantApi library, which is loaded when the class
 * initializes: filter and analyzer setup, band gains, frequency analysis with left and right dB,
 * buffer filtering, and noise and tone generation.
 */
package com.calvolia.elephant.common.util;

public class SoundUtils {
    static {
        try {
            // Load failures are caught and ignored, so the class still loads, and the first native
            // call then throws UnsatisfiedLinkError.
            System.loadLibrary("ElephantApi");
        } catch (UnsatisfiedLinkError e) {
        } catch (Exception e) {
        }
    }

    public native int setAnalyzeUnit(int nAnalyzeUnit);

    public native int createFilter(double dSampleRate, int nChannels);

    public native void setFilterInfo(int nChannel, int nBand, int nGain, int nQFactor);

    public native int frequencyAnalyze(byte[] input);

    public native int getLeftdB(int LdB);

    public native int getRightdB(int RdB);

    public native byte[] frequencyFilter(byte[] input);

    public native byte[] whiteNoise(double dGain);

    public native byte[] pinkNoise(double dGain);

    public native byte[] frequencyGenerator(double dFrequency, int type);

    public native int createAnalyzer(double dSampleRate, int nChannels);
}
