/*
 * Runs each read or write as a task on a shared pool of daemon threads and waits for it only up to
 * the limit, so a stalled stream holds the caller no longer than that. readOp and writeOp are the
 * Op objects that read and write hand to run, each with a freshly bundled argument object. An
 * IOException from the stream reaches the caller unchanged. Timeouts and interrupts become
 * TransferException, which is itself an IOException.
 */
package com.galravo.backup.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads and writes streams with a time limit: an operation that takes longer than the limit (in
 * milliseconds) is abandoned with a TransferException. A limit of 0 or less waits without end.
 */
public class StreamWriter {

    /**
     * apply may throw only IOException, which run passes on unchanged in both modes.
     */
    interface Op<A, R> {
        R apply(A args) throws IOException;
    }

    /**
     * Bundles the four read arguments so that one generic Op can receive them as a single value;
     * WriteArgs does the same for writes.
     */
    static class ReadArgs {
        final InputStream stream;
        final byte[] buffer;
        final int offset;
        final int length;

        ReadArgs(InputStream stream, byte[] buffer, int offset, int length) {
            this.stream = stream;
            this.buffer = buffer;
            this.offset = offset;
            this.length = length;
        }
    }

    static class WriteArgs {
        final OutputStream stream;
        final byte[] buffer;
        final int offset;
        final int length;

        WriteArgs(OutputStream stream, byte[] buffer, int offset, int length) {
            this.stream = stream;
            this.buffer = buffer;
            this.offset = offset;
            this.length = length;
        }
    }

    /**
     * The cached pool creates threads as needed and reuses idle ones. Daemon threads do not keep
     * the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "StreamWriter");
            t.setDaemon(true);
            return t;
        }
    });

    private final int timeout;
    private final ReadOp readOp = new ReadOp(this);
    private final WriteOp writeOp = new WriteOp(this);

    public StreamWriter(int timeout) {
        this.timeout = timeout;
    }

    /**
     * One read of the stream: the count read, or -1 at its end.
     */
    public int read(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        return run(readOp, new ReadArgs(in, buffer, offset, length));
    }

    public void write(OutputStream out, byte[] buffer, int offset, int length) throws IOException {
        run(writeOp, new WriteArgs(out, buffer, offset, length));
    }

    public void write(OutputStream out, byte[] buffer) throws IOException {
        // Writes the whole buffer; a null buffer throws before anything is submitted.
        write(out, buffer, 0, buffer.length);
    }

    private <A, R> R run(final Op<A, R> op, final A args) throws IOException {
        // Without a limit, the operation runs on the calling thread, with no pool hop and no
        // wrapping of errors.
        if (timeout <= 0) {
            return op.apply(args);
        }
        Future<R> future = executor.submit(new Callable<R>() {
            @Override
            public R call() throws Exception {
                return op.apply(args);
            }
        });
        try {
            // With a timeout of 5000, the caller waits at most 5000 ms for the result.
            return future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // cancel(true) interrupts the pool thread, and the caller gets the exception without
            // waiting for the operation to stop.
            future.cancel(true);
            throw new TransferException("Stream transfer took longer than " + timeout + " ms");
        } catch (ExecutionException e) {
            // An IOException from the stream is rethrown as it is; any other failure, such as a
            // RuntimeException, is wrapped in a new IOException.
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new IOException(e.getCause());
        } catch (InterruptedException e) {
            // Here the caller's own wait was interrupted, so the task is cancelled and the
            // interruption is reported as a TransferException.
            future.cancel(true);
            throw new TransferException("Stream transfer interrupted");
        }
    }
}
