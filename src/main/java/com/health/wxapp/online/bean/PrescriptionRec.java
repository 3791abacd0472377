/*
 * Models a prescription, with its patient and doctor fields and its drug list, together with
 * RpListBean, the drug row shared by prescriptions, typed-in drugs and reminders. Both classes
 * implement Serializable, so a whole prescription with all its drugs can travel as one intent
 * extra. RpListBean has setters for its ids, name, route, single dose, frequency, period and
 * times. It has none for spec, dose, dose unit or single-dose unit, which keep the values they
 * were read with.
 */
package com.health.wxapp.online.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 处方记录: one prescription of a visit (findClinicPage) with its drugs, handed back to
 * AddMedRemindAty as the "data" extra.
 */
public class PrescriptionRec implements Serializable {
    private String doctorName;
    private String createtime;
    private String handlingOpinions;
    private String memberName;
    private String gender;
    /**
     * Age is kept as the string received, not as a number.
     */
    private String age;
    /**
     * May be null, since, unlike RpListBean.times, it has no initial value.
     */
    private List<RpListBean> rp;

    public String getDoctorName() {
        return doctorName;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getHandlingOpinions() {
        return handlingOpinions;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public List<RpListBean> getRp() {
        return rp;
    }

    /**
     * One drug: of a prescription, typed in by AddDrugMed, or of a reminder with the times it is
     * taken at.
     */
    public static class RpListBean implements Serializable {
        /**
         * Boxed, so each of the three ids can be null until it is set, unlike the primitive ids of
         * the list beans.
         */
        private Long id;
        private Long clinicId;
        private Long remindId;
        private String itemname;
        private String itemspec;
        private String itemdose;
        private String itemdoseunit;
        private String itemroute;
        private String itemsingledose;
        private String itemsingledoseunit;
        private String itemfrequency;
        private String itemperiod;
        /**
         * Starts as an empty list, so a drug built in code can have times added without a null
         * check.
         */
        private List<String> times = new ArrayList<>();

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getClinicId() {
            return clinicId;
        }

        public void setClinicId(Long clinicId) {
            this.clinicId = clinicId;
        }

        public Long getRemindId() {
            return remindId;
        }

        public void setRemindId(Long remindId) {
            this.remindId = remindId;
        }

        public String getItemname() {
            return itemname;
        }

        public void setItemname(String itemname) {
            this.itemname = itemname;
        }

        public String getItemspec() {
            return itemspec;
        }

        public String getItemdose() {
            return itemdose;
        }

        public String getItemdoseunit() {
            return itemdoseunit;
        }

        public String getItemroute() {
            return itemroute;
        }

        public void setItemroute(String itemroute) {
            this.itemroute = itemroute;
        }

        public String getItemsingledose() {
            return itemsingledose;
        }

        public void setItemsingledose(String itemsingledose) {
            this.itemsingledose = itemsingledose;
        }

        public String getItemsingledoseunit() {
            return itemsingledoseunit;
        }

        public String getItemfrequency() {
            return itemfrequency;
        }

        public void setItemfrequency(String itemfrequency) {
            this.itemfrequency = itemfrequency;
        }

        public String getItemperiod() {
            return itemperiod;
        }

        public void setItemperiod(String itemperiod) {
            this.itemperiod = itemperiod;
        }

        public List<String> getTimes() {
            return times;
        }

        /**
         * Stores the caller's list itself rather than a copy, so later changes to that list show
         * here; passing null removes the empty default.
         */
        public void setTimes(List<String> times) {
            this.times = times;
        }
    }
}
