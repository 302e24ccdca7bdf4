/*
 * Immutable item data. The constructor's id and video are not stored, and every getter returns its
 * field exactly as given, including null.
 */
package com.app.sample.recipe.model;

import java.io.Serializable;

/** One item of the explore and games lists: a group, channel or game. */
public class RecipeZap implements Serializable {

    private final String name;
    private final String image;
    private final String duration;
    /**
     * Because it is transient, serialization into an intent extra leaves it out, and a
     * deserialized item has a null category. For that reason, readers such as the grid adapter
     * check for null.
     */
    private final transient Category category;
    private final String description;
    private final String link;

    public RecipeZap(long id, String name, String image, String duration, Category category, String description,
                     String link, String video) {
        this.name = name;
        this.image = image;
        this.duration = duration;
        this.category = category;
        this.description = description;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    /** The item's short line (members, stars, the bot). */
    public String getDuration() {
        return duration;
    }

    public Category getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }
}
