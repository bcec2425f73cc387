/*
 * A modification/quantity pair stored as a 16-byte record, with the modification first and the
 * quantity second. toBytes writes a single record. parseBytes reads consecutive records from an
 * array and treats a record containing a zero as the end of the sequence.
 */
package com.miremex.internal.dongle;

import java.util.ArrayList;
import java.util.List;

public class NetworkLicenseInfo implements IBytable{
    private long modification;
    private long quantity;
    
    private static final int MODIFICATION_SIZE = 8;
    private static final int QUANTITY_SIZE = 8;
    
    public NetworkLicenseInfo(long modification, long quantity) {
        this.modification = modification;
        this.quantity = quantity;        
    }
    
    public long getModification() {
        return modification;
    }

    public void setModification(long modification) {
        this.modification = modification;
    }

    public long getQuantity() {
        return quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }       
    
    /**
     * Equal only when both longs match and the runtime class is the same.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NetworkLicenseInfo other = (NetworkLicenseInfo) obj;
        if (modification != other.modification)
            return false;
        if (quantity != other.quantity)
            return false;
        return true;
    }

    /**
     * The first 8 bytes are the modification and the next 8 the quantity, each taken from
     * DataSerializationHelper.getBytes(long).
     */
    @Override
    public byte[] toBytes() {
        byte[] modification = DataSerializationHelper.getBytes(this.modification);
        byte[] quantity = DataSerializationHelper.getBytes(this.quantity);
        byte[] result = new byte[getBytesSize()];
        int offset = 0;
        System.arraycopy(modification, 0, result, offset, MODIFICATION_SIZE);
        offset += MODIFICATION_SIZE;
        System.arraycopy(quantity, 0, result, offset, QUANTITY_SIZE);
        return result;
    }
        
    /**
     * Always reads the first record, so an array shorter than 16 bytes throws from
     * System.arraycopy. The loop stops when a record has a zero field or fewer than 16 bytes
     * remain. Example: with 40 bytes and two non-zero records, the offset reaches 32, and since
     * 32+16 > 40 the loop stops, ignoring the trailing 8 bytes.
     */
    public static NetworkLicenseInfo[] parseBytes(byte[] bytes) {
        List<NetworkLicenseInfo> list = new ArrayList<NetworkLicenseInfo>();
        long modification = 0;
        long quantity = 0;
        int offset = 0;
        int offsetStep = MODIFICATION_SIZE + QUANTITY_SIZE;        
        NetworkLicenseInfo floatingLicenseInfo = null;
        do{
            byte[] modificationBytes = new byte[MODIFICATION_SIZE];
            byte[] quantityBytes = new byte[QUANTITY_SIZE];
            System.arraycopy(bytes, offset, modificationBytes, 0, MODIFICATION_SIZE);
            offset += MODIFICATION_SIZE;
            System.arraycopy(bytes, offset, quantityBytes, 0, QUANTITY_SIZE);
            offset += QUANTITY_SIZE;
            modification = DataSerializationHelper.getLong(modificationBytes);
            quantity = DataSerializationHelper.getLong(quantityBytes);
            floatingLicenseInfo = new NetworkLicenseInfo(modification, quantity);
            // A record with either value zero is dropped, and the loop condition then ends
            // parsing, so that record acts as a terminator.
            if (quantity != 0 && modification != 0) { 
                list.add(floatingLicenseInfo);
            }
        } while (modification != 0 && quantity != 0 && bytes.length >= (offset + offsetStep));
        return list.toArray(new NetworkLicenseInfo[list.size()]);
    }

    @Override
    public int getBytesSize() {
        return MODIFICATION_SIZE + QUANTITY_SIZE;
    }
    
    @Override
    public String toString() {
        return String.format("%d : %d", modification, quantity);
    }
}
