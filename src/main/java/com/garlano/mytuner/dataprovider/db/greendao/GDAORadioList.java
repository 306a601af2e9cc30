/*
 * Serializable row object for radio_list: id is the primary key and stays null until an insert
 * through GDAORadioListDao stores the generated row id, alongside a name and a numeric rank.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

/**
 * One row of "radio_list".
 */
public class GDAORadioList implements Serializable {

    private Long id;
    private String name;
    private Long rank;

    public GDAORadioList() {
    }

    public GDAORadioList(Long id) {
        this.id = id;
    }

    public GDAORadioList(Long id, String name, Long rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getRank() {
        return rank;
    }

    public void setRank(Long rank) {
        this.rank = rank;
    }

}
