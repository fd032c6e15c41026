/*
 * Plain data holder for a book type: tpName, a letter string, and the int values tpId, sortId,
 * count and num, each read and written only through its getter and setter.
 */
package com.velnono.library.bean;

/**
 * 图书类型Bean
 */

public class BookTypeBean {
    /**
     * Unset int fields read as 0 and unset strings as null, so a value that was never set looks
     * the same as an explicit zero.
     */
    private int tpId, sortId, count, num;
    private String tpName, letter;

    public int getTpId() {
        return tpId;
    }

    public void setTpId(int tpId) {
        this.tpId = tpId;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getTpName() {
        return tpName;
    }

    public void setTpName(String tpName) {
        this.tpName = tpName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
