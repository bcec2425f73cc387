package com.miremex.engine.connectivity;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.OwnerRestorer;
import com.miremex.engine.internal.EngineUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Reads and writes character data from/to text files (or reads it from a URL) in a human-readable
 * format. This class can read or write text, numeric or other types of data using customizable delimiters and string
 * charset.
 * <p>
 * When you use a text file in an MireMex model, open the file by specifying the working directory with a relative
 * path, or by providing a valid absolute path to an existing text file in the OS file system. Once the file is open,
 * the stream will remain available until {@code close()} is called. Use {@link #getLocation()} to get the files
 * location, then use {@link #toString()} for detailed information about the files state.
 * <p>
 * If the delimiter is specified as an empty character array, no tokenization is performed.
 * <p>
 * If the delimiters do not contain the {@code '\n'} character, a token may span several lines: lines are joined
 * until a delimiter is found.
 * <p>
 * Tokens are trimmed when the delimiters do not contain any spaces.
 *
 * @see #close()
 */
public class TextFile implements OwnerRestorer, Serializable
{
    private static final long serialVersionUID = -4995744404554921461L;

    /**
     * Static constant representing the <em>read</em> mode of the file that reads bytes from the file. The source is
     * expected to exist at the time of open.
     */
    public static final Mode READ = Mode.READ;
    /**
     * Static constant representing the <em>write</em> mode of the file that writes new bytes into the file.
     * The file is truncated at the time of open.
     */
    public static final Mode WRITE = Mode.WRITE;

    /**
     * Static constant representing the <em>write append</em> mode of the file that writes new bytes to the end of the
     * file.
     */
    public static final Mode WRITE_APPEND = Mode.WRITE_APPEND;
    @MireMexCustomSerialization private transient Presentable owner;
    private Mode mode;
    private File file;
    private String location = null; // the path or the URL given as the source

    private URL url;

    /**
     * Transient, so a deserialized object opens its source lazily from the beginning.
     */
    private transient LineNumberReader reader = null;
    /**
     * Holds text already read but not yet consumed: one line, several joined lines, or what is
     * left after tokens were taken. null means the next line must come from the reader.
     */
    private transient String pendingLine = null; // a line just loaded from the reader but not being parsed yet

    private transient PrintWriter writer = null;
    private final char[] delimiters;
    private final boolean tokenSpansLines;
    private final boolean trimTokens;
    private final String charsetName;

    private final String resourceBase;
    private transient String cachedString = null;

    /**
     * Constructor
     *
     * @param owner        Presentable object on which the parameter is defined (resource), i.e. {@code this}
     * @param resourceBase base path to the resources directory of the current project
     * @param mode         file mode for reading or writing and more
     * @param path         path to the file (absolute or relative to a working directory)
     * @param charsetName  charset or {@code null} for default
     * @param delimiters   delimiters or empty array for raw reading/writing
     */
    public TextFile(Presentable owner, String resourceBase, Mode mode, String path, String charsetName, char[] delimiters)
    {
        this(owner, resourceBase, mode, path, null, charsetName, delimiters);
    }

    /**
     * Constructor
     *
     * @param owner        Presentable object on which the parameter is defined (resource), i.e. {@code this}
     * @param resourceBase base path to the resources directory of the current project
     * @param url          valid URL to the source resource
     * @param charsetName  charset or {@code null} for default
     * @param delimiters   delimiters or empty array for raw reading/writing
     */
    public TextFile(Presentable owner, String resourceBase, URL url, String charsetName, char[] delimiters)
    {
        this(owner, resourceBase, READ, null, url, charsetName, delimiters);
    }

    private TextFile(Presentable owner, String resourceBase, Mode mode, String path, URL url, String charsetName,
                     char[] delimiters)
    {
        if (owner == null)
        {
            throw EngineUtils.trimStackTrace(new IllegalArgumentException(UiMessages.NULL_OWNER));
        }
        this.owner = owner;
        // A null charset falls back to the platform default. The resolved name is stored so every
        // reopen uses the same charset.
        this.charsetName = (charsetName == null) ? Charset.defaultCharset().name() : charsetName;
        this.resourceBase = resourceBase;

        // A null or empty path with no URL stores only the mode. Any later read or write then has
        // no file or URL to open.
        if (path != null && path.length() > 0 || url != null)
        {
            setSource(path, url, mode);
        }
        else
        {
            this.mode = mode;
        }

        // A null delimiter array is treated as empty, which turns tokenization off.
        this.delimiters = (delimiters == null) ? new char[0] : delimiters;
        boolean spanLines = false;
        boolean trimTokens = false;
        // Check if any of the delimiters is a line break or a space
        for (char c : this.delimiters)
        {
            if (c == '\n')
            {
                spanLines = true;
            }
            else if (c == ' ')
            {
                trimTokens = true;
            }
        }
        // The flags are the inverse of what the loop found. Tokens span lines only when '\n' is
        // not a delimiter, and are trimmed only when ' ' is not a delimiter. With {','} both flags
        // are true; with {',', '\n', ' '} both are false.
        this.tokenSpansLines = !spanLines;
        this.trimTokens = !trimTokens;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    @MireMexInternalCodegenAPI
    public void restoreOwner(Object owner)
    {
        // Anything other than a Presentable is ignored, and the previous owner is kept.
        if (owner instanceof Presentable)
        {
            this.owner = (Presentable) owner;
        }
    }

    /**
     * Set the new source for the stream
     *
     * @param path path to the source file (absolute or relative to a working directory); if non-{@code null}, the
     *             {@code url} is ignored
     * @param url  valid url to the source resource; used if {@code path==null}
     * @param mode mode of file: {@link #READ} for reading custom data, or {@link #WRITE} for writing
     */
    private void setSource(String path, URL url, Mode mode)
    {
        // location keeps the argument as given, so it can differ from the resolved file or URL
        // used for I/O.
        this.location = path != null ? path : (url != null ? String.valueOf(url) : null);
        // Cleared so toString reflects the new source and mode.
        cachedString = null;

        // unpack mode and check if it is modified
        if (mode == null)
        {
            throw new IllegalArgumentException(UiMessages.NULL_MODE);
        }
        File oldFile = file;
        URL oldURL = this.url;
        Mode oldMode = this.mode;
        this.mode = mode;
        boolean isReading = (mode == READ);

        File candidate;
        if (path != null)
        {
            URL candidateUrl = null;
            candidate = new File(path);
            // Only reading resolves a missing path against the model resources. In write modes the
            // path is used as given, and the file is created on first write.
            if (isReading && !candidate.exists()) // not accessible, try resolve as relative file in models resources
            {
                final Object resolved = EngineUtils.resolveFile(owner, resourceBase, path);
                if (resolved == null)
                {
                    // it is neither a URL, nor a valid existing file path => throw
                    throw new IllegalArgumentException(UiMessages.FILE_NOT_FOUND);
                }
                // Exactly one of file and url is set afterwards.
                candidate = (resolved instanceof File) ? (File) resolved : null;
                candidateUrl = (resolved instanceof URL) ? (URL) resolved : null;
            }
            this.file = candidate;
            this.url = candidateUrl;
        }
        else if (url != null)
        {
            // A URL source can only be read.
            if (!isReading)
            {
                throw new IllegalArgumentException(UiMessages.URL_NOT_WRITABLE);
            }
            candidate = null;
            this.file = candidate;
            this.url = url;
        }
        else
        {
            throw new IllegalArgumentException(UiMessages.NO_SOURCE);
        }

        // close the stream if the source or the mode has changed
        boolean changed =
            (oldFile != null ? !oldFile.equals(file) : file != null) ||
                (oldURL != null ? !oldURL.equals(this.url) : this.url != null) ||
                oldMode != this.mode;

        // The old stream is closed only when a source existed before and the file, URL or mode
        // changed. Setting the same source and mode keeps the current position.
        if (changed && (oldFile != null || oldURL != null))
        {
            close();
        }
    }

    private void ensureOpen(boolean isRead)
    {
        openStream(isRead, false);
    }

    private void openStream(boolean isRead, boolean endAllowed)
    {
        // Reading in a write mode, or writing in READ mode, throws; WRITE and WRITE_APPEND both
        // count as write modes.
        if (isRead != (this.mode == READ))
        {
            throw new UnsupportedOperationException(isRead ? UiMessages.NOT_IN_READ_MODE : UiMessages.NOT_IN_WRITE_MODE);
        }

        if (isRead)
        {
            if (reader != null)
            {
                // An open reader only tops up the pending line; the stream is opened once until
                // close.
                loadLine(endAllowed);
                return;
            }
        }
        else if (writer != null)
        {
            return;
        }

        try
        {
            if (isRead)
            {
                InputStream input = (file != null) ? new FileInputStream(file) : url.openStream();
                reader = new LineNumberReader(new InputStreamReader(input, charsetName));
                loadLine(endAllowed);
            }
            else
            {
                // make sure the target folder exists before attempting to create a file
                File parent = file.getParentFile();
                // Missing parent folders are created so a new subfolder can be written to. The
                // mkdirs result is not checked; a failure surfaces when the stream below is
                // opened.
                if (parent != null && !parent.exists())
                {
                    parent.mkdirs();
                }
                // WRITE truncates the file on the first write after opening; WRITE_APPEND keeps
                // the existing content.
                FileOutputStream output = new FileOutputStream(file, mode == WRITE_APPEND);
                // No autoflush, so output stays buffered until close.
                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(output, charsetName)), false);
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(String.format(UiMessages.OPEN_FAILED, e.getMessage()), e);
        }
    }

    private void loadLine(boolean endAllowed)
    {
        try
        {
            if (pendingLine == null)
            {
                // readLine strips the terminator; joined lines get '\n' whatever the original
                // terminator was.
                pendingLine = reader.readLine();
                if (pendingLine == null)
                {
                    if (endAllowed)
                    {
                        return;
                    }
                    else
                    {
                        // Parse methods pass endAllowed=false, so reading past the end throws.
                        // canReadMore, readLine and getLineNumber pass true and see a null pending
                        // line instead.
                        throw new RuntimeException(UiMessages.END_OF_FILE);
                    }
                }
            }
            // This runs for a freshly read line and also for the tail left by takeToken. With
            // delimiters {','} and lines "a", "b", "c,d", the pending line becomes "a\nb\nc,d".
            // Joining stops at the first line holding a delimiter, or at end of file. With an
            // empty delimiter array no line holds one, so the whole rest of the source is joined
            // into one pending line.
            if (tokenSpansLines && findFirstDelimiter(pendingLine) < 0)
            {
                // Delimiter was not found. Some tokens may reside on further lines. Try find it on the extra lines.
                StringBuilder fullLine = new StringBuilder(pendingLine);
                int d = -1;
                do
                {
                    String nextLine = reader.readLine();
                    if (nextLine == null)
                    {
                        // End of file reached, no sense in reading further
                        break;
                    }
                    d = findFirstDelimiter(nextLine);
                    fullLine.append('\n').append(nextLine);
                }
                while (d < 0);
                pendingLine = fullLine.toString();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(String.format(UiMessages.READ_FAILED, e.getMessage()), e);
        }
    }

    private int findDelimiter(String from, int afterCharIndex)
    {
        int idx = Integer.MAX_VALUE;
        for (char delimiter : delimiters)
        {
            int pos = from.indexOf(delimiter, afterCharIndex);
            if (pos >= 0 && pos < idx)
            {
                idx = pos;
            }
        }
        // With {',', ';'} on "a;b,c" from index 0 the result is 1, the nearest position of any
        // delimiter; -1 when none occurs.
        return (idx < Integer.MAX_VALUE) ? idx : -1;
    }

    private int findFirstDelimiter(String from)
    {
        return findDelimiter(from, 0);
    }

    /**
     * Closes the file and frees resources associated with this file. This method throws {@code RuntimeException}.
     *
     * @throws RuntimeException If the file I/O closing operation fails
     */
    public void close()
    {
        try
        {
            if (reader != null)
            {
                reader.close();
            }
            if (writer != null)
            {
                writer.close();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(UiMessages.CLOSE_FAILED);
        }
        finally
        {
            // The streams and the pending line are dropped even when closing fails. The next read
            // therefore starts again at the beginning of the source, and the next write reopens
            // the file, truncating it in WRITE mode.
            writer = null;
            reader = null;
            pendingLine = null;
        }
    }

    /**
     * Set a new file based on the given file path and specified access mode. The previous file is closed first, if
     * open and different, and then the new file is associated with this stream.
     * <p>
     * If only the access mode is to be changed and the file name is not, the {@link #setMode(Mode)} method can be
     * used.
     *
     * @param path path to new file
     * @param mode new access mode
     */
    public void setFile(String path, Mode mode)
    {
        setSource(path, null, mode);
    }

    /**
     * @return The path of the current file, or the URL of the current source as a string.
     */
    public String getLocation()
    {
        return location;
    }

    /**
     * Set a new input stream based on the given url. The resource is switched to read mode.
     * <p>
     * The previous file is closed first, if open and different, and then the new url is associated with this stream.
     *
     * @param url url to new data source
     * @see #setMode(Mode)
     */
    public void setURL(URL url)
    {
        setSource(null, url, READ);
    }

    /**
     * Set the access mode of the file.
     * <p>
     * If the source was given as a URL, switching to {@code WRITE} or {@code WRITE_APPEND} throws
     * {@code IllegalArgumentException}.
     * <p>
     * If the file doesn't exist when using {@code WRITE} or {@code WRITE_APPEND}, the new file is created.
     * When using {@code WRITE} mode, the content of the existing file is overwritten.
     * If this text file was created in {@code WRITE} mode pointing to an existing file, setting mode back
     * to {@code WRITE} will truncate that file.
     *
     * @param newMode the new access mode ({@link TextFile#READ}, {@link TextFile#WRITE} or
     *                {@link TextFile#WRITE_APPEND})
     */
    public void setMode(Mode newMode)
    {
        // A file source is passed as an absolute path, which also becomes the new location. When
        // the source is a URL, setSource rejects any write mode, and with no source at all
        // setSource throws as well.
        if (newMode != mode)
        {
            // mode is decoded by setSource
            setSource(file != null ? file.getAbsolutePath() : null, url, newMode);
        }
    }

    /**
     * Prints a boolean value.
     *
     * @param obj The value to be printed
     */
    public void print(boolean obj)
    {
        ensureOpen(false);
        writer.print(obj);
    }

    /**
     * Prints a character.
     *
     * @param obj the character to write to the text file
     */
    public void print(char obj)
    {
        ensureOpen(false);
        writer.print(obj);
    }

    /**
     * Prints an array of characters.
     *
     * @param obj The array to write to the text file
     */
    public void print(char[] obj)
    {
        ensureOpen(false);
        writer.print(obj);
    }

    /**
     * Prints a double value.
     *
     * @param obj the value to be printed
     */
    public void print(double obj)
    {
        ensureOpen(false);
        writer.print(obj);
    }

    /**
     * Prints a float value.
     *
     * @param obj the float to be printed
     */
    public void print(float obj)
    {
        ensureOpen(false);
        writer.print(obj);
    }

    /**
     * Prints an int value.
     *
     * @param obj the int to be printed to the text file
     */
    public void print(int obj)
    {
        ensureOpen(false);
        writer.print(obj);
    }

    /**
     * Prints a long value.
     *
     * @param obj the long to be printed
     */
    public void print(long obj)
    {
        ensureOpen(false);
        this.writer.print(obj);
    }

    /**
     * Prints the string representation of an object.
     *
     * @param obj the {@link java.lang.Object} to be printed
     */
    public void print(Object obj)
    {
        ensureOpen(false);
        writer.print(obj);
    }

    /**
     * Prints a string.
     *
     * @param obj the {@link java.lang.String} object to be printed
     */
    public void print(String obj)
    {
        ensureOpen(false);
        writer.print(obj);
    }

    /**
     * Writes the platform-dependent line separator sequence to the text file.
     * <p>
     * As a result, the current line in the text file is terminated and any further output
     * from the text file is written to a new line.
     * </p>
     */
    public void println()
    {
        ensureOpen(false);
        writer.println();
    }

    /**
     * Prints a boolean value and terminates the line.
     *
     * @param obj the boolean to be printed
     */
    public void println(boolean obj)
    {
        ensureOpen(false);
        writer.println(obj);
    }

    /**
     * Prints a character and terminates the line.
     *
     * @param obj the character to be printed
     */
    public void println(char obj)
    {
        ensureOpen(false);
        writer.println(obj);
    }

    /**
     * Prints a character array and terminates the line.
     *
     * @param obj The array to be printed
     */
    public void println(char[] obj)
    {
        ensureOpen(false);
        writer.println(obj);
    }

    /**
     * Prints a double value and terminates the line.
     *
     * @param obj The double to print
     */
    public void println(double obj)
    {
        ensureOpen(false);
        writer.println(obj);
    }

    /**
     * Prints a float value and terminates the line.
     *
     * @param obj The float to print
     */
    public void println(float obj)
    {
        ensureOpen(false);
        writer.println(obj);
    }

    /**
     * Prints an int value and terminates the line.
     *
     * @param obj The int to be printed
     */
    public void println(int obj)
    {
        ensureOpen(false);
        writer.println(obj);
    }

    /**
     * Prints a long value and terminates the line.
     *
     * @param obj The long to be printed
     */
    public void println(long obj)
    {
        ensureOpen(false);
        this.writer.println(obj);
    }

    /**
     * Prints the string representation of an object and terminates the line.
     *
     * @param obj The object to be printed
     */
    public void println(Object obj)
    {
        ensureOpen(false);
        writer.println(obj);
    }

    /**
     * Prints a string and terminates the line. The string is converted to a sequence
     * of bytes using the charset of this file.
     *
     * @param obj The string to print
     */
    public void println(String obj)
    {
        ensureOpen(false);
        writer.println(obj);
    }

    /**
     * Writes a formatted string to the text file using the specified locale, format string and arguments.
     * The behaviour of the method is the same as
     * {@link java.io.PrintWriter#printf(Locale, String, java.lang.Object...)}
     *
     * @param l      A {@link Locale} object to apply during formatting.
     * @param format A format string.
     * @param args   Arguments referenced by the format specifiers in the format string.
     */
    public void printf(Locale l, String format, Object... args)
    {
        ensureOpen(false);
        writer.printf(l, format, args);
    }

    /**
     * Writes a formatted string to the text file using the specified format string and arguments.
     * The behaviour of the method is the same as
     * {@link java.io.PrintWriter#printf(String, java.lang.Object...)}
     *
     * @param format A format string.
     * @param args   Arguments referenced by the format specifiers in the format string.
     */
    public void printf(String format, Object... args)
    {
        ensureOpen(false);
        writer.printf(format, args);
    }

    /**
     * Get the number of lines read so far.
     * <p>
     * This method cannot be called when the file is in {@code WRITE} or {@code WRITE_APPEND} mode.
     *
     * @return the number of lines read so far
     */
    public int getLineNumber()
    {
        if (mode != READ)
        {
            throw new UnsupportedOperationException(UiMessages.LINE_NUMBER_IN_WRITE_MODE);
        }
        else if (reader != null)
        {
            // When nothing is pending this reads ahead from the source, so asking for the line
            // number can advance the reader.
            openStream(true, true); // load pending line
            if (pendingLine != null)
            {
                int lineBreaks = 0;
                for (int i = 0; i < pendingLine.length(); i++)
                {
                    if (pendingLine.charAt(i) == '\n')
                    {
                        lineBreaks++;
                    }
                }
                // The reader has counted every physical line joined into the pending line, so each
                // '\n' in it is subtracted. The result is the line where the pending text starts:
                // reader at 5 with pending "a\nb\nc,d" gives 3.
                return reader.getLineNumber() - lineBreaks;
            }
            else
            {
                // -1 means the end of the source was reached; the 0 below means nothing has been
                // read yet.
                return -1;
            }
        }
        return 0;
    }

    /**
     * Returns {@code true} if there is more information remaining to be read in this file.
     *
     * @return whether there is more information remaining to be read in this file
     */
    public boolean canReadMore()
    {
        openStream(true, true); // load pending line
        return (pendingLine != null);
    }

    /**
     * Reads a line of text from the text file delimited by a line break character sequence. If the characters are
     * present but there is no character terminating the line at the time the end of the text file is reached, the line
     * is also returned.
     *
     * @return the line that is taken from the file without the file separation sequence, or {@code null} if the file
     * was empty at the time of this call or the end of the file was already reached
     */
    public String readLine()
    {
        openStream(true, true); // load pending line
        if (pendingLine == null)
        {
            return null;
        }

        // if pendingLine may span lines => read (max) one line of tokens
        String result;
        if (tokenSpansLines)
        {
            // pendingLine may hold several joined lines, or the rest of a line after tokens were
            // taken, and only the text up to the first '\n' is returned. After readInt on "1,2,3",
            // readLine returns "2,3".
            int idx = pendingLine.indexOf('\n');
            if (idx >= 0)
            {
                result = pendingLine.substring(0, idx);
                // A trailing '\n' leaves nothing pending, so an empty last joined line is not
                // returned.
                pendingLine =
                    (idx < pendingLine.length() - 1) ? pendingLine.substring(idx + 1) : null;
            }
            else
            {
                result = pendingLine;
                pendingLine = null;
            }
        }
        else
        {
            // line break is a delimiter => pending line is a single line
            result = pendingLine;
            pendingLine = null;
        }
        return result;
    }

    /**
     * Reads a Boolean value from the text file. The value is determined by the
     * fragment of the line that is going to be found between separators; accepted values are
     * "true" and "false", optionally in double quotes, in any case.
     *
     * @return The boolean value read
     * @throws RuntimeException If the expression cannot be decoded
     */
    public boolean readBoolean()
    {
        ensureOpen(true);
        String token = takeToken();
        if (trimTokens)
        {
            token = trimSpaces(token);
        }
        // true and false are accepted in any case, bare or in double quotes: "TRUE" and
        // "\"False\"" both parse. Anything else, including an empty token, throws.
        if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("\"true\""))
        {
            return true;
        }
        else if (token.equalsIgnoreCase("false") || token.equalsIgnoreCase("\"false\""))
        {
            return false;
        }
        else
        {
            throw createError(String.format(UiMessages.BAD_BOOLEAN, token));
        }
    }

    /**
     * Reads a byte value from the text file. The value is determined by the
     * fragment of the line that is going to be found between separators (also blanks are
     * accepted during conversion).
     *
     * @return The byte value from the line fragment accepted
     * @throws RuntimeException When reading results in an error
     */
    public byte readByte()
    {
        ensureOpen(true);
        String token = takeToken();
        if (trimTokens)
        {
            token = trimSpaces(token);
        }
        try
        {
            return Byte.parseByte(token);
        }
        catch (NumberFormatException e)
        {
            throw createError(String.format(UiMessages.BAD_BYTE, token));
        }
    }

    /**
     * Reads a short value from the text file. The value is determined by the
     * fragment of the line that is going to be found between separators (also blanks are
     * accepted during conversion).
     *
     * @return The short fragment value from the string read
     */
    public short readShort()
    {
        ensureOpen(true);
        String value = takeToken();
        if (trimTokens)
        {
            value = trimSpaces(value);
        }
        try
        {
            return Short.parseShort(value);
        }
        catch (NumberFormatException e)
        {
            throw createError(String.format(UiMessages.BAD_SHORT, value));
        }
    }

    /**
     * Reads a character from the text file.
     *
     * @return The character read.
     * @throws RuntimeException If the read token is not a single char
     */
    public char readChar()
    {
        ensureOpen(true);
        String value = takeToken();
        // One-character tokens skip trimming, so " " is returned as a space.
        if (trimTokens && value.length() > 1)
        {
            // allow delimiting by spaces
            String trimmed = trimSpaces(value);
            if (trimmed.length() == 0)
            {
                // A token made only of spaces yields a space, so ' ' can still be read as a
                // character when spaces are not delimiters. "  " gives ' ' and " x " gives 'x'.
                return value.charAt(0);
            }
            value = trimmed;
        }
        // An empty token, as between two adjacent delimiters, fails here.
        if (value.length() != 1)
        {
            throw createError(String.format(UiMessages.BAD_CHAR, value));
        }
        return value.charAt(0);
    }

    /**
     * Reads an integer value from the text file. The value is determined by the
     * fragment of the line that is going to be found between separators (also blanks are
     * accepted during conversion).
     *
     * @return The integer value from the fragment
     */
    public int readInt()
    {
        ensureOpen(true);
        String value = takeToken();
        if (trimTokens)
        {
            value = trimSpaces(value);
        }
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            throw createError(String.format(UiMessages.BAD_INT, value));
        }
    }

    /**
     * Reads a long value from the text file. The value is determined by the
     * fragment of the line that is going to be found between separators (blank spaces are
     * accepted as well).
     *
     * @return The read long value
     */
    public long readLong()
    {
        ensureOpen(true);
        String value = takeToken();
        if (trimTokens)
        {
            value = trimSpaces(value);
        }
        try
        {
            return Long.parseLong(value);
        }
        catch (NumberFormatException e)
        {
            throw createError(String.format(UiMessages.BAD_LONG, value));
        }
    }

    /**
     * Reads a float value from the text file. The value is determined by the
     * fragment of the line that is going to be found between separators (also blanks are
     * accepted during conversion).
     */
    public float readFloat()
    {
        ensureOpen(true);
        String value = takeToken();
        if (trimTokens)
        {
            value = trimSpaces(value);
        }
        try
        {
            return Float.parseFloat(value);
        }
        catch (NumberFormatException originalException)
        {
            // Try to parse assuming "," is used as a decimal mark
            try
            {
                // The second attempt treats ',' as the decimal mark, so "3,14" parses as 3.14.
                // This is reachable only when ',' is not a delimiter, since a token never contains
                // a delimiter.
                return Float.parseFloat(value.replace(',', '.'));
            }
            catch (NumberFormatException ignored)
            {
                // also "," didn't help
                throw createError(String.format(UiMessages.BAD_FLOAT, value));
            }

        }
    }

    /**
     * Reads a double value from the text file. The value is determined by the
     * fragment of the line that is going to be found between separators (also blanks are
     * accepted during conversion).
     *
     * @return The double value
     * @throws RuntimeException If the number could not be parsed
     */
    public double readDouble()
    {
        ensureOpen(true);
        String value = takeToken();
        if (trimTokens)
        {
            value = trimSpaces(value);
        }
        try
        {
            return Double.parseDouble(value);
        }
        catch (NumberFormatException originalException)
        {
            // Try to parse assuming "," is used as a decimal mark
            try
            {
                // Same ',' fallback as in readFloat.
                return Double.parseDouble(value.replace(',', '.'));
            }
            catch (NumberFormatException ignored)
            {
                // also "," didn't help
                throw createError(String.format(UiMessages.BAD_DOUBLE, value));
            }
        }
    }

    static String trimSpaces(String value)
    {
        int i = 0;
        int n = value.length();
        // Only ' ' is removed, not tabs or other whitespace. "  12 " becomes "12", and an
        // all-space string becomes "".
        while (i < n && value.charAt(i) == ' ')
        {
            i++;
        }
        while (i < n && value.charAt(n - 1) == ' ')
        {
            n--;
        }
        return value.substring(i, n);
    }

    /**
     * Reads a String value from the text file. The String is the
     * fragment of the line that is going to be found between separators; it is not trimmed.
     *
     * @return The String fragment value from the string read
     */
    public String readString()
    {
        ensureOpen(true);
        // Not trimmed, even when trimTokens is set, unlike the other readers.
        return takeToken();
    }

    /**
     * Skips the given number of characters in the source.
     *
     * @param count number of characters to skip (not tokens!)
     * @return the actual number of characters skipped (may be smaller, equal to, or greater than the given number)
     * @throws IllegalArgumentException      for {@code count<0}
     * @throws UnsupportedOperationException for {@code WRITE} or {@code WRITE_APPEND} mode
     * @throws RuntimeException              if an I/O error occurs
     */
    public long skipChars(long count)
    {
        if (count < 0)
        {
            throw new IllegalArgumentException(UiMessages.NEGATIVE_CHAR_COUNT);
        }
        // ensureOpen throws at end of file, so pendingLine is non-null below.
        ensureOpen(true);
        // The pending line holds no terminator for the last line read, and joined lines hold a
        // single '\n'. reader.skip below counts raw characters, terminators included. Example:
        // pending "abc" with count 10 skips 7 more from the reader and returns 10 when all 7 are
        // available.
        if (count < pendingLine.length())
        {
            // The cast cannot overflow, because count is below the length of a String here.
            pendingLine = pendingLine.substring((int) count);
        }
        else if (count == pendingLine.length())
        {
            pendingLine = null;
        }
        else
        {
            // skip too long stretch
            count -= pendingLine.length();
            long result = pendingLine.length();
            pendingLine = null;
            try
            {
                result += reader.skip(count);
                count = result;
            }
            catch (IOException e)
            {
                throw createError(String.format(UiMessages.SKIP_FAILED, e.getMessage()));
            }
        }
        return count;
    }

    /**
     * Skips the given number of tokens in the source, separated by the delimiters.
     *
     * @param count number of tokens to skip
     * @return the actual number of tokens skipped (may be smaller or equal to the given number)
     * @throws IllegalArgumentException      for {@code count<0}
     * @throws UnsupportedOperationException for {@code WRITE} or {@code WRITE_APPEND} mode
     * @throws RuntimeException              if the end of the file was already reached
     */
    public int skipTokens(int count)
    {
        if (count < 0)
        {
            throw new IllegalArgumentException(UiMessages.NEGATIVE_TOKEN_COUNT);
        }
        else if (count == 0)
        {
            return 0;
        }

        int nSkipped = 0;
        ensureOpen(true);

        // skip all the tokens in pending line
        int delimPos = -1;
        // Delimiters in the pending line are counted until count is reached. delimPos ends at the
        // last delimiter counted, or at -1 when the line ran out. With {','}, pending "a,b,c" and
        // count 2, this stops at index 3 and leaves "c" pending.
        do
        {
            delimPos = findDelimiter(pendingLine, delimPos + 1);
            if (delimPos >= 0)
            {
                nSkipped++;
            }
        }
        while (delimPos >= 0 && nSkipped < count);
        // When '\n' is a delimiter, the line end closes one more token. With {',', '\n'}, pending
        // "a,b,c" and count 5, the two commas and the line end give 3, and the remaining 2 come
        // from later lines. Otherwise the text after the last counted delimiter stays pending, or
        // nothing if none was found.
        if (nSkipped < count && !tokenSpansLines)
        {
            // line break is a delimiter, so the line end closes the last token
            pendingLine = null;
            nSkipped++;
        }
        else
        {
            // partially processed line: cut the skipped tokens and return
            pendingLine = (delimPos >= 0) ? pendingLine.substring(delimPos + 1) : null;
        }
        if (nSkipped == count)
        {
            return nSkipped;
        }

        // skip the rest lines found from reader
        String moreLine = null;
        while (nSkipped < count)
        {
            try
            {
                // Lines read here bypass loadLine's joining. A token crossing lines simply ends at
                // the next delimiter found on a later line.
                moreLine = reader.readLine();
            }
            catch (IOException e)
            {
                // A read error ends skipping with the count so far instead of throwing.
                return nSkipped;
            }
            if (moreLine == null)
            {
                return nSkipped; // EOS
            }
            delimPos = -1;
            do
            {
                delimPos = findDelimiter(moreLine, delimPos + 1);
                if (delimPos >= 0)
                {
                    nSkipped++;
                }
            }
            while (delimPos >= 0 && nSkipped < count);
            if (nSkipped < count && !tokenSpansLines)
            {
                nSkipped++;
            }
        }
        // Keeps the text after the last counted delimiter. It is null when the final token was
        // closed by a line end.
        pendingLine = (delimPos >= 0) ? moreLine.substring(delimPos + 1) : null;
        return nSkipped;
    }

    private RuntimeException createError(String message)
    {
        RuntimeException error = new RuntimeException(String.format(UiMessages.PARSE_ERROR_FORMAT,
            message, (file != null ? (UiMessages.FILE_PREFIX + file.getAbsolutePath())
                              : (UiMessages.URL_PREFIX + url.toExternalForm())),
            getLineNumber()));
        // hide this method from the stack trace
        StackTraceElement[] messageStackTrace = error.getStackTrace();
        // Drops the createError frame so the trace starts at the read method. The length check
        // covers a VM that leaves the trace empty.
        if (messageStackTrace.length > 0)
        {
            StackTraceElement[] newTrace = new StackTraceElement[messageStackTrace.length - 1];
            System.arraycopy(messageStackTrace, 1, newTrace, 0, newTrace.length);
            error.setStackTrace(newTrace);
        }
        return error;
    }

    /**
     * Returns first token in the pendingLine and cut it from pendingLine
     *
     * @return first token
     */
    private String takeToken()
    {
        String result;
        // The caller must guarantee a non-null pendingLine; ensureOpen(true) throws at end of
        // file. With {';'}, "12;x" returns "12" and leaves "x". With no delimiter, the whole
        // pending text is returned and nothing stays pending.
        int pos = findFirstDelimiter(pendingLine);
        if (pos >= 0)
        {
            result = pendingLine.substring(0, pos);
            // The delimiter itself is dropped, so "1,,2" yields "1", then an empty token, then
            // "2".
            pendingLine = pendingLine.substring(pos + 1);
        }
        else
        {
            result = pendingLine;
            pendingLine = null;
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // The string is cached until setSource changes the source or mode. The line number shown
        // is the one at the first call after that change.
        if (cachedString == null)
        {
            StringBuilder sb = new StringBuilder(UiMessages.TEXT_FILE_HEADER);
            if (url != null)
            {
                sb.append(UiMessages.URL_PREFIX).append(url);
            }
            else
            {
                sb.append(UiMessages.FILE_PREFIX).append(file);
            }
            sb.append(EngineUtils.lineSeparator);
            sb.append(UiMessages.MODE_LABEL);
            sb.append(
                (mode == READ) ? UiMessages.READ_MODE_NAME
                    : ((mode == WRITE) ? UiMessages.WRITE_MODE_NAME : UiMessages.WRITE_APPEND_MODE_NAME));
            sb.append(EngineUtils.lineSeparator).append(UiMessages.CHARSET_LABEL).append(charsetName);
            if (reader != null)
            {
                sb.append(EngineUtils.lineSeparator);
                sb.append(UiMessages.LINE_LABEL).append(reader.getLineNumber());
            }
            cachedString = sb.toString();
        }
        return cachedString;
    }

    /**
     * File access mode used to interpret data
     *
     * @see TextFile#READ
     * @see TextFile#WRITE
     * @see TextFile#WRITE_APPEND
     */
    public enum Mode
    {
        READ, WRITE, WRITE_APPEND
    }
}
