/*
 * Holds one investment record as four strings: name, repaid amount, amount waiting to be collected
 * and progress. The fields are public and also have getters and setters; toString prints all four.
 */
package com.rd.yunfu.data;

/**
 * 投资记录
 */
public class InvestmentRrecordBean {

    /**
     * 名字
     */
    public String name;

    /**
     * Kept as a string as received; nothing in this class parses it as a number.
     */
    public String repayment_yes_account;

    public String wait_collection;


    /**
     * Progress is a String here, while the other product classes store it as a number.
     */
    public String scales;

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getRepayment_yes_account() {
        return repayment_yes_account;
    }


    public void setRepayment_yes_account(String repayment_yes_account) {
        this.repayment_yes_account = repayment_yes_account;
    }


    public String getWait_collection() {
        return wait_collection;
    }


    public void setWait_collection(String wait_collection) {
        this.wait_collection = wait_collection;
    }


    public String getScales() {
        return scales;
    }


    public void setScales(String scales) {
        this.scales = scales;
    }


    @Override
    public String toString() {
        return "InvestmentRrecordBean [name=" + name + ", repayment_yes_account=" + repayment_yes_account + ", wait_collection="
                + wait_collection + ", scales="
                + scales + "]";
    }

}
