package com.eltatix.szapp.model;

/**
 * An agency (推客) row of the agencies and recommended lists.
 */
public class AgencyModel {
}
