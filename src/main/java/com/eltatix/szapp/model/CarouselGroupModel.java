package com.eltatix.szapp.model;

/**
 * A home carousel image and where a tap leads (type, target, shopId): a linked image.
 */
public class CarouselGroupModel extends LinkedImage {
}
