package com.renrovik.universe.model;

public class WallpaperItem {
    private String id;
    private String imageUrl;
    private String title;
    private String size;
    private String category;
    private String likes = "";
    private String date;
    private String downloads = "";
    private String author;
    private String views = "0";

    public WallpaperItem(String id, String title, String url, String date, String author, String size, String category) {
        this.id = id;
        this.title = title;
        this.imageUrl = url;
        this.category = category;
        this.date = date;
        this.author = author;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public void setUrl(String url) {
        this.imageUrl = url;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getUrl() {
        return imageUrl;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getCategory() {
        return category;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getDate() {
        return date;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getAuthor() {
        return author;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getSize() {
        return size;
    }

    public String getLikes() {
        return likes;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getViews() {
        return views;
    }
}
