/*
 * Holds one doctor's full profile: text fields, a hospital id and name, counters, and further
 * departments as nested Department entries. Every field has a plain getter and setter with no
 * checks.
 */
package com.health.wxapp.home.bean;

import java.util.List;

public class DoctorDetail {
    private String doctorName;
    private String doctorIcon;
    private String title;
    private String personalIntroduction;
    /**
     * A boxed Long, so a missing hospital id stays null rather than 0; unboxing a null here throws
     * NullPointerException.
     */
    private Long hospitalId;
    private String hospitalName;
    private String deptType;
    /**
     * workingYears, answerNumbers and follow are ints that read 0 when the value was never set.
     */
    private int workingYears;
    private int answerNumbers;
    /**
     * Kept as a String, not a number, so callers must parse it before comparing or averaging.
     */
    private String averageStart;
    private String doctorGood;
    private int follow;
    private List<Department> otherDepartments;

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorIcon() {
        return doctorIcon;
    }

    public void setDoctorIcon(String doctorIcon) {
        this.doctorIcon = doctorIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPersonalIntroduction() {
        return personalIntroduction;
    }

    public void setPersonalIntroduction(String personalIntroduction) {
        this.personalIntroduction = personalIntroduction;
    }

    public Long getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(Long hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDeptType() {
        return deptType;
    }

    public void setDeptType(String deptType) {
        this.deptType = deptType;
    }

    public int getWorkingYears() {
        return workingYears;
    }

    public void setWorkingYears(int workingYears) {
        this.workingYears = workingYears;
    }

    public int getAnswerNumbers() {
        return answerNumbers;
    }

    public void setAnswerNumbers(int answerNumbers) {
        this.answerNumbers = answerNumbers;
    }

    /**
     * Returns the stored text as is; no rounding or formatting happens here.
     */
    public String getAverageStart() {
        return averageStart;
    }

    public void setAverageStart(String averageStart) {
        this.averageStart = averageStart;
    }

    public String getDoctorGood() {
        return doctorGood;
    }

    public void setDoctorGood(String doctorGood) {
        this.doctorGood = doctorGood;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    /**
     * Returns the stored list itself, or null when none was set, so callers must check for null
     * before looping.
     */
    public List<Department> getOtherDepartments() {
        return otherDepartments;
    }

    public void setOtherDepartments(List<Department> otherDepartments) {
        this.otherDepartments = otherDepartments;
    }

    /**
     * One extra department: a nullable Long id paired with its name string.
     */
    public static class Department {
        private Long departmentId;
        private String department;

        public Long getDepartmentId() {
            return departmentId;
        }

        public void setDepartmentId(Long departmentId) {
            this.departmentId = departmentId;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }
    }
}
