/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (the library ships as an Android AAR
 * with native code only). As in the library, it is an android.database.Cursor; the stand-in
 * database hands out plain SQLite cursors through it.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
