/*
 * Holds one outpatient booking with read-only getters: patient and doctor, the hospital and
 * department, the time window, the fee, and the linked order and its status code.
 */
package com.health.wxapp.personal.bean;

/** An outpatient booking (挂号): who, which doctor and when, its fee, order and state. */
public class Appointment {
    /**
     * A boxed Long, so it can be null when the booking has no order id, unlike the primitive
     * fields, which default to 0.
     */
    private Long orderId;
    private String orderNumber;
    private int status;
    private String memberName;
    private String hospitalName;
    private String department;
    private String doctorName;
    /**
     * The date and the start and end of the slot are kept as plain strings, unparsed.
     */
    private String appointmentTime;
    private String timeStart;
    private String timeEnd;
    /**
     * A double, so an absent fee reads as 0.0.
     */
    private double registrationFee;

    public Long getOrderId() { return orderId; }
    public String getOrderNumber() { return orderNumber; }
    public int getStatus() { return status; }
    public String getMemberName() { return memberName; }
    public String getHospitalName() { return hospitalName; }
    public String getDepartment() { return department; }
    public String getDoctorName() { return doctorName; }
    public String getAppointmentTime() { return appointmentTime; }
    public String getTimeStart() { return timeStart; }
    public String getTimeEnd() { return timeEnd; }
    public double getRegistrationFee() { return registrationFee; }
}
