/*
 * Reads CSV text from a Reader one line at a time, returning the fields of each line as strings
 * and tracking the character offsets of the line. It keeps one character of lookahead in i. The
 * constructor loads that character and read advances it, so every method starts at the current
 * unconsumed character. readLine splits a line into fields through readField and readQuoted. It
 * records lineStart and lineEnd from the running character count.
 */
package org.galretix.skunkworks.accelerationviewer.burstcache;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class CharBufferCsvParser
{
    char fieldSeparator = ',';
    Reader r;
    int i;
    /**
     * Counts every read call, including the one that reaches end of input.
     */
    int charCount = 0;
    int lineCount = 0;

    long lineStart;
    long lineEnd;

    char ch()
    {
        return (char) this.i;
    }

    boolean eof()
    {
        return this.i == -1;
    }

    boolean eol()
    {
        return this.ch() == '\r' || this.ch() == '\n';
    }

    public CharBufferCsvParser(Reader r, final char fieldSeparator) throws Exception
    {
        this.r = r;
        this.fieldSeparator = fieldSeparator;
        this.read();
    }

    /**
     * @return the number of chars read so far
     */
    public int getCharCount()
    {
        return this.charCount;
    }

    /**
     * @return the number of lines read so far
     */
    public int getLineCount()
    {
        return this.lineCount;
    }

    private boolean read() throws Exception
    {
        this.i = this.r.read();
        ++this.charCount;
        return !this.eof();
    }

    public String readField() throws Exception
    {
        if (this.eol())
        {
            // empty field
            return "";
        }
        if (this.ch() == '\"')
        {
            return this.readQuoted();
        }
        StringBuffer buf = new StringBuffer();

        if (this.eol() || this.ch() == this.fieldSeparator)
        {
            return buf.toString();
        }
        buf.append(this.ch());

        while (this.read())
        {
            if (this.eol() || this.ch() == this.fieldSeparator)
            {
                break;
            }
            buf.append(this.ch());
        }

        return buf.toString();
    }

    /**
     * Starts on the opening quote. A doubled quote inside gives one quote, and a quote followed by
     * anything else ends the field, leaving that next character current. For example, "a""b",
     * gives a"b with the comma current.
     */
    private String readQuoted() throws Exception
    {
        boolean afterQuote = false;
        final StringBuffer buf = new StringBuffer();
        while (this.read())
        {
            if (this.ch() == '\"')
            {
                if (!this.read())
                {
                    break;
                }
                afterQuote = true;
            }
            if (afterQuote)
            {
                if (this.ch() != '\"')
                {
                    break;
                }
            }
            buf.append(this.ch());
            afterQuote = false;
        }
        return buf.toString();
    }

    public List<String> readLine() throws Exception
    {
        // Line breaks before the first line, as after every line, are skipped.
        while (!this.eof() && this.eol())
        {
            this.read();
        }
        // The current character has already been counted, so one is subtracted. For the first
        // line, the constructor's read makes the count 1 and lineStart 0.
        this.lineStart = this.getCharCount() - 1;

        final List<String> line = new ArrayList<>();

        // A leading separator means the first field is empty: ",b" gives ["", "b"].
        if (this.ch() == this.fieldSeparator)
        {
            line.add("");
        }

        while (!this.eof() && !this.eol())
        {
            // consume the field separator
            if (this.ch() == this.fieldSeparator)
            {
                this.read();
                // A separator right before the line end adds a trailing empty field: "a," gives
                // ["a", ""].
                if (this.eof() || this.eol())
                {
                    line.add("");
                    break;
                }
            }

            final String field = this.readField();
            line.add(field);
        }

        // The count includes the line-ending character just read. So for "a,b\n" at offset 0,
        // lineEnd is 4 and the span covers the terminator.
        this.lineEnd = this.getCharCount();
        // An empty list means no text was left, so null marks end of input. Line breaks after a
        // line are skipped so that the next call starts on the first character of the next line.
        if (line.size() > 0)
        {
            while (!this.eof() && this.eol())
            {
                this.read();
            }
            ++this.lineCount;
            return line;
        }
        else
        {
            return null;
        }
    }

    public long getLineStart()
    {
        return this.lineStart;
    }

    public long getLineEnd()
    {
        return this.lineEnd;
    }
}
