/*
 * Holds one row of radios_cities, linking a radio id to a city id with an optional frequency text.
 * The table has no key of its own, so instances are found by querying these fields, as
 * GDAORadio.getFrequencyDescription does, not loaded by id.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

/**
 * One row of "radios_cities".
 */
public class GDAORadioCity implements Serializable {

    private Long radio;
    private Long city;
    private String frequency;

    public GDAORadioCity() {
    }

    public GDAORadioCity(Long radio, Long city, String frequency) {
        this.radio = radio;
        this.city = city;
        this.frequency = frequency;
    }

    public Long getRadio() {
        return radio;
    }

    public void setRadio(Long radio) {
        this.radio = radio;
    }

    public Long getCity() {
        return city;
    }

    public void setCity(Long city) {
        this.city = city;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

}
