/*
 * Wraps a single symptom string behind one getter and one setter.
 */
package com.health.wxapp.home.bean;

public class Symptom {
    private String symptom;

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }
}
