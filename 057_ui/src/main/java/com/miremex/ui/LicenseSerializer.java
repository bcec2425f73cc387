/*
 * Converts a LicenseContent and its LData extra to and from one fixed-length byte record of ten
 * fields laid end to end. Each field is an anonymous LicenseField with a fixed width; serialize
 * copies exactly that width from each encoding, and deserialize slices the same widths back out,
 * so both depend on the order of the fields list. totalSize sums the widths to 8 + 8 + 8 + 4 × 100
 * + 2 × 512 + 1024 = 2472 bytes.
 */
package com.miremex.ui;

import com.xj.miremex.application.LData;
import com.xj.miremex.lm.LicenseContent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 8 byte	NotAfter
 * 8 byte	SupportEndDate
 * 8 byte	Modification
 * LD:
 * 100 byte    	OrderId
 * 100 byte   	FirstName
 * 100 byte   	MiddleName
 * 100 byte   	LastName
 * 512 byte   	CompanyName
 * 512 byte   	DepartmentName
 * 1024 byte  	AdditionalInformation
 */
public class LicenseSerializer {


    /**
     * Widths in bytes; changing any of them changes totalSize and shifts every later field's
     * offset, so records written with the old widths no longer decode.
     */
    private static final int orderIdSize = 100;
    private static final int firstNameSize = 100;
    private static final int middleNameSize = 100;
    private static final int lastNameSize = 100;
    private static final int companyNameSize = 512;
    private static final int departmentNameSize = 512;
    private static final int dateSize = 8;
    private static final int modificationSize = 8;
    private static final int notAfterSize = 8;
    private static final int additionalInfoSize = 1024;

    /**
     * String fields are encoded by ByteCodec.stringToBytes at the field width; serialize copies
     * exactly getSize bytes, so every encoding must be at least that long.
     */
    private static final LicenseField orderIdField = new LicenseField(orderIdSize) {
        @Override
        byte[] encode(LicenseContent content) {
            //Return the order ID Bytes
            return ByteCodec.stringToBytes(getData(content).getOrderId(), getSize());

        }

        @Override
        void decode(LicenseContent content, byte[] bytes) {
            getData(content).setOrderId(ByteCodec.bytesToString(bytes));
        }
    };
    private static final LicenseField firstNameField = new LicenseField(firstNameSize) {
        @Override
        byte[] encode(LicenseContent content) {
            return ByteCodec.stringToBytes(getData(content).getFirstName(), getSize());
        }

        @Override
        void decode(LicenseContent content, byte[] bytes) {
            getData(content).setFirstName(ByteCodec.bytesToString(bytes));

        }
    };
    private static final LicenseField middleNameField = new LicenseField(middleNameSize) {
        @Override
        byte[] encode(LicenseContent content) {
            return ByteCodec.stringToBytes(getData(content).getMiddleName(), getSize());
        }

        @Override
        void decode(LicenseContent content, byte[] bytes) {
            getData(content).setMiddleName(ByteCodec.bytesToString(bytes));
        }
    };


    private static final LicenseField lastNameField = new LicenseField(lastNameSize) {
        @Override
        byte[] encode(LicenseContent content) {
            return ByteCodec.stringToBytes(getData(content).getLastName(), getSize());
        }

        @Override
        void decode(LicenseContent content, byte[] bytes) {
            getData(content).setLastName(ByteCodec.bytesToString(bytes));
        }
    };


    private static final LicenseField companyNameField = new LicenseField(companyNameSize) {
        @Override
        byte[] encode(LicenseContent content) {
            return ByteCodec.stringToBytes(getData(content).getCompanyName(), getSize());
        }

        @Override
        void decode(LicenseContent content, byte[] bytes) {
            getData(content).setCompanyName(ByteCodec.bytesToString(bytes));
        }
    };

    private static final LicenseField departmentNameField = new LicenseField(departmentNameSize) {
        @Override
        byte[] encode(LicenseContent content) {
            return ByteCodec.stringToBytes(getData(content).getDepartmentName(), getSize());
        }

        @Override
        void decode(LicenseContent content, byte[] bytes) {
            getData(content).setDepartmentName(ByteCodec.bytesToString(bytes));
        }
    };


    /**
     * Dates are stored as 8-byte longs produced by ByteCodec.longToBytes.
     */
    private static final LicenseField supportEndDateField = new LicenseField(dateSize) {
        @Override
        byte[] encode(LicenseContent content) {
            return ByteCodec.longToBytes(getData(content).getSupportEndDate());
        }

        @Override
        void decode(LicenseContent content, byte[] bytes) {
            getData(content).setSupportEndDate(ByteCodec.bytesToLong(bytes));
        }
    };

    private static final LicenseField modificationField = new LicenseField(modificationSize) {
        @Override
        byte[] encode(LicenseContent content) {
            return ByteCodec.longToBytes(getData(content).getModification());

        }

        @Override
        void decode(LicenseContent content, byte[] bytes) {
            getData(content).setModification(ByteCodec.bytesToLong(bytes));
        }
    };

    /**
     * Unlike the other fields, this one lives on LicenseContent itself; a null date is written as
     * 0 and 0 is read back as null, so a missing expiry survives the round trip.
     */
    private static final LicenseField notAfterField = new LicenseField(notAfterSize) {
        @Override
        byte[] encode(LicenseContent content) {
            return ByteCodec.longToBytes(content.getNotAfter() != null ? content.getNotAfter().getTime() : 0L);

        }

        @Override
        void decode(LicenseContent content, byte[] bytes) {
            long l = ByteCodec.bytesToLong(bytes);
            content.setNotAfter(l != 0 ? new Date(l) : null);
        }
    };

    private static final LicenseField additionalInfoField = new LicenseField(additionalInfoSize) {
        @Override
        byte[] encode(LicenseContent content) {
            return ByteCodec.stringToBytes(getData(content).getAdditionalInformation(), getSize());
        }

        @Override
        void decode(LicenseContent content, byte[] bytes) {
            getData(content).setAdditionalInformation(ByteCodec.bytesToString(bytes));
        }
    };

    /**
     * Static initializers run in source order, so the field constants above already exist when the
     * block below adds them, and the order of the add calls defines the byte layout.
     */
    private static final List<LicenseField> fields = new ArrayList<>();



    static {
        fields.add(notAfterField);
        fields.add(supportEndDateField);
        fields.add(modificationField);
        fields.add(orderIdField);
        fields.add(firstNameField);
        fields.add(middleNameField);
        fields.add(lastNameField);
        fields.add(companyNameField);
        fields.add(departmentNameField);
        fields.add(additionalInfoField);
    }

    /**
     * With the list order the offsets are notAfter 0, supportEndDate 8, modification 16, orderId
     * 24, firstName 124, middleName 224, lastName 324, companyName 424, departmentName 936 and
     * additionalInfo 1448, ending at 2472.
     */
    public static byte[] serialize(LicenseContent content) {

        byte[] finalResult = new byte[totalSize()];
        int start = 0;
        for (LicenseField field : fields) {
            byte[] temp = field.encode(content);
            System.arraycopy(temp, 0, finalResult, start, field.getSize());
            start += field.getSize();
        }

        return finalResult;
    }

    /**
     * Summed again on every call; LDataReader uses it to size its read buffer.
     */
    public static int totalSize() {
        int result = 0;
        for (LicenseField field : fields) {
            result += field.getSize();
        }
        return result;
    }


    /**
     * data must hold at least totalSize bytes or arraycopy throws, and extra bytes are ignored; a
     * new LData is set as the extra first, because the field decoders write through getData.
     */
    public static LicenseContent deserialize(byte[] data) {
        LicenseContent content = new LicenseContent();
        content.setExtra(new LData());
        int start = 0;
        for (LicenseField field : fields) {
            byte[] parts = new byte[field.getSize()];
            System.arraycopy(data, start, parts, 0, field.getSize());
            field.decode(content, parts);
            start += field.getSize();
        }

        return content;

    }



}
