/*
 * Wraps the JavaSense4 native API around one device context: connect() enumerates attached dongles
 * and picks a context by ID, and the instance methods then open, verify PINs, change directories,
 * write and execute files, and close that context. Most native status codes pass through
 * checkStatus(), which throws a DongleException formatted with the code for anything but
 * S4_SUCCESS. The API object is static and shared by all instances, and startup() and cleanup()
 * call API-wide functions that take no context.
 */
package com.miremex.ui;

import Sense4.JavaSense4;
import Sense4.S4CREATEDIRINFO;
import Sense4.SENSE4_CONTEXT_MAC_ARM64;
import Sense4.SENSE4_CONTEXT_MAC_X64;
import Sense4.SENSE4_CONTEXT_WIN;
import Sense4.SENSE4_CTX;

import com.miremex.internal.util.PlatformInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SenseLockDongle {
    
    private SENSE4_CTX context;
    private static JavaSense4 sense4Api = new JavaSense4();
    private static final byte[] rootDirPath = {(byte)'\\', 0};
    
    /**
     * %H prints the hash code of the boxed status in upper-case hex, and an Integer's hash code is
     * its value, so status 5 gives "Error code: 0x5.".
     */
    private static final String errorFormat = "Error code: 0x%H.";
    /**
     * executeFile() hands the device a reply buffer of this many bytes and then trims it to the
     * reported size.
     */
    private static final int responseBufferSize = 250;
    
    // Size of one enumerated device context reported by S4Enum
    private static final int enumEntrySize = PlatformInfo.isWindows() ? 92 : 120;
    
    
    public SenseLockDongle(SENSE4_CTX context) {
        this.context = context;
    }
    
    public void startup() throws DongleException {
        checkStatus(sense4Api.S4Startup(), "Startup failed. " + errorFormat);
    }
    
    public void open() throws DongleException {        
        checkStatus(
            sense4Api.S4Open(this.context), 
            "Failed to open dongle. " + errorFormat
        );
    }
    
    public static SenseLockDongle connect(byte[] deviceId) throws DongleException {
        SENSE4_CTX ctx = findContext(deviceId);
        return new SenseLockDongle(ctx);
    }
    
    private static SENSE4_CTX createContext() {
        if (PlatformInfo.isWindows()) {
            return new SENSE4_CONTEXT_WIN();
        } else if (PlatformInfo.isMac()) {
            // Only Windows and the two macOS architectures listed get a context; any other
            // platform or architecture reaches the exception below.
            if (PlatformInfo.getArchitecture() == 1415) {
                return new SENSE4_CONTEXT_MAC_ARM64();
            } else if (PlatformInfo.getArchitecture() == 1213) {
                return new SENSE4_CONTEXT_MAC_X64();
            }
        }
        
        throw new RuntimeException("Internal error: Unsupported OS for dongle");
    }
    
    private static SENSE4_CTX findContext(byte[] deviceId) throws DongleException {
        int[] size = {0};

        // The first call passes no array only to learn, in size[0], how many bytes of contexts the
        // device list needs; S4_INSUFFICIENT_BUFFER is accepted here as well as success.
        int status = sense4Api.S4Enum(null, size);

        if (status != JavaSense4.S4_SUCCESS && status != JavaSense4.S4_INSUFFICIENT_BUFFER)
            checkStatus(status, "No senselock device present. " + errorFormat);

        if (size[0] == 0)
            throw new DongleException("No senselock device present (size = 0)");

        // The byte count is split into per-device entries, so 240 bytes off Windows (120 per
        // entry) give two contexts.
        SENSE4_CTX[] ctxs = new SENSE4_CTX[size[0] / enumEntrySize];
        
        for (int i = 0; i < ctxs.length; i++)
            ctxs[i] = createContext();
            
        checkStatus(sense4Api.S4Enum(ctxs, size), "Enum failed." + errorFormat);

        for (SENSE4_CTX ctx : ctxs) {
            // The first context whose ID equals deviceId byte for byte is returned; a null
            // deviceId takes the first one.
            if (deviceId == null || Arrays.equals(ctx.getID(), deviceId))
                return ctx;
        }
        
        throw new DongleException("Required dongle was not found.");
    }

    private static void checkStatus(int status, String format) throws DongleException {
        if (status != JavaSense4.S4_SUCCESS)
            throw new DongleException(String.format(format, status));
    }
    
    /**
     * The PIN is encoded with the platform default charset and the dongle is always told its
     * length is 8 bytes, whatever the string's length.
     */
    public void verifyUserPin(String pin) throws DongleException {
        checkStatus(
            sense4Api.S4VerifyPin(
                this.context, 
                pin.getBytes(), 
                8,  // Pin length
                JavaSense4.S4_USER_PIN
             ), 
             "Verification of user PIN failed. " + errorFormat
        );
    }

    /**
     * Runs a program file stored on the dongle with input as its data and returns only the
     * outputSize bytes the device reports writing, e.g. a 20-byte reply comes back as a 20-byte
     * array rather than the whole 250-byte buffer.
     */
    public byte[] executeFile(byte[] fileName, byte[] input) throws DongleException {        
        int[] outputSize = new int[]{0};
        byte[] output = new byte[responseBufferSize];
        
        checkStatus(sense4Api.S4ExecuteEx(
            this.context, 
            fileName,
            JavaSense4.S4_VM_EXE,
            input,
            input.length,
            output,
            output.length,
            outputSize),
            "Failed to execute file. " + errorFormat);
        
        byte[] result = new byte[outputSize[0]];
        System.arraycopy(output, 0, result, 0, outputSize[0]);
        
        return result;
    }
    
    public void cleanup() throws DongleException {
        checkStatus(sense4Api.S4Cleanup(), "Cleanup failed. " + errorFormat);
    }

    public void close() throws DongleException {
        checkStatus(sense4Api.S4Close(this.context), "Failed to close dongle. " + errorFormat);
    }
    
    public void resetDevice() throws DongleException {
        checkStatus(
            sense4Api.S4Control(
                this.context, 
                JavaSense4.S4_RESET_DEVICE, 
                null, 0, 
                null, 0, 
                null
            ),
            "Failed to reset dongle. " + errorFormat
        );
    }
    
    /**
     * Unlike verifyUserPin, the developer PIN is encoded as US-ASCII, sent with a fixed length of
     * 24 bytes, and a failure reports remaining attempts instead of the status code.
     */
    public void verifyDeveloperPin(String pinStr) throws DongleException {
        String charSet = "US-ASCII";
        try {
            byte[] pin = pinStr.getBytes(charSet);
            checkDeveloperPinResult(
                sense4Api.S4VerifyPin(
                    context,
                    pin,
                    24,  // Pin length
                    JavaSense4.S4_DEV_PIN
                )
            );
        } catch (UnsupportedEncodingException x) {
            throw new DongleException(String.format("Unknown encoding: \"%s\"", charSet));
        }
    }
    
    /**
     * Any status other than success from changing to the root directory counts as inaccessible.
     */
    public boolean isRootDirInaccessible() {
        return sense4Api.S4ChangeDir(context, rootDirPath) != JavaSense4.S4_SUCCESS;
    }

    private void checkDeveloperPinResult(int status) throws DongleException {
        if (status != JavaSense4.S4_SUCCESS) {
            //Returns 0, if 1 try left; 1 if 2 tries left ...
            int tries = status % 0x10 + 1;
            throw new DongleException("Verification of the developer PIN failed. There are " + tries + " attempts left");
        }
    }

    public void changeDir(byte[] path) throws DongleException {
        checkStatus(sense4Api.S4ChangeDir(this.context, path), "Failed to change directory. " + errorFormat);
    }

    public void changeToRootDir() throws DongleException {
        changeDir(rootDirPath);
    }
    
    public void eraseDir() throws DongleException {
        checkStatus(sense4Api.S4EraseDir(this.context, null), "Failed to eraze directory. " + errorFormat);
    }
    
    public void createRootDir(byte[] szAtr) throws DongleException {
        S4CREATEDIRINFO lpS4CreateDirInfo = new S4CREATEDIRINFO();
        lpS4CreateDirInfo.dwS4CreateDirInfoSize = 12;
        lpS4CreateDirInfo.szAtr = szAtr;
        
        checkStatus(sense4Api.S4CreateDirEx(
            context,
            rootDirPath,
            0,
            JavaSense4.S4_CREATE_ROOT_DIR, 
            lpS4CreateDirInfo),
            "Failed to create root directory. " + errorFormat
        );
    }

    /**
     * The ID array is sent with a fixed input length of 8 bytes, so callers supply eight bytes
     * holding the ID.
     */
    public void setDeviceId(byte[] idAsLong) throws DongleException {
        checkStatus(sense4Api.S4Control(
            this.context,
            JavaSense4.S4_SET_DEVICE_ID,
            idAsLong, 8,
            null, 0,
            null),
            "Failed to create device id. " + errorFormat
        );
    }
    
    /**
     * Reads the whole local file into memory and writes it as a new dongle file; the file length
     * is cast to int, and any open or read failure becomes a DongleException naming the path.
     */
    public void writeFileContents(File jcFile, byte[] fileName, byte ncAttr) throws DongleException {
        byte[] buf; 
        
        int fileLength = (int) jcFile.length();
        try {
            @SuppressWarnings("resource")
            InputStream is = new FileInputStream(jcFile);
            buf = new byte[fileLength];
            is.read(buf, 0, fileLength);
            is.close();
        } catch (Exception e) {
            throw new DongleException("Error reading file: " + jcFile.getAbsolutePath());
        }
        createFile(buf, fileName, ncAttr);
    }
    
    public void writeFileContentsPadded(File jcFile, byte[] fileName, byte ncAttr, int wLen) throws DongleException {
        byte[] buf; 
        
        // The buffer is the larger of the file length and wLen, so a 100-byte file with wLen 256
        // yields 256 bytes whose last 156 are zero; a longer file is written whole.
        int fileLength = (int)(jcFile.length()) > wLen ? (int)(jcFile.length()) : wLen;
        try {
            @SuppressWarnings("resource")
            InputStream is = new FileInputStream(jcFile);
            buf = new byte[fileLength];
            is.read(buf, 0, fileLength);
            is.close();
        } catch (Exception e) {
            throw new DongleException("Error reading file: " + jcFile.getAbsolutePath());
        }
        createFile(buf, fileName, ncAttr);
    }

    // Write data to file
    public void updateFile(byte[] data, byte[] fileName) throws DongleException {
        int[] dwBytesWritten = {0};

        // Uses S4_UPDATE_FILE from offset 0, unlike createFile()'s S4_CREATE_NEW, with a fixed
        // attribute of 9 and a maximum size argument of 0.
        checkStatus(sense4Api.S4WriteFile(context, fileName, 0, data, data.length, 0, dwBytesWritten, 
                JavaSense4.S4_UPDATE_FILE,   // bCreate
                (byte) 9                     // bAttributes
        ), "Failed to write file. " + errorFormat);
    }
    
    public void createFile(byte[] data, byte[] fileName, byte ncAttr) throws DongleException {
        int[] dwBytesWritten = {0};
        int wMaxFileSize;
        // The attribute picks the maximum file size: 6 caps it at 256 bytes, 7 at 704, while 8 and
        // 9 size it to the data; any other attribute is rejected before any native call.
        switch (ncAttr) {
            case 6:
                wMaxFileSize = 256;
                break;
            case 7:
                wMaxFileSize = 704;
                break;
            case 8:
            case 9:
                wMaxFileSize = data.length;
                break;
            default:
                throw new DongleException("Unknown file type.");
        }
        
        checkStatus(sense4Api.S4WriteFile(
                context,
                fileName, 0, // LPBYTE bFileName, DWORD dwOffset
                data, data.length, // LPBYTE bDataBuffer, DWORD dwNumberOfBytesToWrite
                wMaxFileSize,
                dwBytesWritten,
                JavaSense4.S4_CREATE_NEW,   // bCreate
                ncAttr   // bAttributes
            ), "Failed to write file. " + errorFormat);
    }

    /**
     * True whenever a context was found, which does not show whether open() has been called.
     */
    public boolean isOpen() {
        return context != null;
    }

    /**
     * Sends any control code with empty input and output buffers, for controls that take no data.
     */
    public void passControl(int controlCode) throws DongleException {
        checkStatus(sense4Api.S4Control(
                context, 
                controlCode,
                new byte[0], // lpInBuffer
                0,
                new byte[0], // lpOutBuffer
                0, 
                new int[1]
            ), 
            "Failed to pass control. " + errorFormat
        );
    }

    public void changeDeveloperPin(String oldPin, String newPin) throws DongleException {
        // Both PINs use the platform default charset and a fixed length of 24; the failure message
        // carries no error code.
        checkStatus(
                sense4Api.S4ChangePin(
                        context,
                        oldPin.getBytes(),
                        24,
                        newPin.getBytes(),
                        24,
                        JavaSense4.S4_DEV_PIN
                ),
                "Changing developer PIN failed"
        );
    }
    
    public String getSerialNumber() throws DongleException {
        byte[] sn = readSerialNumber();
        
        return toHex(sn);
    }
    
    public byte[] readSerialNumber() throws DongleException {
        byte[] sn = new byte[8];
        int[] rSize = new int[1];
        
        // Opens the context itself and closes it in finally, so the dongle is closed afterwards
        // even if it was open before the call or the read failed.
        this.open();        
        try {
            checkStatus(
                    sense4Api.S4Control(
                            this.context,
                            JavaSense4.S4_GET_SERIAL_NUMBER,
                            new byte[0], 0,
                            sn, sn.length,
                            rSize
                    ),
                    "Failed to get dongle S/N. " + errorFormat
            );
        } finally {
            close();
        }
        
        return sn;
    }

    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < bytes.length; i++)
            sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).toUpperCase().substring(1));
        
        return sb.toString();
    }
}
