package com.app.sample.recipe.model;

/** A category of the explore lists, with its photo and icon. */
public class Category {

    private final long id;
    private final String name;
    private final int photo;
    private final int icon;
    private final int count;

    public Category(long id, String name, int photo, int icon, int count) {
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.icon = icon;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getPhoto() {
        return photo;
    }
}
