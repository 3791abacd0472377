package com.health.wxapp.personal.bean;

/** One fee of delivering the drugs to the address. */
public class DistributionFee {
    private String feeName;
    private double distributionFee;

    public String getFeeName() { return feeName; }
    public double getDistributionFee() { return distributionFee; }
}
