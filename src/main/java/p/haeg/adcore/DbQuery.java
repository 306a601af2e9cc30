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
