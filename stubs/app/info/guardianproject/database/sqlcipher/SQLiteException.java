/*
 * Stand-in for the old SQLCipher for Android (not the real library): the exception type of
 * info.guardianproject.database.sqlcipher, here the platform's android.database.sqlite one.
 */
package info.guardianproject.database.sqlcipher;

public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
