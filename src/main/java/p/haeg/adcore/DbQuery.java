/*
 * Holds the parts of one SQLite statement and builds the where and order clauses from column
 * lists, so callers pass names and values instead of SQL text. Every constructor funnels into the
 * full one, and only contentValues can change afterwards. The raw-SQL form keeps its statement in
 * the selection and leaves the table name empty, which is what marks it.
 */
package p.haeg.adcore;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** One statement on the SDK's database: table, columns, where clause with its arguments, values, order and limit. */
public class DbQuery {
    @NonNull
    private final String tableName;
    @Nullable
    private final String[] columns;
    @Nullable
    private final String selection;
    @Nullable
    private final String[] selectionArgs;
    @Nullable
    private ContentValues contentValues;
    @Nullable
    private final String orderBy;
    @Nullable
    private final String limit;

    /**
     * Every field is stored as given; nulls mean the statement has no such part.
     */
    public DbQuery(@NonNull String tableName, @Nullable String[] columns, @Nullable String selection, @Nullable String[] selectionArgs,
                   @Nullable ContentValues contentValues, @Nullable String orderBy, @Nullable String limit) {
        this.tableName = tableName;
        this.columns = columns;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.contentValues = contentValues;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    /** How a column is compared with its value in a where clause built from columns. */
    public enum ComparisonOperator {
        EQUAL("=");

        /**
         * The SQL operator placed between a column and its ? placeholder.
         */
        final String sign;

        ComparisonOperator(String sign) {
            this.sign = sign;
        }
    }

    public enum SortOrder {
        ASCENDING, DESCENDING
    }

    /** A raw SQL statement with its arguments, run as it is. */
    public DbQuery(@NonNull StringBuilder rawSql, @Nullable String[] args) {
        // The whole statement travels as selection, and its arguments as selectionArgs; columns,
        // values, order and limit stay null.
        this("", null, rawSql.toString(), args, null, null, null);
    }

    /** Rows whose columns equal the values; every column of them is read. */
    public DbQuery(@NonNull String tableName, @NonNull String[] columns, @NonNull String[] values) {
        // Values bind to the placeholders in column order, so both arrays need the same length;
        // for example, columns {cid, uid} with values {c1, u1} give "cid =? AND uid =?".
        this(tableName, columns, values, (ContentValues) null);
    }

    public DbQuery(@NonNull String tableName, @NonNull String[] columns, @NonNull String[] values, @Nullable ContentValues contentValues) {
        // A null column list means every column is read; the given columns only build the where
        // clause.
        this(tableName, null, where(columns, ComparisonOperator.EQUAL), values, contentValues, null, null);
    }

    public DbQuery(@NonNull String tableName, @NonNull String[] columns, @NonNull String[] values, @NonNull ComparisonOperator operator,
                   @NonNull SortOrder order, @NonNull String orderBy, int limit) {
        // The limit is sent as text, so 5 becomes "5", and orderBy "last_seen" with DESCENDING
        // becomes "last_seen DESC".
        this(tableName, null, where(columns, operator), values, null, orderBy(orderBy, order), String.valueOf(limit));
    }

    public DbQuery(@NonNull String tableName, @NonNull StringBuilder where, @Nullable String[] args, @Nullable ContentValues contentValues,
                   @NonNull SortOrder order, @NonNull String orderBy, int limit) {
        // The where text is used exactly as written; args must match its placeholders in order.
        this(tableName, null, where.toString(), args, contentValues, orderBy(orderBy, order), String.valueOf(limit));
    }

    /**
     * Joins one "column sign?" term per column with AND; for example, {a, b} with EQUAL gives "a
     * =? AND b =?". An empty array gives an empty string.
     */
    private static String where(String[] columns, ComparisonOperator operator) {
        StringBuilder where = new StringBuilder();
        for (String column : columns) {
            // The separator goes only before the second and later terms.
            if (where.length() > 0) where.append(" AND ");
            where.append(column).append(' ').append(operator.sign).append('?');
        }
        return where.toString();
    }

    private static String orderBy(String column, SortOrder order) {
        // Any order other than ASCENDING gives DESC.
        return column + (order == SortOrder.ASCENDING ? " ASC" : " DESC");
    }

    @NonNull
    public String getTableName() {
        return tableName;
    }

    @Nullable
    public String[] getColumns() {
        return columns;
    }

    @Nullable
    public String getSelection() {
        return selection;
    }

    @Nullable
    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    @Nullable
    public ContentValues getContentValues() {
        return contentValues;
    }

    /**
     * The only setter: every other part is fixed at construction.
     */
    public void setContentValues(@Nullable ContentValues contentValues) {
        this.contentValues = contentValues;
    }

    @Nullable
    public String getOrderBy() {
        return orderBy;
    }

    @Nullable
    public String getLimit() {
        return limit;
    }
}
