/*
 * Loads key-to-value message strings from a properties resource chosen by the device's
 * microedition.locale property and returns them with {n} placeholders filled in. init records the
 * locale and calls loadBundle, which opens the most specific resource that exists and hands its
 * stream to loadProperties. That parser uses readLine, isContinued and unescape to fill the static
 * messages table, which every lookup shares. getMessage goes through format, which loads the table
 * on first use and returns "???" when loading fails or a key is missing. localeChanged compares
 * the recorded locale with the current property so a caller can decide when to call init again.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class Localizer {
	/**
	 * Starts as the empty string, so before the first init, localeChanged reports a change for any
	 * device locale except an empty one.
	 */
	private static String locale = "";
    /**
     * Stays null until loadBundle finds a resource. A fresh table is created just before each
     * parse, so keys from an earlier locale do not carry over.
     */
    private static Hashtable messages;

    /**
     * Plain string equality is used, so a locale differing only in case or separator counts as
     * changed.
     */
    public static boolean localeChanged() {
        // A null locale, as init records when the device reports none, is unchanged by another null.
        if (locale == null ? System.getProperty("microedition.locale") != null : !locale.equals(System.getProperty("microedition.locale"))) {
            return true;
        }
        return false;
    }

    
    /**
     * Synchronized on the class, as loadProperties is, so two threads cannot fill the table at
     * once. Returns false when no resource was found or reading it failed.
     */
    public static synchronized boolean init() {
    	locale = System.getProperty("microedition.locale");
        return loadBundle(System.getProperty("microedition.locale"));
    }

    /**
     * Lookup order for "en-GB": messages_en_GB.properties, then messages_en.properties, then
     * messages.properties, all under the same absolute resource path. The Runtime class only
     * serves as a handle for getResourceAsStream, which works here because the paths start with
     * '/'.
     */
    private static boolean loadBundle(String langCode) {
        InputStream stream = null;
        Class clazz = Runtime.getRuntime().getClass();

        try {
            // A null or one-character code skips the suffixed names and goes straight to the
            // default resource.
            if (langCode != null && langCode.length() > 1) {
                // The base path is split at its last dot so the locale suffix is inserted before
                // the ".properties" extension.
                int start = "/com/sonyericsson/walkmate/language/messages.properties".lastIndexOf('.');
                String baseName = "/com/sonyericsson/walkmate/language/messages.properties".substring(0, start);
                String ext = "/com/sonyericsson/walkmate/language/messages.properties".substring(start);
                // Hyphens become underscores, so a code written "en-GB" matches a resource name
                // using "en_GB".
                langCode = langCode.replace('-', '_');
                stream = clazz.getResourceAsStream(baseName + "_" + langCode + ext);

                if (stream == null) {
                    // Falls back to the first two characters, the language part alone, when no
                    // resource exists for the full code.
                    stream = clazz.getResourceAsStream(baseName + "_" + langCode.substring(0, 2) + ext);
                }
            }

            if (stream == null) {
                stream = clazz.getResourceAsStream("/com/sonyericsson/walkmate/language/messages.properties");
            }

            if (stream == null) {
                System.out.println("Error when initializing localization support, reason: No messages found");
                return false;
            }
            messages = new Hashtable();
            // If parsing throws, the catch below reports false, but the table keeps the entries
            // read before the failure.
            loadProperties(stream);

            return true;
        } catch (Exception e) {
        	System.out.println("Error when initializing localization support, reason: " + e.getMessage());
            return false;
        } finally {
            // Runs on every path, including the early return and the exceptions, whenever a stream
            // was opened.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Passes no parameters, so any {n} in the stored value comes out as "???".
     */
    public final static String getMessage(String msgId) {
    	return format(msgId, null);
    }
    
	/**
	 * Copies the template and replaces each outermost {…} group with formatArg's result. Braces
	 * nested inside a group become part of the index text, which then fails to parse and yields
	 * "???". Example: template "Steps: {0} today" with params {"42"} gives "Steps: 42 today".
	 */
	private static String format(String key, Object[] params) {
		// Because messages stays null after a failed init, every later call retries init until one
		// succeeds.
		if (messages == null && !init()) {
			return "???";
		}
	    StringBuffer buffer = new StringBuffer();
	    String template;
	    if ((template = (String)messages.get(key)) == null) {
	        return "???";
	    }
	    int length = template.length();
	    int copyStart = 0;
	    int pos = 0;
	    int argStart = -1;
	    int depth = 0;
	
	    // Replace {n} placeholders with the matching parameter
	    for (pos = 0; pos < length; ++pos) {
	        // Only the '{' that raises depth to 1 opens a group. The literal text before it is
	        // flushed to the buffer at that point.
	        if (template.charAt(pos) == '{' && ++depth == 1) {
	            argStart = pos;
	            buffer.append(template.substring(copyStart, pos));
	            copyStart = pos;
	        }
	        // A '}' at depth 1 closes the group and resumes copying after it. A stray '}' at depth
	        // 0 lowers depth to -1, so the next '{' only brings it back to 0 and is copied as
	        // plain text.
	        if (template.charAt(pos) == '}') {
	            if (depth == 1) {
	                buffer.append(formatArg(template.substring(argStart + 1, pos), params));
	                argStart = -1;
	                copyStart = pos + 1;
	            }
	            --depth;
	        }
	    }
	    // An unclosed group sends the rest of the template to formatArg, so "a{0" gives "a"
	    // followed by argument 0.
	    if (depth > 0) {
	        buffer.append(formatArg(template.substring(argStart + 1), params));
	    }
	    else {
	        buffer.append(template.substring(copyStart));
	    }
	    return buffer.toString();
	}
	    


    private static synchronized void loadProperties(InputStream inputStream) throws IOException {
    	InputStreamReader reader = new InputStreamReader(inputStream);
        String line;
        while ((line = readLine(reader)) != null) {
            int length = line.length();
            if (length > 0) {
                int i, keyStart, keyEnd;
                // After this loop, i is the index of the first non-whitespace character, or length
                // if the line is all whitespace.
                for (i = 0; i < length && " \t\r\n\f".indexOf(line.charAt(i)) != -1; i++);
                char lineStart;
                if (i == length || (lineStart = line.charAt(i)) == '#' || lineStart == '!') {
                    continue;
                }
                // Drops the trailing backslash and the next line's leading whitespace, so "a=one
                // \" followed by "   two" becomes "a=one two". The loop repeats while the joined
                // line still ends in an odd run of backslashes. End of input counts as an empty
                // next line.
                while (isContinued(line)) {
                	String nextLine;
                    if ((nextLine = readLine(reader)) == null) {
                        nextLine = "";
                    }
                    String withoutBackslash = line.substring(0, length - 1);
                    for (keyStart = 0; keyStart < nextLine.length() && " \t\r\n\f"
                        .indexOf(nextLine.charAt(keyStart)) != -1; keyStart++);
                    line = nextLine.substring(keyStart, nextLine.length());
                    line = withoutBackslash + line;
                    length = line.length();
                }
                for (keyEnd= i; keyEnd < length; keyEnd++) {
                    char c;
                    // A backslash makes the following character part of the key, so in "a\=b=c"
                    // the key is "a\=b", which unescapes to "a=b".
                    if ((c = line.charAt(keyEnd)) == '\\') {
                        keyEnd++;
                    } else if ("=: \t\r\n\f".indexOf(c) != -1) {
                        break;
                    }
                }
                int valueStart;
                // Skips whitespace, then at most one '=' or ':', then whitespace again, so "key :
                // value" gives key "key" and value "value".
                for (valueStart = keyEnd;
                    valueStart < length && " \t\r\n\f".indexOf(line.charAt(valueStart)) != -1; valueStart++);
                if (valueStart < length && "=:".indexOf(line.charAt(valueStart)) != -1) {
                    valueStart++;
                }
                for (; valueStart < length && " \t\r\n\f".indexOf(line.charAt(valueStart)) != -1; valueStart++);

                String key = line.substring(i, keyEnd);
                // A key that runs to the end of the line gets an empty value.
                String value = (keyEnd < length) ? line.substring(valueStart, length) : "";

                String unescapedKey = unescape(key);
                String unescapedValue = unescape(value);
                messages.put(unescapedKey, unescapedValue);
            }
        }
    }

    /**
     * Ends a line at either '\r' or '\n', so a "\r\n" pair produces an extra empty line, which
     * loadProperties skips. Returns null only at end of input with nothing collected, so a last
     * line without a terminator is still returned.
     */
    private static String readLine(InputStreamReader reader) throws IOException {
        StringBuffer b = new StringBuffer("");
        int c;
        while ((c = reader.read()) != -1) {
        	 if ((char)c != '\r') {
		         if ((char)c != '\n') {
		        	 b.append((char)c);
		         } else {
		        	 return b.toString();
		         }
        	 } else {
        		 return b.toString();
        	 }
        }
        if (b.length() > 0) {
        	return b.toString();
        }
        return null;
    }


    /**
     * Counts the run of trailing backslashes. An odd count means the last one is not escaped and
     * the line continues: "a\" continues, "a\\" does not.
     */
    private static boolean isContinued(String line) {
        int slashCount = 0;
        int index = line.length() - 1;

        while (index >= 0 && line.charAt(index--) == '\\') {
            slashCount++;
        }
        if (slashCount % 2 != 0) {
            return true;
        }
        return false;
    }
    
    private static String unescape(String line) {
        int i = 0;
        int len = line.length();
        StringBuffer b = new StringBuffer(len);

        while (i < len) {
            char c;
            if ((c = line.charAt(i++)) == '\\') {
                char next;
                if ((next = line.charAt(i++)) == 'u') {
                    int value = 0;

                    for (int j = 0; j < 4; j++) {
                        char unicodeHex;
                        switch (unicodeHex = line.charAt(i++)) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + unicodeHex - '0';
                                break;

                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + unicodeHex - 'A';
                                break;

                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + unicodeHex - 'a';
                                break;

                            default:
                                return "???";
                        }
                    }
                    b.append((char) value);
                } else {
                    switch (next) {
                        case 't':
                            next = '\t';
                            break;
                        case 'r':
                            next = '\r';
                            break;

                        case 'n':
                            next = '\n';
                            break;

                        case 'f':
                            next = '\f';
                            break;
                    }
                    b.append(next);
                }
            } else {
                b.append(c);
            }
        }

        return b.toString();
    }

    /**
     * Reads the text between the braces as a decimal index. Non-numeric text, a negative or
     * out-of-range index, null arguments or a null element all give "???".
     */
    private static String formatArg(String indexStr, Object[] arguments) {
        try {
            int index = Integer.parseInt(indexStr);

            if (arguments != null && index >= 0 && index < arguments.length && arguments[index] != null) {
                return arguments[index].toString();
            }
        } catch (NumberFormatException e) {}
        return "???";
    }
}
