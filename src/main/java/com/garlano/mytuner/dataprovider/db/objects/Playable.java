package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers;

import java.util.Date;
import java.util.List;

/**
 * Class similar to the players one where we store common info/methods
 * for all "playable" objects
 */
public abstract class Playable implements NavigationEntityItem, UserSelectable {
	private static final long serialVersionUID = -1589094981643071885L;

	@Nullable
	private Date mStartDate;
	@Nullable
	private Date mEndDate;
	@Nullable
	private Date mPlayDate;

	public abstract boolean isSeekable();

	public abstract List<StreamWrapper> getUrls();

	/**
	 * Comparation between NavigationEntityItems.
	 * Two items are equals if they are from the same class and have the same object id
	 *
	 * @param other the object to compare this Playable against
	 * @return true if they are from the same class and have the same object id, false otherwise
	 */
	@Override
	public boolean equals(Object other) {
		// Class and object id decide equality, so two subclasses sharing an id stay distinct;
		// hashCode is left to subclasses that override it.
		if (!(other instanceof Playable))
			return false;

		if (this == other)
			return true;

		Playable comp = (Playable) other;

		return getClass().equals(comp.getClass()) && (getObjectId() == comp.getObjectId());
	}

	@Nullable
	public Date getEndDate() {
		return mEndDate;
	}

	@Nullable
	public Date getPlayDate() {
		return mPlayDate;
	}

	@Nullable
	public Date getStartDate() {
		return mStartDate;
	}

	/**
	 * Each date is set at most once; later calls keep the first time recorded.
	 */
	public void setEndDateToNow() {
		if (mEndDate == null) {
			this.mEndDate = DateTimeHelpers.getCurrentDate();
		}
	}

	public void setPlayDateToNow() {
		if (mPlayDate == null) {
			this.mPlayDate = DateTimeHelpers.getCurrentDate();
		}
	}

	public void setStartDateToNow() {
		if (mStartDate == null) {
			this.mStartDate = DateTimeHelpers.getCurrentDate();
		}
	}

	@NonNull
	@Override
	public String toString() {
		// Title is inserted even when a subclass returns null, giving "(null)".
		String title = getTitle();
		return getClass().getSimpleName() + " - " + getObjectId() + " (" + title + ")";
	}
}
