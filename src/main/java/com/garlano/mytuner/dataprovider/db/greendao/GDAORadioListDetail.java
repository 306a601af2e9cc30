/*
 * Serializable row object for radio_list_detail holding a radio_list id, a radio id and a rank as
 * nullable Longs; it has no key of its own, and GDAORadioListDetailDao copies the three fields to
 * and from the table in that order.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

/**
 * One row of "radio_list_detail".
 */
public class GDAORadioListDetail implements Serializable {

    private Long radio_list;
    private Long radio;
    private Long rank;

    public GDAORadioListDetail() {
    }

    public GDAORadioListDetail(Long radio_list, Long radio, Long rank) {
        this.radio_list = radio_list;
        this.radio = radio;
        this.rank = rank;
    }

    public Long getRadio_list() {
        return radio_list;
    }

    public void setRadio_list(Long radio_list) {
        this.radio_list = radio_list;
    }

    public Long getRadio() {
        return radio;
    }

    public void setRadio(Long radio) {
        this.radio = radio;
    }

    public Long getRank() {
        return rank;
    }

    public void setRank(Long rank) {
        this.rank = rank;
    }

}
