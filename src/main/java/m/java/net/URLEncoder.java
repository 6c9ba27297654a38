/*
 * Encodes strings into form-urlencoded text: ASCII letters, digits and . - * _ pass through
 * unchanged, spaces become +, and every other character becomes %XX hex bytes. The one-argument
 * encode converts each character, or each surrogate pair, separately using the platform default
 * charset. The two-argument encode first checks the charset, then collects each run of characters
 * that need escaping and hands the run to appendEncoded, so the whole run is converted in the
 * named charset at once.
 */
package m.java.net;

import java.io.UnsupportedEncodingException;

public class URLEncoder
{
    /**
     * Upper-case hex digits, indexed by a 4-bit nibble value from 0 to 15.
     */
    static final String digits = "0123456789ABCDEF";

    private URLEncoder()
    {   
    }
    
    public static String encode(String ps)
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < ps.length(); i++)
        {
            char ch = ps.charAt(i);
            if (ch >= 'a' && ch <= 'z' || 
                ch >= 'A' && ch <= 'Z' ||
                ch >= '0' && ch <= '9' ||
                ".-*_".indexOf(ch) > -1) 
            {
                buf.append(ch);
            }
            else if (ch == ' ')
            {
                buf.append('+');
            }
            else
            {
                // n is 2 when a high surrogate is followed by a low surrogate, so the pair is
                // converted as one code point rather than as two lone halves; i then skips past
                // the low half.
                int n = (ch >= 0xD800 && ch <= 0xDBFF && i + 1 < ps.length()
                    && ps.charAt(i + 1) >= 0xDC00 && ps.charAt(i + 1) <= 0xDFFF) ? 2 : 1;
                String cs = ps.substring(i, i + n);
                i += n - 1;
                // Uses the platform default charset, so the same input can yield different bytes
                // on different platforms; for example, é in UTF-8 gives bytes C3 A9 and the output
                // %C3%A9.
                byte[] bs = cs.getBytes();
                for (int k = 0; k < bs.length; k++) {
                    buf.append('%');
                    // Masking with 0xf0 before the shift keeps sign-extended negative bytes within
                    // 0..15, so byte 0xC3 yields C and then 3.
                    buf.append(digits.charAt((bs[k]&0xf0) >> 4));
                    buf.append(digits.charAt(bs[k]&0xf));
                }
            }
        }
        return buf.toString();
    }

    public static String encode(String ps, String charsetName)
        throws UnsupportedEncodingException
    {
        if (ps == null || charsetName == null) {
            throw new NullPointerException();
        }

        String encoding = charsetName;
        "".getBytes(encoding); // Fails early if the charset is unsupported.

        // start holds the index where the current run of characters needing escapes began, or -1
        // when no run is open.
        int start = -1;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < ps.length(); i++)
        {
            char ch = ps.charAt(i);
            if (ch >= 'a' && ch <= 'z' || 
                ch >= 'A' && ch <= 'Z' ||
                ch >= '0' && ch <= '9' ||
                " .-*_".indexOf(ch) > -1) 
            {
                // A pass-through character closes any open run, and that run is encoded before
                // this character is appended, which keeps the output in input order.
                if (start >= 0) {
                    appendEncoded(ps.substring(start, i), buf, encoding);
                    start = -1;
                }
                if (ch != ' ') {
                    buf.append(ch);
                } else {
                    buf.append('+');
                }
            }
            else if (start < 0)
            {
                start = i;
            }
        }
        // Flushes a run that reaches the end of the input; for example, "a&" leaves start at 1, so
        // %26 is appended after a.
        if (start >= 0) {
            appendEncoded(ps.substring(start, ps.length()), buf, encoding);
        }
        return buf.toString();
    }
    
    private static void appendEncoded(final String s, final StringBuffer buf, final String encoding)
        throws UnsupportedEncodingException
    {
        // The whole run is converted at once, so a surrogate pair inside it becomes a single
        // multi-byte sequence.
        byte[] bs = s.getBytes(encoding);
        for (int k = 0; k < bs.length; k++) {
            buf.append('%');
            buf.append(digits.charAt((bs[k]&0xf0) >> 4));
            buf.append(digits.charAt(bs[k]&0xf));
        }
    }
}
