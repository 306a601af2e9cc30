/*
 * Plain holder for one volume change row: an id that stays null until insert, a date kept as text,
 * and start and end volumes as nullable Floats where null means no value was stored.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

/**
 * One row of "app_volume_changes".
 */
public class GDAOAppVolumeChange implements Serializable {

    private Long id;
    private String date;
    /**
     * Boxed, so a missing volume stays null instead of becoming 0; no range is enforced here.
     */
    private Float start_volume;
    private Float end_volume;

    public GDAOAppVolumeChange() {
    }

    public GDAOAppVolumeChange(Long id) {
        this.id = id;
    }

    public GDAOAppVolumeChange(Long id, String date, Float start_volume, Float end_volume) {
        this.id = id;
        this.date = date;
        this.start_volume = start_volume;
        this.end_volume = end_volume;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Float getStart_volume() {
        return start_volume;
    }

    public void setStart_volume(Float start_volume) {
        this.start_volume = start_volume;
    }

    public Float getEnd_volume() {
        return end_volume;
    }

    public void setEnd_volume(Float end_volume) {
        this.end_volume = end_volume;
    }

}
