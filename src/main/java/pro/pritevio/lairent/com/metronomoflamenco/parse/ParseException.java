/*
 * Exception that carries an integer code, read back through getCode. The no-argument constructor
 * gives OBJECT_NOT_FOUND with a fixed message, and the other constructor takes a code and message
 * as given.
 */
package pro.pritevio.lairent.com.metronomoflamenco.parse;

public class ParseException extends Exception {
    public static final int OBJECT_NOT_FOUND = 0;
    public static final int INVALID_EMAIL_ADDRESS = 1;
    public static final int EMAIL_NOT_FOUND = 2;
    private final int mCode;

    /**
     * A failed sign-up or log-in (UserData): OBJECT_NOT_FOUND.
     */
    public ParseException() {
        this(OBJECT_NOT_FOUND, "object not found");
    }

    public ParseException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
