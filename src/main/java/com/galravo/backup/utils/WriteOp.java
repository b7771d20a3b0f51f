/*
 * Adapts a stream write into a StreamWriter Op, forwarding buffer, offset and length to
 * args.stream.write; the Void result is always null.
 */
package com.galravo.backup.utils;

import java.io.IOException;

class WriteOp implements StreamWriter.Op<StreamWriter.WriteArgs, Void> {

    final StreamWriter accessor;

    WriteOp(final StreamWriter outer){
        this.accessor = outer;
    }

    @Override
    public Void apply(StreamWriter.WriteArgs args) throws IOException {
        args.stream.write(args.buffer, args.offset, args.length);
        return null;
    }
}
