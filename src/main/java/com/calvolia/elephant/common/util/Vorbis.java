/*
 * Decodes an Ogg Vorbis file for BufferedDecoder with JOrbis' low-level Ogg and Vorbis objects.
 * The constructor first scans the file with VorbisFile for the total duration and frame count,
 * then open builds the sync, stream and DSP state, feeds the three header packets to Info and
 * leaves the stream at the first audio packet. decodeNext pulls packets through nextPacket,
 * synthesises them and converts the float output to interleaved 16-bit samples, stopping at
 * totalFrames. seek in BufferedDecoder runs release and open again, and open resets framesDecoded.
 */
package com.calvolia.elephant.common.util;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;
import com.jcraft.jorbis.JOrbisException;
import com.jcraft.jorbis.VorbisFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Ogg Vorbis file decoder on JOrbis.
 */
public class Vorbis extends BufferedDecoder {
    /**
     * Bytes asked of the sync buffer for each read from the file.
     */
    private static final int CHUNK = 4096;

    private InputStream input;
    private SyncState syncState;
    private StreamState streamState;
    private Page page;
    private Packet packet;
    private Info info;
    private DspState dspState;
    private Block block;
    /**
     * One-element holder: synthesis_pcmout puts its per-channel float arrays in pcm[0], and index
     * holds where each channel's output starts in them.
     */
    private final float[][][] pcm = new float[1][][];
    private int[] index;
    private float duration;
    private long totalFrames;
    private long framesDecoded;

    public Vorbis(String path) {
        super(path);
        try {
            VorbisFile file = new VorbisFile(path);
            duration = file.time_total(-1);
            // The -1 asks for the total over the whole file; totalFrames later caps how many
            // frames decodeNext hands out.
            totalFrames = file.pcm_total(-1);
            file.close();
        } catch (JOrbisException | IOException e) {
            throw new IllegalArgumentException("Couldn't open " + path, e);
        }
        open();
    }

    public float getDuration() {
        return duration;
    }

    protected void open() {
        try {
            input = new FileInputStream(path);
            syncState = new SyncState();
            streamState = new StreamState();
            page = new Page();
            packet = new Packet();
            info = new Info();
            Comment comment = new Comment();
            info.init();
            comment.init();
            // A Vorbis stream starts with three header packets, and each must go through
            // synthesis_headerin before the DSP state can be set up from info.
            for (int header = 0; header < 3; header++) {
                if (!nextPacket()) {
                    throw new IllegalArgumentException("Not a Vorbis file: " + path);
                }
                if (info.synthesis_headerin(comment, packet) < 0) {
                    throw new IllegalArgumentException("Bad Vorbis header: " + path);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Couldn't open " + path, e);
        }
        rate = info.rate;
        channels = info.channels;
        dspState = new DspState();
        dspState.synthesis_init(info);
        block = new Block(dspState);
        index = new int[channels];
        // Reset so a reopened file counts against totalFrames from its start.
        framesDecoded = 0;
    }

    /** Reads pages until the next packet is out; false at the end of the file. */
    private boolean nextPacket() throws IOException {
        // Packets already assembled are taken first; only when none is left is a page pulled from
        // the sync state, and only when no page is complete are more bytes read.
        while (true) {
            if (streamState.packetout(packet) == 1) {
                return true;
            }
            int result = syncState.pageout(page);
            if (result == 1) {
                // The stream state is initialised with the serial number from a
                // beginning-of-stream page before that page goes in.
                if (page.bos() != 0) {
                    streamState.init(page.serialno());
                }
                streamState.pagein(page);
            } else if (result == 0) {
                int offset = syncState.buffer(CHUNK);
                int read = input.read(syncState.data, offset, CHUNK);
                if (read <= 0) {
                    return false;
                }
                syncState.wrote(read);
            }
        }
    }

    protected short[] decodeNext() {
        try {
            while (true) {
                // Output still buffered from earlier packets is emptied before another packet is
                // decoded.
                int frames = dspState.synthesis_pcmout(pcm, index);
                if (frames > 0) {
                    // The last page ends the stream part-way through its block.
                    int kept = (int) Math.min(frames, totalFrames - framesDecoded);
                    // Once framesDecoded reaches totalFrames the file ends here, even if the
                    // decoder still holds output.
                    if (kept <= 0) {
                        return null;
                    }
                    short[] out = new short[kept * channels];
                    for (int ch = 0; ch < channels; ch++) {
                        float[] data = pcm[0][ch];
                        for (int i = 0; i < kept; i++) {
                            // Scaling by 32767 and clamping keeps an out-of-range float from
                            // wrapping in the cast to short: 1.2 gives 39320, clamped to 32767.
                            int value = (int) (data[index[ch] + i] * 32767);
                            out[i * channels + ch] = (short) Math.max(-32768, Math.min(32767, value));
                        }
                    }
                    // All frames are marked read, including any cut off by kept, so the trimmed
                    // tail never comes back.
                    dspState.synthesis_read(frames);
                    framesDecoded += kept;
                    return out;
                }
                if (!nextPacket()) {
                    return null;
                }
                // A packet that fails synthesis is skipped and the loop goes on to the next one.
                if (block.synthesis(packet) == 0) {
                    dspState.synthesis_blockin(block);
                }
            }
        } catch (IOException e) {
            // A read error counts as the end of the file.
            return null;
        }
    }

    protected void release() {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        input = null;
    }
}
