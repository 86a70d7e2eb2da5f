/*
 * Stand-in for the HuaShi reader SDK (com.huashi.bluetooth), which no registry serves: the card
 * record that Read_Card fills. Dates of validity are "yyyy.MM.dd"; wltdata holds the photo bytes.
 */
package com.huashi.bluetooth;

import java.util.Date;

public class IDCardInfo {
    private String peopleName;
    private String sex;
    private String people;
    private Date birthDay;
    private String addr;
    private String IDCard;
    private String department;
    private String strartDate;
    private String endDate;
    private byte[] wltdata;

    void copyFrom(IDCardInfo card) {
        peopleName = card.peopleName;
        sex = card.sex;
        people = card.people;
        birthDay = card.birthDay;
        addr = card.addr;
        IDCard = card.IDCard;
        department = card.department;
        strartDate = card.strartDate;
        endDate = card.endDate;
        wltdata = card.wltdata;
    }

    public String getPeopleName() {
        return peopleName;
    }

    public void setPeopleName(String peopleName) {
        this.peopleName = peopleName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(Date birthDay) {
        this.birthDay = birthDay;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getIDCard() {
        return IDCard;
    }

    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getStrartDate() {
        return strartDate;
    }

    public void setStrartDate(String strartDate) {
        this.strartDate = strartDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public byte[] getwltdata() {
        return wltdata;
    }

    public void setwltdata(byte[] wltdata) {
        this.wltdata = wltdata;
    }
}
