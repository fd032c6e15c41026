/*
 * Holds one book record as used by the search and order lists: title, author, publisher, ISBN,
 * cover URL, price fields, order identifiers, and library and shelf details. It implements
 * Serializable, so whole instances can go into Intent extras or a Bundle. Every field is a
 * primitive or a String, so serialization needs nothing further. The adapters read imgUrl,
 * book_name, BookAuthor, publish, untiprice, bookNum, orderId and orderBookId.
 */
package com.velnono.library.bean;

import java.io.Serializable;

/**
 * 图书Bean
 * 
 */

public class BooksBean implements Serializable {

    private String id;
    /**
     * The field name starts with a capital letter while its accessors are getBookAuthor and
     * setBookAuthor. The setter assigns it without this, because the parameter name differs in
     * case.
     */
    private String BookAuthor;
    private String refundStatus;
    private String orderBookId;
    /**
     * Quantity is a String. OrderDetailAdapter shows it as stored and passes it on unparsed as the
     * num extra.
     */
    private String bookNum;
    private String bsId;
    private int tp;
    private String book_name;
    private String bar_no;
    private String imgUrl;
    /**
     * Defaults to false. Its accessors are isSelect and setSelect, following the usual boolean
     * property naming.
     */
    private boolean isSelect;
    /**
     * untiprice and oldPrice are strings, so they are displayed and sent in the refund Intent
     * without any number formatting or rounding.
     */
    private String untiprice;
    private String oldPrice;
    private String remo;
    private String userNm;
    /**
     * addTime is a long, while orderdate, onshelfdate and checkoutdate are strings returned
     * exactly as they were set.
     */
    private long addTime;
    private String shelfno;
    private String deviceid;
    private String itemid;
    private int userId;
    /**
     * freight is a double and reads 0.0 until it is set.
     */
    private double freight;
    private String libName;
    private String libId;
    private String tpNm;
    private String orderdate;
    private String onshelfdate;
    private String checkoutdate;
    /**
     * orderId is an int, so it defaults to 0 and goes out as an int extra, unlike orderBookId,
     * which is a String.
     */
    private int orderId;
    /**
     * Four String fields declared together. publish is the one the search list shows beneath the
     * author.
     */
    private String isbn, bookcase, publishDate, publish;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookAuthor() {
        return BookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        BookAuthor = bookAuthor;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public String getOrderBookId() {
        return orderBookId;
    }

    public void setOrderBookId(String orderBookId) {
        this.orderBookId = orderBookId;
    }

    public String getPublish() {
        return publish;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getBookcase() {
        return bookcase;
    }

    public void setBookcase(String bookcase) {
        this.bookcase = bookcase;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getBar_no() {
        return bar_no;
    }

    public void setBar_no(String bar_no) {
        this.bar_no = bar_no;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public String getBsId() {
        return bsId;
    }

    public void setBsId(String bsId) {
        this.bsId = bsId;
    }

    public String getUntiprice() {
        return untiprice;
    }

    public void setUntiprice(String untiprice) {
        this.untiprice = untiprice;
    }

    public String getBookNum() {
        return bookNum;
    }

    public void setBookNum(String bookNum) {
        this.bookNum = bookNum;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getRemo() {
        return remo;
    }

    public void setRemo(String remo) {
        this.remo = remo;
    }

    public String getUserNm() {
        return userNm;
    }

    public void setUserNm(String userNm) {
        this.userNm = userNm;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getShelfno() {
        return shelfno;
    }

    public void setShelfno(String shelfno) {
        this.shelfno = shelfno;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public double getFreight() {
        return freight;
    }

    public void setFreight(double freight) {
        this.freight = freight;
    }

    public String getLibName() {
        return libName;
    }

    public void setLibName(String libName) {
        this.libName = libName;
    }

    public String getLibId() {
        return libId;
    }

    public void setLibId(String libId) {
        this.libId = libId;
    }

    public String getTpNm() {
        return tpNm;
    }

    public void setTpNm(String tpNm) {
        this.tpNm = tpNm;
    }

    public String getOrderdate() {
        return orderdate;
    }

    public void setOrderdate(String orderdate) {
        this.orderdate = orderdate;
    }

    public String getOnshelfdate() {
        return onshelfdate;
    }

    public void setOnshelfdate(String onshelfdate) {
        this.onshelfdate = onshelfdate;
    }

    public String getCheckoutdate() {
        return checkoutdate;
    }

    public void setCheckoutdate(String checkoutdate) {
        this.checkoutdate = checkoutdate;
    }

}
