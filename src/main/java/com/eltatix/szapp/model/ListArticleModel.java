/*
 * Describes an article row for lists. Only the favorite flag can change, so a row already loaded
 * can be toggled in place.
 */
package com.eltatix.szapp.model;

import java.io.Serializable;

/**
 * An article in a list (favorites, or attached to a notion).
 */
public class ListArticleModel implements Serializable {

    private Long id;
    private String title;
    private String coverImageUrl;
    private boolean favorite;
    /**
     * A primitive long, so an article without a favorite time reads 0, while the id is a boxed
     * Long that can be null.
     */
    private long favoriteTimestamp;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getFavoriteTimestamp() {
        return favoriteTimestamp;
    }
}
