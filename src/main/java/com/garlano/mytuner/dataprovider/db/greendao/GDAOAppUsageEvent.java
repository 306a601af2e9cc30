/*
 * Plain holder for one app usage event row, with an id that stays null until the row is inserted
 * and then holds the row id the DAO writes back.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

/**
 * One row of "app_usage_events".
 */
public class GDAOAppUsageEvent implements Serializable {

    /**
     * Null until insert; the DAO then binds nothing for it, so the database chooses the row id.
     */
    private Long id;
    private String session_id;
    private String event;
    /**
     * Kept as text exactly as given; no date format is checked here.
     */
    private String date;

    public GDAOAppUsageEvent() {
    }

    public GDAOAppUsageEvent(Long id) {
        this.id = id;
    }

    public GDAOAppUsageEvent(Long id, String session_id, String event, String date) {
        this.id = id;
        this.session_id = session_id;
        this.event = event;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
