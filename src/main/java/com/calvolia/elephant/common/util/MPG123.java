/*
 * Decodes an MP3 file for BufferedDecoder with JLayer. open reads the first frame's header from a
 * stream it then closes, to set rate and channels, and opens a second stream at the start of the
 * file for decoding. decodeNext turns one frame at a time into its own short array, and release
 * closes the decoding stream; BufferedDecoder's seek calls release and then open again. The
 * duration is worked out once, in the constructor, from the first header and the file's length in
 * bytes.
 */
package com.calvolia.elephant.common.util;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * MP3 file decoder on JLayer.
 */
public class MPG123 extends BufferedDecoder {
    private Bitstream bitstream;
    private Decoder decoder;
    private Header firstHeader;
    private float duration;

    public MPG123(String path) {
        super(path);
        open();
        // Seconds derived from the first frame's header and the file size in bytes; the file
        // length is cast to int for total_ms.
        duration = firstHeader.total_ms((int) new File(path).length()) / 1000;
    }

    public float getDuration() {
        return duration;
    }

    protected void open() {
        try {
            // The header is read on its own stream, so the decoding stream opened below still
            // starts before the first frame and decodeNext does not miss it.
            Bitstream headerStream = new Bitstream(new BufferedInputStream(new FileInputStream(path)));
            firstHeader = headerStream.readFrame();
            headerStream.close();
            bitstream = new Bitstream(new BufferedInputStream(new FileInputStream(path)));
            decoder = new Decoder();
        } catch (IOException | BitstreamException e) {
            throw new IllegalArgumentException("Couldn't open " + path, e);
        }
        // readFrame gives null when no frame is found, so a file with no MP3 frame is rejected
        // here rather than by an exception.
        if (firstHeader == null) {
            throw new IllegalArgumentException("Not an MP3 file: " + path);
        }
        rate = firstHeader.frequency();
        // Every mode other than single channel counts as two channels of interleaved output.
        channels = (firstHeader.mode() == Header.SINGLE_CHANNEL) ? 1 : 2;
    }

    protected short[] decodeNext() {
        try {
            Header header = bitstream.readFrame();
            if (header == null) {
                return null;
            }
            SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            // closeFrame follows each decoded frame so the next readFrame moves on to the
            // following frame.
            bitstream.closeFrame();
            // getBufferLength is the filled part only, and the copy gives each block its own
            // array, which BufferedDecoder can hold as pending while more frames are decoded.
            short[] out = new short[output.getBufferLength()];
            System.arraycopy(output.getBuffer(), 0, out, 0, out.length);
            return out;
        } catch (BitstreamException | DecoderException e) {
            // A bad frame ends the stream, because BufferedDecoder treats null as the end of the
            // file.
            return null;
        }
    }

    protected void release() {
        try {
            if (bitstream != null) {
                bitstream.close();
            }
        } catch (BitstreamException e) {
            e.printStackTrace();
        }
        // Nulling the field lets a later release skip the close, as when close follows a seek that
        // failed to reopen.
        bitstream = null;
    }
}
