/*
 * Plain record of an article's text fields: id, image, body, title, audience and display flags.
 */
package com.mitezo.entity;

public class Content {


     public String id;

     public String image;

     public String content;

     public String title;

     public String monthAge;

     public String type;

     public String weixinShow;

     public String author;

     public String crowds;



}
