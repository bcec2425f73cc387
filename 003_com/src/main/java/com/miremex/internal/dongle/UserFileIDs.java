/*
 * Dongle file identifiers, each written as four ASCII hex digits followed by a zero byte.
 * fileId2Int turns one of these arrays into its integer value.
 */
package com.miremex.internal.dongle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserFileIDs {
    private static final Logger log = LoggerFactory.getLogger(UserFileIDs.class);
    public static final byte[] SIGNER_FILE_ID = {'1','0','0','0', '\0'};
    public static final byte[] READER_FILE_ID = {'1','0','0','3', '\0'};
    public static final byte[] LOCKER_FILE_ID = {'1','0','0','4', '\0'};    
    public static final byte[] LC_WRITER_FILE_ID = {'1','0','0','7', '\0'};    
    public static final byte[] PINCHECKER_FILE_ID = {'1','0','0','9', '\0'};
    public static final byte[] FILE_READER_FILE_ID = {'1','0','0','b', '\0'};    
    public static final byte[] FILE_WRITER_FILE_ID = {'1','0','0','c', '\0'};
    public static final byte[] NETWORK_KEY_FILE_ID = {'1','0','0','A', '\0'};
    public static final byte[] LEASE_INFO_FILE_ID = {'1','0','0','F', '\0'};
    public static final byte[] FL_KEY_SIGNER_FILE_ID = {'1','0','0','D', '\0'};
    
    /**
     * Reads only the first four bytes as characters and parses them as hexadecimal, so "100A"
     * gives 0x100A (4106) and "100b" gives 4107. A parse failure is logged and returns 0; an array
     * shorter than four bytes throws.
     */
    public static final int fileId2Int(byte[] arrayFileID){
		int fileID = 0x0000;
		StringBuilder strBuilder = new StringBuilder(4);
		for(int i = 0; i < 4; i++)
			strBuilder.append((char)arrayFileID[i]);
		
		try{
			fileID = Integer.valueOf(strBuilder.toString().trim(), 16);
		} catch(NumberFormatException e) {
			log.error("Can't convert file ID", e);
		}
		
    	return fileID;	
    }
    

}
