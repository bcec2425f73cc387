/*
 * Streams a DataInputStream to a dongle file through the file-writer program in 223-byte blocks.
 * Each block is prefixed by the session id, the file id and the block's byte offset, and the
 * offset grows by 223 per block. Writing stops normally at end of stream. A two-byte reply with a
 * non-zero second byte aborts with a DongleException.
 */
package com.miremex.internal.dongle.executable;

import com.miremex.internal.dongle.DataSerializationHelper;
import com.miremex.internal.dongle.Dongle;
import com.miremex.internal.dongle.DongleException;
import com.miremex.internal.dongle.UserFileIDs;
import com.miremex.internal.lm.util.ObfuscatedString;

import java.io.DataInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DongleFileWriter extends SessionExecutable{

    /**
     * Header widths: 20 for the session id, 2 for the file id and 2 for the offset, giving 24
     * bytes before the data.
     */
    private static final int ID_LENGTH = 20;
    private static final int FID_LENGTH = 2;
    private static final int OFFSET_LENGTH = 2;
    private static final int DATA_OFFSET = ID_LENGTH + FID_LENGTH + OFFSET_LENGTH;
    /**
     * Public and non-final, so changing it alters the block size for every instance.
     */
    public static int DATA_SIZE = 223;              
    private static final Logger log = LoggerFactory.getLogger(DongleFileWriter.class);
    
    
    private DataInputStream dataInputStream;
    private byte[] fileId;
    private static final int ERROR_INVALID_DONGLE_NUMBER = 0x07;
    
    public DongleFileWriter(int fileIdInt, DataInputStream dataInputStream) {
    	this.dataInputStream = dataInputStream;
        fileId = convertFileId(fileIdInt);
    }
       
    public static byte[] convertFileId(int fileIdInt){
    	byte[] fileIdBytes = DataSerializationHelper.getBytes(fileIdInt);
    	byte[] fileIdB = new byte[2];
    	System.arraycopy(fileIdBytes, fileIdBytes.length-2, fileIdB, 0, 2);
        return fileIdBytes;
    }
    
    @Override 
    public void execute(Dongle dongle) throws DongleException {
    	if(sessionId == null){
    		throw new IllegalStateException("Session id is null. Initialize session id before calling execute");
    	}
    	try {
            int offset = 0;
            while (true) {
                byte[] bytes;
                byte[] read_bytes = new byte[DATA_SIZE];
                int readCount = 0;
                int n;
                // Fills one block until it holds 223 bytes or read returns 0 or -1. A short final
                // block keeps zero padding and is still sent at the full 223 bytes.
                while (readCount < DATA_SIZE && (n = dataInputStream.read(read_bytes, readCount, DATA_SIZE - readCount)) > 0) {
                    readCount += n;
                }
                // End of stream (-1) before any byte of a block ends the write normally.
                if (readCount <= 0) {
                    return;
                }
                bytes = concat(concat(concat(sessionId, fileId), DataSerializationHelper.getBytes(offset)), read_bytes);
                byte[] out = dongle.execute(UserFileIDs.FILE_WRITER_FILE_ID, bytes);
                // out[0] is the error type and out[1] the error number; type 0x07 means the update
                // belongs to another dongle. Replies of any other shape are accepted.
                if(out.length == 2 && out[1] != 0){
                	int errorNumber = out[1];
                	int errorType = out[0];
                	if(errorType == ERROR_INVALID_DONGLE_NUMBER){
                		throw new DongleException("Wrong dongle number. This update is not valid for this dongle.");
                	}
                	else{
                		throw new DongleException(String.format("Writing ldata on dongle error %d of type %d.", errorNumber, errorType));
                	}
                }
                // For example, the third block is sent with offset 446.
                offset += DATA_SIZE;
            }
        } catch (IOException e) {
            // The read failure is logged and reported to the caller.
            log.error("Dongle error", e);
            throw new DongleException("Dongle error: " + e.getMessage());
        } 
    }

	@Override
	public String getName() {
		return new ObfuscatedString(new long[]{-4604405494557950666L, -2710106551492318675L, -1503162889522270430L, 5084048514298868868L}).toString();
	}

	/**
	 * Lets one instance be reused with another stream; execute reads from the stream's current
	 * position.
	 */
	public void setDataInputStream(DataInputStream dataInputStream) {
		this.dataInputStream = dataInputStream;
		
	}
    
}
