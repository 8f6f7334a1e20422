/*
 * Wraps a multipart HTTP body so that its bytes pass through a counting stream while being
 * written, and reports the running byte total to a listener after each write. The three
 * constructors match the parent's and only add the listener. writeTo puts CountingOutputStream
 * around the caller's stream and lets the parent write the parts into it.
 */
package com.beldario.appid1400.helper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity {

    public interface ProgressListener {
        void transferred(long num);
    }

    /**
     * Must be non-null by the time writeTo runs, because every counted write calls it without a
     * check.
     */
    private final ProgressListener listener;

    public CustomMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public CustomMultipartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public CustomMultipartEntity(HttpMultipartMode mode, final String boundary,
                                 final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A new counter is made on each call, so the reported total starts again from zero each
        // time the entity is written.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    @SuppressWarnings("WeakerAccess")
    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        /**
         * Cumulative byte count since this stream was created.
         */
        private long transferred;

        public CountingOutputStream(final OutputStream out,
                             final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        /**
         * Overriding this keeps FilterOutputStream's default from routing each byte through
         * write(int), which would report once per byte.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            // Only len is added, not the array length: writing 512 bytes at offset 100 adds 512.
            // The count comes after the write, so a write that throws is not counted.
            this.transferred += len;
            // The listener gets the running total, not the chunk size: chunks of 4096 and then
            // 1000 bytes report 4096 and then 5096.
            this.listener.transferred(this.transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }
}
