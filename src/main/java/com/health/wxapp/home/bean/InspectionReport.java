/*
 * Holds one inspection report made of three parts: a WxMemberLis header, a list of WxMemberLisData
 * rows and a WxMemberPacs record. The outer class only stores and returns these parts, and each
 * nested class is a flat set of String fields with getters and setters. No field is parsed,
 * trimmed or checked, so dates, results and reference values reach callers exactly as they were
 * set.
 */
package com.health.wxapp.home.bean;

import java.util.List;

public class InspectionReport {
    /**
     * Any of the three parts is null when never set, so callers reading nested fields must check
     * each part first.
     */
    private WxMemberLis wxMemberLis;
    /**
     * Holds one WxMemberLisData per row, in whatever order the list was set.
     */
    private List<WxMemberLisData> wxMemberLisDataList;
    private WxMemberPacs wxMemberPacs;

    public WxMemberLis getWxMemberLis() {
        return wxMemberLis;
    }

    public void setWxMemberLis(WxMemberLis wxMemberLis) {
        this.wxMemberLis = wxMemberLis;
    }

    /**
     * Returns the same list object that was stored, not a copy, so edits through it change this
     * report.
     */
    public List<WxMemberLisData> getWxMemberLisDataList() {
        return wxMemberLisDataList;
    }

    public void setWxMemberLisDataList(List<WxMemberLisData> wxMemberLisDataList) {
        this.wxMemberLisDataList = wxMemberLisDataList;
    }

    public WxMemberPacs getWxMemberPacs() {
        return wxMemberPacs;
    }

    public void setWxMemberPacs(WxMemberPacs wxMemberPacs) {
        this.wxMemberPacs = wxMemberPacs;
    }

    /**
     * String fields from specimen to jydate, each with a getter and setter, all stored as given.
     */
    public static class WxMemberLis {
        private String specimen;
        private String resultsInterpretation;
        /**
         * mrn appears in both WxMemberLis and WxMemberPacs; this class does nothing to keep the
         * two values equal.
         */
        private String mrn;
        private String deptapplied;
        private String applier;
        private String inspitem;
        private String observation;
        private String assessment;
        private String reporter;
        private String reviewer;
        /**
         * jydate is a String, not a date type, so sorting or formatting by date needs parsing
         * first.
         */
        private String jydate;

        public String getSpecimen() {
            return specimen;
        }

        public void setSpecimen(String specimen) {
            this.specimen = specimen;
        }

        public String getResultsInterpretation() {
            return resultsInterpretation;
        }

        public void setResultsInterpretation(String resultsInterpretation) {
            this.resultsInterpretation = resultsInterpretation;
        }

        public String getMrn() {
            return mrn;
        }

        public void setMrn(String mrn) {
            this.mrn = mrn;
        }

        public String getDeptapplied() {
            return deptapplied;
        }

        public void setDeptapplied(String deptapplied) {
            this.deptapplied = deptapplied;
        }

        public String getApplier() {
            return applier;
        }

        public void setApplier(String applier) {
            this.applier = applier;
        }

        public String getInspitem() {
            return inspitem;
        }

        public void setInspitem(String inspitem) {
            this.inspitem = inspitem;
        }

        public String getObservation() {
            return observation;
        }

        public void setObservation(String observation) {
            this.observation = observation;
        }

        public String getAssessment() {
            return assessment;
        }

        public void setAssessment(String assessment) {
            this.assessment = assessment;
        }

        public String getReporter() {
            return reporter;
        }

        public void setReporter(String reporter) {
            this.reporter = reporter;
        }

        public String getReviewer() {
            return reviewer;
        }

        public void setReviewer(String reviewer) {
            this.reviewer = reviewer;
        }

        public String getJydate() {
            return jydate;
        }

        public void setJydate(String jydate) {
            this.jydate = jydate;
        }
    }

    /**
     * One row holding itemName, result, unit and reference as separate strings. result is never
     * compared with reference here, so flagging values outside the reference is left to callers,
     * who must parse both first.
     */
    public static class WxMemberLisData {
        private String itemName;
        private String result;
        private String unit;
        private String reference;

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        /**
         * Returned as text even when it holds a number, so any numeric check needs parsing.
         */
        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getReference() {
            return reference;
        }

        public void setReference(String reference) {
            this.reference = reference;
        }
    }

    /**
     * String fields from checkpoint to datecreated with getters and setters. It shares the names
     * mrn, deptapplied, observation and assessment with WxMemberLis but keeps its own values.
     */
    public static class WxMemberPacs {
        private String checkpoint;
        private String examination;
        private String mrn;
        private String deptapplied;
        private String provider;
        private String observation;
        private String assessment;
        private String auditor;
        private String signatory;
        /**
         * datecreated is held as text like jydate, so the two can be compared only after both are
         * parsed.
         */
        private String datecreated;

        public String getCheckpoint() {
            return checkpoint;
        }

        public void setCheckpoint(String checkpoint) {
            this.checkpoint = checkpoint;
        }

        public String getExamination() {
            return examination;
        }

        public void setExamination(String examination) {
            this.examination = examination;
        }

        public String getMrn() {
            return mrn;
        }

        public void setMrn(String mrn) {
            this.mrn = mrn;
        }

        public String getDeptapplied() {
            return deptapplied;
        }

        public void setDeptapplied(String deptapplied) {
            this.deptapplied = deptapplied;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public String getObservation() {
            return observation;
        }

        public void setObservation(String observation) {
            this.observation = observation;
        }

        public String getAssessment() {
            return assessment;
        }

        public void setAssessment(String assessment) {
            this.assessment = assessment;
        }

        public String getAuditor() {
            return auditor;
        }

        public void setAuditor(String auditor) {
            this.auditor = auditor;
        }

        public String getSignatory() {
            return signatory;
        }

        public void setSignatory(String signatory) {
            this.signatory = signatory;
        }

        public String getDatecreated() {
            return datecreated;
        }

        public void setDatecreated(String datecreated) {
            this.datecreated = datecreated;
        }
    }
}
