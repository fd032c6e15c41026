package com.velnono.library.bean;

/**
 * Advertisement on the book city page.
 */
public class AdvertBean {
}
