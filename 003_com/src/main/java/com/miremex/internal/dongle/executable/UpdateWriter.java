/*
 * Streams update data to the dongle's license writer file in 243-byte blocks after verifying the
 * user PIN. Writing stops at the end of the stream or at the first error the dongle reports.
 */
package com.miremex.internal.dongle.executable;

import com.miremex.internal.dongle.Dongle;
import com.miremex.internal.dongle.DongleException;
import com.miremex.internal.dongle.UserFileIDs;
import com.miremex.internal.lm.util.ObfuscatedString;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateWriter implements DongleExecutable {

    private static final Logger log = LoggerFactory.getLogger(UpdateWriter.class);

    private static int BLOCK_SIZE = 243;

    private InputStream inputStream;
    private static final int ERROR_INVALID_DONGLE_NUMBER = 7;
    
    public UpdateWriter(InputStream dataInputStream) {
        inputStream = dataInputStream;
    }

    @Override
    public void execute(Dongle dongle) throws DongleException {
        dongle.verifyUserPIN(new ObfuscatedString(new long[]{
                -8088052648201349812L, 8703673456503561544L}).toString());
        try {
            byte[] read_bytes = new byte[BLOCK_SIZE];
            byte[] out;
            // Loops until read returns -1 at the end of the stream; each pass sends the whole
            // 243-byte array.
            while( inputStream.read( read_bytes ) >= 0 ) {
                out = dongle.execute(UserFileIDs.LC_WRITER_FILE_ID, read_bytes);
                // A reply that is not exactly two bytes, or whose second byte is zero, counts as
                // accepted, as with {4, 0}.
                if (out.length != 2 || out[1] == 0) continue;
                // Byte 0 is the error type and byte 1 the error number, both signed, so 0xFF reads
                // as -1. A reply of {7, 3} means wrong dongle, and {2, 5} gives error 5 of type 2.
                int errorNumber = out[1];
                int errorType = out[0];
                if (errorType == ERROR_INVALID_DONGLE_NUMBER) {
                    throw new DongleException("Wrong dongle number. This update is not valid for this dongle.");
                } else {
                    throw new DongleException(String.format("Writing ldata on dongle error %d of type %d.", errorNumber, errorType));
                }
            }
        } catch ( IOException e ) {
            // A read failure is logged and ends execute without an exception.
            log.error("Can't write update to dongle", e);
            return;
        }
    }

    @Override
    public String getName() {
        return "License data writing";
    }

    /**
     * Replaces the stream used by the next execute.
     */
    public void setDataInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
