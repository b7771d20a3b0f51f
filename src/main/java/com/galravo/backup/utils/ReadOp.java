/*
 * Adapts a stream read into a StreamWriter Op, forwarding buffer, offset and length to
 * args.stream.read and returning its count unchanged.
 */
package com.galravo.backup.utils;

import java.io.IOException;

class ReadOp implements StreamWriter.Op<StreamWriter.ReadArgs, Integer> {

    final StreamWriter accessor;

    ReadOp(final StreamWriter outer){
        this.accessor = outer;
    }

    @Override
    public Integer apply(StreamWriter.ReadArgs args) throws IOException {
        return args.stream.read(args.buffer, args.offset, args.length);
    }
}
