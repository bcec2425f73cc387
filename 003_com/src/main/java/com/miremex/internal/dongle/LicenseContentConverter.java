/*
 * Converts a LicenseContent and its LData extra into one fixed-size byte block and back. Each
 * field is a LicenseContentPart with a fixed byte width. The static parts list sets the field
 * order. getBytes copies each part's bytes at a running offset. getLicenseContent slices the block
 * at the same offsets and hands each slice to the matching part's setter. Both directions walk the
 * same list, so the layout stays symmetric. With the current widths the block is 2472 bytes.
 */
package com.miremex.internal.dongle;

import com.xj.miremex.application.LData;
import com.xj.miremex.lm.LicenseContent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LicenseContentConverter {
    /**
     * Widths are in bytes and fix every later field's offset, so changing one shifts the whole
     * layout and misreads blocks written with the old widths.
     */
    private static final int ORDER_ID_LENGTH = 100;
    private static final int FIRST_NAME_LENGTH = 100;
    private static final int MIDDLE_NAME_LENGTH = 100;
    private static final int LAST_NAME_LENGTH = 100;
    private static final int COMPANY_NAME_LENGTH = 512;
    private static final int DEPARTMENT_LENGTH = 512;
    /**
     * The three 8-byte fields each hold a long written by DataSerializationHelper.getBytes without
     * a length argument. The copy in getBytes takes exactly getLength() bytes from the returned
     * array, so that array must be at least 8 bytes long.
     */
    private static final int SUPPORT_END_DATE_LENGTH = 8;                                     
    private static final int MODIFICATION_LENGTH = 8;                                         
    private static final int EXPIRATION_DATE_LENGTH = 8;                                      
    private static final int ADDITIONAL_INFO_LENGTH = 1024;
    
    /**
     * String parts pass getLength() so the helper shapes the string to the field width. getLData
     * casts the extra, so lc must carry an LData.
     */
    private static final LicenseContentPart ORDER_ID = new LicenseContentPart(ORDER_ID_LENGTH) {
        @Override
        byte[] getBytes(LicenseContent lc) {
            return DataSerializationHelper.getBytes(getLData(lc).getOrderId(), getLength());
        }
        @Override
        void setLicenseContent(LicenseContent lc,byte[] bytes) {
            getLData(lc).setOrderId(DataSerializationHelper.getString(bytes));
        }        
    };  

    private static final LicenseContentPart FIRST_NAME = new LicenseContentPart(FIRST_NAME_LENGTH) {
        @Override
        byte[] getBytes(LicenseContent lc) {        	
            return DataSerializationHelper.getBytes(getLData(lc).getFirstName(), getLength());
        }
        @Override
        void setLicenseContent(LicenseContent lc,byte[] bytes) {
            getLData(lc).setFirstName(DataSerializationHelper.getString(bytes));
        }
    };

    private static final LicenseContentPart MIDDLE_NAME = new LicenseContentPart(MIDDLE_NAME_LENGTH) {
        @Override
        byte[] getBytes(LicenseContent lc) {
            return DataSerializationHelper.getBytes(getLData(lc).getMiddleName(), getLength());
        }
        @Override
        void setLicenseContent(LicenseContent lc,byte[] bytes) {
            getLData(lc).setMiddleName(DataSerializationHelper.getString(bytes));
        }
    };   
    
    private static final LicenseContentPart LAST_NAME = new LicenseContentPart(LAST_NAME_LENGTH) {
        @Override
        byte[] getBytes(LicenseContent lc) {
            return DataSerializationHelper.getBytes(getLData(lc).getLastName(), getLength());
        }
        @Override
        void setLicenseContent(LicenseContent lc,byte[] bytes) {
            getLData(lc).setLastName(DataSerializationHelper.getString(bytes));
        }
    };   

    
    private static final LicenseContentPart COMPANY_NAME = new LicenseContentPart(COMPANY_NAME_LENGTH) {
        @Override
        byte[] getBytes(LicenseContent lc) {
            return DataSerializationHelper.getBytes(getLData(lc).getCompanyName(), getLength());
        }
        @Override
        void setLicenseContent(LicenseContent lc, byte[] bytes) {
            getLData(lc).setCompanyName(DataSerializationHelper.getString(bytes));
        }
    };   
    
    private static final LicenseContentPart DEPARTMENT = new LicenseContentPart(DEPARTMENT_LENGTH) {
        @Override
        byte[] getBytes(LicenseContent lc) {
            return DataSerializationHelper.getBytes(getLData(lc).getDepartmentName(), getLength());
        }
        @Override
        void setLicenseContent(LicenseContent lc, byte[] bytes) {
            getLData(lc).setDepartmentName(DataSerializationHelper.getString(bytes));
        }
    };

    private static final LicenseContentPart SUPPORT_END_DATE = new LicenseContentPart(SUPPORT_END_DATE_LENGTH) {
        @Override
        byte[] getBytes(LicenseContent lc) {
            return DataSerializationHelper.getBytes(getLData(lc).getSupportEndDate());
        }
        @Override
        void setLicenseContent(LicenseContent lc, byte[] bytes) {
        	getLData(lc).setSupportEndDate(DataSerializationHelper.getLong(bytes));
        }
    };
    
    private static final LicenseContentPart MODIFICATION = new LicenseContentPart(MODIFICATION_LENGTH) {
        @Override
        byte[] getBytes(LicenseContent lc) {
            return DataSerializationHelper.getBytes(getLData(lc).getModification());
        }
        @Override
        void setLicenseContent(LicenseContent lc, byte[] bytes) {
            getLData(lc).setModification(DataSerializationHelper.getLong(bytes));
        }
    };
    
    /**
     * Unlike the other parts, this one uses LicenseContent's own notAfter rather than LData. A
     * null date is written as 0, and 0 is read back as null, so a date of exactly epoch zero does
     * not survive a round trip.
     */
    private static final LicenseContentPart EXPIRATION_DATE = new LicenseContentPart(EXPIRATION_DATE_LENGTH) {
        @Override
        byte[] getBytes(LicenseContent lc) {
            return DataSerializationHelper.getBytes(lc.getNotAfter() != null ? lc.getNotAfter().getTime() : 0);
        }
        @Override
        void setLicenseContent(LicenseContent lc, byte[] bytes) {
        	long val = DataSerializationHelper.getLong(bytes);
            lc.setNotAfter(val != 0 ? new Date(val) : null);
        }
    };
    
    private static final LicenseContentPart ADDITIONAL_INFO = new LicenseContentPart(ADDITIONAL_INFO_LENGTH) {
        @Override
        byte[] getBytes(LicenseContent lc) {
            return DataSerializationHelper.getBytes(getLData(lc).getAdditionalInformation(), getLength());
        }
        @Override
        void setLicenseContent(LicenseContent lc, byte[] bytes) {
            getLData(lc).setAdditionalInformation(DataSerializationHelper.getString(bytes));
        }
    };
        
    /**
     * List order is byte order. Expiration starts at offset 0, support end at 8, modification at
     * 16 and order id at 24. The first, middle and last names start at 124, 224 and 324, the
     * company at 424, the department at 936, and the additional info at 1448. The block ends at
     * 2472.
     */
    private static final List<LicenseContentPart> parts = new ArrayList<>();
    
    static{
        parts.add(EXPIRATION_DATE);
        parts.add(SUPPORT_END_DATE);
        parts.add(MODIFICATION);
        parts.add(ORDER_ID);
        parts.add(FIRST_NAME);
        parts.add(MIDDLE_NAME);
        parts.add(LAST_NAME);
        parts.add(COMPANY_NAME);
        parts.add(DEPARTMENT);
        parts.add(ADDITIONAL_INFO);
    }
    
    /**
     * Allocates countLength() bytes and copies each part's encoding at the running offset. lc's
     * extra must be an LData: a null extra fails with a NullPointerException at the first part
     * that reads LData, which is support end, since expiration comes first.
     */
    public static byte[] getBytes(LicenseContent lc) {
        byte[] result = new byte[countLength()];
        int offset = 0;
        for (LicenseContentPart part: parts) {
            System.arraycopy(part.getBytes(lc), 0, result, offset, part.getLength());
            offset += part.getLength();
        }
        return result;
    }
    
    /**
     * Sums the widths of all listed parts, which gives 2472 for the current constants.
     */
    public static int countLength() {
        int length = 0;
        for (LicenseContentPart part: parts) {
            length += part.getLength();
        }
        return length;
    }
    
    /**
     * Builds a fresh LicenseContent with a new LData so the part setters have a target. The input
     * must be at least countLength() bytes, or System.arraycopy throws IndexOutOfBoundsException.
     * Bytes past that length are ignored.
     */
    public static LicenseContent getLicenseContent(byte[] bytes) {
        LicenseContent lc = new LicenseContent();
        lc.setExtra(new LData());
        int offset = 0;
        for (LicenseContentPart part: parts) {
            byte[] partBytes = new byte[part.getLength()];
            System.arraycopy(bytes, offset, partBytes, 0, part.getLength());
            part.setLicenseContent(lc, partBytes);
            offset += part.getLength();
        }
        return lc;
    }
}
