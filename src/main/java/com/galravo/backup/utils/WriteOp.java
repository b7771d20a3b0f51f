package com.galravo.backup.utils;

import java.io.IOException;

class WriteOp implements IoAccess.Op<IoAccess.WriteArgs, Void> {

    final IoAccess accessor;

    WriteOp(final IoAccess outer){
        this.accessor = outer;
    }

    @Override
    public Void apply(IoAccess.WriteArgs args) throws IOException {
        // I/O errors propagate to the caller; the Void result is always null.
        args.stream.write(args.buffer, args.offset, args.length);
        return null;
    }
}
