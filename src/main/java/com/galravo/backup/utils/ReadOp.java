package com.galravo.backup.utils;

import java.io.IOException;

class ReadOp implements IoAccess.Op<IoAccess.ReadArgs, Integer> {

    final IoAccess accessor;

    ReadOp(final IoAccess outer){
        this.accessor = outer;
    }

    @Override
    public Integer apply(IoAccess.ReadArgs args) throws IOException {
        // Returns the stream's read result unchanged, which may be fewer bytes than requested or
        // -1 at end of stream.
        return args.stream.read(args.buffer, args.offset, args.length);
    }
}
