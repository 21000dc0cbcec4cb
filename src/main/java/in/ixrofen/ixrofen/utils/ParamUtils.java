/*
 * Turns a null string into an empty one and returns any other value unchanged.
 */
package in.ixrofen.ixrofen.utils;

public class ParamUtils {
    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
