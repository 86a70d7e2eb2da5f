/*
 * Stand-in for the YinNa reader SDK (com.invs), which no registry serves: the card record that
 * readCard returns.
 */
package com.invs;

public class InvsIdCard {
    private String name;
    private String sex;
    private String nation;
    private String birth;
    private String address;
    private String idNo;
    private String police;
    private String start;
    private String end;
    private byte[] wlt;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getPolice() {
        return police;
    }

    public void setPolice(String police) {
        this.police = police;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public byte[] getWlt() {
        return wlt;
    }

    public void setWlt(byte[] wlt) {
        this.wlt = wlt;
    }
}
