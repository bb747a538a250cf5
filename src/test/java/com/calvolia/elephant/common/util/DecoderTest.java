/*
 * Decodes two short test tones, an Ogg Vorbis stereo one and an MP3 mono one, from
 * src/test/resources/audio. The tests check the reported format, the sample count to the end, that
 * the audio is not silent, and that a seek moves the position. Both use readAll, which also checks
 * that a finished decoder keeps returning 0.
 */
package com.calvolia.elephant.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;

public class DecoderTest {

    private static String file(String name) {
        return new File("src/test/resources/audio/" + name).getAbsolutePath();
    }

    /** Reads to the end; returns how many interleaved samples came out. */
    private static long readAll(IMediaDecoder decoder) {
        short[] block = new short[1024];
        long total = 0;
        int peak = 0;
        int count;
        while ((count = decoder.readSamples(block, 0, block.length)) > 0) {
            total += count;
            for (int i = 0; i < count; i++) {
                // Only the first count values are checked, because the rest of the last block is
                // silent padding.
                peak = Math.max(peak, Math.abs(block[i]));
            }
        }
        assertTrue("decoded a tone, not silence", peak > 10000);
        assertEquals(0, decoder.readSamples(block, 0, block.length));
        return total;
    }

    @Test
    public void vorbisDecodesAHalfSecondStereoTone() {
        Vorbis vorbis = new Vorbis(file("tone.ogg"));
        assertEquals(22050, vorbis.getRate());
        assertEquals(2, vorbis.getNumChannels());
        assertEquals(0.5f, vorbis.getDuration(), 0.01f);

        // Half a second at 22050 Hz is 11025 frames, times 2 channels gives 22050 interleaved
        // samples, exact because Vorbis trims to totalFrames.
        assertEquals(11025 * 2, readAll(vorbis));
        // Position is samples over rate times channels: 22050 / 44100 = 0.5.
        assertEquals(0.5f, vorbis.getPosition(), 0.001f);

        vorbis.seek(0.25f);
        assertEquals(0.25f, vorbis.getPosition(), 0.001f);
        vorbis.close();
    }

    @Test
    public void mpg123DecodesAHalfSecondMonoTone() {
        MPG123 mp3 = new MPG123(file("tone.mp3"));
        assertEquals(44100, mp3.getRate());
        assertEquals(1, mp3.getNumChannels());
        assertEquals(0.5f, mp3.getDuration(), 0.1f);

        // The encoder's delay and padding add up to three frames of 1152 samples.
        long samples = readAll(mp3);
        assertTrue(samples >= 22050 && samples <= 22050 + 3 * 1152);
        mp3.seek(0.25f);
        // The seek skips 0.25 × 44100 × 1 = 11025 samples from the start, so the position is 11025
        // / 44100 = 0.25.
        assertEquals(0.25f, mp3.getPosition(), 0.001f);
        mp3.close();
    }
}
