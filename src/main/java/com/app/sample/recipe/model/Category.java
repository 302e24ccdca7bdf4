/*
 * Keeps only the photo resource; the constructor's id, name, icon and count are accepted but not
 * stored.
 */
package com.app.sample.recipe.model;

/** A category of the explore lists, with its photo and icon; its photo stands for an item without a picture. */
public class Category {

    private final int photo;

    public Category(long id, String name, int photo, int icon, int count) {
        this.photo = photo;
    }

    public int getPhoto() {
        return photo;
    }
}
