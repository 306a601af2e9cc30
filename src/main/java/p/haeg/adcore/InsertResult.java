/*
 * Three outcomes of an insert: ERROR, INSERTED or UPDATED.
 */
package p.haeg.adcore;

public enum InsertResult {
    ERROR,
    INSERTED,
    UPDATED
}
