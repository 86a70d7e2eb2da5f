/*
 * Plain holder of one read ID card. Each setter stores its value as given and each getter returns
 * it, with no checks or conversion, so any field stays null until something sets it.
 */
package com.ralrelin.jroklibrary;

/**
 * An ID card as the reader screens hand it to the host: text fields as the reader gave them, the
 * photo as image bytes, and deviceName the code of the reader that read it ("1", "2" or "3").
 */
public class CardInfo {
    private String name;
    private String gender;
    private String nation;
    /**
     * Birthday and the two validity dates are text in whatever form they were set, for example
     * "2020.01.01"; nothing here parses or checks them.
     */
    private String birthday;
    private String address;
    private String id;
    private String agency;
    private String expireStart;
    private String expireEnd;
    /**
     * Only the array reference is stored, with no copy. If the caller changes the array after
     * setPhoto, getPhoto returns the changed bytes.
     */
    private byte[] photo;
    private String deviceName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getExpireStart() {
        return expireStart;
    }

    public void setExpireStart(String expireStart) {
        this.expireStart = expireStart;
    }

    public String getExpireEnd() {
        return expireEnd;
    }

    public void setExpireEnd(String expireEnd) {
        this.expireEnd = expireEnd;
    }

    public byte[] getPhoto() {
        return photo;
    }

    /**
     * Passing null is accepted and leaves no photo. A caller that reads getPhoto().length must
     * allow for that.
     */
    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
