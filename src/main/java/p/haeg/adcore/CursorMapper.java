/*
 * Maps the row at the cursor's current position to one object of type E.
 */
package p.haeg.adcore;

import android.database.Cursor;

/** Reads one row of a cursor into an object. */
public interface CursorMapper<E> {
    E map(Cursor cursor);
}
