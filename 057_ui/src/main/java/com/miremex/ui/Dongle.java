/*
 * Wraps a JavaSense4 native binding so that each dongle operation is one method call, which throws
 * DongleException when the returned status is not S4_SUCCESS. connect enumerates the attached
 * devices and keeps the context whose ID matches, or the first one when the ID is null; the
 * instance then passes that context to every later call. Callers run startup, openDongle, the
 * device operations, closeDongle and cleanup in that order, as DongleSession does; readSerialBytes
 * opens and closes the device itself. All instances share one static binding object.
 */
package com.miremex.ui;

import Sense4.JavaSense4;
import Sense4.S4CREATEDIRINFO;
import Sense4.S4OPENINFO;
import Sense4.SENSE4_CONTEXT;
import lombok.SneakyThrows;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

public class Dongle {

    /**
     * Divisor that turns the byte count reported by S4Enum into a number of context slots.
     */
    private static final int contextSize = 92;
    private SENSE4_CONTEXT context;
    /**
     * Placeholder that checkResult fills with the status; %H prints an Integer's hash, which is
     * its value, in upper-case hex, e.g. a status of 30 gives "Error code: 0x1E.".
     */
    private static final String errorFormat = "Error code: 0x%H.";
    /**
     * Static, so every Dongle instance and every static helper goes through this one binding.
     */
    private static JavaSense4 sense4 = new JavaSense4();

    public Dongle(SENSE4_CONTEXT context) {
        this.context = context;
    }

    /**
     * Initializes the native library; DongleSession calls it before openDongle and pairs it with
     * cleanup at the end.
     */
    public void startup() {
        checkResult(sense4.S4Startup(), "Startup" + " failed" + ". " + errorFormat);
    }

    public void openDongle() {
        S4OPENINFO s4OpenInfo = new S4OPENINFO();
        s4OpenInfo.dwS4OpenInfoSize = 8;
        s4OpenInfo.dwShareMode = JavaSense4.S4_SHARE_MODE;
        // Opens the device held by context; PIN checks and file operations in a session run only
        // after this succeeds.
        checkResult(sense4.S4Open(context), "Failed to open" + " dongle."  + " " + errorFormat);
    }

    @SneakyThrows
    private static SENSE4_CONTEXT findContext(byte[] id) {
        // S4Enum is called twice: first with a null list, only to learn in bytesReturned[0] how
        // many bytes the contexts need, then again to fill a list of that many preallocated
        // contexts.
        int bytesReturned[] = new int[1];
        sense4.S4Enum(null, bytesReturned);
        if(bytesReturned[0] == 0) {
            throw new DongleException("No senselock device present");
        }
        // E.g. 184 reported bytes give 184 / 92 = 2 slots; integer division drops any remainder.
        SENSE4_CONTEXT[] list = new SENSE4_CONTEXT[bytesReturned[0]/ contextSize];
        for(int i = 0; i < list.length; i++) {
            list[i] = new SENSE4_CONTEXT();
        }
        checkResult(sense4.S4Enum(list, bytesReturned), "Enum failed" + "." + errorFormat);
        // A null id accepts the first enumerated context; otherwise bID must match id byte for
        // byte, and if no context matches, the method throws after the loop.
        for(SENSE4_CONTEXT context: list) {
            if(id == null) {
                return context;
            }
            if(Arrays.equals(context.bID, id)) {
                return context;
            }
        }
        throw new DongleException("Required dongle was not found.");

    }

    @SneakyThrows
    private static void checkResult(int result, String message) {
        if(result != JavaSense4.S4_SUCCESS) {
            throw new DongleException(String.format(message, result));
        }
    }

    /**
     * Only locates the context; it does neither startup nor open, so a session must still do both
     * before the device is used.
     */
    public static Dongle connect(byte[] id) {
        Dongle result = new Dongle(findContext(id));

        return result;

    }

    /**
     * The PIN bytes come from the platform default charset, and a fixed length of 8 is passed with
     * them.
     */
    public void verifyUserPin(String pin) {
        checkResult(sense4.S4VerifyPin(context, pin.getBytes(), 8, JavaSense4.S4_USER_PIN),
                //Result format.
                "Verification of user PIN failed."
                        + " "
                        + errorFormat);
    }

    /**
     * Runs the device file named by id with param as input; the reply goes into a 250-byte buffer
     * and result[0] receives its real length, so e.g. a reported length of 20 returns exactly 20
     * bytes, and LDataReader treats a one-byte reply as an error code.
     */
    public byte[] executeFile(byte[] id, byte[] param){

        int[] result = new int[1];
        byte[] outBuffer = new byte[250];

       checkResult(sense4.S4ExecuteEx(context, id, JavaSense4.S4_VM_EXE,
               param, param.length,
                        outBuffer, outBuffer.length, result),
                "Failed to execute file." + " " +errorFormat);

        byte[] finalResult = new byte[result[0]];
        System.arraycopy(outBuffer, 0, finalResult, 0, result[0]);

        return finalResult;

    }

    /**
     * Releases the library; DongleSession calls it last, after closeDongle.
     */
    public void cleanup() {
        checkResult(sense4.S4Cleanup(),
                "Cleanup" + " failed." + " " + errorFormat);
    }

    public void closeDongle() {
        checkResult(sense4.S4Close(context), "Failed to close " + "dongle." + " " + errorFormat);
    }
 /**
  * Sends the S4_RESET_DEVICE control code with no input or output buffers.
  */
 public void resetDongle() {
        checkResult(sense4.S4Control(context, JavaSense4.S4_RESET_DEVICE, null, 0, null, 0, null),
                "Failed to reset dongle." + " " + errorFormat);
    }

    /**
     * Uses a fixed PIN length of 24; a failing status becomes, through checkDeveloperPin, a
     * message with the count of remaining attempts instead of the hex code.
     */
    public void verifyDeveloperPin(String pin)throws DongleException {
        //Verify Developer Pin
        checkDeveloperPin(sense4.S4VerifyPin(context, pin.getBytes(),
                24, JavaSense4.S4_DEV_PIN));
    }

    /**
     * Probes support by changing to the root directory "\\"; only S4_DEVICE_UNSUPPORTED gives
     * true, and any other status, success or failure, gives false.
     */
    public boolean isDirChangeUnsupported() {
        int result = sense4.S4ChangeDir(context,
                "\\".getBytes());
        if(result == JavaSense4.S4_DEVICE_UNSUPPORTED) {
            return true;
        }
        return  false;

    }

    /**
     * The attempt count is the low hex digit of the status plus one, e.g. 0x6C3 % 0x10 = 3, so the
     * message says 4 attempts.
     */
    private void checkDeveloperPin(int r) throws  DongleException {
        if(r != JavaSense4.S4_SUCCESS) {
            int count = (r % 0x10) + 1;
                    throw new DongleException("Verification of the developer PIN failed. There are "
                            + count  +
                            " attempts left");

        }
    }

    public void changeDirectory(byte[] id) {
        checkResult(sense4.S4ChangeDir(context, id), "Failed to change directory."
                + " " + errorFormat);
    }

    public void eraseDirectory() {
        checkResult(sense4.S4EraseDir(context, null), "Failed to eraze directory. " + errorFormat);


    }


    /**
     * The attributes go into an S4CREATEDIRINFO with a declared size of 12; the name is a two-byte
     * array whose second byte stays zero, and the call passes size 0 with S4_CREATE_ROOT_DIR.
     */
    public void createRootDirectory(byte[] attrs) {
        S4CREATEDIRINFO s4CreatedDirInfo = new S4CREATEDIRINFO();
        s4CreatedDirInfo.dwS4CreateDirInfoSize= 12;
        s4CreatedDirInfo.szAtr = attrs;
        byte[] dirlabel = new byte[2];
        dirlabel[0] = 0x5C;
        checkResult(sense4.S4CreateDirEx(context,dirlabel, 0,
                JavaSense4.S4_CREATE_ROOT_DIR, s4CreatedDirInfo),
                "Failed" + " to create root directory. " + errorFormat);

    }



    /**
     * Sends deviceId as the control input with a fixed length of 8 and no output buffer.
     */
    public void setDeviceId(byte[] deviceId) {
        checkResult(sense4.S4Control(context,JavaSense4.S4_SET_DEVICE_ID, deviceId,
                8, null, 0, null),
                "Failed" + " to create device id. " + errorFormat);
    }


    /**
     * Reads the whole file into an array sized by file.length() and creates it on the device
     * through createFile; any exception while reading becomes a DongleException naming the
     * absolute path.
     */
    public void writeFileFromPath(File file, byte[] label, byte type) throws DongleException {
        byte[] content;
        int length = (int) file.length();
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            content = new byte[length];
            fileInputStream.read(content, 0, length);
            fileInputStream.close();
        } catch (Exception e) {

            throw new DongleException("Error reading file: " + file.getAbsolutePath());
        }
        createFile(content, label, type);


    }

    /**
     * The buffer is the larger of the file size and totalSize, so shorter content is followed by
     * zero bytes, e.g. a 300-byte file with totalSize 704 gives 704 bytes, the last 404 of them
     * zero.
     */
    public void writeFileFromPathSized(File file, byte[] label, byte type, int totalSize) throws DongleException {
        byte[] content;
        int length = (int) file.length() > totalSize ? (int) file.length() : totalSize;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            content = new byte[length];
            fileInputStream.read(content, 0, length);
            fileInputStream.close();
        } catch (Exception e) {

            throw new DongleException("Error reading file: " + file.getAbsolutePath());
        }
        createFile(content, label, type);


    }

    /**
     * Overwrites an existing file from offset 0 with S4_UPDATE_FILE, a size argument of 0 and type
     * 0x9.
     */
    public void writeFile(byte[] data, byte[] label ) {
        int bytesWritten[] = new int[1];
        checkResult(sense4.S4WriteFile(context, label, 0, data, data.length, 0, bytesWritten, JavaSense4.S4_UPDATE_FILE, (byte)0x9),
                "Failed" + " to write file. " + errorFormat);
    }

    /**
     * The file size depends on the type: 0x7 gives 704, 0x6 gives 256, and 0x8 or 0x9 give the
     * data length; any other type throws before the device is called, e.g. 100 bytes of type 0x6
     * create a 256-byte file holding those 100 bytes.
     */
    public void createFile(byte[] data, byte[] label, byte type) throws DongleException {
        int size;
        int bytesWriten[] = new int[1];
        switch (type) {
            case 0x7:
                size = 704;
                break;
            case 0x8:
            case 0x9:
                size = data.length;
                break;
            case 0x6:
                size = 256;
                break;
            default:
                throw new DongleException("Unknown file type.");

        }
        checkResult(sense4.S4WriteFile(context, label, 0, data,
                data.length, size,
                bytesWriten, JavaSense4.S4_CREATE_NEW, type),
                "Failed" + " to write file. " + errorFormat);
    }

    /**
     * True once a context was found; the device itself is not queried.
     */
    public boolean isConnected() {
        return context != null;
    }

    /**
     * Forwards any control code with empty input and output buffers.
     */
    public void passControl(int control) {

        checkResult(sense4.S4Control(context,control,  new byte[0], 0, new byte[0], 0, new int[1]), "Failed to pass control. " + errorFormat);
    }

    /**
     * The message has no placeholder, so String.format ignores the status and it does not appear
     * in the exception.
     */
    public void changeDeveloperPin(String oldPin, String newPin) {
        checkResult(sense4.S4ChangePin(context, oldPin.getBytes(), 24, newPin.getBytes(), 24, JavaSense4.S4_DEV_PIN),
                "Changing developer PIN failed");


    }

    /**
     * Eight serial bytes become 16 upper-case hex digits.
     */
    public String getSerialNumber() {

        return toHex(readSerialBytes());
    }

    /**
     * Opens the device, asks for the serial number through S4_GET_SERIAL_NUMBER into an 8-byte
     * buffer, then closes it, so it needs startup but not openDongle.
     */
    public byte[] readSerialBytes() {
        byte[] guaranteedResult = new byte[8];
        int[] res = new int[1];
        checkResult(sense4.S4Open(context), "Failed to open " + "dongle." + " " + errorFormat);
        checkResult(sense4.S4Control(context,JavaSense4.S4_GET_SERIAL_NUMBER, new byte[0], 0,
                guaranteedResult, guaranteedResult.length, res), "Failed to get dongle S/N. " + errorFormat);
        checkResult(sense4.S4Close(context), "Failed to close dongle. " + errorFormat);
        return guaranteedResult;
    }

    /**
     * Adding 0x100 before Integer.toString(…, 16) forces three digits, and substring(1) keeps the
     * zero-padded pair, e.g. 0x0A becomes 0x10A, then "10a", "10A" and finally "0A".
     */
    private String toHex(byte[] guaranteedResult) {
        String result = "";
        for (int i = 0; i < guaranteedResult.length; i++) {
            result += Integer.toString((guaranteedResult[i] & 0xff) + 0x100, 16)
                    .toUpperCase().substring(1);

        }
        return result;
    }
}
