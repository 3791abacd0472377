/*
 * Holds one filled-in survey as ten answer strings and a free-text opinion. There is one fixed
 * field per question rather than a list, so adding a question means adding a field and a getter.
 */
package com.health.wxapp.personal.bean;

/** A hospital satisfaction survey's answers (A–D per question) and the opinion. */
public class Satisfaction {
    /**
     * The record id has no getter, so it is only set from outside.
     */
    private long id;
    private String opinion;
    /**
     * Each subject field holds the answer to the question of the same number, read as a plain
     * string.
     */
    private String subject1;
    private String subject2;
    private String subject3;
    private String subject4;
    private String subject5;
    private String subject6;
    private String subject7;
    private String subject8;
    private String subject9;
    private String subject10;

    public String getOpinion() { return opinion; }
    public String getSubject1() { return subject1; }
    public String getSubject2() { return subject2; }
    public String getSubject3() { return subject3; }
    public String getSubject4() { return subject4; }
    public String getSubject5() { return subject5; }
    public String getSubject6() { return subject6; }
    public String getSubject7() { return subject7; }
    public String getSubject8() { return subject8; }
    public String getSubject9() { return subject9; }
    public String getSubject10() { return subject10; }
}
