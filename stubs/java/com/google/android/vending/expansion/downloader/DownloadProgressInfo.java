package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the expansion downloader library (not on any registry): how far a download is.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
    }
}
