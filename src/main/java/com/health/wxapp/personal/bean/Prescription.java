/*
 * Holds one electronic prescription as read-only fields. These cover the visit and order numbers,
 * the hospital and doctor, the patient's identity and contact details, the diagnosis text, the
 * signature and review strings, and a status code. The drugs are in rpList, one RpListBean per
 * drug. Each drug keeps its amounts as separate value and unit strings. The class only carries
 * data and has no behaviour.
 */
package com.health.wxapp.personal.bean;

import java.util.List;

/** An electronic prescription (处方单): the visit, the patient, its state and its drug rows. */
public class Prescription {
    /**
     * clinicId and examineId are separate primitive ids, each 0 when absent.
     */
    private long clinicId;
    private long examineId;
    /**
     * An int state code whose meanings are set by the screens that read it.
     */
    private int statusCode;
    private String orderNumber;
    private String rxNumber;
    private String clinicNumber;
    private String hospitalName;
    /**
     * doctor and doctorName are separate strings, each read through its own getter.
     */
    private String doctor;
    private String doctorName;
    private String doctorDeptName;
    /**
     * The diagnosis or assessment text as one string.
     */
    private String assessmentcontent;
    private String createtime;
    private String name;
    private int gender;
    private int age;
    /**
     * Patient contact and identity fields are plain strings, read as given.
     */
    private String telephone;
    private String idcard;
    private String address;
    private String paytypeName;
    /**
     * The signature and review are opaque strings; nothing here checks or decodes them.
     */
    private String prescriptionSignature;
    private String prescriptionReview;
    /**
     * One entry per prescribed drug; null if absent, since no default list is set.
     */
    private List<RpListBean> rpList;

    public long getClinicId() { return clinicId; }
    public long getExamineId() { return examineId; }
    public int getStatusCode() { return statusCode; }
    public String getOrderNumber() { return orderNumber; }
    public String getRxNumber() { return rxNumber; }
    public String getClinicNumber() { return clinicNumber; }
    public String getHospitalName() { return hospitalName; }
    public String getDoctor() { return doctor; }
    public String getDoctorName() { return doctorName; }
    public String getDoctorDeptName() { return doctorDeptName; }
    public String getAssessmentcontent() { return assessmentcontent; }
    public String getCreatetime() { return createtime; }
    public String getName() { return name; }
    public int getGender() { return gender; }
    public int getAge() { return age; }
    public String getTelephone() { return telephone; }
    public String getIdcard() { return idcard; }
    public String getAddress() { return address; }
    public String getPaytypeName() { return paytypeName; }
    public String getPrescriptionSignature() { return prescriptionSignature; }
    public String getPrescriptionReview() { return prescriptionReview; }
    public List<RpListBean> getRpList() { return rpList; }

    /** one drug of the prescription: name, spec, how it is taken and how much is given */
    public static class RpListBean {
        private String itemname;
        private String itemspec;
        private String itemroute;
        /**
         * The single dose is split into an amount and a unit string, so showing it means joining
         * the pair.
         */
        private String itemsingledose;
        private String itemsingledoseunit;
        /**
         * How often the drug is taken, as free text.
         */
        private String itemfrequency;
        /**
         * The total amount given, again split into an amount and a unit string, separate from the
         * single dose.
         */
        private String itemdose;
        private String itemdoseunit;

        public String getItemname() { return itemname; }
        public String getItemspec() { return itemspec; }
        public String getItemroute() { return itemroute; }
        public String getItemsingledose() { return itemsingledose; }
        public String getItemsingledoseunit() { return itemsingledoseunit; }
        public String getItemfrequency() { return itemfrequency; }
        public String getItemdose() { return itemdose; }
        public String getItemdoseunit() { return itemdoseunit; }
    }
}
