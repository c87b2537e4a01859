import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

// A class with static methods to get language dependent
// string resources. The strings are loaded from the
// locale string files, of which
// there is a different one per language, each named
// 'xx-YY.lng', where 'xx' is
// the language abbreviation and 'YY' the country
// abbreviation. See 'load()' for how the
// string files are loaded/used.
public final class LocaleStrings
{
    // The cached strings for the current language.
    private static java.util.Hashtable strings=new java.util.Hashtable();
    private static String pendingLocale=null;

    // The base path to the string files.
    private static String basePath=null;

    // The current language.
    private static String language = "en";
    // The object that owns the strings (from which to read them).
    private static Object owner=null;
    // The current country.
    private static String country=null;
    // File extension.
    private static String fileExtension=".lng";

    // Sets the owner for the string files, the path of the string
    // files and loads the strings for the current locale.
    //
    // The text strings are loaded from files containing a
    // number, then a tab character, then the text that corresponds
    // to that number. In the code, text strings can be accesses
    // by providing their number to the getString() function.
    public static void load(Object stringOwner, String path) {

        // The current locale.
        String locale = System.getProperty("microedition.locale");

        // The base path to the string files.
        basePath = path;
        // The object that owns the strings (from which to read them).
        owner = stringOwner;

        // Without a locale property, language and country keep their current values, which for a
        // first call are "en" and null.
        if(locale != null) {

            // Parse language string, determine "lang" and "COUNTRY" part
            // (UPPERCASE or lowercase)
            // "en-US", "en_US", "en", "en-GB"

            int idx = locale.indexOf('-');
            // No dash - try UNDERSCORE.
            if (idx == -1) {
                idx = locale.indexOf('_');
            }

            // Locale contains a dash - a country.
            if (idx != -1) {
                // For "de_DE_EURO" the language becomes "de" and the rest, "DE_EURO", is searched
                // again.
                language = locale.substring(0, idx);

                locale = locale.substring(idx + 1);
                // Same search as above, but now for the locale after the dash
                // or underscore.
                int idx2 = locale.indexOf('-');
                // Only the segment before a second dash or underscore becomes the country, so
                // "DE_EURO" yields "DE". Case is kept as given.
                if (idx2 == -1) {
                    idx2 = locale.indexOf('_');
                    if (idx2 == -1) {
                        country = locale;
                    } else {
                        country = locale.substring(0, idx2);
                    }
                } else {
                    country = locale.substring(0, idx2);
                }
            } else {
                language = locale;
            }
        }

        // With no country, countryName stays null and the first lookup is for basePath followed by
        // the text "null" before the language file is tried.
        String countryName = null;
        if (country != null) {
            countryName = language + "-" + country + fileExtension;
        }

        InputStream stream = null;
        // Try to load the file with the name "[base
        // path][language]-[country].[file extension]"; for instance
        // "de-DE.lng"; "/lang/de-DE.lng"
        stream = owner.getClass().getResourceAsStream(basePath + countryName);
        // Lookup order is language-country, then language, then "en"; if all three are missing,
        // only the defaults below are in the table.
        if (stream == null) {
            // See if a file with only the language part is available, i.e.
            // "[base path][language].[file extension]";
            // for instance "de.lng"; see above.
            countryName = language + fileExtension;
            stream = owner.getClass().getResourceAsStream(basePath + countryName);
            if(stream == null)
            {
                // Fallback to english.
                countryName = "en" + fileExtension;
                stream = owner.getClass().getResourceAsStream(basePath + countryName);
            }
        }

        // Set default strings which may be used when the corresponding
        // strings are not included in the strings file.
        strings.put("-1", "Error");
        // Defaults go in before the file is read, so file lines with the same number replace them.
        // The table is never cleared, so an earlier load's entries stay unless overwritten.
        strings.put(Integer.toString(1000), "1.753Kms");
        strings.put(Integer.toString(1001), "4.570Kms");
        strings.put(Integer.toString(1002), "5.105Kms");
        strings.put(Integer.toString(1003), "5.690Kms");
        strings.put(Integer.toString(1004), "6.853Kms");
        strings.put(Integer.toString(1005), "6.143Kms");
        strings.put(Integer.toString(1100), "<C");

        if(stream != null) {

            // Wrap the stream so its lines can be read by the UTF-8 reader.
            DataInputStream input = new DataInputStream(stream);

            try {
                StringBuffer buffer = new StringBuffer();

                // Read through the lines in the strings file.
                while (Utf8Reader.readUtf8Line(input, buffer) != -1)
                {
                    if (buffer.toString().compareTo("") != 0) {
                        // Find the tab that separates a number
                        // from the corresponding string.
                        int index = buffer.toString().indexOf('\t', 0);

                        if (index != -1) {
                            String number = buffer.toString().substring(0, index);
                            // Everything after the first tab is kept as-is, including further
                            // tabs.
                            String string = buffer.toString().substring(index + 1);

                            // Every non-digit character becomes a space and the ends are trimmed:
                            // " 12 " becomes "12", "-1" becomes "1", and "1a2" becomes "1 2",
                            // which no getString call can look up.
                            int i = number.length();
                            while (--i >= 0) {
                                if ((number.charAt(i) >= '0' && number.charAt(i) <= '9')) {
                                    continue;
                                }
                                number = number.replace(number.charAt(i), ' ');
                            }
                            number=number.trim();
                            // Add the line to the the string table.
                            strings.put(number, string);
                        }
                    }
                }
                // The stream is closed only after a full read; on IOException the lines read so
                // far stay in the table.
                input.close();
            } catch (IOException e) {
            }
        }
    }

    // Returns the resource path for localized resource using the
    // current locale.
    public static String resolvePath(String path) {
        // Requires load to have run, since owner and basePath are set there. For "help" with "de"
        // and "DE" it tries "de-DE_help.lng", "de_help.lng", then "en_help.lng", returning the
        // last path even if missing.
        String countryName = null;

        // Look for a country-specific resource file first.
        countryName=language+"-"+country+"_"+path+fileExtension;
        InputStream stream = owner.getClass().getResourceAsStream(basePath + countryName);
        if(stream == null)
        {
            // Look for a language-specific resource file.
            countryName=language+"_"+path+fileExtension;
            stream = owner.getClass().getResourceAsStream(basePath + countryName);
            if(stream == null)
            {
                // Fallback to english if no language-specific file is found.
                countryName="en_"+path+fileExtension;
                stream = owner.getClass().getResourceAsStream(basePath + countryName);
            }

        }
        if(stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }

        return basePath+countryName;
    }


    // Returns the localized string for the provided number.
    public static String getString(int stringNumber) {

        String result = null;

        String stringID=Integer.toString(stringNumber);

        // Check if there is a valid string table.
        if (strings!=null)
        {
            // Look for the provided number in the table.
            result = (String) strings.get(stringID);
        }

        // No valid string table or string is not found? Show an error.
        if (result == null)
        {
            // A missing number gives this fixed text, not the "-1" entry.
            result="**ERROR**";
        }

        return result;
    }
}
