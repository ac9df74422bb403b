package com.eltatix.szapp.model;

import android.os.Parcel;

/**
 * A feed being composed: its text, images and link. It is a FeedModel not yet published, so it
 * travels between screens the same way.
 */
public class AddingFeedModel extends FeedModel {

    public AddingFeedModel() {
    }

    protected AddingFeedModel(Parcel in) {
        super(in);
    }

    public static final Creator<AddingFeedModel> CREATOR = new Creator<AddingFeedModel>() {
        @Override
        public AddingFeedModel createFromParcel(Parcel source) {
            return new AddingFeedModel(source);
        }

        @Override
        public AddingFeedModel[] newArray(int size) {
            return new AddingFeedModel[size];
        }
    };
}
