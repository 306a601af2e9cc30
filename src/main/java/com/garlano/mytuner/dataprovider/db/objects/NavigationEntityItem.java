/*
 * Item that gives the row id used to open it; being Serializable, it can be put into an Intent or
 * Bundle.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import java.io.Serializable;

/**
 * An item the app can navigate to, identified by the id of its database row.
 */
public interface NavigationEntityItem extends Serializable {
    long getObjectId();
}
