/*
 * Empty class with no fields or methods.
 */
package com.eltatix.szapp.model;

public class ResponseError {
}
